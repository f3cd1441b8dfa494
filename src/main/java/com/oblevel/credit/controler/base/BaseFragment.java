package com.oblevel.credit.controler.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments. rootView keeps the inflated view, so a fragment builds it once.
 */
public class BaseFragment extends Fragment {
	protected View rootView;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// rootView is handed out again by the next onCreateView, so it leaves its old parent here
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}
}
