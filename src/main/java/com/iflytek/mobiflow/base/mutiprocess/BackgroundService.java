/*
 * Keeps the app's background work running. On creation it tries to become a foreground service on
 * older Android, binds ProcessCommunicateService to read shared settings, registers a
 * BackgroundReceiver for clock and login broadcasts, and starts the scheduled tasks held by
 * BackgroundTaskManager2. Each start command is posted to a Handler on the main thread, and that
 * includes commands forwarded by BackgroundReceiver. The handler dispatches on the Intent action
 * to network, login, logout, date, month-notification and task-restart logic. The settingsService
 * proxy is shared state: it is null until the binding connects and after a disconnect, and paths
 * that need it rebind instead of proceeding. On destruction the service tears these down and
 * starts itself again.
 */
package com.iflytek.mobiflow.base.mutiprocess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.iflytek.guardstationlib.media.MobiGuardMediaType;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;

import java.lang.reflect.Method;
import java.util.Calendar;

import unnamed.AccountManager;
import unnamed.AlarmScheduler;
import unnamed.AppInfo2;
import unnamed.AppStateUtils;
import unnamed.DeviceInfoUtil;
import unnamed.BackgroundTaskManager2;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.NoticeIdCreator;
import unnamed.SettingsManager;

/**
 * App后台服务：<p>
 * 
 * <pre>
 * 1、启动其他Service；(目前仅启动ProcessCommunicateService)
 * 2、设置App相关的定时任务；
 * 3、处理App相关的系统广播。
 * </pre>
 */
public final class BackgroundService extends Service
{
    /**
     * Set only by the pre-API-18 foreground path and null otherwise, which is why
     * stopForegroundCompat checks it.
     */
    private NotificationManager notificationManager;

    private Context context;

    private BackgroundServiceHandler handler;

    private BackgroundTaskManager2 taskManager;

    /**
     * When true, each month-notification branch shows its notice even if one was already shown
     * this month.
     */
    private boolean forceNotify = false;

    private BackgroundReceiver receiver;

    /**
     * Tracks whether receiver is registered, so a second registration is skipped and onDestroy
     * knows whether to unregister.
     */
    private boolean registered;

    /**
     * Remote proxy to ProcessCommunicateService's SettingsBinder; assigned in onServiceConnected
     * and cleared in onServiceDisconnected.
     */
    private IProcess settingsService;

    /**
     * Computed once per process from a fixed key, so starting and stopping the foreground
     * notification use the same id.
     */
    public static final int foregroundNotificationId = NoticeIdCreator.createNoticeId("mutiprocess.FOREGROUND_NOTIFICATION");

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means other components can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.info("BackgroundService", "onCreate");

        context = this;

        Logger.debug("BackgroundService", "发送常驻通知");

        // The handler is created before the binding and the receiver because onStartCommand and
        // onServiceConnected both post to it; it is built here on the main thread, so it runs on
        // the main looper.
        handler = new BackgroundServiceHandler();
        registered = false;

        startForegroundCompat();

        bindSettingsService();

        registerTimeReceiver();

        // Must be assigned before initTasks, which reads this field directly.
        taskManager = BackgroundTaskManager2.getInstance(this);

        initTasks();

    }

    private void initTasks()
    {
        // Starts the fixed schedules first; handleOperatorState then adds the query tasks only
        // when a user is logged in.
        taskManager.startOneDayTask();

        taskManager.startAttributionCheckTask();

        taskManager.startOneAtOneClockTask();

        handleOperatorState();
    }

    private void resetTasks()
    {
        // Stops every task through the singleton; the restart action follows this with initTasks
        // so the schedules are rebuilt from scratch.
        BackgroundTaskManager2.getInstance(context).stopAllTasks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("BackgroundService", "onStartCommand");

        // An illegal Intent is only logged and is still posted below; the handler's instanceof
        // check drops a null Intent, and an Intent with a null action matches no branch.
        if ( !isLegalIntent(intent))
        {
            Logger.debug("BackgroundService", "onStartCommand intent is null or not legal");
        }

        // Each start also retries the binding if the proxy is missing, for example after
        // ProcessCommunicateService's process has gone.
        if (settingsService == null)
        {
            bindSettingsService();
        }

        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // Handing the Intent to the handler makes commands run one at a time, in arrival order, on
        // the main thread.
        handler.sendMessage(msg);

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * 合法的Intent：Intent和Intent Action都不为null的为合法。
     * 
     * @return 1. 合法：true<br/>
     *         2. 非法：false
     */
    private boolean isLegalIntent(Intent intent)
    {
        return (null != intent) && (null != intent.getAction());
    }
    
    private void bindSettingsService()
    {
        Intent settingsServiceIntent = new Intent(BackgroundService.this,ProcessCommunicateService.class);

        // BIND_AUTO_CREATE creates ProcessCommunicateService if it is not running; the result
        // arrives later in settingsConnection, not here.
        bindService(settingsServiceIntent, settingsConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.debug("BackgroundService", "onDestroy");

        stopForegroundCompat();

        unbindService(settingsConnection);

        // Unregister only if registerTimeReceiver ran, since unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (registered)
        {
            getApplicationContext().unregisterReceiver(receiver);
        }

        // 被销毁后重新拉起自身
        Intent intent = new Intent();
        intent.setClass(this, BackgroundService.class);
        // Starting itself from onDestroy makes the system create a new instance, which runs
        // onCreate and all of its setup again. Where background starts are not allowed,
        // startService throws IllegalStateException; it is logged so the rest of the teardown
        // still runs.
        try
        {
            startService(intent);
        }
        catch (IllegalStateException e)
        {
            Logger.error("BackgroundService", e.toString());
        }

        // Only the hourly and query tasks are stopped; the daily, attribution and one-o'clock
        // tasks keep their schedules.
        BackgroundTaskManager2.getInstance(context).stopOneHourQueryTask();
        BackgroundTaskManager2.getInstance(context).stopQueryTasks();
    }

    /**
     * 启动服务，提升前台优先级
     */
    private void startForegroundCompat()
    {
        // 4.3版本以上不处理
        if(AppInfo2.getSdkVersion() > 17)
        {
            // Any SDK above 17 only logs; for example SDK 17 takes the reflective path below,
            // while SDK 18 stops here.
            Logger.debug("BackgroundService", "startForeground | android 4.3 not support");
        }
        else
        {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Class<?>[] mSetForegroundSignature = new Class[] { int.class, Notification.class };
            Method mStartForeground = null;
            try
            {
                // Looked up by reflection with the (int, Notification) signature; a failed lookup
                // leaves it null, and the service simply stays in the background.
                mStartForeground = BackgroundService.class.getMethod("startForeground", mSetForegroundSignature);
            }
            catch (Exception e)
            {
                Logger.error("BackgroundService", "", e.fillInStackTrace());
            }

            Notification notification = new Notification();
            if (mStartForeground != null)
            {
                Object[] mStartForegroundArgs = new Object[] { foregroundNotificationId, notification };
                try
                {
                    // The blank Notification is attached to the foreground state and also posted
                    // under the same id; if either call throws, the id is cancelled so no stray
                    // notice remains.
                    mStartForeground.invoke(BackgroundService.this, mStartForegroundArgs);
                    notificationManager.notify(foregroundNotificationId, notification);
                }
                catch (Exception e)
                {
                    Logger.error("BackgroundService", "", e.fillInStackTrace());
                    notificationManager.cancel(foregroundNotificationId);
                }
            }
        }
    }

    /**
     * 去除前台。
     */
    private void stopForegroundCompat()
    {
        // 4.3版本以上不处理
        if(AppInfo2.getSdkVersion() > 17)
        {
            Logger.debug("BackgroundService", "startForeground | android 4.3 not support");
        }
        else
        {
            Class<?>[] mStartForegroundSignature = new Class[] { boolean.class };
            try
            {
                // Calls stopForeground(true), which also removes the foreground notification; the
                // finally block cancels the id again whether or not reflection succeeded.
                Method mStopForeground = BackgroundService.class.getMethod("stopForeground", mStartForegroundSignature);
                Object[] mStopForegroundArgs = new Object[1];
                mStopForegroundArgs[0] = Boolean.TRUE;
                mStopForeground.invoke(this, mStopForegroundArgs);
            }
            catch (Exception e)
            {
                Logger.error("BackgroundService", "", e.fillInStackTrace());
            } finally {
                if(notificationManager != null)
                    notificationManager.cancel(foregroundNotificationId);
            }
        }
    }

    /**
     * 注册时钟及登录状态广播
     */
    private void registerTimeReceiver()
    {
        Logger.debug("BackgroundService", "registListener mRegistFlag = " + registered);
        // Only the first call registers; later calls just log the flag.
        if (!registered)
        {
            receiver = new BackgroundReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction("com.iflytek.mobiflow.ACTION_LOG_IN");
            filter.addAction("com.iflytek.mobiflow.ACTION_LOG_OUT");

            // Priority matters only for ordered broadcasts, where it places this receiver first.
            filter.setPriority(Integer.MAX_VALUE);

            // The receiver is registered on the application context and is unregistered in
            // onDestroy.
            if (Build.VERSION.SDK_INT >= 26)
            {
                // RECEIVER_NOT_EXPORTED limits delivery to system broadcasts and ones from this
                // app, which still covers ACTION_TIME_TICK and the app's own login and logout
                // actions.
                getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                getApplicationContext().registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }

    private void handleNetworkChanged()
    {
        // Only a mobile data connection counts; Wi-Fi alone falls into the disconnected branch and
        // cancels task alarm 1004.
        if (NetworkUtil.isMobileConnected(context))
        {
            Logger.debug("BackgroundService", " Mobile NetWork State CONNECTED");

            if (settingsService == null)
            {
                Logger.debug("BackgroundService", "handleNetworkChanged: mService is null");
                // With no proxy this change only rebinds; once connected, onServiceConnected's
                // login check can reach handleOperatorState and start the hourly task then.
                bindSettingsService();
            }
            else
            {
                String operator = AccountManager.getUserOperator();
                // The operator name must contain 移动; a null or different operator leaves the
                // hourly task unstarted here.
                if (operator != null && operator.contains("移动"))
                {
                    BackgroundTaskManager2.getInstance(context).startOneHourQueryTask();
                }
            }
        }
        else
        {
            Logger.debug("BackgroundService", "Mobile NetWork State DISCONNECTED");
            AlarmScheduler.cancelTaskAlarm(context, 1004);
        }
    }

    private void handleOperatorState()
    {
        // Logged-out users get no query tasks; a logged-in user whose operator contains 移动 gets
        // both the query tasks and the hourly task.
        if (AccountManager.isLoggedIn())
        {
            BackgroundTaskManager2.getInstance(context).startQueryTasks();
            String operator = AccountManager.getUserOperator();
            if (operator != null&& operator.contains("移动"))
            {
                BackgroundTaskManager2.getInstance(context).startOneHourQueryTask();
            }
        }
    }

    private ServiceConnection settingsConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // asInterface wraps the raw binder in the IProcess proxy used for cross-process
            // settings reads.
            settingsService = IProcess.Stub.asInterface(service);

            Logger.debug("BackgroundService", "onServiceConnected："+settingsService);
            
            //连接成功后确认一下登录状态
            try
            {
                // Reads ISLOGIN from the other process's settings, defaulting to false. When true,
                // a synthetic LOG_IN Intent is posted, and since the proxy is now set, the handler
                // calls handleOperatorState.
                if (settingsService.getBoolean("ISLOGIN", false))
                {
                    Logger.debug("BackgroundService", "is login");
                    Message msg = handler.obtainMessage();
                    msg.obj = new Intent("com.iflytek.mobiflow.ACTION_LOG_IN");
                    handler.sendMessage(msg);
                }
            }
            catch (RemoteException e)
            {
                Logger.error("BackgroundService", e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Logger.debug("BackgroundService", "onServiceDisconnected");

            // Clearing the proxy makes the next start command, network change or login rebind.
            settingsService = null;
        }
    };

    /**
     * Runs on the main looper, so network, login and notification handling never overlap and
     * should stay short.
     */
    class BackgroundServiceHandler extends Handler
    {
        private BackgroundServiceHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (msg.obj instanceof Intent)
            {
                Intent intent = (Intent) msg.obj;

                String action = intent.getAction();
                
                Logger.debug("BackgroundService", "system event action = " + action);

                if ("com.iflytek.mobiflow.ACTION_CONNECTION_CHANGED".equals(action))
                {
                    handleNetworkChanged();
                }
                else if ("com.iflytek.mobiflow.ACTION_LOG_IN".equals(action))
                {// 登录成功，判断是否需要查询流量
                    // Without a proxy the login is not handled directly; rebinding leads to
                    // onServiceConnected, which rechecks ISLOGIN and posts the login again.
                    if (settingsService == null)
                    {
                        Logger.error("BackgroundService", "ServiceHandler: mService is null");
                        bindSettingsService();
                    }
                    else
                    {
                        handleOperatorState();
                    }
                }
                else if ("com.iflytek.mobiflow.ACTION_LOG_OUT".equals(action)) 
                {// 用户注销登录，停止查询
                    // Logout stops only the hourly and query tasks, the same pair onDestroy stops.
                    BackgroundTaskManager2.getInstance(context).stopOneHourQueryTask();
                    BackgroundTaskManager2.getInstance(context).stopQueryTasks();
                } 
                else if ("com.iflytek.mobiflow.ACTION_DATE_CHANGED".equals(action))
                {
                    BackgroundTaskManager2.getInstance(context).startNotificationTasks();
                }
                else if ("com.iflytek.mobiflow.ACTION_BEGIN_MONTH_OF_NOTIFYCATION".equals(action))
                {//新月初
                    // Each month notice is shown at most once per calendar month. The stored value
                    // is the zero-based Calendar.MONTH of the last showing, and the default -1
                    // never equals 0 to 11, so the first run always shows. For example, stored 4
                    // and current month 5 shows the notice and stores 5; a second trigger in month
                    // 5 is skipped.
                    if (forceNotify
                            || SettingsManager.getInstance().getInt("BackgroundTaskManager.BEGIN_MONTH_OF_NOTIFYCATION", -1) != Calendar.getInstance().get(Calendar.MONTH))
                    {
                        BackgroundTaskManager2.getInstance(context).showNotification(1007,
                                R.drawable.ic_notify_default,
                                "新月新开始，迫不及待你的到来！",
                                getActionText(),
                                DKeyValue.KEY_FT08001_FT09005_D_TYPE.yc,
                                MobiGuardMediaType.MONTH_BEGIN);

                        // Saved only after showNotification returns, so if that call throws, the
                        // month stays unrecorded and the next trigger tries again.
                        SettingsManager.getInstance().putInt("BackgroundTaskManager.BEGIN_MONTH_OF_NOTIFYCATION", Calendar.getInstance().get(Calendar.MONTH));
                    }
                }
                else if ("com.iflytek.mobiflow.ACTION_MIDDLE_MONTH_OF_NOTIFYCATION".equals(action))
                {//月中
                    if (forceNotify
                            || SettingsManager.getInstance().getInt("BackgroundTaskManager.MIDDLE_MONTH_OF_NOTIFYCATION", -1) != Calendar.getInstance().get(Calendar.MONTH))
                    {
                        // Same once-a-month rule under its own key, so the middle-of-month notice
                        // is tracked separately from the start and end notices.
                        BackgroundTaskManager2.getInstance(context).showNotification(1008,
                                R.drawable.ic_notify_default,
                                "好久不见，你的流量还好吗？",
                                getActionText(),
                                DKeyValue.KEY_FT08001_FT09005_D_TYPE.yz,
                                MobiGuardMediaType.MONTH_MID);

                        SettingsManager.getInstance().putInt("BackgroundTaskManager.MIDDLE_MONTH_OF_NOTIFYCATION", Calendar.getInstance().get(Calendar.MONTH));
                    }
                }
                else if ("com.iflytek.mobiflow.ACTION_END_MONTH_OF_NOTIFYCATION".equals(action))
                {//月底
                    if (forceNotify
                            || SettingsManager.getInstance().getInt("BackgroundTaskManager.END_MONTH_OF_NOTIFYCATION", -1) != Calendar.getInstance().get(Calendar.MONTH))
                    {
                        // The third independent key; the three notices pass their own ids, 1007,
                        // 1008 and 1009.
                        BackgroundTaskManager2.getInstance(context).showNotification(1009,
                                R.drawable.ic_notify_default,
                                "月末将至，敢不敢面对你的流量账单？",
                                getActionText(),
                                DKeyValue.KEY_FT08001_FT09005_D_TYPE.ym,
                                MobiGuardMediaType.MONTH_END);

                        SettingsManager.getInstance().putInt("BackgroundTaskManager.END_MONTH_OF_NOTIFYCATION", Calendar.getInstance().get(Calendar.MONTH));
                    }
                }else if ("com.iflytek.mobiflow.ACTION_RESTART_ALARM_TASK".equals(action))
                {
                    Logger.info("BackgroundService", "ProcessConstant.ACTION_RESTART_ALARM_TASK");
                    // resetTasks runs first, so every task, including ones initTasks does not
                    // start, is stopped before the schedules are rebuilt.
                    resetTasks();
                    initTasks();
                }
            }
        }

        /**
         * Picks the second line of each month notice from the current operator name: a name
         * AppStateUtils.isMobileOperator accepts gives the detail prompt, and anything else gives
         * the general tip.
         */
        private String getActionText()
        {
            // The action text depends on the SIM operator.
            return AppStateUtils.isMobileOperator(DeviceInfoUtil.getOperatorName(getApplication())) ? "点击播报详情" : "灵犀流量达人小叮咛";
        }
    }
}
