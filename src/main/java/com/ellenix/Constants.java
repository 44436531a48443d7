/*
 * Groups integer codes and string keys shared across the app: order states, order and payment
 * types, merchant kinds, the starting screen, keys for passing ids and names, map and list radii
 * in miles, and default opening hours. Several groups reuse the same small numbers (NEW and
 * PICK_UP are both 0), so a code only means something together with the field it is stored in.
 */
package com.ellenix;

public class Constants {

    /* Orders */
    public static final int NEW             = 0;
    public static final int CONFIRMED       = 1;
    public static final int DECLINED        = 2;
    public static final int COMPLETED       = 3;
    public static final int FOOD_READY      = 4;
    public static final int UNPROCESSED     = 5;

    /* Order type */
    public static final int PICK_UP         = 0;
    public static final int DELIVERY        = 1;

    /* Payment type */
    public static final int PAYMENT_CASH            = 1;
    public static final int PAYMENT_EXTERNAL_CREDIT = 2;
    public static final int PAYMENT_ONLINE_CREDIT   = 3;

    /* Merchant type */
    public static final int MERCHANT_TYPE_IN_RESTAURANT   = 0;
    public static final int MERCHANT_TYPE_FOOD_TRUCK      = 1;
    public static final int MERCHANT_TYPE_PRODUCE         = 2;
    public static final int MERCHANT_TYPE_CATERING        = 3;

    /* Root acticity */
    public static final String ROOT_ACTIVIY     = "root_activity";
    public static final int    ROOT_ACTIVIY_LIST     = 0;
    public static final int    ROOT_ACTIVIY_ORDER    = 1;
    public static final int    ROOT_ACTIVIY_FAVORITES= 2;
    public static final int    ROOT_ACTIVIY_COUPON    = 3;

    public static final String DISH_ORDER       = "dish_order";
    public static final String COUPON_ID        = "coupon_id";
    public static final String ORDER_ID         = "order_id";
    public static final String DISH_NAME        = "dish_name";
    public static final String DISH_ID          = "dish_id";
    public static final String LOCATION_ID      = "location_id";
    public static final String RESTAURANT_ID    = "restaurant_id";
    public static final String RESTAURANT_NAME  = "restaurant_name";

    public static final int TIME_STEP           = 30;
    /**
     * Kilometres per mile: multiplying miles by it gives kilometres, so RADIUS_10 becomes
     * 16.09344 km.
     */
    public static final double KM_PER_MILE      = 1.609344;
    /**
     * Radii are in miles; multiply by KM_PER_MILE for kilometres, e.g. RADIUS_20 gives 20 ×
     * 1.609344 = 32.18688 km.
     */
    public static final int RADIUS_10           = 10;  // 10 Mi
    public static final int RADIUS_50           = 50;  // 50 Mi
    public static final int RADIUS_100          = 100; // 100 Mi
    public static final int RADIUS_20           = 20; // 20 Mi
    /**
     * 1000000 miles exceeds any distance between two points on Earth.
     */
    public static final int RADIUS_MAX          = 1000000; // max Radius
    public static final int TYPE_MAP_RESTAURANT         = 0;
    public static final int TYPE_LIST_RESTAURANT        = 1;
    public static final int TYPE_PULL_TOP_LISTVIEW      = 0;
    public static final int TYPE_PULL_LAST_LISTVIEW     = 1;

    /**
     * RESULT_OK matches android.app.Activity's -1, but RESULT_CANCELED here is -2, whereas
     * Activity's RESULT_CANCELED is 0.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = -2;

    public static final String RESTAURANT_MENU = "restaurant_menu";
    public static final String RESTAURANT_THUMB = "restaurant_thumb";

    public static final String RE_ORDER         = "re_order";

    /**
     * This string spells out the same 1:00 to 23:00 span that defaultOpenTime and defaultCloseTime
     * give separately, so changing the hours means editing all three.
     */
    public static final String defaultOpenRestaurant    = "Everyday 1:00 - 23:00";
    public static final String defaultOpenTime          = "1:00";
    public static final String defaultCloseTime         = "23:00";
}
