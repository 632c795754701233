/*
 * Handles result events of type 1033 and ignores null events and any other type. Error code -2
 * shows the event message. Code 0 with a non-empty URL opens the recharge web view. Every outcome
 * other than a successful open passes the error code to the optional RechargeErrorListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyRechargeURL;

public class RechargeResultSubscriber {

	private Context context;

	private RechargeErrorListener listener;

	public interface RechargeErrorListener {
		public void onRechargeFailed(int errorCode);
	}

	public RechargeResultSubscriber(Context c) {
		super();
		context = c;
	}

	public RechargeResultSubscriber(Context c, RechargeErrorListener l) {
		this(c);

		listener = l;
	}


	public void onEventMainThread(BaseResult event) {
		if (event == null) {
			return;
		}

		switch (event.type) {
		case 1033: {
			Logger.error("RechargeSubscriber",
					"resultEvent.mType" + event.type + "|resultEvent.mErrorCode" + event.errorCode);

			boolean isSuccess = false;

			// Code -1 neither shows a toast nor opens a page, but it still reaches the listener
			// below.
			if (-2 == event.errorCode) {
				ToastUtil.show(context, event.message);
			} else if (-1 == event.errorCode) {

			} else if (0 == event.errorCode) {
				if (null != event.data) {
					TelephonyRechargeURL telephonyRechargeURL;

					String rechargeURL;

					// For code 0, event.data must be a TelephonyRechargeURL, otherwise this cast
					// throws ClassCastException.
					telephonyRechargeURL = (TelephonyRechargeURL) event.data;

					rechargeURL = telephonyRechargeURL.getURL();
					if (TextUtils.isEmpty(rechargeURL)) {
						ToastUtil.show(context, "暂不支持该功能");
					} else {
						RechargeWebviewLauncher.openRechargeWebview(context, rechargeURL);
						isSuccess = true;
					}

				}
			}

			// The listener can receive 0 when code 0 brought no data or an empty URL, so an error
			// code of 0 does not by itself mean the web view opened.
			if (!isSuccess && listener != null) {
				listener.onRechargeFailed(event.errorCode);
			}

			break;
		}

		default:
			break;
		}
	}
	


}
