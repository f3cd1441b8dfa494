/*
 * Shows the browse-history records of one user service as a paged list that grows when the user
 * pulls up. onCreate reads the UserService extra, titles the screen with its used and maximum
 * counts, then sets up the list and starts the first load. Each refresh callback runs mainGetData
 * on a new thread, which fetches page index, turns the reply into Browse rows in the shared
 * listPackageInfo field and posts UP or DOWN to handler. handler, on the main thread, adds those
 * rows to the bottom or top of the adapter and ends the refresh state. index and isNoMore carry
 * paging state from one call to the next.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshBase;
import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.UserService;
import com.oblevel.credit.view.adapter.PackageInfoAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐查询详情
 *
 */
public class PackageInfoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	
	private ImageView packageInfoBack;
	private TextView packageInfo_tv;
	private PullToRefreshListView packageInfo_listView;
	private ListView listView;
	private UserService userService;
	private DoNetAPIManager apiManager;
	private PackageInfoAdapter	packageInfoAdapter;
	private List<Browse>	listPackageInfo;
	
	/**
	 * Message codes for handler and direction arguments to mainGetData: UP appends a page below
	 * the list, DOWN reloads from page 1 at the top.
	 */
	public final int UP=0;
	public final int DOWN=1;
	/**
	 * Page to request next, starting at 1; pull-down resets it to 1 and pull-up bumps it before
	 * fetching, so after the first load the first pull-up asks for page 2.
	 */
	private int index = 1;
	/**
	 * Set when the server first answers isSuccess false; from then on each further failure gives a
	 * blank end-of-list row instead of the server's message.
	 */
	private boolean isNoMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packageinfo);
		apiManager = DoNetAPIManager.getInstance();
		packageInfoBack = (ImageView)findViewById(R.id.packageInfoBack);
		packageInfo_tv = (TextView)findViewById(R.id.packageInfo_tv);
		packageInfoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The caller must put a UserService under "UserService", or the next line throws
		// NullPointerException.
		userService = (UserService)getIntent().getSerializableExtra("UserService");
		// With totalNumber 3 and totalMaxNumber 10 the title reads as the content title followed
		// by （3/10篇）.
		packageInfo_tv.setText(userService.projectContentTitle+"（"+userService.totalNumber+"/"+userService.totalMaxNumber+"篇）");
		
		//初始化列表的各项数据
		initShowQueryList();
	}

	/**
	 * 初始化列表的各项数据
	 *
	 * @Title: initShowQueryList
	 * @return void
	 */
	private void initShowQueryList() {
		packageInfo_listView = (PullToRefreshListView)findViewById(R.id.listview_packageInfo);
		// Users can only pull up to page; the first page comes from startRefresh rather than a
		// pull-down gesture.
		packageInfo_listView.setPullLoadEnabled(true);
		packageInfo_listView.setPullRefreshEnabled(false);
		listView = packageInfo_listView.getRefreshableView();
		
		packageInfoAdapter = new PackageInfoAdapter(this);
		listView.setAdapter(packageInfoAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		//设置下拉刷新和上拉加载事件监听
		packageInfo_listView.setOnRefreshListener(this);
		//初始化下拉状态
		setLastUpdataDate();
		//开始加载数据
		startRefresh();
	}
	/**
	 * ListView的Item点击监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the adapter's data directly; the placeholder rows built by
			// mainGetData have an empty intt, so tapping them opens nothing.
			Browse browse = packageInfoAdapter.getData().get(position);
			Bundle bundle = new Bundle();
			if(!"".equals(browse.intt))
			{
				bundle.putSerializable("Browse", browse);
				openActivity(BrowseInformationActivity.class, bundle);
			}
		}
	};
	/**
	 * @Title: startRefresh
	 * @Description: 开始加载数据
	 * @return void
	 */
	private void startRefresh() {
		// Starts the first load through the list view's own refresh, so the first page is fetched
		// by a refresh callback off the main thread rather than here.
		packageInfo_listView.doPullRefreshing(true, 200);
		
	}
	
	/**
	 * 设置下拉刷新更新的时间
	 *
	 * @Title: setLastUpdataDate
	 * @return void
	 */
	@SuppressLint("SimpleDateFormat")
	private void setLastUpdataDate()
	{
		 SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm");
		 packageInfo_listView.setLastUpdatedLabel(format.format(new Date()));
	}

	/**
	 * 下拉刷新执行事件
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The request blocks, so it runs on a new thread, and its rows reach the views only
		// through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(isNetwork())
				{
					index = 1;
					mainGetData(DOWN);
				}else
				{
					toastError();
				}
			}
		}).start();;
	}
	/**
	 * 判断当前是否有网络
	 *
	 * @Title: isNetwork
	 * @return true表示有网络,false表示没网络
	 */
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(this);
	}
	/**
	 * 没有网络时提示
	 *
	 * @Title: toastError
	 * @return void
	 */
	private void toastError() {
		// Toasts must be shown on the UI thread, and this is called from the worker threads.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(PackageInfoActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 上拉加载执行事件
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			if(isNetwork())
				{
				// index is changed on the worker thread before the fetch starts.
				index++;
				mainGetData(UP);
				}else
				{
					toastError();
				}
			}
		}).start();
	}

	/**
	 * 加载第index页的浏览记录，UP时追加到列表底部，DOWN时放到列表顶部
	 *
	 * @Title: mainGetData
	 * @return void
	 */
	private void mainGetData(int direction) {
		String enquiryresult = apiManager.getHistory(userService.serviceId, index);
		// A failed request gives an empty batch; the handler still completes the refresh.
		if(enquiryresult == null)
			enquiryresult = "";
		// A fresh list is built on each call; handler reads this field once the message arrives,
		// so the list must be filled before posting.
		listPackageInfo = new ArrayList<Browse>();
		// On the first server failure the reply is a JSON object, and its "value" string becomes
		// the error text of a single placeholder row.
		if(!isNoMore & enquiryresult.contains("\"isSuccess\":false")) 
		{
			isNoMore = true;
			try {
				JSONObject jsonObject = new JSONObject(enquiryresult);
				Browse browse = new Browse();
				browse.title = "";
				browse.tableid = "";
				browse.code = "";
				browse.intt = "";
				browse.tabletime = "";
				browse.paytype = "0";
				browse.codename = "";
				browse.error = jsonObject.getString("value");
				listPackageInfo.add(browse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(isNoMore & enquiryresult.contains("isSuccess\":false"))
		{
			Browse browse = new Browse();
			browse.title = "";
			browse.tableid = "";
			browse.code = "";
			browse.intt = "";
			browse.tabletime = "";
			browse.paytype = "0";
			browse.codename = "";
			browse.error = "";
			browse.isNoMore = isNoMore;
			listPackageInfo.add(browse);
		}else
		{
			// On success the reply is a JSON array with one object per record. An empty reply,
			// which is what a null response becomes, passes this test, but new JSONArray("") then
			// throws, so the batch stays empty.
			boolean successful = (enquiryresult.contains("isSuccess\":false")?false:true)&
					(enquiryresult!= null);
			try
			{
				if(successful)
				{
					JSONArray jsonArray = new JSONArray(enquiryresult);
					for(int i =0;i < jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Browse browse = new Browse();
						browse.title = jsonObject.getString("Browser");
						browse.tableid = jsonObject.getString("WebID");
						browse.code = "ID："+jsonObject.getString("LogId");
						browse.intt = jsonObject.getString("T");
						// LogTime arrives as "/Date(1400000000123+0800)/". Stripping the head, the
						// last three ms digits and any offset leaves "1400000000" seconds, which
						// getDataTime multiplies by 1000.
						browse.tabletime = "时间："+getDataTime(jsonObject.getString("LogTime").replace( "/Date(", "").replaceAll("\\d{3}\\D.*", "").toString());
						browse.paytype = "0";
						String platform;
						// Rows whose Url contains the PC host string are labelled PC; every other
						// row is labelled mobile.
						if(jsonObject.getString("Url").contains("www.credit-portal.example"))
								{
									platform = "（PC端）";
								}
						else
								{
									platform = "（手机端）";
								}
						
						browse.error = "";
						browse.codename = platform;
						listPackageInfo.add(browse);
					}
				}
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// Posting the message hands listPackageInfo to the main thread, and the direction decides
		// whether the batch goes on top or at the bottom.
		if(direction == UP)
			handler.sendEmptyMessage(UP);
		else
			handler.sendEmptyMessage(DOWN);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			// UP appends the batch below the existing rows and ends the pull-up state; DOWN puts
			// the batch on top with the flag set to true and ends the pull-down state.
			switch(msg.what)
			{
			case UP:
				packageInfoAdapter.addBottom(listPackageInfo,false);
				packageInfo_listView.onPullUpRefreshComplete();
				break;
			case DOWN:
				packageInfoAdapter.addTop(listPackageInfo,true);
				packageInfo_listView.onPullDownRefreshComplete();
				break;
			}
		}
	};
	@SuppressLint("SimpleDateFormat")
	public String getDataTime(String strDate)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long lSysTime=Long.parseLong(strDate);
		String sDateTime=null;
		Date dt=new Date(lSysTime*1000);
		sDateTime = sdf.format(dt);
		return sDateTime;
	}
}
