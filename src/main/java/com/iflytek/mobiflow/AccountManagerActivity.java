package com.iflytek.mobiflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.uba.DKeyValue;

import unnamed.AccountChangedEvent;
import unnamed.AccountManager;
import unnamed.AccountSettingManager;
import unnamed.AccountManagerBannerManager;
import unnamed.CreditWebHelper;
import unnamed.FloatWindowUtil;
import unnamed.Logger;
import unnamed.LogoffConfirmDialog;
import unnamed.NetworkUtil;
import unnamed.NotificationHelper2;
import unnamed.OperationCampaignBizHelper;
import unnamed.PointTaskManager;
import unnamed.StatisticsReporter;
import unnamed.SubAccountListAdapter;
import unnamed.ToastUtil;
import unnamed.WalletQueryManager;
import de.greenrobot.event.EventBus;

/**
 * Account center page. It shows the main account and up to 3 sub accounts. Request codes: 1 edits
 * the main account, 2 adds a sub account, 3 edits or removes one. While subAccountIncomplete is
 * true, nickname editing and logoff are both skipped.
 */
public class AccountManagerActivity extends LogoffFeatureActivity implements
		OnClickListener, OnItemClickListener {
	private static final String TAG = "AccountManagerActivity";
	private ListView subAccountListView;
	private SubAccountListAdapter subAccountAdapter;// 子卡列表适配器

	private TextView nickNameText;// 昵称，即母账户号码
	private TextView addTitleText;// 添加子账户提示文字

	private TextView phoneNumberText;// 号码

	private LinearLayout nickNameLoadingLayout;// 手机号加载view
	private LinearLayout subAccountAddingLayout;// 正在添加子卡
	private LinearLayout subAccountAddLayout;// 添加子卡

	/** 子账户信息修改可用标志位 子账户在添加未完成时，为true，暂时禁止修改子账户操作 */
	private boolean subAccountIncomplete = false;

	private AccountData accountData;// 账户信息

	private NotificationHelper2 notificationHelper;
	private PointTaskManager pointTaskManager;// 积分任务管理
	private LogoffConfirmDialog logoffDialog;//退出确认对话框

	private AccountManagerBannerManager campaignBanner;// 运营banner管理类

	/**
	 * The same instance is passed in onCreate and again in releaseResources.
	 */
	private LogoffResultSubscriber logoffSubscriber = new LogoffResultSubscriber();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_main);
		
		// This must run before initViews. initViews reads accountData and pointTaskManager, and
		// both are created here.
		loadAccountData();
		initViews();
		bindClickListeners();//绑定点击事件
		// Needs nickNameText, so it must follow initViews.
		updateNickName(accountData);

		// Starting at false shows the nickname, hides both loading views, and lets updateAddLayoutVisibility
		// decide whether the add layout is visible.
		subAccountIncomplete = false;
		updateNickNameLoading(subAccountIncomplete);
		updateSubAccountAdding(subAccountIncomplete);

		EventBus.getDefault().register(logoffSubscriber);

		initCampaignBanner();// 初始化运营Banner
		addCampaignBanner();
	}

	/**
	 * The add layout shows only below 3 sub accounts: 2 entries show it, 3 hide it. A null account
	 * or a null list leaves visibility unchanged.
	 */
	private void updateAddLayoutVisibility() {
		// 子卡少于3个时显示添加布局
		if (accountData != null && accountData.getSubAccountData() != null) {
			if (accountData.getSubAccountData().size() < 3) {
				subAccountAddLayout.setVisibility(View.VISIBLE);
			} else {
				subAccountAddLayout.setVisibility(View.GONE);
			}

		}
	}
	/**
	 * 初始化运营活动Banner
	 */
	private void initCampaignBanner() {
		OperationCampaignBizHelper operationCampaignBizHelper = OperationCampaignBizHelper
				.getInstance(this);
		campaignBanner = new AccountManagerBannerManager(this,
				operationCampaignBizHelper);
	}

	/**
	 * 添加运营Banner到底部窗口
	 */
	private void addCampaignBanner() {
		LinearLayout rootView = (LinearLayout) findViewById(R.id.account_center_operation_campaign_banner);
		if (campaignBanner != null) {
			View banner = campaignBanner.getView();
			rootView.addView(banner);
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.main_account_layout).setOnClickListener(this);
		findViewById(R.id.sub_account_add_layout).setOnClickListener(this);
		findViewById(R.id.return_btn).setOnClickListener(this);
		findViewById(R.id.exit_account_layout).setOnClickListener(this);
	}

	private void initViews() {
		subAccountAddLayout = (LinearLayout) findViewById(R.id.sub_account_add_layout);
		nickNameLoadingLayout = (LinearLayout) findViewById(R.id.nick_name_loading_layout);
		subAccountAddingLayout = (LinearLayout) findViewById(R.id.sub_account_adding_layout);
		nickNameText = (TextView) findViewById(R.id.nick_name_tv);

		phoneNumberText = (TextView) findViewById(R.id.phone_number_tv);

		subAccountListView = (ListView) findViewById(R.id.subaccount_listview);
		// The removal and edit handlers below change accountData's list in place and then notify
		// this adapter.
		subAccountAdapter = new SubAccountListAdapter(
				AccountManagerActivity.this, accountData.getSubAccountData());
		subAccountListView.setAdapter(subAccountAdapter);
		subAccountListView.setOnItemClickListener(this);

		nickNameText.setText(accountData.getNickName());
		String phoneNumber = accountData.getPhoneNumber();
		phoneNumber = maskPhoneNumber(phoneNumber);
		phoneNumberText.setText(phoneNumber);

		addTitleText = (TextView) findViewById(R.id.sub_account_add_layout_title);

		// 添加积分任务
		addPointTaskView(findViewById(R.id.account_center_point_task_ll));
	}

	/**
	 * 添加积分任务view
	 */
	private void addPointTaskView(View rootView) {
		if (rootView != null && rootView instanceof LinearLayout) {
			View banner = pointTaskManager.getView();
			((LinearLayout) rootView).addView(banner);
		}
	}

	private void updateNickNameLoading(boolean isShow) {
		if (isShow) {
			nickNameText.setVisibility(View.GONE);
			nickNameLoadingLayout.setVisibility(View.VISIBLE);
		} else {
			nickNameText.setVisibility(View.VISIBLE);
			nickNameLoadingLayout.setVisibility(View.GONE);
		}
	}

	private void updateSubAccountAdding(boolean isShow) {
		if (isShow) {
			subAccountAddLayout.setVisibility(View.GONE);
			subAccountAddingLayout.setVisibility(View.VISIBLE);
		} else {
			updateAddLayoutVisibility();

			subAccountAddingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 记录进入页面事件
		StatisticsReporter.report(AccountManagerActivity.this, "FT14001");
	}

	@Override
	protected void onResume() {

		// 是否显示子卡添加布局(子卡超过3个则不显示)
		if (accountData != null && accountData.getSubAccountData() != null) {
			Logger.d(TAG, "当前子卡数量" + accountData.getSubAccountData().size());
			subAccountAdapter.notifyDataSetChanged();
			updateAddLayoutVisibility();
		}

		addTitleText.setText("添加流量好友");

		// 积分任务刷新
		if (pointTaskManager != null
				&& (CreditWebHelper.needsRefresh() || !pointTaskManager
						.isLoaded())) {
			CreditWebHelper.setNeedsRefresh(false);
			pointTaskManager.refresh();
		}
		if (campaignBanner != null) {
			campaignBanner.refresh();
		}
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	private void releaseResources() {
		if (notificationHelper != null) {
			notificationHelper.release();
		}

		EventBus.getDefault().unregister(logoffSubscriber);

		ToastUtil.cancel();
	}

	private void loadAccountData() {
		notificationHelper = new NotificationHelper2(this.getApplication());

		// 获取账户信息
		AccountData savedAccount = AccountManager.readAccount();
		boolean isLogin = AccountManager.isLoggedIn();

		// When not logged in, or when nothing is saved, an empty AccountData is used instead. From
		// here on accountData is never null.
		if (savedAccount != null && isLogin) {
			accountData = savedAccount;
		} else {
			accountData = new AccountData();
		}
		//初始化积分任务
		pointTaskManager = new PointTaskManager(this);
		CreditWebHelper.setNeedsRefresh(true);
	}

	/**
	 * 数据返回更新昵称
	 */
	private void updateNickName(AccountData accountData) {

		// 假如修改了昵称
		if (accountData != null && !TextUtils.isEmpty(accountData.getNickName())) {
			String nickName = accountData.getNickName();
			String caller = accountData.getPhoneNumber();
			// 比较号码与昵称，假如相同则类同默认显示规则，
			if (caller.equals(nickName)) {
				caller = maskPhoneNumber(caller);
				nickNameText.setText("");
				nickNameText.setHint(caller);
			} else {
				nickNameText.setText(nickName);
			}
		}
	}

	/**
	 * Replaces the characters at indices 3 to 6 with '*'. For example, "12345678901" becomes
	 * "123****8901", and "12345" becomes "123**". Null or empty input is returned unchanged.
	 */
	public static String maskPhoneNumber(String phoneNumber) {
		// 如果传入的字符串为空，不需要处理
		if (!TextUtils.isEmpty(phoneNumber)) {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < phoneNumber.length(); i++) {
				if (i > 2 && i < 7) {
					sb.append("*");
				} else {
					sb.append(phoneNumber.charAt(i));
				}
			}

			phoneNumber = sb.toString();
		}

		return phoneNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 进入子卡修改主界面
		if (position < accountData.getSubAccountData().size()) {
			Bundle extras = new Bundle();
			extras.putInt("INDEX", position);
			extras.putSerializable("ACCOUNT", accountData
					.getSubAccountData().get(position));

			startPageForResult(SubAccountManagerActivity.class,
					3, extras);
		}
	}

	public void startPageForResult(Class<?> clazz, int requestCode,
			Bundle extras) {
		Intent intent = new Intent(this, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}

		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn: {
			finish();
		}
			break;
		case R.id.main_account_layout: {
			// 记录点击手机号事件
			reportClick(DKeyValue.KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN.nick_name);

			//假如子账户创建中，禁止修改昵称操作
			if (!subAccountIncomplete) {
				Bundle extras = new Bundle();
				// 进入母账户修改界面
				extras.putSerializable("Main_Account",
						accountData);
				startPageForResult(AccountModifyActivity.class,
						1, extras);
			}
		}
			break;
		case R.id.sub_account_add_layout: {

			// 记录添加点击事件
			reportClick(DKeyValue.KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN.add);

			// Adding a sub account needs a network connection. The result returns under request
			// code 2.
			if (NetworkUtil.getInstance(this.getApplication()).isNetworkAvailable()) {
				startPageForResult(SubAccountAddActivity.class,
						2, null);
			} else {
				ToastUtil.show(this.getApplication(), getString(R.string.new_subaccount_network_unavaivale_tips));
			}
		}
			break;
		case R.id.exit_account_layout: {
			//注销事件
			reportClick(DKeyValue.KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN.sign_out);

			//假如退出确认对话框正在显示
			if(logoffDialog != null && logoffDialog.isShowing()){
				//do nothing
			}else{
				logoffDialog = new LogoffConfirmDialog(this);
				logoffDialog.show();
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 返回子卡未完成标志，标志未置位时将其置位
	 */
	private boolean checkAndSetIncomplete() {
		boolean isIncomplete = false;
		isIncomplete = subAccountIncomplete;
		if (!isIncomplete) {
			subAccountIncomplete = true;
		}

		return isIncomplete;
	}

	/**
	 * 执行注销
	 */
	private void performLogoff() {
		// 清理账户信息，跳转登录页
		if (accountData != null) {

			// 将当前账户流程状态置空
			AccountSettingManager.getInstance().clearAccount();

			// 清空模块的查询次数
			WalletQueryManager.getInstance().resetQueryTimes();

			Intent intent = new Intent("com.iflytek.mobiflow.loginAction");
			// FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK. It empties the task so
			// the login screen starts alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("From_Source",
					"From_LOGOFF_VALUE");
			startActivity(intent);

			// 关闭当前页面
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// These codes match the startPageForResult calls: 1 for main account, 2 for add, 3 for
		// edit or remove.
		switch (requestCode) {
		// 修改主号码
		case 1: {

			// 修改主卡昵称
			switch (resultCode) {
			// 修改成功
			case Activity.RESULT_OK:
				onNickNameChanged(data);
				break;
			// 取消母账户修改
			case Activity.RESULT_CANCELED:
				onModifyCanceled(data);
				break;

			default:
				break;
			}
		}
			break;

		// 添加子卡
		case 2: {

			switch (resultCode) {
			// 子卡添加成功
			case Activity.RESULT_OK:
				Logger.d(TAG, "子卡账户添加成功");
				onSubAccountAdded(data);
				break;

			case Activity.RESULT_CANCELED:
				onSubAccountCanceled(data);
				break;

			default:
				break;
			}
		}
			break;

		// 修改子卡信息 或删除子账户
		case 3: {

			switch (resultCode) {
			// 修改/删除成功
			case Activity.RESULT_OK:
				if (data != null && data.getExtras() != null) {
					// RET 1 means removed and 2 means edited. A missing RET reads as 0 and is
					// ignored.
					int ret = data.getExtras().getInt("RET");

					switch (ret) {
					// 删除成功
					case 1:
						onSubAccountRemoved(data);
						break;

					// 编辑成功
					case 2:
						onSubAccountEdited(data);
						break;
					default:
						break;
					}
				}
				break;
			// 取消
			case Activity.RESULT_CANCELED:
				onSubAccountCanceled(data);
				break;

			default:
				break;
			}

		}
			break;
		default:
			break;
		}
	}

	/**
	 * 取消子卡母账户修改 完善取消行为上的数据传递
	 */
	private void onModifyCanceled(Intent data) {
		if (data != null) {
			// COMPLETE defaults to true, so a cancel result without it clears the incomplete
			// state. A null intent leaves the state unchanged.
			boolean isComplete = data.getBooleanExtra("COMPLETE",
					true);
			subAccountIncomplete = !isComplete;
			updateNickNameLoading(subAccountIncomplete);
		}
	}

	/**
	 * 子账户添加取消 完善取消行为上的数据传递
	 */
	private void onSubAccountCanceled(Intent data) {
		if (data != null) {
			boolean isComplete = data.getBooleanExtra("COMPLETE",
					true);
			subAccountIncomplete = !isComplete;
			updateNickNameLoading(subAccountIncomplete);
		}
	}

	/**
	 * 子账户编辑事件
	 */
	private void onSubAccountEdited(Intent data) {
		if (data != null && data.getExtras() != null) {
			final Bundle extras = data.getExtras();

			// A missing INDEX reads as 0.
			int index = extras.getInt("INDEX");
			AccountData subAccoutData = (AccountData) extras
					.getSerializable("ACCOUNT");

			// Only the nickname is copied into the stored entry; its other fields are kept.
			if (accountData != null && accountData.getSubAccountData() != null)
				accountData.getSubAccountData().get(index)
						.setNickName(subAccoutData.getNickName());

			saveAccount(accountData);
			EventBus.getDefault().post(new AccountChangedEvent());

			// 修改子账户昵称
			subAccountAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 子账户删除事件
	 */
	private void onSubAccountRemoved(Intent data) {
		if (data != null && data.getExtras() != null) {
			final Bundle extras = data.getExtras();
			// An int index selects remove-by-position on the list, not remove-by-object.
			int index = extras.getInt("INDEX");

			// 删除子账户
			if (accountData != null && accountData.getSubAccountData() != null)
				accountData.getSubAccountData().remove(index);

			saveAccount(accountData);
			EventBus.getDefault().post(new AccountChangedEvent());

			// 更新子账户列表状态
			subAccountAdapter.notifyDataSetChanged();
			// After a removal the count may fall below 3, so the add layout can reappear.
			updateAddLayoutVisibility();
		}
	}

	/**
	 * 子账户添加事件
	 */
	private void onSubAccountAdded(Intent data) {
		if (data != null && data.getExtras() != null) {
			// This checks the size of the list already held, which already holds the added number.
			// Above 3 entries it only shows a toast.
			if (accountData != null
					&& accountData.getSubAccountData() != null && accountData.getSubAccountData().size() <= 3) {
				Logger.d(TAG, "当前子卡数量" + accountData.getSubAccountData().size());
				EventBus.getDefault().post(new AccountChangedEvent());
				// 更新子账户列表状态
				subAccountAdapter.notifyDataSetChanged();
				updateAddLayoutVisibility();
			} else {
				ToastUtil.show(this, "无法添加子账号");
			}

		}
	}

	/**
	 * 母卡信息修改事件
	 */
	private void onNickNameChanged(Intent data) {
		if (data != null && data.getExtras() != null) {
			String nickName = data.getExtras().getString(
					"NICKNAME");
			nickNameText.setText(nickName);

			// accountData is non-null here because loadAccountData always assigns it.
			accountData.setNickName(nickName);
			saveAccount(accountData);
			EventBus.getDefault().post(new AccountChangedEvent());
		}
	}

	/**
	 * 将账户信息重新存入本地
	 */
	private void saveAccount(AccountData accountData) {
		if (accountData != null)
			AccountManager.saveAccount(accountData);
	}
    /**
     * 点击事件统计
     */
    private void reportClick(DKeyValue.KEY_FT14002_ACCOUNT_CENTER_CLICK_D_BTN clickBtn){
        StatisticsReporter.report(this, "FT14002", "d_btn", clickBtn.toString());

    }
	/**
	 * 注销事件订阅者
	 *
	 */
	public class LogoffResultSubscriber{
		@SuppressWarnings("unused")
		public void onEventMainThread(LogoffConfirmDialog.LogoffEvent event){
			// Logoff proceeds only when no sub account is incomplete. The call also sets the flag,
			// so any later LogoffEvent is ignored.
			if (!checkAndSetIncomplete()) {
				notificationHelper.cancelById(1002);

				// 隐藏无线网络悬浮窗
				FloatWindowUtil.hideFloatWindow(AccountManagerActivity.this.getApplicationContext());

				performLogoff();

				// 注销结果记录
				StatisticsReporter.report(AccountManagerActivity.this.getApplication(), "FT01002", "d_logout_result", DKeyValue.KEY_FT01002_D_LOGOUT_RESULT.result_0.toString());
			}
		}
	}

}
