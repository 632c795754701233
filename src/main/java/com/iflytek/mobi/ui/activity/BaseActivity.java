package com.iflytek.mobi.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import unnamed.ActivityChangeEvent;
import unnamed.BackgroundTaskManager;
import de.greenrobot.event.EventBus;

/**
 * Shared base for activities. Every onResume posts a bottom-bar refresh and an activity-change
 * event, each delayed by 1000 ms. A ForceCloseEvent finishes the activity unless disableFinish()
 * was called.
 */
public class BaseActivity extends Activity {

	/**
	 * Static, so it is shared by every instance and also cleared by BaseFragmentActivity. The
	 * first onCreate of either class sets it false, and nothing here sets it back.
	 */
	static boolean firstLaunch = true;

	private boolean logoffEnabled = true;

	private final ForceCloseSubscriber forceCloseSubscriber = new ForceCloseSubscriber();

	private boolean finishOnForceClose = true;

	/**
	 * This cannot be undone here. After the call, a ForceCloseEvent leaves this activity open.
	 */
	public void disableFinish() {
		finishOnForceClose = false;
	}

	public void setLogoffEnabled(boolean enabled) {
		logoffEnabled = enabled;
	}

	private boolean resumed = false;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs on that thread.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// logoffEnabled is read when the message is delivered, not when it is posted. Turning
			// it off within the 1 s delay therefore still suppresses the event.
			if (UPDATE_BOTTOM_BAR == msg.what) {
				BackgroundTaskManager.getInstance(getApplicationContext()).refresh(null, null);
			} else if (DELAY_ACT_CHANGE == msg.what && logoffEnabled) {
				//发送活动变换事件
				EventBus.getDefault().post(new ActivityChangeEvent(BaseActivity.this.getClass()));
			}
		}
	};

	@Override
	public void onDestroy() {
		// The same subscriber instance passed in onCreate, handed over before super.onDestroy.
		EventBus.getDefault().unregister(forceCloseSubscriber);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(forceCloseSubscriber);

		if (firstLaunch) {
			firstLaunch = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!resumed) {
			resumed = true;
		}

		// 刷新数据
		messageHandler.sendEmptyMessageDelayed(UPDATE_BOTTOM_BAR, 1000);
		// 发送活动变换事件
		messageHandler.sendEmptyMessageDelayed(DELAY_ACT_CHANGE, 1000);
	}

	private static final int UPDATE_BOTTOM_BAR = 1;
	/**
	 * 发送活动变换事件
	 */
	private static final int DELAY_ACT_CHANGE = 2;

	/**
	 * Inner, not static, so it can call finish() on the enclosing activity. Nothing here calls
	 * onEventMainThread directly, which is why the unused warning is suppressed.
	 */
	public class ForceCloseSubscriber {
		@SuppressWarnings("unused")
		public void onEventMainThread(ForceCloseEvent event) {

			if (finishOnForceClose) {
				finish();
			}
		}
	}
}
