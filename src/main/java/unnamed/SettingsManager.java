/*
 * Holds app settings on top of PreferenceBase as a singleton that only exists after init has run.
 * The constructor records the files path, builds a user-info path under it and registers default
 * values for several keys. The typed getters and setters read and write those keys through the
 * current singleton.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class SettingsManager extends PreferenceBase {
	private Context context;
	private static SettingsManager instance = null;

	private String filesPath;
	private String userInfoPath;


	/**
	 * Defaults go into the inherited defaultValues map. Keys that are later read as booleans are
	 * registered here with 1 or 0.
	 */
	private SettingsManager(Context context) {
		super(context);

		initPaths(context);
		this.context = context;

		// 默认配置值
		defaultValues.put("com.iflytek.mobiAUTO_SHOW_UPDATE_INTERVAL_DAY", 1);
		defaultValues.put("ACCOUNT_OFFLINE_VALIATE_TIME", 15);
		defaultValues.put("ISLOGIN", 0);
		defaultValues.put("APP_FLOW_REMIND", 1);
		defaultValues.put("NOTIFY_STATUS_REMIND", 1);
		defaultValues.put("com.iflytek.mobi.IS_ADD_SUBCARD", 0);
	}

	/**
	 * userInfoPath is the app's files directory joined with "user_info" by the platform separator.
	 */
	private void initPaths(Context context) {
		filesPath = context.getFilesDir().getAbsolutePath();
		userInfoPath = filesPath + File.separator + "user_info";
	}

	/**
	 * getInstance returns null until this has run, and each call replaces the instance with a new
	 * one built on the application context.
	 */
	public static synchronized void init(Context context) {
		instance = new SettingsManager(context.getApplicationContext());
	}

	public static SettingsManager getInstance() {
		return instance;
	}

	public boolean isNotifyStatusRemind() {
		// These accessors go through getInstance() rather than this, so they act on whichever
		// instance init created last.
		return getInstance().getBoolean("NOTIFY_STATUS_REMIND");
	}

	public void setNotifyStatusRemind(boolean bAlwaysNotify) {
		getInstance().putBoolean("NOTIFY_STATUS_REMIND", bAlwaysNotify);
	}

	public boolean isAddSubCard() {
		return getInstance().getBoolean("com.iflytek.mobi.IS_ADD_SUBCARD");
	}

	public void setAddSubCard(boolean add) {
		getInstance().putBoolean("com.iflytek.mobi.IS_ADD_SUBCARD", add);
	}


	public boolean isAppFlowRemind() {
		return getInstance().getBoolean("APP_FLOW_REMIND");
	}

	public void setAppFlowRemind(boolean bAppFlowRemindNotify) {
		getInstance().putBoolean("APP_FLOW_REMIND", bAppFlowRemindNotify);
	}

}
