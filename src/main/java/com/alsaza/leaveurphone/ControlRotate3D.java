/*
 * Runs a two-phase 3D flip on a view and reports to an optional listener. applyRotation plays the
 * first phase, accelerating; its end posts SwapViews through mHandler, which calls onSwitchView
 * and plays a decelerating second phase. A delayed ANIMATION_END message then triggers
 * onAnimationEnd. Both phases share the duration and requestCode fields, so a newer applyRotation
 * call replaces them for a pending phase.
 */
package com.alsaza.leaveurphone;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ControlRotate3D{

    private static final int ANIMATION_END=1;
    private ControlRotate3DListener mControlRotate3DListener;

    private long duration;

    private int requestCode;
    
    
	/**
	 * Bound to the looper of the thread that constructs this object, since the no-argument Handler
	 * constructor uses it; SwapViews runs and ANIMATION_END is handled there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_END:
				if (mControlRotate3DListener != null) {
					mControlRotate3DListener.onAnimationEnd(requestCode);
				}
				break;
			}
		}
	};
	
	/**
     * 展示翻转动画
     */
    public void applyRotation(View v,  float start, float end, long duration,int requestCode) {
    	// Kept in fields because the second phase, built later in SwapViews, reuses this duration
    	// and reports this requestCode.
    	this.duration = duration;
    	this.requestCode = requestCode;
        // 计算 动画执行区域的中心点  
        final float centerX = v.getWidth() / 2.0f;  
        final float centerY = v.getHeight() / 2.0f;  
        // 创建一个3D旋转的动画 
        final Rotate3D rotation = new Rotate3D(start, end, centerX, centerY,  
                310.0f, true);  
        // 设置动画执行的时间  
        rotation.setDuration(duration);  
        // 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态  
        rotation.setFillAfter(true);  
        // 设置一个插值器，来决定动画变换的方式，这里使用的是加速运动的插值器  
        rotation.setInterpolator(new AccelerateInterpolator());  
        // Only the first phase has a listener; its end is what starts the second phase.
        rotation.setAnimationListener(new DisplayNextView(v)); 
        v.startAnimation(rotation);  
    }
    
    /* 
     * 实现动画的监听 
     */  
    private final class DisplayNextView implements Animation.AnimationListener{  
        View v;
        public DisplayNextView(View v){
        	this.v = v;
        }
        //动画开始播放的时候会调用  
        public void onAnimationStart(Animation animation) {  
              
        }  
        //动画播放结束的时候会调用  
        public void onAnimationEnd(Animation animation) {  
            // 通过 Handler 执行后半段动画  
            mHandler.post(new SwapViews(v));  
        }  
        //动画重复时会调用  
        public void onAnimationRepeat(Animation animation) {  
              
        }  
    }  
      
    /* 
     * 前半段动画播放结束后执行的任务 
     */  
     private final class SwapViews implements Runnable{  
          
         View v;  
         public SwapViews(View v){  
             this.v = v;  
         }  
         public void run() {  
             // 计算 动画执行区域的中心点  
             final float centerX = v.getWidth() / 2.0f;  
             final float centerY = v.getHeight() / 2.0f;  
             // Called before the second phase starts, so content the listener changes here is what
             // the second phase shows.
             if (mControlRotate3DListener != null) {
            	mControlRotate3DListener.onSwitchView(requestCode);
			}
              
             // 创建一个3D旋转的动画 
             Rotate3D rotation = new Rotate3D(270, 360, centerX, centerY,  
                     310.0f, false);  
             // 设置动画执行的时间  
             rotation.setDuration(duration);  
             // 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态  
             rotation.setFillAfter(true);  
             // 设置一个插值器，来决定动画变换的方式，这里使用的是减速运动的插值器  
             rotation.setInterpolator(new DecelerateInterpolator());  
             // The second phase always runs from 270 to 360, whatever start and end were passed to
             // applyRotation.
             v.startAnimation(rotation);  
             // Completion is signalled by a message delayed by the phase duration, not by an
             // animation listener.
             mHandler.sendEmptyMessageDelayed(ANIMATION_END, duration);
         }  
     }  

     public void setControlRotate3DListener(ControlRotate3DListener controlRotate3DListener){
    	 this.mControlRotate3DListener = controlRotate3DListener;
     }
    public interface ControlRotate3DListener{
    	public void onSwitchView(int requestCode);
    	public void onAnimationEnd(int requestCode);
    }
}
