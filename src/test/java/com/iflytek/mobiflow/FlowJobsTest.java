package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.iflytek.mobiflow.business.recharge.FlowRechargeWebviewActivity;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.mobiflow.query.SecondCardActivity;
import com.iflytek.mobiflow.statistics.TrafficStatisticsActivity;
import com.iflytek.mobiflow.statusbar.floatwindow.FlowStatusBarFloatView;
import com.iflytek.share.FriendShareActivity;

import host.Host;
import host.HostRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.AccountManager;
import unnamed.FlowQueryManager;
import unnamed.StatisticsDataManager;
import unnamed.TrafficMonitor;
import unnamed.FlowStatistics;
import unnamed.RequestDispatcher;
import unnamed.TelephonyClient;
import unnamed.WalletQueryManager;

/** The main screen, flow queries by server and by SMS, plan, manual set and the screens around them. */
@RunWith(HostRunner.class)
public class FlowJobsTest {

    static final String UNICOM = "18600186000";

    /**
     * Each launch is a new process: the next test starts with an empty bus, fresh query times and
     * no singleton of the app left from this one (Robolectric keeps statics).
     */
    @After
    public void defaultServers() throws Exception {
        RequestDispatcher.setDataFile(null);
        TelephonyClient.setDataFile(null);
    }

    /** True when a toast with this text was shown. */
    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** A manual refresh needs 10 s since the last query, counted on the phone's clock. */
    static void waitPastRefreshInterval(Host host) throws InterruptedException {
        host.waitSeconds(11);
    }

    static String lastSms() {
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams p =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return p == null ? null : p.getDestinationAddress() + ":" + p.getText();
    }

    static void setOnline(Host host, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
        if (!online) {
            shadowOf(cm).setDefaultNetworkActive(false);
        }
    }

    @Test
    public void refreshShowsNewNumbers() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        assertEquals("中国移动", host.text("operation_name"));
        assertEquals("小明", host.text("nick_name"));
        assertEquals("1.50", host.text("flow_left_content"));
        assertEquals("G", host.text("flow_left_MB"));

        File data = new File(System.getProperty("java.io.tmpdir"), "flow-refresh.json");
        FileWriter w = new FileWriter(data);
        w.write("{\"flow\": {\"13800138000\": {\"totalflow\": 2048, \"usedflow\": 1948}}}");
        w.close();
        RequestDispatcher.setDataFile(data);
        waitPastRefreshInterval(host);
        host.click("flow_query_refresh_text");
        host.waitSeconds(1);
        assertEquals("100.00", host.text("flow_left_content"));
        assertEquals("M", host.text("flow_left_MB"));
        assertEquals("点击刷新", host.text("flow_query_refresh_text"));
        assertTrue(toasted("数据刷新成功"));

        // A second refresh within 10 s is turned away with the timeout message.
        host.click("flow_query_refresh_text");
        assertEquals(host.app.getString(R.string.time_out_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverQueryShowsPlanOfTheAccount() {
        Host host = Host.launch();
        AccountJobsTest.login(host, "13900139000");
        // business-server.json: 500 MB total, 450 used.
        assertEquals("50.00", host.text("flow_left_content"));
        assertEquals("M", host.text("flow_left_MB"));
        assertEquals("500.00", host.text("flow_total_content"));
    }

    @Test
    public void smsQuerySentToTheOperatorNumber() {
        Host host = Host.launch();
        AccountJobsTest.login(host, UNICOM);
        host.waitSeconds(1);
        // telephone.db: 北京 联通 4G -> 10010 CXLL
        assertEquals("10010:CXLL", lastSms());
        assertTrue(toasted("正在向运营商发送免费短信，查询本月流量"));
        assertEquals("正在更新", host.text("flow_query_refresh_text"));

        // the operator's reply is read from the inbox, uploaded and its numbers shown
        host.sms("10010", "您本月套餐内流量共有1024MB，已使用300MB，剩余724MB。");
        host.waitSeconds(20);
        assertEquals(host.describe(), "724.00", host.text("flow_left_content"));
    }

    @Test
    public void noReplySmsInTime() {
        Host host = Host.launch();
        AccountJobsTest.login(host, UNICOM);
        host.waitSeconds(110);
        assertEquals("未收到查询结果短信", ShadowToast.getTextOfLatestToast());
        assertEquals("点击刷新", host.text("flow_query_refresh_text"));
        assertEquals("--", host.text("flow_left_content"));
    }

    @Test
    public void choosePlanIsUsedByTheNextQuery() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host, UNICOM);
        host.click("flow_query_setting_tv");
        host.click("set_plan_setting");
        host.click("layout_btn_set_attribution");
        host.waitSeconds(1);
        host.click("广东");
        host.click("layout_btn_set_operator");
        host.waitSeconds(1);
        host.click("中国电信");
        assertEquals("广东", host.text("tv_show_attribution"));
        host.click("dlg_foot_bar_single_cancel_btn");
        assertEquals("广东", AccountManager.getUserAttribution());
        assertEquals("中国电信", AccountManager.getUserOperator());
        assertTrue(host.text("set_plan_setting_text").startsWith("广东电信"));

        host.back();
        waitPastRefreshInterval(host);
        host.click("flow_query_refresh_text");
        Thread.sleep(300);
        host.waitSeconds(1);
        assertEquals("10001:108", lastSms());
    }

    @Test
    public void manualSetShownAtOnceAndBadInputRefused() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("flow_usage");
        host.type("et_used", "100");
        host.type("et_total", "1000");
        host.click("dlg_foot_bar_right_btn");
        assertEquals("900.00", host.text("flow_left_content"));
        assertEquals("1000.00", host.text("flow_total_content"));

        host.click("flow_usage");
        host.type("et_used", "abc");
        host.click("dlg_foot_bar_right_btn");
        assertEquals("输入不正确或不完整", ShadowToast.getTextOfLatestToast());
        assertEquals("900.00", host.text("flow_left_content"));
    }

    @Test
    public void linkedCardsShowFriendsFlow() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("flow_query_subcard_layout");
        assertEquals(SecondCardActivity.class, host.front().getClass());
        assertEquals("中国移动 妈妈", host.text("subcard1_layout_left_textview"));
        assertEquals("50.00", host.text("subcard1_layout_left_content"));
        assertEquals("450.00", host.text("subcard1_flow_usage_content"));
        assertEquals("500.00", host.text("subcard1_flow_total_content"));

        host.click("subcard1_layout_adjust");
        host.waitSeconds(1);
        assertEquals(FlowRechargeWebviewActivity.class, host.front().getClass());
        WebView web = findWebView(host);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("13900139000"));
    }

    @Test
    public void linkedCardRechargeErrorClosesTheWaitingDialog() throws Exception {
        String json = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(TelephonyClient.DEFAULT_DATA_FILE)), "UTF-8");
        File data = new File(System.getProperty("java.io.tmpdir"), "operator-no-recharge.json");
        java.nio.file.Files.write(data.toPath(), json.replaceFirst("\"rechargeUrl\": \"[^\"]*\"", "\"rechargeUrl\": \"\"").getBytes("UTF-8"));
        TelephonyClient.setDataFile(data.getPath());
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("flow_query_subcard_layout");
        host.click("subcard1_layout_adjust");
        host.waitSeconds(1);
        assertEquals(SecondCardActivity.class, host.front().getClass());
        assertNull(host.dialog());
    }

    @Test
    public void trafficStatisticsTabs() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.open(TrafficStatisticsActivity.class.getName(), new HashMap<String, String>());
        assertEquals(TrafficStatisticsActivity.class, host.front().getClass());
        assertEquals("已开启", host.text("wifi_remind_title_right"));
        host.click("id_app_title");
        assertEquals("512.00", host.text("flow_statistics_used_content"));

        File data = new File(System.getProperty("java.io.tmpdir"), "flow-statistics.json");
        FileWriter w = new FileWriter(data);
        w.write("{\"flow\": {\"13800138000\": {\"totalflow\": 2048, \"usedflow\": 700}}}");
        w.close();
        RequestDispatcher.setDataFile(data);
        waitPastRefreshInterval(host);
        host.click("flow_statistics_title_refresh_btn");
        host.waitSeconds(1);
        assertEquals("700.00", host.text("flow_statistics_used_content"));
    }

    @Test
    public void reportErrorIsUploaded() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("btn_open_report_error");
        firstRadio(host.dialog().getWindow().getDecorView()).performClick();
        host.click("dlg_foot_bar_right_btn");
        assertEquals(host.app.getString(R.string.report_error_toast_success), ShadowToast.getTextOfLatestToast());
        List<String> uploads = TelephonyClient.getUploads();
        assertTrue(uploads.get(uploads.size() - 1).startsWith("feedback"));
    }

    @Test
    public void shareCardThroughFriendShare() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.install("com.example.share", new HashMap<String, String>());
        host.click("flow_query_flow_attitude_layout");
        assertEquals(ScreenShotActivity.class, host.front().getClass());
        assertTrue(host.text("flow_attitude_title").contains("1536.00M"));
        host.click("screen_shot_share_button");
        host.waitSeconds(1);
        assertEquals(FriendShareActivity.class, host.front().getClass());
    }

    @Test
    public void rechargePageAndItsBridge() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("flow_buy_layout");
        host.waitSeconds(1);
        assertEquals(FlowRechargeWebviewActivity.class, host.front().getClass());
        WebView web = findWebView(host);
        assertEquals("http://wap.10086.cn/czjf/czjf.jsp?phone=13800138000", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("MobiFlowInterface");
        Method pay = bridge.getClass().getMethod("pay", String.class, String.class);
        pay.setAccessible(true);
        pay.invoke(bridge, "{\"order\":\"1\"}", "payDone");
        Thread.sleep(500);
        host.waitSeconds(1);
        assertEquals("javascript:payDone('6001')", shadowOf(web).getLastLoadedUrl());

        Method base = bridge.getClass().getMethod("getbasenode");
        base.setAccessible(true);
        assertTrue(((String) base.invoke(bridge)).contains("13800138000"));

        Method points = bridge.getClass().getMethod("goToPointCenterPage");
        points.setAccessible(true);
        points.invoke(bridge);
        host.waitSeconds(1);
        assertEquals("PointCenterActivity", host.front().getClass().getSimpleName());
    }

    @Test
    public void statusBarStripSwitchedInSettings() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("flow_query_setting_tv");
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        int before = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size();
        host.click("set_status_rl");
        assertEquals("已开启", host.text("set_status_show_state"));
        assertEquals(before + 1, ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size());
        String shown = host.describe();
        assertTrue(shown, shown.contains("window: " + FlowStatusBarFloatView.class.getName() + "\n  (TextView): 1.50G"));
    }

    @Test
    public void flowBubbleWhenFlowDrops() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("install com.example.video");
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        int before = shadowWm.getViews().size();
        host.run("data 1 com.example.video");
        host.waitSeconds(60);
        assertEquals(before, shadowWm.getViews().size());
        host.run("data 600 com.example.video");
        host.waitSeconds(60);
        assertEquals(before + 1, shadowWm.getViews().size());
    }

    @Test
    public void trafficCountedPerAppAndHandedToMainService() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("install com.example.video");
        host.describe();
        host.run("data 600 com.example.video");
        host.waitSeconds(60);
        String shown = host.describe();

        assertEquals(600L * 1024 * 1024, StatisticsDataManager.getInstance().getTotalSum());
        List<FlowStatistics> today = StatisticsDataManager.getInstance().getItemsByDate(unnamed.DateUtils.currentYearMonthDay());
        assertEquals("com.example.video", today.get(0).getPackageName());
        assertEquals(600L * 1024 * 1024, today.get(0).getSum());
        // MainService task 1003 redraws the resident notification with the flow left: 1536 - 600 MB.
        assertTrue(shown, shown.contains("936.00M"));
    }

    @Test
    public void noNetwork() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        setOnline(host, false);
        waitPastRefreshInterval(host);
        host.click("flow_query_refresh_text");
        Thread.sleep(300);
        host.waitSeconds(1);
        // China Mobile offline: asked by SMS instead of the operator server.
        assertEquals("10086:CXLL", lastSms());
        assertEquals("正在向运营商发送免费短信，查询本月流量", ShadowToast.getTextOfLatestToast());

        host.click("btn_open_report_error");
        firstRadio(host.dialog().getWindow().getDecorView()).performClick();
        host.click("dlg_foot_bar_right_btn");
        assertEquals(host.app.getString(R.string.report_error_toast_network_disable), ShadowToast.getTextOfLatestToast());
    }

    static WebView findWebView(Host host) {
        return findWebView(host.front().getWindow().getDecorView());
    }

    static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    static RadioButton firstRadio(android.view.View v) {
        if (v instanceof RadioButton) {
            return (RadioButton) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RadioButton r = firstRadio(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
