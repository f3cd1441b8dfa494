/*
 * Shows the list for one monitored item, whose id comes from the fragment arguments, in a
 * pull-up-to-load list. Each pull starts a thread that calls mainGetData, which requests page
 * index2 for that id, parses the rows into browseList and posts UP or DOWN to the handler. The
 * handler then appends the rows at the bottom or top on the main thread. With no network, a single
 * row with the network-error text takes the same path, and tapping a row with empty error text
 * opens the detail screen.
 */
package com.oblevel.credit.controler.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshBase;
import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.BrowseInformationActivity;
import com.oblevel.credit.controler.base.BaseFragment;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.model.biz.MainQueryBiz;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.view.adapter.MainQueryAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PCp列表
 * 
 */
public class FragmentMonitorUnit extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private DoNetAPIManager dc;
	private PullToRefreshListView pullListView;
	private ListView listView;
	public final int UP = 0; // 上拉加载
	public final int DOWN = 1; // 下啦刷新
	private int index;
	/**
	 * Page counter sent with each request and raised afterwards whether or not an answer came, so
	 * pulls send 0, 1, 2 in order.
	 */
	private int index2;
	private int monitorId;
	/**
	 * Written by the loader thread just before a message and read by the handler, so each
	 * sendEmptyMessage must follow its assignment.
	 */
	private List<Browse> browseList;
	private MainQueryAdapter mainQueryAdapter;
	private MainQueryBiz mainQueryBiz;
	private Intent intent;
	/**
	 * Reused for every detail tap; each tap overwrites its "Browse" entry.
	 */
	private Bundle bundle;
	private TextView textView_nothing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both counters reset only with the views, adapter and first load, which run while rootView
		// is null, so a kept list goes on from its last page.
		bundle=new Bundle();
		// 当前Fragment：R.layout.fragment_monitorp(被监控单位列表)
		if (rootView == null) {
			index = 0;
			index2 = 0;
			rootView = inflater.inflate(R.layout.fragment_monitorp, container,
					false);
			mainQueryAdapter = new MainQueryAdapter(getActivity());
			mainQueryBiz = new MainQueryBiz(getActivity());
			textView_nothing = (TextView) rootView
					.findViewById(R.id.textView_nothing);
			dc = DoNetAPIManager.getInstance();
			initMonitorList();// 启動异步任务
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化更新列表
	 */
	private void initMonitorList() {
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_monitor2);
		// Only pull-up loading is enabled. When a network is found, the first page comes from the
		// refresh started in code below; otherwise a network-error row is added at the top.
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(false);// 禁止下拉刷新
		listView = pullListView.getRefreshableView();
		mainQueryAdapter = new MainQueryAdapter(getActivity());
		listView.setAdapter(mainQueryAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		pullListView.setOnRefreshListener(this);
		setLastUpdataDate();// 设置最后刷新时间
		if (isNetwork()) {
			pullListView.doPullRefreshing(true, 200L);
		} else {
			sendMsgError(DOWN);
		}
	}

	/**
	 * 检查网络
	 */
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(getActivity());
	}

	/**
	 * 发送网络异常消息
	 * 
	 * @param what
	 */
	private void sendMsgError(int what) {
		// Builds one placeholder row carrying the network-error text, so the message shows as a
		// list entry at the end chosen by what.
		List<Browse> aalist = new ArrayList<Browse>();
		Browse browse = new Browse();
		browse.title = "";
		browse.t = "";
		browse.tableid = "";
		browse.tabletime = "";
		browse.code = "";
		browse.codename = "";
		browse.court = "";
		browse.q = "";
		browse.tabletimename = " ";
		browse.paytype = "";
		browse.error = "网络异常,请检查网络";
		browse.intt = "";
		aalist.add(browse);
		this.browseList = aalist;
		handler.sendEmptyMessage(what);
	}

	/** 跳转方法 */
	private void openActivity(Class<?> pClass, Bundle bundle) {
		// One Intent is kept across taps and receives each new bundle's extras.
		if (intent == null) {
			this.intent = new Intent();
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(getActivity(), BrowseInformationActivity.class);
		startActivity(intent);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Browse browse = mainQueryAdapter.getData().get(position);
			// Only rows with empty error text are real records; placeholder rows do nothing when
			// tapped.
			if ("".equals(browse.error)) {
				// 详细信息
				bundle.putSerializable("Browse", browse);
				openActivity(BrowseInformationActivity.class, bundle);
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Work runs off the main thread, and results return through the handler, also when the
		// request fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isNetwork()) {
					try {
						mainGetData(DOWN);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					sendMsgError(DOWN);
				}
			}
		}).start();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isNetwork()) {
					try {
						mainGetData(UP);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					sendMsgError(UP);
				}
			}
		}).start();
	}

	/**
	 * 异步处理器
	 */
	private Handler handler = new Handler() {
		// Built on the looper of the thread that constructs the fragment, so the adapter and
		// widget are touched there and not on the loader threads.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UP:
				mainQueryAdapter.addBottom(browseList, false);
				pullListView.onPullUpRefreshComplete();
				break;
			case DOWN:
				mainQueryAdapter.addTop(browseList, true);
				pullListView.onPullDownRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/** 取得服务器数据 */
	private void mainGetData(int what) throws IOException, JSONException {
		// Requires arguments on the fragment; the id is read again on each pull.
		monitorId = getArguments().getInt("monitorId");
		JSONObject jsonObject = (JSONObject) dc.monitorRequestListPCP(
				index2, "8", monitorId);
		// On a null response the "nothing" text replaces the list and no rows are added. The views
		// change on the UI thread.
		if (jsonObject != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pullListView.setVisibility(View.VISIBLE);
					textView_nothing.setVisibility(View.GONE);
				}
			});
			this.browseList = mainQueryBiz.loadMonitorAllListDataP(jsonObject);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pullListView.setVisibility(View.GONE);
					textView_nothing.setVisibility(View.VISIBLE);
				}
			});
			this.browseList = null;
		}
		// Raised even after a null answer; for example, a failed request for page 1 makes the next
		// pull ask for page 2.
		index2++;
		// UP posts UP; every other value posts DOWN.
		if (what == UP) {
			handler.sendEmptyMessage(UP);
		} else {
			handler.sendEmptyMessage(DOWN);
		}
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdataDate() {
		// The label shows the month, day and 24-hour time of when the list was set up, in the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String text = sdf.format(new Date());
		pullListView.setLastUpdatedLabel(text);
	}
}
