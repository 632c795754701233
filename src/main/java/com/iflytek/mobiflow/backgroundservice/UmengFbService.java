/*
 * Receives push messages, parses the "body" extra as JSON and routes feedback replies to the user.
 * A reply marked dev_reply is handed to the open feedback screen by broadcast when that screen is
 * in the foreground, or else shown as a vibrating notification that leads to it. A handled reply
 * is recorded as a message click; other payloads are only logged, and JSON errors are logged and
 * dropped.
 */
package com.iflytek.mobiflow.backgroundservice;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.feedback.FeedbackActivity;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityChecker;
import unnamed.Logger;
import unnamed.NotificationFactory;
import unnamed.NotificationHelper2;
import unnamed.PushMessage;

public class UmengFbService extends UmengBaseIntentService {
    private static final String logTag = UmengFbService.class.getName();
    private Context appContext;

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);

        if (appContext == null) {
            appContext = context;
        }

        Logger.verbose(logTag, "intent:" + intent.toString());
        // Messages without a body, or with an empty one, are ignored.
        String message = intent.getStringExtra("body");
        if (!StringUtil.isEmpty(message)) {
            try {
                PushMessage msg = new PushMessage(new JSONObject(message));
                // Only messages with an extra JSON payload reach reply handling.
                if (msg.extraJson != null) {
                    // 处理反馈回复消息
                    JSONObject obj = new JSONObject(msg.extraJson);
                    if (handleFeedbackReply(obj)) {
                        // Clicks are tracked only for messages handled as feedback replies.
                        UTrack.getInstance(context).trackMsgClick(msg);
                        Logger.info(logTag,
                                "Umeng feedback message has been done");
                    } else {
                        // 其他消息处理
                        Logger.info(logTag, "Handle other message:"
                                + msg.extraJson);
                    }
                }
            } catch (JSONException e) {
                Logger.error(logTag, e.toString());
            }
        }
    }

    /**
     * Returns false for anything but a developer reply; otherwise delivers it and returns true.
     */
    private boolean handleFeedbackReply(JSONObject obj) {
        if (obj == null ||!isDevReply(obj)) {
            return false;
        }

        boolean isForeground = ActivityChecker.isAppForeground("com.iflytek.mobiflow", getApplicationContext());

        // The broadcast path needs both the app and the feedback activity in the foreground; any
        // other case falls back to a notification.
        if (isForeground && ActivityChecker.isActivityForeground(FeedbackActivity.class, getApplicationContext())) {
            isForeground = true;
        } else {
            isForeground = false;
        }

        if (isForeground) {
            Intent i = new Intent();
            // Lets the visible feedback screen react to the new reply instead of posting a
            // notification.
            i.setAction(FeedbackActivity.ACTION_NEW_REPLY);
            sendBroadcast(i);
        } else {
            // 通知形式提醒用户有反馈回复

            Intent intent = new Intent("com.iflytek.mobiflow.notification.callback.temp");

            // These extras tell the notification callback what to track, its action id and which
            // activity class to open.
            intent.putExtra(
                    "EXTRA_KEY_NEXT_ACTION",
                    DKeyValue.KEY_FT08001_FT09005_D_TYPE.feed_back_reply.toString());

            intent.putExtra(
                    "PUSH_ACTION_ID",
                    "3002");
            intent.putExtra("PUSH_ACTION_URL",
                    com.iflytek.mobiflow.business.feedback.FeedbackActivity.class
                            .getName());

            try {
                Notification noti = NotificationFactory
                        .getInstance()
                        .createNotification(
                                getApplicationContext(),
                                R.drawable.ic_notify_flow_logo,
                                R.drawable.ic_notify_flow_logo,
                                intent,
                                null,
                                "您的反馈得到了回复：",
                                obj.getString("content"),
                                false);

                noti.defaults |= Notification.DEFAULT_VIBRATE;
                // Fixed id 2002 for feedback replies.
                NotificationHelper2.showNotification(
                        getApplicationContext(), 2002, noti,
                        DKeyValue.KEY_FT08001_FT09005_D_TYPE.feed_back_reply);

            } catch (JSONException e) {

            }
        }

        return true;
    }

    private boolean isDevReply(JSONObject obj) {

        boolean ret = false;

        if (obj != null) {
            try {
                // A developer reply needs a feedback_id field and a type equal to "dev_reply"; a
                // JSON error is logged and counts as not a reply.
                if (obj.has("feedback_id") && obj.has("type") && "dev_reply".equals(obj.getString("type"))) {
                    ret = true;
                }
            } catch (JSONException e) {
                Logger.error(logTag, e.toString());
            }
        }

        return ret;
    }

}
