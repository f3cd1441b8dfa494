package com.oblevel.credit.controler.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;

/**
 * 分享: sends the app's share text through the apps that take it.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		findViewById(R.id.shareBack).setOnClickListener(this);
		findViewById(R.id.sharewx_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBack:
			finish();
			break;
		case R.id.sharewx_button:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
			break;
		}
	}
}
