package com.ellenix.util;

/**
 * Card payments are entered on the hosted checkout page (MercuryWebActivity), so the app keeps
 * no card data of its own.
 */
public class CardUtil {

    /**
     * Called once at start-up by LOCApplication; there is nothing to prepare.
     */
    public static void init() {
    }
}
