/*
 * Shows the user's purchased service packages as an expandable list grouped by category, where
 * tapping an entry opens its details. On start a worker thread fetches two responses: a catalogue
 * of project contents, parsed into a map from id to name and type, and the user's purchases, each
 * looked up in that map and sorted into one of four category lists by type. The non-empty lists
 * become the children and their titles become the groups. Message 99 then reaches the main-thread
 * handler, which builds the adapter and expands every group. groups and childs are filled before
 * that message is sent, so the handler sees them complete.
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
import com.oblevel.credit.model.entity.UserService;
import com.oblevel.credit.view.adapter.HavePackageAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HavePackageActivity extends BaseActivity {
	private ExpandableListView listView_havePackage;
	/**
	 * Group titles, index-aligned with childs: groups.get(i) is the header for the list at
	 * childs.get(i).
	 */
	private List<String> groups;
	private List<List<UserService>> childs;
	private HavePackageAdapter havePackageAdapter;
	private DoNetAPIManager dc;
	private UserService userService;
	private List<UserService> listUser;
	private JSONArray arrayUserService;
	/**
	 * Maps a project content id to a two-item list: index 0 is the display name and index 1 is the
	 * numeric type as a string. getServiceData fills it and getService reads it.
	 */
	private Map<String, ArrayList<String>> mapUserData;
	private ImageView havePackageBack;
	/**
	 * 用户已购买基础服务套餐
	 */
	private List<UserService> listUserServiceA;
	/**
	 * 用户已购买风险监控套餐
	 */
	private List<UserService> listUserServiceM;
	/**
	 * 用户已购买个人（基础版）套餐
	 */
	private List<UserService> listUserServiceS;
	/**
	 * 用户已购买单位（基础版）套餐
	 */
	private List<UserService> listUserServiceC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havepackage);
		init();
	}

	private void init() {
		listUserServiceA = new ArrayList<UserService>();
		listUserServiceS = new ArrayList<UserService>();
		listUserServiceC = new ArrayList<UserService>();
		listUserServiceM = new ArrayList<UserService>();
		dc = DoNetAPIManager.getInstance();
		listUser = new ArrayList<UserService>();

		listView_havePackage = (ExpandableListView) findViewById(R.id.listView_havePackage);
		havePackageBack = (ImageView) findViewById(R.id.havePackageBack);
		havePackageBack.setOnClickListener(backClickListener);
		listView_havePackage.setOnChildClickListener(onChildClickListener);
		groups = new ArrayList<String>();
		childs = new ArrayList<List<UserService>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isNetwork()) {
					// Both requests run here, off the main thread. The catalogue must be parsed
					// before the purchases because getService resolves each purchase's title and
					// type through mapUserData. If either response is null, nothing is parsed and
					// no message is sent, so the list stays empty with no notice.
					String strHavePack = dc.getProjectContentHave();
					String strPackage = dc.getPackage();
					if (strHavePack != null && strPackage != null) {
						getServiceData(strHavePack);
						getService(strPackage);
						handler.sendEmptyMessage(99);
					}
				} else {
					toastError();
				}
			}
		}).start();
	}

	// 判断是否有网络
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(HavePackageActivity.this);
	}

	// 网络异常时的Toast提示
	private void toastError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(HavePackageActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * A response containing an isSuccess key is treated as a reply without purchases: only a blank
	 * placeholder goes into listUser and no group is added, so the list shows nothing. Any other
	 * response is parsed as an array of purchases.
	 */
	private void getService(String strPackage) {
		if (strPackage.contains("\"isSuccess\":")) {
			userService = new UserService();
			userService.startDay = " ";
			userService.endDay = " ";
			userService.projectContentTitle = " ";
			userService.totalNumber = " ";
			userService.totalMaxNumber = " ";
			userService.userservice_allError = " ";
			listUser.add(userService);
		} else {
			try {
				arrayUserService = new JSONArray(strPackage);
				for (int i = 0; i < arrayUserService.length(); i++) {
					JSONObject jsonObject = arrayUserService.getJSONObject(i);
					userService = new UserService();
					userService.serviceId = jsonObject.getInt("ServiceId");
					userService.startDay = getDataTime(jsonObject.getString(
							"StartDay").toString());
					userService.endDay = getDataTime(jsonObject.getString(
							"EndDay").toString());
					String projectContentId = jsonObject.getString(
							"ProjectContentId").toString();
					userService.projectContentTitle = mapUserData.get(
							projectContentId).get(0);
					userService.totalNumber = jsonObject
							.getString("TotalNumber");
					userService.totalMaxNumber = jsonObject
							.getString("TotalMaxNumber");
					userService.userservice_allError = " ";
					String type = mapUserData.get(projectContentId).get(1);
					// The catalogue type selects the category: 4, 8, 13 and 22 go to basic query,
					// 9 and 10 to risk monitoring, 18 and 24 to unit basic, and 19 and 26 to
					// personal basic. Any other type is dropped. For example, a purchase whose
					// catalogue type is "19" lands in listUserServiceS.
					switch (Integer.valueOf(type)) {
					case 4:
						listUserServiceA.add(userService);
						break;
					case 9:
						listUserServiceM.add(userService);
						break;
					case 10:
						listUserServiceM.add(userService);
						break;
					case 13:
						listUserServiceA.add(userService);
						break;
					case 18:
						listUserServiceC.add(userService);
						break;
					case 19:
						listUserServiceS.add(userService);
						break;
					case 22:
						listUserServiceA.add(userService);
						break;
					case 24:
						listUserServiceC.add(userService);
						break;
					case 26:
						listUserServiceS.add(userService);
						break;
					case 8:
						listUserServiceA.add(userService);
					default:
						break;
					}

				}
				// Groups are appended in a fixed order (basic, monitoring, unit, personal) and
				// empty categories are skipped. Each title is added together with its list, so the
				// two stay aligned. A JSON error inside the loop jumps to the catch, so no group
				// is added even though some entries were already sorted.
				if (listUserServiceA.size() > 0) {
					childs.add(listUserServiceA);
					groups.add("基础查询套餐");
				}
				if (listUserServiceM.size() > 0) {
					childs.add(listUserServiceM);
					groups.add("风险监控套餐");
				}
				if (listUserServiceC.size() > 0) {
					childs.add(listUserServiceC);
					groups.add("单位（基础版）套餐");
				}
				if (listUserServiceS.size() > 0) {
					childs.add(listUserServiceS);
					groups.add("个人（基础版）套餐");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds mapUserData from the catalogue array, keyed by ProjectContentID. A repeated id
	 * keeps its last entry. On a JSON error, the entries read before it remain.
	 */
	private void getServiceData(String strHavePack) {
		mapUserData = new HashMap<String, ArrayList<String>>();
		try {
			JSONArray array = new JSONArray(strHavePack);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				ArrayList<String> list = new ArrayList<String>();
				String id = jsonObject.getString("ProjectContentID");
				String name = jsonObject.getString("ProjectContentName");
				String type = jsonObject.getString("Type");
				list.add(name);
				list.add(type);
				mapUserData.put(id, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Looks up the tapped UserService in childs by group and child position, the same
			// lists the adapter shows. It passes the service to PackageInfoActivity under the key
			// "UserService". Returning true marks the click as handled.
			Intent intent = new Intent(HavePackageActivity.this,
					PackageInfoActivity.class);
			Bundle bundle = new Bundle();
			UserService service = childs.get(groupPosition).get(
					childPosition);
			bundle.putSerializable("UserService", service);
			// 判断数据是否为空
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			return true;
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@SuppressLint("SimpleDateFormat")
	public String getDataTime(String time_temp) {

		// Takes a value like "/Date(1500000000123+0800)/", strips it to the seconds "1500000000"
		// (dropping the last three ms digits and any offset) and multiplies by 1000.
		time_temp = time_temp.replace("/Date(", "");
		time_temp = time_temp.replaceAll("\\d{3}\\D.*", "");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long time = Long.parseLong(time_temp);

		Date dt = new Date(time * 1000);

		String sDateTime = sdf.format(dt);
		return sDateTime;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				havePackageAdapter = new HavePackageAdapter(
						HavePackageActivity.this, groups, childs);
				listView_havePackage.setAdapter(havePackageAdapter);
				// Every group is expanded at once, so all purchased services are visible without
				// tapping the headers.
				int length = havePackageAdapter.getGroupCount();
				for (int i = 0; i < length; i++) {
					listView_havePackage.expandGroup(i);
				}
				havePackageAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
