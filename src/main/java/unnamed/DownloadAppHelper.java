/*
 * Runs one app download at a time and turns its progress into notifications and statistics.
 * startDownload checks for a running task and for free storage, stores the caller's callback and
 * notification values in fields, registers the task in TaskCache under its download URL, and asks
 * Downloader to start or retry. The Downloader.Listener turns status intents into Message objects.
 * The Handler applies these: it moves the task from active to completed, hides the caller's
 * loading state and shows or updates the download notification. A later package-added broadcast is
 * matched against the completed tasks to record the install.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.download.entities.DownloadInfo;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder.CallBackType;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadAppHelper {

	/**
	 * volatile so that the double-checked locking in getInstance never hands out a half-built
	 * object.
	 */
	private static volatile DownloadAppHelper instance;
	// 添加对业务执行步骤的记录
    private TaskInfo appTask;
    private String installBehaviorId=PointTaskBehaviorType.install_app_behavior.mId;;
	private Context context;
	
	private Downloader downloader;
	
	private DownloadAppCallback callback;
	
	private CallBackType callbackType;
	
	private String className;

	private int classId;
	
	/**
	 * Built without a Looper argument, so it is tied to the looper of the thread that creates the
	 * singleton. The listener posts here so that callback and notification work run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//成功
				callback.hideLoading();
				String downLoadURL = (String) msg.obj;
				// The task leaves the active map before the lookup, so its AppInfo is read from
				// the completed map, and adapters stop showing it as downloading.
				TaskCache.getInstance().moveActiveToCompleted(downLoadURL);
				AppInfo info = (AppInfo) TaskCache.getInstance().getCompletedTask(downLoadURL);
				DownloadNotifier.showNotification(context,
						3, info, "下载成功，点击安装", false,
						callbackType.toString(), className, classId);
				reportStatus(3, info);
				break;
			case 2:
				//失败
				callback.hideLoading();
				int errorCode = msg.arg1;
				downLoadURL = (String) msg.obj;
				// Failed tasks also move to the completed map, which frees the single active slot
				// that startDownload checks.
				TaskCache.getInstance().moveActiveToCompleted(downLoadURL);
				info = (AppInfo) TaskCache.getInstance().getCompletedTask(downLoadURL);
				// For error code 907 the URL is passed to downloader.handleDownloaded, and no
				// failure notification or report is made.
				if (errorCode == 907) {
					Logger.i("DownLoadAppHelper", "该任务已经下载成功");
					downloader.handleDownloaded(downLoadURL);
				} else {
					Logger.i("DownLoadAppHelper", "下载失败");
					DownloadNotifier.showNotification(context,
							5, info, "下载失败", false,
							callbackType.toString(), className, classId);
					reportStatus(5, info);
				}
				break;
			case 3:
				//开始下载
				ToastUtil.show(context, "应用已在后台下载");
				callback.hideLoading();
				downLoadURL = (String) msg.obj;
				// When a download starts the task is still active, so its AppInfo comes from the
				// active map and the notification is shown as ongoing.
				info = (AppInfo) TaskCache.getInstance().getActiveTask(downLoadURL);
				DownloadNotifier.showNotification(context,
						2, info, "正在下载", true,
						callbackType.toString(), className, classId);
				break;
			default:
				break;
			}
		}
	};
	
	private Downloader.Listener downloadListener = new Downloader.Listener() {
		
		@Override
		public void onStatusChanged(Intent intent) {
			Logger.i("DownLoadAppHelper", "downloadStatusChanged");
			if (intent != null) {
				String action = intent.getAction();
				Logger.d("DownLoadAppHelper", "下载状态变化，action:" + action);
				if (intent.getExtras() != null) {
					Message msg = new Message();
					String downLoadURL = intent.getStringExtra("url");
					// The finished and started actions become what 1 and 3. Any other action still
					// sends a message with what 0, which the handler's default case ignores.
					if ("com.iflytek.mobiflowcom.iflytek.yd.download.finished".equals(action)) {
						Logger.i("DownLoadAppHelper", "下载成功");
						msg.what = 1;
					} else if ("com.iflytek.mobiflowcom.iflytek.yd.download.started".equals(action)){
						Logger.i("DownLoadAppHelper", "开始下载");
						msg.what = 3;
					} 
					// A missing or empty url extra leaves msg.obj null.
					if (downLoadURL != null && !downLoadURL.equals("")) {
						msg.obj = downLoadURL;
					}
					handler.sendMessage(msg);
				} else {
					Logger.d("DownLoadAppHelper", "downloadStatusChanged  data: [ action:"
							+ action + "] info: But has not Extra data.");
				}
			}
		}
		
		@Override
		public void onError(int errorCode, Intent intent) {
			Logger.i("DownLoadAppHelper", "下载失败");
			// Every error becomes what 2, with the error code in arg1 and the URL in obj.
			String downLoadURL = intent.getStringExtra("url");
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = errorCode;
			msg.obj = downLoadURL;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onInstallChanged(Intent intent) {
			Logger.d("DownLoadAppHelper", "安装状态已经改变，action:" + intent.getAction());
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				String packageName = intent.getData().getSchemeSpecificPart();
				Map<String, AppInfo> map = TaskCache.getInstance().getCompletedTasks();
				Set<Entry<String, AppInfo>> set = map.entrySet();
				Iterator<Entry<String, AppInfo>> iter = set.iterator();
				
				while (iter.hasNext()) {
					Entry<String, AppInfo> entry = iter.next();
					Logger.d("DownLoadAppHelper", "method installStatusChanged packageName = " + packageName +  "| entry.getValue().getPkgName() = " +  entry.getValue().getPkgName());
					// Only the first completed task with the added package name is reported, and
					// then the scan stops.
					if (packageName.equals(entry.getValue().getPkgName())) {
						DownloadNotifier.cancelNotification(context, CallBackType.SUGGESTION.toString());
						reportInstalled(packageName);
						reportStatus(0, entry.getValue());
						break;
					}
				}
			}
		}
	};

	/**
	 * Reads a size such as "12.3MB" as whole megabytes rounded up, so "12.3MB" becomes "12.3" and
	 * then 13, and "45 mb" becomes 45. Null, empty or unparseable text gives 0.
	 */
	private int parseSizeMb(String pkgSize) {
		int sizeMb = 0;
		try {
			if (pkgSize != null) {
				String num = pkgSize.replaceAll("(?i)MB", "");
				num = num.trim();
				if (!num.equals("")) {
					if (num.contains(".")) {
						double d = Double.parseDouble(num);
						sizeMb = (int) Math.ceil(d);
					} else {
						sizeMb = Integer.parseInt(num);
					}
				}
			}
		} catch (NumberFormatException e) {
			Logger.e("DownLoadAppHelper", "解析安装包大小出错");
		}
		return sizeMb;
	}

	/**
	 * Sends two statistics events, one with the category and one with the app title. The category
	 * comes from callbackType, and for DOWNLOADACTIVITY a non-empty className replaces it. States
	 * 3 and 5 share one event id, and state 0 has its own.
	 */
	private void reportStatus(int state, AppInfo info) {
		if (info != null) {
			String dkeyValue = "";
			String eventID = "";
			
			if (callbackType == CallBackType.ABOUT) {
				dkeyValue = "关于";
			} else if (callbackType == CallBackType.DOWNLOADACTIVITY) {
				dkeyValue = "玩吧";
				
				if (className != null && !className.equals("")) {
					dkeyValue = className;
				}
			}
			
			if (state == 3 
					|| state == 5) {
				eventID = "FT05005";
			} else if (state == 0) {
				eventID = "FT05007";
			} 
			StatisticsReporter.report(context, eventID, "d_cat", dkeyValue);
			StatisticsReporter.report(context, eventID, "d_app", info.getTitle());
		}
	
	}

	/**
	 * Only the Context from the first call is kept; later calls ignore theirs.
	 */
	public static DownloadAppHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadAppHelper.class) {
				if (instance == null) {
					instance = new DownloadAppHelper(context);
				}
			}
		}
		return instance;
	}

	private DownloadAppHelper(Context context) {
		this.context = context;
		this.downloader = Downloader.getInstance(this.context);
	}

	public void startDownload(AppInfo info, DownloadAppCallback callback, CallBackType callbackType,
			String className, int classId) {
		if (info != null) {
			// Refuses a new download while one task is already active.
			if (!TaskCache.getInstance().isActiveEmpty() && TaskCache.getInstance().getActiveTasks().size() == 1) {
				ToastUtil.show(context, "不支持多任务下载");
				return;
			}
			
			DownloadInfo downloadInfo = downloader.getDownloadInfo(info.getDownloadUrl());
			// The storage check is skipped when an existing download record has status 3;
			// otherwise the size needed comes from parseSizeMb.
			if (downloadInfo == null || downloadInfo.getStatus() != 3) {
				int SdCardState = downloader.checkStorage(parseSizeMb(info.getPkgSize()));
				if (SdCardState == 801801) {
					ToastUtil.show(context, "SD卡没有准备好");
					return;
				} else if (SdCardState == 801802) {
					ToastUtil.show(context, "SD卡空间不足，下载失败");
					return;
				}
			} 
			
			// Stored before the task is registered and started so the handler already has them
			// when the first message arrives; each call overwrites the values of the one before.
			this.callback = callback;
			this.callbackType = callbackType;
			this.className = className;
			this.classId = classId;
			TaskCache.getInstance().putActiveTask(info.getDownloadUrl(), info);
			// An existing record with status 2 is retried; anything else starts a fresh download.
			if (downloadInfo != null && downloadInfo.getStatus() == 2) {
				retryDownload(info.getTitle(), info.getDownloadUrl());
			} else {
				download(info.getTitle(), info.getDownloadUrl());
			}
		}
	}

	public void download(String title, String downLoadURL) {
		// The listener is registered under a fixed key before each start, so status intents reach
		// the handler.
		downloader.registerListener("DownLoadAppHelper", downloadListener);
		downloader.download(1, 1, title, downLoadURL);
	}

	public void retryDownload(String title, String downLoadURL) {
		Logger.i("DownLoadAppHelper", "重新开始下载");
		downloader.registerListener("DownLoadAppHelper", downloadListener);
		downloader.retryDownload(downLoadURL);
	}

	//记录任务开始
	public void loadTask(){
		appTask=TaskRegistry.stepStacks.get(installBehaviorId).getTaskInfo();
	}
	//记录安装启动
	public void saveTask(){
		BehaviorRecorder.getInstance(context).recordBehavior(getClass(),installBehaviorId,TaskInfo.DEFAULT,appTask);
	}
	//记录是否安装
	public void reportInstalled(String pkgName){
		// Looks up a code for the installed package and records the install step with it.
		String rdmCode= BehaviorRecorder.getInstance(context).getRdmCode(pkgName);
		BehaviorRecorder.getInstance(context).recordBehavior(getClass(), installBehaviorId,TaskInfo.STEP_8,appTask,rdmCode);
	}
	
}
