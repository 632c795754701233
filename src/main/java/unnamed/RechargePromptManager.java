/*
 * Starts a recharge-URL query through TelephonyFlowManager after checking the network, and shows a
 * loading dialog that cannot be cancelled while waiting. Showing the dialog schedules a timeout
 * message. If the dialog is still up 10 seconds later, timeoutHandler closes it and shows a
 * timeout toast. dismissLoadingDialog lets other code close it sooner.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.R;

public class RechargePromptManager {
	private final String TAG = "RechargePromptManager";

	private Context context;

	private Dialog loadingDialog;

	private final int MSG_TIMEOUT = 0;

	/*
	 * 主要用于加载超时的处理，如果接口方10s钟内没有返回超值机制，则就修改界面了。
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT: {
				// If the dialog was already dismissed, the timeout has no effect.
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						// 弹出toast
						ToastUtil.show(context, context.getString(R.string.get_recharge_url_timeout_error));
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	public RechargePromptManager(Context c) {
		context = c;
	}

	/**
	 * 为主卡充值
	 */
	public void startRecharge() {
		if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
			/*
			 * 1. 出现请稍后弹出框，并设置10s超时的机制。 2. 获取登陆信息。 3. 使用登陆信息获取充值地址。
			 */
			showLoadingDialog();

			// When logged out, the query is made with null account data.
			if(AccountManager.isLoggedIn()) {
				AccountData accountData = AccountManager.readAccount();
				TelephonyFlowManager.getInstance(context).queryRechargeUrl(context, accountData);
			} else {
				TelephonyFlowManager.getInstance(context).queryRechargeUrl(context, null);
			}
		} else {
			// 当前网络不可用
			ToastUtil.show(context, "网络不给力，检查网络后重试");
		}

	}

	/**
	 * 给子卡充值
	 * 
	 * @param mainCardAccount
	 * @param subCardAccount
	 */
	public void startSubAccountRecharge(AccountData mainCardAccount, AccountData subCardAccount) {
		if(NetworkUtil.getInstance(context).isNetworkAvailable()) {
			showLoadingDialog();

			TelephonyFlowManager.getInstance(context).queryRechargeUrlForSub(context, mainCardAccount, subCardAccount);
		} else {
			ToastUtil.show(context, "网络不给力，检查网络后重试");
		}
	}


	/**
	 * 弹出等待对话框
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, context.getString(R.string.get_recharge_url_hint));
			loadingDialog.setCancelable(false);
		} else {
			// Returns early while the dialog is showing, without restarting the timer, so repeated
			// calls keep the first deadline.
			if (loadingDialog.isShowing()) {
				return;
			}
		}
		
		loadingDialog.show();

		// Removing the pending message first means only one 10 * 1000 = 10,000 ms countdown runs
		// for each time the dialog is shown.
		timeoutHandler.removeMessages(MSG_TIMEOUT);
		timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10 * 1000);

	}

	/**
	 * 取消加载框
	 */
	public void dismissLoadingDialog() {
		// The queued timeout is left in place. When it fires, it finds the dialog hidden and does
		// nothing.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
}
