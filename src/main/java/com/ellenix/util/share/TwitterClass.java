/*
 * Signs a user in to Twitter with twitter4j OAuth and posts status updates, reporting every
 * outcome to one TwDialogListener on the main thread. authorize fetches a request token on a
 * worker thread, showAuthorizeDialog loads the authorize page in a WebView, and the callback's
 * verifier goes to getAccessToken, which stores the token pair in the default SharedPreferences.
 * postFeed later builds a client from that stored pair and uploads the text, with ShareUtil's
 * image file when it exists. mTwitter and mRequestToken are shared by authorize and
 * getAccessToken, so the callback pairs with the latest authorize call. The static sInstance is
 * replaced by each constructor call and rebound to an activity and progress dialog by getIntance.
 */
package com.ellenix.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ellenix.AppConfig;
import com.ellenix.R;
import com.ellenix.view.dialog.MyProgressDialog;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth in a WebView dialog) and posting with the share image. The access token
 * is kept in the app's preferences. Network work runs on a background thread; the listener hears
 * the result on the UI thread.
 */
public class TwitterClass {
	/**
	 * Sent as the oauth_callback with the request token; shouldOverrideUrlLoading recognizes the
	 * redirect only by this prefix, so the two uses must stay identical.
	 */
	private static final String CALLBACK_URL = "ellenix-twitter://callback";
	/**
	 * Both keys live in the default SharedPreferences: hasAccessToken needs both non-empty and
	 * logoutTwitter removes both.
	 */
	private static final String PREF_ACCESS_TOKEN = "twitter_access_token";
	private static final String PREF_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";

	/**
	 * The last one made, which getIntance hands out for posting.
	 */
	private static TwitterClass sInstance;

	private Activity mActivity;
	private MyProgressDialog mProgressDialog;
	private TwDialogListener mListener;
	private String mConsumerKey;
	private String mConsumerSecret;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	/**
	 * Bound to the main looper, so Runnables posted from any worker thread run on the UI thread
	 * where dialogs, Toasts and the listener belong.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterClass(Activity activity, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
		// Every new instance becomes the shared one, so a later getIntance returns the most
		// recently constructed object with its keys.
		sInstance = this;
	}

	/**
	 * (sic) The shared instance, now showing results on the given activity; the progress dialog is
	 * dismissed when a post ends.
	 */
	public static TwitterClass getIntance(Activity activity, MyProgressDialog progressDialog) {
		if (sInstance == null) {
			// Only when nothing has been constructed yet is an instance built from the AppConfig
			// keys.
			sInstance = new TwitterClass(activity, AppConfig.TWITTER_APP_KEY, AppConfig.TWITTER_APP_SECRET);
		}
		// Rebinding means later Toasts, dialogs and preference reads use the caller's current
		// activity; the previous activity is no longer referenced here.
		sInstance.mActivity = activity;
		sInstance.mProgressDialog = progressDialog;
		return sInstance;
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		SharedPreferences preferences = getPreferences();
		// Both values must be present and non-empty; one half of the pair alone counts as signed
		// out.
		return !TextUtils.isEmpty(preferences.getString(PREF_ACCESS_TOKEN, null))
				&& !TextUtils.isEmpty(preferences.getString(PREF_ACCESS_TOKEN_SECRET, null));
	}

	public void logoutTwitter() {
		SharedPreferences.Editor edt = getPreferences().edit();
		edt.remove(PREF_ACCESS_TOKEN);
		edt.remove(PREF_ACCESS_TOKEN_SECRET);
		// commit writes synchronously, so hasAccessToken sees the removal as soon as this returns.
		edt.commit();
	}

	/**
	 * Gets a request token, then shows Twitter's authorization page. When the page goes to the
	 * callback URL with oauth_verifier, the access token is fetched and stored and the listener's
	 * onComplete follows; a denial, a closed page or a failure reach onError.
	 */
	public void authorize() {
		// A client with only the consumer key and secret is enough for the request-token step; it
		// is kept in mTwitter because getAccessToken must finish the exchange on the same client.
		mTwitter = createTwitter(null, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A blocking network call, hence the worker thread; passing CALLBACK_URL makes
					// Twitter redirect the WebView there once the user decides.
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					// Paths are appended directly here and in createTwitter, so TWITTER_URL has to
					// end with a slash.
					final String url = AppConfig.TWITTER_URL + "oauth/authorize?oauth_token=" + mRequestToken.getToken();
					// The dialog and WebView must be created on the UI thread, so the page is
					// shown through the main-looper handler.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showAuthorizeDialog(url);
						}
					});
				} catch (Exception e) {
					// Any failure of the request-token step, network or OAuth, is reported once
					// through onError and no page is shown.
					notifyError(e);
				}
			}
		}).start();
	}

	/**
	 * Posts the text with the image ShareUtil.writeBitmapToFile wrote, if there is one.
	 */
	public void postFeed(final String message) {
		SharedPreferences preferences = getPreferences();
		// The pair is read when postFeed is called, not when the thread runs, so a logout after
		// this call does not affect this post.
		final Twitter twitter = createTwitter(preferences.getString(PREF_ACCESS_TOKEN, null),
				preferences.getString(PREF_ACCESS_TOKEN_SECRET, null));
		// Only the path is taken here; whether an image is attached depends on the file existing
		// when the worker thread checks it.
		final File image = ShareUtil.getImageFile(mActivity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					StatusUpdate status = new StatusUpdate(message);
					if (image.exists()) {
						// Without a share file the status goes out as text alone.
						status.media(image);
					}
					twitter.updateStatus(status);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Both result branches dismiss the progress dialog given to getIntance
							// before showing the Toast and calling the listener.
							dismissProgress();
							Toast.makeText(mActivity, mActivity.getString(R.string.share_done), Toast.LENGTH_LONG).show();
							if (mListener != null) {
								mListener.onComplete(message);
							}
						}
					});
				} catch (final Exception e) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(mActivity, mActivity.getString(R.string.share_error), Toast.LENGTH_LONG).show();
							if (mListener != null) {
								// String.valueOf turns a null exception message into the text
								// "null", so onError never receives null.
								mListener.onError(String.valueOf(e.getMessage()));
							}
						}
					});
				}
			}
		}).start();
	}

	private void showAuthorizeDialog(String url) {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other URL, including Twitter's own pages, loads normally inside the
				// WebView.
				if (url == null || !url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// dismiss does not fire the cancel listener, so reaching the callback never also
				// reports "canceled".
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback without oauth_verifier means no token can be fetched, and the flow
				// ends with a denial reported to the listener.
				if (TextUtils.isEmpty(verifier)) {
					if (mListener != null) {
						mListener.onError("Twitter authorization denied");
					}
				} else {
					getAccessToken(verifier);
				}
				return true;
			}
		});
		// Fires when the user closes the dialog by back key or outside touch, so the listener
		// learns that the page was left without a choice.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				if (mListener != null) {
					mListener.onError("Twitter authorization canceled");
				}
			}
		});
		dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
		// Makes the dialog window fill the screen so the authorization page gets the full display.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(url);
	}

	private void getAccessToken(final String verifier) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Uses the mTwitter and mRequestToken that authorize set; a second authorize
					// in between replaces both, and the exchange then uses the newer pair.
					final AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					SharedPreferences.Editor edt = getPreferences().edit();
					edt.putString(PREF_ACCESS_TOKEN, accessToken.getToken());
					edt.putString(PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
					// commit blocks until written, which stays off the UI thread because this runs
					// on the worker thread.
					edt.commit();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mListener != null) {
								// After sign-in onComplete receives the screen name, whereas after
								// a post it receives the posted message.
								mListener.onComplete(accessToken.getScreenName());
							}
						}
					});
				} catch (Exception e) {
					notifyError(e);
				}
			}
		}).start();
	}

	/**
	 * Used by the sign-in steps; unlike postFeed's error branch it shows no Toast and leaves the
	 * progress dialog alone.
	 */
	private void notifyError(final Exception e) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onError(String.valueOf(e.getMessage()));
				}
			}
		});
	}

	private void dismissProgress() {
		// Does nothing when getIntance was given null or the dialog has already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private SharedPreferences getPreferences() {
		// The default preferences file is per app, so rebinding mActivity through getIntance still
		// reads and writes the same token pair.
		return PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	/**
	 * With null arguments the client holds only the consumer credentials, as authorize needs; with
	 * the stored pair it can post. REST and media upload both go to the 1.1 path under
	 * TWITTER_URL.
	 */
	private Twitter createTwitter(String accessToken, String accessTokenSecret) {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(mConsumerKey)
				.setOAuthConsumerSecret(mConsumerSecret)
				.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret)
				.setOAuthRequestTokenURL(AppConfig.TWITTER_URL + "oauth/request_token")
				.setOAuthAuthorizationURL(AppConfig.TWITTER_URL + "oauth/authorize")
				.setOAuthAccessTokenURL(AppConfig.TWITTER_URL + "oauth/access_token")
				.setOAuthAuthenticationURL(AppConfig.TWITTER_URL + "oauth/authenticate")
				.setRestBaseURL(AppConfig.TWITTER_URL + "1.1/")
				.setUploadBaseURL(AppConfig.TWITTER_URL + "1.1/");
		return new TwitterFactory(builder.build()).getInstance();
	}
}
