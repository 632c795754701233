/*
 * Posts and cancels notifications either locally through CampaignManager or through a bound
 * FlowSingleNotificationService, choosing per call: SDK 16 or higher without MIUIHelper.isMIUI()
 * uses the service, anything else the local manager. The constructor starts and binds the service;
 * serviceConnection fills remoteService, which service-path posts and cancels read. A service post
 * with no connection or a RemoteException rebinds and queues a handler message that posts again 5
 * seconds later. release() stops pending retries through released and unbinds.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.notification.service.FlowSingleNotificationService;
import com.iflytek.permission.system.MIUIHelper;

import java.util.ArrayList;

/**
 * 通知辅助类，处理针对通知的相关的逻辑
 */
public class NotificationHelper2
{
    // 本地通知管理器
    private CampaignManager localManager;

    /**
     * Holds the application context taken in the constructor; it is used to start, bind and unbind
     * the service.
     */
    private Context context;
    /** 服务是否已绑定 */
    private boolean bound;
    /** 远程服务 */
    private RemoteNotificationService remoteService;
    private static final String TAG = "NotificationHelper";
    /** 消息处理类 BEGIN */
    /** 重新绑定服务 */
    private static final int MSG_RE_BIND_SERVICE = 1;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this helper must
     * be created on a thread with a Looper, such as the main thread, or Handler() throws.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // After release() queued retries are ignored, since the service has been unbound and
            // remoteService cleared.
            if (released)
            {
                return;
            }
            switch (msg.what)
            {
                case MSG_RE_BIND_SERVICE:
                    Logger.info(TAG, "mHandler,重新绑定服务发送");
                    // Removing the remaining retry messages collapses a burst into one post: three
                    // failed posts within 5 seconds queue three messages, but the first to run
                    // clears the other two.
                    handler.removeMessages(MSG_RE_BIND_SERVICE);
                    // If the service is still not connected after the delay, nothing is posted and
                    // no further retry is scheduled.
                    if (remoteService != null)
                    {
                        try
                        {
                            // The item is rebuilt from FlowDisplayDataStore's main display data
                            // rather than read from msg.obj, so the post carries the latest stored
                            // data.
                            FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
                            NotificationItem notiItem = NotificationHelper.buildFlowNotification(data);
                            Logger.debug(TAG, "data!= null获取数据，发送通知");
                            Logger.debug(TAG, "MSG_RE_BIND_SERVICE " + notiItem.toString());
                            remoteService.postNotification(notiItem);
                        }
                        catch (RemoteException e)
                        {
                            Logger.debug(TAG, e.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };
    /** 消息处理类 END */

    /** 服务连接器 BEGIN */

    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Logger.debug(TAG, "onServiceDisconnected!");
            // With remoteService null, later posts take the retry path until the system reconnects.
            remoteService = null;
            // bound stays true: the binding remains registered and must still be unbound in release().
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Logger.debug(TAG, "onServiceConnected!");
            // From here on postNotificationByService and cancelById go through this proxy instead
            // of the retry or log-only paths.
            remoteService = RemoteNotificationService.Stub.asInterface(service);
            // 未登录时取消ID为1002的通知
            if (!AccountManager.isLoggedIn())
            {
                cancelById(1002);
            }
            // bindRemoteService has already set bound before binding; setting it here keeps it
            // true on every connection.
            bound = true;
        }
    };
    /** 服务连接器 END */

    /**
     * 是否已经被销毁，发送通知时，缓存数据是延迟处理的
     */
    private boolean released = false;

    /**
     * @param context
     */
    public NotificationHelper2(Context context)
    {
        // CampaignManager is fetched with the caller's context, while the context field is
        // narrowed to the application context.
        localManager = CampaignManager.getInstance(context);
        this.context = context.getApplicationContext();
        // 如果当前版本支持服务机制，需要启动服务，并进行服务绑定
        if (isRemoteSupported())
        {
            // 如果服务未启动
            if (getServiceRunState("com.iflytek.notification.service.FlowSingleNotificationService") == 0)
            {
                // 日志记录
                Logger.debug(TAG, "servrce,not,existed!");
                Intent intent = new Intent(this.context, FlowSingleNotificationService.class);
                // Starting as well as binding means unbindService in release() does not stop it,
                // because a started service runs until it is stopped.
                this.context.startService(intent);
            }

            // 绑定服务
            bindRemoteService();
        }
    }

    public void release()
    {
        // The flag is set before unbinding so any retry message already queued finds it and
        // returns.
        this.released = true;
        // 解绑远程通知服务
        unbindRemoteService();
    }

    /**
     * 显示本地通知并上传通知统计信息
     * 
     * @param pContext
     * @param id
     * @param item
     * @param pType
     */
    public static void showNotification(final Context pContext, final int id, final Notification item,
            final DKeyValue.KEY_FT08001_FT09005_D_TYPE pType)
    {
        // Works without an instance or a bound service: the notification always goes through the
        // CampaignManager for pContext, whatever the SDK level, and the type is then reported.
        CampaignManager controller = null;
        controller = CampaignManager.getInstance(pContext);
        // 显示通知
        controller.show(id, item);
        // 处理通知统计
        reportNotificationType(pContext, pType);
    }

    /**
     * 根据ID取消通知
     * 
     * @param pContext
     * @param id
     */
    public static void cancelNotification(final Context pContext, final int id)
    {
        // Like showNotification, always cancels locally, whatever the SDK level.
        CampaignManager controller = CampaignManager.getInstance(pContext);
        // 取消通知
        controller.cancel(id);
    }

    /**
     * 根据ID取消通知
     * 
     * @param id
     */
    public void cancelById(final int id)
    {
        // 如果系统版本是4.1以上，并且不是米柚系统，则使用远程服务cancel的方式
        if (Integer.parseInt(Build.VERSION.SDK) >= 16)
        {
            try
            {
                // 如果是米柚系统
                if (MIUIHelper.getInstance().isMIUI())
                {
                    Logger.debug(TAG, "miui系统，取消服务，id：" + id);
                    // Cancels locally here because postNotification also posts locally on this
                    // system, so the notification lives in localManager.
                    localManager.cancel(id);
                }
                else
                {
                    if (remoteService != null)
                    {
                        // When remoteService is null the cancel is only logged: it is neither
                        // retried nor done through localManager.
                        remoteService.cancelNotification(id);
                    }
                    else
                    {
                        // 日志记录
                        Logger.debug(TAG, "wallet,远程服务调用异常，取消失败!");
                    }
                }
            }
            catch (RemoteException e)
            {
                // 日志记录
                Logger.debug(TAG, "远程服务调用异常，取消失败!");
            }
        }
        // 如果系统版本是4.1以下，直接使用本地的cancel的方式
        else
        {
            localManager.cancel(id);
        }
    }

    /**
     * @param item
     */
    public void postNotification(final NotificationItem item)
    {
        if (item == null)
        {
            // A null item is logged and ignored before any branch is chosen.
            Logger.debug(TAG, "发送合并通知的内容为空！");
            return;
        }
        // 如果当前系统版本是4.1+，需要分解判断
        if (Integer.parseInt(Build.VERSION.SDK) >= 16)
        {
            // 米柚系统处理
            if (MIUIHelper.getInstance().isMIUI())
            {
                // 日志记录
                Logger.debug(TAG, "检测到系统是MIUI，发送不合并通知");
                postLocalNotification(item);
            }
            // 其他4.1以上的系统直接使用远程服务的方式
            else
            {
                postNotificationByService(item);
            }
        }
        // 如果当前系统版本是4.1以下，使用本地的方式
        else
        {
            postLocalNotification(item);
        }
    }

    /**
     * 调用本地方式
     * 
     * @param item
     */
    private void postLocalNotification(final NotificationItem item)
    {
        // The local path builds the Notification here with NotificationFactory2, using the item's
        // own icon, and shows it under the item's id.
        Notification notification = NotificationFactory2.createNotification(context, item.getIcon(), item);
        localManager.cancel(item.getId());
        localManager.show(item.getId(), notification);
    }

    /**
     * 调用服务方式
     * 
     * @param item
     */
    private void postNotificationByService(final NotificationItem item)
    {
        if (item == null)
        {
            Logger.debug(TAG, "method postNotificationByService item == null");
            return;
        }

        try
        {
            // 日志记录
            Logger.debug(TAG, "wallet,远程服务不为空，发送通知!");
            // 如果当前服务不为空直接运行，否则重新开启服务并绑定
            if (remoteService != null)
            {
                      // A RemoteException from this call, for instance when the service process
                      // has died, is caught below and takes the same retry path as a null
                      // remoteService.
                      remoteService.postNotification(item);
            }
            else
            {
                // 日志记录
                Logger.debug(TAG, "wallet,远程服务调用异常，发送失败!");
                // 重新绑定服务，5秒后发送通知
                retryPostNotification(item);
            }
        }
        catch (RemoteException e)
        {
            // 日志记录
            Logger.debug(TAG, "远程服务调用异常，发送失败!");
            // 重新绑定服务，5秒后发送通知
            this.retryPostNotification(item);
        }

    }

    /**
     * Service state 1 or 2 counts as running, so only 0 starts it; bindRemoteService does nothing
     * while bound is still true, which includes the state after onServiceDisconnected.
     */
    public void ensureServiceRunning()
    {
        // 如果服务未启动
        if (getServiceRunState("com.iflytek.notification.service.FlowSingleNotificationService") == 0)
        {
            // 启动服务
            Intent intent = new Intent(this.context, FlowSingleNotificationService.class);
            this.context.startService(intent);
        }
        this.bindRemoteService();
    }

    /**
     * 重新绑定服务，5秒后发送通知
     * 
     * @param item
     */
    private void retryPostNotification(final NotificationItem item)
    {
        // 重新绑定服务
        ensureServiceRunning();
        // 发送报文
        Message msg = handler.obtainMessage(MSG_RE_BIND_SERVICE);
        msg.obj = item;
        Logger.debug(TAG, "rePostNotification " + item.toString());
        // The 5000 ms delay gives the bind time to complete and onServiceConnected time to set
        // remoteService before the post is tried again.
        handler.sendMessageDelayed(msg, 5000);
    }

    /**
     * 服务绑定操作
     */
    private void bindRemoteService()
    {
        if (!bound)
        {
            Logger.debug(TAG, "bindService!");
            Intent intent = new Intent(this.context, FlowSingleNotificationService.class);
            // bound is set before bindService so a second call before onServiceConnected does not
            // bind a second time.
            this.bound = true;
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解除服务绑定
     */
    private void unbindRemoteService()
    {
        if (this.bound)
        {
            // Guarded by bound because unbindService throws IllegalArgumentException for a
            // connection that is not registered.
            this.context.unbindService(this.serviceConnection);
            Logger.debug(TAG, "unbindService!");
            // Cleared by hand because onServiceDisconnected is not called for an explicit unbind.
            this.remoteService = null;
            this.bound = false;
        }
    }

    /**
     * 判断服务是否启动
     * <p>
     * 0:服务不存在,1:非本应用服务,2:本应用服务
     */
    @SuppressWarnings("deprecation")
    public int getServiceRunState(String className)
    {
        // 获取系统管理器
        ActivityManager manager = (ActivityManager) this.context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 获取系统的各个服务列表
        java.util.List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(1000);
        // 获取结果置为默认
        int result = 0;
        // 循环进行判断
        for (int i = 0; i < serviceList.size(); i++)
        {
            // 如果存在
            if (serviceList.get(i).service.getClassName().equals(className))
            {
                // 是否是本应用的服务
                result = serviceList.get(i).service.getPackageName().equals(this.context.getPackageName()) ? 2 : 1;
                // The first service whose class name matches decides: 2 if it belongs to this
                // package, 1 if another package runs a class of that name; only up to 1000 running
                // services are examined, and 0 is returned when none match.
                break;
            }
        }
        // 返回结果
        return result;
    }

    /**
     * 判断当前系统版本是否支持远程服务调用
     * 
     * @return 是否支持
     */
    private boolean isRemoteSupported()
    {
        // 默认为false
        boolean result = false;
        // 首先判断版本号>=4.1.如果是是并且不是米柚系统
        if (Integer.parseInt(Build.VERSION.SDK) >= 16 && !MIUIHelper.getInstance().isMIUI())
        {
            // Same condition as the service branches in postNotification and cancelById, so the
            // constructor only starts and binds the service where it will be used.
            result = true;
        }
        return result;
    }

    /**
     * 通知打开统计
     * 
     * @param pType
     */
    private static void reportNotificationType(final Context pContext, final DKeyValue.KEY_FT08001_FT09005_D_TYPE pType)
    {
        // 如果类型非空，则上传统计
        if (pType != null)
        {
            // Sends event FT08001 with key d_type set to the enum constant's toString, so renaming
            // a constant changes the reported value.
            StatisticsReporter.reportEvent(pContext, "FT08001", "d_type", pType.toString());
        }
    }
}
