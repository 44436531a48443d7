/*
 * Looks up a currency symbol through java.util.Currency using the US locale, and puts it in front
 * of a price or a format pattern. Both price helpers go through getCurrencySymbol, so they share
 * its fallbacks for empty and unknown codes.
 */
package com.ellenix.util;

import android.text.TextUtils;

import java.util.Currency;
import java.util.Locale;

/**
 * Prices for display from an ISO 4217 currency code, e.g. "USD" and "12.50" give "$12.50".
 */
public class CurrencyUtil {

    /**
     * The symbol of the currency ("$" for USD); the code itself when the code is unknown, "" when
     * there is none.
     */
    public static String getCurrencySymbol(String currency) {
        if (TextUtils.isEmpty(currency)) {
            return "";
        }
        try {
            // Upper-casing lets "usd" work as well as "USD"; Locale.US decides which symbol form
            // is returned.
            return Currency.getInstance(currency.toUpperCase(Locale.US)).getSymbol(Locale.US);
        } catch (IllegalArgumentException e) {
            return currency;
        }
    }

    /**
     * The price text behind the currency symbol.
     */
    public static String getCurrencyPrice(String currency, String price) {
        return getCurrencySymbol(currency) + price;
    }

    /**
     * A String.format pattern with one %s for the price, e.g. "$%s".
     */
    public static String getCurrencySymbolUp(String currency) {
        return getCurrencySymbol(currency) + "%s";
    }
}
