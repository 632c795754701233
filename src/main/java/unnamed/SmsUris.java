/*
 * Holds the parsed content URIs for the SMS outbox and inbox as shared constants.
 */
package unnamed;

import android.net.Uri;

public class SmsUris
{
	public final static Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
	public final static Uri INBOX_URI = Uri.parse("content://sms/inbox");

}
