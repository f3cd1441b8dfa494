package com.oblevel.credit.controler.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the tab fragments. rootView keeps the inflated view, so a fragment builds it once.
 */
public class BaseFragment extends Fragment {
	protected View rootView;
}
