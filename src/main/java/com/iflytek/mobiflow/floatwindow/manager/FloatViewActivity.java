/*
 * Shows the traffic_tip layout without a title bar after passing its launching Intent to
 * handleIntent.
 */
package com.iflytek.mobiflow.floatwindow.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;

public class FloatViewActivity extends LogoffFeatureActivity {

	private TextView tipText1, tipText2, tipText3, tipText4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		handleIntent(intent);
		initContentView();
	}

	private void handleIntent(Intent intent) {

	}

	private void initContentView() {
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traffic_tip);
		tipText1 = (TextView) findViewById(R.id.traffic_tip_text1);
		tipText2 = (TextView) findViewById(R.id.traffic_tip_text1);
		tipText3 = (TextView) findViewById(R.id.traffic_tip_text1);
		tipText4 = (TextView) findViewById(R.id.traffic_tip_text1);

	}
}
