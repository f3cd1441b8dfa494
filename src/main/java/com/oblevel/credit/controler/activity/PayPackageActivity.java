/*
 * Lists the packages that can be bought, grouped by category in an expandable list, and opens the
 * payment screen for the one tapped. Four flags from the intent, each true by default, choose
 * which category groups are shown. init starts a thread that, when the device is online, fetches
 * the package catalogue, sorts each entry into one of four lists by its Type code and builds the
 * parallel groups and childs lists. Message 98 then makes handler build the adapter on the main
 * thread. A child tap passes that package to PayActivity as "package1".
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.model.entity.PayPackage;
import com.oblevel.credit.view.adapter.PayPackageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
/**
 * 数据包列表
 *
 */
public class PayPackageActivity extends BaseActivity {

	private ExpandableListView listView_payPackage;
	/**
	 * groups and childs are parallel lists: the title at index i heads the package list at childs
	 * index i, and the child click relies on this.
	 */
	private List<String> groups;
	private List<List<PayPackage>> childs;
	private PayPackageAdapter payPackageAdapter;
	private DoNetAPIManager apiManager;
	private String arrayPayPackage;
	private boolean isA = true;//基础查询
	private boolean isS = true;//基础版个人套餐
	private boolean isC = true;//基础版单位套餐
	private boolean isM = true;//风险监控
	private List<PayPackage> listPayPackagesA;
	private List<PayPackage> listPayPackagesS;
	private List<PayPackage> listPayPackagesC;
	private List<PayPackage> listPayPackagesM;
	private ImageView payPackageBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypackage);

		Intent intent = getIntent();
		// Callers can turn off groups they do not want; a missing extra means the group is shown.
		isA = intent.getBooleanExtra("isA", true);
		isS = intent.getBooleanExtra("isS", true);
		isC = intent.getBooleanExtra("isC", true);
		isM = intent.getBooleanExtra("isM", true);
		
		init();
	}
	
	private void init(){
		
		this.apiManager = DoNetAPIManager.getInstance();
		listPayPackagesA = new ArrayList<PayPackage>();
		listPayPackagesS = new ArrayList<PayPackage>();
		listPayPackagesC = new ArrayList<PayPackage>();
		listPayPackagesM = new ArrayList<PayPackage>();
		listView_payPackage = (ExpandableListView)findViewById(R.id.elist);
		payPackageBack = (ImageView)findViewById(R.id.payPackageBack);
		payPackageBack.setOnClickListener(backClickListener);
		listView_payPackage.setOnChildClickListener(listener);
		groups = new ArrayList<String>();
		childs = new ArrayList<List<PayPackage>>();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(isNetwork()){
					// This call blocks the worker thread. A null reply posts nothing, so the list
					// stays empty and no message is shown.
					arrayPayPackage = apiManager.getProjectContent();
					if(arrayPayPackage!=null){
						getServiceData(arrayPayPackage);
						// getServiceData catches its own JSON errors, so 98 is posted even after a
						// parse failure, which gives an adapter with no groups.
						handler.sendEmptyMessage(98);
					}
				}else{
					toastError();
				}
			}
		}).start();
	}

	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(this);
	}
	
	private void toastError() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(PayPackageActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getServiceData(String arrayGetData){
		try {
			JSONArray jsonArray = new JSONArray(arrayGetData);
			for(int i=0;i<jsonArray.length();i++) 
			{ 
			    JSONObject jsonObj = jsonArray.getJSONObject(i); 
				PayPackage payPackage = new PayPackage();
				payPackage.projectContentID = jsonObj.getString("ProjectContentID");
				payPackage.projectContentName = jsonObj.getString("ProjectContentName");
				payPackage.price = jsonObj.getString("Price");
				int type = jsonObj.getInt("Type");
				// Type is read as an int for sorting and kept as text on the package.
				payPackage.type = String.valueOf(type);
				// For types 9 and 10 the validity word and a trailing note are removed from the
				// remark before the prefix is added.
				if(type!=9 & type!=10)
					payPackage.remark = "有效期："+jsonObj.getString("Remark");
				else
					payPackage.remark = "有效期："+jsonObj.getString("Remark").replace("有效期", "").replace(",在用户中心展示监控结果.", "");
				payPackage.totalMaxNumber = jsonObj.getString("TotalMaxNumber");
				payPackage.dayMaxNumber = jsonObj.getString("DayMaxNumber");
				// Several Type codes share one category; codes not listed here are left out of
				// every group.
				switch (type) {
				case 13://基础查询
					listPayPackagesA.add(payPackage);
					break;
				case 22://基础查询
					listPayPackagesA.add(payPackage);
					break;
				case 8://基础查询
					listPayPackagesA.add(payPackage);
					break;
				case 4://基础查询
					listPayPackagesA.add(payPackage);
					break;
				case 19://个人基础包
					listPayPackagesS.add(payPackage);
					break;
				case 26://个人基础包
					listPayPackagesS.add(payPackage);
					break;
				case 18://单位基础包
					listPayPackagesC.add(payPackage);
					break;
				case 24://单位基础包
					listPayPackagesC.add(payPackage);
					break;
				case 9://风险监控
					listPayPackagesM.add(payPackage);
					break;
				case 10://风险监控
					listPayPackagesM.add(payPackage);
					break;
				}
			}
			// Groups are added in the fixed order A, M, C, S and turned-off ones are skipped, so
			// positions shift: with isA and isC false, M is at position 0 and S at position 1.
			if(isA)
			{
				groups.add("基础查询套餐");
				childs.add(listPayPackagesA);
			}
			if(isM)
			{
				groups.add("风险监控套餐");
				childs.add(listPayPackagesM);
			}
			if(isC)
			{
				groups.add("单位（基础版）套餐");
				childs.add(listPayPackagesC);
			}
			if(isS)
			{
				groups.add("个人（基础版）套餐");
				childs.add(listPayPackagesS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 返回有误：提示用户
			toastError();
		}
	}
	
	/**
	 * The handler is created on the main thread during construction; the adapter is built only
	 * here, after the lists are complete.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98:
				payPackageAdapter = new PayPackageAdapter(PayPackageActivity.this, groups, childs);
				listView_payPackage.setAdapter(payPackageAdapter);	
				payPackageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(PayPackageActivity.this, PayActivity.class);
			Bundle bundle = new Bundle();
			// groupPosition and childPosition index the same parallel lists that the adapter was
			// given.
			PayPackage payPackage = childs.get(groupPosition).get(childPosition);
			bundle.putSerializable("package1", payPackage);
			if(bundle !=null){
				intent.putExtras(bundle);
			}
			startActivity(intent);
			return true;
		}
	};
}
