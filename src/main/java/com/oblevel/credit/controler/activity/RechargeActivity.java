/*
 * Collects a top-up amount, checks it and the network, and starts ExternalPartner for a result
 * with a PayPackage describing the purchase. onCreate sends taps on the recharge button and the
 * back icon to onClick, and also gives the recharge button a touch listener that dims it while
 * pressed. The same Recharge_Request_code is passed when starting the payment screen and then
 * compared against the result code in onActivityResult, which closes this screen when the returned
 * payStatus is "9000".
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.model.entity.PayPackage;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private Button recharge_button;
	private EditText recharge_money;
	private ImageView rechargeBack;
	/*请求码*/
	public static int Recharge_Request_code = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		recharge_button = (Button) findViewById(R.id.recharge_button);
		recharge_money = (EditText) findViewById(R.id.recharge_money);
		rechargeBack = (ImageView) findViewById(R.id.rechargeBack);
		
		recharge_button.setOnClickListener(this);
		rechargeBack.setOnClickListener(this);
		recharge_button.setOnTouchListener(lTouch);
	}

	/**
	 * Alpha 100 out of 255 gives the pressed look and is restored on up or cancel; returning false
	 * lets the event continue, so onClick still fires.
	 */
	private View.OnTouchListener lTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.getBackground().setAlpha(255);
			}
			return false;
		}
	};

	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(this);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.recharge_button:
			String str = recharge_money.getText().toString();
			if (!"".equals(str)) {
				double strMoney;
				try {
					strMoney = Double.valueOf(str);
				} catch (NumberFormatException e) {
					strMoney = 0; // 非数字（如只有"."）按错误金额提示
				}
				// The amount must be strictly above 0.1: "0.1" is rejected and "0.11" passes; text
				// that fails to parse became 0 and is rejected too, as is any amount while
				// offline.
				if (strMoney > 0.1 && isNetwork()) {
					// Formats to two decimals, e.g. 5 becomes "5.00" and 3.456 becomes "3.46";
					// with DefaultLocale suppressed, the separator follows the device's default
					// locale.
					String result = String.format("%.2f", strMoney);
					bundle = new Bundle();
					PayPackage package1 = new PayPackage();
					package1.projectContentName = "购买充值";
					package1.remark = "购买充值";
					package1.price = result;
					// The PayPackage is stored under the key "package2" in the bundle handed to
					// the started activity.
					bundle.putSerializable("package2", package1);
					openActivityForResult(ExternalPartner.class, bundle,
							Recharge_Request_code);
				} else {
					showToast("请输入正确金额！");
				}
			} else {
				showToast("请输入正确金额！");
			}
			break;
		case R.id.rechargeBack:
			finish();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying Recharge_Request_code as its result code is read; the screen
		// stays open for another try unless payStatus equals "9000".
		if (resultCode == Recharge_Request_code) {
			String payResult = data.getExtras().getString("payResult");
			String payStatus = data.getExtras().getString("payStatus");
			System.out.println("RechargeActivity.payResult:" + payResult);
			System.out.println("RechargeActivity.payStatus:" + payStatus);
			if (TextUtils.equals(payStatus, "9000")) {
					finish();
			}
		}
	}

}
