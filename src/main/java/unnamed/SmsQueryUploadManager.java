/*
 * Collects the reply SMS after a query is sent and uploads them. startWatching resets state,
 * registers a ContentObserver on the SMS provider and schedules a session end after 105 seconds.
 * The observer callback forwards messages from the query number, dated 0 to 120 seconds after the
 * start, to a Handler on the main looper. The first collected body schedules an upload 15 seconds
 * later, which joins all distinct bodies and sends them with the account to TelephonyFlowManager.
 * The upload then stops observing. Handler and observer share messageData, pendingBodies and
 * startTime under a lock on this instance.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.business.account.data.AccountData;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsQueryUploadManager {
	private final UploadHandler uploadHandler;
	private final Context context;
	private SmsMessage messageData;
	private SmsContentObserver contentObserver;
	/**
	 * Holds the distinct reply bodies of the current session in arrival order; an empty list means
	 * no upload is scheduled yet.
	 */
	private List<String> pendingBodies = new ArrayList<String>();
	private Date startTime;

	public SmsQueryUploadManager(Context pContext) {
		contentObserver = new SmsContentObserver(pContext, smsObserverCallback);
		context = pContext;
		uploadHandler = new UploadHandler(context.getMainLooper());
	}

	public void startWatching(SmsMessage pMessageData) {
		if (null != pMessageData) {
			synchronized (SmsQueryUploadManager.this) {
				messageData = pMessageData;
				pendingBodies.clear();
				// A new session removes every message of the previous one, so an old timeout or
				// upload cannot act on the new session.
				uploadHandler.cancelPendingMessages();
				uploadHandler.sendEmptyMessageDelayed(UploadHandler.MSG_SESSION_END, 105000);
				String url = "content://sms/";
				Uri message = Uri.parse(url);
				// Unregistering first keeps a repeated startWatching from registering the same
				// observer twice.
				context.getContentResolver().unregisterContentObserver(contentObserver);
				context.getContentResolver().registerContentObserver(message, true, contentObserver);
				// This is the start of the 0 to 120 second window checked in the observer
				// callback.
				startTime = new Date(System.currentTimeMillis());
			}
		}
	}

	class UploadHandler extends Handler {
		public static final int MSG_ITEM_IN = 1;
		public static final int MSG_LOST_REPONSE_HANDLE = 2;
		public static final int MSG_LOST_REPONSE_HANDLE_END = 3;
		public static final int MSG_SESSION_END = 4;

		UploadHandler(Looper pLooper) {
			super(pLooper);
		}

		public void cancelPendingMessages() {
			uploadHandler.removeMessages(MSG_ITEM_IN);
			uploadHandler.removeMessages(MSG_LOST_REPONSE_HANDLE_END);
			uploadHandler.removeMessages(MSG_LOST_REPONSE_HANDLE);
			uploadHandler.removeMessages(MSG_SESSION_END);
		}

		@Override
		public void handleMessage(Message msg) {

			synchronized (SmsQueryUploadManager.this) {
				if (MSG_ITEM_IN == msg.what) {
					// Only the first body of a session schedules the upload, 15 seconds after it;
					// later bodies join the same batch. For example, replies at 10 s and 20 s are
					// both uploaded at 25 s.
					if (pendingBodies.size() == 0) {
						uploadHandler.sendEmptyMessageDelayed(MSG_LOST_REPONSE_HANDLE, 15000);
					}
					SmsInfo2 smsInfo = (SmsInfo2) msg.obj;
					if (!pendingBodies.contains(smsInfo.getBody())) {
						pendingBodies.add(smsInfo.getBody());
					}
					// If a body arrives before a queued END runs, that END is removed, so the
					// observer stays registered until the session end.
					uploadHandler.removeMessages(MSG_LOST_REPONSE_HANDLE_END);
				} else if (MSG_LOST_REPONSE_HANDLE == msg.what) {
					StringBuilder joinedBodies = new StringBuilder();

					// The bodies are joined with this separator between them, with none before the
					// first.
					final String split = "==example==";
					String appendText = "";
					for (String body : pendingBodies) {
						Logger.debug("SmsQueryUploadManager", "prepare upload sms: " + appendText + body);
						joinedBodies.append(appendText + body);
						appendText = split;
					}

					AccountData mainAccount = AccountManager.readAccount();

					// Without a stored account, nothing is uploaded or recorded, yet END still
					// follows and stops observing.
					if(null != mainAccount){
						TelephonyFlowManager.getInstance(context.getApplicationContext()).requestFlowOrder(context,	mainAccount, joinedBodies.toString(), messageData.number, messageData.number);
						//记录查询到的号码信息
						SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_RESP_NUMBER", messageData.number);
						SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_RESP_MESSAGE", joinedBodies.toString());
					}


					uploadHandler.sendEmptyMessage(MSG_LOST_REPONSE_HANDLE_END);
				} else if (MSG_LOST_REPONSE_HANDLE_END == msg.what) {
					// Removing the session end means no SESSION_END event is posted for a session
					// that reached an upload.
					uploadHandler.removeMessages(MSG_SESSION_END);
					context.getContentResolver().unregisterContentObserver(contentObserver);
					pendingBodies.clear();
				} else if (MSG_SESSION_END == msg.what) {
					// At 105 seconds any upload still waiting is dropped; for example, a first
					// reply at 100 s would have been uploaded at 115 s and never is.
					uploadHandler.removeMessages(MSG_LOST_REPONSE_HANDLE);
					EventBus.getDefault().post(new QueryStateEvent(QueryStateEvent.STATE.SESSION_END));
					context.getContentResolver().unregisterContentObserver(contentObserver);
					pendingBodies.clear();
				}
			}
		}
	}

	private SmsContentObserver.Callback smsObserverCallback = new SmsContentObserver.Callback() {
		@Override
		public void onSmsReceived(int protol, SmsInfo2 smsInfo) {
			Date smsDate;

			Logger.debug("SmsQueryUploadManager", "methodName: sSMSContentObserverparams: smsInfo: " + smsInfo.toString());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// An SMS whose date does not parse in this pattern is ignored.
				smsDate = dateFormat.parse(smsInfo.getDate());
			} catch (ParseException e) {
				Logger.error("SmsQueryUploadManager", "sms date parse error.");
				return;
			}

			Logger.debug("SmsQueryUploadManager", "methodName: sSMSContentObserverparams: smsInfo: " + smsInfo.toString());
			synchronized (SmsQueryUploadManager.this) {

				boolean needUpload = false;
				// messageData.number is the raw number, so with the colon form a sender matching
				// either part passes this substring test.
				if (null != messageData.number && messageData.number.contains(smsInfo.getAddress())) {
					if (null != smsDate && null != startTime) {
						// t compares an SMS time with whole seconds only against a millisecond
						// start time; only 0 to 120000 ms counts.
						Long t = smsDate.getTime() - startTime.getTime();
						if (0 <= t && 120000 >= t) {
							needUpload = true;
						}
					}
				}

				if (needUpload) {
					Message msg = uploadHandler.obtainMessage(UploadHandler.MSG_ITEM_IN, smsInfo);
					uploadHandler.sendMessage(msg);
				}
			}
		}
	};
}
