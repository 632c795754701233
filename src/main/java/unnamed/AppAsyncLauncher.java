/*
 * Splits application start-up work across two handlers so that the caller returns at once. launch
 * posts the service-start task to a handler on the main looper and posts SDK initialisation, then
 * geofence start, to a background handler backed by TaskExecutor.executor. Each task only logs
 * around its call. No result is returned to the caller and no state is shared between the tasks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.mobiflow.backgroundservice.MainService;
import com.iflytek.mobiflow.base.mutiprocess.BackgroundService;

public class AppAsyncLauncher {

    private final Context context;

    private final MainThreadHandler mainThreadHandler;

    private final BackgroundHandler backgroundHandler;

    public AppAsyncLauncher(Context context) {
        this.context = context;
        // Service starts go through the main looper; the extra numeric arguments are passed to
        // MainThreadHandler as they stand.
        mainThreadHandler  = new MainThreadHandler(Looper.getMainLooper(), 5000, 100);
        backgroundHandler = new BackgroundHandler(TaskExecutor.executor, 5000);
    }

    public void launch() {
        Logger.debug("AppAsyncLauncher", "go launcher");

        final Runnable startServicesTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("AppAsyncLauncher", "handler 3");
                startServices(context);
                Logger.debug("AppAsyncLauncher", "handler 3 end");
            }
        };
        // Only posted here, so the services start after launch returns, once the main looper
        // reaches this message.
        mainThreadHandler.post(startServicesTask);

        final Runnable initSdkTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("AppAsyncLauncher", "background 1");
                initSdk();
                Logger.debug("AppAsyncLauncher", "background 1 end");
            }
        };
        // The SDK task is posted before the geofence task on the same background handler.
        backgroundHandler.post(initSdkTask);

        final Runnable startGeofenceTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("AppAsyncLauncher", "background 2");
                WifiNotifyClient.getInstance(context).startGeofence();
                Logger.debug("AppAsyncLauncher", "background 2 end");
            }
        };

        backgroundHandler.post(startGeofenceTask);
        Logger.debug("AppAsyncLauncher", "end launcher");
    }

    private void startServices(Context context){
        Intent mainServiceIntent = new Intent(context,MainService.class);
        context.startService(mainServiceIntent);
        // Only the second service start is guarded: an exception there is logged and swallowed,
        // while one from the first startService propagates out of the task.
        try{
            Intent backgroundServiceIntent = new Intent(context,BackgroundService.class);
            context.startService(backgroundServiceIntent);
        }catch (Exception e){
            Logger.error("AppAsyncLauncher", "initApp()", e);
        }
    }

    private void initSdk(){
        // Logging is switched on only when FixedValues reports exactly 2, and it is set before
        // init runs.
        if(FixedValues.getFixedValue()== 2){
            SdkFacade.setLogEnabled(true);
        }
        SdkFacade.recordEvent(context.getApplicationContext(),"appid","YOUR_APP_ID");
        SdkFacade.init(context.getApplicationContext());
    }

}
