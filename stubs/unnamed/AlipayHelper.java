// Stand-in for the Alipay SDK's pay task as the app wraps it: pay(orderInfo) blocks on the calling
// (worker) thread and returns the SDK's result text "resultStatus={..};memo={..};result={..}".
// The payment service can't be reached, so it answers unpaid (6001, user left the payment); only a
// test's own call to setResultStatus makes it answer otherwise.
package unnamed;

import android.app.Activity;

public class AlipayHelper {

	private static String resultStatus = "6001";

	private Activity activity;

	public AlipayHelper(Activity activity) {
		this.activity = activity;
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String payInfo) {
		Logger.info("AlipayHelper", "pay: " + payInfo);
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
