/*
 * Shows a three-page introduction in a swipeable pager, with a title bar and a back button that
 * closes the screen. onCreate inflates the three page layouts in order and hands them to the pager
 * through an adapter. The inner listener keeps the three indicator dots in step with the selected
 * page. Each of its cases turns on the selected page's dot and turns off the dots next to it.
 */
package com.iflytek.mobiflow.funintro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mobiflow.R;

import java.util.ArrayList;

import unnamed.ViewPagerAdapter;

/**
 * 功能介绍内容页
 */
public class FunctionIntroActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Indicator dots, in the same order as pages 0, 1 and 2.
     */
    private ImageView pageIndicator1, pageIndicator2, pageIndicator3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_des);
        findViewById(R.id.about_return_btn).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(getResources().getString(R.string.fun_intro_title));

        viewPager = (ViewPager) findViewById(R.id.app_des_viewpager);
        // The listener only acts on page selection; the dot images start as the layout defines
        // them.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        pageIndicator1 = (ImageView) findViewById(R.id.pageIndicator1);
        pageIndicator2 = (ImageView) findViewById(R.id.pageIndicator2);
        pageIndicator3 = (ImageView) findViewById(R.id.pageIndicator3);

        LayoutInflater mLi = LayoutInflater.from(this);
        // Inflating with a null parent means each page's root layout_ attributes are not applied
        // against a parent here.
        View view1 = mLi.inflate(R.layout.app_des_gallery_one, null);
        View view2 = mLi.inflate(R.layout.app_des_gallery_two, null);
        View view3 = mLi.inflate(R.layout.app_des_gallery_three, null);

        // The order of adds fixes the page indices 0 to 2 that the switch in onPageSelected relies
        // on.
        ArrayList<View> viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        ViewPagerAdapter mPageIndicatorrAdapter = new ViewPagerAdapter(
                viewList);
        viewPager.setAdapter(mPageIndicatorrAdapter);
    }

    /**
     * A non-static inner class, so it can reach the activity's indicator fields and resources.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll progress and state changes are ignored; the dots change only when a page becomes
         * selected.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {

            // For example, swiping from the first page to the second gives position 1, which turns
            // the second dot on and the first and third dots off.
            switch (position) {
                case 0:
                    pageIndicator1
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_on));
                    pageIndicator2
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_off));
                    break;
                case 1:
                    pageIndicator2
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_on));
                    pageIndicator1
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_off));
                    pageIndicator3
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_off));
                    break;
                case 2:
                    pageIndicator3
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_on));
                    pageIndicator2
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.ic_guide_point_off));
                    break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled; it just finishes the activity.
        switch(v.getId()){

        case R.id.about_return_btn:
            finish();
            break;
        default:
            break;
        }

    }


}
