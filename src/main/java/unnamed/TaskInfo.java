package unnamed;

import java.util.Stack;

/**
 * 积分任务的步骤栈：按注册顺序压入步骤，记录到的步骤连同它上面的步骤一起出栈，栈空即任务完成
 */
public class TaskInfo {

	/** 任务的下一步 */
	public static final int DEFAULT = 0;
	/** 取消：任务回到初始步骤 */
	public static final int STEP_CANCEL = -1;
	public static final int STEP_1 = 1;
	public static final int STEP_2 = 2;
	public static final int STEP_3 = 3;
	public static final int STEP_4 = 4;
	public static final int STEP_5 = 5;
	public static final int STEP_6 = 6;
	public static final int STEP_7 = 7;
	public static final int STEP_8 = 8;
	public static final int STEP_9 = 9;
	public static final int STEP_10 = 10;
	public static final int STEP_11 = 11;
	public static final int STEP_12 = 12;
	/** 好评：回到评价框 */
	public static final int STEP_RESUMED = STEP_4;
	/** 好评：点击去评价（完成） */
	public static final int STEP_CLICKED = STEP_5;
	/** 分享流量完成 */
	public static final int STEP_SHARE_FLOW = STEP_3;
	/** 分享活动完成 */
	public static final int STEP_SHARE_ACTIVITY = STEP_11;

	private final Stack<Integer> steps = new Stack<Integer>();
	private final Stack<Integer> remaining = new Stack<Integer>();

	public void addStep(int step) {
		steps.push(step);
		remaining.push(step);
	}

	/** 任务记录用的步骤栈（每个任务一个） */
	public TaskInfo getTaskInfo() {
		return this;
	}

	/**
	 * 记录一步，返回任务是否因此完成（完成后回到初始步骤，可再次完成）
	 */
	public synchronized boolean onStep(int step) {
		if (step == STEP_CANCEL) {
			reset();
			return false;
		}
		if (remaining.isEmpty()) {
			return false;
		}
		if (step == DEFAULT) {
			remaining.pop();
		} else if (remaining.contains(step)) {
			while (remaining.pop() != step) {
			}
		} else {
			return false;
		}
		if (remaining.isEmpty()) {
			reset();
			return true;
		}
		return false;
	}

	private void reset() {
		remaining.clear();
		remaining.addAll(steps);
	}

	@Override
	public String toString() {
		return "TaskInfo [steps=" + steps + ", remaining=" + remaining + "]";
	}
}
