package com.iflytek.mobiflow;

import android.os.Bundle;

import com.iflytek.guardstationlib.umeng.UmengActivity;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.mobiflow.query.QueryActivity;

import unnamed.BaseResult;
import unnamed.BehaviorRecorder;
import unnamed.EventHub;
import unnamed.LogoffDialogLauncher;
import unnamed.PointTaskStepMap;
import unnamed.TaskInfo;

/**
 * Base screen that forwards every BaseResult to LogoffDialogLauncher for as long as it is alive.
 */
public class LogoffFeatureActivity extends UmengActivity {

    private String behaviorId = PointTaskBehaviorType.open_flow_behavior.mId;
    private TaskInfo behaviorClient;
    private EventHandler eventHandler = new EventHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHub.getDefault().register(eventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses an exact class match, so only QueryActivity itself records the behaviour, not its
        // subclasses.
        if (getClass().equals(QueryActivity.class)) {
            resolveClient();
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.DEFAULT, behaviorClient);
        }
    }

    private void resolveClient() {
        // Expects stepStacks to hold an entry for behaviorId; the lookup result is used directly.
        behaviorClient = PointTaskStepMap.stepStacks.get(behaviorId).getTaskInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHub.getDefault().unregister(eventHandler);
    }

    public class EventHandler {
        public void onEventMainThread(BaseResult event) {
            LogoffDialogLauncher.handleEvent(LogoffFeatureActivity.this, event);
        }
    }

}
