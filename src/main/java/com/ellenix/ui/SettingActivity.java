/*
 * Shows the settings screen, where the search radius, the restaurant view type and the social
 * logins are read from and written to the AppPreferences singleton. init fills the controls from
 * stored values when the activity is created. The view type is saved as soon as its toggle
 * changes, but the radius is written only when the user leaves through onBackPressed or
 * onClickBackHome. The Facebook and Twitter toggles can only log out: each starts checked and
 * enabled when a session or token exists, and unchecking it disables it and clears that login. The
 * lifecycle callbacks it overrides are forwarded to a UiLifecycleHelper, whose session callback
 * keeps the Facebook toggle in step.
 */
package com.ellenix.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.session.AppPreferences;
import com.ellenix.util.StringUtil;
import com.ellenix.util.SystemUtil;
import com.ellenix.util.share.TwitterClass;

public class SettingActivity extends BaseActivity {
	private ToggleButton tg_fb, tg_twitter;
	private Spinner spinnerMiles;
	// Radius in miles for each spinner position; position 0 means no radius limit
	private int[] radius = { 0, 1, 2, 5, 10, 20, 50, 100 };
	protected TwitterClass mTwitter;
	private ToggleButton tg_restaurant_view;
	private UiLifecycleHelper uiHelper;
	/**
	 * Called through uiHelper when the Facebook session state changes. It applies the same
	 * open-session rule that init uses, so the toggle becomes unchecked and disabled whenever a
	 * session is reported as not open.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session != null && session.isOpened()) {
				tg_fb.setChecked(true);
				tg_fb.setEnabled(true);
			} else {
				tg_fb.setChecked(false);
				tg_fb.setEnabled(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		initFonts();
		// Created after init so that tg_fb is already assigned when the callback runs, since the
		// callback uses it without a null check.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	/**
	 * Maps the spinner position to a stored radius. Position 0 turns the radius filter off and
	 * saves 0 miles, and any other position saves radius[position] with the filter on: for
	 * example, position 4 saves 10 miles. onBackPressed does the same.
	 */
	public void onClickBackHome(View view) {
		if (spinnerMiles.getSelectedItemPosition() == 0) {
			AppPreferences.INSTANCE.saveRadiusRes(false);
			AppPreferences.INSTANCE.saveMiles(0);
		} else {
			AppPreferences.INSTANCE.saveMiles(radius[spinnerMiles.getSelectedItemPosition()]);
			AppPreferences.INSTANCE.saveRadiusRes(true);
		}
		finish();
	}

	/**
	 * Overrides the default back handling so the chosen radius is saved before the activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (spinnerMiles.getSelectedItemPosition() == 0) {
			AppPreferences.INSTANCE.saveRadiusRes(false);
			AppPreferences.INSTANCE.saveMiles(0);
		} else {
			AppPreferences.INSTANCE.saveMiles(radius[spinnerMiles.getSelectedItemPosition()]);
			AppPreferences.INSTANCE.saveRadiusRes(true);
		}
		finish();
	}

	public void init() {
		String[] arrMiles = getResources().getStringArray(R.array.miles);
		((ImageButton) findViewById(R.id.restaurant_menu)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.restaurant_title)).setCompoundDrawables(null, null, null, null);
		((TextView) findViewById(R.id.restaurant_title)).setText(getResources()
				.getString(R.string.setting_title));
		spinnerMiles = (Spinner) findViewById(R.id.spnMiles);
		// With the filter off, position 0 is selected, which matches the 0 at the start of radius.
		if (!AppPreferences.INSTANCE.useRadiusRes()) {
			spinnerMiles.setSelection(0);
		} else {
			String miles;
			// Rebuilds the spinner label from the stored miles so it can be looked up in the
			// R.array.miles strings: 5 becomes "5 miles" and 1 becomes "1 mile". The lookup
			// depends on the array text having exactly that form.
			if (AppPreferences.INSTANCE.getMiles() > 1)
				miles = AppPreferences.INSTANCE.getMiles() + " miles";
			else
				miles = AppPreferences.INSTANCE.getMiles() + " mile";
			int indexMiles = StringUtil.indexOf(arrMiles, miles);
			spinnerMiles.setSelection(indexMiles);
		}
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.BOLD);
		tg_fb = (ToggleButton) findViewById(R.id.fb_log_out);
		tg_twitter = (ToggleButton) findViewById(R.id.twitter_log_out);

		tg_restaurant_view = (ToggleButton) findViewById(R.id.tg_restaurant_view);
		// The map view means checked and the list view unchecked. The listener below writes back
		// the same mapping.
		if (AppPreferences.INSTANCE.getTypeViewRestaurant() == Constants.TYPE_MAP_RESTAURANT) {
			tg_restaurant_view.setChecked(true);
		} else {
			tg_restaurant_view.setChecked(false);
		}
		tg_restaurant_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppPreferences.INSTANCE.saveTypeViewRestaurant(Constants.TYPE_MAP_RESTAURANT);
				} else {
					AppPreferences.INSTANCE.saveTypeViewRestaurant(Constants.TYPE_LIST_RESTAURANT);
				}

			}
		});

		// Sets the starting state of the Facebook toggle. Later changes arrive through callback.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			tg_fb.setChecked(true);
			tg_fb.setEnabled(true);
		} else {
			tg_fb.setChecked(false);
			tg_fb.setEnabled(false);
		}

		mTwitter = new TwitterClass(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// Disabled when there is no token, so the user can switch this toggle off but never on.
		if (mTwitter.hasAccessToken()) {
			tg_twitter.setChecked(true);
			tg_twitter.setEnabled(true);
		} else {
			tg_twitter.setChecked(false);
			tg_twitter.setEnabled(false);
		}

		// Acts only on the switch to unchecked, so checking the toggle from code leaves the
		// session alone.
		tg_fb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					tg_fb.setEnabled(false);
					if (checkFacebookApp()) {
						Toast.makeText(getApplicationContext(), getString(R.string.log_out_facebook_error), Toast.LENGTH_LONG)
								.show();
					}
					// With no active session, a new one is created and made active so that its
					// token information can be cleared. Any exception here is only printed.
					try {
						Session session = Session.getActiveSession();
						if (session != null) {
							if (!session.isClosed()) {
								session.closeAndClearTokenInformation();
							}
						} else {
							session = new Session(SettingActivity.this);
							Session.setActiveSession(session);
							session.closeAndClearTokenInformation();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Disables the toggle before logging out so it cannot be switched back on from this
		// screen.
		tg_twitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					tg_twitter.setEnabled(false);
					mTwitter.logoutTwitter();
				}
			}
		});
	}

	/**
	 * Checks whether the Facebook app is installed.
	 */
	private boolean checkFacebookApp() {
		return SystemUtil.isAppInstalled(this, "com.facebook.katana");
	}

	private void initFonts() {
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.txtSettingTypeView), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.txtSettingRadius), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.share_title), Theme.Style.MEDIUM);
	}

	/**
	 * Runs only for configuration changes the activity handles itself. onContentChanged is called
	 * again after the superclass has applied the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onContentChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the helper so the Facebook SDK can finish its login or dialog flows.
		// Both callbacks ignore the outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Exposes the same helper and callback the activity uses, so other code works with this
	 * activity's Facebook session handling.
	 */
	public UiLifecycleHelper getUIHelper() {
		return uiHelper;
	}

	public Session.StatusCallback getStatusCallback() {
		return callback;
	}
}
