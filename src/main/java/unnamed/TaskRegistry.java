/*
 * Builds, once when the class loads, a shared lookup from each PointTaskBehaviorType id to a
 * TaskInfo preloaded with that behavior's step constants. Nine behaviors are registered: six with
 * one step and three with two. Callers look up an entry by the behavior's mId string.
 */
package unnamed;

import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {
    /**
     * The map is public and mutable, so other code can read or replace entries; a lookup for an id
     * that was never registered returns null.
     */
    public static Map<String,TaskInfo> stepStacks= new HashMap<String, TaskInfo>();
    static
    {
        TaskInfo pointTaskStepStack=new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_1);
        // put replaces any earlier value, so if two behavior types shared an mId, only the later
        // registration would remain.
        stepStacks.put(PointTaskBehaviorType.open_flow_behavior.mId, pointTaskStepStack);

        pointTaskStepStack=new TaskInfo();
        // Steps are handed to TaskInfo in the order written, here STEP_3 before STEP_2, so
        // swapping the two calls changes what the entry holds.
        pointTaskStepStack.addStep(TaskInfo.STEP_3);
        pointTaskStepStack.addStep(TaskInfo.STEP_2);
        stepStacks.put(PointTaskBehaviorType.share_flow_behavior.mId, pointTaskStepStack);

        pointTaskStepStack=new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_5);
        pointTaskStepStack.addStep(TaskInfo.STEP_4);
        stepStacks.put(PointTaskBehaviorType.good_evluate_flow_behavior.mId, pointTaskStepStack);

        pointTaskStepStack=new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_6);
        stepStacks.put(PointTaskBehaviorType.feed_back_flow_behavior.mId, pointTaskStepStack);

        pointTaskStepStack=new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_7);
        stepStacks.put(PointTaskBehaviorType.add_subaccount_flow_behavior.mId, pointTaskStepStack);

        pointTaskStepStack =new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_8);
        pointTaskStepStack.addStep(TaskInfo.STEP_9);
        stepStacks.put(PointTaskBehaviorType.install_app_behavior.mId, pointTaskStepStack);

        pointTaskStepStack =new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_10);
        stepStacks.put(PointTaskBehaviorType.wifi_ap_share_flow_behavior.mId, pointTaskStepStack);

        pointTaskStepStack =new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_11);
        stepStacks.put(PointTaskBehaviorType.participate_in_share_activity.mId, pointTaskStepStack);
        
        pointTaskStepStack =new TaskInfo();
        pointTaskStepStack.addStep(TaskInfo.STEP_12);
        stepStacks.put(PointTaskBehaviorType.participate_in_first_login.mId, pointTaskStepStack);


    }
}
