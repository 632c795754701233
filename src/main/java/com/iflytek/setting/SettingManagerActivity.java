/*
 * Drives a settings screen of switch rows, status texts and links to other screens. `onCreate`
 * binds views, loads the shared switch drawables and texts, and paints the initial states;
 * `onResume` repaints them through `refreshAllStates`. Each switch keeps a boolean field that a
 * paint method turns into an icon and an on/off text, and its toggle flips that field, repaints it
 * and persists it through `SettingsManager` or `FloatWindowUtil`. The flow-remind and
 * floating-window switches first ask `PermissionHelper` for float-window permission before turning
 * on. Flow usage text and the floating-window figures are both computed from
 * `FlowDisplayDataStore` plus `StatisticsDataManager` totals.
 */
package com.iflytek.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.AccountManagerActivity;
import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.about.AboutActivity;
import com.iflytek.mobiflow.business.feedback.FeedbackActivity;
import com.iflytek.mobiflow.business.versionupdate.UpdateDialog;
import com.iflytek.mobiflow.funintro.FunctionIntroActivity;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.permission.system.MIUIHelper;

import unnamed.AppInfo2;
import unnamed.AppStateUtils;
import unnamed.DeviceInfoUtil;
import unnamed.AccountManager;
import de.greenrobot.event.EventBus;
import unnamed.EvaluateManager;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import unnamed.FlowDisplayDataStore;
import unnamed.FloatWindowUtil;
import unnamed.ManualSetDialog;
import unnamed.NetworkUtil;
import unnamed.NightModeBizHelper;
import unnamed.NotificationHelper;
import unnamed.NotificationHelper2;
import unnamed.OperatorInfoManager;
import unnamed.PermissionHelper;
import unnamed.PreMonthFlowData;
import unnamed.PreMonthFlowDataManager;
import unnamed.SmsQueryDataManager;
import unnamed.StatisticsDataManager;
import unnamed.SettingsManager;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;
import unnamed.PermissionDialogHelper;

/**
 * The activity is the single click listener for every row registered in `bindViews`, and `onClick`
 * dispatches by view id.
 */
public class SettingManagerActivity extends LogoffFeatureActivity implements View.OnClickListener {

    /**
     * These row containers are kept as fields because their click handling or visibility is set
     * later; `query12hLayout` is hidden or shown in `refreshAllStates`.
     */
    private RelativeLayout notifyRemindLayout;
    private RelativeLayout flowRemindLayout;
    private RelativeLayout query12hLayout;
    private RelativeLayout wifiPromptLayout;

    private ImageView notifyRemindIcon;
    private TextView notifyRemindState;
    /**
     * Each `...Enabled` flag mirrors one switch, and the matching refresh or update method paints
     * its icon and text from it.
     */
    private boolean notifyRemindEnabled;

    private ImageView flowRemindIcon;
    private TextView flowRemindState;
    private boolean flowRemindEnabled;

    private ImageView query12hIcon;
    private TextView query12hState;
    private boolean query12hEnabled;

    private ImageView statusShowIcon;
    private TextView statusShowState;
    private boolean statusShowEnabled;

    private ImageView notificationBroadcastIcon;
    private TextView notificationBroadcastState;
    private boolean notificationBroadcastEnabled;

    private ImageView nightModeIcon;
    private TextView nightModeState;
    private boolean nightModeEnabled;

    private ImageView wifiPromptIcon;
    private TextView wifiPromptState;
    private boolean wifiPromptEnabled;

    private TextView planSettingText;// 当前套餐名称
    private TextView flowUsageText;// 已用流量/总流量
    private TextView versionText;// 当前软件版本
    /**
     * Created in `onCreate` and released in `onDestroy`; `applyFlowNotification` posts and cancels
     * notifications through it.
     */
    private NotificationHelper2 notificationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before `bindViews`, because `findViewById` needs the inflated
        // views.
        setContentView(R.layout.setting_manager_main);
        notificationHelper = new NotificationHelper2(this);
        // The order matters. `bindViews` fills the view fields, `initStates` loads the drawables
        // and texts and paints with them, and `refreshOperatorInfo` writes into text views bound
        // earlier.
        bindViews();
        initStates();
        refreshOperatorInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This reports on every start, including returns from screens opened here.
        StatisticsReporter.reportEvent(this, "FT06005");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, for example after the update
        // dialog or the account screen closes.
        refreshAllStates();
    }

    /**
     * Only the 12-hour query flag and the night mode flag are re-read from storage here. Flow
     * remind and status show are repainted from their current fields, which only `initStates` and
     * the toggles set.
     */
    private void refreshAllStates() {
        refreshFlowRemindState();
        refreshStatusShowState();

        // The flag defaults to true when the key has never been written.
        query12hEnabled = SettingsManager.getInstance().getBoolean(
                "key_12h_sms_query", true);

        refreshQuery12hState();

        nightModeEnabled = NightModeBizHelper.getInstance(
                SettingManagerActivity.this).getNightModeSwitch();
        refreshNightModeVisibility();
        updateNightModeState();

        // When the operator text contains 移动, the 12-hour SMS query row is hidden. A null or empty
        // operator leaves the row visible.
        if (!TextUtils.isEmpty(AccountManager.getUserOperator())
                && AccountManager.getUserOperator().contains("移动")) {
            query12hLayout.setVisibility(View.GONE);
        } else {
            query12hLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationHelper.release();
    }

    /**
     * 从存储中读取数据显示
     */
    private void refreshFlowInfo() {
        FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
        // Used flow is the stored main-card figure plus the statistics total converted by
        // FlowFormatter.toMegabytes.
        float usedFlow = data.getUsedFlow()
                + FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());// 已用流量
        float totalFlow = data.getTotalFlow();// 总流量
        int usedState = data.getUsedState();
        int totalState = data.getTotalState();
        // The text is replaced only when both states equal 1; otherwise whatever the view already
        // shows stays. For example, stored used 300 plus a statistics figure of 20 gives 320, and
        // with total 1024 the text becomes `formatFlowText(320)` + "/" + `formatFlowText(1024)`.
        if (1 == usedState
                && 1 == totalState) {
            String flowInfoText = QueryActivity.formatFlowText(usedFlow) + "/"
                    + QueryActivity.formatFlowText(totalFlow);
            flowUsageText.setText(flowInfoText);
        }
    }

    private void refreshOperatorInfo() {
        refreshFlowInfo();

        String operator = AccountManager.getUserOperator();// 运营商
        String brand = AccountManager.getUserBrand();// 品牌
        String attri = AccountManager.getUserAttribution();// 归属地
        // The plan name is written only when a brand is known; with an empty brand the view keeps
        // its existing text.
        if (!StringUtil.isEmpty(brand)) {
            planSettingText.setText(OperatorInfoManager.getPlanName(operator, brand, attri));
        }

    }

    /**
     * These are loaded once in `initStates` and shared by every switch painter. They are null
     * until then, so no paint method may run before `initStates`.
     */
    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;

    private String openedText;
    private String closedText;

    /**
     * Kept so `showManualSetDialog` can tell whether a dialog is already on screen.
     */
    private ManualSetDialog manualSetDialog;

    private void initStates() {
        switchOnDrawable = getResources().getDrawable(R.drawable.btn_switch_on);
        switchOffDrawable = getResources().getDrawable(R.drawable.btn_switch_off);
        openedText = getResources().getString(
                R.string.set_have_open);
        closedText = getResources().getString(
                R.string.set_have_close);

        // Notify remind and flow remind are read from `SettingsManager` only here, at creation;
        // later changes go through their toggles.
        notifyRemindEnabled = SettingsManager.getInstance()
                .isNotifyStatusRemind();
        refreshNotifyRemindState();
        flowRemindEnabled = SettingsManager.getInstance().isAppFlowRemind();
        refreshFlowRemindState();
        refreshVersionText();

        notificationBroadcastEnabled = SettingsManager.getInstance().getBoolean(
                "com.iflytek.mobi.IS_NOTIFICATION_BOARDCAST", true);
        refreshNotificationVisibility();
        updateNotificationBroadcastState();

        // The status-show state comes from `FloatWindowUtil` rather than `SettingsManager`, and
        // `toggleStatusShow` writes it back there.
        statusShowEnabled = FloatWindowUtil.isFloatWindowShown();
        // `updateToggle` also reports a statistics event, so simply opening the screen reports the
        // status-show and Wi-Fi prompt states.
        updateToggle(statusShowEnabled, statusShowState, statusShowIcon);

        wifiPromptEnabled = SettingsManager.getInstance().getBoolean(
                "com.iflytek.mobi.IS_WIFI_PROMPT", true);
        updateToggle(wifiPromptEnabled, wifiPromptState, wifiPromptIcon);

        // The permission manager row is visible only when `PermissionHelper.checkPermission(this,
        // null)` returns true.
        if (PermissionHelper.checkPermission(this, null)) {
            findViewById(R.id.set_permission_manager_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.set_permission_manager_layout).setVisibility(View.GONE);
        }
    }

    private void refreshNightModeVisibility() {
        // Only the row's visibility depends on the helper; `updateNightModeState` still paints the
        // switch either way.
        boolean isNightModeNeedShow = NightModeBizHelper.getInstance(
                SettingManagerActivity.this).isNightModeNeedShow();
        if (isNightModeNeedShow)
            findViewById(R.id.set_night_mode_rl).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.set_night_mode_rl).setVisibility(View.GONE);
    }

    private void refreshNotificationVisibility() {
        boolean isChinaMobileSim = AppStateUtils.isMobileOperator(DeviceInfoUtil
                .getOperatorName(getApplication()));
        // The broadcast row is shown only for a China Mobile SIM (AppStateUtils.isMobileOperator),
        // as the broadcast is offered to those users.
        if (isChinaMobileSim)
            findViewById(R.id.set_notification_boardcast_layout)
                    .setVisibility(View.VISIBLE);
        else
            findViewById(R.id.set_notification_boardcast_layout)
                    .setVisibility(View.GONE);

    }

    private void refreshVersionText() {
        // The version name is inserted into the `set_current_version_text_str` format.
        // `onActivityResult` calls this again when the update dialog returns with request code 2.
        versionText.setText(String
                .format(getResources()
                                .getString(R.string.set_current_version_text_str),
                        AppInfo2.getInstance(this)
                                .getVersionName()));
    }

    private void refreshNotifyRemindState() {
        if (notifyRemindEnabled) {
            notifyRemindIcon.setImageDrawable(switchOnDrawable);
            notifyRemindState.setText(openedText);
        } else {
            notifyRemindIcon.setImageDrawable(switchOffDrawable);
            notifyRemindState.setText(closedText);
        }
    }

    private void refreshQuery12hState() {
        if (query12hEnabled) {
            query12hIcon.setImageDrawable(switchOnDrawable);
            query12hState.setText(openedText);
        } else {
            query12hIcon.setImageDrawable(switchOffDrawable);
            query12hState.setText(closedText);
        }
    }

    /**
     * Shared painter for the status-show and Wi-Fi prompt switches. Besides setting the icon and
     * text, it reports FT12005 when on and FT12004 when off, so every repaint is reported,
     * including the ones at creation.
     */
    private void updateToggle(Boolean bEnabled, TextView state, ImageView icon) {
        if (bEnabled) {
            icon.setImageDrawable(switchOnDrawable);
            state.setText(openedText);
            StatisticsReporter.reportEvent(this, "FT12005", "d_view",
                    DKeyValue.KEY_FT12004_FT12005_D_VIEW.setting.toString());
        } else {
            icon.setImageDrawable(switchOffDrawable);
            state.setText(closedText);
            StatisticsReporter.reportEvent(this, "FT12004", "d_view",
                    DKeyValue.KEY_FT12004_FT12005_D_VIEW.setting.toString());
        }
    }

    /**
     * The switch shows on only when the stored flag is set and `MIUIHelper.isShowOn` is true, so
     * it can show off while the flag is true. `toggleFlowRemind` decides from this displayed text.
     */
    private void refreshFlowRemindState() {
        //MIUI 判断 权限转换
        if (flowRemindEnabled && MIUIHelper.getInstance().isShowOn(this)) {
            flowRemindIcon.setImageDrawable(switchOnDrawable);
            flowRemindState.setText(openedText);
        } else {
            flowRemindIcon.setImageDrawable(switchOffDrawable);
            flowRemindState.setText(closedText);
        }
    }

    /**
     * Same rule as `refreshFlowRemindState`: the floating-window switch shows on only when both
     * the field and `MIUIHelper.isShowOn` agree.
     */
    private void refreshStatusShowState() {
        //MIUI 判断 权限转换
        if (statusShowEnabled && MIUIHelper.getInstance().isShowOn(this)) {
            statusShowIcon.setImageDrawable(switchOnDrawable);
            statusShowState.setText(openedText);
        } else {
            statusShowIcon.setImageDrawable(switchOffDrawable);
            statusShowState.setText(closedText);
        }
    }

    /**
     * Each clickable row is routed to `onClick`. The text and image fields bound here are read by
     * `initStates` and the paint methods, which is why this method runs first.
     */
    private void bindViews() {
        findViewById(R.id.set_permission_manager).setOnClickListener(this);
        findViewById(R.id.set_manual_set).setOnClickListener(this);
        findViewById(R.id.set_about).setOnClickListener(this);
        findViewById(R.id.set_return_btn).setOnClickListener(this);
        findViewById(R.id.set_evaluate).setOnClickListener(this);
        findViewById(R.id.set_update).setOnClickListener(this);
        findViewById(R.id.set_feedback).setOnClickListener(this);
        findViewById(R.id.set_plan_setting).setOnClickListener(this);
        findViewById(R.id.fun_des).setOnClickListener(this);
        findViewById(R.id.set_account_manager).setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.set_current_version_text);
        planSettingText = (TextView) findViewById(R.id.set_plan_setting_text);
        flowUsageText = (TextView) findViewById(R.id.set_manul_set_text);

        notifyRemindIcon = (ImageView) findViewById(R.id.set_notify_remind);
        notifyRemindState = (TextView) findViewById(R.id.set_notify_remind_state);
        flowRemindIcon = (ImageView) findViewById(R.id.app_flow_remind);
        flowRemindState = (TextView) findViewById(R.id.app_flow_remind_state);
        query12hIcon = (ImageView) findViewById(R.id.set_12h_query_iv);
        query12hState = (TextView) findViewById(R.id.set_12h_query_state);
        notificationBroadcastIcon = (ImageView) findViewById(R.id.set_notification_boardcast_iv);
        notificationBroadcastState = (TextView) findViewById(R.id.set_notification_boardcast_state_tv);
        findViewById(R.id.set_notification_boardcast_layout)
                .setOnClickListener(this);
        statusShowIcon = (ImageView) findViewById(R.id.set_status_show);
        statusShowState = (TextView) findViewById(R.id.set_status_show_state);
        findViewById(R.id.set_status_rl).setOnClickListener(this);
        nightModeIcon = (ImageView) findViewById(R.id.nigth_mode_iv);
        nightModeState = (TextView) findViewById(R.id.nigth_mode_state_tv);
        findViewById(R.id.set_night_mode_rl).setOnClickListener(this);

        notifyRemindLayout = (RelativeLayout) findViewById(R.id.set_notify_remind_rl);
        flowRemindLayout = (RelativeLayout) findViewById(R.id.set_flow_remind_rl);
        query12hLayout = (RelativeLayout) findViewById(R.id.set_12h_query_rl);

        notifyRemindLayout.setOnClickListener(this);
        flowRemindLayout.setOnClickListener(this);
        query12hLayout.setOnClickListener(this);

        wifiPromptLayout = (RelativeLayout) findViewById(R.id.set_wifi_prompt_layout);
        wifiPromptIcon = (ImageView) findViewById(R.id.set_wifi_prompt_iv);
        wifiPromptState = (TextView) findViewById(R.id.set_wifi_prompt_state_tv);
        wifiPromptLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from `checkUpdate`'s `UpdateDialog` and refreshes the version text;
        // code 1 refreshes the flow usage text. The result code is not checked, so the refresh
        // happens however the screen closed.
        switch (requestCode) {
            case 1:
                refreshFlowInfo();
                break;
            case 2:
                refreshVersionText();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through to `default` and do nothing.
        switch (v.getId()) {
            case R.id.set_return_btn:
                openQuery();
                break;
            case R.id.set_permission_manager:
                PermissionDialogHelper.getInstance().onConfirm(this);
                break;
            case R.id.set_account_manager:
                openAccountManager();
                break;
            case R.id.set_notify_remind_rl:
                toggleNotifyRemind();
                break;
            case R.id.set_flow_remind_rl:
                toggleFlowRemind();
                break;
            case R.id.set_notification_boardcast_layout:
                toggleNotificationBroadcast();
                break;
            case R.id.set_night_mode_rl:
                toggleNightMode();
                break;
            case R.id.set_manual_set:
                showManualSetDialog();
                break;
            case R.id.set_12h_query_rl:
                toggleQuery12h();
                break;
            case R.id.set_plan_setting:
                openPlanSetting();
                break;
            case R.id.set_wifi_prompt_layout:
                toggleWifiPrompt();
                break;
            case R.id.set_status_rl:
                toggleStatusShow();
                break;
            case R.id.set_evaluate:
                EvaluateManager.getInstance(SettingManagerActivity.this)
                        .showFromSettings();
                break;
            case R.id.set_update:
                checkUpdate();
                break;
            case R.id.set_feedback:
                openFeedback();
                break;
            case R.id.fun_des:
                openFunctionIntro();
                break;
            case R.id.set_about:
                openAbout();
                break;
            default:
                break;
        }
    }

    /**
     * The argument is the state before the toggle, so true (currently on) reports off, the state
     * being switched to. The other three loggers below follow the same mapping.
     */
    private void logNotifyRemindResult(boolean bInit) {
        DKeyValue.KEY_FT06001_D_RESULT value;
        if (bInit) {
            value = DKeyValue.KEY_FT06001_D_RESULT.off;
        } else {
            value = DKeyValue.KEY_FT06001_D_RESULT.on;
        }
        StatisticsReporter.reportEvent(this, "FT06001", "d_result",
                value.toString());
    }

    private void logStatusShowResult(boolean bInit) {
        DKeyValue.KEY_FT06002_D_RESULT value;
        if (bInit) {
            value = DKeyValue.KEY_FT06002_D_RESULT.off;
        } else {
            value = DKeyValue.KEY_FT06002_D_RESULT.on;
        }
        StatisticsReporter.reportEvent(this, "FT06002", "d_result",
                value.toString());
    }

    private void logNightModeResult(boolean bInit) {
        DKeyValue.KEY_FT06002_D_RESULT value;
        if (bInit) {
            value = DKeyValue.KEY_FT06002_D_RESULT.off;
        } else {
            value = DKeyValue.KEY_FT06002_D_RESULT.on;
        }
        // Same before-toggle mapping, reported under FT06004.
        StatisticsReporter.reportEvent(this, "FT06004", "d_result",
                value.toString());
    }

    private void logFlowRemindResult(boolean mbInit) {
        DKeyValue.KEY_FT06003_D_RESULT value;
        if (mbInit) {
            value = DKeyValue.KEY_FT06003_D_RESULT.off;
        } else {
            value = DKeyValue.KEY_FT06003_D_RESULT.on;
        }
        StatisticsReporter.reportEvent(this, "FT06003", "d_result",
                value.toString());
    }

    private void openFunctionIntro() {
        Intent intent = new Intent(SettingManagerActivity.this, FunctionIntroActivity.class);
        startActivity(intent);
    }


    /**
     * On confirm, the plan name is rebuilt from the account's operator, brand and attribution. On
     * cancel, a `QueryActivity.StopRefreshEvent` is posted on the default `EventBus` and every
     * switch is repainted.
     */
    private void openPlanSetting() {
        SmsQueryDataManager.showChoosePlanDialog(this,
                new SmsQueryDataManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        String oeprator = AccountManager.getUserOperator();
                        String brand = AccountManager.getUserBrand();
                        String attri = AccountManager.getUserAttribution();
                        planSettingText.setText(OperatorInfoManager.getPlanName(
                                oeprator, brand, attri));
                    }

                    @Override
                    public void onCancel() {
                        EventBus.getDefault().post(
                                new QueryActivity.StopRefreshEvent());

                        refreshAllStates();
                    }
                });
    }

    // 帐户管理
    private void openAccountManager() {
        Intent it = new Intent(SettingManagerActivity.this,
                AccountManagerActivity.class);
        startActivity(it);
    }

    // 意见反馈
    private void openFeedback() {
        Intent it = new Intent(SettingManagerActivity.this,
                FeedbackActivity.class);
        startActivity(it);
    }

    private void openQuery() {
        Intent it = new Intent(SettingManagerActivity.this, QueryActivity.class);
        // `CLEAR_TOP` with `SINGLE_TOP` brings an existing `QueryActivity` to the front and
        // removes activities above it instead of stacking a new instance.
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first opens the query screen, then still passes the event to `super`, so
        // the default back handling also runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            openQuery();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 检测最新版本
    private void checkUpdate() {
        // The update dialog opens only when a network is available; otherwise a toast is shown and
        // no result comes back.
        if (NetworkUtil.getInstance(this)
                .isNetworkAvailable()) {
            Intent it = new Intent(SettingManagerActivity.this,
                    UpdateDialog.class);
            startActivityForResult(it, 2);
        } else {
            ToastUtil.show(SettingManagerActivity.this, "呃，网络不给力，检查一下网络吧");
        }
    }

    // 流量提醒开关
    private void toggleFlowRemind() {
        logFlowRemindResult(flowRemindEnabled);
        // The decision is made on the displayed text, not the flag. Turning the switch on requires
        // `preHandleFloatWindow` to return true, and if it returns false nothing changes; turning
        // it off needs no check.
        if (closedText.equals(flowRemindState.getText())) {
            //MIUI 判断
            if (PermissionHelper
                    .preHandleFloatWindow(this, "应用流量提醒")) {
                //悬浮窗权限已经打开
                flowRemindEnabled = !flowRemindEnabled;
                refreshFlowRemindState();
                SettingsManager.getInstance().setAppFlowRemind(
                        flowRemindEnabled);
            }
        } else {
            flowRemindEnabled = !flowRemindEnabled;
            refreshFlowRemindState();
            SettingsManager.getInstance().setAppFlowRemind(flowRemindEnabled);
        }
    }

    // 12小时短信查询开关
    private void toggleQuery12h() {
        // Flip, repaint, then persist under the same key `refreshAllStates` reads, so the value
        // survives the next `onResume`.
        query12hEnabled = !query12hEnabled;
        refreshQuery12hState();
        SettingsManager.getInstance().putBoolean(
                "key_12h_sms_query", query12hEnabled);
    }

    // 通知栏流量广播开关
    private void toggleNotificationBroadcast() {
        // The broadcast flag is persisted under the same key `initStates` reads, but it is only
        // re-read when the activity is recreated.
        notificationBroadcastEnabled = !notificationBroadcastEnabled;
        updateNotificationBroadcastState();
        SettingsManager.getInstance().putBoolean(
                "com.iflytek.mobi.IS_NOTIFICATION_BOARDCAST",
                notificationBroadcastEnabled);
    }

    // 夜间模式开关
    private void toggleNightMode() {
        // The flag is not flipped here; the helper's dialog makes the change. `nightModeEnabled`
        // is re-read from the helper in `refreshAllStates` on the next `onResume`.
        logNightModeResult(nightModeEnabled);
        NightModeBizHelper.getInstance(getApplicationContext())
                .showSettingDialog(getApplicationContext());
    }

    // 用量提醒开关
    private void toggleNotifyRemind() {
        logNotifyRemindResult(notifyRemindEnabled);
        applyNotifyRemind();
    }

    // 应用用量提醒
    private void applyNotifyRemind() {
        // Besides storing the flag, this posts or cancels the flow notification through
        // applyFlowNotification.
        notifyRemindEnabled = !notifyRemindEnabled;
        // The switch is repainted before the setting is stored and the notification is applied, so
        // the UI reflects the new state immediately.
        refreshNotifyRemindState();
        SettingsManager.getInstance()
                .setNotifyStatusRemind(notifyRemindEnabled);
        applyFlowNotification(notifyRemindEnabled);
    }

    // wifi提示开关
    private void toggleWifiPrompt() {
        // `updateToggle` also reports the new state as a statistics event on each flip.
        wifiPromptEnabled = !wifiPromptEnabled;
        updateToggle(wifiPromptEnabled, wifiPromptState, wifiPromptIcon);
        SettingsManager.getInstance().putBoolean(
                "com.iflytek.mobi.IS_WIFI_PROMPT", wifiPromptEnabled);
    }

    // 流量悬浮窗显示
    private void toggleStatusShow() {
        logStatusShowResult(statusShowEnabled);
        // Same permission-gated pattern as `toggleFlowRemind`. In addition, the floating window is
        // shown or hidden, and the flag is stored in `FloatWindowUtil`, where `initStates` reads
        // it back.
        if (closedText.equals(statusShowState.getText())) {
            // MIUI 判断
            if (PermissionHelper
                    .preHandleFloatWindow(this, getString(R.string.set_status_show_text))) {
                //悬浮窗权限已经打开
                statusShowEnabled = !statusShowEnabled;
                updateToggle(statusShowEnabled, statusShowState, statusShowIcon);
                applyStatusShow(statusShowEnabled);
                FloatWindowUtil.setFloatWindowShown(statusShowEnabled);
            }
        } else {
            statusShowEnabled = !statusShowEnabled;
            updateToggle(statusShowEnabled, statusShowState, statusShowIcon);
            applyStatusShow(statusShowEnabled);
            FloatWindowUtil.setFloatWindowShown(statusShowEnabled);
        }

    }

    /**
     * 根据开关状态判断是否显示悬浮窗
     */
    private void applyStatusShow(boolean isNeedOpen) {
        // The remaining figure is total minus used plus last month's leftover. For example, total
        // 1024, stored used 300, statistics 20 and a leftover of 50 give 1024 − 320 + 50 = 754.
        // When either state is not 1, the window is updated with 0.0 and 0.0 instead.
        if (isNeedOpen) { // 开
            // 悬浮窗提醒时只显示主卡
            PreMonthFlowData preMonthFlowData = PreMonthFlowDataManager
                    .getInstance().getMainCardPreMonthFlowData();
            float preMonthLeftFlow = preMonthFlowData.getLeftFlow();

            FlowInfo data = FlowDisplayDataStore.getInstance()
                    .loadMainDisplayData();
            float usedFlow = data.getUsedFlow()
                    + FlowFormatter.toMegabytes(StatisticsDataManager
                    .getInstance().getTotalSum());
            float totalFlow = data.getTotalFlow();
            int usedState = data.getUsedState();
            int totalState = data.getTotalState();
            if (1 == usedState
                    && 1 == totalState) {
                FloatWindowUtil.updateFloatWindow(getApplicationContext(),
                        totalFlow - usedFlow + preMonthLeftFlow, totalFlow);
            } else {
                FloatWindowUtil.updateFloatWindow(getApplicationContext(), 0.0, 0.0);
            }
        } else { // 关
            FloatWindowUtil.hideFloatWindow(getApplicationContext());
        }
    }

    private void applyFlowNotification(boolean isNeedOpen) {
        // Turning on builds the notification from the stored main display data; turning off
        // cancels the notification with id 1002.
        if (isNeedOpen) {// 开
            FlowInfo data = FlowDisplayDataStore.getInstance()
                    .loadMainDisplayData();

            NotificationItem item = NotificationHelper.buildFlowNotification(data);
            notificationHelper.postNotification(item);
        } else {// 关
            notificationHelper.cancelById(1002);
        }
    }

    // 关于和用户协议
    private void openAbout() {
        Intent it = new Intent(this, AboutActivity.class);
        startActivity(it);
    }

    /**
     * 显示手动设置对话框
     */
    private void showManualSetDialog() {
        // 手动设置
        if (manualSetDialog == null || !manualSetDialog.isShowing()) {
            manualSetDialog = new ManualSetDialog(SettingManagerActivity.this);
            manualSetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshFlowInfo();
                }
            });
            manualSetDialog.show();
        }
    }

    // 是否显示通知栏开关
    private void updateNotificationBroadcastState() {
        // Paints only; the flag itself changes in `toggleNotificationBroadcast` and is loaded in
        // `initStates`.
        if (notificationBroadcastEnabled) {
            notificationBroadcastIcon.setImageDrawable(switchOnDrawable);
            notificationBroadcastState.setText(openedText);
        } else {
            notificationBroadcastIcon.setImageDrawable(switchOffDrawable);
            notificationBroadcastState.setText(closedText);
        }
    }

    // 是否开启夜间模式开关
    private void updateNightModeState() {
        // Paints only; `refreshAllStates` reloads `nightModeEnabled` from `NightModeBizHelper`
        // before calling this.
        if (nightModeEnabled) {
            nightModeIcon.setImageDrawable(switchOnDrawable);
            nightModeState.setText(openedText);
        } else {
            nightModeIcon.setImageDrawable(switchOffDrawable);
            nightModeState.setText(closedText);
        }
    }
}
