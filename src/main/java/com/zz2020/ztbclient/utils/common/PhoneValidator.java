package com.zz2020.ztbclient.utils.common;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Phone number check and picked-file path clean-up.
 */
public class PhoneValidator {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * Turns a picked "file://" address into a plain file path; other paths come back as given.
     */
    public static String normalizePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }
}
