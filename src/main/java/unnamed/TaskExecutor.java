package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work.
 */
public class TaskExecutor {
    public static final Executor executor = Executors.newFixedThreadPool(4);
}
