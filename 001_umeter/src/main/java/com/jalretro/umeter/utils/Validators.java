package com.jalretro.umeter.utils;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Input rules of the login, registration and password recovery screens.
 */
public final class Validators {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    private Validators() {
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Any non-blank password may be sent to the server; the strength rule applies only when an
     * account is created (RegistrationController).
     */
    public static boolean isValidPassword(char[] password) {
        if (password == null || password.length == 0) {
            return false;
        }
        for (char c : password) {
            if (!Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both are valid passwords and equal.
     */
    public static boolean areValidPasswords(char[] password, char[] confirmation) {
        return isValidPassword(password) && Arrays.equals(password, confirmation);
    }
}
