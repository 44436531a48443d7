/*
 * Sets up process-wide services once in onCreate, before any activity starts. It loads saved
 * preferences, then initialises the card helper, the analytics tracker, the theme, the image
 * loader, the database context and crash reporting. The marker table and the tracker are static,
 * so every class shares them, and getTracker returns null until onCreate has run.
 */
package com.ellenix;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.session.AppPreferences;
import com.ellenix.util.CardUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

public class LOCApplication extends Application {

    /**
     * Twelve map-pin drawables in six pairs, each plain pin followed by its promotion variant, so
     * index 2k is a kind's plain pin and 2k+1 its promoted one; reordering entries changes what
     * every index maps to.
     */
    public static int[] typeMarker = new int[] {
            R.drawable.ic_pin_delivery,
            R.drawable.ic_pin_delivery_promotion,
            R.drawable.ic_pin_no_order,
            R.drawable.ic_pin_no_order_promotion,
            R.drawable.ic_pin_pickup,
            R.drawable.ic_pin_pickup_promotion,
            R.drawable.ic_pin_foodtruck,
            R.drawable.ic_pin_foodtruck_promotion,
            R.drawable.ic_pin_producestand,
            R.drawable.ic_pin_producestand_promotion,
            R.drawable.ic_pin_catering,
            R.drawable.ic_pin_catering_promotion
    };

    @Override
    public void onCreate() {
        super.onCreate();

        AppPreferences.load(this);

        initCard();
        initGoogleAnalytics();
        // The application context is passed here and below, so the theme, image loader and
        // database hold a context that lives as long as the process rather than any one activity.
        initTypeface(getApplicationContext());
        initImageLoader(getApplicationContext());

        LOCDatabase.assignContext(getApplicationContext());

        Fabric.with(this, new Crashlytics());
    }

    public void initGoogleAnalytics() {
        // Both values go into static fields, so calling this again replaces the tracker that every
        // getTracker caller sees.
        mGa = GoogleAnalytics.getInstance(this);
        mTracker = mGa.getTracker(AppConfig.GOOGLE_ANALYTICS_KEY);
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    public void initImageLoader(Context context) {
        // Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel instead
        // of four) and downsampled by powers of two; slider_loading shows while loading, for an
        // empty URI and on failure.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showStubImage(R.drawable.slider_loading)
                .showImageForEmptyUri(R.drawable.slider_loading)
                .showImageOnFail(R.drawable.slider_loading)
                .cacheOnDisc(true)
                .build();

        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2); LIFO starts the most recent
        // request first, and disk cache files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public  void initTypeface(Context context) {
        Theme.init(context);
    }

    public void initCard() {
        CardUtil.init();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    private static Tracker mTracker;
    private static GoogleAnalytics mGa;

}
