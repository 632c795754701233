/*
 * Shows a dialog, over the lock screen and waking the display, telling the user that data sharing
 * stopped by itself because the amount set for sharing was used up. Usage for this device and for
 * others, plus points gained, arrive as intent extras. onCreate and onNewIntent copy them into
 * fields, and initContent turns those fields into text, a percentage bar and an optional points
 * row. onStart sends two statistics events once each time a settings flag is set, then resets the
 * cached share setting. The confirm button closes the dialog.
 */
package com.iflytek.mobiflow.business.apshare.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobi.ui.activity.BaseDialog;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.apshare.data.WifiAPConstants;

import java.util.HashMap;

import unnamed.DensityUtil;
import unnamed.StatisticsReporter;
import unnamed.Logger;
import unnamed.SettingsManager;
import unnamed.WifiTrafficStats;

public class WifiAPShareAutoEndDlgActivity extends BaseDialog {
	public static final String logTag = WifiAPShareAutoEndDlgActivity.class
			.getName();
	private static String titleText = "灵犀流量达人温馨提示";
	protected TextView titleView;

	protected String messageText;
	private TextView myUsedView;
	private TextView otherUsedView;
	private ProgressBar usageProgress;
	/**
	 * Megabytes used by this device. It stays -1 until an extra supplies a value, and any value
	 * not above zero is displayed as 0.00M.
	 */
	float myUsedMb = -1;
	float otherUsedMb = -1;
	/**
	 * Points earned. A negative value takes initContent's zero-only branch, which leaves the
	 * points row as the layout sets it, while 0 hides that row.
	 */
	int pointsGained = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		messageText = "流量分享已自动停止，用于分享的流量已用完…";
		Intent intent = getIntent();
		Logger.d(logTag, intent.toString());
		Bundle bundle = intent.getExtras();

		// These flags let the dialog appear over the keyguard, turn the screen on and keep it on
		// while the dialog is shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if (bundle != null) {
			// Missing keys fall back to -1 for usage and 0 for points, so an intent with only some
			// extras still reaches the display with defaults filled in.
			myUsedMb = bundle.getFloat(WifiAPConstants.ME_USED_EXTRA, -1);
			otherUsedMb = bundle.getFloat(WifiAPConstants.ME_SHARED_EXTRA, -1);
			pointsGained = bundle.getInt(WifiAPConstants.POINT_EXTRA, 0);
		}
		Logger.d(logTag,
				String.format("%.2f %.2f %d", otherUsedMb, myUsedMb,
						pointsGained));
		// Extras are read before the base class is created, so anything that step triggers which
		// reads these fields sees the intent's values.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent matters: recreate runs onCreate again, which reads extras through
		// getIntent and would otherwise still get the first intent.
		setIntent(intent);
		Logger.d(logTag, intent.toString());
		Bundle bundle = intent.getExtras();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// When the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the display
		// on as it is acquired. It is released straight away.
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			wl.release();
		}
		if (bundle != null) {
			myUsedMb = bundle.getFloat(WifiAPConstants.ME_USED_EXTRA, -1);
			otherUsedMb = bundle.getFloat(WifiAPConstants.ME_SHARED_EXTRA, -1);
			pointsGained = bundle.getInt(WifiAPConstants.POINT_EXTRA, 0);
		}
		Logger.d(logTag,
				String.format("%.2f %.2f %d", otherUsedMb, myUsedMb,
						pointsGained));
		// Rebuilds the dialog from the new intent, so the new figures are shown.
		recreate();
	}

	// 用于创建结果显示的View
	private View createEndResultView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_ap_end_result, null);
		return view;
	}

	@Override
	protected void initContent() {
		View subContentView = createEndResultView();

		TextView tvShowHint = (TextView) subContentView
				.findViewById(R.id.tvShowHint);
		tvShowHint.setText(messageText);
		myUsedView = (TextView) subContentView.findViewById(R.id.tvMeUsed);
		otherUsedView = (TextView) subContentView
				.findViewById(R.id.tvOtherUsed);
		usageProgress = (ProgressBar) subContentView
				.findViewById(R.id.pbWifiAPShareNum);

		// With the default of 0 points this branch still runs. Only an explicitly negative points
		// extra selects the zero display below.
		if (pointsGained >= 0) {
			// 初始化提示流量使用情况

			myUsedView.setText(String.format("%.2fM", myUsedMb > 0 ? myUsedMb
					: 0.0f));
			otherUsedView.setText(String.format("%.2fM", otherUsedMb > 0 ? otherUsedMb
					: 0.0f));
			// Percent of the total used by this device, truncated toward zero. The values feed
			// the ratio clamped as in the text. The 1e-06 keeps 0/0 from happening. Example: mine
			// 3, others 1 gives 3/4.000001*100 = 74.99998, shown as 74.
			usageProgress
					.setProgress((int) (Math.max(myUsedMb, 0f) / (Math.max(otherUsedMb, 0f) + Math.max(myUsedMb, 0f) + 1e-06) * 100));

			// The points row and its count appear only for positive points. At zero the row is
			// removed from layout with GONE.
			if (pointsGained > 0) {
				// 获得流量积分
				subContentView.findViewById(R.id.llWifiAPEndPointGained)
						.setVisibility(View.VISIBLE);
				((TextView) subContentView.findViewById(R.id.tvPointGain))
						.setText(String.valueOf(pointsGained));
			} else {
				subContentView.findViewById(R.id.llWifiAPEndPointGained)
						.setVisibility(View.GONE);
			}

		} else {
			myUsedView.setText(String.format("%.2fM", 0.0f));
			otherUsedView.setText(String.format("%.2fM", 0.0f));
			usageProgress.setProgress(0);
		}

		setContentView(dialogView);
		titleView = dialogView.getTitleView();
		titleView.setText(titleText);
		dialogView.getConfirmButton().setVisibility(View.VISIBLE);
		dialogView.getConfirmButton().setText("好的");

		// When the content area has a fixed height, that height becomes its minimum and the height
		// switches to WRAP_CONTENT. The area can then grow to fit the result view but not shrink
		// below its former size.
		LayoutParams params = dialogView.getContentLayout().getLayoutParams();
		dialogView.getContentLayout().setMinimumHeight(params.height);
		params.height = LayoutParams.WRAP_CONTENT;

		dialogView.getContentLayout().setLayoutParams(params);
		int horizontalPadding = DensityUtil.dip2px(this, 32); // horizontal left and right
												// padding

		int verticalPadding = DensityUtil.dip2px(this, 24); // vertical top and bottom padding

		dialogView.getContentLayout().setPadding(horizontalPadding, verticalPadding,
				horizontalPadding, verticalPadding); // left, top, right,
														// bottom
		dialogView.getContentLayout().addView(subContentView);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared before reporting, so the two events go out once each time it is set.
		// A later onStart, including the one after recreate, skips them until the flag is set
		// again.
		if (SettingsManager.getInstance().getBoolean(
				"B_SET_AP_SHARE_NEED_IC", false)) {
			SettingsManager.getInstance().putBoolean(
					"B_SET_AP_SHARE_NEED_IC", false);
			// Total megabytes used in the session. If neither extra arrived, both fields stay -1
			// and the total is -2.
			float ic = otherUsedMb + myUsedMb;
			HashMap<String, String> map = new HashMap<String, String>();
			// Example: a total of 6.5 against a share setting of 5 gives more_5. A total equal to
			// the setting gives less_5, because the test is strictly greater.
			if (ic > WifiTrafficStats.getApSettingInfo().getShareNum()) {
				map.put("d_flow",
						DKeyValue.KEY_19005_D_FLOW.more_5.toString());
			} else {
				map.put("d_flow",
						DKeyValue.KEY_19005_D_FLOW.less_5.toString());
			}
			StatisticsReporter.report(this, "FT19005", map);

			map = new HashMap<String, String>();
			map.put("i_setting", String.valueOf(WifiTrafficStats.getApSettingInfo().getShareNum()));
			map.put("i_used", String.valueOf(ic));
			// The difference is used minus setting, so it is negative when less was used than was
			// set.
			map.put("i_dvalue", String.valueOf(ic - WifiTrafficStats.getApSettingInfo().getShareNum()));
			StatisticsReporter.report(this, "IC19006", map);

			// Reset only after both events have read getShareNum.
			WifiTrafficStats.resetApSettingCache();
		}
	}

	@Override
	protected void bindEvents() {
		// The listener is this activity, whose onClick compares the clicked view with the confirm
		// button.
		dialogView.getConfirmButton().setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == dialogView.getConfirmButton()) {
			finish();
		}
	}

}
