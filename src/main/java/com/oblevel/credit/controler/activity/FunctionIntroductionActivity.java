/*
 * Shows the app's function introduction page in a WebView, with zoom controls, a wide viewport and
 * JavaScript enabled. A back icon closes the screen. The page is loaded only when NetworkUtil
 * reports a connection; otherwise a toast is shown and the WebView stays empty.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.utils.NetworkUtil;

public class FunctionIntroductionActivity extends BaseActivity{
	
	private WebView webViewFunction;
	private ImageView functionBack;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
		
		webViewFunction = (WebView) findViewById(R.id.webviewFunction);
		functionBack = (ImageView) findViewById(R.id.functionBack);
		
		// The back listener is attached before the network check, so the user can still leave when
		// the early return skips loading.
		functionBack.setOnClickListener(clickListener);
		
		// The page opens at 39 percent scale. Together with the wide viewport, this fits a
		// desktop-width page on the screen, and the built-in zoom controls let the user enlarge
		// it.
		webViewFunction.setInitialScale(39);
		WebSettings wSet = webViewFunction.getSettings();
		wSet.setBuiltInZoomControls(true);
		wSet.setUseWideViewPort(true);  
        wSet.setJavaScriptEnabled(true);
		
		if (!isNetwork()) {
			toastError();
			return;
			}
		webViewFunction.loadUrl("http://app.example/app/intro");
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 判断网络是否可用
	 */
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(this);
	}

	/**
	 * Toast 网络异常    
	 */
	private void toastError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FunctionIntroductionActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
				.show();
			}
		});
	}

}
