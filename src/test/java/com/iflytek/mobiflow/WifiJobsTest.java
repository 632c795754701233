package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.iflytek.mobiflow.business.apshare.view.WifiAPSettingActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareAutoEndDlgActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareCloseAPDlgActivity;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.ui.CommonWifiActivity;
import com.iflytek.mobiflow.safe.ui.CommonWifiGuideActivity;
import com.iflytek.mobiflow.safe.ui.CommonWifiPromptManager;

import host.Host;
import host.HostRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.SettingsManager;
import unnamed.ShareResult;
import unnamed.WifiApShareHandler;
import unnamed.WifiApStatisticManager;
import unnamed.WifiNotifyClient;
import unnamed.WifiTrafficStats;

/** J32-J34: hotspot sharing, hotspot settings, common Wi-Fi. */
@RunWith(HostRunner.class)
public class WifiJobsTest {

    private static final long MB = 1024L * 1024L;

    /** Starts the app and signs in; a question the app may put first (e.g. night mode) is closed. */
    private static Host loggedIn() {
        Host host = Host.launch();
        host.waitSeconds(3);
        if (host.front() instanceof LoginActivity) {
            host.type("account_ed", AccountJobsTest.PHONE);
            host.click("sms_verify_code_btn");
            host.sms("10690000", "【验证码】123456");
            host.click("login_btn");
            host.waitSeconds(1);
        }
        for (int i = 0; i < 3 && !(host.front() instanceof QueryActivity); i++) {
            host.back();
        }
        assertEquals(host.describe(), QueryActivity.class, host.front().getClass());
        return host;
    }

    /** The phone's mobile counter: bytes sent and received over mobile data since boot. */
    private static void mobileBytes(long bytes) {
        ShadowTrafficStats.setMobileRxBytes((int) bytes);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes((int) bytes);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    /**
     * J32: SDK 35's WifiManager has no setWifiApEnabled, so the screen shows the code's unsupported
     * view and startAp answers "unsupported"; the share the controller runs once the AP is up still
     * counts the mobile traffic, updates the resident notification, reaches the limit and ends in
     * the auto-end dialog, and the server stand-in keeps the shared total.
     */
    @Test
    public void hotspotShareCountsToTheLimitAndEnds() {
        Host host = loggedIn();
        host.click("flow_query_share_layout");
        assertEquals(WifiAPShareActivity.class, host.front().getClass());
        assertTrue(host.find("wifi_ap_share_unsupport_ll").isShown());

        WifiApShareHandler handler = WifiApShareHandler.getInstance(host.app);
        handler.startShare(5f);
        assertEquals(5f, WifiTrafficStats.getApSettingInfo().getShareNum(), 0.001f);
        assertTrue(WifiTrafficStats.getApSettingInfo().getApName().startsWith("灵犀流量达人_"));
        assertEquals(8, WifiTrafficStats.getApSettingInfo().getApPsd().length());

        mobileBytes(100 * MB);
        WifiApStatisticManager.getInstance(host.app).start(handler);
        handler.onStartSuccess();
        WifiApStatisticManager.getInstance(host.app).recordChangedData();
        host.settle();
        assertTrue(host.describe(), host.notifications().size() > 0);
        assertEquals(WifiTrafficStats.getApSettingInfo().getApName(), host.text("wifi_ap_stop_show_ap_name_tv"));
        assertEquals(WifiTrafficStats.getApSettingInfo().getApPsd(), host.text("wifi_ap_stop_show_ap_psd_tv"));

        mobileBytes(102 * MB);
        WifiApStatisticManager.getInstance(host.app).recordChangedData();
        host.settle();
        assertEquals(2f, WifiTrafficStats.getSingleSharedFlow(), 0.01f);
        String shown = host.describe();
        assertTrue(shown, shown.contains("2.00"));

        mobileBytes(105 * MB);
        WifiApStatisticManager.getInstance(host.app).recordChangedData();
        WifiApStatisticManager.getInstance(host.app).end(new ShareResult(2));
        host.waitSeconds(1);
        assertEquals(WifiAPShareAutoEndDlgActivity.class, host.front().getClass());
        assertEquals("5.00M", host.text("tvMeUsed"));
        assertEquals("0.00M", host.text("tvOtherUsed"));
        assertEquals(5f, SettingsManager.getInstance().getFloat("F_BIZ_AP_TOTAL_SHARE", -1f), 0.01f);
    }

    /**
     * J32 error paths: a share beyond the flow left (1.5 G), of 0, or empty is refused. (On SDK 35 the
     * start area sits in the hidden "supported" view, out of a person's reach: the test fills its
     * field and taps its button itself.)
     */
    @Test
    public void shareBeyondFlowLeftIsRefused() {
        Host host = loggedIn();
        host.click("flow_query_share_layout");
        startShare(host, "2000");
        assertEquals("您的剩余流量不够分享哦~", ShadowToast.getTextOfLatestToast());
        startShare(host, "0");
        assertEquals("分享的流量数必须大于0哦", ShadowToast.getTextOfLatestToast());
        startShare(host, "");
        assertEquals("请先输入要分享的流量数", ShadowToast.getTextOfLatestToast());
        assertFalse(WifiApShareHandler.getInstance(host.app).isSharing());
    }

    private static void startShare(Host host, String mb) {
        ((android.widget.TextView) host.front().findViewById(R.id.limit_share_num_et)).setText(mb);
        host.front().findViewById(R.id.start_wifiap_share_btn).performClick();
        host.settle();
    }

    /** J32 error path: a stop that fails, automatic (4: close the hotspot by hand) or by the user (3: toast). */
    @Test
    public void failedStopAsksToCloseHotspotByHand() {
        Host host = loggedIn();
        WifiApShareHandler handler = WifiApShareHandler.getInstance(host.app);
        ShareResult manual = new ShareResult();
        manual.setRetCode(3);
        handler.onStopFailed(manual);
        host.settle();
        assertEquals("关闭热点分享失败", ShadowToast.getTextOfLatestToast());

        ShareResult auto = new ShareResult();
        auto.setRetCode(4);
        handler.onStopFailed(auto);
        host.settle();
        assertEquals(WifiAPShareCloseAPDlgActivity.class, host.front().getClass());
    }

    /** J33: the hotspot's name and a 10-character password are saved and shown again. */
    @Test
    public void hotspotSettingsSaved() {
        Host host = loggedIn();
        host.open(WifiAPSettingActivity.class.getName(), Host.pairs(""));
        host.type("ap_name_et", "MyPhone");
        host.type("ap_psd_et", "abcdefghij");
        assertTrue(host.find("set_ok_btn").isEnabled());
        host.click("set_ok_btn");
        assertFalse(host.front() instanceof WifiAPSettingActivity);
        assertEquals("灵犀流量达人_MyPhone", WifiTrafficStats.getApSettingInfo().getApName());
        assertEquals("abcdefghij", WifiTrafficStats.getApSettingInfo().getApPsd());

        host.open(WifiAPSettingActivity.class.getName(), Host.pairs(""));
        assertEquals("MyPhone", host.text("ap_name_et"));
        assertEquals("abcdefghij", host.text("ap_psd_et"));
    }

    /** J33 error path: a 6-character password (or an empty name) leaves OK disabled; nothing is saved. */
    @Test
    public void shortPasswordRefused() {
        Host host = loggedIn();
        host.open(WifiAPSettingActivity.class.getName(), Host.pairs(""));
        String before = WifiTrafficStats.getApSettingInfo().getApPsd();
        host.type("ap_psd_et", "abcdef");
        assertFalse(host.find("set_ok_btn").isEnabled());
        host.click("set_ok_btn");
        assertTrue(host.front() instanceof WifiAPSettingActivity);
        assertEquals(before, WifiTrafficStats.getApSettingInfo().getApPsd());

        host.type("ap_psd_et", "abcdefgh");
        host.type("ap_name_et", "");
        assertFalse(host.find("set_ok_btn").isEnabled());
    }

    /** J34: the Wi-Fi prompt switch is turned off and on and saved; the guide shows once. */
    @Test
    public void commonWifiSwitchAndGuide() {
        Host host = loggedIn();
        host.click("flow_query_save_layout");
        assertEquals(CommonWifiActivity.class, host.front().getClass());
        host.click("wifi_set_noti_remind");
        assertEquals("Wi-Fi智能提示已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", true));
        host.click("wifi_set_noti_remind");
        assertEquals("Wi-Fi智能提示已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", false));
        host.back();

        host.open("com.iflytek.mobiflow.statistics.TrafficStatisticsActivity", Host.pairs(""));
        host.click("id_wifi_title");
        assertEquals(CommonWifiGuideActivity.class, host.front().getClass());
        host.click("id_kown_btn");
        host.click("id_wifi_title");
        assertFalse(host.front() instanceof CommonWifiGuideActivity);
    }

    // ---- the phone's networks and places ----

    private static void network(Host host, int type, boolean wifiOn) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiManager wm = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(wifiOn);
        host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION, Host.pairs(""));
    }

    private static void fix(Host host, double lat, double lng) {
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(30);
        l.setTime(org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        host.settle();
    }

    private static android.view.View prompt() throws Exception {
        java.lang.reflect.Field f = CommonWifiPromptManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        return (android.view.View) f.get(null);
    }

    /**
     * J34: a Wi-Fi connected at home is placed from the location fixes taken while on it; later, on
     * mobile data with Wi-Fi off, a fix near home prompts to open Wi-Fi, and a fix 2 km away with
     * Wi-Fi on prompts to close it. The config (1045) and the upload (1046) go to the server stand-in.
     */
    @Test
    public void commonWifiLearnedAndPrompted() throws Exception {
        // the app never asks for location at run time: the user grants it in the phone's settings
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Host host = loggedIn();

        WifiManager wm = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(wifiInfo).setSSID("\"HomeWifi\"");
        shadowOf(wifiInfo).setRssi(-50);
        shadowOf(wm).setConnectionInfo(wifiInfo);
        network(host, ConnectivityManager.TYPE_WIFI, true);
        // the app asks a fix every 20 s while on a new Wi-Fi (5 times by default)
        for (int i = 0; i < 6; i++) {
            fix(host, 31.8206, 117.2272);
            host.waitSeconds(20);
        }
        // the server's config (1045) asks for 3 connects before a Wi-Fi is a common one
        for (int i = 0; i < 2; i++) {
            network(host, ConnectivityManager.TYPE_MOBILE, false);
            network(host, ConnectivityManager.TYPE_WIFI, true);
        }
        List<CommonWifi> known = WifiNotifyClient.getInstance(host.app).getCommonWifis();
        assertEquals(1, known.size());
        assertEquals(31.8206, known.get(0).mWifiLocation.getLatitude(), 0.0001);

        network(host, ConnectivityManager.TYPE_MOBILE, false);
        fix(host, 31.8210, 117.2275);
        assertTrue(CommonWifiPromptManager.isShowing());
        // mobile data used near the common Wi-Fi (MainService hands each traffic change on) is kept on it
        WifiNotifyClient.getInstance(host.app).onFlowChanged(2 * MB);
        prompt().findViewById(R.id.id_open_wifi_btn).performClick();
        host.settle();
        assertFalse(CommonWifiPromptManager.isShowing());
        assertTrue(wm.isWifiEnabled());

        host.waitSeconds(60);
        fix(host, 31.8400, 117.2272);
        assertTrue(CommonWifiPromptManager.isShowing());
        prompt().findViewById(R.id.id_close_wifi_btn).performClick();
        host.settle();
        assertFalse(wm.isWifiEnabled());

        // back home: the prompt's Wi-Fi safety button opens the common Wi-Fi screen
        host.waitSeconds(60);
        fix(host, 31.8206, 117.2272);
        prompt().findViewById(R.id.id_open_wifisafe_page_btn).performClick();
        host.settle();
        assertEquals(CommonWifiActivity.class, host.front().getClass());

        // the daily upload (1046); the one at start went out before login and holds the day's slot
        unnamed.WifiCloudManager.getInstance(host.app).uploadCommonWifi(
                unnamed.WifiGeofenceManager.getInstance(host.app).getSavedWifis());
        host.waitSeconds(1);
        // what the server stand-in keeps, in its own store
        String uploaded = "";
        for (java.util.Map.Entry<String, ?> e : host.app.getSharedPreferences("business_server_standin",
                Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getKey().startsWith("commonwifi_")) {
                uploaded += e.getValue();
            }
        }
        assertTrue(uploaded, uploaded.contains("\"UsedMobileData\":" + (2 * MB)));
        assertTrue(uploaded, uploaded.contains("\"BssId\":\"aa:bb:cc:dd:ee:01\""));
    }
}
