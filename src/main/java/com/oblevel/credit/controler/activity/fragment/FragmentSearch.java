/*
 * Shows a search home screen with a banner sized to the screen width, three tappable views that
 * each open MainQueryActivity with a "type" extra, and a line of counts. onCreateView builds the
 * view once and starts a worker thread that fetches count JSON through DoNetAPIManager and passes
 * it to LoadCount. LoadCount reports back through listener, which formats both numbers into
 * totalNumShow and newNumShow and posts message 50. handler then writes them into textView_total,
 * so those two fields carry the counts from the worker to the handler's thread.
 */
package com.oblevel.credit.controler.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.MainQueryActivity;
import com.oblevel.credit.controler.base.BaseFragment;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.model.biz.LoadCount;

import java.text.DecimalFormat;

/**
 * 查询主界面
 */
@SuppressLint("HandlerLeak")
public class FragmentSearch extends BaseFragment {
	private ImageView search_im;
	private ImageView search_person, search_company;
	private Button main_iv_search;
	private ImageView search_all, monitor_company;
	private TextView textView_total;
	private String totalNumShow;// 当事人总数
	private String newNumShow;//昨日新增
	private Intent intent;
	private DoNetAPIManager dc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and listeners set only on the first call; later calls return the
		// cached rootView unchanged.
		if (rootView == null) {
			// 大图分辨率适配
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenWidth = dm.widthPixels;
			
			dc = DoNetAPIManager.getInstance();
			// The fetch starts before textView_total is bound. If handler runs on the same thread
			// as onCreateView, message 50 cannot be handled before this method returns, so the
			// view is set by then.
			getCount();
			
			rootView = inflater.inflate(R.layout.fragment_search, container,
					false);
			
			search_im=(ImageView) rootView.findViewById(R.id.search_im);
			ViewGroup.LayoutParams params=search_im.getLayoutParams();
			// Keeps a 3:1 banner, e.g. a 1080-pixel-wide screen gives 1080 by 360.
			params.width=screenWidth;
			params.height=screenWidth/3;
			search_im.setLayoutParams(params);
			
			main_iv_search = (Button) rootView.findViewById(R.id.main_btn_search);
			main_iv_search.setOnClickListener(clickListener);

			search_person = (ImageView) rootView.findViewById(R.id.search_person);
			search_person.setOnClickListener(clickListener);

			search_company = (ImageView) rootView.findViewById(R.id.search_company);
			search_company.setOnClickListener(clickListener);

			textView_total = (TextView) rootView.findViewById(R.id.textView_total);
		}
		return rootView;
	}

	private void getCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fetch and parse run on the new thread, and results come back only through
				// listener.
				String countJson = dc.getCount();
				LoadCount loadCount = new LoadCount();
				loadCount.loadCount(countJson, listener);
			}
		}).start();
	}

	// 设置千位分隔符
	private String appendSeprator(int num) {
		// Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567".
		DecimalFormat f = new DecimalFormat(",###");
		return f.format(num).toString();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		Bundle bundle;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_btn_search:
				bundle = new Bundle();
				bundle.putString("type", "全部");
				openActivity(bundle);
				break;
			case R.id.search_company:
				bundle = new Bundle();
				bundle.putString("type", "单位");
				openActivity(bundle);
				break;
			case R.id.search_person:
				bundle = new Bundle();
				bundle.putString("type", "个人");
				openActivity(bundle);
				break;
			}
		}

	};

	private void openActivity(Bundle bundle) {
		// One Intent is reused across clicks; putExtras overwrites the "type" key, so each launch
		// carries only the latest choice.
		if (intent == null) {
			intent = new Intent(getActivity(), MainQueryActivity.class);
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	private LoadCount.countCallback listener = new LoadCount.countCallback() {

		@Override
		public void callbackCount(String totalNum, String newNum) {
			// Integer.valueOf throws NumberFormatException on null or non-numeric text, on
			// whatever thread LoadCount calls back on.
			totalNumShow = appendSeprator(Integer.valueOf(totalNum));
			newNumShow = appendSeprator(Integer.valueOf(newNum));
			// Both strings are stored before the message is sent, so the handler always reads the
			// pair from this callback.
			handler.sendEmptyMessage(50);
		}

	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 50:
				textView_total.setText("当事人总数：" + totalNumShow + "/昨日新增："
						+ newNumShow);
				rootView.invalidate();
				break;

			default:
				break;
			}
		};
	};

}
