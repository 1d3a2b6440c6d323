/*
 * Checks that a string is a mobile number of 11 digits starting with 1.
 */
package com.drabenor.xyzx.utils;

import java.util.regex.Pattern;

public class NumberStyle {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isPhone(String number) {
        // The input is trimmed, so " 12345678901 " passes; null is false, and matches() needs the
        // whole string to fit.
        return number != null && PHONE.matcher(number.trim()).matches();
    }
}
