/*
 * A settings page for the Wi-Fi prompt switch. The switch's state is stored in SettingsManager
 * under "com.iflytek.mobi.IS_WIFI_PROMPT", which counts as on when unset. onCreate binds the
 * views, shows the stored state, and checks whether the launching intent came from the
 * notification. Toggling flips the stored flag, updates the switch image and label, shows a toast
 * and reports a statistics event. When the page was opened from the notification, the back key and
 * the return button start QueryActivity and finish.
 */
package com.iflytek.mobiflow.safe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.query.QueryActivity;

import unnamed.Logger;
import unnamed.SettingsManager;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

/**
 * 公共wifi提醒主页面
 */
public class CommonWifiActivity extends LogoffFeatureActivity implements
		View.OnClickListener {

	private RelativeLayout titleLayout;
	private ImageView remindSwitch;
	private TextView rightRemindText;
	/**
	 * Set only by checkFromNotification and cleared after redirecting to the main page.
	 */
	private boolean fromNotification = false; // 是否由常驻通知栏来进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate but before setContentView, which is where the feature request
		// has to come.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_wifi_layout);

		findViews();
		initSwitchState();

		checkFromNotification(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 处理back键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result of super is still returned, so the default back handling also runs after
			// any redirect.
			returnToMainIfFromNotification();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.common_wifi_title_rl);
		remindSwitch = (ImageView) findViewById(R.id.wifi_set_noti_remind);
		rightRemindText = (TextView) findViewById(R.id.wifi_remind_title_right);

		remindSwitch.setOnClickListener(this);

		findViewById(R.id.return_btn).setOnClickListener(this);
	}

	/**
	 * 初始化“Wi-Fi智能提示”控件状态
	 */
	private void initSwitchState() {
		Logger.debug("CommonWifiActivity", "初始化Wi-Fi智能提示开关状态");
		// The default true treats a never-saved preference as switched on.
		boolean isChecked = SettingsManager.getInstance().getBoolean(
				"com.iflytek.mobi.IS_WIFI_PROMPT", true);
		if (isChecked) {
			remindSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_switch_on));
			rightRemindText.setText("已开启");
			Logger.debug("CommonWifiActivity", "Wi-Fi智能提示开关为开启");
		} else {
			remindSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_switch_off));
			rightRemindText.setText("已关闭");
			Logger.debug("CommonWifiActivity", "Wi-Fi智能提示开关为关闭");
		}
	}

	private void checkFromNotification(Intent intent) {
		Logger.debug("CommonWifiActivity", "checkIsFromNotification");
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				String from = intent.getExtras().getString("KEY_FROM");
				// True only when the KEY_FROM extra equals "FROM_NOTIFICATION" exactly; missing
				// extras, an empty value or any other value give false.
				fromNotification = ((TextUtils.isEmpty(from) || !from
						.equals("FROM_NOTIFICATION")) ? false : true);
			} else
				fromNotification = false;
		} else
			fromNotification = false;

		Logger.debug("CommonWifiActivity", "是否由常驻通知栏进入页面：" + fromNotification);
	}

	/**
	 * 由常驻通知栏来进入此页面
	 */
	private void returnToMainIfFromNotification() {
		// 若是由常驻通知栏来进入，则跳转到主页面
		if (fromNotification) {
			Logger.debug("CommonWifiActivity", "从常驻通知来进入，跳转到主页面");

			Intent intent = new Intent(this, QueryActivity.class);
			startActivity(intent);

			// Cleared so that a second back press before the activity closes does not start the
			// main page again.
			fromNotification = false;
			finish();
		}
	}

	/**
	 * 切换“Wi-Fi智能提示”开关
	 */
	private void toggleRemindSwitch() {
		Logger.debug("CommonWifiActivity", "onClickRemindSwich()");
		// Reads the stored value rather than the image, so the toggle always follows what is
		// saved.
		boolean isSWifiPrompt = SettingsManager.getInstance().getBoolean(
				"com.iflytek.mobi.IS_WIFI_PROMPT", true);
		if (isSWifiPrompt) {
			remindSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_switch_off));
			rightRemindText.setText("已关闭");
			SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_WIFI_PROMPT",
					false);
			Logger.debug("CommonWifiActivity", "Wi-Fi智能提示已关闭");
			ToastUtil.show(this, "Wi-Fi智能提示已关闭");
			// Turning the switch off reports FT12004; turning it on reports FT12005, with the same
			// d_view value.
			StatisticsReporter
					.report(this,
							"FT12004",
							"d_view",
							DKeyValue.KEY_FT12004_FT12005_D_VIEW.wifi_view
									.toString());
		} else {
			remindSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_switch_on));
			rightRemindText.setText("已开启");
			SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_WIFI_PROMPT",
					true);
			Logger.debug("CommonWifiActivity", "Wi-Fi智能提示已开启");
			ToastUtil.show(this, "Wi-Fi智能提示已开启");
			StatisticsReporter
					.report(this,
							"FT12005",
							"d_view",
							DKeyValue.KEY_FT12004_FT12005_D_VIEW.wifi_view
									.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			returnToMainIfFromNotification();
			// Runs whether or not a redirect happened, so the page always closes.
			finish();
			break;
		case R.id.wifi_set_noti_remind: // 点击，开关“Wi-Fi智能提示”
			toggleRemindSwitch();
			break;
		default:
			break;
		}
	}
}
