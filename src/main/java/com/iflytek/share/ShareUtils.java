/*
 * Builds and dispatches share requests. The launch methods pack content, URLs, image URIs, a fixed
 * text/plain type list and a source tag into intent extras under the EXTRA_ keys, then start a
 * share screen. FriendShareActivity calls queryShareApps to list ACTION_SEND targets and
 * filterByPackages to pick the preferred ones. sendToApp then delivers the pick, either as an
 * explicit ACTION_SEND intent or, for the two com.tencent.mm UI classes when WeChatShareUtils is
 * available, through shareByScene. shareByScene uses resolveShareType to choose a text, image or
 * web-page share.
 */
package com.iflytek.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.mobiflow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.AppInfo3;
import unnamed.WeChatShareUtils;

public class ShareUtils {
	public static final String EXTRA_FRIEND_SHARE_CONTENT = "friend_share_content";
	public static final String EXTRA_FRIEND_SHARE_URL = "friend_share_url";
	public static final String EXTRA_THEME_SHARE_IMAGE_PATH_URI = "theme_share_image_path_uri";
	public static final String EXTRA_SHARE_IMAGE_PATH = "share_image_path";
	public static final String EXTRA_SHARE_INTENT_TYPES = "share_intent_types";
	public static final String EXTRA_SHARE_DESTINATION = "share_destination";
	public static final String EXTRA_SHARE_TITLE = "share_title";
	public static final String EXTRA_THEME_WX_SHARE_IMAGE_PATH_URI = "theme_wx_share_image_path_uri";
	public static final String EXTRA_WX_FRIEND_SHARE_CONTENT = "wx_friend_share_content";
	public static final String EXTRA_WX_FRIEND_SHARE_TITLE = "wx_friend_share_title";
	public static final String EXTRA_SHARE_TASK_TYPE = "share_task_type";
	public static final String EXTRA_SHARE_D_FROM = "share_d_from";
	public static final String EXTRA_SHARE_D_FROM_VALUE = "share_fee";
	public static final String EXTRA_SHARE_D_FROM_VALUE_POINT_SHARE = "point_task";

	public static final String EXTRA_BLC_CODE = "blc_code";
	/**
	 * Task type that selects the share-flow behavior in FriendShareActivity; any other value,
	 * including none, counts as the share-activity task.
	 */
	public static final String SHARE_FLOW_TASK = "F002";

	private static final Pattern URL_PATTERN = Pattern
			.compile("(http:)|(https:)|(www\\.)");

	public static void sendToApp(Context context, String pkg, String className,
			String intentType, String title, String content, String url,
			String imagePath, String wxImagePath) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra("android.intent.extra.TEXT", content);
		intent.putExtra("sms_body", content);
		intent.setType(intentType);

		// No stream is attached when getChannelName maps the package to "qq"; a null or empty
		// imagePath also attaches none.
		if (!(getChannelName(pkg).equalsIgnoreCase("qq"))) {

			if (imagePath != null && imagePath.length() > 0) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
			}

		}

		// With WeChatShareUtils available, the two com.tencent.mm UI class names skip the intent
		// built above and go through shareByScene, which uses wxImagePath instead of imagePath
		// when it is non-empty. Scene 0 goes with ShareImgUI and scene 1 with ShareToTimeLineUI.
		// Every other class, and every class when the SDK is unavailable, gets the intent with an
		// explicit component.
		if (WeChatShareUtils.isAvailable()) {
			if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
				if (TextUtils.isEmpty(wxImagePath)) {
					shareByScene(imagePath, 0, title, content, url);
				} else {
					shareByScene(wxImagePath, 0, title, content, url);
				}
			} else if (className
					.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
				if (TextUtils.isEmpty(wxImagePath)) {
					shareByScene(imagePath, 1, title, content, url);
				} else {
					shareByScene(wxImagePath, 1, title, content, url);
				}
			} else {
				intent.setComponent(new ComponentName(pkg, className));
				// If the target no longer resolves, ActivityNotFoundException is caught and
				// nothing is started.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		} else {
			intent.setComponent(new ComponentName(pkg, className));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}

		}

	}

	/**
	 * Maps a name to a channel tag, ignoring case; unlisted names give "others", so the result is
	 * never empty. sendToApp uses it only to decide whether to attach the image stream.
	 */
	public static String getChannelName(String pkg) {
		String channelName = "";

		if (pkg
				.equalsIgnoreCase("com.tencent.mobileqq.activity.JumpActivity")) {
			channelName = "qq";
		} else if (pkg.equalsIgnoreCase("com.tencent.mobileqq")) {
			channelName = "qq";
		} else if (pkg.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
			channelName = "mm";
		} else if (pkg
				.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
			channelName = "friend";
		} else if (pkg.equalsIgnoreCase("com.sina.weibo.EditActivity")) {
			channelName = "snweibo";
		} else if (pkg.equalsIgnoreCase("com.sina.weibo.ComposerDispatchActivity")) {
			channelName = "snweibo";
		} else if (pkg.equalsIgnoreCase("com.sina.weibopro.EditActivity")) {
			channelName = "snweibo";
		} else if (pkg.equalsIgnoreCase("com.tencent.WBlog.intentproxy.TencentWeiboIntent")) {
			channelName = "qqweibo";
		} else if (pkg
				.equalsIgnoreCase("com.qzone.ui.operation.QZonePublishMoodActivity")) {
			channelName = "qzone";
		}

		else if (pkg
				.equalsIgnoreCase("com.renren.mobile.android.publisher.InputPublisherActivity")) {
			channelName = "renren";
		} else {
			channelName = "others";
		}
		return channelName;
	}

	public static void launchShareActivity(Context context,
			String friendShareTitle, String friendShareContent, Uri imageUri,
			String shareContent, String shareUrl, Uri shareImageUri,
			String shareImagePath, String shareTaskType) {
		// Same as launchShareActivityWithDialog with no dialog title.
		launchShareActivityWithDialog(context, friendShareTitle,
				friendShareContent, imageUri, shareContent, shareUrl,
				shareImageUri, shareImagePath, null, shareTaskType);
	}

	/**
	 * shareContent is stored as the general content and friendShareContent as the WeChat content,
	 * while friendShareTitle becomes the WeChat title; imageUri is the WeChat image and
	 * shareImageUri the general one.
	 */
	public static void launchShareActivityWithDialog(Context context,
			String friendShareTitle, String friendShareContent, Uri imageUri,
			String shareContent, String shareUrl, Uri shareImageUri,
			String shareImagePath, String dialogTitle, String shareTaskType) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_FRIEND_SHARE_CONTENT, shareContent);
		// Optional values are added only when non-null, so the receiving side reads null for
		// anything left out.
		if (shareUrl != null) {
			intent.putExtra(EXTRA_FRIEND_SHARE_URL, shareUrl);
		}
		if (friendShareTitle != null) {
			intent.putExtra(EXTRA_WX_FRIEND_SHARE_TITLE, friendShareTitle);
		}
		if (friendShareContent != null) {
			intent.putExtra(EXTRA_WX_FRIEND_SHARE_CONTENT, friendShareContent);
		}

		if (dialogTitle != null) {
			intent.putExtra(EXTRA_SHARE_TITLE, dialogTitle);
		}

		if (imageUri != null) {
			intent.putExtra(EXTRA_THEME_WX_SHARE_IMAGE_PATH_URI, imageUri);
		}
		if (shareImageUri != null) {
			intent.putExtra(EXTRA_THEME_SHARE_IMAGE_PATH_URI, shareImageUri);
		}
		if (shareTaskType != null) {
			intent.putExtra(EXTRA_SHARE_TASK_TYPE, shareTaskType);
		}

		// Tags the request source; launchAddSubCardShare uses the point-task value instead.
		intent.putExtra(EXTRA_SHARE_D_FROM, EXTRA_SHARE_D_FROM_VALUE);

		// shareImagePath is passed on only when it names an existing, non-empty file.
		if (shareImagePath != null) {
			File file = new File(shareImagePath);
			if (file.exists() && file.length() > 0L) {
				intent.putExtra(EXTRA_SHARE_IMAGE_PATH, shareImagePath);
			}
		}
		// The type list is fixed, so queryShareApps looks only for text/plain senders for these
		// launches.
		String[] shareIntentTypes = { "text/plain" };
		intent.putExtra(ShareUtils.EXTRA_SHARE_INTENT_TYPES, shareIntentTypes);
		intent.setClass(context, FriendShareActivity.class);
		// NEW_TASK lets a non-Activity context start the screen; SINGLE_TOP with CLEAR_TOP brings
		// back an existing instance, clearing anything above it, rather than creating a second
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (context instanceof Activity) {
			// A result never comes back to a caller across a new task.
			intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity) context).startActivityForResult(intent, 2);
		} else {
			// Without an Activity no result can return; the screen starts with NEW_TASK set.
			context.startActivity(intent);
		}
	}

	/**
	 * Packs the same extras as launchShareActivityWithDialog except the task type, adds the blc
	 * code and tags the source as a point task. It always starts AddSubCardShareActivity with
	 * NEW_TASK, so no result returns.
	 */
	public static void launchAddSubCardShare(Context context,
			String friendShareTitle, String friendShareContent, Uri imageUri,
			String shareContent, String shareUrl, Uri shareImageUri,
			String shareImagePath, String dialogTitle, String blcCode) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_FRIEND_SHARE_CONTENT, shareContent);
		if (shareUrl != null) {
			intent.putExtra(EXTRA_FRIEND_SHARE_URL, shareUrl);
		}
		if (blcCode != null) {
			intent.putExtra(EXTRA_BLC_CODE, blcCode);
		}

		intent.putExtra(EXTRA_SHARE_D_FROM, EXTRA_SHARE_D_FROM_VALUE_POINT_SHARE);

		if (friendShareTitle != null) {
			intent.putExtra(EXTRA_WX_FRIEND_SHARE_TITLE, friendShareTitle);
		}
		if (friendShareContent != null) {
			intent.putExtra(EXTRA_WX_FRIEND_SHARE_CONTENT, friendShareContent);
		}

		if (dialogTitle != null) {
			intent.putExtra(EXTRA_SHARE_TITLE, dialogTitle);
		}

		if (imageUri != null) {
			intent.putExtra(EXTRA_THEME_WX_SHARE_IMAGE_PATH_URI, imageUri);
		}
		if (shareImageUri != null) {
			intent.putExtra(EXTRA_THEME_SHARE_IMAGE_PATH_URI, shareImageUri);
		}

		if (shareImagePath != null) {
			File file = new File(shareImagePath);
			if (file.exists() && file.length() > 0L) {
				intent.putExtra(EXTRA_SHARE_IMAGE_PATH, shareImagePath);
			}
		}
		String[] shareIntentTypes = { "text/plain" };
		intent.putExtra(ShareUtils.EXTRA_SHARE_INTENT_TYPES, shareIntentTypes);
		intent.setClass(context, AddSubCardShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);
	}

	/**
	 * Collects entries whose package equals a listed name ignoring case, or starts with it
	 * case-sensitively, in the order of packages. It skips the class named by
	 * setting_qq_to_pc_classname. An entry matching two names is added twice: names {com.a,
	 * com.a.b} and package com.a.b give two copies.
	 */
	public static List<AppInfo3> filterByPackages(Context ctx,
			List<AppInfo3> shareApps, String[] packages) {
		List<AppInfo3> filteredApps = new ArrayList<AppInfo3>();
		for (int i = 0; i < packages.length; i++) {
			for (AppInfo3 shareApp : shareApps) {
				String pkg = shareApp.getPackageName();
				if (packages[i].equalsIgnoreCase(pkg)
						|| pkg.startsWith(packages[i])) {
					if (!ctx.getString(R.string.setting_qq_to_pc_classname)
							.equalsIgnoreCase(shareApp.getClassName())) {
						filteredApps.add(shareApp);
					}
				}
			}
		}
		return filteredApps;

	}

	/**
	 * Queries ACTION_SEND handlers for each MIME type and merges the results per package and
	 * class. With packages given, only matching targets are returned, ordered by that list. With
	 * null, the default list setting_share_apps_packages orders the matches and every other target
	 * follows in HashMap order. Example: list {p1, p2} and targets p2.X, p3.Z, p1.Y give [p1.Y,
	 * p2.X, p3.Z].
	 */
	public static List<AppInfo3> queryShareApps(Context ctx,
			String[] intentTypes, String[] packages, boolean hasShareImage) {
		List<AppInfo3> shareApps = null;
		boolean hasPkg = false;
		if (packages != null) {
			hasPkg = true;
		} else {
			packages = ctx.getResources().getStringArray(
					R.array.setting_share_apps_packages);
		}

		HashMap<String, AppInfo3> apps = new HashMap<String, AppInfo3>();
		PackageManager pm = ctx.getPackageManager();
		for (String type : intentTypes) {
			List<ResolveInfo> activities = queryResolveInfos(ctx, type);
			if (activities != null) {
				for (ResolveInfo info : activities) {
					String appPkgName = info.activityInfo.packageName;
					String appClassName = info.activityInfo.name;
					String appMark = new StringBuilder().append(appPkgName)
							.append(appClassName).toString();
					AppInfo3 shareApp;
					if (apps.containsKey(appMark)) {
						shareApp = apps.get(appMark);
						shareApp.setType(type);
					} else {
						shareApp = new AppInfo3();
						shareApp.setPackageName(appPkgName);
						shareApp.setClassName(appClassName);
						shareApp.setLabel(info.loadLabel(pm).toString());
						shareApp.setIcon(info.loadIcon(pm));
						shareApp.setType(type);

						apps.put(appMark, shareApp);
					}
					// Some packages get fixed labels from string resources in place of the system
					// label.
					if (ctx.getString(R.string.setting_qq_package)
							.equalsIgnoreCase(appPkgName)) {
						if (ctx.getString(R.string.setting_qq_to_friend_classname)
								.equalsIgnoreCase(appClassName)) {
							shareApp.setLabel(ctx
									.getString(R.string.share_to_qq_friend));
						}
					}
					if (ctx.getString(R.string.setting_renren_package)
							.equalsIgnoreCase(appPkgName)) {
						shareApp.setLabel(ctx.getString(R.string.share_to_renren));
					}
					if (ctx.getString(R.string.setting_qzone_package)
							.equalsIgnoreCase(appPkgName)) {
						shareApp.setLabel(ctx.getString(R.string.share_to_qzone));
					}

					if (!ctx.getString(R.string.setting_sina_weibo_package)
							.equalsIgnoreCase(appPkgName)
							&& !ctx.getString(R.string.setting_tencent_wblog_package)
							.equalsIgnoreCase(appPkgName)
							&& !ctx.getString(R.string.setting_qzone_package)
							.equalsIgnoreCase(appPkgName)
							&& !ctx.getString(R.string.setting_momo_package)
							.equalsIgnoreCase(appPkgName)) {

						if (ctx.getString(R.string.setting_sougou_ime_package)
								.equalsIgnoreCase(appPkgName)) {
							apps.remove(appMark);
						}
					} else {
						if (hasShareImage) {
							shareApp.setType("image/*");
						}
					}
				}
			}
		}
		Collection<AppInfo3> values = apps.values();
		shareApps = new ArrayList<AppInfo3>();

		// Prefix matching lets a listed name match longer packages too, e.g. com.a matches com.ab;
		// an entry matching two names appears twice.
		for (int i = 0; i < packages.length; i++) {
			for (AppInfo3 shareApp : values) {
				String pkg = shareApp.getPackageName();
				if (packages[i].equalsIgnoreCase(pkg)
						|| pkg.startsWith(packages[i])) {
					shareApps.add(shareApp);
				}
			}
		}
		if (hasPkg == false) {
			// values is a live view of the map, so removeAll also removes those entries from apps;
			// the leftovers are appended in no fixed order.
			values.removeAll(shareApps);
			shareApps.addAll(values);
		}
		return shareApps;
	}

	private static List<ResolveInfo> queryResolveInfos(Context ctx, String type) {
		// Lists activities that accept ACTION_SEND with the default category and the given MIME
		// type.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType(type);
		List<ResolveInfo> activities = ctx.getPackageManager()
				.queryIntentActivities(intent, 0);
		return activities;
	}

	/**
	 * Kinds of share that resolveShareType chooses between.
	 */
	enum ShareType {
		TEXT, WEBPAGE, IMAGE,
	}

	/**
	 * Picks the share kind from the image path and URL, then calls the matching WeChatShareUtils
	 * method with scene passed through unchanged. Returns that method's result, which sendToApp
	 * does not use.
	 */
	private static boolean shareByScene(String shareImgPath, int scene,
			String wxFriendShareTitle, String wxFriendShareContent,
			String shareUrl) {
		boolean shareResult = false;
		ShareType type = resolveShareType(shareImgPath, shareUrl);
		switch (type) {
		case TEXT:
			shareResult = WeChatShareUtils.shareText(wxFriendShareContent,
					scene);
			break;
		case IMAGE:
			// Only the image is sent here; title, content and url are not used.
			shareResult = WeChatShareUtils.shareLocalImage(shareImgPath, 200,
					200, scene);
			break;
		case WEBPAGE:
			shareResult = shareWebOrText(shareImgPath, scene,
					wxFriendShareTitle, wxFriendShareContent, shareUrl);
			break;
		}
		return shareResult;
	}

	/**
	 * shareUrl is the link URL, used as the web page target.
	 */
	private static boolean shareWebOrText(String shareImgPath, int scene,
			String wxFriendShareTitle, String wxFriendShareContent,
			String shareUrl) {
		// A non-empty url sends a web page with title, content and image path; otherwise only the
		// content goes out as text. Scene 0 and any other scene are handled the same way.
		boolean shareResult;
		if (scene == 0) {
			if (shareUrl != null && shareUrl.length() != 0) {
				shareResult = WeChatShareUtils.shareWebPage(shareUrl,
						wxFriendShareTitle, wxFriendShareContent, shareImgPath,
						200, 200, scene);
			} else {
				shareResult = WeChatShareUtils.shareText(
						wxFriendShareContent, scene);
			}
		} else {
			if (shareUrl != null && shareUrl.length() != 0) {
				shareResult = WeChatShareUtils.shareWebPage(shareUrl,
						wxFriendShareTitle, wxFriendShareContent, shareImgPath,
						200, 200, scene);
			} else {
				shareResult = WeChatShareUtils.shareText(
						wxFriendShareContent, scene);

			}
		}
		return shareResult;
	}

	/**
	 * shareUrl here holds the link. An image and a link give WEBPAGE, and an image alone gives
	 * IMAGE. No image gives TEXT, which sends only the text and not the link.
	 */
	private static ShareType resolveShareType(String shareImgPath,
			String shareUrl) {
		ShareType type = ShareType.TEXT;
		// Example: a path "/sdcard/a.png" with url "" gives IMAGE, because an empty url counts as
		// none.
		if (shareImgPath != null && shareImgPath.length() > 0) {
			if (shareUrl != null && shareUrl.length() > 0) {
				type = ShareType.WEBPAGE;
			} else {
				type = ShareType.IMAGE;
			}

		}
		return type;
	}
}
