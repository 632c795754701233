package unnamed;

import android.os.Handler;
import android.os.Looper;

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

    public void post(Runnable task) {
        handler.postDelayed(BackgroundHandler.timed(task, warnTime, "MainThreadHandler"), delay);
    }
}
