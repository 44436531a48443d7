/*
 * Small string checks and conversions, including turning an org.json JSONArray into a list or into
 * one joined string.
 */
package com.ellenix.util;

import android.util.Patterns;

import java.util.ArrayList;

import org.json.JSONArray;

public class StringUtil {

    /**
     * Index of the first element equal to value, or -1.
     */
    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            // A null value never matches; when values repeat, the first match wins.
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The elements as Strings; an empty list for a null array.
     */
    public static ArrayList<String> getArrayString(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<String>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString turns each element into text without throwing, e.g. the number 5
                // becomes "5".
                list.add(jsonArray.optString(i));
            }
        }
        return list;
    }

    /**
     * The elements joined with the separator; "" for a null array.
     */
    public static String getStringfromJsonArray(JSONArray jsonArray, String separator) {
        StringBuilder builder = new StringBuilder();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // The separator goes only between elements, e.g. ["a","b"] with ", " gives "a, b";
                // a one-element array gets no separator.
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(jsonArray.optString(i));
            }
        }
        return builder.toString();
    }

    public static boolean isEmptyOrNull(String value) {
        // Whitespace-only text counts as not empty.
        return value == null || value.length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // Trimmed first, so spaces around the address don't make the match fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * 8 to 12 digits once spaces, dots, parentheses and hyphens are removed (the numbers
     * ParserUtility.invalidPhoneNumber formats), optionally after a leading "+".
     */
    public static boolean isValidPhone(String phone) {
        // For example, "(555) 123-4567" becomes "5551234567", which has 10 digits and passes;
        // letters, slashes or a "+" anywhere but the start make it fail.
        return phone != null && phone.replaceAll("[\\s.()-]", "").matches("\\+?\\d{8,12}");
    }
}
