/*
 * Shows a dialog telling the user that data sharing has been stopped. It uses the same result
 * layout as the automatic-end dialog: this device's usage, others' usage, a percentage bar and an
 * optional points row, all read from intent extras. onCreate and onNewIntent load the extras into
 * fields, onNewIntent then recreates the activity to redraw, and initContent renders the fields.
 * onStart reports two statistics events once each time a settings flag is set. Unlike the
 * automatic-end dialog, it sets no window flags and does not wake the screen.
 */
package com.iflytek.mobiflow.business.apshare.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class WifiAPShareManualEndDlgActivity extends BaseDialog {
	public static final String logTag = WifiAPShareManualEndDlgActivity.class
			.getName();
	private static String titleText = "灵犀流量达人温馨提示";
	protected TextView titleView;

	protected String messageText;
	private TextView myUsedView;
	private TextView otherUsedView;
	private ProgressBar usageProgress;
	/**
	 * A value of -1 means no extra arrived. Values at or below zero display as 0.00M and count as
	 * 0 in the bar.
	 */
	float myUsedMb = -1;
	float otherUsedMb = -1;
	int pointsGained = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		messageText = "流量分享已停止…";

		Intent intent = getIntent();
		Logger.d(logTag, intent.toString());
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep their defaults, -1 usage and 0 points, so the dialog
		// shows zeros with the points row hidden.
		if (bundle != null) {
			myUsedMb = bundle.getFloat(WifiAPConstants.ME_USED_EXTRA, -1);
			otherUsedMb = bundle.getFloat(WifiAPConstants.ME_SHARED_EXTRA, -1);
			pointsGained = bundle.getInt(WifiAPConstants.POINT_EXTRA, 0);
		}
		Logger.d(logTag,
				String.format("%.2f %.2f %d", otherUsedMb, myUsedMb,
						pointsGained));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because recreate reruns onCreate, which reads extras through
		// getIntent.
		setIntent(intent);
		Logger.d(logTag, intent.toString());

		Bundle bundle = intent.getExtras();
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

		// The default of 0 points still takes this branch. Only a negative points extra leads to
		// the zero display.
		if (pointsGained >= 0) {
			// 初始化提示流量使用情况

			myUsedView.setText(String.format("%.2fM", myUsedMb > 0 ? myUsedMb
					: 0.0f));
			otherUsedView.setText(String.format("%.2fM", otherUsedMb > 0 ? otherUsedMb
					: 0.0f));
			// Clamped copies of the displayed figures feed the bar. Example: mine 3 and others 1
			// gives 3/(4+1e-05)*100, about 74.9998, which is cast down to 74. Both zero gives
			// 0/1e-05 = 0 instead of dividing by zero.
			float myShown = myUsedMb > 0 ? myUsedMb : 0.0f;
			float otherShown = otherUsedMb > 0 ? otherUsedMb : 0.0f;
			usageProgress
					.setProgress((int) (myShown / (otherShown + myShown + 1e-05) * 100));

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

		// When the area has a fixed height, it becomes the minimum and the height switches to
		// WRAP_CONTENT, so the result view can grow the area but not shrink it.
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
		// The flag is cleared first, so the events go out once each time it is set. The onStart
		// that follows recreate finds it already false.
		if (SettingsManager.getInstance().getBoolean(
				"B_SET_AP_SHARE_NEED_IC", false)) {
			SettingsManager.getInstance().putBoolean(
					"B_SET_AP_SHARE_NEED_IC", false);
			// Uses the raw fields, so missing extras count as -1 each and give a total of -2.
			float ic = otherUsedMb + myUsedMb;
			HashMap<String, String> map = new HashMap<String, String>();
			// Example: a total of 6.5 against a setting of 5 gives more_5. A total equal to the
			// setting gives less_5, since the comparison is strict.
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
			// Used minus setting, so the difference is negative when less than the set amount was
			// used.
			map.put("i_dvalue", String.valueOf(ic - WifiTrafficStats.getApSettingInfo().getShareNum()));
			StatisticsReporter.report(this, "IC19006", map);

			// Reset only after both events have read getShareNum.
			WifiTrafficStats.resetApSettingCache();
		}
	}

	@Override
	protected void bindEvents() {
		dialogView.getConfirmButton().setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Only the confirm button closes the dialog. Other clicks do nothing.
		if (v == dialogView.getConfirmButton()) {
			finish();
		}
	}

}
