/*
 * Coordinates hotspot flow sharing with WifiApShareController: it starts and stops sharing, passes
 * itself to the controller as the ShareCallback, and reacts to the callbacks by posting ShareEvent
 * types on EventBus, updating the resident notification and, after a stop, awarding points and
 * uploading the shared amount through WifiApBizManager. Event types 0 to 5 follow start success,
 * start failure, stop success, stop failure, device change and device refresh, while 7 signals a
 * general state change.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * WifiAP共享流量处理类
 */
public class WifiApShareHandler implements ShareCallback
{
	/**
	 * Created once by getInstance with double-checked locking; the first caller's context is kept
	 * for every later controller call.
	 */
	private static volatile WifiApShareHandler instance;
	private static final String TAG = "WifiAPShareHandler";
	
	private Context context = null;
	
	private String   behaviorId = PointTaskBehaviorType.wifi_ap_share_flow_behavior.mId;

	private TaskInfo task;
	//分享完成时的缓存数据。
	private ShareResult   lastShareInfo                                  = null;

	
	private WifiApShareHandler(Context pContext)
	{
		this.context = pContext;
	}
	//单例模式：
	static public WifiApShareHandler getInstance(Context pContext)
	{
		if (instance == null)
		{
			synchronized (WifiApShareHandler.class)
			{
				if (instance == null)
				{
					instance = new WifiApShareHandler(pContext);
				}
			}
		}
		return instance;
	}
	/**
	 * 通知外界,分享流量状态发生变化
	 */
	public void notifyShareStateChanged() {
		EventBus.getDefault().post(new ShareEvent(7));
	}
	
	public void refreshDevices(){
		WifiApShareController.getInstance(this.context).refresh();
	}
	
	/**
	 * 开启流量分享
	 */
	public void startShare(float shareFlow) {
		// Does nothing if sharing is already on. Otherwise the cached last result is cleared and
		// the new share amount is saved into the hotspot settings before startAp is called.
		Logger.debug(TAG, "startWifiAPShare()");
		
		if (!isSharing()) {
			Logger.debug(TAG, "没开启分享，开始执行startAPShare");
			this.lastShareInfo = null;
			ApShareInfo mApShareInfo = WifiTrafficStats.getApSettingInfo();
			mApShareInfo.setShareNum(shareFlow);
			WifiTrafficStats.saveApSettings(mApShareInfo);
			WifiApShareController.getInstance(this.context).startAp(this);
		}
	}

	/**
	 * 停止流量分享
	 */
	public void stopShare() {
		
		Logger.debug(TAG, "stopWifiAPShare()");
		
		if (isSharing()) {
			Logger.debug(TAG, "正在分享过程中，执行stopAPShare");
			WifiApShareController.getInstance(this.context).stopAp(false);
		}
	}
	
	public void handleAccountExit() {
		Logger.debug(TAG, "handleAccountExit()");
		// Stops sharing first, then clears the saved hotspot settings and the server total that
		// WifiApBizManager stored under the same key.
		stopShare();
		WifiTrafficStats.clearApSettingInfo();
		SettingsManager.getInstance().remove("F_BIZ_AP_TOTAL_SHARE");
	}

	public void setShareFrom(String pFrom) {
		WifiApShareController.getInstance(this.context).setFrom(pFrom);
	}
	
	public ArrayList<String> getDeviceNames(){
		ArrayList<String> deviceList = new ArrayList<String>();
		ArrayList<DeviceInfo> dilist = WifiApShareController.getInstance(this.context).refreshDevices();
		// A null list from the controller is passed on as null rather than empty; getDeviceCount
		// turns it into 0.
		if(dilist == null) return null;
		for(DeviceInfo itemDeviceInfo : dilist){
			 deviceList.add(itemDeviceInfo.getPhoneName());
		}
		return deviceList;
	}
	

	/**
	 * 返回分享给的设备数
	 */
	public int getDeviceCount(){
		ArrayList<String> list = getDeviceNames();
		return list==null ? 0 : list.size();
	}
	
	/**
	 * 需要注册接口. 
	 */
	public void registerListener(){
		// Callbacks are attached through resume only for a logged-in user.
		if (AccountManager.isLoggedIn()){
				WifiApShareController.getInstance(this.context).resume(this);
		}
	}
	
	public boolean isShareAvailable()
	{
		return WifiApShareController.getInstance(this.context).isSupported();
	}
	
	public boolean isSharing()
	{
		return WifiApShareController.getInstance(this.context).isSharing();
	}
	
	/**
	 * 流量积分
	 */
	private void reportPoints() {
			this.task = TaskRegistry.stepStacks.get(this.behaviorId).getTaskInfo();
			BehaviorRecorder.getInstance(this.context).recordBehavior(getClass(), this.behaviorId, TaskInfo.DEFAULT, this.task);
	}
	
	public void uploadShareFlow(float shareflow) {
		WifiApBizManager.getInstance(this.context).uploadShareFlow(shareflow);
	}

	@Override
	public void onStartSuccess() {
		EventBus.getDefault().post(new ShareEvent(0));
		// firstShow is set before showNotification, which gets a device count read fresh from the
		// controller.
		WifiApResidentNotifier.firstShow = true;
		WifiApResidentNotifier.showNotification(this.context, getDeviceCount());
	}

	@Override
	public void onStartFailed() {
		EventBus.getDefault().post(new ShareEvent(1));
		ToastUtil.show(this.context, "开启流量分享失败，请重试");
	}

	@Override
	public void onStopSuccess(ShareResult shareResult) {
		Logger.debug(TAG, "onStopAPShareSuccess, retCode = " + shareResult.getRetCode());

		// Only return codes 1 and 2 are processed; any other code posts no event and leaves the
		// notification in place.
		if (shareResult.getRetCode() == 2 || shareResult.getRetCode() == 1) {
			// Rejects a negative total, or self usage below minus 5% of the total: other 100 and
			// self -6 give total 94 and limit -4.7, so it is rejected, while self -4 against limit
			// -4.8 passes. A rejected result is only logged, skipping points, upload and the end
			// notice.
			if (shareResult.getOtherUsedFlow() + shareResult.getSelfUsedFlow() < 0.0F ||
					shareResult.getSelfUsedFlow() < (shareResult.getOtherUsedFlow() + shareResult.getSelfUsedFlow()) * -0.05D) {
				Logger.error(TAG, "用户实际分享流量 >= 用户总共分享流量");
			} else {
				// Points need flow used by others, while the upload sends the sum; e.g. other 40
				// and self 10 earn points and upload 50.
				if (shareResult.getOtherUsedFlow() > 0.0F) {
					Logger.debug(TAG, "分享给别人的流量为：" + shareResult.getOtherUsedFlow() + ",开始获取积分");
					reportPoints();
				}
				
				if (shareResult.getOtherUsedFlow() + shareResult.getSelfUsedFlow() > 0.0F) {
					Logger.debug(TAG, "分享流量总和为：" + (shareResult.getOtherUsedFlow() + shareResult.getSelfUsedFlow()) + ",开始上传本次流量");
					//发送流量给服务端
					uploadShareFlow(shareResult.getOtherUsedFlow() + shareResult.getSelfUsedFlow());
				}
				
				this.lastShareInfo = shareResult;
				WifiApShareEndNotifier.getInstance(this.context).dispatchResult(this.lastShareInfo);
			}

			// Runs for rejected and accepted results alike.
			EventBus.getDefault().post(new ShareEvent(2));
			WifiApResidentNotifier.removeNotification(this.context);
		}
	}

	@Override
	public void onStopFailed(ShareResult shareResult) {
		Logger.debug(TAG, "onStopAPShareFailed, retCode = " + shareResult.getRetCode());
		EventBus.getDefault().post(new ShareEvent(3));
		// The failed result still goes to the end notifier, but lastShareInfo is left unchanged.
		WifiApShareEndNotifier.getInstance(this.context).dispatchResult(shareResult);
	}

	@Override
	public void onDevicesChanged() {
		EventBus.getDefault().post(new ShareEvent(4));
		WifiApResidentNotifier.showNotification(this.context, getDeviceCount());
	}

	@Override
	public void onDevicesRefreshed() {
		EventBus.getDefault().post(new ShareEvent(5));
		WifiApResidentNotifier.showNotification(this.context, getDeviceCount());
	}
}
