package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.iflytek.mobiflow.business.apshare.view.WifiAPSettingActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareAutoEndDlgActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareCloseAPDlgActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareManualEndDlgActivity;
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
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingsManager;
import unnamed.ShareResult;
import unnamed.WifiApShareHandler;
import unnamed.WifiNotifyClient;
import unnamed.WifiTrafficStats;

/** Hotspot sharing, hotspot settings, common Wi-Fi. */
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

    /**
     * On the phone's hotspot: the hotspot settings open from the share screen's row; the share shows
     * the hotspot's name and password, counts a device's MB up to the limit and ends in the auto-end
     * dialog; a share stopped by hand ends in the manual-end dialog; the total comes from business 1023.
     */
    @Test
    public void hotspotShareCountsToTheLimitAndEnds() {
        Host host = loggedIn();
        host.click("flow_query_share_layout");
        host.click("wifi_ap_share_setting_ll");
        assertEquals(WifiAPSettingActivity.class, host.front().getClass());
        host.back();
        host.type("limit_share_num_et", "5");
        host.click("start_wifiap_share_btn");
        assertTrue(host.text("wifi_ap_stop_show_ap_name_tv").startsWith("灵犀流量达人_"));
        assertEquals(WifiTrafficStats.getApSettingInfo().getApPsd(), host.text("wifi_ap_stop_show_ap_psd_tv"));

        host.run("hotspot 2");
        assertEquals("2.00M", host.text("wifi_ap_stop_num_tv"));
        host.run("hotspot 3");
        assertEquals(WifiAPShareAutoEndDlgActivity.class, host.front().getClass());
        assertEquals("5.00M", host.text("tvMeUsed"));
        host.back();
        assertEquals("5.00M", host.text("wifi_ap_share_num_tv"));

        host.type("limit_share_num_et", "5");
        host.click("start_wifiap_share_btn");
        host.run("hotspot 1");
        host.click("start_wifiap_share_btn");
        assertEquals(WifiAPShareManualEndDlgActivity.class, host.front().getClass());
        host.back();
        assertEquals("6.00M", host.text("wifi_ap_share_num_tv"));
    }

    /** Error paths: a share beyond the flow left (1.5 G), of 0, or empty is refused. */
    @Test
    public void shareBeyondFlowLeftIsRefused() {
        Host host = loggedIn();
        host.click("flow_query_share_layout");
        host.type("limit_share_num_et", "2000");
        host.click("start_wifiap_share_btn");
        assertEquals("您的剩余流量不够分享哦~", ShadowToast.getTextOfLatestToast());
        host.type("limit_share_num_et", "0");
        host.click("start_wifiap_share_btn");
        assertEquals("分享的流量数必须大于0哦", ShadowToast.getTextOfLatestToast());
        host.type("limit_share_num_et", "");
        host.click("start_wifiap_share_btn");
        assertEquals("请先输入要分享的流量数", ShadowToast.getTextOfLatestToast());
        assertFalse(WifiApShareHandler.getInstance(host.app).isSharing());
    }

    /** Error path: a stop that fails, automatic (4: close the hotspot by hand) or by the user (3: toast). */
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

    /** The hotspot's name and a 10-character password are saved and shown again. */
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

    /** Error path: a 6-character password (or an empty name) leaves OK disabled; nothing is saved. */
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

    /** The Wi-Fi prompt switch is turned off and on and saved; the guide shows once. */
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

    private static android.view.View prompt() throws Exception {
        java.lang.reflect.Field f = CommonWifiPromptManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        return (android.view.View) f.get(null);
    }

    /**
     * A Wi-Fi joined at home is placed from the location fixes taken while on it; later, on
     * mobile data with Wi-Fi off, a fix near home prompts to open Wi-Fi, and a fix 2 km away with
     * Wi-Fi on prompts to close it. The config (1045) and the upload (1046) go to the server stand-in.
     */
    @Test
    public void commonWifiLearnedAndPrompted() throws Exception {
        Host host = loggedIn();
        host.run("place 31.8206 117.2272");
        host.run("wifi HomeWifi aa:bb:cc:dd:ee:01");
        // the app asks a fix every 20 s while on a new Wi-Fi
        host.waitSeconds(60);
        // the server's config (1045) asks for 3 connects before a Wi-Fi is a common one
        for (int i = 0; i < 2; i++) {
            host.run("wifi off");
            host.run("wifi HomeWifi aa:bb:cc:dd:ee:01");
        }
        List<CommonWifi> known = WifiNotifyClient.getInstance(host.app).getCommonWifis();
        assertEquals(1, known.size());
        assertEquals(31.8206, known.get(0).mWifiLocation.getLatitude(), 0.0001);

        // out and back on mobile data (the phone's fences are checked each minute)
        host.run("wifi off");
        host.run("place 31.8400 117.2272");
        host.waitSeconds(60);
        host.run("place 31.8210 117.2275");
        host.waitSeconds(60);
        assertTrue(CommonWifiPromptManager.isShowing());
        // mobile data used near the common Wi-Fi (MainService hands each traffic change on) is kept on it
        host.run("data 2");
        host.waitSeconds(60);
        prompt().findViewById(R.id.id_open_wifi_btn).performClick();
        host.settle();
        assertFalse(CommonWifiPromptManager.isShowing());
        WifiManager wm = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wm.isWifiEnabled());

        host.run("place 31.8400 117.2272");
        host.waitSeconds(60);
        assertTrue(CommonWifiPromptManager.isShowing());
        prompt().findViewById(R.id.id_close_wifi_btn).performClick();
        host.settle();
        assertFalse(wm.isWifiEnabled());

        // back home: the prompt's Wi-Fi safety button opens the common Wi-Fi screen
        host.run("place 31.8206 117.2272");
        host.waitSeconds(60);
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
