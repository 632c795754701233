/*
 * Connects the main service to the default greenrobot EventBus. register subscribes this object
 * and two helper singletons, and unregister removes all three. The onEventBackgroundThread methods
 * are delivered off the main thread and each forwards one result type to its singleton handler,
 * passing the stored context.
 */
package unnamed;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class MainServiceEventBusHandler {
    private Context context;
    public MainServiceEventBusHandler(Context context) {
        this.context=context;
    }
    public void register(){
        // Greenrobot EventBus refuses a second registration of the same subscriber, so register
        // must not be called again before unregister.
        EventBus.getDefault().register(this);
        OperationCampaignBizHelper.getInstance(context).register();
        NightModeBizHelper.getInstance(context).register();
    }
    public void unregister(){
        EventBus.getDefault().unregister(this);
        OperationCampaignBizHelper.getInstance(context).unregister();
        NightModeBizHelper.getInstance(context).unregister();
    }
    /**
     * The method name prefix tells EventBus to deliver this on a background thread, so the handler
     * may do blocking work.
     */
    public void onEventBackgroundThread(WifiConfigurationResult result) {
        Logger.debug("MainServiceEventBusHandler", "onEventBackgroundThread CommonWifiResultEvent");
        WifiNotifyClient.getInstance(context).handleResult(result);
    }

    public void onEventBackgroundThread(CampaignRefreshEvent resultEvent) {
        Logger.debug("MainServiceEventBusHandler", "onEventBackgroundThread ResultEvent");
        BackgroundUpdater.getInstance(context).refresh();
    }

    public void onEventBackgroundThread(PointQueryResult event) {
        Logger.debug("MainServiceEventBusHandler", "onEventBackgroundThread PointExchangeResultEvent");
        PointExchangeManager.getInstance(context).onPointQueryResult(event);
    }
}
