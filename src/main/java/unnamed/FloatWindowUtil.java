/*
 * Wraps FloatWindowManager2 behind static calls and keeps a persisted on/off preference for the
 * status-bar window. updateFloatWindow either shows the window or refreshes its values.
 */
package unnamed;

import android.content.Context;

/**
 * 浮窗统一调用类，所有调用浮窗的方法集合在这个类里面
 *
 */
public class FloatWindowUtil {
	public static void updateFloatWindow(Context context, double left, double total) {
		// The first call while hidden shows the window with these values; later calls only update
		// the existing view.
		if (FloatWindowManager2.getInstance(context).isShowing()) {
			FloatWindowManager2.getInstance(context).updateProgress(left, total);
		} else {
			FloatWindowManager2.getInstance(context).show(left, total);
		}
	}
	
	public static void hideFloatWindow(Context context) {
		FloatWindowManager2.getInstance(context).hide();
	}

	/**
	 * Reads the stored preference (default false), not the manager's live isShowing, so the two
	 * can disagree.
	 */
	public static boolean isFloatWindowShown() {
		return SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_STATUS_SHOW", false);
	}

	public static void setFloatWindowShown(boolean isShowFloatWindow) {
		SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_STATUS_SHOW", isShowFloatWindow);
	}
}
