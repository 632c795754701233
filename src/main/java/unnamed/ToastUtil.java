package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast at a time: a new one replaces the one on screen.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String text) {
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
