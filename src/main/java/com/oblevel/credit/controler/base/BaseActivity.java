/*
 * Base Activity that logs each lifecycle callback, keeps the latest created activity and the
 * screen size in static fields, and offers helpers to start activities and show short toasts. It
 * can also lay a full-screen guide image over the layout that holds the view with id
 * my_search_view. A subclass picks the image with setGuideResId before onStart runs, and onStart
 * then calls addGuideImage. Tapping the image removes it and marks this activity class as guided
 * in MyPreferences, so later starts skip it.
 */
package com.oblevel.credit.controler.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblevel.credit.R;
import com.oblevel.credit.credit.utils.LogUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.view.adapter.base.MyPreferences;

public class BaseActivity extends Activity {
	/**
	 * Holds the Intent of the latest openActivity or openActivityForResult call; each call
	 * replaces it.
	 */
	private Intent intent;
	/**
	 * Set in onCreate to the activity created most recently; nothing shown clears it, so it keeps
	 * that reference after the activity is destroyed until another one is created.
	 */
	public static Activity currentActivity;
	/**
	 * Width and height of the default display, read again in each onCreate.
	 */
	public static int screenW, screenH;
	private int guideResourceId = 0;
	/**
	 * Set once the overlay is added in this instance, so a later onStart adds no second image even
	 * before the tap is recorded.
	 */
	private boolean guideAdded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight();

		LogUtil.debug(getClass().getName(), ":onCreate---启动");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first; the guided flag and guideAdded checked inside
		// keep the overlay from showing again.
		addGuideImage();
		LogUtil.debug(getClass().getName(), ":onStart---启动");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.debug(getClass().getName(), ":onRestart---启动");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(getClass().getName(), ":onResume---启动");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug(getClass().getName(), ":onPause---启动");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.debug(getClass().getName(), ":onStop---启动");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug(getClass().getName(), ":onDestroy---启动");
	}

	/**
	 * 执行Intent启动Activity
	 * 
	 */
	protected void openActivity(Class<?> targetActivity) {
		// Delegates with a null bundle, so the Intent carries no extras.
		openActivity(targetActivity, null);
	}

	/**
	 * 执行Intent启动Activity，并给参数Bundle
	 * 
	 */
	protected void openActivity(Class<?> targetActivity, Bundle bundle) {
		// A new Intent each call, so no extras of an earlier call are carried over.
		intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(this, targetActivity);
		startActivity(intent);
	}
	/**
	 * 执行Intent启动Activity，并给参数Bundle
	 * 
	 */
	protected void openActivityForResult(Class<?> targetActivity, Bundle bundle,int requestCode) {
		intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(this, targetActivity);
		// The requestCode comes back to this activity's onActivityResult with the started
		// activity's result.
		startActivityForResult(intent, requestCode);
	}

	protected void showToast(String s) {
		 Toast.makeText(this, s,Toast.LENGTH_SHORT).show();
		
		
	}
	protected void setGuideResId(int resId){
		this.guideResourceId = resId;
	}
	
	/**
	 * Returns with no change when the window has no view with id my_search_view. The overlay goes
	 * into that view's parent, so nothing is added unless the parent is a FrameLayout.
	 */
	public void addGuideImage(){
		View view = getWindow().getDecorView().findViewById(R.id.my_search_view);
		if(view==null)
			return;
		if(!MyPreferences.activityIsGuided(this, getClass().getName())){
			final FrameLayout frameLayout;
			ViewParent viewParent = view.getParent();
			if (viewParent instanceof FrameLayout)
			{
				frameLayout = (FrameLayout)viewParent;
				// Zero means setGuideResId was never called, so nothing is added; a guide already
				// shown is not added again on a later start.
				if(guideResourceId!=0 && !guideAdded){
					guideAdded = true;
					final ImageView imageView = new ImageView(this);
					// MATCH_PARENT both ways together with FIT_XY stretches the image over the
					// whole FrameLayout, so it covers the other children until it is tapped.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageResource(guideResourceId);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The tap is saved in two places: a global flag through
							// SharedPreferencesData and a per-class flag keyed by class name
							// through MyPreferences. Only the per-class flag is checked above.
							SharedPreferencesData.saveIsGuide(true);
							frameLayout.removeView(imageView);
							MyPreferences.setIsGuided(BaseActivity.this.getApplicationContext(), BaseActivity.this.getClass().getName());
						}
					});
					frameLayout.addView(imageView);
				}
			}
			
		}
	}
	
}
