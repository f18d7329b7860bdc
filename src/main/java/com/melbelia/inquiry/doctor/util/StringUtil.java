package com.melbelia.inquiry.doctor.util;

/** Null-safe string checks for the JSON helpers. */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
