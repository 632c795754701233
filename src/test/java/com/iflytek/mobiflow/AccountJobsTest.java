package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.business.evaluate.view.GoodEvaluateGuideDialog;
import com.iflytek.mobiflow.business.versionupdate.UpdateDialog;
import com.iflytek.mobiflow.dialog.LogoffDialogActivity;
import com.iflytek.mobiflow.query.QueryActivity;
import com.iflytek.setting.SettingManagerActivity;

import host.Host;
import host.HostRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.AccountManager;
import unnamed.AccountSettingManager;
import unnamed.TelephonyClient;

/**
 * Login and account jobs.
 *
 * <p>Shared helper for other tests: {@code AccountJobsTest.login(Host host)} signs in from the login
 * screen (or from the splash: it clears a sign-in left by an earlier test and waits for the login
 * screen) with 13800138000 and the SMS code, and returns once QueryActivity is in front; {@code AccountJobsTest.login(Host host, String phone)} does
 * the same with another number of stubs/operator-server.json. Typical use:
 * {@code Host host = Host.launch(); AccountJobsTest.login(host);}
 */
@RunWith(HostRunner.class)
public class AccountJobsTest {

    public static final String PHONE = "13800138000";

    /** Signs in as {@link #PHONE}; returns once QueryActivity is in front. */
    public static void login(Host host) {
        login(host, PHONE);
    }

    /** Signs in with this number and the code from an arriving SMS; returns once QueryActivity is in front. */
    public static void login(Host host, String phone) {
        if (!(host.front() instanceof LoginActivity)) {
            // Static state outlives a test under Robolectric: start as a fresh install does.
            AccountSettingManager.getInstance().clearAccount();
            host.waitSeconds(3);
        }
        host.type("account_ed", phone);
        host.click("sms_verify_code_btn");
        host.sms("10690000", "【验证码】123456");
        host.click("login_btn");
        host.waitSeconds(1);
        if (!(host.front() instanceof QueryActivity)) {
            throw new IllegalStateException("login did not reach QueryActivity:\n" + host.describe());
        }
    }

    @Test
    public void loginWithSmsCode() {
        Host host = Host.launch();
        host.waitSeconds(3);
        host.type("account_ed", PHONE);
        host.click("sms_verify_code_btn");
        assertEquals("60秒后重发", host.text("sms_verify_code_btn"));
        host.waitSeconds(2);
        assertEquals("58秒后重发", host.text("sms_verify_code_btn"));
        host.sms("10690000", "【验证码】654321");
        assertEquals("654321", host.text("sms_verify_code_ed"));
        host.click("login_btn");

        assertEquals(QueryActivity.class, host.front().getClass());
        assertEquals("小明", host.text("nick_name"));
        assertTrue(AccountManager.isLoggedIn());
        AccountData account = AccountManager.readAccount();
        assertEquals(PHONE, account.getPhoneNumber());
        assertEquals("中国移动", account.getOperator());
        boolean loggedInSent = false;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            loggedInSent |= "com.iflytek.mobiflow.ACTION_LOG_IN".equals(i.getAction());
        }
        assertTrue(loggedInSent);
    }

    @Before
    public void freshServer() {
        TelephonyClient.setDataFile(null);
        AccountSettingManager.getInstance().clearAccount();
    }

    @After
    public void defaultServer() throws Exception {
        TelephonyClient.setDataFile(null);
        AccountSettingManager.getInstance().clearAccount();
    }

    /** Points the operator server at a copy of its data file with one text replaced. */
    private static void serverData(String from, String to) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(TelephonyClient.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8);
        File f = File.createTempFile("operator-server", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
        TelephonyClient.setDataFile(f.getPath());
    }

    private static Host loggedIn() {
        Host host = Host.launch();
        login(host);
        return host;
    }

    private static boolean shown(Host host, String idName) {
        View v = host.find(idName);
        return v != null && v.isShown();
    }

    @Test
    public void tokenLoginFromDeepLink() {
        // The link comes while the login screen shows.
        Host host = Host.launch();
        host.waitSeconds(3);
        assertEquals(LoginActivity.class, host.front().getClass());
        host.open("com.iflytek.mobiflow.LoginActivity",
                Collections.singletonMap("data", "viafly://mobiflow/login?token=token-13800138000"));
        host.waitSeconds(1);

        assertEquals(SettingManagerActivity.class, host.front().getClass());
        assertTrue(AccountManager.isLoggedIn());
        assertEquals(PHONE, AccountManager.readAccount().getPhoneNumber());
    }

    /** The operator server ends the session: the next reply (a nickname change) carries 100011. */
    private static Host forcedOffline() throws Exception {
        Host host = loggedIn();
        host.click("flow_query_account_tv");
        host.click("main_account_layout");
        serverData("\"postpayflag\": \"0\",", "\"postpayflag\": \"0\", \"sessionExpired\": true,");
        host.type("nick_name_ed", "阿强");
        host.click("complete_btn");
        assertEquals(LogoffDialogActivity.class, host.front().getClass());
        return host;
    }

    @Test
    public void forcedLogoffLeftButtonLogsOffAndCloses() throws Exception {
        Host host = forcedOffline();
        host.click("dlg_foot_bar_left_btn");

        assertNull(host.front());
        assertTrue(!AccountManager.isLoggedIn());
    }

    @Test
    public void forcedLogoffRightButtonOpensLogin() throws Exception {
        Host host = forcedOffline();
        host.click("dlg_foot_bar_right_btn");

        assertEquals(LoginActivity.class, host.front().getClass());
        assertEquals("From_LOGOFF_VALUE", host.front().getIntent().getStringExtra("From_Source"));
        assertTrue(!AccountManager.isLoggedIn());
    }

    @Test
    public void accountCentreAndSignOut() {
        Host host = loggedIn();
        host.click("flow_query_account_tv");

        assertEquals(AccountManagerActivity.class, host.front().getClass());
        assertEquals("小明", host.text("nick_name_tv"));
        assertEquals("138****8000", host.text("phone_number_tv"));
        ListView friends = (ListView) host.find("subaccount_listview");
        assertEquals(1, friends.getAdapter().getCount());
        assertTrue(shown(host, "sub_account_add_layout"));

        host.click("exit_account_layout");
        assertNotNull(host.dialog());
        host.click("dlg_foot_bar_right_btn");
        assertEquals(LoginActivity.class, host.front().getClass());
        assertTrue(!AccountManager.isLoggedIn());

        // signed in again, the friend is listed once
        login(host);
        host.click("flow_query_account_tv");
        assertEquals(1, ((ListView) host.find("subaccount_listview")).getAdapter().getCount());
    }

    @Test
    public void nickname() {
        Host host = loggedIn();
        host.click("flow_query_account_tv");
        host.click("main_account_layout");
        assertEquals(AccountModifyActivity.class, host.front().getClass());
        host.type("nick_name_ed", "阿强");
        host.click("complete_btn");

        assertEquals(AccountManagerActivity.class, host.front().getClass());
        assertEquals("阿强", host.text("nick_name_tv"));
        assertEquals("阿强", AccountManager.readAccount().getNickName());
        host.back();
        assertEquals("阿强", host.text("nick_name"));
    }

    /** From the account centre: adds a friend number with the code the server sent to it. */
    private static void addFriend(Host host, String phone, String name) {
        host.click("sub_account_add_layout");
        assertEquals(SubAccountAddActivity.class, host.front().getClass());
        host.type("phone_number_et", phone);
        host.type("nick_name_et", name);
        host.click("get_smsverifycode_btn");
        host.type("sms_verify_code_et", TelephonyClient.getSentCode(PHONE, phone));
        host.click("add_subcard_confirm_btn");
    }

    /** From the account centre: asks a code for 13900139001 and submits a wrong one, which the screen refuses. */
    private static void submitWrongFriendCode(Host host) {
        host.click("sub_account_add_layout");
        host.type("phone_number_et", "13900139001");
        host.type("nick_name_et", "小王");
        host.click("get_smsverifycode_btn");
        host.type("sms_verify_code_et", "000000");
        host.click("add_subcard_confirm_btn");
        assertTrue(shown(host, "sms_error_tv"));
    }

    @Test
    public void addFriendNumber() {
        Host host = loggedIn();
        host.run("install com.tencent.mobileqq activity=com.tencent.mobileqq.activity.JumpActivity");
        host.click("flow_query_account_tv");
        submitWrongFriendCode(host);
        host.type("sms_verify_code_et", TelephonyClient.getSentCode(PHONE, "13900139001"));
        host.click("add_subcard_confirm_btn");
        // the share screen that follows: back from QQ, it asks for a rating
        host.click("QQ");
        host.back();
        assertEquals(GoodEvaluateGuideDialog.class, host.front().getClass());
        host.click("dlg_main_title_close_btn");
        host.click("add_subcard_cancel_btn");

        assertEquals(AccountManagerActivity.class, host.front().getClass());
        ListView friends = (ListView) host.find("subaccount_listview");
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals("小王", AccountManager.readAccount().getSubAccountData().get(1).getNickName());
        assertTrue(shown(host, "sub_account_add_layout"));
    }

    @Test
    public void wrongFriendCodeLeavesNoTimeout() {
        Host host = loggedIn();
        host.click("flow_query_account_tv");
        submitWrongFriendCode(host);
        host.waitSeconds(601);
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast(host.app.getString(R.string.subaccount_add_timeout_tips)));
    }

    @Test
    public void thirdFriendAcceptedFourthRefused() {
        Host host = loggedIn();
        host.click("flow_query_account_tv");
        addFriend(host, "13900139001", "小王");
        addFriend(host, "13900139002", "小李");

        assertEquals(AccountManagerActivity.class, host.front().getClass());
        assertEquals(3, ((ListView) host.find("subaccount_listview")).getAdapter().getCount());
        assertEquals(3, AccountManager.readAccount().getSubAccountData().size());
        assertTrue(!shown(host, "sub_account_add_layout"));
    }

    private static void openFriend(Host host, int position) {
        ListView friends = (ListView) host.find("subaccount_listview");
        friends.performItemClick(friends.getChildAt(position), position, position);
        host.settle();
        assertEquals(SubAccountManagerActivity.class, host.front().getClass());
    }

    @Test
    public void renameAndUnbindFriend() {
        Host host = loggedIn();
        host.click("flow_query_account_tv");
        openFriend(host, 0);
        host.type("nick_name_et", "老妈");
        host.click("save_subaccount_btn");
        assertEquals(AccountManagerActivity.class, host.front().getClass());
        assertEquals("老妈", AccountManager.readAccount().getSubAccountData().get(0).getNickName());

        openFriend(host, 0);
        host.click("del_subaccount_btn");
        host.click("dlg_foot_bar_right_btn");
        assertEquals(AccountManagerActivity.class, host.front().getClass());
        assertEquals(0, AccountManager.readAccount().getSubAccountData().size());
        assertEquals(0, ((ListView) host.find("subaccount_listview")).getAdapter().getCount());
    }

    @Test
    public void newUserGuide() {
        Host host = Host.launch();
        host.open("com.iflytek.mobiflow.NewUserGuideActivity", Collections.<String, String>emptyMap());
        assertEquals(NewUserGuideActivity.class, host.front().getClass());
        guidePages(host);
        host.click("login_btn");
        assertEquals(LoginActivity.class, host.front().getClass());
    }

    private static void guidePages(Host host) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("viewpager");
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        host.settle();
    }

    @Test
    public void versionUpdateFromSettings() {
        Host host = loggedIn();
        host.click("flow_query_setting_tv");
        host.click("set_update");
        host.waitSeconds(1);

        assertEquals(UpdateDialog.class, host.front().getClass());
        assertTrue(host.describe(), host.describe().contains("3.0.0"));
    }

    @Test
    public void loginErrors_emptyNumberMalformedNumberBadCode() {
        Host host = Host.launch();
        host.waitSeconds(3);
        host.type("account_ed", "23800138000");
        assertTrue(shown(host, "phone_error_tv"));
        assertTrue(!host.find("sms_verify_code_btn").isEnabled());

        host.type("account_ed", "");
        assertTrue(!shown(host, "phone_error_tv"));
        assertTrue(!host.find("sms_verify_code_btn").isEnabled());
        assertTrue(!host.find("login_btn").isEnabled());

        host.type("account_ed", PHONE);
        host.click("sms_verify_code_btn");
        host.type("sms_verify_code_ed", "12");
        host.click("login_btn");
        assertEquals(LoginActivity.class, host.front().getClass());
        assertEquals("验证码错误，请重新输入", host.text("sms_error_tv"));
        assertTrue(shown(host, "sms_error_tv"));
        assertTrue(!AccountManager.isLoggedIn());
    }
}
