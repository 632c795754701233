/*
 * Counts mobile-data traffic by comparing snapshots against stored baselines. One baseline is a
 * map from package to that app's rx+tx bytes, and the other is the device-wide mobile byte
 * counter. onNetworkStateChanged resets both baselines when mobile data comes up and flushes the
 * deltas when it goes down. onTimeClick flushes while connected and sends the accumulated delta to
 * MainService. statisticsGprs writes per-app deltas and the running total to
 * StatisticsDataManager. updateInstalledApp keeps the package-to-uid map in step with installs and
 * removals.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;

import com.iflytek.mobiflow.backgroundservice.MainService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络状态监控类
 *
 */
public class TrafficMonitor{
	private final String TAG = TrafficMonitor.class.getName();
	/**
	 * Marks packages that have been removed; getTrafficInfos skips any entry holding this value.
	 */
	private final int invalidUid = -1 ;
	private static volatile TrafficMonitor instance;
	private Context context;
	/**
	 * Maps package name to uid. It is loaded lazily from PackageUtil by getTrafficInfos or
	 * getUidTrafficMap.
	 */
	private ConcurrentHashMap<String, Integer> uidTrafficMap;
	private Map<String, Long> lastTrafficInfos = new HashMap<String, Long>();  // 保存最近一次的流量统计数据
	private boolean mobileConnected = false;
	/**
	 * Sums mobile-byte deltas across flushes until onTimeClick reports the sum and zeroes it.
	 */
	private long localChangedSum = 0;
	private long lastMobileBytes = 0;

	private StatisticsDataManager trafficStore; 
	private TrafficMonitor(Context pContext) {
		super();
		context = pContext;
		trafficStore = StatisticsDataManager.getInstance();
		trafficStore.init(pContext);

		//初始化时判断当前网络连接状态
		mobileConnected = NetworkUtil.isMobileConnected(context); 
		
		//保存当前的流量统计数据
		lastTrafficInfos = getTrafficInfos();
		// The baselines are taken at construction, so the first flush counts only traffic after
		// this point.
		lastMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
	}

	public static TrafficMonitor getInstance(Context pContext) {
		if (instance == null) {
			synchronized (TrafficMonitor.class) {
				if (instance == null) {
					instance = new TrafficMonitor(pContext);
				}
			}
		}
		return instance;
	}


	/**
	 * The check runs on the shared executor, and only a change from the stored mobileConnected
	 * state triggers work.
	 */
	public void onNetworkStateChanged() {
		TaskExecutor.executor.execute(new Runnable() {

			@Override
			public void run() {
				// 移动网络连接处理
				if (NetworkUtil.isMobileConnected(context)) {
					Logger.debug(TAG, " Mobile NetWork State CONNECTED");
					if (!mobileConnected) {
						//保存当前的流量统计数据
						lastTrafficInfos = getTrafficInfos();
						lastMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
						mobileConnected = true;
					}
				}
				else {
					//断开连接处理
					Logger.debug(TAG, "Mobile NetWork State DISCONNECTED");
					if (mobileConnected) {
						// The flush has to run before the flag is cleared, because statisticsGprs
						// does nothing once mobileConnected is false.
						statisticsGprs();
						mobileConnected = false;
					}
				} 
			}
		});

	}

	public void onTimeClick() {
		Logger.debug(TAG, "handleTimeClickAction: mIsMobileNetworkConnected is " + mobileConnected);
		//手机中断网络未恢复不计流量
		if (mobileConnected){
			TaskExecutor.executor.execute(new Runnable() {
				@Override
				public void run() {
					statisticsGprs();				

					// 通知后台服务流量变化
					Logger.debug(TAG, "mLastLocalChangedSum = " + localChangedSum);
					Intent gprsIntent = new Intent(context, MainService.class);
					gprsIntent.putExtra("task_type", 1003);
					gprsIntent.putExtra("CHANGED_DATA", localChangedSum);
					context.startService(gprsIntent);

					// The sum is zeroed only after the service intent has carried it, so each
					// delta is reported once.
					localChangedSum = 0;						
				}
			});
		}
	}
	/**
	 * 更新状态，应用安装或卸载时触发
	 * @param pPackageName
	 * @param pAction
	 */
	public void updateInstalledApp(String pPackageName, String pAction) {
		if (pPackageName == null) {
			Logger.info(TAG, "updateInstallNetApp: pPackageName is null");
		}
		else {
			// Strips the intent data prefix, e.g. "package:com.example.app" becomes
			// "com.example.app".
			pPackageName = pPackageName.replace("package:", "");  
			Logger.info(TAG, "updateInstallNetApp: pPackageName = " + pPackageName + ", action =" + pAction);
			PackageInfo info = PackageUtil.getPackageInfo(context, pPackageName);   	
			if (info == null) {
				Logger.info(TAG, "updateInstallNetApp: info is null");
				// 卸载时包信息已不存在，已记录的应用直接标记为无效uid
				if (Intent.ACTION_PACKAGE_REMOVED.equals(pAction) && uidTrafficMap != null
						&& uidTrafficMap.containsKey(pPackageName)) {
					// Removed apps keep their key with the invalid uid instead of being deleted,
					// so snapshots skip them.
					uidTrafficMap.put(pPackageName, invalidUid);
				}
			}
			else {
				// Only apps requesting network permission are tracked, and only when the map is
				// already loaded; otherwise the next lazy load reads the current package list.
				if (PackageUtil.hasNetworkPermission(info.requestedPermissions) && uidTrafficMap != null) {
					// 更新map内数据
					if (Intent.ACTION_PACKAGE_ADDED.equals(pAction)) {
						uidTrafficMap.put(pPackageName, info.applicationInfo.uid);
					}
					else if (Intent.ACTION_PACKAGE_REMOVED.equals(pAction)) {
						uidTrafficMap.put(pPackageName, invalidUid);
					}
				}
			} 
		} 
	}

	public ConcurrentHashMap<String, Integer> getUidTrafficMap() {
		if (uidTrafficMap == null) {
			uidTrafficMap = PackageUtil.getAppUidMap(context);
		}
		return uidTrafficMap;
	}

	/**
	 * Does nothing while mobile is off; during night mode time it only moves the baselines. Otherwise it stores the per-app
	 * delta, moves the baseline forward, and adds the mobile byte delta to the stored total and to
	 * localChangedSum. Example: baseline 1000 and now 1500 adds 500.
	 */
	private void statisticsGprs() {
		Logger.debug(TAG, "beginStatisticsGPRS: mIsMobileNetworkConnected is " + mobileConnected);
		if (mobileConnected) {
			boolean inNightModeTime = NightModeBizHelper.getInstance(context).isInNightModeTime();
			if(inNightModeTime) {
				Logger.debug(TAG, "beginStatisticsGPRS: nightModeTimeInValid is " + inNightModeTime);
				// Night-pack traffic is not counted: the baselines move past it.
				lastTrafficInfos = getTrafficInfos();
				lastMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
			} else {
				Map<String, Long> trafficInfosGPRS = getTrafficInfos();  // 当次信息
				if (trafficInfosGPRS == null) {
					Logger.debug(TAG, "beginStatisticsGPRS: trafficInfosGPRS == null");
				}
				else {
					// Receives the old and new per-app snapshots. The returned total is only
					// logged, and the new snapshot becomes the baseline.
					long totalTraffic = trafficStore.saveTrafficDelta(lastTrafficInfos, trafficInfosGPRS);
					Logger.debug(TAG, "beginStatisticsGPRS totalTraffic：" + totalTraffic);
					lastTrafficInfos = trafficInfosGPRS;

					long currentMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
					long deltaMobileBytes = currentMobileBytes - lastMobileBytes;
					lastMobileBytes = currentMobileBytes;		
					// The stored total grows by the device-wide mobile counter delta, not by the
					// per-app sum.
					long localTotal = trafficStore.getTotalSum() + deltaMobileBytes;
					trafficStore.setTotalSum(localTotal);

					Logger.debug(TAG, "本地统计流量总和：" + trafficStore.getTotalSum());
					localChangedSum = localChangedSum+deltaMobileBytes;
				}
			}
		}
	}

	/**
	 * 获得上网流量信息
	 * 
	 * @return 上网流量信息
	 */
	private Map<String, Long> getTrafficInfos() {
		Logger.info(TAG, "getTrafficInfos: begin");
		Map<String, Long> myTrafficInfos = new HashMap<String, Long>();
		if (uidTrafficMap == null) {
			uidTrafficMap = PackageUtil.getAppUidMap(context);
		}
		if (uidTrafficMap != null) {
			for (Map.Entry<String, Integer> entry : uidTrafficMap.entrySet()) {
				Logger.info(TAG, "key: " + entry.getKey() + ", value: " + String.valueOf(entry.getValue()));
				int uid = entry.getValue();
				if (invalidUid == uid) {
					Logger.info(TAG, "INVALID_UID == uid");
					continue;
				}
				long total = TrafficStats.getUidRxBytes(uid)
						+ TrafficStats.getUidTxBytes(uid);
				// Zero and negative totals are left out, including TrafficStats.UNSUPPORTED (-1),
				// so those packages are absent from the snapshot.
				if (total > 0) {
					myTrafficInfos.put(entry.getKey(), total);
				}
			}
		}
		return myTrafficInfos;
	}
}
