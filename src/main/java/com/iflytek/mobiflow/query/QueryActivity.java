/*
 * Shows the main card's monthly data: remaining, total and carried-over flow, plus the account
 * nickname and operator. Taps on its entries open other screens and send statistics reports. Fee
 * and SMS queries run elsewhere and report progress as EventBus events, which the inner listeners
 * and the activity's onEventMainThread methods turn into spinner, toast and data updates. A
 * main-thread Handler carries timeouts and delayed work, and the refreshDone and refreshTimedOut
 * flags decide whether a ten-second refresh timeout or a late RefreshFlowEvent wins. onCreate
 * binds views and registers the subscribers that onDestroy unregisters, and onResume re-reads
 * account and flow data and asks for a new fee query.
 */
package com.iflytek.mobiflow.query;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.media.MediaPlayerService;
import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT;
import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT03001_D_MAIN_FUNC;
import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT03001_D_STATE;
import com.iflytek.guardstationlib.uba.DKeyValue.KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK;
import com.iflytek.mobiflow.AccountManagerActivity;
import com.iflytek.mobiflow.MainEntryActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.ScreenShotActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareActivity;
import com.iflytek.mobiflow.business.pointexchange.constants.PointTaskBehaviorType;
import com.iflytek.mobiflow.safe.ui.CommonWifiActivity;
import com.iflytek.setting.SettingManagerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;
import unnamed.AccountManager;
import unnamed.TelephonyFlowManager;
import unnamed.Logger;
import unnamed.OperationBannerEvents;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;
import unnamed.FlowFormatter;
import unnamed.OperationCampaignBizHelper;
import unnamed.BackgroundUpdater;
import unnamed.MainQueryBannerManager;
import unnamed.EvaluateManager;
import unnamed.ReportErrorDialog;
import unnamed.FlowInfo;
import unnamed.RefreshFlowEvent;
import unnamed.FlowDisplayDataStore;
import unnamed.WalletQueryManager;
import unnamed.ManualSetDialog;
import unnamed.NightModeBizHelper;
import unnamed.NotificationHelper;
import unnamed.TaskRegistry;
import unnamed.BehaviorRecorder;
import unnamed.TaskInfo;
import unnamed.PreMonthFlowData;
import unnamed.PreMonthFlowDataManager;
import unnamed.RechargePromptManager;
import unnamed.RechargeResultSubscriber;
import unnamed.SmsQueryDataManager;
import unnamed.QueryStateEvent;
import unnamed.StatisticsDataManager;
import unnamed.SettingsManager;
import unnamed.NotificationHelper2;
import unnamed.PermissionManagerHolder;
import unnamed.PermissionDialogHelper;

/**
 * 主查询界面，展示主卡流量使用情况
 */
public class QueryActivity extends MainEntryActivity implements View.OnClickListener {

	private static final String TAG = "QueryActivity";

	/**
	 * 中文运营商名
	 */
	private TextView operatorText;
	/**
	 * 昵称
	 */
	private TextView nickNameText;
	/**
	 * Number halves of the remaining and total flow; the matching unit TextViews below take the
	 * unit half of FlowFormatter.formatFlow's result.
	 */
	private TextView leftFlowText;
	private TextView totalFlowText;

	private TextView leftFlowUnitText;
	private TextView totalFlowUnitText;
	private TextView preMonthFlowText;
	private TextView preMonthFlowUnitText;
	private TextView refreshText;// 刷新按钮的文字

	/**
	 * Created lazily by startRefreshTimeout and reused for later refreshes; cancelled and set to
	 * null in onDestroy.
	 */
	private Timer queryTimer;
	/**
	 * The latest scheduled refresh timeout; startRefreshTimeout cancels it before scheduling a new
	 * one, so only one is pending at a time.
	 */
	private TimerTask timeoutTask;

	/**
	 * Kept so that a second tap while the dialog is showing does not open another copy.
	 */
	private ReportErrorDialog errorReportDialog;

	private ManualSetDialog usageDialog;
	/**
	 * 顶部根布局
	 */
	private RelativeLayout topLayout;
	/**
	 * The activity itself; every manager and toast here receives it.
	 */
	private Context context;
	/**
	 * Read once in onCreate; checkOperationInfo queries with this value, while the refresh click
	 * and refreshAccountInfo read the account again.
	 */
	private AccountData mainAccount;

	/**
	 * Null whenever no popup from toggleMediaPopup is showing; each dismiss path also clears the
	 * field.
	 */
	private PopupWindow mediaPopup;
	private TaskInfo pointTask;
	private String pointTaskId;

	// 默认是非请求超时状态
	private boolean refreshTimedOut = false;
	/**
	 * Set only by an accepted RefreshFlowEvent and cleared by startRefreshTimeout, so it describes
	 * the current query only.
	 */
	private boolean refreshDone = false;// 是否有刷新完的整个请求，包括发送匹配短信和监听结果

	private MainQueryBannerManager operationBanner;
	/**
	 * 一些配置参数定义
	 */
	private final int retryLimit = 5;

	/**
	 * Handler message codes; each case below first removes other queued copies of its own code, so
	 * a burst of sends is handled once.
	 */
	private static final int MSG_REFRESH_FLOW_TIMEOUT = 1;
	private static final int MSG_QUERY_FEE_TIMEOUT = 2;
	private static final int MSG_RECV_SMS_TIMEOUT = 3;
	private static final int MSG_SINGLE_GOOD_EVALUATE = 4;
	private static final int MSG_SHOW_PERMISION_DIALOG = 5;
	private static final int MSG_RECORD_PARTICIPATE_IN_FIRST_LOGIN = 6;

	/**
	 * Starting at 0 makes the first back press always fall outside the two-second window and show
	 * the exit toast.
	 */
	private long lastBackPressTime = 0;

	private NotificationHelper2 notifier;

	private RechargePromptManager purchaseManager;

	private RechargeResultSubscriber flowEventHandler;

	/**
	 * Built with the default constructor while the activity is constructed, so it runs on the main
	 * looper; the timer thread and the delayed sends all reach the UI through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Arrives 10 s after startRefreshTimeout; if an accepted RefreshFlowEvent came first,
			// refreshDone is true and nothing changes.
			case MSG_REFRESH_FLOW_TIMEOUT:
				// 10秒内没有完整的请求结束，则查询超时
				if (refreshDone) {
					break;
				}
				// Makes onEventMainThread(RefreshFlowEvent) drop the late result of this timed-out
				// query.
				refreshTimedOut = true;
				Logger.info("QueryActivity", "mHandler,处理服务端请求超时后页面刷新");
				handler.removeMessages(MSG_REFRESH_FLOW_TIMEOUT);
				// 请求超时，上报请求结果-请求错误
				StatisticsReporter.report(context, "FT02001", "d_get_value_result", KEY_FT02001_D_GET_VALUE_RESULT.manual_2.toString());
				showRefreshIdle();
				break;
			case MSG_QUERY_FEE_TIMEOUT:
				refreshTimedOut = true;
				Logger.info("QueryActivity", "mHandler,处理手动校准超时后页面刷新");
				handler.removeMessages(MSG_QUERY_FEE_TIMEOUT);
				// 手动校准超时
				showRefreshIdle();
				break;
			// Posts state 7 to SmsQueryListener, which shows the read-failure toast and puts the
			// refresh button back to idle.
			case MSG_RECV_SMS_TIMEOUT:
				Logger.info("QueryActivity", "mHandler,接收短信解析内容超时");
				handler.removeMessages(MSG_RECV_SMS_TIMEOUT);
				// 收短信超时
				EventBus.getDefault().post(new QueryStateEvent(7));
				break;
			// Queued 500 ms after each onResume.
			case MSG_SINGLE_GOOD_EVALUATE:
				Logger.debug(TAG, "mHandler:MSG_SINGLE_GOOD_EVALUATE");
				handler.removeMessages(MSG_SINGLE_GOOD_EVALUATE);
				EvaluateManager.getInstance(context).handleMainPageScene();
				break;
			case MSG_SHOW_PERMISION_DIALOG:
				if (!PermissionManagerHolder.getInstance().isPermissionPending()) {
					PermissionDialogHelper.getInstance().showPermissionDialog(context, null);
				} else {
					// Polls every 2 s until the permission store is ready, with no retry cap. Each
					// onResume restarts the poll with a single first attempt.
					handler.sendEmptyMessageDelayed(MSG_SHOW_PERMISION_DIALOG, 2 * 1000);
					Logger.debug(TAG, "permission db is not ready");
				}
				break;
			case MSG_RECORD_PARTICIPATE_IN_FIRST_LOGIN:
				// QueryActivity.this names the activity, not the anonymous Handler. pointTask must
				// already be set by loadFirstLoginTask, which onCreate runs before queuing this message.
				BehaviorRecorder.getInstance(getApplicationContext()).recordBehavior(QueryActivity.this.getClass(), PointTaskBehaviorType.participate_in_first_login.mId,
						TaskInfo.DEFAULT, pointTask);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_card);
		// context must be set before initOperationBanner and the managers below, which all take it.
		// bindViews must run before anything that writes to the TextViews.
		context = this;

		bindViews();
		bindClickListeners();// 注册监听器
		initOperationBanner();
		mainAccount = AccountManager.readAccount();
		notifier = new NotificationHelper2(this);
		registerBus();
		purchaseManager = new RechargePromptManager(context);
		flowEventHandler = new RechargeResultSubscriber(context);
		// flowEventHandler is registered here, outside registerBus, but unregisterBus still
		// removes it in onDestroy.
		EventBus.getDefault().register(flowEventHandler);
		handleLaunchIntent(getIntent());
		loadFirstLoginTask();
		// Gives the task bookkeeping two seconds before recording first-login participation for
		// pointTask.
		handler.sendEmptyMessageDelayed(MSG_RECORD_PARTICIPATE_IN_FIRST_LOGIN, 2 * 1000);
		// Relies on initOperationBanner having created operationBanner earlier in onCreate.
		showOperationBanner(findViewById(R.id.main_card_operation_campaign_banner));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A recharge notification reaching the already running activity goes through the same
		// check as a fresh launch.
		handleUriIntent(intent);
		handleLaunchIntent(intent);
	}

	/**
	 * Asks for a recharge URL only when both extras match, KEY_FROM as FROM_NOTIFICATION and
	 * RECHARGE_FROM as FROM_TEMP_NOTIFICATION; any other intent is ignored.
	 */
	private void handleLaunchIntent(Intent intent) {

		if (intent != null) {
			String mKEY_FROM = intent.getStringExtra("KEY_FROM");
			String mExternalRechargeType = intent.getStringExtra("RECHARGE_FROM");
			if (!TextUtils.isEmpty(mKEY_FROM) && !TextUtils.isEmpty(mExternalRechargeType) && mKEY_FROM.equals("FROM_NOTIFICATION")
					&& mExternalRechargeType.equals("FROM_TEMP_NOTIFICATION")) {
				if (AccountManager.isLoggedIn()) {// 已登录，根据登录的用户提交充值请求
					// Reads the account again instead of using the mainAccount field, so a login
					// made after onCreate is used.
					AccountData mainAccountData = AccountManager.readAccount();
					TelephonyFlowManager.getInstance(context).queryRechargeUrl(context, mainAccountData);
				} else {// 未登录提交充值请求
					// Without a login the request still goes out, with a null account.
					TelephonyFlowManager.getInstance(context).queryRechargeUrl(context, null);
				}
			}
		}
	}

	private void initOperationBanner() {
		OperationCampaignBizHelper operationCampaignBizHelper = OperationCampaignBizHelper.getInstance(context);
		// Builds the banner manager; its view is attached later by showOperationBanner and
		// refreshed in each onResume.
		operationBanner = new MainQueryBannerManager(context, operationCampaignBizHelper);
	}
	private void showOperationBanner(View operationCamoppaignLayoutParent){
		// The banner is attached only when the container exists and is a LinearLayout; a null view
		// fails the instanceof check as well.
		if (operationCamoppaignLayoutParent != null && operationCamoppaignLayoutParent instanceof LinearLayout) {
			LinearLayout linearLayout = (LinearLayout) operationCamoppaignLayoutParent;
			View view = operationBanner.getView();
			linearLayout.addView(view);
		}
	}
	private void handleUriIntent(Intent intent) {
		// Returns at the first missing piece: no intent, no extras, or an empty "uri" extra.
		if (intent == null) {
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		String uri = extras.getString("uri");
		if (TextUtils.isEmpty(uri)) {
			return;
		}

		Uri uri_uri = Uri.parse(uri);
		String method = uri_uri.getQueryParameter("method");
		if (method != null) {
			if (method.equals("subfragment")) {
			}
		}

	}

	private void loadFirstLoginTask() {

		// Looks up the first-login step stack by its task id and keeps its TaskInfo for the
		// delayed behavior record.
		pointTaskId = PointTaskBehaviorType.participate_in_first_login.mId;
		pointTask = TaskRegistry.stepStacks.get(pointTaskId).getTaskInfo();

	}

	/**
	 * When isShow is true, shows a non-focusable full-width popup below anchorView unless one is
	 * already showing; when false, dismisses any popup that is showing.
	 */
	private void toggleMediaPopup(View anchorView, boolean isShow) {
		if (isShow) {
			View popView = LayoutInflater.from(context).inflate(R.layout.notification_media_popup_main, null);
			if (mediaPopup == null || !mediaPopup.isShowing()) {
				mediaPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				mediaPopup.setBackgroundDrawable(new BitmapDrawable());

				mediaPopup.setTouchInterceptor(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Touches outside the popup are consumed and leave it open.
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							return true;
						}
						// 触摸弹窗时关闭弹窗并停止播放
						if (mediaPopup != null && mediaPopup.isShowing()) {
							mediaPopup.dismiss();
							mediaPopup = null;
						}
						// Any touch inside the popup also stops MediaPlayerService, so closing the
						// popup ends playback.
						Intent service = new Intent(context, MediaPlayerService.class);
						context.stopService(service);

						// Returning false lets the touch continue to the popup's own views.
						return false;
					}
				});

				mediaPopup.showAsDropDown(anchorView);
			}

		} else {
			if (mediaPopup != null && mediaPopup.isShowing()) {
				mediaPopup.dismiss();
				mediaPopup = null;
			}
		}
	}

	private void bindViews() {
		// The casts assume the main_card layout gives these ids these view types.
		topLayout = (RelativeLayout) findViewById(R.id.flow_query_top_layout);
		operatorText = (TextView) findViewById(R.id.operation_name);
		nickNameText = (TextView) findViewById(R.id.nick_name);

		leftFlowText = (TextView) findViewById(R.id.flow_left_content); // 本月剩余流量数值
		totalFlowText = (TextView) findViewById(R.id.flow_total_content); // 总流量

		leftFlowUnitText = (TextView) findViewById(R.id.flow_left_MB);
		totalFlowUnitText = (TextView) findViewById(R.id.flow_total_MB);
		preMonthFlowText = (TextView) findViewById(R.id.premonth_flow_content);
		preMonthFlowUnitText = (TextView) findViewById(R.id.premonth_flow_MB);// 结转流量文字
		refreshText = (TextView) findViewById(R.id.flow_query_refresh_text);
	}

	/**
	 * 显示主卡流量文字值
	 */
	private void refreshFlowData() {

		// The carried-over figure is shown whatever the current month's states are.
		PreMonthFlowData preMonthFlowData = PreMonthFlowDataManager.getInstance().getMainCardPreMonthFlowData();
		float preMonthTotalFlow = preMonthFlowData.getTotalFlow();
		float preMonthLeftFlow = preMonthFlowData.getLeftFlow();
		String[] preMonthTotal = FlowFormatter.formatFlow((double) preMonthTotalFlow);
		preMonthFlowText.setText(preMonthTotal[1]);
		preMonthFlowUnitText.setText(preMonthTotal[0]);
		FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();

		// Adds the locally counted traffic total, converted with FlowFormatter.toMegabytes, to the
		// stored used value; reportBuyState uses the stored value alone.
		float usedFlow = data.getUsedFlow() + FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
		float totalFlow = data.getTotalFlow();
		int usedState = data.getUsedState();
		int totalState = data.getTotalState();

		// Remaining flow is computed only when both used and total have state 1; every other pair
		// shows "--" for remaining.
		if (1 == usedState && 1 == totalState) {
			// 计算剩余流量
			float leftflow = totalFlow - usedFlow;
			// FlowFormatter.formatFlow gives the unit at [0] and the number at [1]; the code indexes
			// the arrays that way throughout.
			String[] total = FlowFormatter.formatFlow((double) totalFlow);
			// The displayed remaining value includes the carried-over flow, but the colour uses
			// this month's remainder only; for example, total 1024 and used 900 give 124, ratio
			// about 0.12, so orange.
			String[] left = FlowFormatter.formatFlow((double) (leftflow + preMonthLeftFlow));
			int textColor = colorForRemaining(totalFlow, leftflow);
			totalFlowText.setText(total[1]);
			totalFlowUnitText.setText(total[0]);
			leftFlowText.setText(left[1]);
			leftFlowText.setTextColor(textColor);
			leftFlowUnitText.setText(left[0]);
			leftFlowUnitText.setTextColor(textColor);
			if (SettingsManager.getInstance().isNotifyStatusRemind()) {
				sendFlowNotification(data);
			}
		} else {
			if (0 == totalState && 1 == usedState) {
				totalFlowText.setText("--");
				leftFlowText.setText("--");
			} else if (usedState == 0 && 1 == totalState) {
				// With only the total known, the total is shown in full and remaining stays "--".
				String[] total = FlowFormatter.formatFlow((double) totalFlow);
				leftFlowText.setText("--");
				totalFlowText.setText(total[1]);
				totalFlowUnitText.setText(total[0]);
			} else {
				totalFlowText.setText("--");
				leftFlowText.setText("--");
			}
			// Together with the branch above, the notification is posted on every refresh while
			// the reminder setting is on, whatever the states.
			if (SettingsManager.getInstance().isNotifyStatusRemind()) {
				sendFlowNotification(data);
			}
		}
	}

	// 根据剩余流量占总流量的比例返回文字颜色
	private int colorForRemaining(float totalFlow, float leftFlow) {

		int color;
		// Float division: a ratio of 0.2 or more is blue and above 0 is orange; zero or negative
		// is red. With totalFlow 0, a positive remainder gives infinity and becomes blue, and a
		// zero remainder gives NaN, which fails both tests and becomes red.
		double temp = leftFlow / totalFlow;
		if (temp >= 0.2) {
			color = Color.parseColor("#0080FF");

		} else if (temp > 0 && temp < 0.2) {
			color = Color.parseColor("#ff8833");
		} else {
			color = Color.parseColor("#ff4055");
		}
		return color;

	}

	/**
	 * 注册主界面各入口的点击监听
	 */
	private void bindClickListeners() {
		// Every entry on the page goes to this activity's onClick, which switches on the view id.
		findViewById(R.id.flow_query_account_tv).setOnClickListener(this); // 顶部左上角点击
		findViewById(R.id.flow_query_setting_tv).setOnClickListener(this); // 顶部右上角点击
		findViewById(R.id.flow_usage).setOnClickListener(this);
		findViewById(R.id.flow_buy_layout).setOnClickListener(this);
		findViewById(R.id.flow_query_refresh).setOnClickListener(this);
		findViewById(R.id.flow_query_refresh_text).setOnClickListener(this);
		findViewById(R.id.btn_open_report_error).setOnClickListener(this);

		findViewById(R.id.flow_query_subcard_layout).setOnClickListener(this);

		findViewById(R.id.flow_query_share_layout).setOnClickListener(this);

		findViewById(R.id.flow_query_save_layout).setOnClickListener(this);
		findViewById(R.id.flow_query_flow_attitude_layout).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flow_query_account_tv:
			openActivity(AccountManagerActivity.class);
			StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.account.toString());
			break;
		case R.id.flow_query_setting_tv:
			openActivity(SettingManagerActivity.class);
			StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.setting.toString());
			break;
		case R.id.btn_open_report_error:
			// Opens and reports only when no error dialog is currently showing.
			if (null == errorReportDialog || !errorReportDialog.isShowing()) {
				errorReportDialog = new ReportErrorDialog(QueryActivity.this);
				errorReportDialog.show();
				StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.error.toString());
			}
			break;
		// 刷新
		case R.id.flow_query_refresh:
		// The refresh icon and its text share one action.
		case R.id.flow_query_refresh_text:
			AccountData accountData = AccountManager.readAccount();
			// Starts a fee query for the account read now, passing true where checkOperationInfo
			// passes false; progress comes back through QueryStateListener.
			WalletQueryManager.getInstance().handleQuery(accountData, context, true);
			reportOperatorAdjust(context);
			break;

		case R.id.flow_buy_layout:
			// Places the recharge order; reportBuyState then reports the current flow state with
			// the buy action.
			startPurchase();
			reportBuyState(context);
			break;
		case R.id.flow_usage: {
			// Same reuse rule as the error dialog: one manual-set dialog at a time.
			if (null == usageDialog || !usageDialog.isShowing()) {
				usageDialog = new ManualSetDialog(QueryActivity.this);
				usageDialog.show();
				// 上报手动设置
				StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.manual.toString());
			}
		}
			break;

		// 副卡
		case R.id.flow_query_subcard_layout: {
			openActivity(SecondCardActivity.class);
			StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.sub.toString());
		}
			break;
		// 分享
		case R.id.flow_query_share_layout: {
			openActivity(WifiAPShareActivity.class);// 跳到wifi分享页面
			StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.hotspot.toString());
		}
			break;
		// 安全
		case R.id.flow_query_save_layout: {
			// The safety entry reports before opening its screen, unlike most other entries.
			StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.safe.toString());
			openActivity(CommonWifiActivity.class);
		}
			break;
		// 叫我截屏
		case R.id.flow_query_flow_attitude_layout: {
			StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.share.toString());
			openScreenShot();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives WalletQueryManager.QueryStateEvent, a different type from the QueryStateEvent that
	 * SmsQueryListener receives, so the same numbers mean different things in the two listeners.
	 */
	public class QueryStateListener {
		public void onEventMainThread(WalletQueryManager.QueryStateEvent event) {
			Logger.debug(TAG, "接收话费查询状态事件,mQueryState:" + event.state);
			handleQueryState(event.state);
		}

		private void handleQueryState(int mQueryState) {
			switch (mQueryState) {
			case 1:
				// State 1 starts the ten-second timeout before showing the spinner, and marks the
				// last query as not an SMS one.
				startRefreshTimeout();
				showRefreshLoading();
				SettingsManager.getInstance().putBoolean("com.iflytek.mobi.SETTING_LAST_QUERY_IS_MESSAGE", false);
				break;
			case 4:
				// State 4 shows the spinner without starting a timeout.
				showRefreshLoading();
				break;
			case 7:
				// State 7 only shows a toast; the spinner is left as it is.
				ToastUtil.show(context, context.getString(R.string.time_out_toast_text));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Empty marker event; receiving it returns the refresh button to idle.
	 */
	public static class StopRefreshEvent {
	}

	/**
	 * Without a login only logs; with an incomplete profile asks for a plan first and queries on
	 * confirm; otherwise queries at once. In the second and third cases the night-mode flag is
	 * also checked, on cancel or right after the query.
	 */
	private void checkOperationInfo() {
		if (!AccountManager.isLoggedIn()) {
			Logger.info(TAG, "handleCheckOperationInfo AccountDataManager is LoginOff");
		} else if (!AccountManager.hasCompleteUserInfo()) {
			SmsQueryDataManager.showChoosePlanDialog(context, new SmsQueryDataManager.DialogCallback() {
				@Override
				public void onConfirm() {
					Logger.info(TAG, "onChooseServicePlan,begin handleFeeQuery");
					WalletQueryManager.getInstance().handleQuery(mainAccount, context, false);
				}

				@Override
				public void onCancel() {
					NightModeBizHelper.getInstance(context).queryNightModeFlagForDialog(context);
				}
			});
		} else {
			WalletQueryManager.getInstance().handleQuery(mainAccount, context, false);
			NightModeBizHelper.getInstance(context).queryNightModeFlagForDialog(context);
		}
	}

	private void registerBus() {
		// smsQueryListener and queryStateListener are field initializers, so they exist from
		// construction and are not null here.
		EventBus.getDefault().register(this);
		EventBus.getDefault().register(smsQueryListener);
		EventBus.getDefault().register(queryStateListener);
	}

	/**
	 * Unregisters the same four subscribers that onCreate registered.
	 */
	private void unregisterBus() {
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(flowEventHandler);
		EventBus.getDefault().unregister(smsQueryListener);
		EventBus.getDefault().unregister(queryStateListener);
	}

	public void onEventMainThread(StopRefreshEvent mStopRefreshEvent) {
		Logger.debug(TAG, "接收停止转圈事件");
		showRefreshIdle();
	}

	public void onEventMainThread(OperationBannerEvents.BannerVisibilityEvent mBannerVisibilityEvent) {
		if(null!=mBannerVisibilityEvent){
			// A visible banner shows the media popup below the top layout; a hidden one dismisses
			// it.
			toggleMediaPopup(topLayout, mBannerVisibilityEvent.visible);
		}
	}

	// 接收刷新成功事件
	public void onEventMainThread(RefreshFlowEvent mRefreshSuccessEvent) {

		// 请求已经超时
		if (refreshTimedOut) {
			refreshTimedOut = false;// 重置该标志
			// The dropped result leaves the views unchanged; the next refreshFlowData call, such
			// as in onResume, still reads the stored data.
			return;
		} else {
			refreshTimedOut = false;
			refreshDone = true;// 一次完整的请求结束
			// UI更新
			showRefreshIdle();
			refreshFlowData();
			ToastUtil.show(context, "数据刷新成功");
			// Cancels the pending SMS-read timeout, so state 7 is not posted after a result has
			// arrived.
			handler.removeMessages(MSG_RECV_SMS_TIMEOUT);// 移除接收短信解析超时
		}
	}

	/**
	 * 处理刷新的UI,只在刷新成功或者失败的时候才停止转圈
	 */
	private void showRefreshLoading() {

		// Clearing the flag here also lets a result that follows a state 4 reload be accepted
		// after an earlier timeout.
		refreshTimedOut = false;
		// 刷新按钮隐藏
		findViewById(R.id.flow_query_refresh).setVisibility(View.GONE);
		// 转圈图片显示
		findViewById(R.id.flow_query_refresh_loading).setVisibility(View.VISIBLE);
		refreshText.setText("正在更新");

		// The rotation runs until showRefreshIdle clears it.
		Animation mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.flow_query_rotate);
		findViewById(R.id.flow_query_refresh_loading).startAnimation(mRotateAnimation);
	}

	/**
	 * Shows the refresh icon again and stops the spinner; called on success, timeout, failure
	 * states and StopRefreshEvent.
	 */
	private void showRefreshIdle() {
		findViewById(R.id.flow_query_refresh).setVisibility(View.VISIBLE);
		findViewById(R.id.flow_query_refresh_loading).setVisibility(View.GONE);
		refreshText.setText("点击刷新");
		findViewById(R.id.flow_query_refresh_loading).clearAnimation();
	}

	/**
	 * 查询超时计时 10秒超时
	 */
	private void startRefreshTimeout() {
		// Clears both flags at the start of each fee query; the handler reports a timeout only
		// if refreshDone is still false when the timer message arrives.
		refreshTimedOut = false;// 重置标志
		refreshDone = false;// 重置标志
		// The Handler message is removed as well, in case the old task already fired, so a stale
		// timeout cannot end the new query.
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		handler.removeMessages(MSG_REFRESH_FLOW_TIMEOUT);
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				Logger.debug(TAG, "刷新超时");
				handler.sendEmptyMessage(MSG_REFRESH_FLOW_TIMEOUT);
			}
		};
		if (queryTimer == null) {
			queryTimer = new Timer();
		}
		// The task runs on the Timer's own thread, so it only hands the flag checks and UI work to
		// the main-thread handler. The Timer is created once and reused for later refreshes.
		queryTimer.schedule(timeoutTask, 10 * 1000);
	}

	/**
	 * 刷新主卡账号信息显示
	 */
	private void refreshAccountInfo() {
		// This local variable hides the mainAccount field and leaves it unchanged.
		AccountData mainAccount = AccountManager.readAccount();
		showAccountInfo(mainAccount);

	}

	/**
	 * Receives the SMS query's QueryStateEvent, including the state 7 event that the Handler posts
	 * when the SMS read times out.
	 */
	public class SmsQueryListener {
		public void onEventMainThread(QueryStateEvent event) {
			Logger.debug(TAG, "接收短信查询状态事件");
			handleSmsState(event.state);
		}

		private void handleSmsState(int mSMSQueryState) {
			switch (mSMSQueryState) {
			case QueryStateEvent.STATE.SESSION_START:
				ToastUtil.show(context, "正在向运营商发送免费短信，查询本月流量");
				break;
			case 5:
				ToastUtil.show(context, "网络不给力，读取查询结果失败");
				showRefreshIdle();
				break;
			case QueryStateEvent.STATE.SESSION_END:
				ToastUtil.show(context, "未收到查询结果短信");
				showRefreshIdle();
				break;
			case 7:
				ToastUtil.show(context, "读取查询结果失败");
				showRefreshIdle();
				break;
			case 6:// 收到短信，读取十秒
			{
				ToastUtil.show(context, "正在读取查询结果");
				// 设置短信接收解析超时发送
				handler.sendEmptyMessageDelayed(MSG_RECV_SMS_TIMEOUT, 10000);
			}
				break;

			case 3:
				ToastUtil.show(context, "免费短信发送失败");
				showRefreshIdle();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示运营商名和昵称
	 * @param accountData
	 */
	private void showAccountInfo(AccountData accountData) {
		// Nothing changes without an account or with an empty nickname; the operator label is
		// updated only when the operator is not null.
		if (null != accountData && (!TextUtils.isEmpty(accountData.getNickName()))) {
			String nickName = accountData.getNickName();
			String caller = accountData.getPhoneNumber();
			String operator = AccountManager.getUserOperator();
			if (null != operator) {
				operatorText.setText(operator);
			}
			// A nickname equal to the phone number is shown masked instead.
			if (caller.equals(nickName)) {
				nickName = maskPhoneNumber(caller);
			}
			nickNameText.setText(nickName);
		}
	}

	/**
	 * Replaces the characters at indexes 3 to 6 with '*', so "12345678901" becomes "123****8901";
	 * empty input is returned unchanged, and strings of three characters or fewer come out
	 * unchanged.
	 */
	private String maskPhoneNumber(String caller) {
		if (!TextUtils.isEmpty(caller)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < caller.length(); i++) {
				if (i > 2 && i < 7) {
					sb.append("*");
				} else {
					sb.append(caller.charAt(i));
				}
			}
			caller = sb.toString();
		}
		return caller;
	}

	private void openActivity(Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		startActivity(intent);
	}

	// 两次返回键间隔2秒内则退出
	private void handleBackPress() {
		// A second press within 2000 ms stops the media service and finishes; otherwise the toast
		// shows and the window starts again.
		if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
			Intent service = new Intent(this, MediaPlayerService.class);
			stopService(service);
			finish();
		} else {
			ToastUtil.show(getApplication(), getString(R.string.login_exit_tips));
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	// 后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by handleBackPress.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing first keeps exactly one permission check queued, even when the activity resumes
		// again within 500 ms.
		handler.removeMessages(MSG_SHOW_PERMISION_DIALOG);
		handler.sendEmptyMessageDelayed(MSG_SHOW_PERMISION_DIALOG, 500);
		// Each resume can start a fee query, which drives the spinner through QueryStateListener.
		checkOperationInfo();
		StatisticsReporter.report(context, "FT03010");
		refreshAccountInfo();
		// Flow values are redrawn from the stored data on every resume, including data whose
		// refresh event was dropped after a timeout.
		refreshFlowData();
		handler.sendEmptyMessageDelayed(MSG_SINGLE_GOOD_EVALUATE, 500);
		NightModeBizHelper.getInstance(context).cancelTempNotification(context);
		// 更新夜间宝入口
		NightModeBizHelper.getInstance(context).updateViewVisibility(findViewById(R.id.night_pack_rl_text));
		BackgroundUpdater.getInstance(context).update();
		// Guarded in case initOperationBanner has not set the banner manager.
		if(null!=operationBanner){
			operationBanner.refresh();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the recharge loading dialog so it does not stay up while the page is hidden.
		purchaseManager.dismissLoadingDialog();
	}

	@Override
	public void onStop() {
		Logger.debug(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every pending message, so no timeout, permission or evaluate case runs after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		if (queryTimer != null) {
			// Timer.cancel also drops the scheduled timeout task.
			queryTimer.cancel();
			queryTimer = null;
		}
		unregisterBus();
	}

	public static String formatFlowText(double pdata) {
		// Puts the number half before the unit half with no separator.
		String[] s = FlowFormatter.formatFlow(pdata);
		StringBuffer sb = new StringBuffer();
		sb.append(s[1]);
		sb.append(s[0]);
		return sb.toString();
	}

	private void startPurchase() {
		purchaseManager.startRecharge();// 下单
	}

	/**
	 * 发送流量通知栏通知
	 * 
	 * @param flowInfo
	 */
	private void sendFlowNotification(FlowInfo flowInfo) {
		// Builds the notification item from the same FlowInfo that refreshFlowData displays.
		NotificationItem notiItem = NotificationHelper.buildFlowNotification(flowInfo);
		Logger.debug(TAG, "发送通知");
		notifier.postNotification(notiItem);
	}

	private void openScreenShot() {
		openActivity(ScreenShotActivity.class);
	}

	/**
	 * Picks the operator key by substring, tested in the order 移动, 联通, 电信; an empty or unmatched
	 * operator stays nodata. Two reports follow: the operator and the refresh action.
	 */
	private static void reportOperatorAdjust(Context context) 
	{
		String operator = AccountManager.getUserOperator();
		KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK op=KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.nodata;
    	if(!TextUtils.isEmpty(operator))
    	{
    		if(operator.contains("移动"))
    		{
    			op=KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.mobile;
    		}
    		else
    		{
    			if(operator.contains("联通"))
    			{
    				op=KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.unicom;
    			}		
        		else
        		{
        			if(operator.contains("电信"))
        			{
        				op=KEY_FT03002_FT03014_D_MAIN_ADJUST_CLICK.telecom;
        			}	
        		}
    		}
    	}
    	StatisticsReporter.report(context,"FT03002","d_operator" ,op.toString());
    	StatisticsReporter.report(context, "FT03001", "d_main_func", KEY_FT03001_D_MAIN_FUNC.refresh.toString());

	}
	/**
	 * FT03001 数据上报
	 */

	private static void reportBuyState(Context context) {
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("d_main_func", KEY_FT03001_D_MAIN_FUNC.buy.toString());
		FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
		// Uses the stored used value without the locally counted traffic that refreshFlowData
		// adds.
		float usedFlow = data.getUsedFlow();
		float totalFlow = data.getTotalFlow();
		int usedState = data.getUsedState();
		int totalState = data.getTotalState();

		// Either state at 0 reports result_null.
		if ((0 == totalState) || (0 == usedState)) {
			entry.put("d_main_state", KEY_FT03001_D_STATE.result_null.toString());
		} else {
			// With a zero total, any positive usage counts as used up; otherwise result_null.
			if (totalFlow == 0.00) {
				if (usedFlow > 0.00f) {
					entry.put("d_main_state", KEY_FT03001_D_STATE.result_used_up.toString());
				} else {
					entry.put("d_main_state", KEY_FT03001_D_STATE.result_null.toString());
				}
			} else {

				// For example, total 500 and used 450 give 50 left, rate 0.1, so
				// result_percent_20_0; used 520 gives a negative remainder and result_used_up.
				float leftFlow = totalFlow - usedFlow;
				double leftRate = leftFlow / totalFlow;
				if (leftFlow < 0.00f) {
					entry.put("d_main_state", KEY_FT03001_D_STATE.result_used_up.toString());
				} else if (0 <= leftRate && leftRate < 0.2) {
					entry.put("d_main_state", KEY_FT03001_D_STATE.result_percent_20_0.toString());
				} else {
					entry.put("d_main_state", KEY_FT03001_D_STATE.more_than_percent_20.toString());
				}
			}
		}

		StatisticsReporter.report(context, "FT03001", entry);

	}

	/**
	 * Both listeners are created with the activity and are registered in registerBus during
	 * onCreate.
	 */
	public QueryStateListener queryStateListener = new QueryStateListener();
	private SmsQueryListener smsQueryListener = new SmsQueryListener();
}
