/*
 * Base class for screens that, from onCreate until onDestroy, pass every BaseResult to
 * LogoffDialogLauncher and finish on a ForceCloseEvent through an inner EventBus subscriber. On
 * resume it also records the open-flow behaviour with its task info, but only when the concrete
 * class is QueryActivity.
 */
package com.iflytek.mobiflow;

import android.os.Bundle;

import com.iflytek.guardstationlib.umeng.UmengActivity;
import com.iflytek.mobi.ui.activity.ForceCloseEvent;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.mobiflow.query.QueryActivity;

import unnamed.BaseResult;
import unnamed.BehaviorRecorder;
import de.greenrobot.event.EventBus;
import unnamed.LogoffDialogLauncher;
import unnamed.TaskRegistry;
import unnamed.TaskInfo;

/**
 * Base screen that forwards every BaseResult to LogoffDialogLauncher for as long as it is alive,
 * and finishes on ForceCloseEvent.
 */
public class LogoffFeatureActivity extends UmengActivity {

    private String behaviorId = PointTaskBehaviorType.open_flow_behavior.mId;
    private TaskInfo behaviorTaskInfo;
    private EventHandler eventHandler = new EventHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(eventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares the exact runtime class, so a subclass of QueryActivity records nothing here.
        if (getClass().equals(QueryActivity.class)) {
            loadBehaviorTaskInfo();
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.DEFAULT, behaviorTaskInfo);
        }
    }

    private void loadBehaviorTaskInfo() {
        // Dereferences the stepStacks entry for behaviorId directly, so the registry must hold
        // that entry before a QueryActivity resumes.
        behaviorTaskInfo = TaskRegistry.stepStacks.get(behaviorId).getTaskInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(eventHandler);
    }

    public class EventHandler {
        public void onEventMainThread(BaseResult event) {
            LogoffDialogLauncher.handleEvent(LogoffFeatureActivity.this, event);
        }

        public void onEventMainThread(ForceCloseEvent event) {
            finish();
        }
    }

}
