/*
 * Runs the work behind network, clock, package and hotspot broadcasts, and serves settings reads
 * to other processes. Start commands with a non-null Intent and action are posted to a main-thread
 * Handler. The handler passes each one to TrafficMonitor, NetworkStateChecker, WifiNotifyClient,
 * WifiApShareHandler or PermissionManagerHolder, depending on the action. Binding returns a
 * SettingsBinder whose getters read SettingsManager, which is how BackgroundService learns the
 * login state.
 */
package com.iflytek.mobiflow.base.mutiprocess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import unnamed.Logger;
import unnamed.NetworkStateChecker;
import unnamed.PermissionManagerHolder;
import unnamed.SettingsManager;
import unnamed.TrafficMonitor;
import unnamed.WifiApShareHandler;
import unnamed.WifiNotifyClient;

public class ProcessCommunicateService extends Service
{
    private Context context;

    private ProcessCommunicateHandler handler;

    @Override
    public void onCreate()
    {
        Logger.debug("ProcessCommunicateService", "methodName: onCreate info: start");
        super.onCreate();

        context = this;
        // Created in onCreate, before any start command arrives, so onStartCommand can post to it
        // without a null check.
        handler = new ProcessCommunicateHandler();

        Logger.debug("ProcessCommunicateService", "methodName: onCreate info: end");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a SettingsBinder, whose methods are called over IPC.
        return new SettingsBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("ProcessCommunicateService", "methodName: onStartCommand info: start");

        // Unlike BackgroundService, illegal Intents are dropped here and never reach the handler.
        if ( !isLegalIntent(intent))
        {
            Logger.debug("ProcessCommunicateService", "onStartCommand intent or action is null");
        }
        else
        {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start or bind asks for it.
        return START_NOT_STICKY;
    }

    /**
     * 合法的Intent：Intent和Intent Action都不为null的为合法。
     * 
     * @return 1. 合法：true<br/>
     *         2. 非法：false
     */
    private boolean isLegalIntent(Intent intent)
    {
        return null != intent && null != intent.getAction();
    }

    /**
     * Messages are handled one at a time on the main looper, in the order the starts arrived.
     */
    class ProcessCommunicateHandler extends Handler
    {
        private ProcessCommunicateHandler()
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

                Logger.debug("ProcessCommunicateService", "system event action = " + action);

                // currentThreadTimeMillis is CPU time used by this thread, so the begin and end
                // logs measure processing time, not elapsed wall time.
                Logger.debug("ProcessCommunicateService", "begin:" + SystemClock.currentThreadTimeMillis());

                // A network change reaches all four components, in this order.
                if ("com.iflytek.mobiflow.ACTION_CONNECTION_CHANGED".equals(action))
                {//网络状态变更
                    TrafficMonitor.getInstance(context).onNetworkStateChanged();
                    NetworkStateChecker.getInstance(context).checkNetworkAndStartService();

                    WifiNotifyClient.getInstance(context).onNetworkChanged();// 通知或提示相关信息

                    WifiApShareHandler.getInstance(context).notifyShareStateChanged();
                }
                else if ("com.iflytek.mobiflow.ACTION_TIME_CLICK".equals(action))
                {//每分钟的时钟Tick
                    TrafficMonitor.getInstance(context).onTimeClick();
                }
                else if ("com.iflytek.mobiflow.ACTION_PACKAGE_REMOVE".equals(action))
                {//应用卸载成功
                    // The extra holds the package:<name> data string from BackgroundReceiver,
                    // passed on unchanged with the system action; permission data uses code 2 for
                    // removal.
                    TrafficMonitor.getInstance(context).updateInstalledApp(intent.getStringExtra("KEY_PACKAGE_NAME"), Intent.ACTION_PACKAGE_REMOVED);
                    //卸载PM信息
                    PermissionManagerHolder.getInstance().updatePermission(2, intent.getStringExtra("KEY_PACKAGE_NAME"));
                }
                else if ("com.iflytek.mobiflow.ACTION_PACKAGE_ADD".equals(action))
                {//应用安装成功
                    // Same as removal, but with ACTION_PACKAGE_ADDED and permission code 1.
                    TrafficMonitor.getInstance(context).updateInstalledApp(intent.getStringExtra("KEY_PACKAGE_NAME"), Intent.ACTION_PACKAGE_ADDED);
                    //安装PM信息
                    PermissionManagerHolder.getInstance().updatePermission(1, intent.getStringExtra("KEY_PACKAGE_NAME"));

                }
                else if("com.iflytek.mobiflow.ACTION_WIFI_AP_CONNECTION_CHANGED".equals(action))
                {//WiFi热点状态改变
                    WifiApShareHandler.getInstance(context).refreshDevices();
                }
                
                Logger.debug("ProcessCommunicateService", "end:" + SystemClock.currentThreadTimeMillis());
            }
        }

    }

    /**
     * Stub methods run on binder threads, not on the handler, so SettingsManager can be read at
     * the same time as main-thread work.
     */
    public class SettingsBinder extends IProcess.Stub
    {
        @Override
        public boolean getBoolean(String key, boolean defaultBoolean) throws RemoteException
        {
            Logger.debug("ProcessCommunicateService", "getIflyBooleanSetting， key = " + key);
            
            // The caller's default is passed through to SettingsManager; BackgroundService asks
            // for ISLOGIN with false.
            return SettingsManager.getInstance().getBoolean(key, defaultBoolean);
        }

        @Override
        public String getString(String key) throws RemoteException
        {
            Logger.debug("ProcessCommunicateService", "getIflyStringSetting， key = " + key);
            
            // Unlike the other getters, this one passes no default, so what a missing key returns
            // is up to SettingsManager.
            return SettingsManager.getInstance().getString(key);
        }

        @Override
        public long getLong(String key, long defaultLong) throws RemoteException
        {
            Logger.debug("ProcessCommunicateService", "getIflyLongSetting， key = " + key);
            
            return SettingsManager.getInstance().getLong(key, defaultLong);
        }
        
        @Override
        public int getInt(String key, int defaultInt) throws RemoteException
        {
            Logger.debug("ProcessCommunicateService", "getIflyIntSetting， key = " + key);
            
            return SettingsManager.getInstance().getInt(key, defaultInt);
        }
    }

}
