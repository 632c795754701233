/*
 * Launch screen that makes sure the push service is enabled and then, in onCreate, picks one of
 * three paths. A valid splash campaign shows its banner, an earlier showing in this process goes
 * straight to login, and any other case shows a plain splash. onResume sets MainApp.splashShown
 * and asks the banner manager for a delay, after which navigation to login is posted on the
 * handler. onStop clears anything pending, so a stopped splash never navigates later.
 */
package com.iflytek.mobiflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobi.ui.activity.BaseActivity;
import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.umeng.message.PushAgent;

import java.util.Date;

import unnamed.Logger;
import unnamed.OperationCampaignBizHelper;
import unnamed.SplashBannerManager;
import unnamed.StatisticsReporter;

public class SplashActivity extends BaseActivity {
    private Context context;
    private final String TAG = "SplashActivity";
    private SplashBannerManager bannerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLogoffEnabled(false);
        context = this;
        // Must run before addBannerView, which reads bannerManager.
        initCampaignHelper();
        Logger.i("SplashActivity", "Umeng Push Service is running ? :" + PushAgent.getInstance(this).isEnabled());
        if (!PushAgent.getInstance(this).isEnabled()) {
            PushAgent.getInstance(this).enable();
        }
        // With an active splash campaign, the banner layout is shown. Otherwise, once splashShown
        // is set, login opens at once. Failing both, a plain splash is shown.
        if (true == hasSplashCampaign()) {
            Logger.i(TAG, "CampaignSplashVaild");
            setContentView(R.layout.new_splash);
            // A banner is added only when the container found is a LinearLayout; it fills that
            // container in both directions.
            addBannerView(findViewById(R.id.splash_banner_layout));
        } else if (true == MainApp.splashShown) {
            Logger.i(TAG, "IflySetting.IS_FIRST_ENTER_APP is true");
            startActivity(new Intent("com.iflytek.mobiflow.loginAction"));
            // Finishing inside onCreate means the framework skips onResume, so no delayed
            // navigation is scheduled on this path.
            finish();
        } else {
            setContentView(R.layout.new_splash);
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only launches with ACTION_MAIN report the "logo" origin; other intents report nothing
        // here.
        if (Intent.ACTION_MAIN.equals(action)) {
            StatisticsReporter.reportEvent(this, "FT07001", "d_from", DKeyValue.KEY_0001_D_FROM.logo.toString());
        }
    }

    private void addBannerView(View parent) {
        if (parent != null && parent instanceof LinearLayout) {
            View view = bannerManager.getView();
            ((LinearLayout) parent).addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initCampaignHelper() {
        OperationCampaignBizHelper operationCampaignBizHelper = OperationCampaignBizHelper.getInstance(getApplicationContext());
        bannerManager = new SplashBannerManager(context, operationCampaignBizHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a later onCreate in the same process takes the direct-login path
        // unless a campaign is active.
        MainApp.splashShown = true;
        if (bannerManager != null) {
            bannerManager.showOnResume(new SplashBannerManager.ResumeListener() {
                @Override
                public void onDelay(long delay) {
                    // Clears any earlier scheduled navigation so that only one login start is ever
                    // pending.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToLogin(LoginActivity.class);
                        }
                    }, delay);
                }
            });
        }
    }

    private void navigateToLogin(Class<?> cls) {
        Intent intent = new Intent("com.iflytek.mobiflow.loginAction");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending navigation so a splash that was left before the delay ran does not
        // open login.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean hasSplashCampaign() {
        // Asks for the splash-banner position's campaign at the current time; a non-null result
        // means one is active now.
        CampaignPosRelationInfo info = OperationCampaignBizHelper.getInstance(context).getCampaignPosRelationInfo(OperationCampginLocalId.SPLASH_BANNER.mId, new Date());
        return (info != null);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
}
