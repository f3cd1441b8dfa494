/*
 * Sends user feedback: a free-text message plus optional contact details. The submit click checks
 * connectivity, then sendFeedBack reads both fields and calls DoNetAPIManager.feedBack on a worker
 * thread. The reply's isSuccess and value fields decide, back on the UI thread, whether to thank
 * the user and close or to show the server message.
 */
package com.oblevel.credit.controler.activity;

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

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{
	
	private ImageView feedBack;   //返回按钮
	private EditText feedback_search;   //留言
	private EditText feedback_contact;  //联系方式
	private Button feedback_button;      //提交按钮
	private DoNetAPIManager dc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		dc = DoNetAPIManager.getInstance();
		feedBack = (ImageView) this.findViewById(R.id.feedBack);
		feedback_search = (EditText) this.findViewById(R.id.feedback_search);
		feedback_contact = (EditText) this.findViewById(R.id.feedback_contact);
		feedback_button = (Button) this.findViewById(R.id.feedback_button);
		
		feedBack.setOnClickListener(clickListener);
		feedback_button.setOnClickListener(clickListener);
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedBack:
				finish();
				break;
			case R.id.feedback_button:
				// Without a network no thread is started and only the error toast appears.
				if (!isNetwork()) {
					toastError();
					return;
					}
				sendFeedBack();
				break;
			}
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
				Toast.makeText(FeedBackActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
				.show();
			}
		});
	}
	
	/**
	 * 发送反馈意见
	 */
	private void sendFeedBack(){
		// Both fields are read inside the worker thread, so the text sent is whatever is in them
		// at the moment the thread runs, trimmed of surrounding spaces.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						//获取留言内容
						String getFeedBack = feedback_search.getText().toString().trim();
						 //获取联系方式
						String getContact = feedback_contact.getText().toString().trim();
						String  feedBacktoString = dc.feedBack(getFeedBack,getContact);
						// The catch covers a null reply, malformed JSON and missing keys alike.
						// All of them lead to the same network-error toast, which toastError posts
						// to the UI thread because this code runs on the worker thread.
						try {
							JSONObject jsonObject = new JSONObject(feedBacktoString);
							final boolean isSuccess = jsonObject.getBoolean("isSuccess");
							final String message = jsonObject.getString("value");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On success the activity closes. On failure the server's
									// message is shown and the message field is cleared, while the
									// contact field keeps its text.
									if (isSuccess) {
										showToast("提交成功，感谢您宝贵的意见！");
										finish();
									}else{
										showToast(message);
										feedback_search.setText("");
									}
								}
							});
						} catch (Exception e) {
							// 请求失败或返回有误：提示未提交
							e.printStackTrace();
							toastError();
						}
					}
				}).start();
	}

}
