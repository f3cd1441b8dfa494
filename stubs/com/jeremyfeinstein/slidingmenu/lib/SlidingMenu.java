// Stand-in for the SlidingMenu library: a left menu behind the activity's content, shown and hidden without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	/** The menu behind, invisible (but laid out) until shown; the content above it. */
	private FrameLayout behind, above;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;

	public interface OnOpenListener {
		void onOpen();
	}

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only the left menu exists here. */
	public void setMode(int mode) {
	}

	/** Swiping is not rebuilt: the menu opens and closes only through showMenu and showContent. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** No shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** No fading: the menu shows at once. */
	public void setFadeDegree(float degree) {
	}

	/** The part of the content left in view beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		behind.requestLayout();
	}

	/** Moves the activity's content into this menu's frame and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this);
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Shows the menu, moves the content beside it and calls onOpen. */
	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(behind.getWidth());
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		above.setTranslationX(0);
	}
}
