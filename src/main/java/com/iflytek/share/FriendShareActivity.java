/*
 * Shows a grid of share targets built from the launching intent's extras, and sends the chosen
 * content to the picked target through ShareUtils.sendToApp. onCreate reads the extras and queries
 * installed targets in loadShareApps. When WeChatShareUtils reports availability, it swaps the
 * com.tencent.mm entries for built-in ones. It then fills the grid with a short preferred page
 * plus an optional more entry that expands to the full list. A click sends the content, finishes
 * with RESULT_OK, reports a statistics event and records a task behavior step; cancel and back
 * record a cancel step against the same taskInfo.
 */
package com.iflytek.share;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppInfo3;
import unnamed.AppInfoAdapter;
import unnamed.BehaviorRecorder;
import unnamed.Logger;
import unnamed.NetworkStatus;
import unnamed.TaskRegistry;
import unnamed.StatisticsReporter;
import unnamed.TaskInfo;
import unnamed.ThumbnailSource;
import unnamed.ToastUtil;
import unnamed.WeChatShareUtils;

public class FriendShareActivity extends LogoffFeatureActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * MIME types read from the intent; queryShareApps queries each one separately when building
	 * the target list.
	 */
	public String[] shareIntentTypes;

	private String friendShareContent;
	private String friendShareUrl;
	private String wxFriendShareContent;
	private String wxFriendShareTitle;
	private Uri shareImageUri;
	private Parcelable wxShareImageUri;
	private String shareTaskType;
	/**
	 * Full ordered target list: after loadShareApps, preferred entries come first and the rest
	 * follow. The more entry switches the grid to this list.
	 */
	private List<AppInfo3> shareApps;
	/**
	 * First page of the grid: the preferred entries, padded or cut to the sizes chosen in
	 * loadShareApps, plus the more entry when anything is left out.
	 */
	private List<AppInfo3> preferredApps;
	/**
	 * Entries of shareApps that are not in the preferred set, kept in query order.
	 */
	private List<AppInfo3> otherApps;

	private GridView shareGridView;
	private AppInfoAdapter shareAdapter;

	/**
	 * Looked up once in initTaskInfo and passed with every recorded behavior step.
	 */
	private TaskInfo taskInfo;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_friend_share_layout);
		WeChatShareUtils.register(getBaseContext(), "YOUR_WECHAT_APP_ID");
		bindCancelButton();

		// Must run before initTaskInfo, which reads shareTaskType set here. It may call finish(),
		// yet the remaining steps of onCreate still run.
		loadShareApps();
		registerImageHandler();
		initTaskInfo();
	}

	/**
	 * Behavior key chosen in initTaskInfo; the cancel button and the back key record against it.
	 */
	private String taskBehavior;

	private void initTaskInfo() {
		if (ShareUtils.SHARE_FLOW_TASK.equals(shareTaskType)) {
			taskBehavior = PointTaskBehaviorType.share_flow_behavior.mId;
		} else {
			taskBehavior = PointTaskBehaviorType.participate_in_share_activity.mId;
		}
		// The lookup result is dereferenced directly, so the registry must hold an entry for the
		// chosen key before this activity starts.
		taskInfo = TaskRegistry.stepStacks.get(taskBehavior).getTaskInfo();
	}

	private void registerImageHandler() {
		// Gives WeChatShareUtils a way to load images named by this app's own content URIs; see
		// ShareImageHandler.
		WeChatShareUtils.setThumbCondition(new ShareImageHandler());
	}

	private void bindCancelButton() {
		View cancelBtn = findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
	}

	private void loadShareApps() {
		Intent intent = getIntent();
		String[] packages = intent
				.getStringArrayExtra(ShareUtils.EXTRA_SHARE_DESTINATION);
		friendShareContent = intent
				.getStringExtra(ShareUtils.EXTRA_FRIEND_SHARE_CONTENT);
		friendShareUrl = intent
				.getStringExtra(ShareUtils.EXTRA_FRIEND_SHARE_URL);
		wxFriendShareContent = intent
				.getStringExtra(ShareUtils.EXTRA_WX_FRIEND_SHARE_CONTENT);
		wxFriendShareTitle = intent
				.getStringExtra(ShareUtils.EXTRA_WX_FRIEND_SHARE_TITLE);
		wxShareImageUri = intent
				.getParcelableExtra(ShareUtils.EXTRA_THEME_WX_SHARE_IMAGE_PATH_URI);
		shareImageUri = intent
				.getParcelableExtra(ShareUtils.EXTRA_THEME_SHARE_IMAGE_PATH_URI);
		shareIntentTypes = intent
				.getStringArrayExtra(ShareUtils.EXTRA_SHARE_INTENT_TYPES);
		shareTaskType = intent.getStringExtra(ShareUtils.EXTRA_SHARE_TASK_TYPE);

		shareApps = ShareUtils.queryShareApps(this, shareIntentTypes, packages,
				shareImageUri != null);

		// Every com.tencent.mm entry found by the query is replaced by built-in entries whose
		// class names sendToApp routes through shareByScene. Both inserts go to index 0, so when
		// timeline sharing is supported the timeline entry comes first and the friend entry
		// second.
		if (WeChatShareUtils.isAvailable()) {
			List<AppInfo3> wxList = new ArrayList<AppInfo3>();
			for (AppInfo3 app : shareApps) {
				if (app.getPackageName().equalsIgnoreCase("com.tencent.mm")) {
					wxList.add(app);
				}
			}
			shareApps.removeAll(wxList);
			shareApps.add(0, buildAppInfo(
					getString(R.string.wx_share_to_friend), "com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI", getResources()
							.getDrawable(R.drawable.share_to_friend)));
			if (WeChatShareUtils.isTimelineSupported()) {
				shareApps.add(0, buildAppInfo(
						getString(R.string.wx_share_to_timeline),
						"com.tencent.mm",
						"com.tencent.mm.ui.tools.ShareToTimeLineUI",
						getResources()
								.getDrawable(R.drawable.share_to_time_line_icon)));
			}

		}
		if (shareApps != null && shareApps.size() > 0) {
			String[] ShareAppPackages = getResources().getStringArray(
					R.array.preferential_share_apps_packages);
			preferredApps = ShareUtils.filterByPackages(this, shareApps,
					ShareAppPackages);
			// otherApps is the query order minus the preferred entries; shareApps is then rebuilt
			// as preferred followed by others, which is the order the more entry shows.
			otherApps = new ArrayList<AppInfo3>(shareApps);
			otherApps.removeAll(preferredApps);
			shareApps = new ArrayList<AppInfo3>(preferredApps);
			shareApps.addAll(shareApps.size(), otherApps);
			// Sizes the first page: fewer than 3 preferred are padded to 3 from otherApps, 4 to 6
			// are padded to 7, more than 7 are cut to 7, and exactly 3 or 7 stay. Example: 2
			// preferred and 5 others give x = 1, so one other is added and the page holds 3; since
			// 7 > 3, a more entry follows.
			if (preferredApps.size() < 3) {
				int x = 3 - preferredApps.size();
				int y = otherApps.size();
				preferredApps.addAll(otherApps.subList(0, min(x, y)));
			} else if (preferredApps.size() > 3 && preferredApps.size() < 7) {
				int x = 7 - preferredApps.size();
				int y = otherApps.size();
				preferredApps.addAll(otherApps.subList(0, min(x, y)));
			} else if (preferredApps.size() > 7) {
				int x = 7;
				int y = preferredApps.size();
				// subList returns a view of the first 7 entries, so the more entry added below
				// goes into that view.
				preferredApps = preferredApps.subList(0, min(x, y));
			}

			// The more entry is added only when the page leaves some targets out; it is a built
			// entry whose package and class are both more_share_button.
			if (shareApps.size() > preferredApps.size()) {

				AppInfo3 moreButton = buildAppInfo(
						getString(R.string.share_more_button_text),
						"more_share_button", "more_share_button", getResources()
								.getDrawable(R.drawable.ic_share_add));
				preferredApps.add(preferredApps.size(), moreButton);
			}
			TextView shareTextView = (TextView) findViewById(R.id.share_text_view);
			shareGridView = (GridView) findViewById(R.id.friend_share_grid_view);
			shareTextView.setVisibility(View.VISIBLE);
			shareGridView.setVisibility(View.VISIBLE);
			shareAdapter = new AppInfoAdapter(this);
			if (preferredApps.size() > 0) {
				shareAdapter.setItems(preferredApps);
			} else {
				shareAdapter.setItems(shareApps);
			}
			shareGridView.setAdapter(shareAdapter);
			shareGridView.setOnItemClickListener(this);

		} else {
			// With no targets at all, a toast is shown and the activity finishes without showing
			// the grid.
			ToastUtil.show(this,
					getString(R.string.setting_recommend_error_toast));
			finish();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		WeChatShareUtils.unregister();
		ToastUtil.cancel();
	}

	class ShareImageHandler implements ThumbnailSource {
		private UriMatcher matcher;

		public ShareImageHandler() {
			matcher = new UriMatcher(UriMatcher.NO_MATCH);
			String pkName = getPackageName();
			matcher.addURI(pkName, "#", 1);
		}

		@Override
		public boolean isAvailable(Object... args) {
			// args[0] must be a String; any other type throws ClassCastException.
			String path = (String) args[0];
			Uri uri = Uri.parse(path);
			boolean isSatified = false;
			switch (matcher.match(uri)) {
			case 1:
				isSatified = true;
				break;
			default:
				break;
			}
			return isSatified;
		}

		@Override
		public Bitmap load(Object... args) {
			String path = (String) args[0];
			Uri uri = Uri.parse(path);
			Bitmap thumb = null;
			switch (matcher.match(uri)) {
			case 1:
				InputStream in = null;
				try {
					in = getApplicationContext().getContentResolver().openInputStream(uri);
					thumb = BitmapFactory.decodeStream(in);
					break;
				} catch (FileNotFoundException e) {
					Logger.d("FriendShareActivity", e.getMessage());
					thumb = null;
				} finally {
					// Close errors are ignored, since the bitmap is already decoded or null by
					// then.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			default:
				break;
			}
			return thumb;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The more entry is recognized by its label alone, compared with the same string resource
		// that buildAppInfo used for it.
		AppInfo3 appInfo = (AppInfo3) parent.getItemAtPosition(position);

		// 处理更多分享
		if (appInfo.getLabel().equals(getString(R.string.share_more_button_text))) {
			// Setting the same adapter again with the full list makes the grid show every target,
			// and the activity stays open.
			shareAdapter.setItems(shareApps);
			shareGridView.setAdapter(shareAdapter);
		} else {
			if (appInfo.getPackageName().equalsIgnoreCase(
					getString(R.string.setting_tencent_mm_package))) {
				// WeChat content falls back to the general content when no separate text was
				// passed, and the fallback is stored back into the field.
				wxFriendShareContent = wxFriendShareContent == null ? friendShareContent
						: wxFriendShareContent;
				ShareUtils.sendToApp(
						this,
						appInfo.getPackageName(),
						appInfo.getClassName(),
						appInfo.getType(),
						wxFriendShareTitle,
						wxFriendShareContent,
						friendShareUrl,
						shareImageUri == null ? null : shareImageUri.toString(),
						wxShareImageUri == null ? null : wxShareImageUri
								.toString());
			} else {
				// Other targets get the general content but still receive the WeChat title, which
				// sendToApp uses only on its shareByScene paths.
				ShareUtils.sendToApp(
						this,
						appInfo.getPackageName(),
						appInfo.getClassName(),
						appInfo.getType(),
						wxFriendShareTitle,
						friendShareContent,
						friendShareUrl,
						shareImageUri == null ? null : shareImageUri.toString(),
						wxShareImageUri == null ? null : wxShareImageUri
								.toString());
			}
			// finish() does not stop this method, so the reporting and recording below still run
			// after the result is set.
			finishWithResult();
			reportShare(appInfo);
			// Uses the same task-type test as initTaskInfo, so the recorded step matches
			// taskInfo.
			if (ShareUtils.SHARE_FLOW_TASK.equals(shareTaskType)) {
				BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(
						getClass(),
						PointTaskBehaviorType.share_flow_behavior.mId,
						TaskInfo.STEP_SHARE_FLOW, taskInfo);
			} else {
				BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(
						getClass(),
						PointTaskBehaviorType.participate_in_share_activity.mId,
						TaskInfo.STEP_SHARE_ACTIVITY, taskInfo);
			}
		}

	}

	/**
	 * Sends one statistics event with the current network state and the channel tag from
	 * getShareChannel.
	 */
	private void reportShare(AppInfo3 appInfo) {
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("d_state",
				NetworkStatus.getCurrent().toString());
		entry.put("d_target",
				getShareChannel(appInfo, this));
		StatisticsReporter.reportEvent(this, "FT03003", entry);
	}

	@Override
	public boolean onKeyDown(int keCode, KeyEvent event) {
		// Back records a cancel step; the key then goes to the superclass as usual.
		if (keCode == KeyEvent.KEYCODE_BACK) {
			BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(
					getClass(), taskBehavior, TaskInfo.STEP_CANCEL, taskInfo);
		}
		return super.onKeyDown(keCode, event);
	}

	/**
	 * Maps a target's class name to a channel tag for statistics, ignoring case; any class not
	 * listed gives "others". Example: com.tencent.mm.ui.tools.ShareImgUI gives "mm".
	 */
	public static String getShareChannel(AppInfo3 info, Context ctx) {
		String channel;
		String className = info.getClassName().toLowerCase();

		if (className
				.equalsIgnoreCase("com.tencent.mobileqq.activity.JumpActivity")) {
			channel = "qq";
		} else if (className
				.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
			channel = "mm";
		} else if (className
				.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
			channel = "friend";
		} else if (className
				.equalsIgnoreCase("com.sina.weibo.EditActivity")) {
			channel = "snweibo";
		} else if (className
				.equalsIgnoreCase("com.sina.weibo.ComposerDispatchActivity")) {
			channel = "snweibo";
		} else if (className
				.equalsIgnoreCase("com.sina.weibopro.EditActivity")) {
			channel = "snweibo";
		} else if (className
				.equalsIgnoreCase("com.tencent.WBlog.intentproxy.TencentWeiboIntent")) {
			channel = "qqweibo";
		} else if (className
				.equalsIgnoreCase("com.qzone.ui.operation.QZonePublishMoodActivity")) {
			channel = "qzone";
		} else if (className
				.equalsIgnoreCase("com.qzonex.module.operation.ui.qzonepublishmoodactivity")) {
			channel = "qzone";
		} else if (className
				.equalsIgnoreCase("com.renren.mobile.android.publisher.InputPublisherActivity")) {
			channel = "renren";
		} else {
			channel = "others";
		}
		return channel;
	}

	/**
	 * A caller that started this screen through startActivityForResult receives RESULT_OK.
	 */
	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Builds an entry with no type set; only label, package, class and icon are filled.
	 */
	private static AppInfo3 buildAppInfo(String label, String pkg,
			String className, Drawable icon) {
		AppInfo3 info = new AppInfo3();
		info.setLabel(label);
		info.setPackageName(pkg);
		info.setClassName(className);
		info.setIcon(icon);

		return info;
	}

	/**
	 * Returns the smaller value; it keeps the subList bounds within the list sizes.
	 */
	private int min(int x, int y) {
		return x >= y ? y : x;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel records the same cancel step as back, then still finishes with RESULT_OK.
		case R.id.cancel_btn:
			BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(
					getClass(), taskBehavior, TaskInfo.STEP_CANCEL, taskInfo);

			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
