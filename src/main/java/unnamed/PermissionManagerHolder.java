/*
 * Keeps one process-wide PermissionManager created by init; getInstance returns null until init
 * has been called.
 */
package unnamed;

import android.content.Context;

public final class PermissionManagerHolder
{

    private static PermissionManager instance;

    public static void init(Context context)
    {
        if (instance == null)
        {
            // Later init calls keep the first instance, so the context from the first call is the
            // one used.
            instance = new PermissionManagerImpl(context);
        }
    }

    public static PermissionManager getInstance()
    {
        return instance;
    }

}
