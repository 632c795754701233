/*
 * Shows a dialog asking the user to turn off mobile data to stop data sharing. It has no extras or
 * lifecycle work of its own. initContent sets the title, builds the one-line message as a text
 * view inside a vertical layout and sizes the content area. The confirm button closes the dialog.
 */
package com.iflytek.mobiflow.business.apshare.view;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mobi.ui.activity.BaseDialog;

import unnamed.DensityUtil;

public class WifiAPShareCloseMobileDataDlgActivity extends BaseDialog {
	public static final String logTag = WifiAPShareAutoEndDlgActivity.class
			.getName();
	private static String titleText = "灵犀流量达人温馨提示";
	protected TextView titleView;

	// 初始化对话框内容
	@Override
	protected void initContent() {
		setContentView(dialogView);
		titleView = dialogView.getTitleView();
		titleView.setText(titleText);

		String contentMsg = "请关闭数据网络停止流量分享";

		String[] tips = { contentMsg };
		View subContentView = createTipView(tips);

		dialogView.getConfirmButton().setVisibility(View.VISIBLE);
		dialogView.getConfirmButton().setText("好的");
		// When the content area has a fixed height, it becomes the minimum and the height switches
		// to WRAP_CONTENT, so the message can grow the area.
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
		// Each tip gets 18sp dark grey text and an 8dp bottom margin. One params object is reused
		// for every tip.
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
			finish();
		}
	}

	/**
	 * The new intent is not stored and the content is not rebuilt, so the dialog already showing
	 * stays as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
