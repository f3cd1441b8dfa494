package com.ellebex.app.news.view.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblevel.credit.R;

/**
 * 下拉刷新的头部：箭头、提示文字和最后更新时间
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mState = State.NONE;
	private View mArrow;
	private View mProgressBar;
	private TextView mHint;
	private TextView mTime;

	public HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mArrow = findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		setState(State.RESET);
	}

	/** 设置最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		if (mState == state) {
			return;
		}
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		mArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// 松开刷新时箭头朝上
		mArrow.animate().rotation(state == State.RELEASE_TO_REFRESH ? 180f : 0f).setDuration(150);
		if (refreshing) {
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (state == State.RELEASE_TO_REFRESH) {
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
		} else {
			mHint.setText(R.string.pull_to_refresh_header_hint_normal);
		}
	}

	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public int getContentSize() {
		return getMeasuredHeight();
	}
}
