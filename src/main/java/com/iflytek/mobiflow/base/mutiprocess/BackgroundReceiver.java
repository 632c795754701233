/*
 * Receives system and app broadcasts and turns each one into a service start, so the work runs in
 * ProcessCommunicateService or BackgroundService rather than inside onReceive. Each known action
 * is mapped to an app-defined action string on a fresh explicit Intent. Network changes go to both
 * services and also start MainService with task_type 1010. Package add and remove forward the
 * package data string, while login, logout and date changes go only to BackgroundService. A null
 * Intent, a null action or an unlisted action starts nothing.
 */
package com.iflytek.mobiflow.base.mutiprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.iflytek.mobiflow.backgroundservice.MainService;

import unnamed.Logger;

/**
 * App广播接收器：接收App相关的系统广播
 */
public class BackgroundReceiver extends BroadcastReceiver
{
    /**
     * Used only as the log tag.
     */
    private final String tag = "BackgroundReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (null == intent)
        {
            Logger.debug(tag, "null == intent");
            return;
        }
        
        if (null == intent.getAction())
        {
            Logger.debug(tag, "null == intent.getAction()");
            return;
        }
        
        Logger.debug(tag, "action: " + intent.getAction());

        String action = intent.getAction();

        // Both Intents are built up front, but each is started only in branches that set its
        // action; unused ones are dropped.
        Intent logicIntent = new Intent(context, ProcessCommunicateService.class);
        Intent xiaoyiIntent = new Intent(context, BackgroundService.class);

        // Network changes fan out to three services; the two Intents share one action string,
        // which each service's handler matches.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {//网络状态变更广播
            logicIntent.setAction("com.iflytek.mobiflow.ACTION_CONNECTION_CHANGED");
            context.startService(logicIntent);
            xiaoyiIntent.setAction("com.iflytek.mobiflow.ACTION_CONNECTION_CHANGED");
            context.startService(xiaoyiIntent);

            // A separate Intent, because MainService is driven by the task_type extra (1010 here)
            // rather than an action.
            Intent mainIntent = new Intent(context,MainService.class);
            mainIntent.putExtra("task_type", 1010);
            context.startService(mainIntent);
        }
        else if (Intent.ACTION_TIME_TICK.equals(action))
        {//每分钟发送的时钟Tick广播
            // The system delivers ACTION_TIME_TICK only to receivers registered at runtime, so
            // this branch fires through the instance BackgroundService registers, about once a
            // minute. The forwarded action is spelled TIME_CLICK, and ProcessCommunicateService
            // matches that exact spelling.
            logicIntent.setAction("com.iflytek.mobiflow.ACTION_TIME_CLICK");
            context.startService(logicIntent);
        }
        else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) 
        {//应用卸载成功
            logicIntent.setAction("com.iflytek.mobiflow.ACTION_PACKAGE_REMOVE");
            // The raw "package:" URI string is forwarded under the extra key
            // "KEY_PACKAGE_NAME".
            logicIntent.putExtra("KEY_PACKAGE_NAME", intent.getDataString());
            context.startService(logicIntent);
        } 
        else if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {//应用安装成功
            logicIntent.setAction("com.iflytek.mobiflow.ACTION_PACKAGE_ADD");
            // Same extra key as the removal branch, holding the package:<name> data string that
            // ProcessCommunicateService reads back by this key.
            logicIntent.putExtra("KEY_PACKAGE_NAME", intent.getDataString());
            context.startService(logicIntent);
        }
        else if ("com.iflytek.mobiflow.ACTION_LOG_IN".equals(action))
        {//用户登录
            // Login and logout are app-defined broadcasts; forwarding them lets BackgroundService
            // start or stop its query tasks on its handler.
            xiaoyiIntent.setAction("com.iflytek.mobiflow.ACTION_LOG_IN");
            context.startService(xiaoyiIntent);
        }
        else if ("com.iflytek.mobiflow.ACTION_LOG_OUT".equals(action))
        {//用户注销
            xiaoyiIntent.setAction("com.iflytek.mobiflow.ACTION_LOG_OUT");
            context.startService(xiaoyiIntent);
        }
        else if (Intent.ACTION_DATE_CHANGED.equals(action)) 
        {//日期变化广播
            // BackgroundService reacts to this by starting its notification tasks.
            xiaoyiIntent.setAction("com.iflytek.mobiflow.ACTION_DATE_CHANGED");
            context.startService(xiaoyiIntent);
        }
        else if("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action))
        {//WiFi热点状态改变
            // The hotspot action is matched by its literal string; only ProcessCommunicateService
            // is told, and it refreshes its device list.
            logicIntent.setAction("com.iflytek.mobiflow.ACTION_WIFI_AP_CONNECTION_CHANGED");
            context.startService(logicIntent);
        }
    }
}
