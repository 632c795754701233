/*
 * Screen for starting and stopping mobile-data sharing through a Wi-Fi hotspot. It switches
 * between three layouts: a start form where the user enters a megabyte amount, a sharing view with
 * connected device names and the amount shared so far, and an unsupported notice. Clicks call
 * startShare or stopShare on the WifiApShareHandler singleton and raise a non-cancelable loading
 * dialog. Results arrive later as ShareEvent objects on the main thread through EventBus, and each
 * event's integer type picks which views to refresh. The dialog flags survive pause and resume,
 * and uiHandler runs two delayed refreshes.
 */
package com.iflytek.mobiflow.business.apshare.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobi.ui.view.NonScrollbaleListView;
import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import unnamed.Logger;
import unnamed.StatisticsReporter;
import unnamed.NetworkUtil;
import unnamed.ToastUtil;
import unnamed.LoadingDialog;
import unnamed.FlowFormatter;
import unnamed.WifiApShareHandler;
import unnamed.ShareEvent;
import unnamed.WifiTrafficStats;
import unnamed.ShareListAdapter;
import unnamed.FlowInfo;
import unnamed.FlowDisplayDataStore;
import unnamed.PreMonthFlowData;
import unnamed.PreMonthFlowDataManager;
import unnamed.StatisticsDataManager;
import unnamed.SettingsManager;
import unnamed.CallbackActivityMap;

/**
 * The activity is its own click, focus and text listener, so onClick, onFocusChange and
 * onTextChanged dispatch on view ids or act on the single amount field.
 */
public class WifiAPShareActivity extends LogoffFeatureActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "WifiAPShareActivity";

	//页面布局
	private RelativeLayout titleLayout;//页面title
	private EditText shareNumEdit;//分享的流量输入框
	private Button startButton;//开启、停止热点按钮
	private LinearLayout userSetNumLayout;//用户可编辑的分享流量区域
	private TextView numTitleText;//“累积分享流量”、“本次分享流量”文字
	private TextView numText;//流量数值
	private ProgressBar numProgressBar;//流量数值上面的进度条
	private TextView stopNumText;//关闭状态下流量数值
	private LinearLayout startGuideLayout;//开启状态的引导区域
	private LinearLayout stopShowListLayout;//关闭状态的设备列表区域
	private NonScrollbaleListView shareListView;//停止分享列表
	private ShareListAdapter shareAdapter;//关闭状态下的列表适配器
	private LinearLayout listEmptyLayout;//列表数据为的提示区域
	private TextView apNameText;//设置的ap热点名称
	private TextView apPsdText;//设置的ap热点密码
	private ImageView numCleanImage;//删除当前可编辑分享的流量数值图标
	private LinearLayout supportLayout;//支持热点分享的皮肤区域
	private LinearLayout unsupportLayout;//不支持热点分享的皮肤区域
	private LinearLayout settingLayout;//热点设置区域
	private TextView noMobiDataRemindText;//移动数据没有打开时的提醒问题

	private Dialog loadingDialog;//等待弹框

	//数据
	private boolean refreshPending = false;//是否需要立即显示累积消耗确认状态，避免因超时后待切换View导致最终结果无法即时显示
	/**
	 * Set false by showWaitDialog and set true only by ShareEvent types 0 to 3. onPause dismisses
	 * the dialog without touching this flag, so onResume reopens the dialog while a start or stop
	 * result is still outstanding.
	 */
	private boolean waitDialogHidden = true;//显示等待弹框和隐藏等待弹框是异步顺序执行的，很可能后显示等待弹框时，先显示了隐藏等待弹框操作，之后又再次显示等待弹框，
	                                        //导致等待弹框长时间存在，通过此标志避免此种现象。逻辑比较绕，以实际为准
	private boolean isStartingShare = true;  //在等待弹窗时是开启分享还是关闭分享
	/**
	 * Set only in onCreate from the launch intent; onNewIntent does not re-parse it. backToQuery
	 * reads it and clears it.
	 */
	private boolean fromNotification = false;  //判断热点是否从通知栏过来

	//handler消息常量
	private static final int MSG_CUMULATED_SHARE_FLOW_TIMEOUT = 0;//累积消耗刷新超时
	/**
	 * Sent with a 5 second delay after a type 0 ShareEvent. Constant 0 is sent with a 10 second
	 * delay from updateTotalShareFlow.
	 */
	private static final int MSG_QUERY_SHARE_CONDITION = 1;//查询当前是否符合分享的两个提示

	/**
	 * Must run after setContentView, because every lookup searches the inflated layout; a lookup
	 * before that would leave the fields null.
	 */
	private void initViews() {
		titleLayout = (RelativeLayout) this.findViewById(R.id.wifi_ap_share_title_rl);//页面title
		shareNumEdit = (EditText) this.findViewById(R.id.limit_share_num_et);//分享的流量
		startButton = (Button) this.findViewById(R.id.start_wifiap_share_btn);//开始停止分享按钮
		userSetNumLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_share_user_set_num_ll);//可编辑的分享区域
		numTitleText = (TextView) this.findViewById(R.id.wifi_ap_share_num_title_tv);//分享流量的文字提示
		numText = (TextView) this.findViewById(R.id.wifi_ap_share_num_tv);//分享流量的数值
		numProgressBar = (ProgressBar) this.findViewById(R.id.wifi_ap_share_num_pb);//分享流量（累积消耗）显示时，数值上的进度条
		stopNumText = (TextView) this.findViewById(R.id.wifi_ap_stop_num_tv);//关闭首面分享流量
		startGuideLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_start_guide_ll);//开启状态引导区域
		stopShowListLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_stop_show_list_ll);//热点设备列表区域
		shareListView = (NonScrollbaleListView) this.findViewById(R.id.wifi_ap_share_listview);//共享设备列表
		listEmptyLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_share_list_empty_ll);//共享设备列表为空时提示区域
		apNameText = (TextView) this.findViewById(R.id.wifi_ap_stop_show_ap_name_tv);//ap热点名称
		apPsdText = (TextView) this.findViewById(R.id.wifi_ap_stop_show_ap_psd_tv);//ap热点密码
		numCleanImage = (ImageView) this.findViewById(R.id.wifi_ap_share_num_clean_iv);//当前可编辑分享区域的删除图标
		supportLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_share_support_ll);//支持热点
		unsupportLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_share_unsupport_ll);//不支持热点
		settingLayout = (LinearLayout) this.findViewById(R.id.wifi_ap_share_setting_ll);//热点设置区域
		noMobiDataRemindText = (TextView) this.findViewById(R.id.wifi_ap_no_mobidata_remind_tv);//移动数据未打开提醒

		//添加监听
		numCleanImage.setOnClickListener(this);
		shareNumEdit.setOnFocusChangeListener(this);
		shareNumEdit.addTextChangedListener(this);
		shareNumEdit.setOnClickListener(this);
		// No sign and one decimal point are allowed, so only non-negative decimals can be typed;
		// onTextChanged further limits the number of digits.
		KeyListener keyListener = new DigitsKeyListener(false, true);
		shareNumEdit.setKeyListener(keyListener);
		startButton.setOnClickListener(this);
		findViewById(R.id.return_btn).setOnClickListener(this);
		findViewById(R.id.wifi_ap_share_setting_ll).setOnClickListener(this);

		// The adapter starts empty and is filled only by updateShareList while sharing is active.
		shareAdapter = new ShareListAdapter(this);
		shareListView.setAdapter(shareAdapter);

	}

	/**
	 * The action must match the activity name registered for the WIFIAP notification callback
	 * type. Only then is a statistics event reported, with the stop or hotspot button value.
	 */
	private void handleNotificationIntent(Intent intent) {
		Logger.debug(TAG, "stopShareFromNotification()");
		if (intent == null || intent.getAction() == null) {
			return;
		}
		// Runs once per intent: from onCreate for the launch intent and from onNewIntent. stopShare
		// returns early when nothing is being shared.
		if (intent.getAction().equals(
				CallbackActivityMap.getActivityName(FlowSingleBlackNotificationBuilder.CallBackType.WIFIAP))) {
			// A true EXTRA_WIFI_AP_STOP_SHARE stops sharing and records the notification as the
			// stop source; a missing extra counts as false and only reports the hotspot click.
			if (intent.getExtras() != null
					&& intent.getExtras().getBoolean(
					"EXTRA_WIFI_AP_STOP_SHARE", false)) {
				stopShare();

				WifiApShareHandler.getInstance(this).setShareFrom(DKeyValue.KEY_19004_D_FROM.notification.toString());

				StatisticsReporter.report(this, "FT09007", "d_btn",
						DKeyValue.KEY_FT09007_D_BTN.stop.toString());

			} else {
				StatisticsReporter.report(this, "FT09007", "d_btn",
						DKeyValue.KEY_FT09007_D_BTN.hotspot.toString());
			}
		}
	}


	/**
	 * requestWindowFeature must come before setContentView, which Android requires.
	 * parseFromNotification runs before handleNotificationIntent, so fromNotification is set
	 * before a stop request from the notification is handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wifi_ap_share_layout);
		EventBus.getDefault().register(this);
		this.initViews();
		this.parseFromNotification(getIntent());
		this.handleNotificationIntent(getIntent());
	}

	/**
	 * The layout is chosen again every time the screen becomes visible, because sharing may have
	 * started or stopped elsewhere meanwhile.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.refreshViewByState();
		this.updateShareList();
	}



	/**
	 * Only the stop request is handled here; getIntent() and fromNotification keep the values from
	 * the first launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.handleNotificationIntent(intent);
	}

	/**
	 * Refreshes the shared amount, the device list and the no-data hint, then reopens the wait
	 * dialog if a result is still pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.updateStopNum();
		this.updateShareList();
		this.updateNoDataHint();
		this.showWaitDialogIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Hides the dialog while the screen is away; waitDialogHidden is left as is so onResume can
	 * reopen it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.dismissWaitDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * WifiAp分享进入之后，刷新View
	 */
	private void refreshViewByState() {
		// Unsupported takes precedence; the start or sharing layout is chosen only when sharing is
		// available.
		if (WifiApShareHandler.getInstance(this).isShareAvailable()) {
			if (WifiApShareHandler.getInstance(this).isSharing()) {
				this.showStopState();
			} else {
				this.showStartState();
			}
		} else {
			this.showUnsupportState();
		}
	}

	/**
	 * fromNotification becomes true only when the KEY_FROM extra equals "FROM_NOTIFICATION". A
	 * null intent, missing extras, or any other value sets it false.
	 */
	private void parseFromNotification(Intent intent) {
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				String value = intent.getExtras().getString(
						"KEY_FROM");
				if (!TextUtils.isEmpty(value)
						&& value.equals("FROM_NOTIFICATION")) {
					fromNotification = true;
				} else {
					fromNotification = false;
				}
			} else {
				fromNotification = false;
			}
		} else {
			fromNotification = false;
		}

	}

	/**
	 * Does nothing unless the screen was opened from the notification. In that case it opens
	 * QueryActivity and finishes, so back does not drop the user out of the app.
	 */
	private void backToQuery() {
		if (fromNotification) {
			Intent intent = new Intent(this, QueryActivity.class);
			this.startActivity(intent);
			fromNotification = false;
			this.finish();
		}
	}

	/**
	 * Clearing the field triggers onTextChanged, which hides the clean icon. updateTotalShareFlow
	 * then fills the cumulative total or starts the wait for it.
	 */
	private void showStartState() {

		this.supportLayout.setVisibility(View.VISIBLE);
		this.unsupportLayout.setVisibility(View.GONE);

		this.startGuideLayout.setVisibility(View.VISIBLE);
		this.stopShowListLayout.setVisibility(View.GONE);
		this.userSetNumLayout.setVisibility(View.VISIBLE);
		this.stopNumText.setVisibility(View.GONE);//开启状态下隐藏关闭页面的分享流量显示
		shareNumEdit.setText("");
		updateTotalShareFlow();
		this.startButton.setBackgroundResource(R.drawable.wifi_ap_start_share_selector);
		this.startButton.setText(R.string.wifi_ap_start_share);
		this.startButton.setTextColor(Color.parseColor("#ffffff"));
		this.settingLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Used once sharing is active. It shows the device list, the amount shared this session, and
	 * the hotspot name and password from WifiTrafficStats, and turns the button into a stop
	 * button.
	 */
	private void showStopState() {

		this.supportLayout.setVisibility(View.VISIBLE);
		this.unsupportLayout.setVisibility(View.GONE);

		this.startGuideLayout.setVisibility(View.GONE);
		this.stopShowListLayout.setVisibility(View.VISIBLE);
		this.updateShareList();//显示
		this.userSetNumLayout.setVisibility(View.GONE);
		this.stopNumText.setVisibility(View.VISIBLE);//关闭页面分享流量显示
		this.stopNumText.setText(formatFlow(WifiTrafficStats.getSingleSharedFlow()));
		//刷新关闭状态下显示的热点SSID和密码
		this.apNameText.setText(WifiTrafficStats.getApSettingInfo().getApName());
		this.apPsdText.setText(WifiTrafficStats.getApSettingInfo().getApPsd());

		this.startButton.setBackgroundResource(R.drawable.wifi_ap_stop_share_selector);
		this.startButton.setText(R.string.wifi_ap_stop_share);
		this.startButton.setTextColor(Color.parseColor("#ff6666"));
		// INVISIBLE rather than GONE keeps the settings row's space, so the layout does not shift
		// while settings are hidden during sharing.
		this.settingLayout.setVisibility(View.INVISIBLE);

		this.numTitleText.setText("本次已分享流量");
		numProgressBar.setVisibility(View.GONE);
		numText.setVisibility(View.GONE);

	}

	private void showUnsupportState() {
		this.supportLayout.setVisibility(View.GONE);
		this.unsupportLayout.setVisibility(View.VISIBLE);
	}

	/** 再次进入Activity时，如果等待弹窗尚未隐藏，则重新显示等待弹窗 */
	private void showWaitDialogIfNeeded() {
		// Only a start or stop still awaiting its ShareEvent result reopens the dialog.
		if (waitDialogHidden) {
			Logger.debug(TAG, "不需要显示等待弹窗");
		} else {
			this.showWaitDialog();
		}
	}

	//分享中且没有连上数据网络时显示提醒
	private void updateNoDataHint() {
		// The hint shows only while sharing with no mobile data connection; it is hidden in all
		// other cases.
		if (!WifiApShareHandler.getInstance(this).isSharing()) {
			noMobiDataRemindText.setVisibility(View.GONE);
		} else {
			if (NetworkUtil.isMobileConnected(this)) {
				noMobiDataRemindText.setVisibility(View.GONE);
			} else {
				Logger.warn(TAG, "并没有连上数据网络");
				noMobiDataRemindText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 刷新累积消耗
	 */
	private void updateTotalShareFlow() {
		// Acts only when not sharing. A stored -1 means no total yet. On the first pass this shows
		// the progress bar and arms a 10 second timeout. If a type 6 event brings a value first,
		// the value is shown. Otherwise the timeout sets refreshPending, and this method shows
		// "--" and clears the flag, so a later call starts the wait again.
		if (!WifiApShareHandler.getInstance(this).isSharing()) {
			numTitleText.setText("累积分享流量：");
			float totalShared = SettingsManager.getInstance().getFloat(
					"F_BIZ_AP_TOTAL_SHARE", -1.0F);
			if (totalShared == -1.0F) {//如果返回为-1的话，说明当前还没有值，如果是准备接收状态，显示提交数值，如果是分享确认状态，则进入进度条显示状态
				if (refreshPending) {
					refreshPending = false;
					numProgressBar.setVisibility(View.GONE);
					numText.setVisibility(View.VISIBLE);
					numText.setText("--");
				} else {
					numProgressBar.setVisibility(View.VISIBLE);
					numText.setVisibility(View.GONE);
					WifiApShareHandler.getInstance(this).uploadShareFlow(0.0F);
					//显示累积消耗状态时自动开启定时器，提交文本为空的临时用量，防止超时不刷新
					uiHandler.sendEmptyMessageDelayed(MSG_CUMULATED_SHARE_FLOW_TIMEOUT, 10 * 1000);//累积消耗超时刷新时间，默认为10秒
				}
			} else {
				numProgressBar.setVisibility(View.GONE);
				numText.setVisibility(View.VISIBLE);
				numText.setText(formatFlow(totalShared));
			}
		}

	}

	/**
	 * Updates only the text; visibility is set by showStopState and showStartState.
	 */
	private void updateStopNum() {
		stopNumText.setText(formatFlow(WifiTrafficStats
				.getSingleSharedFlow()));
	}

	/**
	 * Does nothing while not sharing. A null or empty device list shows the empty-state layout
	 * instead of the list.
	 */
	private void updateShareList() {
		if (WifiApShareHandler.getInstance(this).isSharing()) {
			ArrayList<String> deviceList = WifiApShareHandler.getInstance(this)
					.getDeviceNames();
			if (deviceList == null || deviceList.size() == 0) {
				shareListView.setVisibility(View.GONE);
				listEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				shareListView.setVisibility(View.VISIBLE);
				listEmptyLayout.setVisibility(View.GONE);

				shareAdapter.setData(deviceList);
				shareAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns at once while sharing. The statistics event goes out before the input is checked, so
	 * rejected attempts are reported too. A flow state outside the four cases keeps the
	 * result_null default.
	 */
	private void startShare() {
		Logger.debug(TAG, "startWifiAPShare");
		if (!WifiApShareHandler.getInstance(this).isSharing()) {
			float shareNum = -1;
			//埋点新加需求  d_stateid
			String stateString = DKeyValue.KEY_19001_D_STATE.result_null
					.toString();
			switch (FlowFormatter.getFlowState()) {
			case FlowFormatter.STATE_NO_DATA:
				stateString = DKeyValue.KEY_19001_D_STATE.result_null
						.toString();
				break;
			case FlowFormatter.STATE_LEFT_20_0:
				stateString = DKeyValue.KEY_19001_D_STATE.result_20_0
						.toString();
				break;
			case FlowFormatter.STATE_LEFT_80_20:
				stateString = DKeyValue.KEY_19001_D_STATE.result_80_20
						.toString();
				break;
			case FlowFormatter.STATE_USED_UP:
				stateString = DKeyValue.KEY_19001_D_STATE.result_used_Up
						.toString();
				break;
			default:
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("d_state", stateString);
			Calendar calendar = Calendar.getInstance();
			// Buckets the day of month: 1 to 10 is yc, 11 to 20 is yz, 21 to 31 is ym. For
			// example, the 15th reports yz.
			if (calendar.get(Calendar.DAY_OF_MONTH) >= 1
					&& calendar.get(Calendar.DAY_OF_MONTH) <= 10) {
				map.put("d_time",
						DKeyValue.KEY_19001_D_TIME.yc.toString());
			} else if (calendar.get(Calendar.DAY_OF_MONTH) >= 11
					&& calendar.get(Calendar.DAY_OF_MONTH) <= 20) {
				map.put("d_time",
						DKeyValue.KEY_19001_D_TIME.yz.toString());
			} else if (calendar.get(Calendar.DAY_OF_MONTH) >= 21
					&& calendar.get(Calendar.DAY_OF_MONTH) <= 31) {
				map.put("d_time",
						DKeyValue.KEY_19001_D_TIME.ym.toString());
			}

			StatisticsReporter.report(this, "FT19001", map);

			// Each failed check shows a toast and returns without starting sharing. The
			// NumberFormatException catch covers parse failures from Float.parseFloat.
			try {
				if (TextUtils.isEmpty(shareNumEdit.getText().toString())) {
					ToastUtil.show(this, "\u8bf7\u5148\u8f93\u5165\u8981\u5206\u4eab\u7684\u6d41\u91cf\u6570");
					return;
				} else {
					shareNum = Float.parseFloat(shareNumEdit.getText()
							.toString());
					Logger.debug(TAG, "用户分享的流量为：" + shareNum + "M");
				}
				if (shareNum <= 0) {
					ToastUtil.show(this, "\u5206\u4eab\u7684\u6d41\u91cf\u6570\u5fc5\u987b\u5927\u4e8e0\u54e6");
					return;
				}

				FlowInfo flowInfo = FlowDisplayDataStore.getInstance()
						.loadMainDisplayData();
				// Used flow adds the stored used amount to the local statistics total converted to
				// megabytes by FlowFormatter.toMegabytes.
				float used = flowInfo.getUsedFlow()
						+ FlowFormatter.toMegabytes(StatisticsDataManager
								.getInstance().getTotalSum());
				float total = flowInfo.getTotalFlow();
				int usedState = flowInfo.getUsedState();
				int totalState = flowInfo.getTotalState();
				PreMonthFlowData preMonthFlowData = PreMonthFlowDataManager.getInstance().getMainCardPreMonthFlowData();
				float remainingPreData = preMonthFlowData.getLeftFlow();
				// A zero used or total state is rejected with the same toast as insufficient
				// balance.
				if (usedState == 0 || totalState == 0) {
					ToastUtil.show(this, "\u60a8\u7684\u5269\u4f59\u6d41\u91cf\u4e0d\u591f\u5206\u4eab\u54e6~");
					return;
				}

				// The limit is the remaining plan plus last month's carry-over. Example: total
				// 1024, used 500 + 24 = 524, carry-over 100 gives a limit of 600, so 650 is
				// rejected and 600 is accepted.
				if (shareNum > (total - used) + remainingPreData) {
					ToastUtil.show(this, "\u60a8\u7684\u5269\u4f59\u6d41\u91cf\u4e0d\u591f\u5206\u4eab\u54e6~");
					return;
				}
			} catch (NumberFormatException e) {
				ToastUtil.show(this, "\u8f93\u5165\u4e0d\u5408\u6cd5");
				return;
			}

			// isStartingShare is set before showWaitDialog so a newly built dialog shows the
			// starting message.
			WifiApShareHandler.getInstance(this).startShare(shareNum);
			isStartingShare = true;
			this.showWaitDialog();
		}
	}

	private void stopShare() {
		Logger.debug(TAG, "stopWifiAPShare");
		// Does nothing when not sharing. Setting isStartingShare false before showWaitDialog gives
		// a new dialog the closing message.
		if (WifiApShareHandler.getInstance(this).isSharing()) {
			WifiApShareHandler.getInstance(this).stopShare();
			isStartingShare = false;
			this.showWaitDialog();
		}
	}

	private void updateNumInputState() {
		// The clean icon shows only while the field has focus and holds text; the background
		// follows focus alone.
		if (shareNumEdit.isFocused()) {
			userSetNumLayout.setBackgroundResource(R.drawable.wifi_ap_share_num_bg_focus);
			if (!TextUtils.isEmpty(shareNumEdit.getText())) {
				numCleanImage.setVisibility(View.VISIBLE);
			} else {
				numCleanImage.setVisibility(View.GONE);
			}
		} else {
			numCleanImage.setVisibility(View.GONE);
			userSetNumLayout.setBackgroundResource(R.drawable.wifi_ap_share_num_bg_nor);
		}
	}

	/**
	 * 格式化float型的数值展示
	 */
	private String formatFlow(float f) {
		String shareString = "";
		try {

			String[] shareNum = FlowFormatter.formatFlow((double) f);
			// Joins element 1 before element 0 of formatFlow's result. Returns "" if formatting
			// throws NumberFormatException.
			shareString = shareNum[1] + shareNum[0];
			Logger.debug(TAG, "用户分享的流量为：" + shareString);
		} catch (NumberFormatException e) {
			Logger.error(TAG, "" + e.toString());
		}
		return shareString;
	}

	/**
	 * The flag is cleared even when the dialog is already showing. An existing dialog is reused
	 * with the message it was built with; a new one is non-cancelable, so only a result or onPause
	 * removes it.
	 */
	private void showWaitDialog() {
		waitDialogHidden = false;
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, isStartingShare ? "正在开启分享"
					: "正在关闭分享");
			loadingDialog.setCancelable(false);
		} else if (loadingDialog.isShowing()) {
			return;
		}
		loadingDialog.show();

	}

	private void dismissWaitDialog() {

		// The field is nulled only after dismissing a visible dialog; a dialog that exists but is
		// not showing is kept for showWaitDialog to reuse.
		if (loadingDialog == null) {
			return;
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void openSetting() {
		Intent intent = new Intent(this, WifiAPSettingActivity.class);
		this.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backToQuery may finish the activity; the key is still passed to the superclass, so
		// default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToQuery();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			backToQuery();
			this.finish();
			break;
		case R.id.wifi_ap_share_num_clean_iv:
			shareNumEdit.setText("");
			break;
		case R.id.start_wifiap_share_btn:
			// The button's meaning follows the current sharing state. When stopping, the hotspot
			// button is recorded as the stop source before stopShare.
			if (WifiApShareHandler.getInstance(this).isSharing()) {
				WifiApShareHandler
				.getInstance(this)
				.setShareFrom(
						DKeyValue.KEY_19004_D_FROM.hotspot
						.toString());
				this.stopShare();
			} else {
				this.startShare();
			}
			break;
		case R.id.wifi_ap_share_setting_ll:
			this.openSetting();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Only the amount field registers this listener, and it refreshes the field's background
		// and clean icon.
		case R.id.limit_share_num_et:
			this.updateNumInputState();
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Reshapes the amount as it is typed. Each fix calls setText only while the field has focus;
	 * that call re-enters this method with corrected text, which passes every rule unchanged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.updateNumInputState();

		// 没有小数点时整数部分最多5位
		if (s.toString().length() > 5
				&& !s.toString().subSequence(0, 6).toString().contains(".")) {
			s = s.toString().subSequence(0, 5).toString();
			if (shareNumEdit.isFocused()) {
				shareNumEdit.setText(s);
				shareNumEdit.setSelection(s.length());
			}
		}
		// 判断小数点后只能有两位
		if (s.toString().contains(".")) {
			// Keeps at most two decimals: "1.234" has three digits after the point and is cut to
			// "1.23".
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 2 + 1);
				if (shareNumEdit.isFocused()) {
					shareNumEdit.setText(s);
					shareNumEdit.setSelection(s.length());
				}
			}
		}
		// 判断第一个字符为.时，自动补0
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			if (shareNumEdit.isFocused()) {
				shareNumEdit.setText(s);
				shareNumEdit.setSelection(2);
			}
		}

		// 如果第一个数字为0，第二个数字不为.，后面就不再能输入字符
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1) {
			if (!s.toString().substring(1, 2).equals(".")) {
				if (shareNumEdit.isFocused()) {
					shareNumEdit.setText(s.subSequence(0, 1));
					shareNumEdit.setSelection(1);
				}
			}
		}

	}

	/**
	 * Created on the main thread, so messages run there. Each case removes its own pending
	 * messages first, so queued duplicates lead to a single refresh.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CUMULATED_SHARE_FLOW_TIMEOUT:
				Logger.info(TAG, "mHandler,处理手动校准超时后页面刷新");
				uiHandler.removeMessages(MSG_CUMULATED_SHARE_FLOW_TIMEOUT);
				refreshPending = true;//这个标志的设置只为在超时回调中使用
				updateTotalShareFlow();
				break;
			case MSG_QUERY_SHARE_CONDITION:
				Logger.info(TAG, "mHandler,开启热点成功后查询是否有数据网络");
				uiHandler.removeMessages(MSG_QUERY_SHARE_CONDITION);
				updateNoDataHint();
				break;
			}
		}

	};

	/**
	 * EventBus delivers this method on the main thread. Types 0 to 3 clear the wait flag and
	 * dismiss the dialog. Type 0 also shows the sharing layout and schedules the data check, and
	 * type 2 returns to the start layout. Types 4 to 7 refresh single views, 8 stops sharing, and
	 * other types are ignored.
	 */
	public void onEventMainThread(ShareEvent e) {
		Logger.debug(TAG, "WifiAPResultEvent事件接收");
		switch (e.getType()) {
		case 0:
			waitDialogHidden = true;
			this.dismissWaitDialog();
			this.showStopState();
			//延迟查询是否有数据网络
			uiHandler.sendEmptyMessageDelayed(MSG_QUERY_SHARE_CONDITION , 5 *1000);
			break;
		case 1:
			waitDialogHidden = true;
			this.dismissWaitDialog();
			break;
		case 3:
			waitDialogHidden = true;
			this.dismissWaitDialog();
			break;
		case 2:
			waitDialogHidden = true;
			this.dismissWaitDialog();
			this.showStartState();
			this.updateNoDataHint();
			break;
		case 4:
			this.updateShareList();
			break;
		case 5:
			this.updateStopNum();
			break;
		case 6:
			this.updateTotalShareFlow();
			break;
		case 7:
			this.updateNoDataHint();
			break;
		case 8:
			this.stopShare();
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
