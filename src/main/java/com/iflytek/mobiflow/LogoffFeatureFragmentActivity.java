/*
 * FragmentActivity counterpart of LogoffFeatureActivity, with the same behaviour. An inner
 * subscriber registered from onCreate to onDestroy passes each BaseResult to LogoffDialogLauncher
 * and finishes on ForceCloseEvent. On resume, open-flow behaviour is recorded only when the
 * runtime class is exactly QueryActivity.
 */
package com.iflytek.mobiflow;

import android.os.Bundle;

import com.iflytek.guardstationlib.umeng.UmengFragmentActivity;
import com.iflytek.mobi.ui.activity.ForceCloseEvent;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.mobiflow.query.QueryActivity;

import unnamed.BaseResult;
import unnamed.BehaviorRecorder;
import de.greenrobot.event.EventBus;
import unnamed.LogoffDialogLauncher;
import unnamed.TaskRegistry;
import unnamed.TaskInfo;

public class LogoffFeatureFragmentActivity extends UmengFragmentActivity {

    private String behaviorId = PointTaskBehaviorType.open_flow_behavior.mId;
    private TaskInfo behaviorTaskInfo;
    private EventHandler eventHandler = new EventHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(eventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exact class match, so subclasses of QueryActivity are not recorded.
        if (getClass().equals(QueryActivity.class)) {
            loadBehaviorTaskInfo();
            BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(getClass(), behaviorId, TaskInfo.DEFAULT, behaviorTaskInfo);
        }
    }

    private void loadBehaviorTaskInfo() {
        // Needs an entry for behaviorId in TaskRegistry.stepStacks, because the result of get is
        // used without a check.
        behaviorTaskInfo = TaskRegistry.stepStacks.get(behaviorId).getTaskInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(eventHandler);
    }

    public class EventHandler {
        public void onEventMainThread(BaseResult event) {
            LogoffDialogLauncher.handleEvent(LogoffFeatureFragmentActivity.this, event);
        }

        public void onEventMainThread(ForceCloseEvent event) {
            finish();
        }
    }

}
