package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.mobiflow.query.QueryActivity;

import host.Host;
import host.HostRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.RequestDispatcher;

/** Background services, alarms, broadcasts and notifications. */
@RunWith(HostRunner.class)
public class ServiceJobsTest {

    @After
    public void tearDown() {
        RequestDispatcher.setDataFile(null);
    }

    /** Points the business server at a copy of its data whose plan for 13800138000 is total/used MB. */
    static void flowPlan(int total, int used) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/business-server.json")),
                StandardCharsets.UTF_8));
        data.put("flow", new JSONObject().put(AccountJobsTest.PHONE,
                new JSONObject().put("totalflow", total).put("usedflow", used)));
        File file = new File(System.getProperty("java.io.tmpdir"), "svc-business-" + total + "-" + used + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        RequestDispatcher.setDataFile(file);
    }

    static Notification notification(Host host, int id) {
        android.app.NotificationManager nm = (android.app.NotificationManager) host.app
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            if (sbn.getId() == id) {
                return sbn.getNotification();
            }
        }
        return null;
    }

    static String title(Notification n) {
        CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        return t == null ? null : t.toString();
    }

    static void tap(Host host, PendingIntent pi) throws Exception {
        pi.send();
        host.settle();
    }

    static int warningId() {
        return unnamed.AccountManager.readAccount().getUserId().hashCode();
    }

    @Test
    public void residentNotificationShowsLeftFlowAndButtonsOpenScreens() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.waitSeconds(5);

        Notification n = notification(host, 1002);
        assertNotNull(host.describe(), n);
        assertEquals("1.50G剩余流量", title(n));
        View v = n.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("1.50 G", ((android.widget.TextView) v.findViewById(R.id.single_notification_warning_text))
                .getText().toString());

        v.findViewById(R.id.single_notification_btn1_layout).performClick();
        host.settle();
        assertEquals(com.iflytek.mobiflow.safe.ui.CommonWifiActivity.class, host.front().getClass());
        v.findViewById(R.id.single_notification_btn2_layout).performClick();
        host.settle();
        assertEquals(com.iflytek.mobiflow.business.apshare.view.WifiAPShareActivity.class, host.front().getClass());
    }

    @Test
    public void usageWarningsAtEachLevel() throws Exception {
        flowPlan(1000, 850);
        Host host = Host.launch();
        AccountJobsTest.login(host);
        assertEquals("您本月套餐剩余流量已不足20%", title(notification(host, warningId())));

        calibrate(host, 1000, 950);
        assertEquals("您本月套餐剩余流量已不足10%", title(notification(host, warningId())));
        calibrate(host, 1000, 1000);
        assertEquals("您本月套餐流量余额不足10%", title(notification(host, warningId())));
        calibrate(host, 1000, 1100);
        assertEquals("您本月套餐流量已超出", title(notification(host, warningId())));
    }

    /** The user sets the month's figures by hand (手动校准). */
    static void calibrate(Host host, int total, int used) {
        host.click("flow_usage");
        host.type("et_total", String.valueOf(total));
        host.type("et_used", String.valueOf(used));
        host.click("dlg_foot_bar_right_btn");
        host.waitSeconds(1);
    }

    @Test
    public void hourlyAlarmQueriesFlowAndMonthNoticeShowsOncePerMonth() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        assertEquals("1.50", host.text("flow_left_content"));

        flowPlan(2048, 1024);
        host.waitSeconds(3700);
        assertEquals("1.00", host.text("flow_left_content"));

        // the month-end alarm goes off (it is set only on days 25-27)
        Intent end = new Intent(host.app, com.iflytek.mobiflow.base.mutiprocess.BackgroundService.class)
                .setAction("com.iflytek.mobiflow.ACTION_END_MONTH_OF_NOTIFYCATION");
        host.app.startService(end);
        host.settle();
        assertEquals("月末将至，敢不敢面对你的流量账单？", title(notification(host, 1009)));
        ((android.app.NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel(1009);
        host.app.startService(end);
        host.settle();
        assertNull(notification(host, 1009));
    }

    @Test
    public void packageAddedAndRemovedReachTrafficMonitor() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        unnamed.TrafficMonitor monitor = unnamed.TrafficMonitor.getInstance(host.app);
        monitor.getUidTrafficMap();
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.example.browser";
        pi.requestedPermissions = new String[] {"android.permission.INTERNET"};
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.uid = 10123;
        shadowOf(host.app.getPackageManager()).installPackage(pi);

        host.run("broadcast android.intent.action.PACKAGE_ADDED data=package:com.example.browser");
        assertEquals(Integer.valueOf(10123), monitor.getUidTrafficMap().get("com.example.browser"));

        host.run("broadcast android.intent.action.PACKAGE_REMOVED data=package:com.example.browser");
        assertEquals(Integer.valueOf(-1), monitor.getUidTrafficMap().get("com.example.browser"));
    }

    @Test
    public void connectivityChangeQueriesFlow() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        flowPlan(2048, 1024);
        host.waitSeconds(11); // queries are at least 10 s apart
        host.run("broadcast android.net.conn.CONNECTIVITY_CHANGE");
        host.waitSeconds(1);
        assertEquals("1.00", host.text("flow_left_content"));
    }

    @Test
    public void tapOnWarningOpensQueryScreen() throws Exception {
        flowPlan(1000, 850);
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.open("com.iflytek.mobiflow.about.AboutActivity", new java.util.HashMap<String, String>());
        tap(host, notification(host, warningId()).contentIntent);
        assertEquals(QueryActivity.class, host.front().getClass());
    }

    @Test
    public void tapWhenLoggedOutOpensLauncher() throws Exception {
        Host host = Host.launch();
        host.waitSeconds(3);
        host.app.startService(new Intent(host.app, com.iflytek.mobiflow.base.mutiprocess.BackgroundService.class)
                .setAction("com.iflytek.mobiflow.ACTION_BEGIN_MONTH_OF_NOTIFYCATION"));
        host.settle();
        Notification n = notification(host, 1007);
        assertEquals("新月新开始，迫不及待你的到来！", title(n));
        tap(host, n.contentIntent);
        assertEquals(SplashActivity.class, host.front().getClass());
    }

    @Test
    public void walletRemovedTakesItsItemOffTheServiceNotification() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        final unnamed.RemoteNotificationService[] remote = new unnamed.RemoteNotificationService[1];
        host.app.bindService(new Intent().setClassName(host.app, "com.iflytek.notification.service.NotificationService"),
                new android.content.ServiceConnection() {
                    @Override
                    public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
                        remote[0] = unnamed.RemoteNotificationService.Stub.asInterface(service);
                    }

                    @Override
                    public void onServiceDisconnected(android.content.ComponentName name) {
                    }
                }, android.content.Context.BIND_AUTO_CREATE);
        host.settle();
        java.util.List<com.iflytek.guardstationlib.notification.aidl.NotificationIntentData> actions =
                new java.util.ArrayList<>();
        actions.add(new com.iflytek.guardstationlib.notification.aidl.NotificationIntentData("BODY",
                "com.iflytek.mobiflow.notification.callback", "BODY", null));
        actions.add(new com.iflytek.guardstationlib.notification.aidl.NotificationIntentData("LEFT_BTN",
                "com.iflytek.mobiflow.notification.callback", "RECHARGE", "话费充值"));
        actions.add(new com.iflytek.guardstationlib.notification.aidl.NotificationIntentData("RIGHT_BTN",
                "com.iflytek.mobiflow.notification.callback", "BODY", "话费详情"));
        remote[0].postNotification(new com.iflytek.guardstationlib.notification.aidl.NotificationItem(1001,
                R.drawable.ic_notify_flow_logo, 50, 2, "话费余额 25.00元", "话费余额 25.00元", actions));
        host.settle();
        assertTrue(title(notification(host, 1001)).startsWith("话费余额 25.00元"));

        host.run("broadcast android.intent.action.PACKAGE_REMOVED data=package:com.example.other");
        assertNotNull(notification(host, 1001));
        host.run("broadcast android.intent.action.PACKAGE_REMOVED data=package:com.iflytek.mobiwallet");
        assertNull(notification(host, 1001));
        assertNotNull(notification(host, 1002));
    }

    @Test
    public void blcNoticeIsStoredAndPosted() throws Exception {
        blcNotices(notice(701, "2001", 0, 24));
        try {
            Host host = Host.launch();
            AccountJobsTest.login(host);
            host.waitSeconds(1);
            Notification n = notification(host, 701);
            assertNotNull(host.describe(), n);
            assertEquals("流量优惠", title(n));
            tap(host, n.contentIntent);
            assertEquals("http://flow.example/offer", host.handedOn().get(host.handedOn().size() - 1).getDataString());
        } finally {
            unnamed.UpdateChecker.setDataFile(null);
        }
    }

    @Test
    public void noticeOfOtherShowIdIsDroppedAndExpiredNoticeIsRemoved() throws Exception {
        blcNotices(notice(701, "2001", 9, 11), notice(702, "2002", 9, 11));
        try {
            Host host = Host.launch();
            AccountJobsTest.login(host);
            assertNotNull(notification(host, 701));
            assertNull(notification(host, 702));

            host.waitSeconds(3700);
            host.run("broadcast android.net.conn.CONNECTIVITY_CHANGE");
            assertNull(notification(host, 701));
            assertTrue(org.litepal.crud.DataSupport.findAll(
                    com.iflytek.mobiflow.base.blc.notice.BlcNotificationInfo.class).isEmpty());
        } finally {
            unnamed.UpdateChecker.setDataFile(null);
        }
    }

    @Test
    public void noticesWithoutShowIdOrWithBadTimeDoNotStopTheOthers() throws Exception {
        JSONObject noShowId = notice(701, "2001", 0, 24);
        noShowId.getJSONObject("extra").remove("showid");
        JSONObject badTime = notice(702, "2001", 0, 24);
        badTime.getJSONObject("extra").put("dstarttime", "bad");
        blcNotices(noShowId, badTime, notice(703, "2001", 0, 24));
        try {
            Host host = Host.launch();
            AccountJobsTest.login(host);
            host.waitSeconds(1);
            assertNotNull(host.describe(), notification(host, 703));
            assertNull(notification(host, 702));
        } finally {
            unnamed.UpdateChecker.setDataFile(null);
        }
    }

    /** A BLC notice of type 1001 shown from fromHour to toHour today (hours may pass 24). */
    static JSONObject notice(int msgId, String showId, int fromHour, int toHour) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        long midnight = day.getTimeInMillis();
        return new JSONObject().put("typeid", "1001").put("msgid", String.valueOf(msgId)).put("content", "本月流量包五折")
                .put("actionid", "3001").put("extra", new JSONObject().put("showid", showId)
                        .put("dstarttime", f.format(new java.util.Date(midnight + fromHour * 3600000L)))
                        .put("dendtime", f.format(new java.util.Date(midnight + toHour * 3600000L)))
                        .put("noticebartitle", "流量优惠").put("dcount", "2").put("openurl", "http://flow.example/offer"));
    }

    /** The BLC server's notices are these; the phone shows 10:00 today. */
    static void blcNotices(JSONObject... notices) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/blc-server.json")),
                StandardCharsets.UTF_8)).put("notices", new org.json.JSONArray(java.util.Arrays.asList(notices)));
        File file = new File(System.getProperty("java.io.tmpdir"), "svc-blc.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        unnamed.UpdateChecker.setDataFile(file);
        java.util.Calendar ten = java.util.Calendar.getInstance();
        ten.set(java.util.Calendar.HOUR_OF_DAY, 10);
        ten.set(java.util.Calendar.MINUTE, 0);
        android.os.SystemClock.setCurrentTimeMillis(ten.getTimeInMillis());
    }

    @Test
    public void pushTapsWithoutActionIdOpenNothing() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("broadcast com.iflytek.mobiflow.notification.callback.temp EXTRA_KEY_NEXT_ACTION=push");
        host.run("broadcast com.iflytek.mobiflow.notification.callback.temp EXTRA_KEY_NEXT_ACTION=feed_back_reply");
        assertEquals(QueryActivity.class, host.front().getClass());
        assertTrue(host.handedOn().isEmpty());
    }

    @Test
    public void pushThatIsNoFeedbackReplyShowsNothing() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("push {\"msg_id\":\"m2\",\"extra\":{\"feedback_id\":\"f1\",\"type\":\"user_reply\",\"content\":\"好的\"}}");
        assertNull(notification(host, 2002));
    }

    @Test
    public void downloadWithoutStorageIsRefusedAndFailedDownloadNotifies() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("open com.iflytek.suggest.DownloadAppActivity class_id=501 class_name=省流量必备");
        host.waitSeconds(2);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        host.click("setting_app_recommend_list_item_button");
        assertEquals("SD卡没有准备好", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(notification(host, unnamed.DownloadNotifier.NOTIFICATION_ID));

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        host.click("setting_app_recommend_list_item_button");
        android.app.DownloadManager dm = (android.app.DownloadManager) host.app
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        long downloadId = host.app.getSharedPreferences("app_downloads", android.content.Context.MODE_PRIVATE)
                .getLong("http://download.example/apps/com.UCMobile.apk", -1);
        shadowOf(shadowOf(dm).getRequest(downloadId)).setStatus(android.app.DownloadManager.STATUS_FAILED);
        host.app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        host.settle();
        assertTrue(host.describe(), notificationText(host, unnamed.DownloadNotifier.NOTIFICATION_ID).contains("下载失败"));
        host.back();
        tap(host, notification(host, unnamed.DownloadNotifier.NOTIFICATION_ID).contentIntent);
        assertEquals(com.iflytek.suggest.DownloadAppActivity.class, host.front().getClass());
    }

    @Test
    public void feedbackReplyNotifiesAndOpensFeedback() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("push {\"msg_id\":\"m1\",\"extra\":{\"feedback_id\":\"f1\",\"type\":\"dev_reply\",\"content\":\"已修复，谢谢\"}}");
        Notification n = notification(host, 2002);
        assertNotNull(host.describe(), n);
        tap(host, n.contentIntent);
        assertEquals(com.iflytek.mobiflow.business.feedback.FeedbackActivity.class, host.front().getClass());
    }

    @Test
    public void recommendedAppDownloadsWithNotificationAndInstallIsRecorded() throws Exception {
        Host host = Host.launch();
        AccountJobsTest.login(host);
        host.run("open com.iflytek.suggest.DownloadAppActivity class_id=501 class_name=省流量必备");
        host.waitSeconds(2);
        host.click("setting_app_recommend_list_item_button");
        int id = unnamed.DownloadNotifier.NOTIFICATION_ID;
        assertTrue(host.describe(), notificationText(host, id).contains("正在下载"));
        host.waitSeconds(2);
        assertTrue(host.describe(), notificationText(host, id).contains("下载成功，点击安装"));

        host.run("install com.UCMobile");
        assertNull(notification(host, id));
        assertEquals("完成任务“安装推荐应用”，获得20积分", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static String notificationText(Host host, int id) {
        Notification n = notification(host, id);
        if (n == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(String.valueOf(title(n)));
        sb.append(' ').append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (n.contentView != null) {
            View v = n.contentView.apply(host.app, new FrameLayout(host.app));
            collect(v, sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(' ').append(((android.widget.TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
