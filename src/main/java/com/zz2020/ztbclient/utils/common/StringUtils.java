package com.zz2020.ztbclient.utils.common;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * String helpers.
 */
public class StringUtils {

    private static final Random random = new Random();

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * count random digits, each 1 to 9.
     */
    public static String randomNonZeroDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(1 + random.nextInt(9));
        }
        return sb.toString();
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * True when text holds at least one letter and at least one digit.
     */
    public static boolean containsLetterAndDigit(String text) {
        if (text == null) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            }
        }
        return letter && digit;
    }

    /**
     * The app's versionName from the manifest, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
