package unnamed;

import android.os.Message;

/**
 * A piece of background work for TaskExecutor: doWork runs on the pool thread; setParam hands it
 * a value as getMessage().obj.
 */
public abstract class WorkTask implements Runnable {
    private final Message message = new Message();

    public void setParam(Object param) {
        message.obj = param;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public void run() {
        try {
            doWork();
        } catch (Exception e) {
            Logger.error("WorkTask", "doWork", e);
        }
    }

    protected abstract void doWork();
}
