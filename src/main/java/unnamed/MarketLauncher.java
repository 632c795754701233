/*
 * Opens an app-store page for one fixed package. It first asks the PackageManager which activities
 * can handle a market URI and caches them in resolveInfos. It then walks the configured channel
 * list in order and launches the first entry whose package and activity name match a cached
 * activity. If no market is installed or nothing matches, it falls back to a web page.
 * isPackageInstalled must run before matchesChannel, because the match reads the cached list.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class MarketLauncher implements MarketLaunchable {
	private Context context;
	private ChannelSet marketList;// 渠道信息集合
	/**
	 * Shared state between isPackageInstalled and matchesChannel; it stays null until the first
	 * install check.
	 */
	private List<ResolveInfo> resolveInfos;

	/**
	 * 默认构造方法
	 */
	public MarketLauncher(Context context) {
		this.context = context;
		this.marketList = ChannelSet.getInstance(context);
	}

	/**
	 * 检查是否已经安装有渠道
	 */
	public boolean isPackageInstalled(String pkgName) {
		// Also stores the matching activities in resolveInfos; evaluate and matchesChannel
		// read that list, so this call must come first.
		Intent intent = buildMarketIntent(pkgName);
		resolveInfos = context.getPackageManager().queryIntentActivities(intent,
				0);
		return resolveInfos.size() > 0;
	}

	/**
	 * 创建应用商店的Intent
	 */
	public Intent buildMarketIntent(String pkgName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme is used so the query only returns activities that can open store
		// detail pages.
		intent.setData(Uri.parse("market://details?id=" + pkgName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void evaluate() {// 启动应用超市
		if (!isPackageInstalled("com.iflytek.mobiflow")) {
			Logger.debug("GoodEvaluation", "launch default market");
			startMarketActivity(buildWebMarketIntent());
		} else {
			// Guards against a cached list that is empty after the install check.
			if (resolveInfos == null || resolveInfos.size() < 1)
				return;
			Logger.debug("GoodEvaluation", "launch channel market");

			String channelId = AppInfo2
					.getInstance(context).getChannelId();

			Logger.info("GoodEvaluation", "launchMarketGrade channelId:"
					+ channelId);
			// 按优先级匹配已安装的渠道市场，未匹配到则打开网页版市场
			for (int i = 1; i <= marketList.getChannelMap().size(); i++) {
				ChannelInfo channelInfo = marketList.getChannelList().get(
						(i - 1));
				// A priority of -1 marks an entry that is never matched.
				if (channelInfo != null
						&& channelInfo.getPriority() == -1) {
					continue;
				} else if (channelInfo != null && matchesChannel(channelInfo)) {
					Logger.debug("GoodEvaluation", "launch priority market");
					startMarketActivity(buildChannelIntent(channelInfo));
					return;
				} else if (i == marketList.getChannelMap().size()) {
					startMarketActivity(buildWebMarketIntent());
					return;
				}
			}
			startMarketActivity(buildWebMarketIntent());

		}
	}

	/**
	 * 构建渠道Intent
	 */
	public Intent buildChannelIntent(ChannelInfo channelInfo) {
		if (channelInfo == null) {
			return null;
		}
		Uri uri = Uri.parse("market://details?id=com.iflytek.mobiflow");
		// A support value of 0 switches the data to an https store URL while still targeting the
		// channel's activity.
		if (channelInfo.getSupport() == 0) {
			uri = Uri.parse("https://market.android.com/details?id=com.iflytek.mobiflow");
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		// The activity name comes from the index that matchesChannel stored, so that call must
		// come first or the index may point to a different name.
		ComponentName cn = new ComponentName(channelInfo.getPackageName(),
				channelInfo.getChannelNames().get(
						channelInfo.getSelectChannel()));
		it.setComponent(cn);
		it.setData(uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return it;
	}

	/**
	 * 构建网页版的应用市场Intent
	 */
	public Intent buildWebMarketIntent() {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(Uri.parse("http://www.wandoujia.com/apps/com.iflytek.mobiflow?utm_source=share_intent&utm_campaign=app&utm_medium=p4"));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return it;
	}

	/**
	 * 判断与传入的渠道是否相同
	 */
	public boolean matchesChannel(ChannelInfo channelInfo) {
		if (channelInfo == null) {
			return false;
		}

		// Each cached activity is compared against every channel name until both the package and
		// the activity name match, ignoring case.
		for (ResolveInfo resolve : resolveInfos) {
			boolean IsPackage = false;
			boolean IsName = false;
			if ((channelInfo.getPackageName() != null)
					&& (channelInfo.getPackageName()
							.equalsIgnoreCase(resolve.activityInfo.packageName))) {
				IsPackage = true;
			} else {
				IsPackage = false;
			}
			if (channelInfo.getChannelNames() != null) {
				for (int i = 0; i < channelInfo.getChannelNames().size(); i++) {
					String name = channelInfo.getChannelNames().get(i);

					if (name.equalsIgnoreCase(resolve.activityInfo.name)) {
						IsName = true;
					} else {
						IsName = false;
					}

					// The index is recorded for every name tried, not only matches. On success it
					// points to the matching name; on failure it is left at the last name tried.
					channelInfo.setSelectChannel(i);
					if (IsPackage && IsName) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 开启Activity
	 * 
	 * @param it
	 *            要开启Activity的Intent
	 */
	public void startMarketActivity(Intent it) {
		// A missing handler is only logged, so the caller gets no signal that nothing opened.
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			Logger.info("GoodEvaluation",
					"can not open Acticity:" + e.toString());
		}
	}

}
