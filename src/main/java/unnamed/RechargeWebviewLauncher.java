/*
 * Opens FlowRechargeWebviewActivity with a "param" bundle holding method "get" and the URL.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.mobiflow.business.recharge.FlowRechargeWebviewActivity;

public class RechargeWebviewLauncher extends BaseHelper {
	public static void openRechargeWebview(Context context, String rechargeUrl) {
		Intent intent = new Intent(context, FlowRechargeWebviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("method", "get");
		bundle.putString("url", rechargeUrl);

		intent.putExtra("param", bundle);
		// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. CLEAR_TOP with
		// SINGLE_TOP delivers the intent to an existing instance instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}
