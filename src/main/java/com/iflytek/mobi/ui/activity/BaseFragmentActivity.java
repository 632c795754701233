package com.iflytek.mobi.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import unnamed.ActivityChangeEvent;
import unnamed.BackgroundTaskManager;
import de.greenrobot.event.EventBus;

/**
 * Unlike BaseActivity, the activity-change event is queued once per onCreate rather than on every
 * resume. It is also not gated by a logoff flag.
 */
@SuppressLint("Registered")
public class BaseFragmentActivity extends FragmentActivity {

	private final FragmentForceCloseSubscriber forceCloseSubscriber = new FragmentForceCloseSubscriber();

	/**
	 * Nothing in this class clears this flag, so a ForceCloseEvent always finishes the activity.
	 */
	private boolean finishOnForceClose = true;

	private boolean resumed = false;

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (UPDATE_BOTTOM_BAR == msg.what) {
				BackgroundTaskManager.getInstance(getApplicationContext()).refresh(null, null);
			} else if (DELAY_ACT_CHANGE == msg.what) {
				//发送活动变换事件
				EventBus.getDefault().post(new ActivityChangeEvent(BaseFragmentActivity.this.getClass()));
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
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(forceCloseSubscriber);

		// This flag is shared with BaseActivity. Whichever base class is created first consumes
		// it.
		if (BaseActivity.firstLaunch) {
			BaseActivity.firstLaunch = false;
		}

		//发送活动变换事件 只在创建的时候发送
		messageHandler.sendEmptyMessageDelayed(DELAY_ACT_CHANGE, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!resumed) {
			resumed = true;
		}

		// 刷新数据
		messageHandler.sendEmptyMessageDelayed(UPDATE_BOTTOM_BAR, 1000);

	}

	private static final int UPDATE_BOTTOM_BAR = 1;
	/**
	 * 发送活动变换事件
	 */
	private static final int DELAY_ACT_CHANGE = 2;


	public class FragmentForceCloseSubscriber {

		@SuppressWarnings("unused")
		public void onEventMainThread(ForceCloseEvent event) {

			if (finishOnForceClose) {
				finish();
			}
		}
	}
}
