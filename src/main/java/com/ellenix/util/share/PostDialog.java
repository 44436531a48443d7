/*
 * Preview-and-post dialog for an image being shared. It shows the bitmap with a caption that the
 * user can edit, pre-filled from the constructor. Its header, title and hint are chosen for
 * Facebook or Twitter by reading DialogShare.SHARE_TYPE. Post starts the upload and closes the
 * dialog at once. The Facebook path reports its result by toast from the request callback, while
 * the Twitter path writes the bitmap to a file and passes the caption to TwitterClass with the
 * progress dialog.
 */
package com.ellenix.util.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.ellenix.R;
import com.ellenix.util.SystemUtil;
import com.ellenix.view.dialog.MyProgressDialog;

import java.io.IOException;

public class PostDialog extends Dialog {
	/**
	 * Side margin in the same units as the screen size; the dialog width is the screen width minus
	 * 2 × 15 = 30.
	 */
	private int offsetX = 15;
	private View mContent;
	private ImageView shareImage;
	private FragmentActivity mContext;
	private EditText statusTxt;
	private Button cancelBtt;
	private Button postBtt;
	private MyProgressDialog mdl;
	private Bitmap bm;
	private String postContent;

	public PostDialog(FragmentActivity context, Bitmap bitmap, String statusHasSeted) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mContext = context;
		// The progress dialog is created here and passed to TwitterClass, so it stays in use after
		// this dialog is dismissed.
		mdl = new MyProgressDialog(mContext);
		bm = bitmap;
		postContent = statusHasSeted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = layoutInflater.inflate(R.layout.dialog_post, null);
		setUpView(mContent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(mContent, params);
		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point p = SystemUtil.getScreenSize(mContext);
		param.width = p.x - offsetX * 2;
		getWindow().setAttributes(param);
	}

	private void setUpView(View v) {
		statusTxt = (EditText) v.findViewById(R.id.status_txt);
		cancelBtt = (Button) v.findViewById(R.id.cancel_btt);
		postBtt = (Button) v.findViewById(R.id.post_btt);
		shareImage = (ImageView) v.findViewById(R.id.image_share);

		// Uses the bitmap given to the constructor; onCreate calls this after inflating
		// dialog_post.
		shareImage.setImageBitmap(bm);
		((TextView) v.findViewById(R.id.share_view_title)).setText(getTitle());
		if (getBgHead() != null) {
			((RelativeLayout) v.findViewById(R.id.head_content_share))
					.setBackgroundDrawable(getBgHead());
		}
		// The hint shows only when the caption is empty, since the constructor's text is set next.
		statusTxt.setHint(getStatus());
		statusTxt.setText(postContent);
		cancelBtt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		postBtt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress is shown before the upload starts. The Facebook callback dismisses it,
				// as does the IOException branch here.
				mdl.show();
				if (DialogShare.SHARE_TYPE == DialogShare.FACEBOOK_TYPE) {
					try {
						shareFB();
					} catch (IOException e) {
						mdl.dismiss();
						Toast.makeText(mContext,
								mContext.getString(R.string.share_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Every SHARE_TYPE other than FACEBOOK_TYPE, EMAIL_TYPE included, takes this
					// path.
					shareTwitter();
				}
				hideKeyboard();
				// Dismissing right away does not stop the Facebook request; its callback still
				// shows toasts through mContext and mContent.
				dismiss();
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(statusTxt.getWindowToken(), 0);

	}

	/**
	 * Picks the Facebook header for FACEBOOK_TYPE and the Twitter header for every other type.
	 */
	private Drawable getBgHead() {
		Drawable d;
		if (DialogShare.SHARE_TYPE == DialogShare.FACEBOOK_TYPE) {
			d = mContext.getResources().getDrawable(R.drawable.fb_head_bg);
		} else {
			d = mContext.getResources()
					.getDrawable(R.drawable.twitter_head_bg);
		}
		return d;
	}

	private String getTitle() {
		String title;
		if (DialogShare.SHARE_TYPE != DialogShare.FACEBOOK_TYPE) {
			title = mContext.getResources().getString(R.string.twitter);
		} else {
			title = mContext.getResources().getString(R.string.facebook);
		}
		return title;
	}

	private String getStatus() {
		String status;
		if (DialogShare.SHARE_TYPE != DialogShare.FACEBOOK_TYPE) {
			status = mContext.getResources().getString(
					R.string.share_twitter_status);
		} else {
			status = mContext.getResources().getString(
					R.string.share_facebook_status);
		}
		return status;
	}

	/**
	 * Sends the caption and the image bytes as a POST to the Graph API "me/photos" edge on the
	 * active session. RequestAsyncTask runs the request in the background, and the callback
	 * dismisses the progress dialog and shows a done or error toast.
	 */
	private void shareFB() throws IOException {
		Bundle params = new Bundle();
		params.putString("message", statusTxt.getText().toString());

		// bitmapToByte is where IOException can come from; the Post click handler catches it.
		byte[] data = ShareUtil.bitmapToByte(bm);
		params.putByteArray("picture", data);

		Request request = new Request(Session.getActiveSession(),
				"me/photos", params, HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						if (mdl.isShowing()) {
							mdl.dismiss();
						}

						if (response.getError() != null) {
							Toast.makeText(
									mContext,
									mContent.getResources().getString(
											R.string.share_error),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									mContext,
									mContent.getResources().getString(
											R.string.share_done),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	private void shareTwitter() {
		// The bitmap is written to a file before postFeed, and only the caption text is passed as
		// an argument.
		ShareUtil.writeBitmapToFile(mContext, bm);
		TwitterClass.getIntance(mContext, mdl).postFeed(statusTxt.getText().toString());
	}
}
