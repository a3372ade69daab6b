/*
 * Shows the about screen with its own theme and a titled title bar; onBackBtnClick just finishes
 * the activity.
 */
package com.alsaza.leaveurphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alsaza.leaveurphone.views.MyTitleView;

public class AboutPage extends Activity{
	MyTitleView myTitleView ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout picks it up.
		setTheme(R.style.AboutPageTheme);
		setContentView(R.layout.about_page);
		initTitleBar();
	}
	
	private void initTitleBar(){
		myTitleView = new MyTitleView(this);
		myTitleView.setTitle("关于");
	}
	
	public void onBackBtnClick(View v){
		//点击titlebar的返回按钮时
		finish();
	}
}
