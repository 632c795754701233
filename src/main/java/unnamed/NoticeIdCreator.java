/*
 * Derives a notification id from a string key via String.hashCode, so equal keys always give the
 * same id, for example "a" gives 97, while a null or empty key gives null.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 通知ID创建器<br>
 * 通过key的hash值来获取NoticeID，key为空时返回null。
 */
public final class NoticeIdCreator
{

    public static Integer createNoticeId(final String key)
    {
        Integer ret = null;
        if (!TextUtils.isEmpty(key))
        {
            ret = key.hashCode();
        }
        Logger.warn("NoticeIDCreator", "createID() id = " + ret + ", key = " + key);
        return ret;
    }
}
