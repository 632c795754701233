package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.guardstationlib.webview.CreditActivity;
import com.iflytek.mobiflow.business.campaign.operationcampaign.view.AccountManagerActivityBannerLayout;
import com.iflytek.mobiflow.business.campaign.operationcampaign.view.MainQueryActivityBannerLayout;
import com.iflytek.mobiflow.business.campaign.operationcampaign.view.SplashActivityBannerLayout;
import com.iflytek.mobiflow.business.pointexchange.view.PointCenterActivity;
import com.iflytek.mobiflow.business.recharge.FlowRechargeWebviewActivity;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.share.FriendShareActivity;
import com.iflytek.suggest.DownloadAppActivity;
import com.iflytek.suggest.SuggestActivity;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import host.Host;
import host.HostRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import unnamed.ClientConfigInfoManager;
import unnamed.OperatorInfoManager;
import unnamed.QQGroupConfigInfoManager;
import unnamed.RequestDispatcher;
import unnamed.TelephonyClient;

/** Share, points, campaign banners, suggestions and the daily client config. */
@RunWith(HostRunner.class)
public class ShareJobsTest {

    static final String WX_SDK = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION=570425345";

    /** Stores that outlive a test under Robolectric (the LitePal tables, the WeChat handle) start empty. */
    @Before
    public void freshStores() throws Exception {
        reset(unnamed.WeChatShareUtils.class, "api");
        reset(org.litepal.crud.DataSupport.class, "helper");
        java.lang.reflect.Field tables = org.litepal.crud.DataSupport.class.getDeclaredField("createdTables");
        tables.setAccessible(true);
        ((java.util.Set<?>) tables.get(null)).clear();
        WXAppStandIn.getSentRequests().clear();
        WXAppStandIn.setReplyErrCode(com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_OK);
    }

    @After
    public void endProcess() throws Exception {
        reset(de.greenrobot.event.EventBus.class, "defaultInstance");
        reset(unnamed.OperationCampaignBizHelper.class, "instance");
        TelephonyClient.setDataFile(null);
        unnamed.AccountSettingManager.getInstance().clearAccount();
        RequestDispatcher.setDataFile(null);
        freshStores();
    }

    private static void reset(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static Host loggedIn(String... installs) {
        Host host = new Host();
        for (String app : installs) {
            host.run("install " + app);
        }
        return login(relaunch(host));
    }

    static Host login(Host host) {
        try {
            AccountJobsTest.login(host);
        } catch (IllegalStateException prompt) {
            // a prompt of another job (e.g. the night-mode question) came up over the main page: close it
            host.back();
            assertEquals(host.describe(), QueryActivity.class, host.front().getClass());
        }
        return host;
    }

    private static Host relaunch(Host host) {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        return host;
    }

    static <T extends View> T viewOf(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) v).getChildAt(i), c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View viewWithText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View screen(Host host) {
        return host.front().getWindow().getDecorView();
    }

    /** Writes a copy of a stand-in's data file with one top-level entry (or json reply) replaced. */
    static String data(String shipped, String path, Object value) throws Exception {
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(shipped)), StandardCharsets.UTF_8));
        String[] keys = path.split("/");
        JSONObject at = d;
        for (int i = 0; i < keys.length - 1; i++) {
            at = at.getJSONObject(keys[i]);
        }
        if (value == null) {
            at.remove(keys[keys.length - 1]);
        } else {
            at.put(keys[keys.length - 1], value);
        }
        File f = File.createTempFile("share-data", ".json");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(d.toString().getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }

    private static JSONObject campaign(int id, long start, long end, int posid) throws Exception {
        return new JSONObject().put("campaignid", id).put("startime", start).put("endtime", end).put("priority", 1)
                .put("isexpires", 0).put("positions", new JSONArray().put(new JSONObject().put("posid", posid)
                        .put("content", "assets://splash_banner.png").put("url", "http://campaign.example/" + id)
                        .put("nextaction", "").put("splashtime", 0).put("extra", "").put("canbeclosenum", 1)));
    }

    private static void offline(Host host) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    // ---- share ----

    @Test
    public void shareToWeChatAndOtherApps() {
        Host host = loggedIn("com.tencent.mm activity=com.tencent.mm.ui.tools.ShareImgUI " + WX_SDK,
                "com.tencent.mobileqq activity=com.tencent.mobileqq.activity.JumpActivity");
        host.click("flow_query_flow_attitude_layout");
        host.click("screen_shot_share_button");
        assertEquals(FriendShareActivity.class, host.front().getClass());
        assertNotNull(host.describe(), host.find("QQ"));
        host.click("QQ");
        Intent sent = host.handedOn().get(host.handedOn().size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        assertNotNull(sent.getStringExtra(Intent.EXTRA_TEXT));
        // back from QQ, the first share of the day asks for a rating: close it
        host.back();
        host.click("dlg_main_title_close_btn");

        host.click("screen_shot_share_button");
        host.click("微信好友");
        assertEquals(1, WXAppStandIn.getSentRequests().size());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithoutAnyAppWithoutWeChatOrCancelled() {
        Host host = loggedIn();
        host.click("flow_query_flow_attitude_layout");
        host.click("screen_shot_share_button");
        assertFalse(host.front() instanceof FriendShareActivity);
        assertEquals(host.app.getString(R.string.setting_recommend_error_toast), ShadowToast.getTextOfLatestToast());

        host.run("install com.tencent.mobileqq activity=com.tencent.mobileqq.activity.JumpActivity");
        host.click("screen_shot_share_button");
        assertEquals(FriendShareActivity.class, host.front().getClass());
        assertNull(host.find("微信好友"));
        assertNotNull(host.find("QQ"));
        host.back();

        host.run("install com.tencent.mm activity=com.tencent.mm.ui.tools.ShareImgUI " + WX_SDK);
        WXAppStandIn.setReplyErrCode(com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL);
        host.click("screen_shot_share_button");
        host.click("微信好友");
        assertEquals(host.app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
    }

    // ---- points ----

    @Test
    public void pointCenterShowsTasksAndOpensMall() {
        Host host = loggedIn("com.tencent.mobileqq activity=com.tencent.mobileqq.activity.JumpActivity");
        host.click("flow_query_account_tv");
        host.waitSeconds(1);
        assertNotNull(host.describe(), viewWithText(screen(host), "120积分"));
        host.click("id_account_mananger_page_banner_layout");
        assertEquals(PointCenterActivity.class, host.front().getClass());
        assertNotNull(host.describe(), host.find("每日打开流量宝"));
        assertEquals("5", host.text("point_task_item_point"));
        host.click("point_center_banner");
        assertEquals(CreditActivity.class, host.front().getClass());
        assertEquals("http://m.10086.cn/jf/", host.front().getIntent().getStringExtra("url"));
        host.click("分享");
        host.waitSeconds(2);
        assertEquals(FriendShareActivity.class, host.front().getClass());
    }

    @Test
    public void pointTaskBroadcastsOpenShareAndAppList() {
        Host host = loggedIn("com.tencent.mobileqq activity=com.tencent.mobileqq.activity.JumpActivity");
        host.broadcast("com.iflytek.mobiflow.pointtask", Host.pairs("method=share from=point_task"));
        assertEquals(FriendShareActivity.class, host.front().getClass());
        host.click("QQ");
        Intent sent = host.handedOn().get(host.handedOn().size() - 1);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("全家流量一手掌握"));
        host.broadcast("com.iflytek.mobiflow.pointtask",
                Host.pairs("method=app_install extra={\"class_id\":\"501\",\"class_name\":\"省流量必备\"}"));
        assertEquals(DownloadAppActivity.class, host.front().getClass());
        assertNotNull(host.find("UC浏览器"));
    }

    @Test
    public void pointCenterErrorsNoTaskListAndOffline() throws Exception {
        TelephonyClient.setDataFile(data(TelephonyClient.DEFAULT_DATA_FILE, "json/1057", null));
        Host host = loggedIn();
        host.open(PointCenterActivity.class.getName(), Host.pairs(""));
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(host.find("每日打开流量宝"));

        offline(host);
        host.click("point_center_banner");
        assertEquals(PointCenterActivity.class, host.front().getClass());
        assertEquals("呃，网络不给力，检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    // ---- campaign banners ----

    @Test
    public void campaignBannersValidShownExpiredNot() throws Exception {
        // the phone's clock in tests: today at 10:00 (Host)
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 10);
        today.set(java.util.Calendar.MINUTE, 0);
        long now = today.getTimeInMillis();
        JSONObject reply = new JSONObject().put("retcode", "000000").put("desc", "").put("biz", new JSONObject()
                .put("campaigns", new JSONArray().put(campaign(7, now - 3600000L, now + 86400000L, 10001))
                        .put(campaign(8, now - 2 * 86400000L, now - 86400000L, 10002))));
        TelephonyClient.setDataFile(data(TelephonyClient.DEFAULT_DATA_FILE, "json/1052", reply));
        Host host = Host.launch();
        SplashActivityBannerLayout splash = viewOf(screen(host), SplashActivityBannerLayout.class);
        assertNotNull(splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        login(host);
        host.waitSeconds(2);
        host.open(QueryActivity.class.getName(), Host.pairs(""));
        MainQueryActivityBannerLayout main = viewOf(screen(host), MainQueryActivityBannerLayout.class);
        assertNotNull(main);
        assertEquals(View.VISIBLE, main.getVisibility());
        main.performClick();
        host.settle();
        assertEquals("http://campaign.example/7", String.valueOf(host.handedOn().get(host.handedOn().size() - 1).getData()));
        host.back();

        host.click("flow_query_account_tv");
        AccountManagerActivityBannerLayout account = viewOf(screen(host), AccountManagerActivityBannerLayout.class);
        assertTrue(account == null || account.getVisibility() != View.VISIBLE);
    }

    // ---- suggestions ----

    @Test
    public void suggestionsFromNotificationToAppList() {
        Host host = loggedIn();
        String left = host.text("flow_left_content") + host.text("flow_left_MB");
        host.broadcast("com.iflytek.mobiflow.notification.callback", Host.pairs("EXTRA_KEY_NEXT_ACTION=SUGGESTION"));
        assertEquals(SuggestActivity.class, host.front().getClass());
        assertEquals(left, host.text("flow_suggst_left_content") + host.text("flow_suggst_left_unit"));
        assertNotNull(host.find("热门应用"));
        host.click("省流量必备");
        assertEquals(DownloadAppActivity.class, host.front().getClass());
        assertEquals("省流量必备", host.text("tv_title"));
        assertNotNull(host.find("腾讯手机管家"));

        host.back();
        host.waitSeconds(11);
        host.click("flow_suggst_title_refresh_btn");
        assertEquals(View.VISIBLE, host.find("suggst_refresh_progress").getVisibility());
        host.click("flow_suggst_jump_recharge_layout");
        assertEquals(FlowRechargeWebviewActivity.class, host.front().getClass());
    }

    @Test
    public void suggestionSmsResultReadInTimeIsNoFailure() {
        Host host = Host.launch();
        AccountJobsTest.login(host, FlowJobsTest.UNICOM);
        host.broadcast("com.iflytek.mobiflow.notification.callback", Host.pairs("EXTRA_KEY_NEXT_ACTION=SUGGESTION"));
        host.sms("10010", "您本月套餐内流量共有1024MB，已使用300MB，剩余724MB。");
        host.waitSeconds(20);
        assertEquals("724.00", host.text("flow_suggst_left_content"));
        host.waitSeconds(12);
        assertFalse(ShadowToast.showedToast("读取查询结果失败"));
    }

    @Test
    public void suggestionOfflineToast() {
        Host host = loggedIn();
        host.broadcast("com.iflytek.mobiflow.notification.callback", Host.pairs("EXTRA_KEY_NEXT_ACTION=SUGGESTION"));
        offline(host);
        host.click("省流量必备");
        assertEquals(SuggestActivity.class, host.front().getClass());
        assertEquals("呃，网络不给力，检查下网络吧", ShadowToast.getTextOfLatestToast());
    }

    // ---- client config ----

    @Test
    public void dailyClientConfigUpdatesOperatorsAndQqGroup() throws Exception {
        JSONObject config = new JSONObject().put("optandbrands", new JSONArray().put(new JSONObject()
                .put("operator", "中国移动").put("brands", new JSONArray().put("和多号"))))
                .put("qqgroup", new JSONObject().put("qq", "123").put("qqlink", "http://qqgroup.example/join?key=test"));
        RequestDispatcher.setDataFile(new File(data("stubs/business-server.json", "clientconfig", config)));
        Host host = loggedIn();
        host.waitSeconds(2);
        assertEquals("http://qqgroup.example/join?key=test", QQGroupConfigInfoManager.getQQUrl(host.app));
        assertTrue(Arrays.toString(OperatorInfoManager.getAllOperatorAndBrands()),
                Arrays.toString(OperatorInfoManager.getAllOperatorAndBrands()).contains("和多号"));
    }

    @Test
    public void clientConfigQueriedOnceADay() throws Exception {
        Host host = loggedIn();
        host.waitSeconds(2);
        String first = QQGroupConfigInfoManager.getQQUrl(host.app);
        JSONObject config = new JSONObject().put("qqgroup",
                new JSONObject().put("qq", "123").put("qqlink", "http://qqgroup.example/join?key=later"));
        RequestDispatcher.setDataFile(new File(data("stubs/business-server.json", "clientconfig", config)));
        ClientConfigInfoManager.getInstance(host.app).queryFromServer();
        host.waitSeconds(2);
        assertEquals(first, QQGroupConfigInfoManager.getQQUrl(host.app));
    }
}
