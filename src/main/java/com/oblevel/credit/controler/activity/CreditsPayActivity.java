/*
 * Confirms the purchase of one credit package, paid for with the user's credit-coin balance. The
 * package arrives as a serializable intent extra. The balance is fetched on a background thread by
 * Runnable r and shown through the Handler on the main thread. The confirm button compares the
 * package price with that balance, then calls creditsPay on another thread and posts the result
 * toast back to the UI before closing. Purchases of package types "9" and "10" also set two
 * first-purchase flags in SharedPreferencesData.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * 套餐订购
 */
@SuppressLint("HandlerLeak")
public class CreditsPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView creditspay_allcount;    //信用币剩余数量
    private Button creditspay_button;        //确认订购按钮
    private   TextView creditspay_packageName;
    private   TextView creditspay_price;
    private ImageView creditspayBack;

    /**
     * Required: the launching intent must carry a PayPackage under the key "package3". onCreate
     * reads its name and price immediately, so a missing extra fails there.
     */
    private PayPackage payPackage;
    private DoNetAPIManager dc;
    /**
     * Balance written by Runnable r on its worker thread. It stays 0 until the getUserCredit reply
     * has been parsed, so a purchase tapped before then is rejected as insufficient for any
     * positive price.
     */
    private int points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditspay);

        payPackage = (PayPackage) getIntent().getSerializableExtra("package3");
        dc = DoNetAPIManager.getInstance();
        // The balance request starts before the views are looked up. This works because the result
        // is delivered as message 11 to the Handler, which runs on the main thread only after
        // onCreate has finished.
        new Thread(r).start();

        creditspayBack = (ImageView) this.findViewById(R.id.creditspayBack);
        creditspay_button = (Button) findViewById(R.id.creditspay_button);
        creditspay_packageName = (TextView) findViewById(R.id.creditspay_packageName);
        creditspay_price = (TextView) findViewById(R.id.creditspay_price);
        creditspay_allcount = (TextView) findViewById(R.id.creditspay_allcount);
        creditspay_packageName.setText(payPackage.projectContentName);
        creditspay_price.setText(payPackage.price+"个");

        creditspayBack.setOnClickListener(this);
        creditspay_button.setOnClickListener(this);
        // The touch listener only changes the background alpha and returns false, so the click
        // listener still receives the tap.
        creditspay_button.setOnTouchListener(lTouch);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.creditspayBack:
                finish();
                break;
            case R.id.creditspay_button:
                // The price string is cut to an integer before comparing. For example, "30.0"
                // becomes "30", and 30 > 25 points shows the shortage toast. The price must reduce
                // to a plain integer, or Integer.valueOf throws.
                if (Integer.valueOf(payPackage.price.replace(".0", "")) > points) {
                    showToast("信用币不足");
                    return;
                }
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                final String response = dc.creditsPay(payPackage.projectContentID);
                                if (response != null) {
                                    try {
                                        JSONObject j = new JSONObject(response);
                                        // Only the "value" message is read. The toast and finish
                                        // below happen whatever the server reports.
                                        final String message = j.getString("value");
                                        runOnUiThread(new Runnable(){
                                            @Override
                           public void run() {
                            // The first-purchase flags are set only once: when the stored flag is
                            // still false and the package type is "9" or "10", both the paid flag
                            // and the first-purchase flag become true.
                            if (SharedPreferencesData.loadIsFirstPayM() == false) {
                            if ("9".equals(payPackage.type)|| "10".equals(payPackage.type)) {
                            SharedPreferencesData.saveIsPayM(true);
                            SharedPreferencesData.saveIsFirstPayM(true);
                                                    }
                                                }
                                                    showToast(message);
                                                    finish();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                break;
        }

    }

    Runnable r = new Runnable() {
        public void run() {
            // Fetches the user's credit record. The "Points" field of the JSON reply becomes the
            // balance. A null reply or malformed JSON leaves points at 0 and the label unset.
            String response = dc.getUserCredit(1);
            if (response != null) {
                try {
                    JSONObject j = new JSONObject(response);
                    points = j.getInt("Points");
                    // The label cannot be set from this worker thread, so message 11 hands the
                    // update to the Handler.
                    handler.sendEmptyMessage(11);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created during construction of the activity, which happens on the main thread, so
     * handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    creditspay_allcount.setText(points + "个");
                    break;
            }
        }
    };

    /**
     * 图片按钮点击 变透明效果
     */
    private View.OnTouchListener lTouch = new View.OnTouchListener() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the button background to alpha 100 of 255 while pressed and restores full
            // opacity on release or cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getBackground().setAlpha(100);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.getBackground().setAlpha(255);
            }
            return false;
        }
    };

}
