// Stand-in for the maker's unpublished BLC library class StringUtil: null-safe string checks.
package com.iflytek.blc.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
