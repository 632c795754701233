/*
 * Base for the night-mode dialogs. Across all subclasses it lets only one instance hold the active
 * flag at a time. It also reads the ubaKeyPrefix intent extra and reports button clicks as
 * statistics events keyed by that prefix.
 */
package com.iflytek.mobiflow.business.nightpackmode.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.mobi.ui.activity.BaseDialog;

import unnamed.Logger;
import unnamed.StatisticsReporter;

public abstract class UBANightModeBaseActivity extends BaseDialog {
    /**
     * The flag is static, so it is shared by every subclass. The first instance sets it, and only
     * that instance's onDestroy clears it.
     */
    private static boolean sInstanceActive = false;
    private boolean mHoldsInstanceFlag = false;
    protected String ubaKeyPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sInstanceActive) {
            // A duplicate finishes without taking the flag, so its own onDestroy leaves the
            // owner's flag set.
            finish();
        } else {
            sInstanceActive = true;
            mHoldsInstanceFlag = true;
        }

        Intent intent = getIntent();
        if (null != intent){
            ubaKeyPrefix = intent.getStringExtra("ubaKeyPrefix");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHoldsInstanceFlag) {
            mHoldsInstanceFlag = false;
            sInstanceActive = false;
        }
    }

    private void logButtonClick(String dKey) {
        // Nothing is reported when the prefix or suffix is empty. For example, prefix abc with
        // "_yes" reports abc_yes as d_btn under FT16001.
        if (!TextUtils.isEmpty(ubaKeyPrefix) && !TextUtils.isEmpty(dKey)) {
            String ubaKey = ubaKeyPrefix + dKey;
            Logger.info("UBANightModeBaseActivity", "method logFT16001 |DKey.Value = " + ubaKey);
            StatisticsReporter.report(getApplicationContext(), "FT16001", "d_btn", ubaKey);
        }
    }

    protected void logCloseClick() {
        logButtonClick("_close");
    }

    protected void logYesClick() {
        logButtonClick("_yes");
    }

    protected void logNoClick() {
        logButtonClick("_no");
    }
}
