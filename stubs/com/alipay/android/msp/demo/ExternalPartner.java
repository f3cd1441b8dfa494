// Stand-in for Alipay's ExternalPartner payment screen: billing is not rebuilt, every payment answers unpaid.
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblevel.credit.controler.activity.RechargeActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.model.entity.PayPackage;

import org.json.JSONObject;

public class ExternalPartner extends Activity {
	/** The status a made order answers: "6001" (cancelled); only a test's own call may set "9000". */
	public static String payStatus = "6001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PayPackage payPackage = (PayPackage) getIntent().getSerializableExtra("package2");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Alipay is pay type 1; a recharge has no package id and pays its price.
				JSONObject order = DoNetAPIManager.getInstance().getoutTradeNo("1",
						payPackage.projectContentID, payPackage.price);
				boolean made = order != null && order.optBoolean("isSuccess");
				final Intent data = new Intent();
				data.putExtra("payResult", "outTradeNo=" + (made ? order.optString("value") : "")
						+ ";subject=" + payPackage.projectContentName);
				data.putExtra("payStatus", made ? payStatus : "4000");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RechargeActivity.Recharge_Request_code, data);
						finish();
					}
				});
			}
		}).start();
	}
}
