/*
 * Shows a record's detail page in a WebView. onCreate reads a Browse from the intent, sets up the
 * WebView, then fetches the page on a worker thread. If the reply carries an "isSuccess" field, it
 * is treated as a lack of access. In that case a dialog offers a fixed recommended package, the
 * full package list, or leaving. Each dialog choice closes this screen, so it never stays open
 * behind the pay screens.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.PayPackage;

public class BrowseInformationActivity extends BaseActivity {

	private Browse browse;
	private DoNetAPIManager dc;
	private String t;
	private WebView mWebView;
	/**
	 * mimeType and encoding are passed together with the fetched HTML when it is loaded into the
	 * WebView.
	 */
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private String tableid;
	private String paytype;
	//背景素材
	private View viewBrowse;
	private AlertDialog about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewBrowse = LayoutInflater.from(BrowseInformationActivity.this).inflate(R.layout.activity_browse, null);
		setContentView(viewBrowse);
		dc = DoNetAPIManager.getInstance();
		Intent intent = getIntent();
		// The caller must put a Browse under "Browse"; its intt, tableid and paytype fields form
		// the request.
		browse = (Browse) intent.getExtras().getSerializable("Browse");
		t = browse.intt;
		tableid = browse.tableid;
		paytype = browse.paytype;
		// init runs before the thread starts, so mWebView is set before the worker posts a load to
		// the UI thread.
		init();
		new Thread(r).start();
	}

	// 请求详情页并加载到webView
	private Runnable r = new Runnable() {
		public void run() {
			// Blocks on the network, so it must stay off the UI thread.
			final String re = dc.requestDetailWEB(tableid, t, paytype, "0");
			// 请求失败：提示网络异常
			if (re == null || re.length() == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("网络异常,请检查网络");
					}
				});
				return;
			}
			boolean isHave = isHavePackage(re);
			if (isHave) {
				// WebView只能在UI线程调用
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A null base URL loads the HTML string as is; any failure is only
							// printed.
							mWebView.loadDataWithBaseURL(null, re, mimeType, encoding, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				//跳转到推荐套餐界面
				openPayPackage();
			}
			
		}
	};
	/**
	 * 根据关键字段来判断是否有权限查看
	 * @param re
	 * @return
	 */
	private boolean isHavePackage(String re) {
		boolean isHave ;
		// Any reply containing the "isSuccess" key counts as no access, whatever its value is; any
		// other text is taken as the HTML page.
		if (re.contains("\"isSuccess\":")) {
			isHave = false;
		}else {
			isHave = true;
		}
		return isHave;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		mWebView = (WebView) findViewById(R.id.webview1bn);
		WebSettings setting = mWebView.getSettings();
		setting.setDefaultTextEncodingName("utf-8");
		// The loaded page's scripts run only because JavaScript is turned on here.
		setting.setJavaScriptEnabled(true);
	}
	private void openPayPackage(){
		// Called from the worker thread, so the dialog is built on the UI thread instead.
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				aboutDialog();
			}
		});

	}
	public void aboutDialog() {  
        AlertDialog.Builder mDialog = new  AlertDialog.Builder(this);  
        mDialog.setIcon(R.drawable.icon_d);  
        mDialog.setTitle("温馨提示");  
        mDialog.setMessage("您没有查询权限，是否购买查询套餐？");
        // Each of the three buttons has its own listener, all defined below.
        mDialog.setPositiveButton("推荐套餐", listener);  
        mDialog.setNeutralButton("更多套餐..", listener1);  
        mDialog.setNegativeButton("暂不购买", listener2);  
        about = mDialog.create();
        about.show();  
	} 

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Builds a fixed package rather than one from the server and passes it to PayActivity
			// under "package1".
			Bundle bundle = new Bundle();
			PayPackage payPackage = new PayPackage();
			payPackage.projectContentName = "90元基础查询套餐";
			payPackage.price = "90";
			payPackage.remark = "365天";
			payPackage.totalMaxNumber = "3";
			payPackage.projectContentID = "1090";
			bundle.putSerializable("package1", payPackage);
			openActivity(PayActivity.class, bundle);
			finish();
		}
	};

	private DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() { 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Bundle bundle = new Bundle();
			// Opens the package list with isA set and the other three flags cleared.
			bundle.putBoolean("isA", true);
			bundle.putBoolean("isS", false);
			bundle.putBoolean("isC", false);
			bundle.putBoolean("isM", false);
			openActivity(PayPackageActivity.class, bundle);
			finish();
		}
	};
	
	private DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() { 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining just closes the detail screen.
			finish();
		}
	};
}
