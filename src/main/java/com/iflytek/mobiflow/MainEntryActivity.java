/*
 * Entry screen that, after the base setup and StartupHelper, schedules message 1 on a private
 * HandlerThread three seconds later. That message runs enterHome on the worker thread rather than
 * the UI thread, setting up the SMS query-code database, unless the screen is already finishing.
 * onDestroy drops any pending message and quits the thread before the base teardown.
 */
package com.iflytek.mobiflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import unnamed.Logger;
import unnamed.SmsQueryCodeManager;
import unnamed.StartupHelper;

/**
 * @ClassName: MainEntryActivity
 * @Description: 主框架
 */
public class MainEntryActivity extends LogoffFeatureFragmentActivity {

    private HandlerThread workerThread;
    private Handler workerHandler;

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isFinishing()) {
                        enterHome();
                    } else {
                        Logger.warn("MainEntryActivity", "is finishing -> cancel call extra()");
                    }
                    break;
                default:
                    break;
            }
            // Every message is reported as handled, including ids other than 1.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartupHelper.initActivity(this);

        workerThread = new HandlerThread("HomeWorkThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), messageCallback);
        workerHandler.sendMessageDelayed(workerHandler.obtainMessage(1), 3 * 1000);
    }

    @Override
    public void onDestroy() {
        if (workerHandler != null) {
            // Removing pending messages first keeps message 1 from running after the screen is
            // gone.
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        super.onDestroy();
    }

    private void enterHome() {
        SmsQueryCodeManager.initDatabase(this);
        SmsQueryCodeManager.checkOnlineMessageDb(this.getApplicationContext());
    }

}
