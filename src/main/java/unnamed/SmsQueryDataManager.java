/*
 * Starts an SMS query by reading the stored attribution and brand. When either is missing on a
 * foreground query, it opens the operator dialog and sends once that dialog closes; otherwise it
 * sends straight away. sendQueryMessages matches a province from the attribution and fetches the
 * number and message for that province and brand. It then sends each message part, records the
 * request in settings and hands the data to one shared SmsQueryUploadManager that watches for
 * replies. Progress goes out as QueryStateEvent posts on EventBus, and each failure before sending
 * posts state 3.
 */
package unnamed;

import android.content.Context;

import com.iflytek.blc.util.StringUtil;

import de.greenrobot.event.EventBus;

public class SmsQueryDataManager {

	private static ChooseOperationMainDialog chooseDialog;
	/**
	 * These static fields are refreshed by loadSavedInfo on each startQuery; planName holds the
	 * brand, not the operator.
	 */
	protected static String planName;
	protected static String attribution;

	private static SmsQueryUploadManager uploadManager = null;

	protected static boolean startQuery(final Context pContext, boolean isBackground) {
		boolean ret = true;

		loadSavedInfo();

		// Only null is checked here; an empty attribution still takes this branch and then fails
		// in matchProvince, which leads to state 3.
		if (null != attribution && null != planName) {
			EventBus.getDefault().post(new QueryStateEvent(QueryStateEvent.STATE.SESSION_START));

			sendQueryMessages(pContext, planName, attribution);

		} else if (isBackground) {
			ret = false;

		} else {

			// The dialog calls onConfirm when it closes, by its button or the back key, so the
			// query then runs with whatever is stored, even values that are still missing.
			startChoosePlanDialog(pContext, new DialogCallback() {

				@Override
				public void onCancel() {

				}

				@Override
				public void onConfirm() {
					EventBus.getDefault().post(new QueryStateEvent(QueryStateEvent.STATE.SESSION_START));
					// The brand and attribution are read again because the user may have just picked them.
					sendQueryMessages(pContext, AccountManager.getUserBrand(), AccountManager.getUserAttribution());
				}
			});
		}

		return ret;
	}

	public static void showChoosePlanDialog(Context pContext, DialogCallback pListener) {
		startChoosePlanDialog(pContext, pListener);
	}


	private static void startChoosePlanDialog(Context pContext, DialogCallback pListener) {
		Logger.debug("SmsQueryDataManager", "methodName: startChoosePlanDialoginfo : showPlanDialog");

		// A new dialog is created, and the callback replaced, only when none exists or the
		// previous one is no longer showing; otherwise pListener is ignored.
		if (chooseDialog == null || !chooseDialog.isShowing()) {
			chooseDialog = new ChooseOperationMainDialog(pContext);
			ChooseOperationMainDialog.setDialogListener(pListener);
			chooseDialog.show();
		}

	}

	private static void loadSavedInfo() {
		attribution = AccountManager.getUserAttribution();
		planName = AccountManager.getUserBrand();
	}

	static void sendQueryMessages(final Context pContext, String pPlanName, String pAttribution) {

		Logger.debug("SmsQueryDataManager", "methodName: sendMessageinfo : prepare send params: "
				+ "[ planName: " + pPlanName + " attribution: " + pAttribution + "]");

		String province = matchProvince(pAttribution);
		// Nothing is sent when the brand is null or the attribution matches no known area; the
		// session then ends as a failed send.
		if (null == pPlanName || null == province) {
			EventBus.getDefault().post(new QueryStateEvent(3));
			return;
		}

		SmsMessage messageData = requestMessageData(pContext, pPlanName, province);
		if (null == messageData || null == messageData.number || null == messageData.message) {
			EventBus.getDefault().post(new QueryStateEvent(3));
			return;
		}

		String number = messageData.number;
		// With a colon, the second part is used only when the first part is exactly the literal
		// compared, otherwise the first part; a number without a colon is kept whole.
		String[] splitStr = number.split(":");

		if (splitStr.length > 1) {
			if (splitStr[0].equals("10011")) {
				number = splitStr[1];
			} else {
				number = splitStr[0];
			}
		}
		String message = messageData.message;

		// For example, "-1:-1" reduces to empty, so the fixed code 1071 is sent once instead;
		// "A:-1" keeps its content and goes on unchanged.
		String newMessage = message.replace("-1", "");
		newMessage = newMessage.replace(":", "");

		if (StringUtil.isEmpty(newMessage)) {
			message = "1071";
		}

		String[] smsMessages = message.split(":");

		for (String sendMessage : smsMessages) {
			Logger.debug("SmsQueryDataManager", "methodName: sendMessage info: start send params: "
					+ "[ number: " + number + " message: " + sendMessage + "]");
			// Parts equal to -1 are never sent; for example, "A:-1:B" sends A and then B to the
			// same number.
			if (!"-1".equals(sendMessage)) {
				SmsSendUtils.sendSms(pContext, number, sendMessage);
			}
		}

		// The raw, unsplit number and message are stored; the response fields are reset to NA
		// until the upload manager records a reply.
		SettingsManager.getInstance().putBoolean("com.iflytek.mobi.SETTING_LAST_QUERY_IS_MESSAGE", true);
		SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_REQ_NUMBER", messageData.number);
		SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_REQ_MESSAGE", messageData.message);
		SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_RESP_NUMBER", "NA");
		SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_RESP_MESSAGE", "NA");

		// Created with the first caller's context and reused for every later query.
		if (uploadManager == null) {
			uploadManager = new SmsQueryUploadManager(pContext);
		}
		uploadManager.startWatching(messageData);
	}


	private static SmsMessage requestMessageData(Context pContext, String pPlanName, String pProvince) {

		return SmsQueryCodeManager.getSmsQueryCode(pContext, pProvince, 1, pPlanName);
	}

	private static String matchProvince(String pAttribution) {
		String match = null;
		if (StringUtil.isEmpty(pAttribution)) {
			return match;
		}
		// The first area name contained in the attribution wins, in getAreaNames order; a null or
		// empty attribution, or no match, returns null.
		if (OperatorInfoManager.getAreaNames() != null && OperatorInfoManager.getAreaNames().length > 0) {
			String[] areaNames = OperatorInfoManager.getAreaNames();
			for (String areaName : areaNames) {
				if (pAttribution.contains(areaName)) {
					match = areaName;
					break;
				}
			}
		}
		return match;
	}


	public interface DialogCallback {
		void onConfirm();
		void onCancel();
	}

}
