package unnamed;

import com.iflytek.guardstationlib.webview.CreditActivity;

/**
 * 积分商城页面的开关：是否显示分享按钮，积分是否需要刷新
 */
public class CreditWebHelper {

	private static boolean needsRefresh = false;

	public static void setShowShareButton(boolean show) {
		CreditActivity.showShareButton = show;
	}

	public static boolean needsRefresh() {
		return needsRefresh;
	}

	public static void setNeedsRefresh(boolean refresh) {
		needsRefresh = refresh;
	}
}
