/*
 * Shows a shareable summary of the user's data usage: the remaining share of the total picks one
 * of four states (empty, normal, warning, exceeded), and each state sets a title, a content text
 * and a drawable. onCreate fills the views and sets the fields titleText, contentText and
 * attitudeDrawableRes. A later tap on the share button reads those same fields. The tap goes
 * through the handler, which checks that the layout has a real size before calling
 * shareScreenShot. A RESULT_OK coming back for request code 2 hands off to EvaluateManager.
 */
package com.iflytek.mobiflow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.share.ShareUtils;

import unnamed.AccountManager;
import unnamed.FlowDisplayDataStore;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import unnamed.Logger;
import unnamed.EvaluateManager;
import unnamed.ManualSetDialog;
import unnamed.StateTextGetter;
import unnamed.StatisticsDataManager;
import unnamed.ToastUtil;

public class ScreenShotActivity extends LogoffFeatureActivity implements View.OnClickListener{
	private static final String TAG="ScreenShotActivity";
	private LinearLayout screenShotLayout;
	private TextView titleView;
	private TextView contentView;
	private ImageView attitudeImage;
	private String titleText;
	private String contentText;
	private int attitudeDrawableRes;
	/**
	 * Handles only message 1, which the share button sends; any other value is ignored.
	 */
	private Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what){
			case 1:
				if(isViewAvailable(screenShotLayout))
					shareScreenShot();
				else{
					ToastUtil.show(ScreenShotActivity.this, "无法分享");
				}
				// Drops any copies of message 1 still queued, so fast repeated taps open the share
				// screen only once.
				handler.removeMessages(1);  
				break;
			default:
				break;
			}
		}  
	};
	/**
	 * Returns true only when the view exists and both its width and height are above zero; before
	 * layout a view reports 0 for both, so sharing is refused.
	 */
	private boolean isViewAvailable(View mRoot) {
		boolean isavaliable = false;
		if (null == mRoot) {
			Logger.d(TAG, "isViewAvailable method view is null");
		} else {
			int width = mRoot.getWidth();
			int height = mRoot.getHeight();
			if (width <= 0 || height <= 0) {
				Logger.d(TAG, "isViewAvailable method view width or height wouble be zero");
			} else {
				Logger.d(TAG, "isViewAvailable method view is available");
				isavaliable = true;
			}
		}
		return isavaliable;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srceenshot_main);
		findViews();
		// updateFlowAttitude, run from initData, must follow findViews because it writes straight
		// into titleView, contentView and attitudeImage.
		initData();
		initAccountInfo();

	}
	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onResume(){
		super.onResume();

	}
	private void findViews() {
		screenShotLayout=(LinearLayout)findViewById(R.id.screen_shot_layout);
		titleView=(TextView)findViewById(R.id.flow_attitude_title);
		contentView=(TextView)findViewById(R.id.flow_attitude_text);
		attitudeImage=(ImageView)findViewById(R.id.flow_attitude_imageview);
		findViewById(R.id.screen_shot_share_button).setOnClickListener(this);
		findViewById(R.id.share_back_btn).setOnClickListener(this);
	}
	private void initData() {
		updateFlowAttitude();
	}
	/**
	 * 更新流量态度
	 */
	private void updateFlowAttitude(){
		FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
		float usedFlow = data.getUsedFlow();
		float totalFlow = data.getTotalFlow();
		int usedState = data.getUsedState(); 
		int totalState = data.getTotalState(); 
		// Both states must be non-zero before any numbers are trusted; otherwise the screen shows
		// the no-data title, the empty text and the empty drawable.
		if(usedState == 0 || totalState == 0){
			titleText = StateTextGetter.getStateText(this, FlowFormatter.STATE_NO_DATA);
			titleView.setText(titleText);
			showEmptyAttitude();
			attitudeDrawableRes=R.drawable.ic_attitude_empty;
		}else{
			float leftFlow = 0f;
			// With a zero total, any usage at all counts as exceeded; with no usage the empty
			// state is shown instead.
			if(FlowFormatter.isEqual(totalFlow, 0)){		
				if(usedFlow > 0){
					leftFlow = totalFlow - usedFlow-FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
					contentText = StateTextGetter.getStateText(this, FlowFormatter.STATE_USED_UP);
					contentView.setText(contentText);
					showExceedAttitude(String.format("%.2f" ,Math.abs(leftFlow)));
					attitudeDrawableRes=R.drawable.ic_attitude_exceed;
				}else{
					titleText = StateTextGetter.getStateText(this, FlowFormatter.STATE_NO_DATA);
					titleView.setText(titleText);
					showEmptyAttitude();
					attitudeDrawableRes=R.drawable.ic_attitude_empty;
				}
			}else{
				// Remaining flow is the total minus the stored usage minus the recorded statistics
				// sum in megabytes; e.g. total 100, used 70 and a sum of 10 MB give 20, a ratio of
				// 0.20, which is still normal.
				leftFlow = totalFlow - usedFlow-FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
				double temp = leftFlow/totalFlow;
				//正常(20%~100%)
				if((temp >= 0.20) && (temp <= 1.00)){
					contentText = StateTextGetter.getStateText(this, FlowFormatter.STATE_LEFT_80_20);
					contentView.setText(contentText);
					showNormalAttitude(String.format("%.2f" ,Math.abs(leftFlow)));
					attitudeDrawableRes=R.drawable.ic_attitude_nor;
				}
				//告警(0%~20%)
				else if((temp >= 0.00) && (temp < 0.20)){
					contentText = StateTextGetter.getStateText(this, FlowFormatter.STATE_LEFT_20_0);
					contentView.setText(contentText);
					showWarningAttitude(String.format("%.2f" ,Math.abs(leftFlow)));
					attitudeDrawableRes=R.drawable.ic_attitude_warning;
				}
				//超标(0%~)
				else{
					contentText = StateTextGetter.getStateText(this, FlowFormatter.STATE_USED_UP);
					contentView.setText(contentText);
					showExceedAttitude(String.format("%.2f" ,Math.abs(leftFlow)));
					attitudeDrawableRes=R.drawable.ic_attitude_exceed;
				}
			}
		}
		// Every branch above sets attitudeDrawableRes, so the image and the later share URI always
		// match the chosen state.
		attitudeImage.setBackgroundResource(attitudeDrawableRes);
	};
	/**
	 * 显示初始态度
	 */
	private void showEmptyAttitude(){
		SpannableString str = buildClickSpan(getString(R.string.my_flow_attitute_content_empty_format_new),6, 10,ManualSetDialog.class);
		contentText =  str.toString();
		contentView.setText(contentText);
	}
	/**
	 * 设置正常态度
	 */
	private void showNormalAttitude(String leftFlow){
		// Colors from index 7 up to one character past the value; e.g. "12.50" (length 5) is
		// colored from 7 to 13 exclusive.
		SpannableString str = buildColorSpan(String.format(getString(R.string.my_flow_attitute_content_nomal_format_new),leftFlow),7, 7+1+leftFlow.length(),Color.parseColor("#67cb33"));
		titleText =  str.toString();
		titleView.setText(str);
	}
	/**
	 * 设置告警态度
	 */
	private void showWarningAttitude(String leftFlow){
		// Same pattern as the normal state, but the colored range starts at index 5.
		SpannableString str = buildColorSpan(String.format(getString(R.string.my_flow_attitute_content_warning_format_new),leftFlow),5, 5+1+leftFlow.length(),Color.parseColor("#ff9933"));
		titleText =  str.toString();
		titleView.setText(str);
	}
	/**
	 * 设置超标态度
	 */
	private void showExceedAttitude(String value){
		// Same pattern again, starting at index 4.
		SpannableString str = buildColorSpan(String.format(getString(R.string.my_flow_attitute_content_exceed_format_new),value),4, 4+1+value.length(),Color.parseColor("#ff3d32"));
		titleText =  str.toString();
		titleView.setText(str);
	}
	private SpannableString buildColorSpan(String orginalstr, int start, int end, int color){
		SpannableString ss = new SpannableString(orginalstr);
		ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	private SpannableString buildClickSpan(String orginalstr, int start, int end,final Class<?> cls){
		SpannableString ss = new SpannableString(orginalstr);
		ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
				}		
		}, start , end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	private void initAccountInfo() {
		AccountData ad = AccountManager.readAccount();
		if(ad != null){
			String strPhoneNum = ad.getPhoneNumber();
			String strNickName = ad.getNickName();
			// The nickname is shown only when it differs from the phone number; the phone number
			// is always shown, masked.
			if (!strNickName.equals(strPhoneNum)) {
				((TextView)findViewById(R.id.share_main_name)).setText(strNickName);
			}
			((TextView)findViewById(R.id.share_main_phone)).setText(AccountManagerActivity.maskPhoneNumber(strPhoneNum));
		}        
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any visible toast so that it does not stay on screen after the activity leaves
		// the foreground.
		cancelToast();
	}
	private void cancelToast(){
		ToastUtil.cancel();
	}
	private void shareScreenShot(){
		Uri wxShareImagePath=buildShareImageUri();
		// Shares the title and content as separate fields, and also joined with CRLF into one body
		// followed by a download line and link.
		ShareUtils.launchShareActivity(
			    ScreenShotActivity.this,
			    titleText,
			    contentText,
			    wxShareImagePath,
			    titleText+"\r\n"
                +contentText+"\r\n"
                +"点击链接下载灵犀流量达人，清清楚楚你的流量:"+"\nhttp://download.example/flow/",
			    "http://download.example/flow/",
			    null,
			    null,
			    ShareUtils.SHARE_FLOW_TASK);
	}
    private Uri buildShareImageUri(){
		String uriString = String.format(
        		"android.resource://%s/%d",
        		getPackageName(),
        		attitudeDrawableRes
        		);

        return Uri.parse(uriString);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				switch(resultCode){
					case Activity.RESULT_OK:
						EvaluateManager.getInstance(ScreenShotActivity.this).handleShareScene();
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.share_back_btn:
				finish();
				break;
			case R.id.screen_shot_share_button:
				handler.sendEmptyMessage(1);
				break;
		}
	}
	
}
