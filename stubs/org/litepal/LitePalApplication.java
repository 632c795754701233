// Stand-in for LitePal's LitePalApplication (org.litepal, not served here): the Application base
// that keeps the application context for DataSupport's database.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    public LitePalApplication() {
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
