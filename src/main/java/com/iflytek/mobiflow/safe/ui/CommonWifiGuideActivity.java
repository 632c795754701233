/*
 * A guide dialog that can be dismissed only by its close area or its acknowledgement button, both
 * of which finish the activity. It disables the base class's logoff feature and, on API 11 and
 * above, stops touches outside the window from closing it.
 */
package com.iflytek.mobiflow.safe.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.mobi.ui.activity.BaseActivity;
import com.iflytek.mobiflow.R;

/**
 * 公共wifi引导页面
 */
public class CommonWifiGuideActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout closeLayout;
	private Button knownButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLogoffEnabled(false);
		// setFinishOnTouchOutside exists only from API 11 on, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) { // 3.0以上，点击窗口外不关闭
			setFinishOnTouchOutside(false);
		}
		setContentView(R.layout.common_wifi_guide);

		closeLayout = (LinearLayout) findViewById(R.id.common_wifi_close_btn);
		knownButton = (Button) findViewById(R.id.id_kown_btn);
		closeLayout.setOnClickListener(this);
		knownButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_wifi_close_btn:
		// Both ids fall through to the same finish call.
		case R.id.id_kown_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
