package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs posted work on a looper, each task delay milliseconds after it is posted, and logs a task
 * that holds the looper longer than warnTime milliseconds.
 */
public class MainThreadHandler {
    private final Handler handler;
    private final long warnTime;
    private final long delay;

    public MainThreadHandler(Looper looper, long warnTime, long delay) {
        this.handler = new Handler(looper);
        this.warnTime = warnTime;
        this.delay = delay;
    }

    public void post(final Runnable task) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.uptimeMillis();
                task.run();
                long used = SystemClock.uptimeMillis() - start;
                if (used > warnTime) {
                    Logger.warn("MainThreadHandler", "task took " + used + "ms");
                }
            }
        }, delay);
    }
}
