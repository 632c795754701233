/*
 * Sends one SMS text in the background and turns a failed send into QueryStateEvent state 3.
 * sendSms registers a one-shot receiver for the SENT_SMS_ACTION broadcast before it hands the send
 * to TaskExecutor, so the send result cannot arrive before anything listens. The send attaches
 * sent and delivery PendingIntents, and the receiver posts the failure event for any result other
 * than OK.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 发送短信工具类
 */
public class SmsSendUtils {
	/**
	 * A result receiver is registered on each call with a non-empty message, and the send itself runs on the executor.
	 */
	public static void sendSms(final Context pContext, final String phoneNumber, final String message) {
		Logger.info("SmsSendUtils", "sendSMS begin");

		if (!TextUtils.isEmpty(message)) {
			registerSendResultReceiver(pContext);
		}
		TaskExecutor.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Every call builds broadcast PendingIntents with request code 0 and the same
				// actions, so Android returns one shared token per action; no receiver for the
				// delivery action is registered in this class.
				PendingIntent sentPI = null;
				PendingIntent deliverPI = null;

				Intent sentIntent = new Intent("SENT_SMS_ACTION");
				sentPI = PendingIntent.getBroadcast(pContext, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
				Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
				deliverPI = PendingIntent.getBroadcast(pContext, 0, deliverIntent, PendingIntent.FLAG_IMMUTABLE);

				SmsManager sms = null;
				sms = SmsManager.getDefault();
				// An empty message skips the send, matching the skipped receiver registration
				// above.
				if(null != sms && null != sentPI && null != deliverPI && !TextUtils.isEmpty(message)){
					try{
						// Text over 70 characters is split by SmsManager and each part is sent
						// with the same PendingIntents, so each part can fire its own SENT
						// broadcast.
						if (message.length() > 70) {
							List<String> msgs = sms.divideMessage(message);
							for (String msg : msgs) {
								sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliverPI);
							}
						} else {
							sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
						}
					}catch (SecurityException e){
						try {
							sentPI.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
						} catch (PendingIntent.CanceledException ce) {
							EventBus.getDefault().post(new QueryStateEvent(3));
						}
					}catch (NullPointerException e){
						// A NullPointerException from the send is retried once as a divided send.
						List<String> msgs = sms.divideMessage(message);
						for (String msg : msgs) {
							sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliverPI);
						}
					}
				}
			}
		});


	}

	/**
	 * 注册发送广播，检测发送状态
	 */
	private static void registerSendResultReceiver(Context context) {
		Logger.info("SmsSendUtils", "registerSmsReceiver begin");
		// The receiver unregisters itself after the first sent result. A generic failure opens the
		// SMS permission dialog; any failure ends the query as a failed send.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent mIntent) {
				Logger.info("SmsSendUtils", "code:" + getResultCode());
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Logger.info("SmsSendUtils", "Activity.RESULT_OK");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Logger.info("SmsSendUtils", "Activity.RESULT_ERROR_RADIO_OFF");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Logger.info("SmsSendUtils", "Activity.RESULT_ERROR_NULL_PDU");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Logger.info("SmsSendUtils", "Activity.RESULT_ERROR_NO_SERVICE");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Logger.info("SmsSendUtils", "Activity.RESULT_ERROR_GENERIC_FAILURE");
						PermissionDialogHelper.getInstance().showPermissionDialog(mContext, "sms");
						break;
					default:
						break;
				}
				// Every code other than OK, listed above or not, posts state 3.
				if (getResultCode() != Activity.RESULT_OK) {
					EventBus.getDefault().post(new QueryStateEvent(3));
				}
				// Each sendSms call with text registers another receiver, so several can wait at
				// once; each one handles only the first SENT broadcast it receives.
				mContext.unregisterReceiver(this);
			}

		};
		// RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, new IntentFilter("SENT_SMS_ACTION"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter("SENT_SMS_ACTION"));
		}
	}
}
