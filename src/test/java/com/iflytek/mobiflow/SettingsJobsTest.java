package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.iflytek.mobiflow.about.AboutActivity;
import com.iflytek.mobiflow.business.evaluate.view.GoodEvaluateGuideDialog;
import com.iflytek.mobiflow.business.evaluate.view.JoinFeedBackGuideDialog;
import com.iflytek.mobiflow.business.evaluate.view.SingleGoodEvaluateDialog;
import com.iflytek.mobiflow.business.feedback.FeedbackActivity;
import com.iflytek.mobiflow.business.nightpackmode.view.NigthModeToBeCloseDiffentActivity;
import com.iflytek.mobiflow.business.nightpackmode.view.NigthModeToBeOpenActivity;
import com.iflytek.mobiflow.funintro.FunctionIntroActivity;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.permission.ui.PermissonSetupActivity;
import com.iflytek.permission.ui.PermissonSoftListActivity;
import com.iflytek.setting.SettingManagerActivity;
import com.umeng.fb.FeedbackAgent;

import host.Host;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.EvaluateManager;
import unnamed.FloatWindowUtil;
import unnamed.NightModeBizHelper;
import unnamed.NightModeStorage;
import unnamed.RequestDispatcher;
import unnamed.SettingsManager;
import unnamed.UpdateChecker;

/** Settings, function intro, about, feedback, rating prompts, night mode, permission guidance. */
@RunWith(HostRunner.class)
public class SettingsJobsTest {

    private static final String WEB_MARKET = "http://www.wandoujia.com/apps/com.iflytek.mobiflow";

    /**
     * Each launch is a new process: the next test's Application starts with an empty default bus
     * and without the singletons that kept this one's context and data (Robolectric keeps statics
     * from test to test).
     */
    /** The version server knows no newer version, so no update prompt comes between the screens. */
    @Before
    public void upToDate() throws Exception {
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "settings-blc.json");
        java.nio.file.Files.write(file.toPath(),
                "{\"version\": {\"latestversion\": \"1.0\", \"updatetype\": 0}, \"notices\": []}"
                        .getBytes("UTF-8"));
        UpdateChecker.setDataFile(file);
    }

    @After
    public void endProcess() throws Exception {
        UpdateChecker.setDataFile(null);
        RequestDispatcher.setDataFile(null);
        reset(de.greenrobot.event.EventBus.class, "defaultInstance");
        reset(EvaluateManager.class, "instance");
        reset(SettingsManager.class, "instance");
        reset(unnamed.AccountManager.class, "memoryAccount");
        reset(unnamed.AccountManager.class, "cachePath");
        unnamed.AccountServiceHolder.clear();
        reset(NightModeBizHelper.class, "instance");
        reset(unnamed.PermissionManagerHolder.class, "instance");
        reset(unnamed.PermissionDialogHelper.class, "instance");
        reset(com.umeng.fb.model.Conversation.class, "instance");
    }

    private static void reset(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Launches, signs in and opens the settings screen from the home screen's tab. */
    private static Host settings() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.click("flow_query_setting_tv");
        assertEquals(SettingManagerActivity.class, host.front().getClass());
        return host;
    }

    /** An app store (应用宝, first in User_Evaluation.xml) is installed and answers market links. */
    private static void installMarket() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.tencent.android.qqdownloader";
        ri.activityInfo.name = "com.tencent.pangu.link.LinkProxyActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.iflytek.mobiflow")), ri);
    }

    private static Intent lastHandedOn(Host host) {
        assertFalse("nothing handed on", host.handedOn().isEmpty());
        return host.handedOn().get(host.handedOn().size() - 1);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = listIn(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsSwitchesSavedActedOnAndRowsOpen() {
        Host host = settings();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1002));

        host.click("set_notify_remind_rl");
        assertEquals("已关闭", host.text("set_notify_remind_state"));
        assertFalse(SettingsManager.getInstance().isNotifyStatusRemind());
        assertNull(shadowOf(nm).getNotification(1002));
        host.click("set_notify_remind_rl");
        assertNotNull(shadowOf(nm).getNotification(1002));

        host.click("set_flow_remind_rl");
        assertFalse(SettingsManager.getInstance().isAppFlowRemind());
        host.click("set_status_rl");
        assertEquals("已开启", host.text("set_status_show_state"));
        assertTrue(FloatWindowUtil.isFloatWindowShown());
        host.click("set_wifi_prompt_layout");
        assertFalse(SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", true));

        // read back when the screen opens again
        host.back();
        host.click("flow_query_setting_tv");
        assertEquals("已开启", host.text("set_notify_remind_state"));
        assertEquals("已关闭", host.text("app_flow_remind_state"));
        assertEquals("已开启", host.text("set_status_show_state"));
        assertEquals("已关闭", host.text("set_wifi_prompt_state_tv"));

        String[][] rows = {
                {"set_about", AboutActivity.class.getName()},
                {"fun_des", FunctionIntroActivity.class.getName()},
                {"set_feedback", FeedbackActivity.class.getName()},
                {"set_account_manager", AccountManagerActivity.class.getName()},
                {"set_update", "com.iflytek.mobiflow.business.versionupdate.UpdateDialog"},
        };
        for (String[] row : rows) {
            host.click(row[0]);
            assertEquals(row[0], row[1], host.front().getClass().getName());
            host.back();
            assertEquals(SettingManagerActivity.class, host.front().getClass());
        }
        host.click("set_manual_set");
        assertEquals("unnamed.ManualSetDialog", host.dialog().getClass().getName());
        host.back();
        host.click("set_plan_setting");
        assertEquals("unnamed.ChooseOperationMainDialog", host.dialog().getClass().getName());
    }

    @Test
    public void functionIntroHasThreePages() {
        Host host = settings();
        host.click("fun_des");
        assertEquals("功能介绍", host.text("tv_title"));
        ViewPager pager = (ViewPager) host.find("app_des_viewpager");
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        host.waitSeconds(1);
        assertEquals(2, pager.getCurrentItem());
        host.click("about_return_btn");
        assertEquals(SettingManagerActivity.class, host.front().getClass());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Host host = settings();
        host.click("set_about");
        assertEquals(host.app.getString(R.string.app_name), host.text("text1"));
        assertEquals("版本 1.0", host.text("text2"));
    }

    @Test
    public void feedbackSentAndReplyShows() {
        Host host = settings();
        host.click("set_feedback");
        host.type("edit", "夜间流量统计不准");
        host.click("button1");
        assertEquals("反馈已发送，感谢您的支持", ShadowToast.getTextOfLatestToast());
        assertTrue(FeedbackAgent.getReceivedFeedback(host.app).contains("夜间流量统计不准"));
        // the feedback scene's rating prompt comes up once; closing it goes back to the feedback
        assertEquals(JoinFeedBackGuideDialog.class, host.front().getClass());
        host.click("dlg_main_title_close_btn");
        assertEquals(FeedbackActivity.class, host.front().getClass());

        FeedbackAgent.addDevReply(host.app, "已修复，请更新");
        host.broadcast(FeedbackActivity.ACTION_NEW_REPLY, Host.pairs(""));
        host.waitSeconds(1);
        String screen = host.describe();
        assertTrue(screen, screen.contains("我：夜间流量统计不准"));
        assertTrue(screen, screen.contains("达人回复：已修复，请更新"));
    }

    @Test
    public void ratingAfterJoiningTheBetaEarnsTheTask() throws Exception {
        Host host = settings();
        host.click("set_feedback");
        host.type("edit", "夜间流量统计不准");
        host.click("button1");
        host.click("dlg_foot_bar_left_btn");
        host.back();
        rateThroughTheSingleButton(host);
    }

    @Test
    public void ratingFromTheShareGuideAfterJoiningTheBetaEarnsTheTask() throws Exception {
        Host host = settings();
        host.back();
        EvaluateManager.getInstance(host.app).handleShareScene();
        host.waitSeconds(1);
        host.click("dlg_foot_bar_right_btn");
        host.back();
        rateThroughTheSingleButton(host);
    }

    /** The guide, back after joining the beta, offers the rating: it completes the rating task F003. */
    private static void rateThroughTheSingleButton(Host host) throws Exception {
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "settings-evaluate-task.json");
        java.nio.file.Files.write(file.toPath(), "{\"pointtasks\": [{\"taskcode\": \"F003\", \"taskname\": \"五星好评\", \"limittype\": \"3\", \"points\": \"30\"}]}"
                .getBytes("UTF-8"));
        RequestDispatcher.setDataFile(file);
        assertEquals("给好评", host.text("dlg_foot_bar_single_cancel_btn"));
        host.click("dlg_foot_bar_single_cancel_btn");
        host.waitSeconds(1);
        assertEquals("完成任务“五星好评”，获得30积分", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackRefused() {
        Host host = settings();
        host.click("set_feedback");
        host.type("edit", "   ");
        host.click("button1");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(FeedbackAgent.getReceivedFeedback(host.app).isEmpty());
        assertEquals(0, ((ListView) host.find("list")).getAdapter().getCount());
    }

    @Test
    public void rateInMarketThenJoinQqGroup() {
        installMarket();
        Host host = settings();
        host.click("set_evaluate");
        assertEquals(GoodEvaluateGuideDialog.class, host.front().getClass());
        Intent market = lastHandedOn(host);
        assertEquals("com.tencent.android.qqdownloader", market.getComponent().getPackageName());
        assertEquals("market://details?id=com.iflytek.mobiflow", market.getDataString());
        assertTrue(SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false));

        // back from the market, the dialog offers the QQ beta group
        host.back();
        assertEquals("参加内测", host.text("dlg_foot_bar_single_cancel_btn"));
        host.click("dlg_foot_bar_single_cancel_btn");
        assertTrue(SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_QQ_FEEDBACK", false));
        assertTrue(lastHandedOn(host).getData() != null && lastHandedOn(host) != market);
        assertEquals(SettingManagerActivity.class, host.front().getClass());
    }

    @Test
    public void scenePromptsOncePerVersion() {
        Host host = settings();
        host.back();
        EvaluateManager.getInstance(host.app).handleShareScene();
        host.waitSeconds(1);
        assertEquals(GoodEvaluateGuideDialog.class, host.front().getClass());
        host.click("dlg_main_title_close_btn");
        EvaluateManager.getInstance(host.app).handleShareScene();
        host.waitSeconds(1);
        assertFalse(host.front() instanceof GoodEvaluateGuideDialog);

        // the main-page prompt, 48 h after login: its rating marks the app rated
        long loggedIn = SettingsManager.getInstance().getLong("com.iflytek.mobi.FLOW_LOGIN_SUCCESS_TIME", 0L);
        SettingsManager.getInstance().putLong("com.iflytek.mobi.FLOW_LOGIN_SUCCESS_TIME", loggedIn - 49L * 3600 * 1000);
        EvaluateManager.getInstance(host.app).handleMainPageScene();
        host.waitSeconds(1);
        assertEquals(SingleGoodEvaluateDialog.class, host.front().getClass());
        host.click("dlg_foot_bar_single_cancel_btn");
        assertTrue(lastHandedOn(host).getDataString().startsWith(WEB_MARKET));
        assertTrue(SettingsManager.getInstance().getBoolean("com.iflytek.mobi.FLOW_EVALUATED", false));
        EvaluateManager.getInstance(host.app).handleAddSubCardScene();
        host.waitSeconds(1);
        assertFalse(host.front() instanceof GoodEvaluateGuideDialog);
    }

    @Test
    public void noMarketInstalledOpensWebMarket() {
        Host host = settings();
        host.click("set_evaluate");
        assertTrue(lastHandedOn(host).getDataString().startsWith(WEB_MARKET));
        assertNull(lastHandedOn(host).getComponent());
    }

    @Test
    public void nightFlagFromOperatorAndSwitchSaved() throws Exception {
        // the flow reply's night part: night package on, 400 MB of it left
        org.json.JSONObject data = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/business-server.json")), "UTF-8"));
        data.getJSONObject("flow").getJSONObject(AccountJobsTest.PHONE).put("nightflowinfo", new org.json.JSONObject(
                "{\"hasnight\": \"1\", \"totalflow\": \"500\", \"usedflow\": \"100\", \"leftflow\": \"400\"}"));
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "settings-night.json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        RequestDispatcher.setDataFile(file);
        Host host = Host.launch();
        host.waitSeconds(3);
        assertEquals(host.describe(), LoginActivity.class, host.front().getClass());
        host.type("account_ed", AccountJobsTest.PHONE);
        host.click("sms_verify_code_btn");
        host.sms("10690000", "【验证码】123456");
        host.click("login_btn");
        host.waitSeconds(1);
        // the local switch is off, so the app suggests turning night mode on
        assertEquals(NigthModeToBeOpenActivity.class, host.front().getClass());
        host.click("dlg_foot_bar_right_btn");
        assertTrue(NightModeBizHelper.getInstance(host.app).getNightModeSwitch());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("确认成功"));

        host.click("flow_query_setting_tv");
        assertEquals("已开启", host.text("nigth_mode_state_tv"));
        host.click("set_night_mode_rl");
        host.click("dlg_foot_bar_right_btn");
        assertFalse(NightModeBizHelper.getInstance(host.app).getNightModeSwitch());
        assertEquals("已关闭", host.text("nigth_mode_state_tv"));

        // the night time from the operator stand-in
        assertEquals("23:00", NightModeStorage.getStartTime());
        assertEquals("07:00", NightModeStorage.getEndTime());
    }

    @Test
    public void differingFlagDialogOncePerMonth() {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        // switched on here, while the operator's flag says off: the app asks, once a month
        NightModeBizHelper.getInstance(host.app).setNightModeSwitch(true);
        NightModeBizHelper.getInstance(host.app).showDifferentNightModeDialog(host.app, "auto_different");
        host.waitSeconds(1);
        assertEquals(NigthModeToBeCloseDiffentActivity.class, host.front().getClass());
        host.click("dlg_main_title_close_btn");
        NightModeBizHelper.getInstance(host.app).showDifferentNightModeDialog(host.app, "auto_different");
        host.waitSeconds(1);
        assertEquals(QueryActivity.class, host.front().getClass());
    }

    @Test
    public void permissionGuidance() {
        for (String pkg : new String[] {"com.miui.securitycenter", "com.qihoo360.mobilesafe"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        }
        Host host = Host.launch();
        AccountJobsTest.login(host);
        // the home screen asks once for the permissions the security apps hold
        assertNotNull(host.describe(), host.dialog());
        String dialog = host.describe();
        assertTrue(dialog, dialog.contains("MIUI安全中心") && dialog.contains("360手机卫士"));
        host.click("button1");
        assertEquals(PermissonSoftListActivity.class, host.front().getClass());
        String screen = host.describe();
        assertTrue(screen, screen.contains("MIUI安全中心") && screen.contains("360手机卫士"));
        ListView list = listIn(host.front().getWindow().getDecorView());
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.waitSeconds(1);
        assertEquals(PermissonSetupActivity.class, host.front().getClass());
        assertTrue(host.text("message").contains("360手机卫士"));
        host.click("button1");
        assertFalse(host.handedOn().isEmpty());

        // back from the security app; the settings row does the same
        host.back();
        host.back();
        host.back();
        host.click("flow_query_setting_tv");
        assertEquals(View.VISIBLE, host.find("set_permission_manager_layout").getVisibility());
        host.click("set_permission_manager");
        assertEquals(PermissonSoftListActivity.class, host.front().getClass());
    }
}
