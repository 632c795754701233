/*
 * Shows two swipeable pages: one lists the common Wi-Fi networks with the mobile data used on
 * them, the other lists per-app traffic for DateUtils.currentYearMonthDay(), under a title bar
 * coloured by the flow state. onCreate builds both pages and the two switches. onStart registers
 * the two query listeners, starts a flow query and posts MESSAGE_QUERY so messageHandler fills
 * both lists 100 ms later. Query progress arrives as EventBus events: QueryStateListener shows the
 * spinner and arms a 10 s Timer, SmsStateListener reacts to SMS steps, and RefreshFlowEvent on the
 * activity clears the spinner, cancels pending timeouts and redraws the used-flow figures. The
 * Timer thread and the main thread share dataRefreshed and refreshTimedOut.
 */
package com.iflytek.mobiflow.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.LogoffFeatureActivity;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.ui.CommonWifiGuideActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AccountManager;
import unnamed.AppTrafficAdapter;
import unnamed.AppTrafficInfo;
import unnamed.DateUtils;
import de.greenrobot.event.EventBus;
import unnamed.StatisticsReporter;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import unnamed.FlowDisplayDataStore;
import unnamed.FlowStatistics;
import unnamed.Logger;
import unnamed.QueryStateEvent;
import unnamed.RefreshFlowEvent;
import unnamed.SettingsManager;
import unnamed.SmsQueryDataManager;
import unnamed.StatisticsDataManager;
import unnamed.ToastUtil;
import unnamed.TrafficMonitor;
import unnamed.WalletQueryManager;
import unnamed.WifiListAdapter;
import unnamed.WifiNotifyClient;
import unnamed.WifiSwitcher;

/**
 * Implements OnClickListener so that one onClick switch handles both tab titles, both switches,
 * and the return and refresh buttons wired up in bindClickListeners.
 */
public class TrafficStatisticsActivity extends LogoffFeatureActivity implements View.OnClickListener
{
    /**
     * Created on the first refreshWifiList that finds a non-empty list, and only notified after
     * that, because it wraps the same wifiList object that refreshWifiList sorts in place.
     */
    WifiListAdapter wifiAdapter;

    /**
     * Replaced by a new adapter over a freshly built list on every refreshAppList call.
     */
    AppTrafficAdapter trafficAdapter;

    /**
     * Loaded once in initData. When it is null or empty, the page shows the empty layout, the
     * pager switches to page 1 and sumWifiUsedData returns -1.
     */
    private List<CommonWifi> wifiList;

    /**
     * Initialised in onCreate with the base context and read by refreshAppList and
     * updateAppFlowText.
     */
    private StatisticsDataManager trafficDataManager;

    // 当前选项卡的索引值，默认为0
    private int currentPage = 0;

    // 底部页卡标志图片
    private ImageView bottomLine;

    // Activity上下文
    private Context context;

    // 选项卡1，Wifi标题
    private TextView wifiTitle = null;

    // 选项卡2，流量标题
    private TextView appTitle = null;

    /**
     * Page 0 is the Wi-Fi page and page 1 is the flow page, as long as wifiPageLayout was
     * inflated. onPageSelected and the tab clicks rely on that numbering.
     */
    private ViewPager viewPager;

    // 页卡1内容，常用Wifi流量详情
    private LinearLayout wifiPageLayout;

    // 页卡2内容，流量银行详情
    private LinearLayout flowPageLayout;

    private ListView wifiListView;

    // 页卡2内容，流量银行中APP流量列表
    private ListView flowListView;

    /**
     * Reads and sets the device Wi-Fi state behind the wifiOpenSwitch toggle.
     */
    private WifiSwitcher systemWifiSwitch;

    /**
     * Its background colour is chosen by updateTitleColor on every onResume.
     */
    private RelativeLayout wifiSafeTitle;

    /**
     * Holds the fixed page views built in initViewPager.
     */
    private FlowPagerAdapter pagerAdapter;

    /**
     * Worked example: on a 1080-pixel-wide screen with a 200-pixel indicator line, this is (540 -
     * 200) / 2 = 170, and halfScreenWidth is 540.
     */
    private int indicatorOffset = 0;// 指示线距离左侧的偏移量

    private int halfScreenWidth;// 半个屏幕的宽度

    /**
     * Both colours are loaded in initData and swapped between the tab titles in onPageSelected.
     */
    private int selectedColor;

    private int unselectedColor;

    // 标识是否从通知进入的查询界面
    private boolean fromNotification;

    /**
     * Read once in onCreate and passed to every WalletQueryManager.handleQuery call.
     */
    private AccountData accountData;

    /**
     * These layouts swap visibility between loading, empty and list states in initSwitchStates and
     * refreshWifiList.
     */
    private LinearLayout wifiLoadingLayout, wifiEmptyLayout, wifiTopLayout;

    private LinearLayout flowTopLayout;

    private LinearLayout flowLoadingLayout;

    private ProgressBar wifiProgressBar;

    private ProgressBar flowProgressBar;

    /**
     * Created lazily by the first startRefreshTimeout, reused for later tasks, and cancelled and
     * cleared in onDestroy.
     */
    private Timer timeoutTimer;

    /**
     * Only the most recent task is kept; startRefreshTimeout cancels the previous one before
     * scheduling a new one.
     */
    private TimerTask timeoutTask;

    /** 是否刷新超时 */
    private boolean refreshTimedOut = false;

    /** 是否已刷新数据 */
    private boolean dataRefreshed = false;

    protected final int firstTabIndex = 1;

    protected final int secondTabIndex = 2;

    private TextView wifiUsedContent;

    private TextView flowUsedContent;

    private TextView wifiUsedUnit;

    private TextView flowUsedUnit;

    private ImageView wifiRemindSwitch;

    private TextView wifiRemindStatus;
    
    private TextView wifiOpenStatus;
    
    private ImageView wifiOpenSwitch;

    /**
     * A Handler built without a Looper binds to the thread that creates it. Activity fields are
     * initialised on the main thread, so every case here runs on the UI thread even when the
     * message comes from the Timer.
     */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                // Fills both lists. refreshWifiList may also move the pager and open the Wi-Fi
                // guide.
                case MESSAGE_QUERY:
                    refreshAppList();
                    refreshWifiList();
                    break;

                case MESSAGE_REFRESH_TIMEOUT:
                    Logger.debug("TrafficStatisticsActivity", "mHandler,处理超时后页面刷新");
                    // Removing queued copies means a later duplicate timeout does not hide the
                    // loading state again.
                    messageHandler.removeMessages(MESSAGE_REFRESH_TIMEOUT);
                    hideQueryLoading();
                    break;
                case MESSAGE_RESULT_EXPIRED:
                    Logger.debug("TrafficStatisticsActivity", "mHandler,接收短信解析内容超时");
                    messageHandler.removeMessages(MESSAGE_RESULT_EXPIRED);
                    // 展示短信解析失败
                    EventBus.getDefault().post(new QueryStateEvent(7));
                    break;

                default:
                    break;
            }

        };
    };

    private static final int MESSAGE_QUERY = 1;

    /** 流量刷新超时 */
    private static final int MESSAGE_REFRESH_TIMEOUT = 2;

    /** 接收短信解析内容超时，10s之内没有接收到短信，则提示超时 */
    private static final int MESSAGE_RESULT_EXPIRED = 3;

    private long lastUpdateTime = 0;

    private int retryLimit = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the launching intent carries FlowSafe=true, the window shows over the lock screen
        // and dismisses the keyguard; otherwise those flags are cleared.
        if (getIntent().getBooleanExtra("FlowSafe", false))
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        else
        {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trafficstatistics_viewpager);

        context = this;
        accountData = AccountManager.readAccount();
        systemWifiSwitch = new WifiSwitcher(context);
        trafficDataManager = StatisticsDataManager.getInstance();
        // The data manager is initialised here, before any refreshAppList or updateAppFlowText
        // reads from it.
        trafficDataManager.init(getBaseContext());
        
        // Order matters here. initData loads wifiList before initSwitchStates reads it, and
        // findViews finds the views that initIndicatorOffsets, initSwitchStates and
        // bindClickListeners use.
        initData();
        // Must run before any back-key or return-button handling, because returnToQueryIfNeeded
        // reads the fromNotification flag it sets.
        parseIntent(getIntent());
        findViews();
        initIndicatorOffsets();
        initSwitchStates();
        bindClickListeners();
        // Registers the activity itself, so onEventMainThread(RefreshFlowEvent) receives events
        // until onDestroy.
        registerEventBus();
        initViewPager();
    }
    
    private void initData(){
        // Loaded once. Later refreshes re-sort this list but do not reload it.
        wifiList = WifiNotifyClient.getInstance(context).getCommonWifis();
        selectedColor = context.getResources().getColor(R.color.flow_safe_choosed_color);
        unselectedColor = context.getResources().getColor(R.color.flow_safe_unchoosed_color);
    }

    private void initIndicatorOffsets()
    {
        // The line's layout width must be a fixed pixel size. MATCH_PARENT or WRAP_CONTENT would
        // give a negative constant here and skew the offset.
        int lineWidth = bottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the line within the left half of the screen. With a 1080 px screen and a 200 px
        // line: (1080 / 2.0 - 200) / 2.0 = 170.
        indicatorOffset = (int) ((screenW / 2.0 - lineWidth) / 2.0);// 计算初始偏移量
        halfScreenWidth = (int) (screenW / 2.0);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // These two listeners live only between onStart and onStop. The activity itself is
        // registered from onCreate to onDestroy, so RefreshFlowEvent is still handled while
        // stopped. Keep each register paired with its unregister.
        EventBus.getDefault().register(smsStateListener);
        EventBus.getDefault().register(queryStateListener);
        // Runs on every onStart, so each return to the foreground starts a new query or shows the
        // plan dialog.
        requestFlowQuery();
        StatisticsReporter.report(context, "FT04002");
        // The 100 ms delay lets onStart finish before both list refreshes run on the main thread.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MESSAGE_QUERY), 100);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The used-flow figures and the title colour are re-read from storage each time the
        // activity resumes.
        updateUsedFlowViews();
        updateTitleColor();
    }

    @Override
    public void onStop()
    {
        Logger.info("TrafficStatisticsActivity", "onStop");
        EventBus.getDefault().unregister(smsStateListener);
        EventBus.getDefault().unregister(queryStateListener);

        super.onStop();
    }
    
    private void initSwitchStates() {
        // wifi列表为空时切到流量页
        if (wifiList == null || wifiList.size() == 0) {
            Logger.info("TrafficStatisticsActivity", "地理围栏wifi列表为空");
            wifiLoadingLayout.setVisibility(View.GONE);
            wifiListView.setVisibility(View.GONE);
            wifiEmptyLayout.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
        
        // 初始化wifi推送开关状态
        Logger.info("TrafficStatisticsActivity", "初始化流量防浪费开关状态");
        // The Wi-Fi prompt setting defaults to true when unset, so the switch starts on for a new
        // install. onClick reads the same key with the same default.
        if (SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", true)) {
            wifiRemindSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_on));
            wifiRemindStatus.setText("已开启");
        } else {
            wifiRemindSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_off));
            wifiRemindStatus.setText("已关闭");
        }
        
        // 初始化手机wifi开关状态
        Logger.info("TrafficStatisticsActivity", "初始化手机wifi开关状态");
        // Shows the device Wi-Fi state as it is now; it is re-read only in onClick, not on resume.
        if (systemWifiSwitch.isWifiEnabled()) {
            wifiOpenSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_on));
            wifiOpenStatus.setText("已开启");
        } else {
            wifiOpenSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_off));
            wifiOpenStatus.setText("已关闭");
        }
    }

    public void findViews()
    {
        Logger.info("TrafficStatisticsActivity", "initLayoutElement");
        viewPager = (ViewPager) findViewById(R.id.id_statistics_viewpager);
        wifiTitle = (TextView) findViewById(R.id.id_wifi_title);
        appTitle = (TextView) findViewById(R.id.id_app_title);
        bottomLine = (ImageView) findViewById(R.id.id_bottom_line);
        wifiSafeTitle = (RelativeLayout) findViewById(R.id.id_wifi_safe_title);

        // Pages are inflated with a null parent. FlowPagerAdapter.instantiateItem attaches them to
        // the ViewPager later.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wifiPageLayout = (LinearLayout) inflater.inflate(R.layout.commonwifistatistics, null);
        // If inflation returns null, the Wi-Fi views stay null. hideQueryLoading guards against
        // that for wifiUsedContent and wifiProgressBar.
        if (wifiPageLayout != null)
        {
            wifiLoadingLayout = (LinearLayout) wifiPageLayout.findViewById(R.id.wifi_statistics_loading);
            wifiEmptyLayout = (LinearLayout) wifiPageLayout.findViewById(R.id.wifi_not_statistics);
            wifiTopLayout = (LinearLayout) wifiPageLayout.findViewById(R.id.wifi_statistics_top_layout);
            wifiListView = (ListView) wifiPageLayout.findViewById(R.id.wifi_listview);
            wifiUsedContent = (TextView) wifiPageLayout.findViewById(R.id.wifi_statistics_used_content);
            wifiUsedUnit = (TextView) wifiPageLayout.findViewById(R.id.wifi_statistics_used_unit);
            wifiRemindSwitch = (ImageView) wifiPageLayout.findViewById(R.id.wifi_set_noti_remind);
            wifiRemindStatus = (TextView) wifiPageLayout.findViewById(R.id.wifi_remind_title_right);
            wifiOpenSwitch = (ImageView) wifiPageLayout.findViewById(R.id.wifi_set_noti_open);
            wifiOpenStatus = (TextView) wifiPageLayout.findViewById(R.id.wifi_open_title_right);
            wifiProgressBar = (ProgressBar) wifiPageLayout
                    .findViewById(R.id.wifi_statistics_usage_progressbar);
        }

        flowPageLayout = (LinearLayout) inflater.inflate(R.layout.trafficstatistics, null);
        if (flowPageLayout != null)
        {
            flowLoadingLayout = (LinearLayout) flowPageLayout.findViewById(R.id.flow_statistics_loading);
            flowTopLayout = (LinearLayout) flowPageLayout.findViewById(R.id.flow_statistics_top_layout);
            flowListView = (ListView) flowPageLayout.findViewById(R.id.listview);
            flowUsedContent = (TextView) flowPageLayout.findViewById(R.id.flow_statistics_used_content);
            flowUsedUnit = (TextView) flowPageLayout.findViewById(R.id.flow_statistics_used_unit);
            flowProgressBar = (ProgressBar) flowPageLayout
                    .findViewById(R.id.flow_statistics_usage_progressbar);
        }
    }

    private void initViewPager()
    {
        Logger.info("TrafficStatisticsActivity", "initViewPager");
        ArrayList<View> pageViews = new ArrayList<View>();
        // Without the Wi-Fi page, the flow page alone becomes index 0.
        if (wifiPageLayout != null)
        {
            pageViews.add(wifiPageLayout);
        }
        pageViews.add(flowPageLayout);
        pagerAdapter = new FlowPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int arg0)
            {
                Animation animation = null;
                // The indicator moves only when the page actually changes between 0 and 1, and
                // currentPage is updated only then. Example with a 1080 px screen and a 200 px
                // line: going to page 1 animates from 170 to 540, and going back animates from 540
                // to 0. setFillAfter keeps the line at its end position.
                switch (arg0) {
                    case 0:
                        if (currentPage == 1) {
                            // 游标平移动画
                            animation = new TranslateAnimation(halfScreenWidth, 0, 0, 0);
                            appTitle.setTextColor(unselectedColor);
                            wifiTitle.setTextColor(selectedColor);
                        }
                        break;
                    case 1:
                        if (currentPage == 0) {
                            // 游标平移动画
                            animation = new TranslateAnimation(indicatorOffset, halfScreenWidth, 0, 0);
                            wifiTitle.setTextColor(unselectedColor);
                            appTitle.setTextColor(selectedColor);
                        }
                        break;
                    default:
                        break;
                }
                if (animation != null) {
                    currentPage = arg0;
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    bottomLine.startAnimation(animation);
                }
            }
        });
    }

    private void bindClickListeners()
    {
        wifiTitle.setOnClickListener(this);
        appTitle.setOnClickListener(this);
        wifiRemindSwitch.setOnClickListener(this);
        wifiOpenSwitch.setOnClickListener(this);
        // These two buttons belong to the activity layout rather than to a page, so they are found
        // on the activity.
        findViewById(R.id.flow_statistics_title_return_btn).setOnClickListener(this);
        findViewById(R.id.flow_statistics_title_refresh_btn).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back press is reported and may route to QueryActivity. super.onKeyDown still runs,
        // so the default back behaviour follows.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            StatisticsReporter.report(this, "FT04001", "d_exam_func",
                    DKeyValue.KEY_FT04001_D_EXAM_FUNC.back.toString());
            returnToQueryIfNeeded();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateUsedFlowViews()
    {
        // Each call redraws both the flow page total and the Wi-Fi page total from current data.
        updateAppFlowText();
        updateTotalFlowText();
    }

    private void updateAppFlowText()
    {
        // 更新主套餐流量
        FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
        // When both used and total states are 1, the displayed value is today's app traffic in MB
        // plus the stored used flow. Otherwise only today's traffic is shown, and only if it is
        // nonzero; else the text is left as it was. formatFlow returns the unit at index 0 and the
        // number at index 1.
        float usedFlow = data.getUsedFlow();
        data.getTotalFlow();
        int usedState = data.getUsedState();
        int totalState = data.getTotalState();
        if (1 == usedState && 1 == totalState) {
            String[] used = FlowFormatter.formatFlow((double) (FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum()) + usedFlow));
            flowUsedUnit.setText(used[0]);
            flowUsedContent.setText(used[1]);
        } else if (FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum()) != 0) {
            String[] used = FlowFormatter.formatFlow((double) FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum()));
            flowUsedContent.setText(used[1]);
            flowUsedUnit.setText(used[0]);
        }
    }

    private void updateTotalFlowText()
    {
        // 更新总流量
        double totalData = sumWifiUsedData();
        // Converts bytes to megabytes. For example, 3,145,728 bytes become 3.0 MB.
        totalData = totalData / (1024.0 * 1024.0);// transfer to MB
        Logger.info("TrafficStatisticsActivity", "totalData：" + totalData + " MB");
        // With an empty or null list, sumWifiUsedData returns -1, which stays negative after
        // division, so the text is left unchanged.
        if (totalData >= 0) {
            String[] used = FlowFormatter.formatFlow(totalData);
            wifiUsedUnit.setText(used[0]);
            wifiUsedContent.setText(used[1]);
        }
    }

    private double sumWifiUsedData()
    {
        // Adds mUsedMobileData over every network in wifiList, in bytes. -1 marks an empty or
        // missing list.
        double totalData = 0;// unit in byte
        if (wifiList == null || wifiList.size() == 0) {
            totalData = -1;
        } else {
            for (int i = 0; i < wifiList.size(); i++) {
                totalData += wifiList.get(i).mUsedMobileData;
            }
        }
        return totalData;
    }

    private void showQueryLoading()
    {
        // The refresh button stays unclickable until hideQueryLoading runs. That happens after a
        // refresh event, a failure state or the 10 s timeout message.
        findViewById(R.id.flow_statistics_title_refresh_btn).setClickable(false);
        flowUsedContent.setVisibility(View.GONE);
        flowProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideQueryLoading()
    {
        findViewById(R.id.flow_statistics_title_refresh_btn).setClickable(true);
        flowUsedContent.setVisibility(View.VISIBLE);
        flowProgressBar.setVisibility(View.GONE);
        // Guarded because the Wi-Fi views exist only if the Wi-Fi page was inflated.
        if (wifiUsedContent != null) {
            wifiUsedContent.setVisibility(View.VISIBLE);
        }
        if (wifiProgressBar != null) {
            wifiProgressBar.setVisibility(View.GONE);
        }
    }

    private void registerEventBus()
    {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Setting dataRefreshed makes any pending timeout task do nothing. Removing both messages
     * stops a queued timeout from hiding the spinner again or reporting a failure after success.
     */
    public void onEventMainThread(RefreshFlowEvent event)
    {
        dataRefreshed = true;

        hideQueryLoading();
        updateUsedFlowViews();
        messageHandler.removeMessages(MESSAGE_REFRESH_TIMEOUT);
        messageHandler.removeMessages(MESSAGE_RESULT_EXPIRED);

        ToastUtil.show(context, "数据刷新成功");
    }

    private void startRefreshTimeout()
    {
        // Both flags are reset so that a refresh event from an earlier query does not suppress
        // this query's timeout.
        refreshTimedOut = false;
        dataRefreshed = false;
        // Cancelling the previous task leaves at most one timeout pending, even when queries start
        // back to back.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        timeoutTask = new TimerTask() {
            @Override
            public void run()
            {
                // Runs on the Timer thread, so it only flips the flag and hands the UI work to
                // messageHandler on the main thread. If RefreshFlowEvent arrived first,
                // dataRefreshed is true and nothing happens.
                if (!dataRefreshed) {
                    Logger.info("TrafficStatisticsActivity", "刷新超时");
                    refreshTimedOut = true;
                    messageHandler.sendEmptyMessage(MESSAGE_REFRESH_TIMEOUT);
                }
            }
        };
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
        }
        // Fires once, 10 seconds after the query starts, on the Timer's background thread.
        timeoutTimer.schedule(timeoutTask, 10 * 1000);// 超时10s
    }

    private void showWifiGuideIfNeeded()
    {
        // The guide opens once per install. The flag is written immediately after starting the
        // activity, so later calls skip it.
        boolean shown = SettingsManager.getInstance().getBoolean(
                "ifly_setting_common_wifi_guide_window", false);
        if (!shown) {
            Logger.debug("TrafficStatisticsActivity", "展示功能介绍弹窗");
            startActivity(new Intent(context, CommonWifiGuideActivity.class));
            SettingsManager.getInstance().putBoolean("ifly_setting_common_wifi_guide_window",
                    true);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The Timer is cancelled here so that no timeout task posts to messageHandler after the
        // activity is gone.
        super.onDestroy();
        unregisterEventBus();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.wifi_set_noti_remind:
            // The stored value is flipped: when it reads true, it writes false and reports
            // FT12004; when it reads false, it writes true and reports FT12005. The icon, toast
            // and status text follow the new value.
            if (SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", true)) {
                wifiRemindSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_off));
                ToastUtil.show(this, "流量防浪费提示已关闭");
                SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", false);
                wifiRemindStatus.setText("已关闭");
                StatisticsReporter.report(this, "FT12004", "d_view",
                        DKeyValue.KEY_FT12004_FT12005_D_VIEW.wifi_view.toString());
            } else {
                wifiRemindSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_on));
                ToastUtil.show(this, "流量防浪费提示已开启");
                SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", true);
                wifiRemindStatus.setText("已开启");
                StatisticsReporter.report(this, "FT12005", "d_view",
                        DKeyValue.KEY_FT12004_FT12005_D_VIEW.wifi_view.toString());
            }
            break;
        case R.id.wifi_set_noti_open:
            // Toggles the device Wi-Fi based on its current state and updates the icon and text to
            // the requested state.
            if (systemWifiSwitch.isWifiEnabled()) {
                wifiOpenSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_off));
                ToastUtil.show(this, "手机Wi-Fi开关已关闭");
                wifiOpenStatus.setText("已关闭");
                systemWifiSwitch.setWifiEnabled(false);
            } else {
                wifiOpenSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_on));
                ToastUtil.show(this, "手机Wi-Fi开关已开启");
                wifiOpenStatus.setText("已开启");
                systemWifiSwitch.setWifiEnabled(true);
            }
            break;
        case R.id.flow_statistics_title_return_btn:
            StatisticsReporter.report(this, "FT04001", "d_exam_func",
                    DKeyValue.KEY_FT04001_D_EXAM_FUNC.back.toString());
            // When the activity was opened from a notification, QueryActivity starts first. finish
            // runs in both cases.
            returnToQueryIfNeeded();
            finish();
            break;
        case R.id.flow_statistics_title_refresh_btn:
            // A manual refresh passes true, unlike the automatic query in requestFlowQuery, which
            // passes false. Progress then arrives through QueryStateListener.
            WalletQueryManager.getInstance().handleQuery(accountData, context, true);
            break;
        case R.id.id_wifi_title:
            // Tapping the Wi-Fi tab may open the one-time guide.
            viewPager.setCurrentItem(0);
            showWifiGuideIfNeeded();
            break;
        case R.id.id_app_title:
            viewPager.setCurrentItem(1);
            break;
        default:
            break;
        }
    }

    private void refreshAppList()
    {
        // Only today's rows are read. buildAppTrafficList merges them with the packages known to
        // TrafficMonitor.
        List<FlowStatistics> appList = trafficDataManager.getItemsByDate(DateUtils.currentYearMonthDay());
        List<AppTrafficInfo> trafficInfosList = buildAppTrafficList(context, appList);

        // Sorts in descending order of traffic. For example, apps with 500 and 1200 bytes end up
        // ordered 1200, 500.
        Collections.sort(trafficInfosList, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                AppTrafficInfo traffic1 = (AppTrafficInfo) o1;
                AppTrafficInfo traffic2 = (AppTrafficInfo) o2;
                return compareTrafficInfo(traffic1, traffic2);
            }

            public int compareTrafficInfo(AppTrafficInfo traffic1, AppTrafficInfo traffic2)
            {
                return Long.compare(traffic2.getTraffic(), traffic1.getTraffic());
            }
        });

        if (trafficAdapter == null)
        {
            trafficAdapter = new AppTrafficAdapter(this, trafficInfosList);
            flowListView.setAdapter(trafficAdapter);
        }
        else
        {
            trafficAdapter = new AppTrafficAdapter(this, trafficInfosList);
            flowListView.setAdapter(trafficAdapter);
            trafficAdapter.notifyDataSetChanged();
        }
        // The loading layout hides even when the list is empty; an empty list shows as an empty
        // ListView.
        flowLoadingLayout.setVisibility(View.GONE);
        flowListView.setVisibility(View.VISIBLE);
    }

    private void refreshWifiList()
    {
        if (wifiList == null || wifiList.size() <= 0) {
            wifiLoadingLayout.setVisibility(View.GONE);
            wifiListView.setVisibility(View.GONE);
            wifiEmptyLayout.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
            return;
        }
        // Sorts wifiList in place so that the most recently connected network comes first. The
        // existing adapter sees the new order on notifyDataSetChanged.
        Collections.sort(wifiList, new Comparator<CommonWifi>() {
            @Override
            public int compare(CommonWifi currentWifiInfo, CommonWifi previousWifiInfo) {
                return Long.compare(previousWifiInfo.mLastConnetTime, currentWifiInfo.mLastConnetTime);
            }
        });

        if (wifiAdapter == null)
        {
            wifiAdapter = new WifiListAdapter(context, wifiList);
            wifiListView.setAdapter(wifiAdapter);
        }
        else
        {
            wifiAdapter.notifyDataSetChanged();
        }
        wifiLoadingLayout.setVisibility(View.GONE);
        wifiListView.setVisibility(View.VISIBLE);
        wifiEmptyLayout.setVisibility(View.GONE);
        // Every refresh with a non-empty list jumps back to the Wi-Fi page and may open the guide,
        // whichever tab the user had selected.
        viewPager.setCurrentItem(0);
        showWifiGuideIfNeeded();
    }

    // app流量列表
    private static List<AppTrafficInfo> buildAppTrafficList(Context pContext, List<FlowStatistics> appListTemp)
    {
        List<AppTrafficInfo> trafficInfoList = new ArrayList<AppTrafficInfo>();
        // Keys are package names. The Integer values are only logged here.
        ConcurrentHashMap<String, Integer> appMap = TrafficMonitor.getInstance(pContext)
                .getUidTrafficMap();
        Map<String, Long> trafficMaps = new HashMap<String, Long>();
        if (appMap != null)
        {
            for (Map.Entry<String, Integer> entry : appMap.entrySet())
            {
                Logger.debug("TrafficStatisticsActivity", "key: " + entry.getKey() + ", value: "
                        + String.valueOf(entry.getValue()));
                // Seeding 0 for every monitored package lets packages with no row today still be
                // listed with zero traffic.
                trafficMaps.put(entry.getKey(), (long) 0);
            }
        }
        if (appListTemp != null)
        {
            for (FlowStatistics mStatisticsDBTableItem : appListTemp)
            {
                String appPackageName = mStatisticsDBTableItem.getPackageName();
                // Today's stored sum overwrites the seeded 0. Rows for packages missing from
                // appMap are never listed, because the output loop walks appMap.
                trafficMaps.put(appPackageName, mStatisticsDBTableItem.getSum());
            }
        }
        PackageManager pm = pContext.getPackageManager();
        if (appMap != null)
        {
            for (Map.Entry<String, Integer> entry : appMap.entrySet())
            {
                String appPackageName = entry.getKey();
                AppTrafficInfo temp = new AppTrafficInfo();
                try
                {
                    // Packages that are not installed (NameNotFoundException) or that have no icon
                    // are skipped, so the result can be shorter than appMap.
                    Drawable icon = pm.getApplicationIcon(appPackageName);
                    if (icon == null) continue;
                    String appName = pm.getApplicationLabel(pm.getApplicationInfo(appPackageName, 0)).toString();
                    temp.setAppIcon(icon);
                    temp.setAppName(appName);

                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Logger.error("TrafficStatisticsActivity", e.toString());
                    continue;
                }
                // Packages whose name contains com.iflytek show half their stored sum. For
                // example, 2048 bytes are shown as 1024.
                if (appPackageName.contains("com.iflytek"))
                {
                    temp.setTraffic(trafficMaps.get(appPackageName) / 2);
                }
                else
                {
                    temp.setTraffic(trafficMaps.get(appPackageName));
                }
                trafficInfoList.add(temp);
            }
        }
        return trafficInfoList;
    }

    private void updateTitleColor()
    {
        // Picks a title colour for each known state; any other value gets the default colour.
        int state = FlowFormatter.getFlowState();
        if (state == FlowFormatter.STATE_USED_UP)
        {
            wifiSafeTitle.setBackgroundColor(context.getResources().getColor(R.color.flow_title_exceed));
        }
        else if (state == FlowFormatter.STATE_LEFT_80_20)
        {
            wifiSafeTitle.setBackgroundColor(context.getResources().getColor(R.color.flow_title_normal));
        }
        else if (state == FlowFormatter.STATE_LEFT_20_0)
        {
            wifiSafeTitle.setBackgroundColor(context.getResources().getColor(R.color.flow_title_warning));
        }
        else
        {
            wifiSafeTitle.setBackgroundColor(context.getResources().getColor(R.color.flow_title_default));
        }
    }

    /**
     * Pages are the fixed views passed in. instantiateItem attaches a view and returns that same
     * view as its key, which is why isViewFromObject compares by identity.
     */
    class FlowPagerAdapter extends PagerAdapter
    {
        private ArrayList<? extends View> pageViews;

        public FlowPagerAdapter(ArrayList<View> views)
        {
            pageViews = views;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public int getCount()
        {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object oject)
        {
            // Only detaches the view from the container. The list keeps it, so instantiateItem can
            // add it again.
            view.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object)
        {
            // PagerAdapter's default returns POSITION_UNCHANGED, so pages are never rebuilt on
            // notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        /** 绘制每个页面内容 **/
        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            view.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    private void parseIntent(Intent intent)
    {
        // fromNotification becomes true only when the extras hold KEY_FROM equal to
        // FROM_NOTIFICATION. A null intent, missing extras or any other value leaves it false.
        if (null != intent)
        {
            Bundle bl = intent.getExtras();
            if (bl != null)
            {
                String from = intent.getExtras().getString("KEY_FROM");
                fromNotification = (!TextUtils.isEmpty(from)
                        && from.equals("FROM_NOTIFICATION") ? true : false);
            }
            else
            {
                fromNotification = false;
            }
        }
        else
        {
            fromNotification = false;
        }
    }

    private void returnToQueryIfNeeded()
    {
        // Clearing the flag makes a second call, such as back followed by the return button, do
        // nothing.
        if (fromNotification)
        {
            Intent intent = new Intent(this, QueryActivity.class);
            startActivity(intent);
            fromNotification = false;
            finish();
        }
    }

    /**
     * Registered in onStart and unregistered in onStop. It also receives the state-7 event that
     * messageHandler posts when the 10 s result timer expires.
     */
    public class SmsStateListener
    {
        public void onEventMainThread(QueryStateEvent event) {
            Logger.info("TrafficStatisticsActivity", "接收短信查询状态事件");
            handleSmsState(event.state);
        }

        public void handleSmsState(int state) {
            switch (state) {
                // Failure and end states re-enable the refresh button through hideQueryLoading.
                // State 6 arms the result timer instead.
                case QueryStateEvent.STATE.SESSION_START:
                    ToastUtil.show(context, "正在向运营商发送免费短信，查询本月流量");
                    break;
                case 3:
                    ToastUtil.show(context, "免费短信发送失败");
                    hideQueryLoading();
                    break;
                case QueryStateEvent.STATE.SESSION_END:
                    ToastUtil.show(context, "未收到查询结果短信");
                    hideQueryLoading();
                    break;
                case 5:
                    ToastUtil.show(context, "网络不给力，读取查询结果失败");
                    hideQueryLoading();
                    break;

                case 6:
                    ToastUtil.show(context, "正在读取查询结果");
                    // If no RefreshFlowEvent clears it within 10 s, MESSAGE_RESULT_EXPIRED turns
                    // this into a failure (state 7).
                    messageHandler.sendEmptyMessageDelayed(MESSAGE_RESULT_EXPIRED, 10 * 1000);
                    break;
                case 7:
                    ToastUtil.show(context, "读取查询结果失败");
                    hideQueryLoading();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Registered only between onStart and onStop, like smsStateListener, so query states arriving
     * while the activity is stopped are not seen.
     */
    public class QueryStateListener
    {
        public void onEventMainThread(WalletQueryManager.QueryStateEvent event) {
            Logger.info("TrafficStatisticsActivity", "接收短信查询状态事件,mQueryState:" + event.state);
            handleQueryState(event.state);
        }

        private void handleQueryState(int state) {
            switch (state) {
                // State 1 shows the spinner and also arms the 10 s refresh timeout. State 4 shows
                // the spinner without a timer. State 7 only shows the timeout toast.
                case 1:
                    startRefreshTimeout();
                    showQueryLoading();
                    break;

                case 4:
                    showQueryLoading();
                    break;

                case 7:
                    ToastUtil.show(context, context.getString(R.string.time_out_toast_text));
                    break;

                default:
                    break;
            }
        }
    }

    /** 免费短信查询监听，被注册 */
    public SmsStateListener smsStateListener = new SmsStateListener();

    /** 查询状态监听，，被注册 */
    public QueryStateListener queryStateListener = new QueryStateListener();

    private void requestFlowQuery()
    {

        // With incomplete user info, the query runs only if the user confirms the plan dialog;
        // cancelling starts no query and shows no spinner.
        if (!AccountManager.hasCompleteUserInfo())
        {
            SmsQueryDataManager.showChoosePlanDialog(this, new SmsQueryDataManager.DialogCallback() {
                @Override
                public void onConfirm()
                {
                    Logger.debug("TrafficStatisticsActivity", "onChooseServicePlan,begin handleFeeQuery");
                    WalletQueryManager.getInstance().handleQuery(accountData, context, false);
                }

                @Override
                public void onCancel()
                {
                }
            });
        }
        else
        {
            WalletQueryManager.getInstance().handleQuery(accountData, context, false);
        }
    }

}
