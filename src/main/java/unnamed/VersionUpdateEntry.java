/*
 * Runs a version check each time an ActivityChangeEvent is posted on the default EventBus, and
 * shows the update prompt through the activity context captured when the shared instance was first
 * created. registerEventListener must be called before any events arrive. Each event requests a
 * check with this object as the callback and also evaluates the prompt at once. onUpdateFound
 * evaluates the prompt again when the check reports an update.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import com.iflytek.mobiflow.base.blc.operation.entities.UpdateInfo;

/**
 * Checks for updates whenever an ActivityChangeEvent is posted. The update prompt is shown
 * through the activity context given on first use.
 */
public class VersionUpdateEntry implements VersionUpdater.UpdateCallback
{
    private final Context appContext;
    /**
     * Kept from the first getInstance call; later calls made with other activities do not replace
     * it.
     */
    private final Context activityContext;
    private final VersionUpdater versionUpdateManager;
    private final MainThreadEventReceiver eventReceiver;
    
    private static volatile VersionUpdateEntry instance = null;
    
    public static VersionUpdateEntry getInstance(Context pActivityContext)
    {
        if (instance == null)
        {
            // Double-checked locking on the volatile field lets only one thread construct the
            // instance.
            synchronized (VersionUpdateEntry.class)
            {
                if (instance == null)
                {
                    instance = new VersionUpdateEntry(pActivityContext);
                }
            }
        }
        return instance;
    }
    
    public void registerEventListener()
    {
        // 在Activity跳转事件中进行版本检测
        EventBus.getDefault().register(instance.eventReceiver);
    }
    
    private VersionUpdateEntry(Context pActivityContext)
    {
        activityContext = pActivityContext;
        appContext = pActivityContext.getApplicationContext();
        versionUpdateManager = VersionUpdater.getInstance(appContext);
        eventReceiver = new MainThreadEventReceiver();
    }
    
    @Override
    public void onUpdateFound(UpdateInfo pUpdateInfo)
    {
        Logger.debug("VersionUpdateEntry", "methodName: onVersionCheckResult");
        checkShowUpdate();
    }
    
    @Override
    public void onCheckFailed(int errorCode)
    {
        Logger.error("VersionUpdateEntry", "methodName: onVerionCheckError");
    }
    
    private void requestVersionCheck()
    {
        versionUpdateManager.checkVersion(1, this, false);
    }
    
    private void checkShowUpdate()
    {
        Logger.debug("VersionUpdateEntry", "methodName: checkShowUpdate");
        
        if (versionUpdateManager.isHomeShowId() && versionUpdateManager.isNeedShowUpdate())
        {
            versionUpdateManager.showNewVersion(activityContext);
        }
    }
    
    /**
     * Event响应
     */
    public class MainThreadEventReceiver
    {
        /**
         * EventBus delivers events to this method on the main thread because of its
         * onEventMainThread name.
         */
        public void onEventMainThread(ActivityChangeEvent pEvent)
        {
            Logger.info("VersionUpdateEntry", "methodName: onEventMainThread param: from: "
                    + pEvent.getFromClass().getSimpleName());
            requestVersionCheck();
            
            checkShowUpdate();
        }
    }
}
