/*
 * Initialises the app's shared services once per process, in a fixed order. Every process sets up
 * storage naming, settings, the guard station with its BLC configuration, logging and flow display
 * data; BLC files go to a separate directory outside the main process. Only the main process
 * starts telephony flow tracking, permissions, gray-value statistics, account caches, hotspot
 * sharing, push and the async launcher. Every process then restores the last user, applies server
 * URLs, registers the plugin callback, checks for a version change, detects a new month and picks
 * the notification background style.
 */
package com.iflytek.mobiflow;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.guardstationlib.uninstall.UninstallOB;
import com.iflytek.mobiflow.backgroundservice.UmengFbService;
import com.iflytek.mobiflow.business.feedback.FeedbackActivity;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.litepal.LitePalApplication;

import unnamed.AccountManager;
import unnamed.AccountSettingManager;
import unnamed.AppAsyncLauncher;
import unnamed.AppInfo2;
import unnamed.AppStartup;
import unnamed.BackgroundTaskManager;
import unnamed.BlcManager;
import unnamed.EvaluateManager;
import unnamed.FeedbackEntry;
import unnamed.FixedValues;
import unnamed.FlowDisplayDataController;
import unnamed.Logger;
import unnamed.MonthResetEvent;
import unnamed.NotificationColorUtil;
import unnamed.PermissionAdapter;
import unnamed.PermissionCallback;
import unnamed.PermissionManagerHolder;
import unnamed.PluginCallback;
import unnamed.PluginManager;
import unnamed.PushDebugSwitch;
import unnamed.SettingsManager;
import unnamed.ServerUrls;
import unnamed.StatisticsLogger;
import unnamed.StoragePaths;
import unnamed.StorageInitializer;
import unnamed.TelephonyFlowManager;
import unnamed.TimeUtil;
import unnamed.VersionUpdateEntry;
import unnamed.WifiApShareHandler;

/**
 * @ClassName: MainApp
 * @Description: 入口App
 */
public class MainApp extends LitePalApplication {

    private boolean        initialized;
    private AppInfo2       guardStation;
    /**
     * Assigned at the start of onCreate; getApp returns null before that.
     */
    private static Application app;
    public static  boolean splashShown = false;
    /**
     * Gives the plugin framework this app's own launch intent; a failed lookup is logged and
     * yields null.
     */
    private PluginCallback pluginCallback = new PluginCallback() {

        @Override
        public void onPluginVersionCheck(boolean arg0) {
            Logger.info("MainApp", "onPluginVersionCheck result = " + arg0);
        }

        @Override
        public Intent getEnterPluginIntent() {
            Logger.info("MainApp", "getEnterPluginIntent");
            Intent packageIntent = null;
            try {
                packageIntent = getApplicationContext().getPackageManager()
                        .getLaunchIntentForPackage("com.iflytek.mobiflow");
            } catch (Exception e) {
                Logger.warn("", "get packageIntent failed");
            }
            return packageIntent;
        }

    };


    @Override
    public void onTerminate() {
        // 程序终止时候解除绑定
        if (PushAgent.getInstance(this).isEnabled()) {
            PushAgent.getInstance(this).disable();
        }
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        // Runs first, before super.onCreate and before initGuard uses StoragePaths.
        StoragePaths.setAppName("Flow");
        super.onCreate();
        app = this;
        // Logging is switched on or off before the first log line below is written.
        configureLogging();
        Logger.info("MainApp", "onCreate");
        // Computed once, it picks the BLC directory in initBlc and decides whether initServices
        // runs.
        boolean proFlg = isMainProcess();
        SettingsManager.init(this);
        initGuard(proFlg);
        Logger.init(this);
        FlowDisplayDataController.initialize(getApplicationContext());
        if (proFlg) {
            FlowDisplayDataController.getInstance();
            initServices();
        }
        AccountSettingManager.getInstance().restoreLastUser(this);
        AppStartup.init(this);
        ServerUrls.applyFlowWalletUrl();
        ServerUrls.applyResourceUrl();

        PluginManager.getInstance().registerCallback(pluginCallback);
        EvaluateManager.getInstance(this).checkVersionChange();
        saveResetMonth();
        configureNotification();
    }

    public static Application getApp() {
        return app;
    }

    /**
     * Three device models get a fixed value. On any other device the notification text colour is
     * compared with opaque black, and a similar colour means a white background. The result is
     * written to the same settings key on every launch, replacing the previous value.
     */
    private void configureNotification() {
        boolean isWhite;
        if ("YQ601".equals(Build.MODEL)) {
            isWhite = false;
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_NOTIFICATION_BACKGROUND_WHITE", isWhite);
        } else if ("vivo X1St".equals(Build.MODEL)) {
            isWhite = true;
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_NOTIFICATION_BACKGROUND_WHITE", isWhite);
        } else if ("vivo Y11i T".equals(Build.MODEL)) {
            isWhite = true;
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_NOTIFICATION_BACKGROUND_WHITE", isWhite);
        } else {
            int color = NotificationColorUtil.getNotificationTextColor(this);
            int defaultTextColor = Color.parseColor("#ff000000");
            isWhite = NotificationColorUtil.isSimilarColor(defaultTextColor, color);
            SettingsManager.getInstance().putBoolean("com.iflytek.mobi.IS_NOTIFICATION_BACKGROUND_WHITE", isWhite);
        }
    }

    /**
     * 初始化日志开关
     */
    private void configureLogging() {
        if(!isDebugEnv()) {
            Logger.setEnabled(false);
        } else {
            Logger.setEnabled(true);
        }
    }

    /**
     * Debug unless the fixed value is 3, 4 or 7; initPush uses the same three values to leave push
     * debugging off.
     */
    private boolean isDebugEnv() {
        return 3 != FixedValues.getFixedValue()
                && 4 != FixedValues.getFixedValue()
                && 7 != FixedValues.getFixedValue()
                ;
    }

    /**
     * Runs only in the main process. The stored gray value is applied to statistics first, so it
     * is in use before the background task reports a fresh one; a non-empty fresh value then
     * replaces both the stored and the active value.
     */
    private void initServices() {
        TelephonyFlowManager.getInstance(this);
        UninstallOB ob = new UninstallOB();
        ob.startWatching(this.getApplicationContext(), "http://www.sojump.com/jq/4234399.aspx");
        VersionUpdateEntry.getInstance(this.getApplicationContext()).registerEventListener();
        PermissionManagerHolder.init(this);
        // Permissions are requested only after the permission manager reports that it has finished
        // initialising.
        PermissionManagerHolder.getInstance().registerCallback(new PermissionCallback() {
            @Override
            public void onInit() {
                Logger.info("MainApp", "PermissionFactory onInit finish");
                PermissionAdapter.getInstance(app).requestPermissions();
            }
        });

        StatisticsLogger.getInstance().setGrayValue(SettingsManager.getInstance().getString("com.iflytek.mobi.GRAY_VALUE"));
        BackgroundTaskManager.getInstance(this).setGrayCallback(new BackgroundTaskManager.GrayCallback(){

            @Override
            public void onGetGrayCtrlSuccess(String grayInfo) {
                Logger.info("MainApp", "onGetGrayCtrlSuccess: grayInfo = " + grayInfo);
                if (!StringUtil.isEmpty(grayInfo)) {
                    SettingsManager.getInstance().putString("com.iflytek.mobi.GRAY_VALUE", grayInfo);
                    StatisticsLogger.getInstance().setGrayValue(grayInfo);
                }
            }
        });

        // Old account data is backed up before the main-account cache is initialised.
        AccountManager.backupOldAccount(getApplicationContext());

        Logger.info("MainApp", "执行新缓存初始化");
        AccountSettingManager.getInstance().initForMainAccount(this);

        WifiApShareHandler.getInstance(app).registerListener();
        AccountManager.checkForceCloseGrayVersion(this);

        initPush(this.getApplicationContext());
        AppAsyncLauncher launcher = new AppAsyncLauncher(this);
        launcher.launch();

    }


    /**
     * 初始化推送服务
     */
    private void initPush(Context context) {
        //初始化 UmDebug
        switch (FixedValues.getFixedValue()) {
            // Push debug output is turned on for every fixed value except 3, 4 and 7, matching
            // isDebugEnv.
            case 3:
            case 4:
            case 7:
                break;
            default:
                PushAgent.DEBUG = true;
                PushDebugSwitch.setEnabled(true);
        }

        PushAgent mPushAgent = PushAgent.getInstance(context);
        // The intent service class is set before onAppStart and enable are called.
        mPushAgent.setPushIntentServiceClass(UmengFbService.class);
        Logger.warn("MainApp", "Initial Push!");
        FeedbackEntry.getInstance(this).register(FeedbackActivity.class,true);
        PushAgent.getInstance(this).onAppStart();
        PushAgent.getInstance(this).enable();

    }

    /**
     * 初始化卫士站
     */
    private void initGuard(boolean pIsMainProcess) {
        // The initialized flag makes repeated calls on the same instance do nothing.
        if (!initialized) {
            StorageInitializer.init();
            File sdcardWorkDir = new File(StoragePaths.workDir);
            if (!sdcardWorkDir.exists()) {
                // mkdirs also creates missing parent directories; its return value is not checked.
                sdcardWorkDir.mkdirs();
            }

            guardStation = AppInfo2.create(this);
            guardStation.setGuardName("MolletGuard");
            guardStation.init(getResources().getConfiguration(), this);
            guardStation.getConfig().setProductId("100MobiFlow");
            // initBlc reads the BLC key and secret from guardStation's config, so it has to come
            // after the config setup above.
            initBlc(this, pIsMainProcess);
            // A BLC download starts only when the guard configuration has no token yet.
            if (StringUtil.isEmpty(guardStation.getConfig().getToken())) {
                BlcManager.getInstance(this).downloadBlc(this);
            }
            initialized = true;
        }
    }

    /**
     * The stored month defaults to the current one, so the very first launch posts no reset. When
     * the stored month differs from the current yyyyMM value, one MonthResetEvent is posted, and
     * the current value is written back in every case.
     */
    private void saveResetMonth() {
        String currentDateStr = TimeUtil.format("yyyyMM");
        // The first launch in a new month resets this month's used flow and last month's carried flow.
        if (!currentDateStr.equals(SettingsManager.getInstance().getString("com.iflytek.mobi.DEFAULT_RESET_MONTH", currentDateStr))) {
            EventBus.getDefault().post(new MonthResetEvent());
        }
        SettingsManager.getInstance().putString("com.iflytek.mobi.DEFAULT_RESET_MONTH", currentDateStr);
    }


    /**
     * 初始化 BLC
     */
    private void initBlc(Context pContext, boolean isMainProcess) {
        String localAppVersion = AppInfo2.getInstance(pContext).getVersionName();
        String blcFilePath = StoragePaths.getBlcDir(pContext);
        // Keeps a non-main process from sharing the main process's BLC files; a base directory D
        // becomes D/backblc.
        if (!isMainProcess) {
            // 非主进程使用单独的 blc 目录
            blcFilePath += "/backblc";
        }
        BlcManager.getInstance(pContext).init(blcFilePath, guardStation.getConfig().getBlcKey(),
                guardStation.getConfig().getBlcSecret(), localAppVersion, ServerUrls.getOssUrl(), ServerUrls.getLogUrl(),
                ServerUrls.getNoticeUrl(), isDebugEnv());
    }

    /**
     * Finds the running process whose pid is this one and reports main only when its name equals
     * the package name, ignoring case. A null activity manager, an empty package name, a null
     * process list or no matching pid all give false.
     */
    private boolean isMainProcess() {
        boolean result = false;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();
        if (null != mActivityManager && !TextUtils.isEmpty(packageName)) {
            if (null != mActivityManager.getRunningAppProcesses()) {
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    if (null != appProcess && appProcess.pid == pid) {
                        Logger.info("MainApp", "appProcess.processName:" + appProcess.processName
                                + "|appProcess.pid:" + appProcess.pid + "packageName:" + packageName);
                        if (appProcess.processName.equalsIgnoreCase(packageName)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
