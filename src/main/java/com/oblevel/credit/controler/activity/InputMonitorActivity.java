/*
 * Lets the user start risk monitoring for one or more people typed into a box and separated by
 * whitespace. A tap on the button starts a worker thread that sends each name in turn through the
 * API manager and shows the reply's value as a toast. The loop stops at the first null reply. It
 * also stops at a reply that rejects the request for lack of a monitoring package; in that case a
 * dialog offers either a recommended package or the full package list. Successful requests set
 * saved preference flags.
 */
package com.oblevel.credit.controler.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.PayPackage;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class InputMonitorActivity extends BaseActivity {

	private EditText inputmonitor_search;// 输入框
	private Button inputmonitor_button;// 添加风险按钮
	private DoNetAPIManager dc;// 接口类
	private String getEdit;// 编辑框内容
	private String valueStr;// 接口返回的提示信息
	private AlertDialog about;// 购买套餐提示框
	private ImageView monitorBack;
	private String name;
	/**
	 * 是否为用户第一次进行了监控前的提示
	 */
	private boolean isFirstInput = false;
	/**
	 * 存储监控人
	 */
	private HashMap<String, String> mapMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmonitor);
		mapMonitor = new HashMap<String, String>();
		dc = DoNetAPIManager.getInstance();
		inputmonitor_search = (EditText) findViewById(R.id.inputmonitor_search);
		inputmonitor_button = (Button) findViewById(R.id.inputmonitor_button);
		monitorBack = (ImageView) findViewById(R.id.monitorBack);
		inputmonitor_button.setOnClickListener(clickListener);
		monitorBack.setOnClickListener(clickListener);
		isFirstInput = getIntent().getBooleanExtra("isFirstInput", false);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.monitorBack:
				finish();
				break;
			case R.id.inputmonitor_button:
				if (isNetwork()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getEdit = inputmonitor_search.getText().toString();
							// The default StringTokenizer delimiters are space, tab, newline,
							// carriage return and form feed, so "a b" sends two requests and an
							// empty or blank box sends none.
							StringTokenizer token = new StringTokenizer(getEdit);
							while (token.hasMoreTokens()) {
								name = token.nextToken();
								mapMonitor.put(name, name);
								JSONObject jsonObject = (JSONObject) dc.monitorPerson(name);
								// 请求失败：提示网络异常，其余名字不再发送
								if (jsonObject == null) {
									toastError();
									break;
								}
								// isHavePackage also stores the reply's value in valueStr, and the
								// next check compares it with the exact purchase prompt text. A
								// false isSuccess with any other message only shows that message,
								// and the loop continues with the next name.
								boolean isHave = isHavePackage(jsonObject);
								if (!isHave & "请购买监控套餐!".equals(valueStr)) {
									openPayPackage();
									break;
								}
								// Each success sets the saved refresh flag. The toast step also
								// clears the input box on the main thread.
								if (isHave) {
									// 如果是第一次
									if (isFirstInput) {
										isFirstInput = false;
										SharedPreferencesData.saveIsInput(true);
									}
									showToastToUI(jsonObject);
									SharedPreferencesData.saveRefresh(true);
								} else {
									showToastToUI(jsonObject);
								}

							}
						}
					}).start();
				} else {
					toastError();
				}
				break;
			}
		}
	};

	// 判断是否有网络
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(InputMonitorActivity.this);
	}

	// 网络异常时的Toast提示
	private void toastError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(InputMonitorActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	// 获取监控人并跳出提示
	private void showToastToUI(final JSONObject jsonObject) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showToast(jsonObject.get("value").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				inputmonitor_search.setText("");
			}
		});
	}

	// 判断是否有套餐，以此提醒
	private boolean isHavePackage(final JSONObject jsonObject) {
		// A reply without an isSuccess key counts as success and leaves valueStr as it was. If
		// isSuccess cannot be read as a boolean, the default true is kept.
		boolean isHaveService = true;
		String isSuccess = "isSuccess";
		if (jsonObject.has(isSuccess)) {
			try {
				isHaveService = jsonObject.getBoolean(isSuccess);
				valueStr = jsonObject.getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isHaveService;
	}

	// 弹出购买套餐提醒窗
	private void openPayPackage() {
		// The dialog is built on the main thread because this method is called from the worker
		// loop.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				aboutDialog();
			}
		});
	}

	// 购买监控套餐提示框
	public void aboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(InputMonitorActivity.this);
		builder.setIcon(R.drawable.icon_d);
		builder.setTitle("温馨提示");
		builder.setMessage("您没有监控权限，是否购买监控套餐？");
		builder.setPositiveButton("推荐套餐", recommendListener);
		builder.setNeutralButton("更多套餐..", listener);
		builder.setNegativeButton("暂不购买", null);
		about = builder.create();
		about.show();
	}

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Bundle bundle = new Bundle();
			// Of the four category flags passed to PayPackageActivity, only isM is true, which
			// matches the monitoring category.
			bundle.putBoolean("isA", false);
			bundle.putBoolean("isS", false);
			bundle.putBoolean("isC", false);
			bundle.putBoolean("isM", true);
			openActivity(PayPackageActivity.class, bundle);
		}
	};
	private DialogInterface.OnClickListener recommendListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Bundle bundle = new Bundle();
			// Builds a fixed package description and hands it to PayActivity under the key
			// "package1". Its type "9" is one of the types the purchased-package screen files
			// under risk monitoring.
			PayPackage packageUr = new PayPackage();
			packageUr.projectContentName = "600元风险监控套餐";
			packageUr.price = "600";
			packageUr.type = "9";
			packageUr.remark = "1年";
			packageUr.totalMaxNumber = "1";
			packageUr.projectContentID = "1098";
			bundle.putSerializable("package1", packageUr);
			openActivity(PayActivity.class, bundle);

		}
	};

}
