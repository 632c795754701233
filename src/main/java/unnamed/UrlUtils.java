/*
 * Two string checks: one parses with java.net.URL, the other with the lenient Android Uri parser.
 */
package unnamed;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {


    /**
     * 判断一个是否是个合法的url
     */
    public static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * @param uri 判断是否是一个有效的URI
     */
    public static boolean isValidUri(String uri) {
        try {
            // Uri.parse does not validate, so any non-null input returns true; null throws
            // NullPointerException and gives false.
            Uri parse = Uri.parse(uri);
            if (parse != null) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }
}
