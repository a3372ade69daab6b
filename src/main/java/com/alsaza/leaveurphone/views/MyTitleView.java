/*
 * Builds a title bar inside the activity's ur_title container, made of a back area, a title text,
 * a second-title row and a menu strip of image or button items. Construction inflates
 * ur_title_view and keeps each part in a field, and every setter writes to those fields. view_map
 * ties caller-chosen ids to menu images so they can later be replaced, hidden, restyled or
 * removed. The two-argument constructor runs the base one first and then sets isParentPage, which
 * turns off the default back behaviour.
 */
package com.alsaza.leaveurphone.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsaza.leaveurphone.R;
import com.alsaza.leaveurphone.utils.SystemUtils;

import java.util.HashMap;

public class MyTitleView  extends LinearLayout {
	
	/**
	 * The activity passed in; it creates the menu views and supplies the display metrics for their
	 * padding.
	 */
	Activity context;
	/**
	 * The activity's view with id ur_title; the inflated bar, its visibility and its height all go
	 * through it rather than through this instance.
	 */
	MyTitleView	  myTitleView;
	
	LinearLayout menu_view;
	
	LinearLayout second_title_view;
	TextView	 second_title_text1;
	TextView	 second_title_text2;
	
	RelativeLayout lay_title_back;
	ImageView	   back_img;
	TextView       title_text;
	/**
	 * Created by the first image addMenuView call and null until then, which is why every lookup
	 * checks it first.
	 */
	HashMap<Integer,View> view_map;
	/**
	 * False after the one-argument constructor, so back clicks finish the activity unless the
	 * two-argument constructor sets it to true.
	 */
	private boolean isParentPage;
	
	
	/**
	 * Everything is inflated into the activity's existing R.id.ur_title view, not into this
	 * instance, so the activity must already have a content view holding a MyTitleView with that
	 * id. Without one, the cast fails or the addView call throws.
	 */
	public MyTitleView(final Activity activity) {
		super(activity);
		this.context = activity;
		
		myTitleView = (MyTitleView) activity.findViewById(R.id.ur_title);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Inflated with no parent, so its layout params come only from the addView call at the end
		// of the constructor.
		View view = LayoutInflater.from(activity).inflate(R.layout.ur_title_view, null);
		
		title_text 			 = (TextView) view.findViewById(R.id.title_text_view);
		menu_view        	 = (LinearLayout)view.findViewById(R.id.menu_view);
		
		second_title_view	 = (LinearLayout)view.findViewById(R.id.second_title_ll);
		second_title_text1   = (TextView) view.findViewById(R.id.second_title_text1);
		second_title_text2   = (TextView) view.findViewById(R.id.second_title_text2);
		
		lay_title_back = (RelativeLayout) view.findViewById(R.id.lay_title_back);
		back_img = (ImageView)view.findViewById(R.id.title_img_icon);
		lay_title_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so the value set by the two-argument constructor
				// after this listener was attached still applies.
				if (!isParentPage) {
					SystemUtils.hideKeyboard(v);
					activity.finish();
				}
				
			}
		});
		
		myTitleView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
	}
	
	public MyTitleView(Activity activity,boolean isParentPage){
		this(activity);
		
		this.isParentPage = isParentPage;
		
		// When true, the back area also stops taking clicks; a later setBackClickListener makes it
		// clickable again, because setOnClickListener does that.
		if (isParentPage) {
			lay_title_back.setClickable(false);
		}else {
			lay_title_back.setClickable(true);
		}
	}
	
	public void setTitleViewVisibility(int status){
		myTitleView.setVisibility(status);
	}
	
	public int getLayoutHeight(){
		// Reads the activity's title container, so the result is 0 until a layout pass has
		// measured it.
		return myTitleView.getHeight();
	}
	
	/**
	 * Leaves every field null, so the title and menu setters work only on instances built by an
	 * Activity constructor.
	 */
	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void setTitle(String title){
		if(title != null){
			title_text.setText(title);
		}
	}
	
	public void setTitleBackGround(int res){
		if(lay_title_back != null){
			lay_title_back.setBackgroundResource(res);
		}
	}
	
	public void setTitle(int title){
		// Resource ids are positive, so 0 or a negative value leaves the text unchanged.
		if(title > 0){
			title_text.setText(title);
		}
	}
	
	public void setBackClickListener(View.OnClickListener listener){
		// Replaces the default handler, so the isParentPage check and the activity finish no
		// longer run unless this listener does them.
		lay_title_back.setOnClickListener(listener);
	}

	public void addMenuView(int _id,int resId,View.OnClickListener listener){
		if (view_map == null) {
			view_map = new HashMap<Integer,View>();
		}
		// Reusing an id removes the earlier image rather than adding a second one under the same
		// key.
		if(view_map.containsKey(_id)){
			menu_view.removeView(view_map.get(_id));
			view_map.remove(_id);
		}
		ImageView menu_img = new ImageView(context);
		if(menu_img != null){
			menu_img.setImageResource(resId);
			menu_img.setBackgroundResource(R.drawable.title_img_click_default);
			menu_img.setOnClickListener(listener);
			// Padding is in raw pixels and depends on the width bracket: a 720-pixel-wide screen
			// is past 640 and gets 20 on each side, while a 300-wide one gets 8.
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// horizontal padding grows with the screen width
			if (dm.widthPixels <= 240) {
				menu_img.setPadding(5, 0, 5, 0);
			}else if (dm.widthPixels <= 320) {
				menu_img.setPadding(8, 0, 8, 0);
			}else if (dm.widthPixels <= 480) {
				menu_img.setPadding(12, 0, 12, 0);
			}else if (dm.widthPixels <= 550) {
				menu_img.setPadding(12, 0, 12, 0);
			}else if (dm.widthPixels <= 640) {
				menu_img.setPadding(12, 0, 12, 0);
			}else {
				menu_img.setPadding(20,0, 20, 0);
			}

			// Inserted at index 0, so each new image goes before the ones already present.
			menu_view.addView(menu_img,0, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			view_map.put(_id, menu_img);
		}
	}
	
	public void addMenuView(int _id,int resId,View view,View.OnClickListener listener){
	}
	
	/**
	 * Follows the same flow as the resource version but sets no click-feedback background.
	 */
	public void addMenuView(int _id,Bitmap drawable,View.OnClickListener listener){
		if (view_map == null) {
			view_map = new HashMap<Integer,View>();
		}
		if(view_map.containsKey(_id)){
			menu_view.removeView(view_map.get(_id));
			view_map.remove(_id);
		}
		ImageView menu_img = new ImageView(context);
		if(menu_img != null){
			menu_img.setImageBitmap(drawable);
			menu_img.setOnClickListener(listener);
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			if (dm.widthPixels <= 240) {
				menu_img.setPadding(5, 0, 5, 0);
			}else if (dm.widthPixels <= 320) {
				menu_img.setPadding(8, 0, 8, 0);
			}else if (dm.widthPixels <= 480) {
				menu_img.setPadding(12, 0, 12, 0);
			}else if (dm.widthPixels <= 550) {
				menu_img.setPadding(12, 0, 12, 0);
			}else if (dm.widthPixels <= 640) {
				menu_img.setPadding(12, 0, 12, 0);
			}else {
				menu_img.setPadding(20,0, 20, 0);
			}
			menu_view.addView(menu_img,0, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			view_map.put(_id, menu_img);
		}
	}
	
	/**
	 * An unknown id does nothing.
	 */
	public void removeMenuView(int id){
		if(view_map != null && view_map.containsKey(id)){
			View menu_img = view_map.get(id);
			if(menu_img != null)
				menu_view.removeView(menu_img);
			
			view_map.remove(id);
		}
	}
	
	public void setMenuViewVisibility(int id,int visibility){
		if(view_map != null && view_map.containsKey(id)){
			view_map.get(id).setVisibility(visibility);
		}
	}
	
	public View getMenuView(int id){
		// Returns null both before any image is added and for an unknown id.
		return view_map != null && view_map.containsKey(id) ? view_map.get(id) : null;
	}
	
	public void setMenuVisibility(int visibility){
		menu_view.setVisibility(visibility);
	}
	
	public void setMenuBackground(int id,int background){
		// Changes the image content of the mapped ImageView, not its background; a non-positive
		// value, an unknown id or a view that isn't an image does nothing.
		if(background > 0 && view_map != null){
			View view = view_map.get(id);
			if(view != null && view instanceof ImageView){
				((ImageView)view).setImageResource(background);
			}
		}
	}
	
	public void setMenuBackground(int id,Drawable drawable) {
		if(drawable != null && view_map != null){
			View view = view_map.get(id);
			if(view != null && view instanceof ImageView){
				((ImageView)view).setImageDrawable(drawable);
			}
		}
	}
	
	public void setMenuBackground(int id, Bitmap bitmap) {
		if(bitmap != null && view_map != null){
			View view = view_map.get(id);
			if(view != null && view instanceof ImageView){
				((ImageView)view).setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Buttons are added after the existing items and are not put in view_map, so the id-based
	 * methods can't find or remove them.
	 */
	public void addMenuButton(String s,final View.OnClickListener listener){
		Button button = new Button(context);
		button.setText(s);
		button.setOnClickListener(listener);
		menu_view.addView(button,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}
	


	/**
	 * Always hides the second title; the argument is ignored.
	 */
	public void setSecondTitleVisibility(int visibility){
		second_title_view.setVisibility(View.GONE);
	}
	
	public void setSecondText1(int text){
		if(text>0)
			second_title_text1.setText(text);
	}
	
	public void setSecondText1(String text){
		if(text != null)
			second_title_text1.setText(text);
	}
	
	public void setSecondText2Visibility(int visibility){
		second_title_text2.setVisibility(visibility);
	}
	
	public void setSecondText2(int text){
		if(text>0)
			second_title_text2.setText(text);
	}
	
	/**
	 * A null value keeps the current text, as in setTitle(String).
	 */
	public void setSecondText2(String text){
		if(text != null)
			second_title_text2.setText(text);
	}
}
