/*
 * Screen showing the main card's remaining flow figure, a recharge entry and a list of recommended
 * app categories. When the StatisticsLogger flag is on, refresh() asks RecommendLoader for
 * categories. The resulting ClassListEvent is filtered into classItems, and tapping an item opens
 * DownloadAppActivity for that category. Every onStart also starts a fee query through
 * WalletQueryManager, whose state events and the free-SMS events reach two inner listeners
 * registered from onStart to onStop. Those listeners show a spinner and post delayed messages 2
 * and 3 to SuggestHandler, which end the refresh or report a read failure when no result arrives
 * in time.
 */
package com.iflytek.suggest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.apprecommed.RecommendClassItem;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.query.QueryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.ClassListEvent;
import unnamed.FlowDisplayDataStore;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import de.greenrobot.event.EventBus;
import unnamed.Logger;
import unnamed.NetworkStatus;
import unnamed.NetworkUtil;
import unnamed.PreMonthFlowDataManager;
import unnamed.RechargePromptManager;
import unnamed.RechargeResultSubscriber;
import unnamed.RecommendLoader;
import unnamed.QueryStateEvent;
import unnamed.RefreshFlowEvent;
import unnamed.SettingsManager;
import unnamed.SmsQueryDataManager;
import unnamed.StatisticsDataManager;
import unnamed.StatisticsLogger;
import unnamed.StatisticsReporter;
import unnamed.SuggestAdapter;
import unnamed.SuggestItem;
import unnamed.ToastUtil;
import unnamed.WalletQueryManager;

public class SuggestActivity extends LoadActivity implements
		View.OnClickListener {
	/**recommend应用列表*/
	 private SuggestAdapter recommendAdapter;
	/**充值处理类*/
	private RechargePromptManager rechargeHelper;
	private RechargeResultSubscriber queryHelper;
	private RechargeResultSubscriber eventSubscriber;
	private View loadLayout;
	/**未开启流量助手页面*/
	private View closeLayout;

	private LinearLayout topLayout;
	private RelativeLayout rechargeLayout;

	/**剩余流量主界面view*/
	private TextView leftContentView;
	/**剩余流量单位*/
	private TextView leftUnitView;
	/**刷新状态进度条*/
	private ProgressBar refreshProgress;
	private Context context;
	/**
	 * True from showRefreshing() until onRefreshFinished(); while it is set, the title refresh
	 * button does nothing.
	 */
	private boolean refreshing;

	/**
	 * Set by parseIntent(); decides whether leaving this screen opens QueryActivity.
	 */
	private boolean fromNotification;

	private long lastLoadTime = 0;

	/**
	 * Delay after which message 2 force-ends a refresh begun by query state 1.
	 */
	public long smsTimeoutMs =10000;

	/**
	 * Read once in onCreate and passed to every WalletQueryManager.handleQuery() call.
	 */
	private AccountData accountData;
	/**
	 * This is the list given to SuggestAdapter in onCreate; it is cleared and refilled in place,
	 * and list positions index straight into it.
	 */
	private ArrayList<SuggestItem> classItems = new ArrayList<SuggestItem>();
	/**
	 * Last seen value of the "120001" flag; onResume compares against it to notice the feature
	 * being switched on.
	 */
	private boolean serviceEnabled = false;

	private SmsQueryStateListener smsQueryListener ;

	private FreeSmsStateListener freeSmsListener = new FreeSmsStateListener();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Placed before setContentView(), as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suggest);

		eventSubscriber = new RechargeResultSubscriber(getApplicationContext());
		smsQueryListener = new SmsQueryStateListener();
		accountData = AccountManager.readAccount();
		context = SuggestActivity.this;
        serviceEnabled = StatisticsLogger.getInstance().isEnabled("120001");
		parseIntent(getIntent());
		// Loads categories only while the feature is on; otherwise onResume loads them once the
		// flag turns on.
		if(serviceEnabled){
			refresh();
		}
		// refresh() above has already queued its timeout on the base LoadTimeoutHandler, which
		// handles message 1 the same way. SuggestHandler serves later refreshes and the SMS
		// timeouts 2 and 3.
		setHandler(new SuggestHandler());
		bindClickListeners();
		lastLoadTime = System.currentTimeMillis();
		registerBus();
		topLayout = (LinearLayout) findViewById(R.id.flow_suggst_top_layout);
		rechargeLayout = (RelativeLayout) findViewById(R.id.flow_suggst_jump_recharge_layout);
		leftContentView = (TextView) findViewById(R.id.flow_suggst_left_content);
		leftUnitView = (TextView) findViewById(R.id.flow_suggst_left_unit);
		refreshProgress = (ProgressBar) findViewById(R.id.suggst_refresh_progress);
		// Fills the remaining-flow text from stored data before any query runs.
		showFlowLeft();
		initEmptyView();
		recommendAdapter = new SuggestAdapter(this, classItems);
		SuggestItem.setKeyTextColor(getResources().getColor(
				R.color.app_recommend_class_detail_key_text_color));

		loadLayout = findViewById(R.id.loadLayout);
		closeLayout = findViewById(R.id.closeLayout);
		// Exactly one of the two layouts is visible, following the flag; onResume repeats this
		// choice.
		if(serviceEnabled){
			loadLayout.setVisibility(View.VISIBLE);
			closeLayout.setVisibility(View.GONE);
		}else{
			loadLayout.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
		}
		rechargeHelper = new RechargePromptManager(context);
		// Its error callback needs rechargeHelper, created just above, to close the loading
		// dialog.
		eventSubscriber = new RechargeResultSubscriber(context, new RechargeResultSubscriber.RechargeErrorListener() {
			@Override
			public void onRechargeFailed(int errorCode) {
				rechargeHelper.dismissLoadingDialog();
			}
		});
	}
	
	/**
	 * Ends the spinner and clears the flag that gates the refresh button; runs on message 2, on
	 * the free-SMS failure states and on a RefreshFlowEvent while the SMS result is being read.
	 */
	public void onRefreshFinished() {
		refreshing = false;
		refreshProgress.setVisibility(View.GONE);
		leftContentView.setVisibility(View.VISIBLE);
		showFlowLeft();
	}

	/**
	 * 剩余流量：主卡的显示数据，算法与格式同流量查询主界面
	 */
	private void showFlowLeft() {
		FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
		// Runs only when both the used and total states are 1; otherwise the text keeps its
		// previous value.
		if (1 == data.getUsedState() && 1 == data.getTotalState()) {
			// Worked case: total 1024, stored used 300 plus 100 from toMegabytes(getTotalSum()),
			// and 50 left over from last month give 1024 - 400 + 50 = 674 for formatFlow. Element
			// 1 of its result goes to the number view and element 0 to the unit view.
			float usedFlow = data.getUsedFlow() + FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
			float preMonthLeftFlow = PreMonthFlowDataManager.getInstance().getMainCardPreMonthFlowData().getLeftFlow();
			String[] left = FlowFormatter.formatFlow((double) (data.getTotalFlow() - usedFlow + preMonthLeftFlow));
			leftContentView.setText(left[1]);
			leftUnitView.setText(left[0]);
		}
	}

	private void showRefreshing() {
		refreshing = true;
		refreshProgress.setVisibility(View.VISIBLE);
		leftContentView.setVisibility(View.GONE);
	}

	public void onEventMainThread(ClassListEvent classInfo) {
		Logger.debug("SuggestActivity", "get data");
		// Ignored unless a load is pending, so a result after the timeout, or a second event after
		// success, changes nothing.
		if (isLoading()) {
			showLoadResult(true);
			// The adapter and click listener are attached again on each served result.
			listView.setAdapter(recommendAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click is reported before the network check, so offline taps are counted
					// too.
					reportClassClick(position);
					if (!NetworkUtil.getInstance(SuggestActivity.this).isNetworkAvailable()) {
						ToastUtil.show(SuggestActivity.this, "呃，网络不给力，检查下网络吧");
					} else {
						// These extras use the keys DownloadAppActivity.onCreate reads.
						Bundle bd = new Bundle();
						bd.putInt("class_id",
								classItems.get(position).getClassId());
						bd.putString(
								"class_name",
								classItems.get(position)
										.getClassName());

						Intent intent = new Intent(SuggestActivity.this,
								DownloadAppActivity.class);
						intent.putExtras(bd);
						startActivity(intent);
					}
				}

				private void reportClassClick(int position) {
					StatisticsReporter.reportEvent(SuggestActivity.this, "FT05001", "d_suggest_func",
							DKeyValue.KEY_FT05001_D_SUGGEST_FUNC.apps.toString());
					Map<String, String> entry = new HashMap<String, String>();
					entry.put("d_state", NetworkStatus.getCurrent().toString());
					entry.put("d_cat", classItems
							.get(position).getClassName());
					StatisticsReporter.reportEvent(SuggestActivity.this,
							"FT05002", entry);
				}
			});
			// A category is kept only if its status is not "0", its app list is non-null and
			// non-empty, and its id parses as an int. For example, id "12" with three apps is
			// added, while id "x" is skipped.
			classItems.clear();
			for (RecommendClassItem item : classInfo.getClassItems()) {
				if (item.getStatus().equals("0")) {
					continue;
				}
				item.getDescription();
				if (item.getApps() == null) {
					continue;
				}
				int classId = 0;
				try {
					classId = Integer.parseInt(item.getId());
				} catch (NumberFormatException e) {
					continue;
				}
				
				if (item.getApps().isEmpty()){
					continue;
				}
				classItems.add(new SuggestItem(classId, item
						.getName(), item.getApps()));
			}
			recommendAdapter.notifyDataSetChanged();
		}

	}

    @Override
    public void onStart() {
        super.onStart();
        // Both query listeners live only from onStart to onStop, so query states posted while
        // stopped are not seen.
        EventBus.getDefault().register(smsQueryListener);
        EventBus.getDefault().register(freeSmsListener);
        // Runs on every start, so returning to this screen queries again.
        startFeeQuery();
        StatisticsReporter.reportEvent(this, "FT05004");
    }

	@Override
	protected void onResume() {
		super.onResume();
		// eventSubscriber is registered only while resumed; onPause unregisters it and closes any
		// loading dialog.
		EventBus.getDefault().register(eventSubscriber);
        boolean currentValue = StatisticsLogger.getInstance().isEnabled("120001");
        // Refreshes only on a false-to-true change. After onCreate has loaded with the flag on,
        // the first onResume sees true both times and does nothing.
        if (!serviceEnabled && currentValue){
            Logger.debug("AppRecommendActivity", "onResume: loadData");
        	refresh();
        }
        serviceEnabled = currentValue;
		if(serviceEnabled){
			loadLayout.setVisibility(View.VISIBLE);
			closeLayout.setVisibility(View.GONE);
		}else{
			loadLayout.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(eventSubscriber);
		rechargeHelper.dismissLoadingDialog();
	}

	@Override
	public void onStop() {
        Logger.debug("AppRecommendActivity", "onStop");
		EventBus.getDefault().unregister(smsQueryListener);
		EventBus.getDefault().unregister(freeSmsListener);
		super.onStop();
	}

	private void registerBus() {
		EventBus.getDefault().register(this);
	}

	private void unregisterBus() {
		EventBus.getDefault().unregister(this);
	}

	public void bindClickListeners() {
		findViewById(R.id.flow_suggst_title_return_btn).setOnClickListener(
			    this);
		findViewById(R.id.flow_suggst_jump_recharge_layout)
				.setOnClickListener(this);
		findViewById(R.id.flow_suggst_title_refresh_btn).setOnClickListener(
				this);
	}
	
    public void initEmptyView() {
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity's own bus registration spans onCreate to onDestroy, unlike the query
		// listeners (start to stop) and eventSubscriber (resume to pause).
		unregisterBus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flow_suggst_title_return_btn:
			StatisticsReporter.reportEvent(this, "FT05001", "d_suggest_func",
					DKeyValue.KEY_FT05001_D_SUGGEST_FUNC.back.toString());
			returnToQuery();
			finish();
			break;
		case R.id.flow_suggst_jump_recharge_layout:
			StatisticsReporter.reportEvent(this, "FT05001", "d_suggest_func",
					DKeyValue.KEY_FT05001_D_SUGGEST_FUNC.buy.toString());
			rechargeHelper.startRecharge();
			break;
		case R.id.flow_suggst_title_refresh_btn:
			// Ignored while a refresh runs, so one spinner cycle never starts a second query.
			if (!refreshing) {
				WalletQueryManager.getInstance().handleQuery(accountData, context, true);
				StatisticsReporter.reportEvent(this, "FT05001", "d_suggest_func",
						DKeyValue.KEY_FT05001_D_SUGGEST_FUNC.refresh.toString());
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatisticsReporter.reportEvent(this, "FT05001", "d_suggest_func",
					DKeyValue.KEY_FT05001_D_SUGGEST_FUNC.back.toString());
			returnToQuery();
		}
		// Back still goes to the default handling after returnToQuery().
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理来自通知栏的界面跳转
	 */
	private void parseIntent(Intent intent) {
		if(intent == null){
			fromNotification = false;
			return;
		}
		Bundle bl = intent.getExtras();
		if(bl == null){
			fromNotification = false;
		} else {
			String from = bl.getString("KEY_FROM");
			// True only when the extras hold KEY_FROM equal to "FROM_NOTIFICATION"; a null intent,
			// null extras or a missing key leave it false.
			fromNotification = (TextUtils.isEmpty(from) || !from.equals("FROM_NOTIFICATION"))?
					false:true;
		}
	}

	/**
	 * 回到流量助手，若当前界面来源于通知栏
	 */
	private void returnToQuery() {
		if (fromNotification) {
			Intent intent = new Intent(this, QueryActivity.class);
			startActivity(intent);
			// Cleared so a second back press does not open QueryActivity again.
			fromNotification = false;
			//回退后清除来源
            finish();
		}
	}

	/**
	 * 查询流量数据
	 */
	private void startFeeQuery() {
		// Without complete user info the query waits for the plan dialog: confirming runs it, and
		// cancelling skips the query for this start.
		if(!AccountManager.hasCompleteUserInfo()){
	        SmsQueryDataManager.showChoosePlanDialog(this, new SmsQueryDataManager.DialogCallback() {
				
				@Override
				public void onCancel() {
					// 取消不处理
				}
				
				@Override
				public void onConfirm() {
                    Logger.info("AppRecommendActivity", "onChooseServicePlan,begin handleFeeQuery");
					WalletQueryManager.getInstance().handleQuery(accountData, context, false);
				}
			});
		}else{
			WalletQueryManager.getInstance().handleQuery(accountData, context, false);
		}
	}

	@Override
	protected void fetchData() {
        RecommendLoader.getInstance(this).requestClassList();
	}

	/**
	 * 流量查询状态事件监听器
	 */
	public class SmsQueryStateListener {

		public void onEventMainThread(WalletQueryManager.QueryStateEvent event) {
            Logger.debug("AppRecommendActivity", "接收短信查询状态事件");
			handleQueryState(event.state);
		}

		private void handleQueryState(int state) {
			switch (state) {
				// State 1 also arms message 2, which ends the spinner after smsTimeoutMs even if
				// no further state arrives.
				case 1:
					SettingsManager.getInstance().putBoolean("com.iflytek.mobi.SETTING_LAST_QUERY_IS_MESSAGE", false);
					showRefreshing();
					handler.sendEmptyMessageDelayed(2, smsTimeoutMs);
					break;
				// State 4 shows the spinner without a timer and relies on a later event to end it.
				case 4:
                    showRefreshing();
				    break;
				case 7:
					ToastUtil.show(context,
							context.getString(R.string.time_out_toast_text));
					break;
			}
		}


	}

	/**
	 * 免费流量查询状态监听
	 *
	 */
	public class FreeSmsStateListener {

		public void onEventMainThread(QueryStateEvent event) {
            Logger.debug("AppRecommendActivity", "接收短信查询状态事件");
			handleFreeSmsState(event.state);
		}

		// 查询结果已读到：取消接收短信解析超时，结束刷新
		public void onEventMainThread(RefreshFlowEvent event) {
			// Acts only within the window opened by state 6. While message 3 is still pending the
			// read finished in time, so the timeout is cancelled; otherwise the event is ignored.
			if (handler.hasMessages(3)) {
				handler.removeMessages(3);
				onRefreshFinished();
			}
		}

		private void handleFreeSmsState(int state) {
			switch (state) {
                // Only toasts; the spinner is shown by SmsQueryStateListener's states.
                case QueryStateEvent.STATE.SESSION_START:
                    //正在向运营商发送免费短信，查询本月流量
                    ToastUtil.show(context, "正在向运营商发送免费短信，查询本月流量");
                    break;
                case 3:
                    ToastUtil.show(context, "免费短信发送失败");
                    onRefreshFinished();
                    break;
                case 6:
                    ToastUtil.show(context, "正在读取查询结果");
                    // If no RefreshFlowEvent ends the read within 10 s, message 3 posts state 7,
                    // which this listener turns into a failure toast and onRefreshFinished(), but
                    // only while it is still registered.
                    handler.sendEmptyMessageDelayed(3, 10 * 1000);
                    break;
                case QueryStateEvent.STATE.SESSION_END:
                    ToastUtil.show(context, "未收到查询结果短信");
                    onRefreshFinished();
                    break;
                case 7:
                    ToastUtil.show(context, "读取查询结果失败");
                    onRefreshFinished();
                    break;
                case 5:
                    ToastUtil.show(context, "网络不给力，读取查询结果失败");
                    onRefreshFinished();
                    break;
            }
		}
	}
	
	/**
	 * Replaces LoadActivity's timeout handler, so case 1 repeats its onLoadTimeout() call.
	 */
	final class SuggestHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	onLoadTimeout();
                    break;
                // Armed by query state 1, smsTimeoutMs after that state arrived.
                case 2:
                    onRefreshFinished();
                    break;
                case 3:
                    Logger.info("AppRecommendActivity", "mHandler,接收短信解析内容超时");
                    // Posts state 7 on the bus rather than finishing directly, so
                    // FreeSmsStateListener's case 7 shows the failure toast and calls
                    // onRefreshFinished().
                    removeMessages(3);
                    EventBus.getDefault().post(new QueryStateEvent(7));
                    break;
            }
        }
    }
}
