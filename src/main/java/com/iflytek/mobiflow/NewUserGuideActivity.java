/*
 * First-run guide. When the IS_FIRST_ENTER_APP setting is true or absent, it shows three image
 * pages in a ViewPager with three indicator dots and a login button; otherwise it goes straight to
 * the login screen. Page changes move the highlighted dot. The login button and the back key both
 * start the login action and finish this screen. The pager adapter serves the page views built in
 * onCreate, so pages must be filled before the adapter is set.
 */
package com.iflytek.mobiflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import unnamed.Logger;
import unnamed.SettingsManager;

public class NewUserGuideActivity extends Activity implements View.OnClickListener {
    private final String tag = "NewUserGuideActivity";
    private List<View> pages;
    private ViewPager viewPager;
    private List<ImageView> indicators;
    private Button loginBtn;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Defaults to true, so a missing setting shows the guide.
        boolean isFirstEnter = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_FIRST_ENTER_APP", true);
        if (isFirstEnter) {
            setContentView(R.layout.new_user_guide);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            pages = new ArrayList<View>();

            // Three page views, one per guide image, matching the three indicator dots found
            // below.
            pages.add(createGuideImage(context, R.drawable.guidepage_pic_1));
            pages.add(createGuideImage(context, R.drawable.guidepage_pic_2));
            pages.add(createGuideImage(context, R.drawable.guidepage_pic_3));

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateIndicators(position);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

            });

            indicators = new ArrayList<ImageView>();
            indicators.add((ImageView) findViewById(R.id.indicator_first));// 初试时的指示点
            indicators.add((ImageView) findViewById(R.id.indicator_second));// 初试时的指示点
            indicators.add((ImageView) findViewById(R.id.indicator_third));// 初试时的指示点

            loginBtn = (Button) findViewById(R.id.login_btn);
            loginBtn.setOnClickListener(this);
            viewPager.setAdapter(new GuidePagerAdapter());
            viewPager.setCurrentItem(0);

            // The first dot is highlighted explicitly for the starting page.
            updateIndicators(0);
        } else {
            Logger.info(tag, "IflySetting.IS_FIRST_ENTER_APP is true");
            // No layout is set on this path and pages stays null, so the activity only forwards to
            // login.
            goToLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private ImageView createGuideImage(Context context, int imageResId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageResId);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_btn:
                Logger.info(tag, "click login button");

                // An implicit intent with the login action string; finishing removes the guide
                // from the back stack.
                Intent loginIntent = new Intent("com.iflytek.mobiflow.loginAction");
                context.startActivity(loginIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back skips the remaining pages and goes to login, like the skip branch in onCreate.
            goToLogin();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Serves the prebuilt views in pages. instantiateItem adds the view for the position to the
     * pager and returns that view as its key, which is why isViewFromObject compares by identity
     * and destroyItem removes the same view.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private GuidePagerAdapter() {
        }

        @Override
        public int getCount() {
            // Zero when pages was never built, which is the case when the guide is skipped.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object arg0) {
            return super.getItemPosition(arg0);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pages.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pages.get(arg1));
            return pages.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    private void updateIndicators(int position) {
        // Only the dot whose index equals position is on; for position 1 the second dot is on and
        // the first and third are off.
        for (int i = 0; i < indicators.size(); i++) {
            if (i == position) {
                indicators.get(i).setImageResource(R.drawable.ic_guide_point_on);
            } else {
                indicators.get(i).setImageResource(R.drawable.ic_guide_point_off);
            }
        }
    }

    /**
     * Starts the login action and finishes, so going back from login does not return here.
     */
    private void goToLogin() {
        Intent loginIntent = new Intent("com.iflytek.mobiflow.loginAction");
        startActivity(loginIntent);
        finish();
    }

}
