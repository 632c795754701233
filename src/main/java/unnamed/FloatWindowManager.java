/*
 * Keeps one shared manager that creates a MobiFlowFloat window once and forwards each
 * updateTraffic call, with both values unchanged, to that window.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.floatwindow.view.MobiFlowFloat;

public class FloatWindowManager implements FloatWindowView {
    private Context context;
    private FloatWindowView floatWindow;

    private static volatile FloatWindowManager instance;

    private FloatWindowManager(Context context) {
        this.context = context;
        floatWindow = new MobiFlowFloat(context);
    }

    /**
     * Uses double-checked locking on the volatile field, so only the context from the first call
     * is kept and later contexts are ignored.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }

            }
        }
        return instance;
    }

    @Override
    public void updateTraffic(float traffic1, float traffic2) {
        floatWindow.updateTraffic(traffic1, traffic2);
    }
}
