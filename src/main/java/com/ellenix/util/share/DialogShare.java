/*
 * Share-method picker dialog. Tapping email, Facebook or Twitter records the choice in the static
 * SHARE_TYPE. Once any needed login is done, the share-option panel is swapped for an image-source
 * panel. The camera and gallery are started through the hosting activity with
 * RestaurantDetailsActivity's request codes, so the picked image goes to that activity's
 * onActivityResult. PostDialog later reads SHARE_TYPE to decide where to post.
 */
package com.ellenix.util.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.ellenix.R;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.ellenix.util.SystemUtil;
import com.ellenix.view.dialog.MyProgressDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DialogShare extends Dialog {
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	public final static String IMAGE_TEMPLATE_NAME = "ellenix_image.png";

	public final static int EMAIL_TYPE = 1, FACEBOOK_TYPE = 2,
			TWITTER_TYPE = 3;
	/**
	 * Static and mutable: it is shared by all instances and read by PostDialog, so the last share
	 * button tapped decides the target of the next post.
	 */
	public static int SHARE_TYPE = EMAIL_TYPE;

	private View mContent;
	private LinearLayout ln_option_pick_image, ln_option_share;
	private ImageButton btBack;
	private FragmentActivity mContext;
	private MyProgressDialog mdl;
	private int layout;
	private ImageView btnCamera, btnEmail, btnFb, btnPick, btnTwitter;
	private TwitterClass mTwitter;
	/**
	 * The Facebook permission needed to post; the status callback checks it against the session's
	 * granted list.
	 */
	private final static List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * Runs on Facebook session state changes. When the session is open, it asks for
	 * publish_actions if that permission is not yet granted; otherwise it moves on to the
	 * image-source panel.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (session.isOpened()) {
				List<String> permissions = session.getPermissions();
				if (!isSubsetOf(PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							mContext, PERMISSIONS);
					session.requestNewPublishPermissions(newPermissionsRequest);
				} else {
					ln_option_pick_image.setVisibility(View.VISIBLE);
					ln_option_share.setVisibility(View.GONE);
					btBack.setVisibility(View.VISIBLE);
				}
			}

		}

	};

	/**
	 * Finds the views and attaches the click handlers. Called from onCreate after inflation,
	 * because the handlers read the panel and button fields assigned here.
	 */
	private void setUpView(View v) {
		ln_option_pick_image = (LinearLayout) v
				.findViewById(R.id.ln_option_image_select);
		ln_option_share = (LinearLayout) v.findViewById(R.id.ln_option_share);

		mdl = new MyProgressDialog(mContext);
		btnCamera = (ImageView) v.findViewById(R.id.btn_camera);
		btnEmail = (ImageView) v.findViewById(R.id.btn_email);
		btnFb = (ImageView) v.findViewById(R.id.btn_fb);
		btnPick = (ImageView) v.findViewById(R.id.btn_pick_image);
		btnTwitter = (ImageView) v.findViewById(R.id.btn_twitter);
		btBack = (ImageButton) v.findViewById(R.id.backToShare);

		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ln_option_share.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the image panel's layout space while the share
				// options are shown.
				ln_option_pick_image.setVisibility(View.INVISIBLE);
				btBack.setVisibility(View.INVISIBLE);
			}
		});
		ImageButton btnClose = (ImageButton) v.findViewById(R.id.closeDialog);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SHARE_TYPE = EMAIL_TYPE;
				ln_option_pick_image.setVisibility(View.VISIBLE);
				ln_option_share.setVisibility(View.GONE);
				btBack.setVisibility(View.VISIBLE);
			}
		});
		btnFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SHARE_TYPE = FACEBOOK_TYPE;
				// The session is opened only when an active session already exists; otherwise the
				// tap only changes SHARE_TYPE.
				Session session = Session.getActiveSession();
				if (session != null) {
					Session.openActiveSession(mContext, true, statusCallback);
				}
			}
		});
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SHARE_TYPE = TWITTER_TYPE;
				// A new TwitterClass is built on each tap, and it replaces the field that
				// mTWListener's onComplete reads.
				mTwitter = new TwitterClass(mContext,
						"YOUR_TWITTER_CONSUMER_KEY",
						"YOUR_TWITTER_CONSUMER_SECRET");
				mTwitter.setListener(mTWListener);
				if (mTwitter.hasAccessToken()) {
					ln_option_pick_image.setVisibility(View.VISIBLE);
					ln_option_share.setVisibility(View.GONE);
					btBack.setVisibility(View.VISIBLE);
				} else {
					// The login result comes back through mTWListener, which shows the image panel
					// once a token exists.
					mTwitter.authorize();
				}
			}
		});
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// The camera writes its image to ShareUtil's cache file. If getting that file
					// throws, the camera is still started without EXTRA_OUTPUT.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(ShareUtil.getCameraFileCache(mContext,
									true)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Camera (CAMERA_REQUEST) and gallery (PHOTO_REQUEST) results go to the hosting
				// activity's onActivityResult, not to this dialog.
				mContext.startActivityForResult(cameraIntent,
						RestaurantDetailsActivity.CAMERA_REQUEST);

			}
		});
		btnPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImageFromGalleryIntent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				mContext.startActivityForResult(getImageFromGalleryIntent,
						RestaurantDetailsActivity.PHOTO_REQUEST);
			}
		});
	}

	/**
	 * The title feature is requested here, before onCreate sets the content view. The transparent
	 * window background lets the inflated layout's own background show.
	 */
	public DialogShare(FragmentActivity context, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.layout = layout;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContent = layoutInflater.inflate(layout, null);
		setUpView(mContent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		setContentView(mContent, params);
		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point p = SystemUtil.getScreenSize(mContext);
		// The width is 30 less than the screen width from SystemUtil, e.g. 720 gives 690. The
		// height is left to the window's attributes.
		param.width = p.x - 30;
		getWindow().setAttributes(param);
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	// tw
	private TwitterClass.TwDialogListener mTWListener = new TwitterClass.TwDialogListener() {

		@Override
		public void onError(String value) {
			// The error toast shows only if the progress dialog was visible; the error is always
			// logged.
			if (mdl.isShowing()) {
				mdl.dismiss();
				Toast.makeText(mContext, value, Toast.LENGTH_LONG).show();
			}
			Log.d("Twitter error", value);

		}

		@Override
		public void onComplete(String value) {
			if (mdl.isShowing()) {

				mdl.dismiss();
			}
			// If login finished without a token, this shows progress and starts authorize again,
			// which reports back to this same listener.
			if (mTwitter.hasAccessToken()) {
				ln_option_pick_image.setVisibility(View.VISIBLE);
				ln_option_share.setVisibility(View.GONE);
				btBack.setVisibility(View.VISIBLE);
			} else {
				mdl.show();
				mTwitter.authorize();
			}
		}
	};
}
