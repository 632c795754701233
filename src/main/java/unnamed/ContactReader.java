package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * 通讯录读取
 */
public class ContactReader {

    /**
     * 按号码选择器返回的 id（号码数据行的 id）读出姓名和号码。读不到（无权限、无此条）时字段为空串，不返回 null。
     */
    public static ContactData readContact(Context context, String contactId) {
        String name = "";
        String phoneNumber = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = nonNull(cursor.getString(0));
                phoneNumber = nonNull(cursor.getString(1));
            }
        } catch (Exception e) {
            Logger.error("ContactReader", "readContact " + contactId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ContactData(name, phoneNumber);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
