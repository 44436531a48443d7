/*
 * Holds app-wide constants read directly by other classes: service keys and identifiers, server
 * base URLs, and paging numbers.
 */
package com.ellenix;

public class AppConfig {

    public static final String PUSH_NOTIFICATION_ID = "YOUR_PUSH_SENDER_ID";
    public static final String FACEBOOK_API_KEY     = "YOUR_FACEBOOK_APP_ID";
    public static final String API_KEY              = "YOUR_API_KEY";
    /**
     * BASE_URL and GEOCODER_URL hold the same value, so both kinds of request go to one server
     * unless one of them is changed.
     */
    public static final String BASE_URL             = "http://localhost:8089/";
    public static final String GEOCODER_URL         = "http://localhost:8089/";

    public static final String TWITTER_APP_KEY      = "YOUR_TWITTER_APP_KEY";
    public static final String TWITTER_APP_SECRET   = "YOUR_TWITTER_APP_SECRET";
    public static final String TWITTER_URL          = "http://localhost:8089/twitter/";

    public static final String TEST_FLIGHT_TOKEN    = "YOUR_TEST_FLIGHT_TOKEN";

    public static final String ACCESS_TOKEN         = "fb_access_token";

    public static final int START_INDEX             = 0;
    public static final int LOAD_MORE_PAGING        = 10;
    public static final int LOAD_MORE_LIMIT         = 500;

    public static final String ADMOD_ID             = "YOUR_ADMOB_ID";

    /**
     * LOCApplication.initGoogleAnalytics passes this to GoogleAnalytics.getTracker, so it decides
     * which tracker LOCApplication.getTracker hands out.
     */
    public static final String GOOGLE_ANALYTICS_KEY = "YOUR_GOOGLE_ANALYTICS_ID";

}
