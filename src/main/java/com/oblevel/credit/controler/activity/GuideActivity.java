/*
 * First-run guide: two swipeable pages with dot indicators and a button that leads on to
 * LogoActivity. A "count" value in the "isFirst" preferences records whether the guide has been
 * finished. When it is non-zero, onCreate skips straight to LogoActivity; otherwise it builds the
 * pager, and the page listener keeps the dots and the button in step. Pressing the button
 * increments count and commits it, so later launches skip the guide.
 */
package com.oblevel.credit.controler.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.view.adapter.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明        起初引导页面
 */
public class GuideActivity extends BaseActivity {
	private Button button_gudie;
	
	private ViewPager viewPager;
	private List<View> views;
	/**
	 * One indicator per guide page. setiv loops over this array, so its length must match the two
	 * inflated pages.
	 */
	private ImageView[] ivs = new ImageView[2];
	private GuideViewPagerAdapter viewPagerAdapter;
	
	private int count;
	private SharedPreferences preferencesGuide; //记录引导页是否已看过
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		button_gudie = (Button) this.findViewById(R.id.button_gudie);
		
		// Registered before the skip check, but the button is only reachable when the guide is
		// actually shown.
		button_gudie.setOnClickListener(clickListener);
		
		preferencesGuide = GuideActivity.this.getSharedPreferences("isFirst", MODE_PRIVATE);  
        count = preferencesGuide.getInt("count", 0);  
        // A stored count of 0, or no stored value, means the guide has not been completed. Any
        // other value sends the user straight on.
        if(count != 0){
        	openActivity(LogoActivity.class);
    		finish();
        }else{
        	viewPager = (ViewPager) findViewById(R.id.viewPager);
    	    ivs[0] = (ImageView) findViewById(R.id.iv_guide1);
    		ivs[1] = (ImageView) findViewById(R.id.iv_guide2);

    		setiv(0);

    		views = new ArrayList<View>();
    		views.add(getLayoutInflater().inflate(R.layout.guide_1, null));
    		views.add(getLayoutInflater().inflate(R.layout.guide_2, null));

    		viewPagerAdapter = new GuideViewPagerAdapter(views);
    		viewPager.setAdapter(viewPagerAdapter);

    		viewPager.setOnPageChangeListener(viewPagerListener);
        }
        
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openActivity(LogoActivity.class);
			// finish only schedules the close, so the preference update below still runs in this
			// call.
			finish();
			SharedPreferences.Editor editor_guide = preferencesGuide.edit();  
            //存入数据  
               editor_guide.putInt("count", ++count);  
            //提交当前数据  
               editor_guide.commit(); 
		}
	};
	
	private ViewPager.OnPageChangeListener viewPagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			setiv(arg0);
			// The button appears only on page index 1, the last of the two pages, and hides again
			// if the user swipes back to page 0.
			if(arg0>=1){
				button_gudie.setVisibility(View.VISIBLE);
			}else{
				button_gudie.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Marks the dot at index num with drawable a2 and every other dot with a3. For example,
	 * setiv(1) gives dot 0 a3 and dot 1 a2.
	 */
	private void setiv(int num) {
		for (int i = 0; i < ivs.length; i++) {
			if (i == num) {
				ivs[i].setImageResource(R.drawable.a2);
			} else {
				ivs[i].setImageResource(R.drawable.a3);
			}
		}
	}

}
