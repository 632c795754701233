/*
 * Picks one AdaptationDetector implementation based on the device manufacturer string and caches
 * it in a static field. Every later getDetector call returns that same object, whatever context it
 * is given.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class AdaptationDetectorFactory{

    private static AdaptationDetector instance = null;


    private static AdaptationDetector createDetector(Context context){
        AdaptationDetector detector = null;

        String manufacturer = Build.MANUFACTURER;
        // Matching ignores case and runs top to bottom, so the first match wins; two spellings map
        // to NetworkTypeDetector, and any manufacturer not listed gets NoopAdaptationDetector.
        if ("HTC".equalsIgnoreCase(manufacturer)) {
            detector = new HtcAdaptationDetector(context);
        }else if ("samsung".equalsIgnoreCase(manufacturer)) {
            detector = new MultiAdapterDetector(context);
        }else if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
            detector = new SubIdAdaptationDetector(context);
        }else if ("LENOVO".equalsIgnoreCase(manufacturer)) {
            detector = new SingleAdapterDetector(context);
        }else if ("Coolpad".equalsIgnoreCase(manufacturer)||"YuLong".equalsIgnoreCase(manufacturer)) {
            detector = new NetworkTypeDetector(context);
        }
        else if ("ZTE".equalsIgnoreCase(manufacturer)) {
            detector = new FallbackAdaptationDetector(context);
        } else {
            detector = new NoopAdaptationDetector(context);
        }
        return detector;
    }

    public static AdaptationDetector getDetector(Context context) {
        if (instance ==null) {
            // Only the application context reaches the detector constructor, because the result is
            // kept in a static field.
            instance  = createDetector(context.getApplicationContext());
        }
        return instance;
    }

}
