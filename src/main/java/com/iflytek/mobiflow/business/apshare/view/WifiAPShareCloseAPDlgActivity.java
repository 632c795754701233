/*
 * Shows a dialog telling the user that turning off the hotspot automatically failed and it must be
 * switched off by hand. It shows over the lock screen, wakes the display and vibrates in a
 * repeating pattern. The vibration starts in onCreate, onResume and onNewIntent and stops in
 * onPause or when the confirm button closes the dialog. The message is built in code as a vertical
 * list of text views.
 */
package com.iflytek.mobiflow.business.apshare.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseDialog;

import unnamed.DensityUtil;
import unnamed.Logger;

public class WifiAPShareCloseAPDlgActivity extends BaseDialog {
	public static final String logTag = WifiAPShareAutoEndDlgActivity.class
			.getName();
	private static String titleText = "灵犀流量达人温馨提示";
	protected TextView titleView;
	/**
	 * Vibrator obtained in onCreate. onResume and onNewIntent fetch it again before vibrating if
	 * it is null.
	 */
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);

		Logger.d(logTag, "Wait to show");

		vibrator = ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE));
		// The pattern alternates off and on times in milliseconds: wait 100, vibrate 400, wait
		// 100, vibrate 400. Repeat index 2 loops from the third entry, so the last
		// wait-and-vibrate pair repeats until cancel is called.
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, 2);
	}

	@Override
	protected void onPause() {
		// Stops the looping vibration whenever the dialog leaves the foreground. onResume starts
		// it again.
		vibrator.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (vibrator == null) {
			vibrator = ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE));
		}
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, 2);
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// When the screen is off, the wake lock turns the display on as it is acquired and is
		// released right away.
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			wl.release();
		}

		if (vibrator == null) {
			vibrator = ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE));
		}
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, 2);
	}

	// 初始化对话框内容
	@Override
	protected void initContent() {
		setContentView(dialogView);
		titleView = dialogView.getTitleView();
		titleView.setText(titleText);

		String contentMsg = "自动关闭热点分享失败，请手动关闭热点";

		// The array allows several tips, each becoming one text view. Here there is just one.
		String[] tips = { contentMsg };
		View subContentView = createTipView(tips);

		dialogView.getConfirmButton().setVisibility(View.VISIBLE);
		dialogView.getConfirmButton().setText("好的");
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

	// 用于提示内容的View
	private View createTipView(String[] textList) {
		LinearLayout subContentView = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		subContentView.setLayoutParams(params);
		subContentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Adds an 8dp gap under each tip. The same params object is shared by every text view
		// built in the loop.
		tvParam.bottomMargin = DensityUtil.dip2px(this, 8);

		for (int i = 0; i < textList.length; i++) {
			TextView tipView = new TextView(this);
			tipView.setText(textList[i]);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tipView.setTextColor(Color.parseColor("#333333"));
			subContentView.addView(tipView);
			tipView.setLayoutParams(tvParam);
		}
		return subContentView;
	}

	@Override
	protected void bindEvents() {
		dialogView.getConfirmButton().setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == dialogView.getConfirmButton()) {
			// The vibration is cancelled before finishing because it repeats until cancelled.
			vibrator.cancel();
			finish();
		}
	}
}
