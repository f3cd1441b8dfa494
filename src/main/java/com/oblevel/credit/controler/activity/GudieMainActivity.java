package com.oblevel.credit.controler.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.utils.SharedPreferencesData;

/**
 * 主界面引导页
 */
public class GudieMainActivity extends BaseActivity {

    private ImageView gudiemain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gudiemain);

        gudiemain = (ImageView) this.findViewById(R.id.imageView_gudiemain);

        // Each launch shows at most one new guide image. The first time shows test0 and sets flag
        // S; the next time shows test1 and sets flag M. Once both flags are true, neither branch
        // runs and the image from the layout is shown.
        if (SharedPreferencesData.loadIsGuideMainS() == false) {
            SharedPreferencesData.saveIsGuideMainS(true);
            gudiemain.setImageResource(R.drawable.test0);
        } else if (SharedPreferencesData.loadIsGuideMainM() == false) {
            SharedPreferencesData.saveIsGuideMainM(true);
            gudiemain.setImageResource(R.drawable.test1);
        }

        // Any touch event, including the initial press, closes the guide.
        gudiemain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

    }

}
