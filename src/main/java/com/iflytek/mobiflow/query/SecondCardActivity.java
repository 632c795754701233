/*
 * Shows flow usage for up to three sub accounts of the stored account as cards, plus a fourth card
 * that opens the screen for adding a sub account. onCreate reads the account and maps each sub
 * account's user id to a card position in list order. It then either queries fresh data or, when
 * offline, fills the cards from FlowDisplayDataStore. Query results arrive as QueryFlowResultEvent
 * on the main thread, are bound to the card mapped to their user id and are saved to the store. A
 * delayed handler message ends a refresh round after REFRESH_TIMEOUT and falls back to stored
 * data. The two id maps, loadedCardCount and refreshTimedOut are shared by these paths, so an
 * account change rebuilds the maps before it queries again.
 */
package com.iflytek.mobiflow.query;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.flow.data.QueryFlowData;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.MainEntryActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.SubAccountAddActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountChangedEvent;
import unnamed.AccountManager;
import unnamed.AppInfo2;
import unnamed.DensityUtil;
import de.greenrobot.event.EventBus;
import unnamed.FlowDisplayDataController;
import unnamed.FlowDisplayDataStore;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import unnamed.FlowProgressUtil;
import unnamed.Logger;
import unnamed.MonthResetEvent;
import unnamed.NetworkUtil;
import unnamed.QueryFlowResultEvent;
import unnamed.RechargePromptManager;
import unnamed.RechargeResultSubscriber;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

/**
 * Allows the API 11 setLayerType calls in initViews, which also check the SDK level at runtime
 * before making them.
 */
@TargetApi(11)
public class SecondCardActivity extends MainEntryActivity implements OnClickListener {

	private static final String TAG = "SecondCardActivity";
	/**
	 * Passed to startSubActivity when the add card is tapped, and matched in onActivityResult to
	 * clear clickingAddSubAccount.
	 */
	private static final int REQUES_CODE_ADD_SUBACCOUNT = 1;

	/**
	 * Read once in onCreate, together with statusBarHeight, and used only for the card height in
	 * the one-card layout.
	 */
	private int screenHeight;
	private int statusBarHeight;
	/**
	 * Buttons 1 to 3 report the card's flow state and start recharge for the same index. The
	 * fourth button is looked up but gets no listener; taps on the fourth card come through its
	 * progress wheel.
	 */
	private Button subcard1AdjustButton, subcard2AdjustButton,
			subcard3AdjustButton, subcard4AdjustButton;
	/**
	 * For each card, the title view shows operator and nickname. The LeftContent, FlowUsed and
	 * FlowTotal views hold the numbers, and the matching Mb views hold the unit strings, which
	 * FlowFormatter.formatFlow returns at index 0.
	 */
	private TextView subcard1TitleView, subcard2TitleView, subcard3TitleView,
			subcard4TitleView1, subcard4TitleView2, subcard1LeftContentView,
			subcard1FlowUsedView, subcard1FlowTotalView,
			subcard1LeftMbView, subcard2LeftContentView,
			subcard2FlowUsedView, subcard2FlowTotalView,
			subcard2LeftMbView, subcard3LeftContentView,
			subcard3FlowUsedView, subcard3FlowTotalView,
			subcard3LeftMbView, subcard1FlowUsedMbView,
			subcard2FlowUsedMbView, subcard3FlowUsedMbView,
			subcard1FlowTotalMbView, subcard2FlowTotalMbView,
			subcard3FlowTotalMbView;
	private ImageView refreshButton;
	/**
	 * Rings 1 to 3 show the share of flow left and are colored by updateProgressWheel. Ring 4 is
	 * drawn full in the add color and acts as the add button.
	 */
	private ProgressWheel subcard1ProgressWheel, subcard2ProgressWheel,
			subcard3ProgressWheel, subcard4ProgressWheel;
	/**
	 * Each triplet of bars is shown in place of the card's three number views while a refresh is
	 * pending, and hidden again by restoreCardState or the cache path.
	 */
	private ProgressBar subcard1LeftProgressBar, subcard1UsageProgressBar,
			subcard1TotalProgressBar,subcard2LeftProgressBar,
			subcard2UsageProgressBar, subcard2TotalProgressBar,
			subcard3LeftProgressBar, subcard3UsageProgressBar,
			subcard3TotalProgressBar;
	/**
	 * showSubCardLayout sets these visibilities from the sub account count. The refresh, restore
	 * and cache paths act only on cards that are visible or shown.
	 */
	private LinearLayout subcard1OutLayout, subcard2OutLayout,
			subcard3OutLayout, subcard4OutLayout;
	private LinearLayout subcard2DividerLayout, subcard3DividerLayout,
			subcard4DividerLayout;
	private RelativeLayout topLayout;
	/**
	 * Passed to DensityUtil.dip2px for ring widths. Wherever the result is used, it is
	 * capped at 10.
	 */
	private int ringWidthDp = 5;
	/**
	 * Maps a user id to a card index from 0 to 2; positionToUserId is the reverse map. Both are
	 * rebuilt in list order on create and on account change, and are updated whenever
	 * bindFlowDataAtPosition fills a card. The cache, month-reset and click paths use
	 * positionToUserId to find which account a card shows.
	 */
	private Map<String, Integer> userIdToPosition;
	/**
	 * The card index given to a result whose user id has no entry in userIdToPosition. It is reset
	 * to 0 only in the account-change handler.
	 */
	private int nextUnmappedPosition = 0;
	/**
	 * Counts results with errorCode 0 and non-null data in the current round. requestFlowData
	 * resets it, and the result handler compares it with subAccountCount.
	 */
	private int loadedCardCount = 0;
	private Map<Integer, String> positionToUserId;
	/**
	 * Set by the timeout handler. The next QueryFlowResultEvent is discarded and clears the flag;
	 * later events in the same round are bound normally.
	 */
	private boolean refreshTimedOut = false;
	/**
	 * Set when the add screen is launched and cleared in onActivityResult, so repeated taps cannot
	 * start it twice.
	 */
	private boolean clickingAddSubAccount;
	
	
	/**
	 * Starts sub account recharge and owns the loading dialog that onPause and the failure
	 * callback close.
	 */
	private RechargePromptManager subAccountRechargeHelper;
	
	/**
	 * Registered with EventBus in onResume and unregistered in onPause. On a failed recharge it
	 * only closes the loading dialog.
	 */
	private RechargeResultSubscriber rechargeResultSubscriber; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.secondary_card);
		
		// Registers this activity's onEventMainThread handlers for the span from onCreate to
		// onDestroy, so account, month-reset and query events reach it even while it is paused.
		EventBus.getDefault().register(this);
		
		// Assigned before initViews and the helper constructors, since dip2px and
		// RechargePromptManager both take it.
		appContext = SecondCardActivity.this;
		screenHeight = AppInfo2.getScreenHeight(appContext);
		statusBarHeight = DensityUtil.getStatusBarHeight(appContext);
		
		this.initViews();
		
		subAccountRechargeHelper = new RechargePromptManager(appContext);
		this.rechargeResultSubscriber = new RechargeResultSubscriber(appContext,
				new RechargeResultSubscriber.RechargeErrorListener(){

					@Override
					public void onRechargeFailed(int pStatusCode) {
						subAccountRechargeHelper.dismissLoadingDialog();
					}
			
		});
		int i = 0;
		// The loop below gives positions in list order, so the first sub account maps to card 0
		// and the second to card 1. openSubAccountRecharge relies on this when it indexes the
		// list.
		userIdToPosition = new HashMap<String, Integer>();
		positionToUserId = new HashMap<Integer, String>();	
		loadSubAccounts();
		userIdToPosition.clear();
		positionToUserId.clear();
		if (subAccountList != null && subAccountCount > 0) {
			for (AccountData data : subAccountList) {
				userIdToPosition.put(data.getUserId(), i);
				positionToUserId.put(Integer.valueOf(i), data.getUserId());
				i++;
			}
		}		

		// Visibility must be set before either path below runs, because refreshCardsFromCache
		// checks getVisibility and showRefreshingState checks isShown for each card.
		showSubCardLayout(subAccountCount);
		
		// Online, a query round starts with a timeout. Offline, stored values are shown at once
		// and no timeout is posted.
		if(NetworkUtil.getInstance(appContext).isConnected()){
			requestFlowData();
		}
		else{
			refreshCardsFromCache();
		}
	}
	
	
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUES_CODE_ADD_SUBACCOUNT :
				// The guard is cleared whatever the result code is, so the add card works again
				// after the add screen returns.
				if(clickingAddSubAccount)
				{
					clickingAddSubAccount = false;
				}
				Logger.w(TAG, "onActivityResult from subaccount add Activity |mIsClickAddSubAccount=" + clickingAddSubAccount);
				break;
			default :
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reported on every start, but only if at least one sub account was loaded.
		if (subAccountCount > 0) {
			StatisticsReporter.report(appContext, "FT03015");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Closes any open loading dialog and stops recharge results from being delivered while the
		// screen is paused.
		subAccountRechargeHelper.dismissLoadingDialog();
		EventBus.getDefault().unregister(this.rechargeResultSubscriber);
	}
	

	@Override
	public void onResume() {

		// The fourth card's texts and icon are set again on each resume, before super.onResume
		// runs.
		subcard4TitleView1.setText("添加流量好友");
		subcard4TitleView2.setText("随时关注TA的流量");
		ImageView subCardIconView = ((ImageView) findViewById(R.id.subcard4_heart_imageview));
		subCardIconView.setImageResource(R.drawable.ic_heart);
		
		super.onResume();
		// Registered on every resume, since onPause unregisters it.
		EventBus.getDefault().register(rechargeResultSubscriber);
		Logger.d(TAG, "onResume");

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
		// Pairs with the register call in onCreate, so event handlers stop once the activity is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Re-reads the account, lays the cards out again and rebuilds both maps in list order. It also
	 * resets nextUnmappedPosition, then requests new data. The request is still subject to the
	 * REFRESH_TIMEOUT throttle in requestFlowData.
	 */
	public void onEventMainThread(AccountChangedEvent mUpdateAccountInfoEvent) {
		int i = 0;
		loadSubAccounts();

		showSubCardLayout(subAccountCount);
		nextUnmappedPosition = 0;
		userIdToPosition.clear();
		positionToUserId.clear();
		if (subAccountList != null && subAccountCount > 0) {
			for (AccountData sub : subAccountList) {
				userIdToPosition.put(sub.getUserId(), i);
				positionToUserId.put(Integer.valueOf(i), sub.getUserId());
				i++;
			}
		}
		Logger.d(TAG, "mSubCount:" + subAccountCount);
		// 界面刷新
		requestFlowData();

	}

	/**
	 * Fills a card again from stored display data; no network query is made.
	 */
	public void onEventMainThread(MonthResetEvent monthResetEvent) {

		// 控件显示恢复
		refreshCardsOnMonthReset();

	}

	/**
	 * Count 0 shows only the add card. Counts 1 and 2 show that many cards plus the add card.
	 * Count 3 shows three cards and hides the add card. Any other count hits default, so
	 * visibilities stay as they were.
	 */
	private void showSubCardLayout(int cardCount) {

		switch (cardCount) {
			case 0 :
				subcard1OutLayout.setVisibility(View.GONE);
				subcard2OutLayout.setVisibility(View.GONE);
				subcard3OutLayout.setVisibility(View.GONE);
				subcard4OutLayout.setVisibility(View.VISIBLE);
				subcard4DividerLayout.setVisibility(View.GONE);
				break;
			case 1 :
				subcard1OutLayout.setVisibility(View.VISIBLE);
				subcard2OutLayout.setVisibility(View.GONE);
				subcard3OutLayout.setVisibility(View.GONE);
				subcard4OutLayout.setVisibility(View.VISIBLE);
				subcard4DividerLayout.setVisibility(View.VISIBLE);
				// The single card gets a third of the height that is left. For example, a screen
				// height of 1920, a status bar of 60 and a margin of 12 give (1920 - 60 - 48 - 12)
				// / 3 = 600 px. Other counts keep the layout height from the XML.
				int height = (int) ((screenHeight - statusBarHeight - 48 - getResources()
						.getDimension(R.dimen.subcard_layout_margin_top)) / 3);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				subcard1OutLayout.setLayoutParams(linearParams);
				break;
			case 2 :
				subcard1OutLayout.setVisibility(View.VISIBLE);
				subcard2OutLayout.setVisibility(View.VISIBLE);
				subcard3OutLayout.setVisibility(View.GONE);
				subcard4OutLayout.setVisibility(View.VISIBLE);
				subcard4DividerLayout.setVisibility(View.VISIBLE);

				break;
			case 3 :
				subcard1OutLayout.setVisibility(View.VISIBLE);
				subcard2OutLayout.setVisibility(View.VISIBLE);
				subcard3OutLayout.setVisibility(View.VISIBLE);
				subcard4OutLayout.setVisibility(View.GONE);
				subcard4DividerLayout.setVisibility(View.GONE);
				break;
			default :
				break;

		}
	}

	/**
	 * Looks up every view, sets ring colors and widths, and wires the click listeners that onClick
	 * dispatches on. It must run after setContentView and after appContext is set.
	 */
	private void initViews() {

		refreshButton = (ImageView) findViewById(R.id.subcard_refresh_btn);
		refreshButton.setOnClickListener(this);

		subcard1OutLayout = (LinearLayout) findViewById(R.id.subcard1_out_layout);
		subcard2OutLayout = (LinearLayout) findViewById(R.id.subcard2_out_layout);
		subcard3OutLayout = (LinearLayout) findViewById(R.id.subcard3_out_layout);
		subcard4OutLayout = (LinearLayout) findViewById(R.id.subcard4_out_layout);

		subcard2DividerLayout = (LinearLayout) findViewById(R.id.subcard2_divider_layout);
		subcard3DividerLayout = (LinearLayout) findViewById(R.id.subcard3_divider_layout);
		subcard4DividerLayout = (LinearLayout) findViewById(R.id.subcard4_divider_layout);

		topLayout = (RelativeLayout) findViewById(R.id.subcard_top_layout);

		// Build.VERSION.SDK is a string and is parsed here. At 11 or above, the divider layouts
		// are drawn in software layers.
		if(Integer.parseInt(Build.VERSION.SDK) >= 11)
		{
			subcard2DividerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			subcard3DividerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			subcard4DividerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		subcard1TitleView = (TextView) findViewById(R.id.subcard1_layout_left_textview);
 		subcard1LeftContentView = (TextView) findViewById(R.id.subcard1_layout_left_content);
		subcard1FlowUsedView = (TextView) findViewById(R.id.subcard1_flow_usage_content);
		subcard1FlowTotalView = (TextView) findViewById(R.id.subcard1_flow_total_content);
		subcard1LeftMbView = (TextView) findViewById(R.id.subcard1_layout_left_MB);
		
		subcard1FlowUsedMbView = (TextView) findViewById(R.id.subcard1_flow_usage_MB);
		subcard1FlowTotalMbView = (TextView) findViewById(R.id.subcard1_flow_total_MB);

		subcard1LeftProgressBar = (ProgressBar) findViewById(R.id.subcard1_layout_left_progressbar);
		subcard1UsageProgressBar = (ProgressBar) findViewById(R.id.subcard1_layout_usage_progressbar);
		subcard1TotalProgressBar = (ProgressBar) findViewById(R.id.subcard1_layout_total_progressbar);

		subcard1ProgressWheel = (ProgressWheel) findViewById(R.id.subcard1_progressBar);
		subcard1ProgressWheel.setCircleColor(getResources().getColor(
				R.color.subcard_progress_inner_color));
		subcard1ProgressWheel.setRimColor(getResources().getColor(
				R.color.subcard_progress_bar_background_color));
		// Bar width is dip2px(appContext, ringWidthDp), capped at 10. The same rule
		// applies to every ring below.
		subcard1ProgressWheel
				.setBarWidth(DensityUtil.dip2px(appContext,
						ringWidthDp) > 10 ? 10
						: DensityUtil.dip2px(appContext,
								ringWidthDp));
		subcard1ProgressWheel.setRimWidth(DensityUtil.dip2px(appContext,
				ringWidthDp) > 10 ? 10 : DensityUtil.dip2px(
				appContext, ringWidthDp));

		subcard1AdjustButton = (Button) findViewById(R.id.subcard1_layout_adjust);
		subcard1AdjustButton.setOnClickListener(this);

		subcard2TitleView = (TextView) findViewById(R.id.subcard2_layout_left_textview);
		subcard2LeftContentView = (TextView) findViewById(R.id.subcard2_layout_left_content);
		subcard2FlowUsedView = (TextView) findViewById(R.id.subcard2_flow_usage_content);
		subcard2FlowTotalView = (TextView) findViewById(R.id.subcard2_flow_total_content);
		subcard2LeftMbView = (TextView) findViewById(R.id.subcard2_layout_left_MB);
		subcard2FlowUsedMbView = (TextView) findViewById(R.id.subcard2_flow_usage_MB);
		subcard2FlowTotalMbView = (TextView) findViewById(R.id.subcard2_flow_total_MB);
		subcard2LeftProgressBar = (ProgressBar) findViewById(R.id.subcard2_layout_left_progressbar);
		subcard2UsageProgressBar = (ProgressBar) findViewById(R.id.subcard2_layout_usage_progressbar);
		subcard2TotalProgressBar = (ProgressBar) findViewById(R.id.subcard2_layout_total_progressbar);
		subcard2ProgressWheel = (ProgressWheel) findViewById(R.id.subcard2_progressBar);
		subcard2ProgressWheel.setCircleColor(getResources().getColor(
				R.color.subcard_progress_inner_color));
		subcard2ProgressWheel.setRimColor(getResources().getColor(
				R.color.subcard_progress_bar_background_color));
		subcard2ProgressWheel
				.setBarWidth(DensityUtil.dip2px(appContext,
						ringWidthDp) > 10 ? 10
						: DensityUtil.dip2px(appContext,
								ringWidthDp));
		subcard2ProgressWheel.setRimWidth(DensityUtil.dip2px(appContext,
				ringWidthDp) > 10 ? 10 : DensityUtil.dip2px(
				appContext, ringWidthDp));

		subcard2AdjustButton = (Button) findViewById(R.id.subcard2_layout_adjust);
		subcard2AdjustButton.setOnClickListener(this);

		subcard3TitleView = (TextView) findViewById(R.id.subcard3_layout_left_textview);
		subcard3LeftContentView = (TextView) findViewById(R.id.subcard3_layout_left_content);
		subcard3FlowUsedView = (TextView) findViewById(R.id.subcard3_flow_usage_content);
		subcard3FlowTotalView = (TextView) findViewById(R.id.subcard3_flow_total_content);
		subcard3LeftMbView = (TextView) findViewById(R.id.subcard3_layout_left_MB);
		subcard3FlowUsedMbView = (TextView) findViewById(R.id.subcard3_flow_usage_MB);
		subcard3FlowTotalMbView = (TextView) findViewById(R.id.subcard3_flow_total_MB);
		subcard3LeftProgressBar = (ProgressBar) findViewById(R.id.subcard3_layout_left_progressbar);
		subcard3UsageProgressBar = (ProgressBar) findViewById(R.id.subcard3_layout_usage_progressbar);
		subcard3TotalProgressBar = (ProgressBar) findViewById(R.id.subcard3_layout_total_progressbar);
		subcard3ProgressWheel = (ProgressWheel) findViewById(R.id.subcard3_progressBar);
		subcard3ProgressWheel.setCircleColor(getResources().getColor(
				R.color.subcard_progress_inner_color));
		subcard3ProgressWheel.setRimColor(getResources().getColor(
				R.color.subcard_progress_bar_background_color));
		subcard3ProgressWheel
				.setBarWidth(DensityUtil.dip2px(appContext,
						ringWidthDp) > 10 ? 10
						: DensityUtil.dip2px(appContext,
								ringWidthDp));
		subcard3ProgressWheel.setRimWidth(DensityUtil.dip2px(appContext,
				ringWidthDp) > 10 ? 10 : DensityUtil.dip2px(
				appContext, ringWidthDp));

		subcard3AdjustButton = (Button) findViewById(R.id.subcard3_layout_adjust);
		subcard3AdjustButton.setOnClickListener(this);

		subcard4ProgressWheel = (ProgressWheel) findViewById(R.id.subcard4_progressBar);
		subcard4ProgressWheel.setBarColor(getResources().getColor(
				R.color.subcard_progress_add_color));
		subcard4ProgressWheel.setCircleColor(getResources().getColor(
				R.color.subcard_progress_inner_color));
		subcard4ProgressWheel.setRimColor(getResources().getColor(
				R.color.subcard_progress_bar_background_color));
		subcard4ProgressWheel
				.setBarWidth(DensityUtil.dip2px(appContext,
						ringWidthDp) > 10 ? 10
						: DensityUtil.dip2px(appContext,
								ringWidthDp));
		subcard4ProgressWheel
				.setRimWidth(DensityUtil.dip2px(appContext, ringWidthDp) > 10 ? 10
						: DensityUtil.dip2px(appContext,
								ringWidthDp));
		// 360 fills the whole ring; updateProgressWheel uses the same value for used-up cards.
		subcard4ProgressWheel.setProgress(360);
		subcard4AdjustButton = (Button) findViewById(R.id.subcard4_layout_adjust);
		// The listener goes on the wheel, not the button, so onClick handles the add action under
		// subcard4_progressBar.
		subcard4ProgressWheel.setOnClickListener(this);

		subcard4TitleView1 = (TextView) findViewById(R.id.subcard4_title1);
		subcard4TitleView2 = (TextView) findViewById(R.id.subcard4_title2);

		findViewById(R.id.subcard_return_btn)
				.setOnClickListener(this);
	}

	
	/**
	 * Handles one sub account's query result. It binds the data to a card and stores it, counts
	 * the success and ends the round once every sub account has answered. Each outcome is reported
	 * to statistics.
	 */
	public void onEventMainThread(QueryFlowResultEvent pData)
	{
		if (refreshTimedOut){			
			refreshTimedOut = false;
		}
		else{
			Logger.d(TAG, "onEventMainThread,接收到FlowMainAccountBizResultEvent数据");
			if (pData != null) {
				// Only errorCode 0 with non-null data is bound and counted. Null events, other
				// error codes and null data are logged and reported as not fetched.
				if(pData.errorCode == 0) {
					
					QueryFlowData subFlowData = pData.data;
					if (null != subFlowData) {
						bindFlowData(subFlowData);
						// Saved under the user id so that the cache, month-reset and
						// recharge-report paths can load it later through loadSubDisplayData.
						FlowDisplayDataStore.getInstance().saveSubFlowData(subFlowData.getUserId(), subFlowData, appContext);
						loadedCardCount++;
						// Only non-null results with errorCode 0 count here. Once every sub
						// account has answered, the pending timeout is removed and refresh is
						// enabled again.
						if (loadedCardCount == subAccountCount)
						{
							timeOutHandler.removeMessages(1);
							refreshButton.setClickable(true);
							refreshTimedOut = false;
						}
						
						StatisticsReporter.report(appContext, "FT02002",
								"d_get_value_result",
								DKeyValue.KEY_FT02002_D_GET_VALUE_RESULT.manual_0.toString());
					}
					else{
						Logger.d(TAG, "没有获取到子卡数据");
						StatisticsReporter.report(appContext, "FT02002",
								"d_get_value_result",
								DKeyValue.KEY_FT02002_D_GET_VALUE_RESULT.manual_1.toString());
					}
				}
				else{
					Logger.d(TAG, "没有获取到子卡数据");
					StatisticsReporter.report(appContext, "FT02002",
							"d_get_value_result",
							DKeyValue.KEY_FT02002_D_GET_VALUE_RESULT.manual_1.toString());
				}
			}
			else {
				Logger.d(TAG, "没有获取到子卡数据");
				StatisticsReporter.report(appContext, "FT02002",
						"d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_1.toString());
			}
		}
		
	}

	/**
	 * A known user id goes to its mapped card. An unknown one takes nextUnmappedPosition, which
	 * then goes up by one. For example, with maps {A:0, B:1} and nextUnmappedPosition 0, a result
	 * for C fills card 0, sets positionToUserId[0] to C and moves the counter to 1.
	 */
	private void bindFlowData( QueryFlowData pData)
	{
		Integer pos = userIdToPosition.get(pData.getUserId());
		if (pos == null){
			bindFlowDataAtPosition(pData, nextUnmappedPosition);
			nextUnmappedPosition++;
		}
		else{
			bindFlowDataAtPosition(pData, pos);
		}
	}
	
	/**
	 * Positions 0 to 2 fill cards 1 to 3; any other position is ignored. Each case takes the card
	 * out of its loading state first, then records the id in both maps so that later clicks and
	 * cache reads find this account.
	 */
	private void bindFlowDataAtPosition(QueryFlowData pData, int pPosition){
		switch (pPosition){
			case 0:
			{
				restoreCardState(0);
				bindCardViews(pData, subcard1TitleView,  subcard1LeftContentView,subcard1LeftMbView,
						subcard1FlowUsedView, subcard1FlowUsedMbView,
						subcard1FlowTotalView, subcard1FlowTotalMbView,
						subcard1ProgressWheel, subcard1AdjustButton);
				userIdToPosition.put(pData.getUserId(), 0);
				positionToUserId.put(0, pData.getUserId());
				break;
			}
				
			case 1:
			{
				restoreCardState(1);
				bindCardViews(pData, subcard2TitleView,  subcard2LeftContentView,subcard2LeftMbView,
						subcard2FlowUsedView, subcard2FlowUsedMbView,
						subcard2FlowTotalView, subcard2FlowTotalMbView,
						subcard2ProgressWheel, subcard2AdjustButton);
				userIdToPosition.put(pData.getUserId(), 1);
				positionToUserId.put(1, pData.getUserId());
				break;
			}
				
			case 2:
			{
				restoreCardState(2);
				bindCardViews(pData, subcard3TitleView,  subcard3LeftContentView, subcard3LeftMbView,
						subcard3FlowUsedView, subcard3FlowUsedMbView,
						subcard3FlowTotalView, subcard3FlowTotalMbView,
						subcard3ProgressWheel, subcard3AdjustButton);
				userIdToPosition.put(pData.getUserId(), 2);
				positionToUserId.put(2, pData.getUserId());
				break;
			}
		}
	}
	
	/**
	 * Fills one card from a live query result. The title is built from operator and nickname. The
	 * number, unit and ring views are then set from whichever of total and used flow are non-null,
	 * as the four cases below lay out.
	 */
	private void bindCardViews(QueryFlowData pData, 
			TextView mTvOpNick,  TextView mTvFlowLeft,  TextView mTvFlowLeftUnit,  
			TextView mTvFlowUsed,  TextView mTvUsedUnit,
			TextView mTvFlowTotal, TextView mTvTotalUnit, 
			ProgressWheel mWpLeft,  Button mBtnHandle){
		
		// 显示项目设置
		String ope, nick; 
		if (TextUtils.isEmpty(pData.getOperatorsName())) {
			ope = "";
		}
		else {
			ope = pData.getOperatorsName();
		}
		
		if (TextUtils.isEmpty(pData.getNickName())) {
			nick = "";
		}
		else {
			nick = pData.getNickName();
		}	
		
		// With both values empty the title is a single space.
		mTvOpNick.setText(ope + " " + nick);

		/*
		 * 显示有4种情况
		 * 情况1 :已用和总流量都为空,直接显示为"--"
		 * 情况2 :已用有数据,总流量为空
		 * 情况3 :已用为空,总流量有数据
		 * 情况4 :已用和总流量都有数据
		 */
		Double mUsedFlow = pData.getmUsedFlow();
		Double mTotalFlow = pData.getmTotalFlow();
		Double mOutUsedFlow = pData.getmOutUsedFlow();
		String strUsedFlowToMb = null, outUsedFlowToMb = null;
		Double flowLeft = 0.0d;
		if (null != mTotalFlow) {
			if (null != mUsedFlow) {
				// 情况4:总流量和已用流量都有数据，则显示总流量和剩余量

				if (FlowFormatter.isEqual(mTotalFlow, mUsedFlow)
						&& mOutUsedFlow != null
						&& !FlowFormatter.isEqual(mOutUsedFlow, -1)) {
					mUsedFlow += mOutUsedFlow;
					flowLeft = mTotalFlow - mUsedFlow;
				}
				else {
					flowLeft = mTotalFlow - mUsedFlow;
				}
				
				// formatFlow returns the unit at index 0 and the number at index 1. Each value is
				// formatted twice, once for each view.
				mTvFlowLeftUnit.setText(FlowFormatter.formatFlow(flowLeft)[0]);
				mTvUsedUnit.setText(FlowFormatter.formatFlow(mUsedFlow)[0]);
				mTvTotalUnit.setText(FlowFormatter.formatFlow(mTotalFlow)[0]);				

				mTvFlowLeft.setText(FlowFormatter.formatFlow(flowLeft)[1]);
				mTvFlowUsed.setText(FlowFormatter.formatFlow(mUsedFlow)[1]);
				mTvFlowTotal.setText(FlowFormatter.formatFlow(mTotalFlow)[1]);
				
				// 更新流量进度环
				updateProgressWheel(mTotalFlow, mUsedFlow, mWpLeft);		

			}
			else {
				// 情况3 :已用为空，总流量有数据
				String[] totalFlowAry = FlowFormatter.formatFlow(mTotalFlow);
				// In this case only the total unit is set, so the used and left unit views keep
				// whatever text they had before.
				mTvFlowUsed.setText("--");
				mTvFlowLeft.setText("--");
				mTvFlowTotal.setText(totalFlowAry[1]);
				mTvTotalUnit.setText(totalFlowAry[0]);
			}
		}
		else {
			if (null != mUsedFlow) {
				// 情况2 :总流量为空，已用有数据
				// 已用需单独处理
				strUsedFlowToMb = FlowFormatter.formatFlow(mUsedFlow)[1];
				
				mTvFlowLeft.setText("--");
				mTvFlowUsed.setText(strUsedFlowToMb);
				mTvFlowTotal.setText("--");
				mTvUsedUnit.setText(FlowFormatter.formatFlow(mUsedFlow)[0]);
			}
			else {
				// 情况1:如果总流量和已用流量数据都为空，如果已用有独立显示，则显示已用，否则全部显示“--”
				if (mOutUsedFlow != null
						&& !FlowFormatter.isEqual(mOutUsedFlow, -1)) {
					// 如果独立已用流量有数据，则显示独立已用流量。没有数据则全部显示“--”
					mTvFlowLeft.setText("--");
					outUsedFlowToMb = FlowFormatter.formatFlow(mOutUsedFlow)[1];
					mTvFlowUsed.setText(outUsedFlowToMb);
					mTvFlowTotal.setText("--");
					mTvUsedUnit.setText(FlowFormatter.formatFlow(mOutUsedFlow)[0]);
				}
				else {
					mTvFlowLeft.setText("--");
					mTvFlowUsed.setText("--");
					mTvFlowTotal.setText("--");
				}
			}
		}

	}
	
	/** 
     * @函数名：loadSubAccounts() 
     * @功能描述：读取账户信息及子账户列表
     */  
	private void loadSubAccounts() {
		accountData = AccountManager.readAccount();
		if (accountData != null) {
			subAccountList = accountData.getSubAccountData();
			if (subAccountList != null) {
				subAccountCount = subAccountList.size();
			}
			else{
				subAccountCount = 0;
			}
		}
		else{
			subAccountCount = 0;
		}
	}
	
	/**
	 * Filled by loadSubAccounts. requestFlowData queries only when both accountData and
	 * subAccountList are non-null.
	 */
	private AccountData accountData;
	private List<AccountData> subAccountList;
	private int subAccountCount;
	private Context appContext;
	/**
	 * Time in milliseconds of the last requestFlowData call; it starts at 0, so the first call
	 * always queries.
	 */
	private long lastRefreshTime;
	/**
	 * Milliseconds. This value is both the minimum gap between query rounds and the delay before
	 * the timeout message fires.
	 */
	private final static long REFRESH_TIMEOUT = 10000;
	
	/**
	 * Starts a query round unless the last call was under REFRESH_TIMEOUT ago. For example, a call
	 * at 100000 ms followed by one at 104000 ms gives a gap of 4000 < 10000, so the second call
	 * only shows the toast. Replies come back later as QueryFlowResultEvent.
	 */
	private void requestFlowData(){
		
		long current = System.currentTimeMillis();
		if (current - lastRefreshTime >= REFRESH_TIMEOUT){
			// The success count is reset before queries go out, so the completion check in the
			// result handler counts this round only.
			loadedCardCount = 0;
			showRefreshingState();
			if (null != accountData){
				if (null != subAccountList){
					for (AccountData subAccount : subAccountList){
						// One query per sub account, in list order. Each reply arrives separately
						// on the event bus.
						FlowDisplayDataController.getInstance().querySubAccount(subAccount);
					}
				}
			}				
		}
		else{
			//还在刷新时间内，不进行请求，给出toast提示
			ToastUtil.show(appContext, getString(R.string.time_out_toast_text));
		}
		
		// Message code 1 is the timeout handled by timeOutHandler. The result handler removes it
		// once every sub account has answered.
		Message msg= timeOutHandler.obtainMessage(1);   
	    timeOutHandler.sendMessageDelayed(msg, REFRESH_TIMEOUT); 
		
		lastRefreshTime = current;				
	}
	
	
	/**
	 * Disables the refresh button, clears the timeout flag and swaps the number views for loading
	 * bars on every card currently shown. restoreCardState and refreshCardsFromCache undo this.
	 */
	private void showRefreshingState()
	{
		refreshButton.setClickable(false);
		refreshTimedOut = false;
		if (subcard1OutLayout.isShown()){
			subcard1UsageProgressBar.setVisibility(View.VISIBLE);
			subcard1LeftProgressBar.setVisibility(View.VISIBLE);
			subcard1TotalProgressBar.setVisibility(View.VISIBLE);
			subcard1LeftContentView.setVisibility(View.GONE);
			subcard1FlowUsedView.setVisibility(View.GONE);
			subcard1FlowTotalView.setVisibility(View.GONE);
		}
		
		if (subcard2OutLayout.isShown()){
			subcard2UsageProgressBar.setVisibility(View.VISIBLE);
			subcard2LeftProgressBar.setVisibility(View.VISIBLE);
			subcard2TotalProgressBar.setVisibility(View.VISIBLE);
			subcard2LeftContentView.setVisibility(View.GONE);
			subcard2FlowUsedView.setVisibility(View.GONE);
			subcard2FlowTotalView.setVisibility(View.GONE);
		}
		
		if (subcard3OutLayout.isShown()){
			subcard3UsageProgressBar.setVisibility(View.VISIBLE);
			subcard3LeftProgressBar.setVisibility(View.VISIBLE);
			subcard3TotalProgressBar.setVisibility(View.VISIBLE);
			subcard3LeftContentView.setVisibility(View.GONE);
			subcard3FlowUsedView.setVisibility(View.GONE);
			subcard3FlowTotalView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes all three cards out of the loading state; each card is only touched if it is shown.
	 */
	private void resetAllCardStates(){
		restoreCardState(0);
		restoreCardState(1);
		restoreCardState(2);
	}
	
	/**
	 * Reverses showRefreshingState for one card index from 0 to 2, and only when that card is
	 * shown. Other indices do nothing.
	 */
	private void restoreCardState(int pCardId)
	{
		switch (pCardId){
		case 0:
		{
			if (subcard1OutLayout.isShown()){
				subcard1UsageProgressBar.setVisibility(View.GONE);
				subcard1LeftProgressBar.setVisibility(View.GONE);
				subcard1TotalProgressBar.setVisibility(View.GONE);
				subcard1LeftContentView.setVisibility(View.VISIBLE);
				subcard1FlowUsedView.setVisibility(View.VISIBLE);
				subcard1FlowTotalView.setVisibility(View.VISIBLE);
			}
		break;
		}

		case 1:
		{
			if (subcard2OutLayout.isShown()){
				subcard2UsageProgressBar.setVisibility(View.GONE);
				subcard2LeftProgressBar.setVisibility(View.GONE);
				subcard2TotalProgressBar.setVisibility(View.GONE);
				subcard2LeftContentView.setVisibility(View.VISIBLE);
				subcard2FlowUsedView.setVisibility(View.VISIBLE);
				subcard2FlowTotalView.setVisibility(View.VISIBLE);
			}
		break;
		}
			
		case 2:
		{
			if (subcard3OutLayout.isShown()){
				subcard3UsageProgressBar.setVisibility(View.GONE);
				subcard3LeftProgressBar.setVisibility(View.GONE);
				subcard3TotalProgressBar.setVisibility(View.GONE);
				subcard3LeftContentView.setVisibility(View.VISIBLE);
				subcard3FlowUsedView.setVisibility(View.VISIBLE);
				subcard3FlowTotalView.setVisibility(View.VISIBLE);
			}
			break;
		}
		}			
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread and
	 * can change views directly.
	 */
	private Handler timeOutHandler = new Handler() {
		@Override        
		public void handleMessage(Message msg) {     
		
			switch (msg.what) {     
				case 1:     
					//处理超时后页面刷新
					Logger.w(TAG,"mHandler,处理超时后页面刷新");
					// Makes the next result event be discarded, since the cards are about to be
					// filled from the store.
					refreshTimedOut = true;
					timeOutHandler.removeMessages(1);
					
					StatisticsReporter.report(appContext, "FT02002",
							"d_get_value_result",
							DKeyValue.KEY_FT02002_D_GET_VALUE_RESULT.manual_2.toString()); 
					resetAllCardStates();
					refreshButton.setClickable(true);
					// Falls back to the last stored values for every visible card.
					refreshCardsFromCache();
					
				break;    
		    }  
		}     
    };  
     
     /**
      * For each visible card, shows the number views, finds the user id for that position and
      * binds the stored FlowInfo. A card with no mapped id keeps its current text. Used offline in
      * onCreate and after a timeout.
      */
     private void refreshCardsFromCache(){
    	 
    	 //获取当前可显示的卡片信息，然后刷新
    	 if (subcard1OutLayout.getVisibility() == View.VISIBLE){
    		 subcard1LeftContentView.setVisibility(View.VISIBLE);
    		 subcard1FlowUsedView.setVisibility(View.VISIBLE);
    		 subcard1FlowTotalView.setVisibility(View.VISIBLE);
    		 String userId = positionToUserId.get(Integer.valueOf(0));
    		 if(!TextUtils.isEmpty(userId)){
				FlowInfo flowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);
    			bindFlowDisplayData(userId, flowDisplayData, subcard1TitleView, 
    					 subcard1FlowTotalView, subcard1FlowTotalMbView, 
    					 subcard1FlowUsedView, subcard1FlowUsedMbView,
    					 subcard1LeftContentView, subcard1LeftMbView,
    					 subcard1ProgressWheel);
    		 }
    	 }
    	 
    	 if (subcard2OutLayout.getVisibility() == View.VISIBLE){
    		 subcard2UsageProgressBar.setVisibility(View.GONE);
    		 subcard2LeftProgressBar.setVisibility(View.GONE);
    		 subcard2TotalProgressBar.setVisibility(View.GONE);
    		 subcard2LeftContentView.setVisibility(View.VISIBLE);
    		 subcard2FlowUsedView.setVisibility(View.VISIBLE);
    		 subcard2FlowTotalView.setVisibility(View.VISIBLE);
    		 String userId = positionToUserId.get(Integer.valueOf(1));
    		 if(!TextUtils.isEmpty(userId)){
				FlowInfo flowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);
    			bindFlowDisplayData(userId, flowDisplayData, subcard2TitleView, 
    					 subcard2FlowTotalView, subcard2FlowTotalMbView, 
    					 subcard2FlowUsedView, subcard2FlowUsedMbView,
    					 subcard2LeftContentView, subcard2LeftMbView,
    					 subcard2ProgressWheel);
    		 }
    	 }
    	 
    	 if (subcard3OutLayout.getVisibility() == View.VISIBLE){
    		 subcard3UsageProgressBar.setVisibility(View.GONE);
    		 subcard3LeftProgressBar.setVisibility(View.GONE);
    		 subcard3TotalProgressBar.setVisibility(View.GONE);
    		 subcard3LeftContentView.setVisibility(View.VISIBLE);
    		 subcard3FlowUsedView.setVisibility(View.VISIBLE);
    		 subcard3FlowTotalView.setVisibility(View.VISIBLE);
    		 String userId = positionToUserId.get(Integer.valueOf(2));
    		 if(!TextUtils.isEmpty(userId)){
				FlowInfo flowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);
    			bindFlowDisplayData(userId, flowDisplayData, subcard3TitleView, 
    					 subcard3FlowTotalView, subcard3FlowTotalMbView, 
    					 subcard3FlowUsedView, subcard3FlowUsedMbView,
    					 subcard3LeftContentView, subcard3LeftMbView,
    					 subcard3ProgressWheel);
    		 }
    	 }
     }
	
	/**
	 * Like bindCardViews, but takes stored FlowInfo and uses the state fields to decide what is
	 * known: 1 means valid. There is no separate used-flow adjustment. The title comes from the
	 * account record found by user id.
	 */
	private void bindFlowDisplayData(String pUserId, FlowInfo pFlowDisplayData,
			TextView pOperator, TextView pTotal, TextView pTotalUnit, TextView pUsed, TextView pUsedUnit,
			TextView pLeft, TextView pLeftUnit,ProgressWheel progressWheel) {
										
		pOperator.setText(formatAccountLabel(AccountManager.findSubAccount(pUserId)));
		
		float usedFlow = pFlowDisplayData.getUsedFlow();
		float totalFlow = pFlowDisplayData.getTotalFlow();
		int usedState = pFlowDisplayData.getUsedState();
		int totalState = pFlowDisplayData.getTotalState();
		
		
		// Both values valid: for example, total 2048 and used 512 give left 1536, and the ring is
		// updated from total and used.
		if(1 == totalState &&  1 == usedState) {
			
			float leftFlow = totalFlow - usedFlow;	
			pLeftUnit.setText(FlowFormatter.formatFlow(leftFlow)[0]);
			pUsedUnit.setText(FlowFormatter.formatFlow(usedFlow)[0]);
			pTotalUnit.setText(FlowFormatter.formatFlow(totalFlow)[0]);
			
			pLeft.setText(FlowFormatter.formatFlow(leftFlow)[1]);
			pUsed.setText(FlowFormatter.formatFlow(usedFlow)[1]);
			pTotal.setText(FlowFormatter.formatFlow(totalFlow)[1]);
			updateProgressWheel(totalFlow, usedFlow, progressWheel);
			
		} else if (1 == totalState){
			String[] totalFlowAry = FlowFormatter.formatFlow(totalFlow);
			pUsed.setText("--");
			pLeft.setText("--");
			pTotal.setText(totalFlowAry[1]);
			pTotalUnit.setText(totalFlowAry[0]);
		} else if (1 == usedState){
			String[] usedFlowAry = FlowFormatter.formatFlow(usedFlow);
			pTotal.setText("--");
			pLeft.setText("--");
			pUsed.setText(usedFlowAry[1]);
			pUsedUnit.setText(usedFlowAry[0]);
		}
		else{
			pTotal.setText("--");
			pUsed.setText("--");
			pLeft.setText("--");
		}
	}
	
	/**
	 * Updates only the card at index subAccountCount - 1; for example, a count of 2 updates the
	 * second card, position 1. The texts change only when both stored states are 1, and rings are
	 * not touched. Counts of 0 or above 3 do nothing.
	 */
	private void refreshCardsOnMonthReset()
	{
		switch(subAccountCount)
		{
			case 0 :
			 
				break;
			 
			case 1 :
			{
				subcard1LeftContentView.setVisibility(View.VISIBLE);
				subcard1FlowUsedView.setVisibility(View.VISIBLE);
				subcard1FlowTotalView.setVisibility(View.VISIBLE);
				String userId = positionToUserId.get(Integer.valueOf(0));
				if(!TextUtils.isEmpty(userId)){
					FlowInfo flowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);
					float usedFlow = flowDisplayData.getUsedFlow();
					float totalFlow = flowDisplayData.getTotalFlow();
					int usedState = flowDisplayData.getUsedState();
					int totalState = flowDisplayData.getTotalState();
					
					if(1 == totalState &&  1 == usedState) {	
							
						subcard1TitleView.setText(formatAccountLabel(AccountManager.findSubAccount(userId)));
						subcard1LeftMbView.setText(FlowFormatter.formatFlow(totalFlow-usedFlow)[0]);
						subcard1FlowUsedMbView.setText(FlowFormatter.formatFlow(usedFlow)[0]);
						subcard1FlowTotalMbView.setText(FlowFormatter.formatFlow(totalFlow)[0]);
						
						subcard1LeftContentView.setText(FlowFormatter.formatFlow((totalFlow - usedFlow))[1]);
						subcard1FlowUsedView.setText(FlowFormatter.formatFlow(usedFlow)[1]);
						subcard1FlowTotalView.setText(FlowFormatter.formatFlow(totalFlow)[1]);
					}
					
				}
				 
				break;
			}
			case 2 :
			{
				subcard2UsageProgressBar.setVisibility(View.GONE);
				subcard2LeftProgressBar.setVisibility(View.GONE);
				subcard2TotalProgressBar.setVisibility(View.GONE);
				subcard2LeftContentView.setVisibility(View.VISIBLE);
				subcard2FlowUsedView.setVisibility(View.VISIBLE);
				subcard2FlowTotalView.setVisibility(View.VISIBLE);
				String userId = positionToUserId.get(Integer.valueOf(1));
				if(!TextUtils.isEmpty(userId)){
					FlowInfo flowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);
					float usedFlow = flowDisplayData.getUsedFlow();
					float totalFlow = flowDisplayData.getTotalFlow();
					int usedState = flowDisplayData.getUsedState();
					int totalState = flowDisplayData.getTotalState();
					
					if(1 == totalState &&  1 == usedState) {
						
						subcard2TitleView.setText(formatAccountLabel(AccountManager.findSubAccount(userId)));
						subcard2LeftMbView.setText(FlowFormatter.formatFlow(totalFlow-usedFlow)[0]);
						subcard2FlowUsedMbView.setText(FlowFormatter.formatFlow(usedFlow)[0]);
						subcard2FlowTotalMbView.setText(FlowFormatter.formatFlow(totalFlow)[0]);
						
						subcard2LeftContentView.setText(FlowFormatter.formatFlow((totalFlow - usedFlow))[1]);
						subcard2FlowUsedView.setText(FlowFormatter.formatFlow(usedFlow)[1]);
						subcard2FlowTotalView.setText(FlowFormatter.formatFlow(totalFlow)[1]);
					}
				}

				break;
			}
			case 3 :
			{
				subcard3UsageProgressBar.setVisibility(View.GONE);
				subcard3LeftProgressBar.setVisibility(View.GONE);
				subcard3TotalProgressBar.setVisibility(View.GONE);
				subcard3LeftContentView.setVisibility(View.VISIBLE);
				subcard3FlowUsedView.setVisibility(View.VISIBLE);
				subcard3FlowTotalView.setVisibility(View.VISIBLE);
				String userId = positionToUserId.get(Integer.valueOf(2));
				if(!TextUtils.isEmpty(userId)){
					FlowInfo flowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);
					float usedFlow = flowDisplayData.getUsedFlow();
					float totalFlow = flowDisplayData.getTotalFlow();
					int usedState = flowDisplayData.getUsedState();
					int totalState = flowDisplayData.getTotalState();
					
					if(1 == totalState &&  1 == usedState) {
						
						subcard3TitleView.setText(formatAccountLabel(AccountManager.findSubAccount(userId)));
						subcard3LeftMbView.setText(FlowFormatter.formatFlow(totalFlow-usedFlow)[0]);
						subcard3FlowUsedMbView.setText(FlowFormatter.formatFlow(usedFlow)[0]);
						subcard3FlowTotalMbView.setText(FlowFormatter.formatFlow(totalFlow)[0]);
						
						subcard3LeftContentView.setText(FlowFormatter.formatFlow((totalFlow - usedFlow))[1]);
						subcard3FlowUsedView.setText(FlowFormatter.formatFlow(usedFlow)[1]);
						subcard3FlowTotalView.setText(FlowFormatter.formatFlow(totalFlow)[1]);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Builds "operator nickname" with empty strings for missing parts, and returns an empty string
	 * for a null account. An empty operator and the nickname X give " X".
	 */
	private String formatAccountLabel(AccountData accountData) {
		
		if (accountData == null) {
			return "";
		}		
		
		String operator = accountData.getOperator();
		String nickName = accountData.getNickName();
		StringBuilder temp = new StringBuilder();
		if (TextUtils.isEmpty(operator)) {
			operator = "";
		}	
		temp.append(operator).append(" ");
		
		if (TextUtils.isEmpty(nickName)) {
			nickName = "";
		}
		temp.append(nickName);
		return temp.toString();
	}
	
	/**
	 * The ring angle comes from FlowProgressUtil using total and left, and the color from the
	 * state that FlowProgressUtil derives from total, used and left.
	 */
	private void updateProgressWheel(double totalFlow, double usedFlow,
			ProgressWheel wheel) {
		
		double flowLeft = totalFlow - usedFlow;
		int progress = FlowProgressUtil.getProgressAngle(totalFlow, flowLeft);
		int state = FlowProgressUtil.getFlowState(totalFlow, usedFlow, flowLeft);
		// Set before the switch, so any state not listed below still gets the empty color.
		wheel.setBarColor(getResources().getColor(
				R.color.subcard_progress_empty_color));
		switch (state) {
		case FlowFormatter.STATE_NO_DATA:
			wheel.setBarColor(getResources().getColor(
					R.color.subcard_progress_empty_color));
			break;

		case FlowFormatter.STATE_LEFT_80_20:
			wheel.setBarColor(getResources().getColor(
					R.color.subcard_progress_normal_color));
			break;

		case FlowFormatter.STATE_LEFT_20_0:
			wheel.setBarColor(getResources().getColor(
					R.color.subcard_progress_warning_color));
			break;

		case FlowFormatter.STATE_USED_UP:
			wheel.setBarColor(getResources().getColor(
					R.color.subcard_progress_exceed_color));
			// A used-up card always shows a full ring, whatever angle was computed.
			progress = 360; 
			break;

		default:
			break;
		}

		wheel.setProgress(progress);
	}

	/**
	 * Dispatches the return, refresh, recharge and add taps registered in initViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.subcard_return_btn :

				finish();

				break;

			case R.id.subcard_refresh_btn :

				// Refresh needs a network connection; the tap is reported to statistics in either
				// case.
				if (!NetworkUtil.getInstance(appContext).isConnected()) {
					ToastUtil.show(appContext, "呃，网络不给力，检查一下网络吧");
				}
				else{
					requestFlowData();
				}
				
				StatisticsReporter.report(appContext,
						"FT03005", "d_sub_func",
						DKeyValue.KEY_FT03005_D_SUB_FUNC.refresh.toString());

				break;

			case R.id.subcard1_layout_adjust :
				// Uses the id mapped to card 1 for the report, and list index 0 for recharge. Both
				// rely on card positions following list order.
				reportSubAccountState(appContext, positionToUserId.get(Integer.valueOf(0)));
				openSubAccountRecharge(0);
				break;

			case R.id.subcard2_layout_adjust :
				reportSubAccountState(appContext, positionToUserId.get(Integer.valueOf(1)));
				openSubAccountRecharge(1);
				break;

			case R.id.subcard3_layout_adjust :
				reportSubAccountState(appContext, positionToUserId.get(Integer.valueOf(2)));
				openSubAccountRecharge(2);
				break;

			case R.id.subcard4_progressBar :
				StatisticsReporter.report(appContext,
						"FT03005", "d_sub_func",
						DKeyValue.KEY_FT03005_D_SUB_FUNC.add.toString());
				if (NetworkUtil.getInstance(appContext).isConnected()) {
					Logger.w(TAG, "click subaccount add button |mIsClickAddSubAccount=" + clickingAddSubAccount);
					// A second tap before onActivityResult runs is ignored.
					if (!clickingAddSubAccount) {
						clickingAddSubAccount = true;
						startSubActivity(SubAccountAddActivity.class, REQUES_CODE_ADD_SUBACCOUNT, null);
					}
				}
				else {
					ToastUtil.show(appContext, getString(R.string.new_subaccount_network_unavaivale_tips));
				}
				
				break;
			default :
				break;
		}
	}
	
	/**
	 * Re-reads the account instead of using the cached list, then starts recharge for the sub
	 * account at index in its list. It logs and returns without doing anything when the account or
	 * list is null, the index is out of range or the entry is null.
	 */
	private void openSubAccountRecharge(int index) {
		
		AccountData account = AccountManager.readAccount();
		if (account == null) {
			Logger.w(TAG, "method onClickSubAccountRechargeUrl | account ==null");
			return;
		}
		if (account.getSubAccountData() == null) {
			Logger.w(TAG, "method onClickSubAccountRechargeUrl | accountData.getSubAccountData() == null");
			return;
		}
		if (index >= account.getSubAccountData().size()) {
			Logger.w(TAG, "method onClickSubAccountRechargeUrl | index >= accountData.getSubAccountData().size(), index = " + index);
			return;
		}		
		
		AccountData subAccountData = account.getSubAccountData().get(index);
		if (subAccountData == null) {
			Logger.w(TAG, "method onClickSubAccountRechargeUrl | subAccountData ==null ");
			return;
		}

		subAccountRechargeHelper.startSubAccountRecharge(account, subAccountData);
	}
	
	/**
	 * 开启相应的子页面
	 * 
	 * @param cls
	 *            目标Activity
	 * @param requestCode
	 *            结果标识
	 */
	public void startSubActivity(Class<?> cls, int requestCode, Bundle bundle) {

		// Extras are attached only when a bundle is given; the result comes back in
		// onActivityResult with the same requestCode.
		final Intent subIntent = new Intent(appContext, cls);
		if (bundle != null) {
			subIntent.putExtras(bundle);
		}

		startActivityForResult(subIntent, requestCode);

	}

	
	/**
	 * 点击子账户充值时上报该子账户的流量状态
	 * 
	 * @param context
	 */
	private static void reportSubAccountState(Context context, String userId) {
		// Reports a recharge tap together with the sub account's stored flow state, which is
		// bucketed into no data, used up, under 20% left or 20% and above.
		Map<String, String> statisticsMap = new HashMap<String, String>();
		statisticsMap.put("d_sub_func",
    			DKeyValue.KEY_FT03005_D_SUB_FUNC.buy.toString());
		
		FlowInfo subFlowDisplayData = FlowDisplayDataStore.getInstance().loadSubDisplayData(userId);

		float usedFlow = subFlowDisplayData.getUsedFlow();
		float totalFlow = subFlowDisplayData.getTotalFlow();
		int usedState = subFlowDisplayData.getUsedState();
		int totalState = subFlowDisplayData.getTotalState();
		// A state of 0 for either value means no usable data.
		if (totalState == 0 || usedState == 0){
			statisticsMap.put(
					"d_sub_state",
					DKeyValue.KEY_FT03005_D_STATE.result_null
							.toString());
		} else {
			
			// With a zero total, any positive used value counts as used up, and zero used counts
			// as no data.
			if (totalFlow == 0) {
				if (usedFlow > 0) {
					statisticsMap.put(
							"d_sub_state",
							DKeyValue.KEY_FT03005_D_STATE.result_used_up
									.toString());
				} else {
					statisticsMap.put(
							"d_sub_state",
							DKeyValue.KEY_FT03005_D_STATE.result_null
									.toString());
				}
			} else {
				// For example, total 1000 and used 900 leave 100, a ratio of 0.1, which falls in
				// the under-20% bucket. Used 1100 leaves -100, which counts as used up. Used 500
				// leaves a ratio of 0.5, which counts as 20% and above.
				float remainingFlow = totalFlow - usedFlow;
				double remainRatio = remainingFlow / totalFlow;
				if (remainingFlow < 0) {
					statisticsMap.put(
							"d_sub_state",
							DKeyValue.KEY_FT03005_D_STATE.result_used_up
									.toString());
				} else if (remainRatio >= 0 && remainRatio < 0.2) {
					statisticsMap.put(
							"d_sub_state",
							DKeyValue.KEY_FT03005_D_STATE.result_percent_20_0
									.toString());
				} else {
					statisticsMap.put(
							"d_sub_state",
							DKeyValue.KEY_FT03005_D_STATE.more_than_percent_20
									.toString());
				}
			}
		}
    	
		// Sends both keys, d_sub_func and d_sub_state, in one FT03005 event.
		StatisticsReporter.report(context, "FT03005",
				statisticsMap);
	}


}
