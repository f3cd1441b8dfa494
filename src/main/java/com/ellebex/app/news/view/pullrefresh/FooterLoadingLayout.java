package com.ellebex.app.news.view.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblevel.credit.R;

/**
 * 上拉加载更多的底部：进度条和提示文字
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mState = State.NONE;
	private View mProgressBar;
	private TextView mHint;

	public FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
		mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		setState(State.RESET);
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
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		if (state == State.REFRESHING) {
			mHint.setText(R.string.pull_to_refresh_refreshing_label);
		} else if (state == State.RELEASE_TO_REFRESH) {
			mHint.setText(R.string.pull_to_refresh_footer_hint_ready);
		} else {
			mHint.setText(R.string.pull_to_refresh_header_hint_normal2);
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
