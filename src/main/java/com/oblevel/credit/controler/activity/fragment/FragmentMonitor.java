/*
 * Shows the monitoring list in a pull-up-to-load list and decides what a tap on each row does.
 * Each pull starts a new thread that calls mainGetData, which loads either the full list or, when
 * the arguments say so, the list for one monitored item. It stores the parsed rows in browseList
 * and posts UP or DOWN to the handler, which adds them at the bottom or top of the adapter on the
 * main thread and ends the widget's refresh. Network errors, and the hints that onResume reads
 * from shared preferences, take the same path as a single row whose error text says what to do.
 */
package com.oblevel.credit.controler.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.oblevel.credit.controler.activity.InputMonitorActivity;
import com.oblevel.credit.controler.activity.PayActivity;
import com.oblevel.credit.controler.activity.PayPackageActivity;
import com.oblevel.credit.controler.base.BaseFragment;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.model.biz.MainQueryBiz;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.PayPackage;
import com.oblevel.credit.view.adapter.MainQueryAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控列表
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class FragmentMonitor extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>{
	private DoNetAPIManager dc;
	private PullToRefreshListView pullListView;
	private ListView listView;
	// Message codes for the handler: UP appends rows at the bottom after a pull-up, DOWN adds them
	// at the top, and any other code is ignored.
	public final int UP = 0;
	public final int DOWN = 1;	// 下啦刷新和上拉加载
	// Request counter for the full list, sent with each request and incremented once it is
	// answered, so calls send 0, 1, 2 and so on.
	private int index;
	// Page counter for the single-item list, sent with each of its requests and raised afterwards
	// even when the answer is null. It is set back to 0 after each answered full-list request; for
	// example, two item pulls send 0 and 1, then a full-list load makes the next item pull send 0
	// again.
	private int index2;
	private int monitorId;
	// Recomputed from the arguments at the start of every load; true selects the single-item list.
	private boolean isShowing;
	// Hand-off between the loader threads and the handler: it is written just before a message is
	// sent and read when the handler runs, so each sendEmptyMessage must follow its assignment.
	private List<Browse> browseList;
	// Holds the last purchase dialog built by aboutDialog.
	private AlertDialog about;
	private MainQueryAdapter mainQueryAdapter;
	private MainQueryBiz mainQueryBiz;
	private Intent intent;
	// One Bundle per view creation, reused for every detail tap; each tap overwrites its "Browse"
	// entry.
	private Bundle bundle;
	private TextView textView_nothing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on every view creation. The page counter is reset only with the views, adapter and
		// first load below, which run while rootView is still null, so a kept list goes on from
		// its last page.
		isShowing = false;
		bundle=new Bundle();	//传递参数
		if (rootView == null) {
			index = 0;
			rootView = inflater.inflate(R.layout.fragment_monitor, container,
					false);
			mainQueryAdapter = new MainQueryAdapter(
					getActivity());
			mainQueryBiz = new MainQueryBiz(getActivity());
			dc = DoNetAPIManager.getInstance();
			//没有数据
			textView_nothing = (TextView) rootView
					.findViewById(R.id.textView_nothing1);
			initMonitorList();// 启動异步任务
		}
		return rootView;
	}

	// Runs on each resume, so each hint appears once per set preference flag; each method clears
	// its flag before posting its row.
	@Override
	public void onResume() {
		super.onResume();
		isTruePayMPackage();
		sendInput();
	}

	/**
	 * 初始化更新列表
	 */
	private void initMonitorList() {
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_monitor1);
		// Only pull-up loading is enabled; with pull-down off, a top refresh happens only when it
		// is started from code.
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(false);// 禁止下拉刷新
		listView = pullListView.getRefreshableView();
		mainQueryAdapter = new MainQueryAdapter(getActivity());
		listView.setAdapter(mainQueryAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		pullListView.setOnRefreshListener(this);
		setLastUpdataDate();// 设置最后刷新时间
		// The first page is loaded by starting a refresh on the widget; with no network a
		// network-error row goes to the top instead.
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
		// Builds one placeholder row with empty fields and the network-error text, so the message
		// shows as a list entry at the end chosen by what.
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
	
	/**
	 * 发送输入信息
	 */
	private void sendInput() {
		// Shows the wait hint once after the flag was set; clearing the flag first keeps later
		// resumes from showing it again.
		boolean isInput = SharedPreferencesData.loadIsInput();
		if (isInput) {
			SharedPreferencesData.saveIsInput(false);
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
			browse.error = "请耐心等待数据更新!";
			browse.intt = "";
			aalist.add(browse);
			this.browseList = aalist;
			handler.sendEmptyMessage(DOWN);
		}
	}

	/** 跳转方法 */
	private void openActivity(Class<?> pClass, Bundle bundle) {
		// One Intent is kept and reused for every start, with the new target class set each time.
		if (intent == null) {
			this.intent = new Intent();
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(getActivity(), pClass);
		startActivity(intent);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row's error text decides the tap: empty means a real record, and two hint texts
			// lead to purchase or input. Any other text, such as the network error, does nothing.
			Browse browse = mainQueryAdapter.getData().get(position);
			if ("".equals(browse.error)) {
				bundle.putSerializable("Browse", browse);
				openActivity(BrowseInformationActivity.class, bundle);
			}
			//弹出窗口
			else if ("请购买监控套餐!".equals(browse.error)) {
					aboutDialog();
			}
			else if ("请录入监控对象".equals(browse.error)) {
				//跳到InputMonitorActivity页
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirstInput", true);
				openActivity(InputMonitorActivity.class,bundle);
				
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Network and parsing run off the main thread. Results come back through the handler, also
		// when the request fails.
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
	@SuppressLint("HandlerLeak")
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
		// Requires arguments on the fragment; isShowType true forces the full list even when
		// isShowing is set.
		isShowing = getArguments().getBoolean("isShowing");
		if (getArguments().getBoolean("isShowType")) {//第一次从某一个监控项查看监控信息的，点击其他Tab页，显示所有的
			isShowing = false;
		}

		// 获取服务器数据
		if (!isShowing) {
			JSONObject jsonObject = (JSONObject) dc.monitorRequestList(
					index, "6");
			// null: the request failed
			if (jsonObject == null) {
				// The error row replaces the data and index stays put, so the next pull asks for
				// the same page again.
				sendMsgError(what);
				return;
			}
			index++;
			this.browseList = mainQueryBiz
					.loadMonitorAllListData(jsonObject);
			index2 = 0;
		} else {
			// 监控项P，C，S
			monitorId = getArguments().getInt("monitorId");
			JSONObject jsonObject = (JSONObject) dc.monitorRequestListPCP(
					index2, "8", monitorId);
			// On a null response the "nothing" text replaces the list and no rows are added; the
			// handler still gets a message. The views change on the UI thread.
			if (jsonObject != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pullListView.setVisibility(View.VISIBLE);
						textView_nothing.setVisibility(View.GONE);
					}
				});
				this.browseList = mainQueryBiz
						.loadMonitorAllListDataP(jsonObject);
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
			// Raised even after a null answer; for example, a failed request for page 2 makes the
			// next pull ask for page 3.
			index2++;
		}
		// UP posts UP; every other value, including DOWN, posts DOWN.
		if (what == UP) {
			handler.sendEmptyMessage(UP);
		} else {
			handler.sendEmptyMessage(DOWN);
		}
	}

	/**
	 * 未启用监控功能----弹出消息提示并跳转到充值
	 */
	public void aboutDialog() {
		// Builds and shows a three-button dialog: the positive button buys a fixed package, the
		// neutral one opens the package list, and the negative one only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon_d);
		builder.setTitle("温馨提示");
		builder.setMessage("您没有监控权限，是否购买监控套餐？");
		builder.setPositiveButton("推荐套餐", positiveListener);
		builder.setNeutralButton("更多套餐..", neutralListener);
		builder.setNegativeButton("暂不购买", null);
		about = builder.create();
		about.show();
	}

	private DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Bundle bundle = new Bundle();
			// Opens the package list with isM as the only one of the four flags set to true.
			bundle.putBoolean("isA", false);
			bundle.putBoolean("isS", false);
			bundle.putBoolean("isC", false);
			bundle.putBoolean("isM", true);
			openActivity(PayPackageActivity.class, bundle);
		}
	};

	private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Bundle bundle = new Bundle();
			// A fixed package is put under "package1", so the positive button always sends these
			// same values.
			PayPackage package1 = new PayPackage();
			package1.projectContentName = "600元风险监控套餐";
			package1.price = "600";
			package1.type = "9";
			package1.remark = "1年";
			package1.totalMaxNumber = "1";
			package1.projectContentID = "1098";
			bundle.putSerializable("package1", package1);
			openActivity(PayActivity.class, bundle);
		}
	};

	/**
	 * 购买监控套餐后提示录入监控对象
	 */
	private void isTruePayMPackage() {
		boolean isPayM = SharedPreferencesData.loadIsPayM();
		boolean isFirstPayM = SharedPreferencesData.loadIsFirstPayM();
		// The hint shows only when both flags are true; only isPayM is cleared afterwards, so
		// isFirstPayM keeps its value.
		boolean isShowHint = isPayM & isFirstPayM;
		if (isShowHint) {
			SharedPreferencesData.saveIsPayM(false);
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
			browse.error = "请录入监控对象";
			browse.intt = "";
			aalist.add(browse);
			this.browseList = aalist;
			handler.sendEmptyMessage(DOWN);
		}
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdataDate() {
		// The label shows the month, day and 24-hour time of the moment the list was set up, in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String text = sdf.format(new Date());
		pullListView.setLastUpdatedLabel(text);
	}
}
