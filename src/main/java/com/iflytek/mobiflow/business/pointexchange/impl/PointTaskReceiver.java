/*
 * Handles one broadcast action that carries a "method" extra. "share" opens the campaign share
 * dialog, and "app_install" starts DownloadAppActivity with a class id and name read from a JSON
 * "extra". Any other action, or a missing or unknown method, is ignored.
 */
package com.iflytek.mobiflow.business.pointexchange.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;
import com.iflytek.share.FriendShareActivity;
import com.iflytek.suggest.DownloadAppActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CampaignShareHelper;
import unnamed.Logger;

/**
 * <p>
 * 广播接收器,响应应分享请求和app安装请求
 * </p>
 */
public class PointTaskReceiver extends BroadcastReceiver {

	/**
	 * Only broadcasts with exactly this action are handled.
	 */
	private String action = "com.iflytek.mobiflow.pointtask";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (action.equals(intent.getAction())) {
			String method = intent.getStringExtra("method");
			if(!TextUtils.isEmpty(method)) {
				// 分享应用的广播ation
				if (method.equalsIgnoreCase("share")) {
					String from = intent.getStringExtra("from");
					// point_task is the fallback source. valueOf throws IllegalArgumentException
					// for an unknown name and NullPointerException when "from" is missing, and
					// both are caught so the default stays.
					DKeyValue.KEY_FT03003_D_FROM type = DKeyValue.KEY_FT03003_D_FROM.point_task;
					try {
						type = DKeyValue.KEY_FT03003_D_FROM.valueOf(from);
					} catch (IllegalArgumentException e) {
					} catch (NullPointerException e) {
					}
					CampaignShareHelper.getInstance(context.getApplicationContext()).showShareDialog(FriendShareActivity.class, 
							OperationCampginLocalId.TASK_SHARE_DIALOGS.mId, type);
				}else if ("app_install".equals(method)) {
					startDownloadApp(context, intent);
				}
			}
		}
	}

	/**
	 * Example: extra {"class_id":5,"class_name":"tools"} starts DownloadAppActivity with class_id
	 * 5 and class_name "tools". A missing class_id becomes 0, and a missing or empty class_name
	 * means nothing is started.
	 */
	private void startDownloadApp(Context context, Intent intent) {
		String extra = intent.getStringExtra("extra");
		if(!TextUtils.isEmpty(extra)) {
			try {
				JSONObject obj = new JSONObject(extra);
				int classId = obj.optInt("class_id");
				String className = obj.optString("class_name");
				if(!TextUtils.isEmpty(className)) {
					Bundle bd = new Bundle();
					bd.putInt("class_id", classId);
					bd.putString("class_name", className);

					Intent directIntent = new Intent(context, DownloadAppActivity.class);
					directIntent.putExtras(bd);
					// NEW_TASK is needed because the receiver's context is not an Activity.
					// CLEAR_TOP with SINGLE_TOP reuses an existing DownloadAppActivity on top of
					// the stack instead of stacking a second one.
					directIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(directIntent);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and no activity is started.
				Logger.e("PointTaskReceiver", e.getMessage());
			}
		}
	}
}
