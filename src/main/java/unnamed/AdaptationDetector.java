/*
 * Base for detectors that choose a SimInfoAdapter once and then keep it. The constructor asks the
 * subclass to fill an AdapterInfoContainer with candidate adapter class names and SMS column
 * names, then gives that container to an AdapterResolver. detect() asks the resolver for an
 * adapter. Only when the resolver reports TYPE_AUTO does it also resolve the cursor-mode column
 * and the outbox flags. It then saves the resolver's cache. getSimInfoAdapter() runs detect() on
 * its first use.
 */
package unnamed;

import android.content.Context;

import com.iflytek.common.adaptation.detect.DetectType;

import java.util.ArrayList;

public abstract class AdaptationDetector {

    protected Context context;
    protected SimInfoAdapter simInfoAdapter;
    protected String cachedAdapterName;
    protected ArrayList<String> adapterNames;
    protected AdapterResolver resolver;
    /**
     * Set true only at the end of the base detect(); getSimInfoAdapter reads it to skip detection
     * on later calls.
     */
    protected volatile boolean initialized = false;

    public AdaptationDetector(Context context) {
        this.context = context;
        AdapterInfoContainer infoContainer = new AdapterInfoContainer();
        // Both collect hooks run inside this super constructor, before subclass field initializers
        // or constructor bodies run, so overrides must not depend on subclass state.
        collectAdapterNames(infoContainer);
        collectColumnNames(infoContainer);
        resolver = new AdapterResolver(context, infoContainer);
    }

    /**
     * 可复写此方法，以适配用户自身产品
     */
    public void detect() {
        simInfoAdapter = resolver.resolveSimInfoAdapter();
        if (resolver.isAdapterFound()) {
            if (resolver.getDetectType() == DetectType.TYPE_AUTO) {
                cachedAdapterName = resolver.resolveCursorModeColumn();
                adapterNames = resolver.resolveOutBoxFlags();
            }
        } else {
            Logger.debug("DetectHelper", "CallAdapter, TextMsgAdapter, DataMsgAdapter use default");
        }
        resolver.saveCacheAdapters();
        initialized = true;
    }

    /************************************* abstract methods ****************************************/

    /**
     * 子类必须实现：收集所有需要自动探测的SimCardAdapter的类名
     */
    protected abstract void collectAdapterNames(AdapterInfoContainer infoContainer);

    /**
     * 子类必须实现：收集短信表中可能区分卡槽的列名
     */
    protected abstract void collectColumnNames(AdapterInfoContainer infoContainer);

    /***************************************** public methods **************************************/

    public final SimInfoAdapter getSimInfoAdapter() {
        if (!initialized) {
            detect();
        }
        return simInfoAdapter;
    }

}
