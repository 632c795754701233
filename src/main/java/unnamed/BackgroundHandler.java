package unnamed;

import android.os.SystemClock;

import java.util.concurrent.Executor;

/**
 * Runs posted work on an executor and logs a task that takes longer than warnTime milliseconds.
 */
public class BackgroundHandler {
    private final Executor executor;
    private final long warnTime;

    public BackgroundHandler(Executor executor, long warnTime) {
        this.executor = executor;
        this.warnTime = warnTime;
    }

    public void post(Runnable task) {
        executor.execute(timed(task, warnTime, "BackgroundHandler"));
    }

    /** The task, logging under tag when it runs longer than warnTime milliseconds. */
    static Runnable timed(final Runnable task, final long warnTime, final String tag) {
        return new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.uptimeMillis();
                task.run();
                long used = SystemClock.uptimeMillis() - start;
                if (used > warnTime) {
                    Logger.warn(tag, "task took " + used + "ms");
                }
            }
        };
    }
}
