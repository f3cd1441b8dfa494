/*
 * Runs the app's main screen. Bottom tabs swap the search, monitor and user fragments into one
 * container, and a left sliding menu pages through the monitored items. onCreate starts a
 * background sync of data types into the local database, wires the views, shows the search
 * fragment, attaches the menu and starts the first list load. List loads run mainGetData on worker
 * threads, which leave a page in listMonitor and post UP or DOWN to the main-thread handler, which
 * adds that page to the adapter. A second back press within two seconds closes the activity.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshBase;
import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.fragment.FragmentMonitor;
import com.oblevel.credit.controler.activity.fragment.FragmentMonitorUnit;
import com.oblevel.credit.controler.activity.fragment.FragmentSearch;
import com.oblevel.credit.controler.activity.fragment.FragmentUser;
import com.oblevel.credit.controler.base.BaseFragmentActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.model.biz.MainBiz;
import com.oblevel.credit.credit.utils.JavaHttpUtils;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.db.DBBiz;
import com.oblevel.credit.model.entity.DataTypes;
import com.oblevel.credit.model.entity.Monitors;
import com.oblevel.credit.qqapi.QQEntryActivity;
import com.oblevel.credit.view.adapter.MonitorAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity  implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	private SlidingMenu slidingMenu;
	public static SlidingMenu menuControler;
	private ListView listView;
	private PullToRefreshListView pullListViewM;
	private MonitorAdapter monitorAdapter;
	private DoNetAPIManager dc;
	private List<Monitors> listMonitor;
	private MainBiz mainBiz;
	// 标题文字
	private TextView main_tv;
	// header
	private View titleBar;
	private ImageView main_iv_monitorList;
	private ImageView main_iv_monitorAdd;
	// bottom
	private LinearLayout main_ll_creditSearch;
	private LinearLayout main_ll_creditMonitor;
	private LinearLayout main_ll_user;
	// 底层按钮
	private ImageView main_iv_credit;
	private ImageView main_iv_monitor;
	private TextView main_tv_credit;
	private TextView main_tv_monitor;
	private ImageView main_iv_user;
	private TextView main_tv_user;
	// 查询/信用/我的控件
	private FragmentSearch fragmentSearch;
	private FragmentMonitor fragmentMonitor;
	private FragmentMonitorUnit fragmentMonitorUnit;
	private FragmentUser fragmentUser;
	private FragmentManager fragmentManager;
	private View viewMain;

	private List<DataTypes> dataTypeList;
	private DataTypes dataType;
	private DBBiz dbBiz;
	/**
	 * count is the number of types stored by the last successful sync. count2 is the number parsed
	 * in the failure branch, and the two are compared there.
	 */
	private int count, count2;

	/**
	 * Copied into every fragment's arguments as "isShowing". The item click handler sets it to the
	 * new isShowingPA.
	 */
	public boolean isShowing = false;
	public int monitorId;
	public boolean isshowingSearch = false;
	private Bundle bundle;
	/**
	 * Page number sent with each list request. It starts at 0, goes up after each array response,
	 * and goes back to 0 when the menu opens with the saved refresh flag set.
	 */
	private int index;
	/**
	 * UP and DOWN give both the load direction and the handler message code.
	 */
	public final int UP = 0;
	public final int DOWN = 1;
	public TextView textView1, textView2;
	public static int index1 = 0;
	/**
	 * Reset to 0 each time the menu opens and passed to item fragments as "index2".
	 */
	public int index2;
	/**
	 * True while FragmentMonitor is the monitor fragment to show, false for FragmentMonitorUnit.
	 * Each item click flips it.
	 */
	private boolean isShowingPA = true;
	/**
	 * Set by the first "isSuccess" response, so only that one shows the "没有监控对象了" row.
	 */
	private boolean isNoData;
	/**
	 * Login kind from the intent, default 0. A value of 2 makes exit log out through
	 * QQEntryActivity.
	 */
	private int loginType;
	/**
	 * True while the monitor tab is selected. A repeated tap on that tab then returns early.
	 */
	private boolean isCheckM = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewMain = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.activity_main, null);
		setContentView(viewMain);

		if (!SharedPreferencesData.loadIsGuideMainS()) {
			// 如果未引导,
			openActivity(GudieMainActivity.class);
		}

		mainBiz = new MainBiz(MainActivity.this);
		dataTypeList = new ArrayList<DataTypes>();
		dbBiz = new DBBiz(MainActivity.this);
		dataType = new DataTypes();
		count = 0;
		count2 = 0;
		// 开启同步数据
		new Thread(dataTypeRunnable).start();
		loginType = getIntent().getIntExtra("loginType", 0);
		index1 = 0;
		isNoData = false;
		init();
		menuControler = new SlidingMenu(MainActivity.this);
		// bundle must exist before initFragment, because updateShowFragment writes into it.
		bundle = new Bundle();
		initFragment();
		dc = DoNetAPIManager.getInstance();
		initSlidingMenu(MainActivity.this);
		// Runs last, after the menu is attached. The menu's onOpen listener and the item click
		// handler use the list fields it sets.
		initMonitorList();

	}

	private void init() {
		titleBar = findViewById(R.id.titlebar);
		textView1 = (TextView) findViewById(R.id.textView1_m);
		textView2 = (TextView) findViewById(R.id.textView2_m);
		main_tv = (TextView) titleBar.findViewById(R.id.main_tv);
		main_iv_monitorAdd = (ImageView) titleBar
				.findViewById(R.id.main_iv_monitorAdd);
		main_iv_monitorList = (ImageView) titleBar
				.findViewById(R.id.main_iv_monitorList);
		main_iv_monitorAdd.setOnClickListener(clickListener);
		main_iv_monitorList.setOnClickListener(clickListener);
		main_ll_creditSearch = (LinearLayout) findViewById(R.id.main_ll_creditSearch);
		main_ll_creditMonitor = (LinearLayout) findViewById(R.id.main_ll_creditMonitor);
		main_ll_user = (LinearLayout) findViewById(R.id.main_ll_user);
		main_ll_user.setOnClickListener(clickListener);
		main_ll_creditMonitor.setOnClickListener(clickListener);
		main_ll_creditSearch.setOnClickListener(clickListener);
		main_iv_credit = (ImageView) findViewById(R.id.main_iv_credit);
		main_iv_monitor = (ImageView) findViewById(R.id.main_iv_monitor);
		main_iv_user = (ImageView) findViewById(R.id.main_iv_user);
		main_tv_credit = (TextView) findViewById(R.id.main_tv_credit);
		main_tv_monitor = (TextView) findViewById(R.id.main_tv_monitor);
		main_tv_user = (TextView) findViewById(R.id.main_tv_user);
	}

	/**
	 * Runs on a background thread and writes dataTypeList, dataType and the counts from there. On
	 * success every parsed type is added to the database through dbBiz.
	 */
	private Runnable dataTypeRunnable = new Runnable() {

		@Override
		public void run() {
			String json = JavaHttpUtils.getString(
					"http://m.credit-data.example/db_any/c.aspx?tablename=Any_DataList_T",
					null);
			if (json != null) {
				// 成功,解析
				dataTypeList = mainBiz.loadDataTypes(json);
				count = dataTypeList.size();
				for (int i = 0; i < count; i++) {
					dataType = dataTypeList.get(i);
					dbBiz.addType(dataType);
				}
			} else {
				// 获取失败: nothing parses, so the stored table stays
				dataTypeList = mainBiz.loadDataTypes(json);
				// If the stored count differs from count2, the table is cleared and refilled with
				// whatever parsed. When both are 0, as on a fresh start, nothing is touched.
				count2 = dataTypeList == null ? 0 : dataTypeList.size();
				if (count != count2) {
					dbBiz.deleteData();
					for (int i = 0; i < count2; i++) {
						dataType = dataTypeList.get(i);
						dbBiz.addType(dataType);
					}
				}
			}
		}
	};

	@SuppressLint("ResourceAsColor")
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each tab case colours its own icon and label green (0xff339933) and the other two
			// grey. It also sets the title and shows or hides the two title-bar buttons.
			switch (v.getId()) {
			case R.id.main_iv_monitorList:
				// The monitor list menu opens only while a network connection exists. Otherwise a
				// toast is shown.
				if (isNetwork()) {
					showSlidingMenu();
				} else {
					toastError();
				}
				break;

			case R.id.main_iv_monitorAdd:
				openActivity(InputMonitorActivity.class);
				break;
			case R.id.main_ll_creditSearch:	// 查询
				main_iv_credit.setImageResource(R.drawable.main_search2);
				main_iv_monitor.setImageResource(R.drawable.main_monitor);
				main_iv_user.setImageResource(R.drawable.main_user);
				main_tv_credit.setTextColor(0xff339933);
				main_tv_monitor.setTextColor(0xffc1c1c1);
				main_tv_user.setTextColor(0xffc1c1c1);
				updateShowFragment(fragmentSearch);
				main_tv.setText("信用");
				isCheckM = false;
				main_iv_monitorList.setVisibility(View.INVISIBLE);
				main_iv_monitorAdd.setVisibility(View.INVISIBLE);
				break;
			case R.id.main_ll_creditMonitor:	// 监控
				// The guide check runs before the isCheckM return, so it runs on every tap of this
				// tab.
				if (!SharedPreferencesData.loadIsGuideMainM()) {
					// 如果未引导,
					openActivity(GudieMainActivity.class);
				}
				if(isCheckM){
					return;
				}
				
				main_iv_credit.setImageResource(R.drawable.main_search);
				main_iv_monitor.setImageResource(R.drawable.main_monitor2);
				main_iv_user.setImageResource(R.drawable.main_user);
				
				main_tv_credit.setTextColor(0xffc1c1c1);
				main_tv_monitor.setTextColor(0xff339933);
				main_tv_user.setTextColor(0xffc1c1c1);
				
				// Shows whichever monitor fragment the last item click chose. fragmentMonitorUnit
				// is only used after a click has created it, because isShowingPA starts true.
				if (isShowingPA) {
					updateShowFragment(fragmentMonitor);
				} else {
					updateShowFragment(fragmentMonitorUnit);
				}
				main_tv.setText("监控");
				main_iv_monitorList.setVisibility(View.VISIBLE);
				main_iv_monitorAdd.setVisibility(View.VISIBLE);
				isCheckM = true;
				isshowingSearch = true;
				break;
			case R.id.main_ll_user:
				main_iv_credit.setImageResource(R.drawable.main_search);
				main_iv_monitor.setImageResource(R.drawable.main_monitor);
				main_iv_user.setImageResource(R.drawable.main_user2);
				main_tv_credit.setTextColor(0xffc1c1c1);
				main_tv_monitor.setTextColor(0xffc1c1c1);
				main_tv_user.setTextColor(0xff339933);
				updateShowFragment(fragmentUser);
				main_tv.setText("我的");
				main_iv_monitorList.setVisibility(View.INVISIBLE);
				main_iv_monitorAdd.setVisibility(View.INVISIBLE);
				isCheckM = false;
				isshowingSearch = true;
				break;
			default:
				break;
			}
		}

	};

	private boolean isNetwork() {
		boolean flag = false;
		flag = NetworkUtil.isNetworkConnected(MainActivity.this);
		return flag;
	}

	/**
	 * Posts the toast to the UI thread so worker threads can call it through sendMsgError.
	 */
	private void toastError() {
		MainActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MainActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void showSlidingMenu() {
		if (!slidingMenu.isMenuShowing()) {
			slidingMenu.showMenu();

		} else {
			slidingMenu.showContent();
		}
	}

	/**
	 * Only these three are created here. fragmentMonitorUnit is first built by an item click.
	 */
	private void initFragment() {
		fragmentSearch = new FragmentSearch();
		fragmentMonitor = new FragmentMonitor();
		fragmentUser = new FragmentUser();

		updateShowFragment(fragmentSearch);

	}

	/**
	 * The tag is the fragment's simple class name. A replace happens only when no fragment with
	 * that tag is found, so picking the tab already shown changes nothing. The same bundle object
	 * becomes every fragment's arguments, so keys written by the item click, such as monitorId,
	 * also reach fragments shown later.
	 */
	public void updateShowFragment(Fragment fragment) {
		if (fragment != null) {
			fragmentManager = getSupportFragmentManager();
			String fragmentTag = fragment.getClass().getSimpleName();
			Fragment localFragment = fragmentManager
					.findFragmentByTag(fragmentTag);
			// 如果找不到tag，则新建。
			if (localFragment == null) {
				bundle.putBoolean("isShowing", isShowing);
				bundle.putBoolean("isShowType", true);
				fragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.main_fragment, fragment,
						fragmentTag);
				fragmentTransaction.commit();
			}
		}
	}

	/*
	 * 描述:左侧监控列表的slidingMenu
	 */
	private void initSlidingMenu(MainActivity mainActivity) {
		slidingMenu = new SlidingMenu(mainActivity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE a swipe on the content does not open the menu. It opens only through
		// showSlidingMenu.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidthRes(R.dimen.show_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(mainActivity, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.monitor_leftslidingmenu);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				index2 = 0;
				if (SharedPreferencesData.loadRefresh()) {
					index = 0;
					// The flag is cleared before the reload, so one saved request causes one
					// reload from page 0.
					SharedPreferencesData.saveRefresh(false);
					pullListViewM.doPullRefreshing(true, 200);
				}
			}
		});
	}

	private void initMonitorList() {
		pullListViewM = (PullToRefreshListView) findViewById(R.id.listview_monitor);
		// Only pull-up loading is enabled for the user. The pull-down path runs when
		// doPullRefreshing is called in code, here and in onOpen.
		pullListViewM.setPullLoadEnabled(true);
		pullListViewM.setPullRefreshEnabled(false);
		listView = pullListViewM.getRefreshableView();
		monitorAdapter = new MonitorAdapter(MainActivity.this);
		listView.setAdapter(monitorAdapter);
		listView.setOnItemClickListener(itemClickListener);
		// 注册监听器
		pullListViewM.setOnRefreshListener(this);
		// 刷新时间
		setLastUpdataDate();
		// 开始刷新
		pullListViewM.doPullRefreshing(true, 200);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped row's position in the adapter data. Placeholder rows with the
			// "没有监控对象了" error or an empty title are ignored.
			Monitors monitor = monitorAdapter.getData().get(arg2);
			if (!"没有监控对象了".equals(monitor.error) && !"".equals(monitor.title)) {
				monitorId = monitor.monitorID;
				Fragment fragment = null;
				// Each click shows a new instance of the other monitor fragment class. The first
				// click shows FragmentMonitorUnit, the next FragmentMonitor, and so on.
				if (isShowingPA) {
					isShowingPA = false;
					fragmentMonitorUnit = new FragmentMonitorUnit();
					fragment = fragmentMonitorUnit;

				} else {
					fragmentMonitor = new FragmentMonitor();
					isShowingPA = true;
					fragment = fragmentMonitor;
				}
				isShowing = isShowingPA;
				bundle.putInt("monitorId", monitorId);
				bundle.putInt("index2", index2);
				bundle.putBoolean("isShowing", isShowing);
				bundle.putBoolean("isShowType", false);
				fragment.setArguments(bundle);
				// fragmentManager was already set by updateShowFragment during initFragment. The
				// replace uses no tag, so updateShowFragment cannot find this fragment by its
				// class-name tag later.
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.main_fragment, fragment, null);
				fragmentTransaction.commit();
				slidingMenu.showContent();
			}
		}
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// The request runs off the main thread. Both checked failures still post DOWN, so the
		// refresh indicator always ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mainGetData(DOWN);
				} catch (IOException e) {
					e.printStackTrace();
					sendMsgError(DOWN);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsgError(DOWN);
				}

			}
		}).start();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mainGetData(UP);
				} catch (IOException e) {
					e.printStackTrace();
					sendMsgError(UP);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsgError(UP);
				}

			}
		}).start();
	}

	/**
	 * 请求或解析失败: 提示网络异常, 结束刷新, 不加行
	 */
	private void sendMsgError(int what) {
		toastError();
		// Cleared before the message is posted so the handler does not add the previous page's
		// rows a second time.
		listMonitor = null;
		handler.sendEmptyMessage(what);
	}

	/**
	 * Pages come from index. Three successful array responses request pages 0, 1 and 2 and leave
	 * index at 3.
	 */
	private void mainGetData(int type) throws IOException, JSONException {
		String result_str = dc
				.monitorRequestListPC(index, 7 + "");
		// null: the request failed
		if (result_str == null) {
			throw new IOException("no answer");
		}
		// A response carrying an "isSuccess" key is taken as "no list". The first time, a
		// placeholder row with the error text "没有监控对象了" is shown. Later times add a placeholder
		// with empty text. The item click handler ignores both (their title is empty). In both
		// cases index is not advanced.
		if (!isNoData && result_str.contains("\"isSuccess\":")) {
			isNoData = true;
			listMonitor = new ArrayList<Monitors>();
			Monitors monitor = new Monitors();
			monitor.error = "没有监控对象了";
			monitor.title = "";
			listMonitor.add(monitor);
		} else if (isNoData && result_str.contains("\"isSuccess\":")) {
			listMonitor = new ArrayList<Monitors>();
			Monitors monitor = new Monitors();
			monitor.error = "";
			monitor.title = "";
			listMonitor.add(monitor);
		} else {
			// A body that is not a JSON array throws JSONException to the caller, which reports
			// the error and posts the finish message.
			JSONArray jsonArray = new JSONArray(result_str);
			// index advances once the array parses, even if none of its entries do.
			index++;
			List<Monitors> list = new ArrayList<Monitors>();
			// An empty page, or one where no entry parses, adds no rows.
			listMonitor = list;
			for (int i = 0; i < jsonArray.length(); i++) {
				// A bad entry, such as one without "MonitorID", is skipped and the rest of the
				// page is kept.
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Monitors monitor = new Monitors();
					monitor.monitorID = jsonObject.getInt("MonitorID");
					monitor.title = jsonObject.getString("MonitorName");
					monitor.error = "";
					list.add(monitor);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The message code matches the load direction, so the handler adds the page at the
		// matching end.
		if (type == UP) {
			handler.sendEmptyMessage(UP);
		} else {
			handler.sendEmptyMessage(DOWN);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UP:
				monitorAdapter.addBottom(listMonitor, false);
				pullListViewM.onPullUpRefreshComplete();

				break;
			case DOWN:
				monitorAdapter.addTop(listMonitor, true);
				pullListViewM.onPullDownRefreshComplete();

				break;

			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void setLastUpdataDate() {
		// The label uses month-day and hour:minute and is set only once, in initMonitorList.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String format = sdf.format(new Date());
		pullListViewM.setLastUpdatedLabel(format);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If more than 2000 ms have passed since the last recorded press, this press only
			// warns and records the time. A second press within that window finishes the activity.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出！",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if (loginType == 2) {
					QQEntryActivity.mTencent.logout(this);
				}

				finish();
			}
			// The back key is always consumed here, and other keys return false.
			return true;
		}
		return false;
	}
}
