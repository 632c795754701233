package unnamed;

import android.content.Context;

/**
 * Sole candidate of SingleAdapterDetector and FallbackAdaptationDetector, and first of
 * SubIdAdaptationDetector.
 */
public class BasicSimInfoAdapter extends ValidSimInfoAdapter {

    public BasicSimInfoAdapter(Context context) {
        super(context);
    }

}
