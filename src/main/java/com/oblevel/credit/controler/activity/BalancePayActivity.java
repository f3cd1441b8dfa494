/*
 * Screen for paying for a package from the account balance. onCreate reads the PayPackage from the
 * intent, shows its name and price, and starts a worker thread that fetches the balance. The
 * worker posts message 11 so the handler can show that balance on the UI thread. On a pay click,
 * the whole-number price is checked against the last fetched balance. If the balance covers it,
 * the server is asked to pay on another thread, and the reply is shown on the UI thread before the
 * screen closes.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.PayPackage;

import org.json.JSONException;
import org.json.JSONObject;

public class BalancePayActivity extends BaseActivity implements OnClickListener{
	private ImageView balancepayBack;
	private Button balancepay_button;
	private TextView balancepay_packageName;
	private TextView balancepay_price;
	private PayPackage payPackage;
	private TextView balancepay_allcount;
	/**
	 * Stays 0.0 until the balance fetch succeeds, so a click made before that always counts as too
	 * little balance.
	 */
	private double points;
	private DoNetAPIManager dc;

	// 请求余额子线程
	Runnable r = new Runnable() {
		@Override
		public void run() {
			String re = dc.getUserBalance(1);
			if (re != null) {
				JSONObject object;
				try {
					object = new JSONObject(re);
					points = object.getDouble("AccountBalance");
					// 11 is the message code the handler below listens for; nothing is shown if
					// the reply is null or has no AccountBalance.
					handler.sendEmptyMessage(11);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
	// 显示请求到的余额
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The handler is created on the main thread, so this runs there and may touch views; e.g.
		// points 120.5 is shown as "120.5元".
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				balancepay_allcount.setText(points + "元");
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balancepay);
		// The caller must put a PayPackage under "package4"; the name and price views below read
		// it directly.
		payPackage = (PayPackage) getIntent().getSerializableExtra("package4");
		dc = DoNetAPIManager.getInstance();
		// The fetch starts before the views are looked up, but the reply is handled on this same
		// thread only after onCreate returns, so balancepay_allcount is set by then.
		new Thread(r).start();
		balancepayBack = (ImageView) findViewById(R.id.balancepayBack);
		balancepay_button = (Button)findViewById(R.id.balancepay_button);
		balancepay_packageName = (TextView)findViewById(R.id.balancepay_packageName);
		balancepay_price = (TextView)findViewById(R.id.balancepay_price);
		balancepay_allcount = (TextView)findViewById(R.id.balancepay_allcount);
		balancepay_packageName.setText(payPackage.projectContentName);
		balancepay_price.setText(payPackage.price+"元");
		balancepayBack.setOnClickListener(this);
		balancepay_button.setOnClickListener(this);
		balancepay_button.setOnTouchListener(lTouch);
	}
	//button的点击效果
	private OnTouchListener lTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                // Dims the button while it is pressed, and it returns to full opacity on release
                // or cancel.
                v.getBackground().setAlpha(100);

            }else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL){
                v.getBackground().setAlpha(255);
            }
            // Returning false leaves the event unconsumed, so the click still reaches onClick.
            return false;
        }
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回上一页
		case R.id.balancepayBack:
			finish();
			break;
		case R.id.balancepay_button:
			//让字符串去掉了.0
			int price = Integer.valueOf(payPackage.price.replace(".0", ""));
			// An int price is compared with the double balance; e.g. price 90 against balance 89.5
			// leads to the shortage toast.
			if (price <= points) {
					new Thread(new Runnable() {
					@Override
					public void run() {				
						String re = dc.balancePay(payPackage.projectContentID);
						if (re != null) {
							JSONObject object;
							try {
								object = new JSONObject(re);
								// The server's message under "value" is shown as the toast; a null
								// reply or one that fails to parse shows nothing and keeps the
								// screen open.
								final String value = object.getString("value");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										//SharedPreferences中尚未存储时存储为true
										if ( !SharedPreferencesData.loadIsFirstPayM() && ("9".equals(payPackage.type) || "10".equals(payPackage.type))) {
											SharedPreferencesData.saveIsPayM(true);
											SharedPreferencesData.saveIsFirstPayM(true);
										}
										showToast(value);
										// Closes the screen after any parsed reply, whatever its
										// message says.
										finish();
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					}).start();
			}else {
				showToast("余额不足，请充值");
			}
			break;
		default:
			break;
		}
	}

}
