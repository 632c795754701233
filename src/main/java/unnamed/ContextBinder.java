/*
 * Gives subclasses a protected context field holding the application context of whatever context
 * is attached.
 */
package unnamed;

import android.content.Context;

public abstract class ContextBinder {
    protected Context context;

    protected void attachContext(Context context){
        this.context = context.getApplicationContext();
    }
}
