/*
 * Entry activity for the IWXAPI SDK callbacks. On each launch or new intent it hands the intent to
 * the API, which calls back onReq or onResp on this activity. A request of type 3 forwards the
 * current intent's extras to FriendShareActivity. A response shows a toast for its error code.
 * Either path then finishes this activity.
 */
package com.iflytek.mobiflow.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.share.FriendShareActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends LogoffFeatureActivity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API instance is created, registered, and then used to handle the intent in that
		// order, because the later steps use the instance.
		this.wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		this.wxApi.registerApp(APP_ID);
		this.wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent matters because openFriendShare copies extras from
		// getIntent(), which must be the newest intent.
		this.setIntent(intent);
		this.wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only request type 3 is acted on; every other type is ignored and the activity stays
		// open.
		switch (req.getType()) {
		case 3:
			this.openFriendShare();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;

		// Any code other than the three listed ones maps to the unknown-error string.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		this.finish();
	}

	private void openFriendShare() {
		Intent intent = new Intent(this, FriendShareActivity.class);
		// All extras of the current intent are carried over, so the share screen gets the same
		// request data.
		intent.putExtras(this.getIntent());

		startActivity(intent);
		this.finish();
	}

}
