package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Watches the SMS provider; on each change the newest inbox message that was not reported yet is
 * handed to the callback (protocol 0: SMS).
 */
public class SmsContentObserver extends ContentObserver {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    public interface Callback {
        void onSmsReceived(int protocol, SmsInfo2 info);
    }

    private final Context context;
    private final Callback callback;
    private long lastId = -1;

    public SmsContentObserver(Context context, Callback callback) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.callback = callback;
        // Messages already in the inbox are not reported.
        lastId = readNewest(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        SmsInfo2 info = new SmsInfo2();
        long id = readNewest(info);
        if (id != -1 && id != lastId) {
            lastId = id;
            callback.onSmsReceived(0, info);
        }
    }

    /**
     * Reads the newest inbox message into info (when not null) and returns its id, or -1.
     */
    private long readNewest(SmsInfo2 info) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX,
                    new String[] { "_id", "address", "body", "date" }, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                if (info != null) {
                    info.setNumber(cursor.getString(1));
                    info.setMessage(cursor.getString(2));
                    info.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cursor.getLong(3))));
                }
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.error("SmsContentObserver", "read sms failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
}
