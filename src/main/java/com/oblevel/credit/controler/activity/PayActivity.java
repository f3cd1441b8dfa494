/*
 * Shows one package that can be bought and lets the user pick a payment route before going on.
 * onCreate reads the PayPackage passed as "package1", fills in the name, total price, article
 * count, price per article and validity text, and wires up the listeners. The radio group keeps
 * three flags so that exactly one of them is true, starting with the ExternalPartner route.
 * Pressing the pay button opens the activity for the flagged route and passes the package along.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.model.entity.PayPackage;

@SuppressLint("HandlerLeak")
public class PayActivity extends BaseActivity{
	
	private ImageView					payBack;
	private	PayPackage					payPackage;
	private	TextView					pay_packageName,pay_price,pay_allcount,pay_oneprice,pay_timeout;
	private RadioGroup					rg;
	private RadioButton					radioButton_alipay,radioButton_credit,radioButton_balance;
	private Button						button_pay;
	/**
	 * Exactly one of these three flags is true at any time, because the radio listener always sets
	 * all three together.
	 */
	private	boolean						isCheckALiPay = true;
	private	boolean						isCheckCreditPay = false;
	private	boolean						isCheckBalancePay = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		payBack = (ImageView)findViewById(R.id.payBack);
		pay_packageName = (TextView)findViewById(R.id.pay_packageName);
		pay_price = (TextView)findViewById(R.id.pay_price);
		pay_allcount = (TextView)findViewById(R.id.pay_allcount);
		pay_oneprice = (TextView)findViewById(R.id.pay_oneprice);
		pay_timeout = (TextView)findViewById(R.id.pay_timeout);
		rg = (RadioGroup)findViewById(R.id.RG);
		radioButton_alipay = (RadioButton)findViewById(R.id.radioButton_alipay);
		radioButton_credit = (RadioButton)findViewById(R.id.radioButton_credit);
		radioButton_balance = (RadioButton)findViewById(R.id.radioButton_balance);
		button_pay = (Button)findViewById(R.id.button_pay);
		payPackage = (PayPackage)getIntent().getSerializableExtra("package1");
		pay_packageName.setText(payPackage.projectContentName);
		// The price arrives as text such as "300.0"; removing ".0" leaves "300" for
		// Integer.valueOf. A price like "299.5" would throw NumberFormatException.
		int pricetxt = Integer.valueOf(payPackage.price.replace(".0", ""));
		int alltxt = Integer.valueOf(payPackage.totalMaxNumber);
		payBack.setOnClickListener(clickListener);
		button_pay.setOnClickListener(clickListener);
		button_pay.setOnTouchListener(touchListener);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button id is checked in turn, and all three flags are set so that only the
				// matching route stays on.
				if(checkedId == radioButton_alipay.getId())
				{
					isCheckALiPay = true;
					isCheckCreditPay = false;
					isCheckBalancePay = false;
				}
				if(checkedId == radioButton_credit.getId())
				{
					isCheckALiPay = false;
					isCheckCreditPay = true;
					isCheckBalancePay = false;
				}
				if(checkedId == radioButton_balance.getId())
				{
					isCheckALiPay = false;
					isCheckCreditPay = false;
					isCheckBalancePay = true;
				}
			}
		});
		pay_price.setText(pricetxt+"元");
		pay_allcount.setText(alltxt+"篇");
		// This is integer division: 300 over 100 articles shows 3元/篇, and 100 over 30 also shows 3
		// because the remainder is dropped. A count of 0 throws ArithmeticException.
		pay_oneprice.setText((pricetxt/alltxt)+"元/篇");
		// PayPackageActivity adds the validity prefix to the remark; only the period itself is
		// shown here.
		pay_timeout.setText(payPackage.remark.replace("有效期：", ""));
	}
	
	private	View.OnTouchListener touchListener =new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dims the button on press and restores it on release or cancel.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Dims the button while pressed and restores it on release or cancel. Returning
				// false lets the click still fire.
				v.getBackground().setAlpha(100);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.getBackground().setAlpha(255);
			}
			return false;
		}
	};
	private	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.payBack:
				finish();
				break;
				
			case R.id.button_pay:
				System.out.println(isCheckALiPay+":isCheckALiPay");
				System.out.println(isCheckCreditPay+":isCheckCreditPay");
				// Each route sends the same package under a different extra key: package2,
				// package3 or package4.
				if(isCheckALiPay)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("package2", payPackage);
					openActivity(ExternalPartner.class,bundle);
				}
				if(isCheckCreditPay)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("package3", payPackage);
					openActivity(CreditsPayActivity.class,bundle);
				}
				if(isCheckBalancePay)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("package4", payPackage);
					openActivity(BalancePayActivity.class,bundle);
				}
				break;
			}
		}
	};
}
