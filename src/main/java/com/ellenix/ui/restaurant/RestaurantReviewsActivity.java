/*
 * Shows a restaurant's header details and its reviews, and on request slides in a WebView that
 * loads the restaurant's mobile reviews page. The restaurant comes from the public static field
 * restaurant, which must be set before the activity starts, because onCreate reads it without
 * checking for null. The header and each review row show one of five rating bars, chosen by rating
 * band, and block touches so the bars are read-only. Back first slides the WebView away if it is
 * showing; otherwise it finishes the activity.
 */
package com.ellenix.ui.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Restaurant;
import com.ellenix.model.ReviewsYelp;
import com.ellenix.ui.BaseActivity;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RestaurantReviewsActivity extends BaseActivity {
    /**
     * Set by the caller before launch and shared by all instances of this activity.
     */
    public static Restaurant restaurant = null;
    /**
     * Index k holds the bar for ratings in [k+1, k+2). Index 4 also catches ratings below 1 and at
     * or above 5.
     */
    private int[] reviewCount = { R.id.rating_star_1, R.id.rating_star_2, R.id.rating_star_3, R.id.rating_star_4, R.id.rating_star_5 };
    private int[] reviewUser = { R.id.rating_user_1, R.id.rating_user_2, R.id.rating_user_3, R.id.rating_user_4, R.id.rating_user_5 };
    /**
     * Duration in milliseconds of both the slide-in and the slide-out.
     */
    private static int ANIMATION = 400;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView. It enables the window progress bar that
        // setProgress drives while the web page loads.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.restaurant_reviews);
        /* show loading. */
        showLoading();
        initHeader();
        initReviewsContent();
    }

    private void initHeader() {
        // The WebView starts hidden. onClickBack and onBackPressed use its visibility to decide
        // between closing it and finishing.
        findViewById(R.id.webview).setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(restaurant.getThumbURL(), (ImageView) findViewById(R.id.restaurant_thumb));
        ((TextView) findViewById(R.id.restaurant_name)).setText(restaurant.getName());
        Theme.setTypeface((TextView) findViewById(R.id.restaurant_name), Theme.Style.BOLD);
        ((TextView) findViewById(R.id.restaurant_address)).setText(restaurant.getFullAddress());
        Theme.setTypeface((TextView) findViewById(R.id.restaurant_address), Theme.Style.NORMAL);
        ((TextView) findViewById(R.id.restaurant_state)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.restaurant_state)).setText(restaurant.getState() + ", " + restaurant.getZipcode());
        Theme.setTypeface((TextView) findViewById(R.id.restaurant_state), Theme.Style.NORMAL);
        ((TextView) findViewById(R.id.restaurant_phone)).setText(ParserUtility.invalidPhoneNumber(restaurant.getPhone()));
        Theme.setTypeface((TextView) findViewById(R.id.restaurant_phone), Theme.Style.NORMAL);
        ((TextView) findViewById(R.id.reviews_comment)).setText(String.format(getString(R.string.reviews_count), restaurant.getYelpReviewsCount()));
        Theme.setTypeface((TextView) findViewById(R.id.reviews_comment), Theme.Style.NORMAL);
        Theme.setTypeface((TextView) findViewById(R.id.btn_text_reviews), Theme.Style.BOLD);
        // The call button shows only when the phone number is non-empty.
        findViewById(R.id.call).setVisibility(restaurant != null && !TextUtils.isEmpty(restaurant.phone) ? View.VISIBLE : View.GONE);
        factoryReviewsRating();

    }

    /**
     * reviews rating
     */
    private void factoryReviewsRating() {
        int reviewRating;
        // The rating is mapped to a bar index: 3.5 gives 2, 4.9 gives 3, and 5.0 or 0.5 fall to
        // the else branch and give 4. Only the chosen bar is made visible, and it is given the
        // exact rating.
        if ((restaurant.getYelpRating() >= 1.0) && (restaurant.getYelpRating() < 2.0)) {
            reviewRating = 0;
        } else if ((restaurant.getYelpRating() >= 2.0) && (restaurant.getYelpRating() < 3.0)) {
            reviewRating = 1;
        } else if ((restaurant.getYelpRating() >= 3.0) && (restaurant.getYelpRating() < 4.0)) {
            reviewRating = 2;
        } else if ((restaurant.getYelpRating() >= 4.0) && (restaurant.getYelpRating() < 5.0)) {
            reviewRating = 3;
        } else {
            reviewRating = 4;
        }

        for (int i = 0; i < reviewCount.length; i++) {
            if (i != reviewRating) {
                (findViewById(reviewCount[i])).setVisibility(View.GONE);
            } else {
                (findViewById(reviewCount[i])).setVisibility(View.VISIBLE);
            }
        }
        ((RatingBar) findViewById(reviewCount[reviewRating])).setRating((float) restaurant.getYelpRating());
        ((RatingBar) findViewById(reviewCount[reviewRating])).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops the user from changing the displayed rating.
                return true;
            }
        });
    }

    private void initReviewsContent() {
        LinearLayout content = (LinearLayout) findViewById(R.id.restaurant_reviews_content);
        // One row is inflated for each review without a parent and then added to the content
        // layout.
        for (final ReviewsYelp reviews : restaurant.getListReviewsYelp()) {
            View v = getLayoutInflater().inflate(R.layout.restaurant_reviews_contents, null);
            ImageLoader.getInstance().displayImage(reviews.getImages(), (ImageView) v.findViewById(R.id.img_avatar));
            ((TextView) v.findViewById(R.id.reviews_title)).setText(reviews.getTitle());
            Theme.setTypeface((TextView) v.findViewById(R.id.reviews_title), Theme.Style.BOLD);
            ((TextView) v.findViewById(R.id.reviews_date)).setText(DateUtil.getStringTime(reviews.getDate(), "MM/dd/yyyy"));
            Theme.setTypeface((TextView) v.findViewById(R.id.reviews_date), Theme.Style.NORMAL);
            ((TextView) v.findViewById(R.id.reviews_user)).setText(Html.fromHtml(reviews.getDesc()));
            Theme.setTypeface((TextView) v.findViewById(R.id.reviews_user), Theme.Style.NORMAL);
            factoryReviewsUsers(v, reviews.getRating());
            // Tapping any row opens the full reviews page, the same as the more-reviews button.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickMoreReviews(null);
                }
            });
            content.addView(v);
        }
        hideLoading();
    }

    /**
     * Uses the same banding as factoryReviewsRating but finds the bars inside the row view v. For
     * example, 4.0 selects index 3.
     */
    private void factoryReviewsUsers(View v, float rating) {
        int reviewRating;
        if ((rating >= 1.0) && (rating < 2.0)) {
            reviewRating = 0;
        } else if ((rating >= 2.0) && (rating < 3.0)) {
            reviewRating = 1;
        } else if ((rating >= 3.0) && (rating < 4.0)) {
            reviewRating = 2;
        } else if ((rating >= 4.0) && (rating < 5.0)) {
            reviewRating = 3;
        } else {
            reviewRating = 4;
        }

        for (int i = 0; i < reviewUser.length; i++) {
            if (i != reviewRating) {
                v.findViewById(reviewUser[i]).setVisibility(View.GONE);
            } else {
                v.findViewById(reviewUser[i]).setVisibility(View.VISIBLE);
            }
        }
        ((RatingBar) v.findViewById(reviewUser[reviewRating])).setRating(rating);
        ((RatingBar) v.findViewById(reviewUser[reviewRating])).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    // on click call order
    public void callOnclick(View view) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call. Any failure,
        // such as no app handling the intent, is printed and ignored.
        try {
            String url = "tel:" + restaurant.phone;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the WebView in from the left over ANIMATION milliseconds. When the animation starts,
     * it makes the view visible, enables JavaScript, sets the chrome client and loads the URL.
     * Loading is hidden when the slide ends, not when the page finishes loading.
     */
    public void onClickMoreReviews(View view) {
        /* show loading. */
        showLoading();
        final Activity reviewsActivity = RestaurantReviewsActivity.this;
        final Activity titleActivity = this;
        Display display = getWindowManager().getDefaultDisplay();
        final WebView webViewRevies = (WebView) findViewById(R.id.webview);
        // The X offset runs from minus the screen width to 0, so the view enters from the left
        // edge.
        Animation anim = new TranslateAnimation(-display.getWidth(), 0, 0, 0);
        anim.setDuration(ANIMATION);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                webViewRevies.setVisibility(View.VISIBLE);
                webViewRevies.getSettings().setJavaScriptEnabled(true);
                webViewRevies.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                reviewsActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webViewRevies.setWebChromeClient(new WebChromeClient() {
                            @SuppressWarnings("deprecation")
                            public void onProgressChanged(WebView view, int progress) {
                                // Activities and WebViews measure progress
                                // with different scales.
                                // The progress meter will automatically be
                                // hidden when we are done loading
                                titleActivity.setTitle("Loading...");
                                // WebView reports progress as 0 to 100, while the window progress
                                // bar uses 0 to 10000, so 50 becomes 5000. At 100 the title is
                                // replaced.
                                titleActivity.setProgress(progress * 100);

                                if (progress == 100) {
                                    titleActivity.setTitle("Reviews Yelp");
                                }
                            }
                        });

                    }
                });
                webViewRevies.loadUrl(restaurant.getYelpMobileUrl());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideLoading();
            }
        });
        webViewRevies.startAnimation(anim);
    }

    public void onClickBack(View view) {

        // While the reviews page is showing, back closes it instead of the activity.
        if (findViewById(R.id.webview).getVisibility() == View.VISIBLE) {
            hideYelpReviews();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.webview).getVisibility() == View.VISIBLE) {
            hideYelpReviews();
        } else {
            finish();
        }
    }

    /**
     * The view is set to GONE as soon as the slide-out starts. That is what makes the next back
     * press finish the activity.
     */
    private void hideYelpReviews() {
        Display display = getWindowManager().getDefaultDisplay();
        final WebView webViewRevies = (WebView) findViewById(R.id.webview);
        Animation anim = new TranslateAnimation(0, -display.getWidth(), 0, 0);
        anim.setDuration(ANIMATION);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                webViewRevies.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        webViewRevies.startAnimation(anim);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Handled in place like the image viewer: the content-changed hook re-runs and the views
        // are kept.
        onContentChanged();
    }
}
