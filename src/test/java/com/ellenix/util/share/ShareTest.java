/*
 * Drives the app under Robolectric from the home screen to a dish or restaurant details screen,
 * opens its share dialog and follows each channel to what leaves the app: the mail chooser intent,
 * the Facebook Graph request or the tweet that BackendServer records. The private helpers build
 * that path in order. menu() finds restaurants near TestRun.LAT/LNG and opens one; dishDetails()
 * or restaurantDetails() opens a screen and waits for its images; openShare() taps the share
 * option. followSignIn() and post() then play the user's part in the sign-in and post dialogs.
 * Pictures are written by writePicture(), and a camera capture reaches its file through the
 * DeviceMediaStore provider.
 */
package com.ellenix.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.stub.BackendServer;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.ui.items.ItemDetailsActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.facebook.Request;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: sharing a dish or a restaurant by e-mail, Facebook or Twitter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Test
	public void emailSendsOneOfTheDishPictures() {
		ItemDetailsActivity dish = dishDetails();
		Dialog share = openShare(dish);
		// Choosing e-mail shows the picture source row inside the same share dialog.
		share.findViewById(R.id.btn_email).performClick();
		// "Their pictures", then the first of the dish's images
		((ViewGroup) share.findViewById(R.id.ln_option_image_select)).getChildAt(2).performClick();
		TestRun.settle();
		// The gallery is a new dialog over the share dialog, so it is found as the latest dialog.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery_grid);
		grid.performItemClick(null, 0, 0);
		// every start, the ones that led here too, is logged for result: wait for the mail chooser itself
		TestRun.waitUntil(() -> shadowOf(dish).peekNextStartedActivityForResult() != null
				&& Intent.ACTION_CHOOSER.equals(shadowOf(dish).peekNextStartedActivityForResult().intent.getAction()));

		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		IntentForResult chooser = shadowOf(dish).getNextStartedActivityForResult();
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Golden Gate Noodle House"));
		Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// EXTRA_STREAM must name a file that decodes as a bitmap, so the chosen picture was
		// written to a file.
		assertNotNull(BitmapFactory.decodeFile(picture.getPath()));

		// Answering the chooser's request with RESULT_OK is what makes the app show share_done and
		// close the share dialog.
		shadowOf(dish).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(dish.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());
	}

	@Test
	public void facebookPostsACameraPictureOfTheRestaurant() throws IOException {
		RestaurantDetailsActivity restaurant = restaurantDetails();
		Dialog share = openShare(restaurant);
		share.findViewById(R.id.btn_fb).performClick();
		TestRun.settle();
		// signed in, and the publish permission asked for before the picture choice shows
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertEquals(View.VISIBLE, share.findViewById(R.id.ln_option_image_select).getVisibility());

		// Registers DeviceMediaStore under the MediaStore authority before the camera is started,
		// so content Uris of that authority resolve to it.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		share.findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(restaurant).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera: openOutputStream on the EXTRA_OUTPUT Uri reaches
		// DeviceMediaStore.openFile, and a 40×30 PNG is written there before the result is sent.
		writePicture(restaurant.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(restaurant).receiveResult(camera, Activity.RESULT_OK, null);
		// The leading space keeps the user's words apart from the text the app fills in.
		post("Facebook", " Great noodles!");

		// the post itself has run and its answer is shown (not some other share's toast)
		TestRun.waitUntil(() -> Request.getLastExecutedRequest() != null
				&& restaurant.getString(R.string.share_done).equals(ShadowToast.getTextOfLatestToast()));
		Request sent = Request.getLastExecutedRequest();
		// A Graph request to me/photos is a photo upload, with the caption in "message" and the
		// image bytes in "picture".
		assertEquals("me/photos", sent.getGraphPath());
		assertTrue(sent.getParameters().getString("message").startsWith("Golden Gate Noodle House, "));
		assertTrue(sent.getParameters().getString("message").endsWith(" Great noodles!"));
		byte[] picture = sent.getParameters().getByteArray("picture");
		// A width of 40 matches the bitmap written at the camera step, so the captured picture is
		// the one sent.
		assertEquals(40, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
	}

	@Test
	public void twitterSignsInThenTweetsAPickedPicture() throws IOException {
		ItemDetailsActivity dish = dishDetails();
		Dialog share = openShare(dish);
		share.findViewById(R.id.btn_twitter).performClick();
		// Allowing sign-in must end with the picture choice shown.
		followSignIn(share, true);
		assertEquals(View.VISIBLE, share.findViewById(R.id.ln_option_image_select).getVisibility());

		share.findViewById(R.id.btn_pick_image).performClick();
		Intent pick = shadowOf(dish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The cache directory is writable by the app under test, so the picked picture can be read
		// back from there.
		File photo = new File(dish.getCacheDir(), "photo.png");
		writePicture(new FileOutputStream(photo));
		shadowOf(dish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// System.nanoTime makes the tweet unique, so tweets().contains cannot match a tweet left
		// by an earlier test.
		String text = post("Twitter", " #" + System.nanoTime());

		// sent, and the app has shown the answer (so none of this post is left running into the next test)
		TestRun.waitUntil(() -> BackendServer.tweets().contains(text)
				&& dish.getString(R.string.share_done).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text.startsWith("Golden Gate Noodle House, "));
		// tweetMedia() runs parallel to tweets(), so the same index tells whether that tweet
		// carried a picture.
		assertEquals(true, BackendServer.tweetMedia().get(BackendServer.tweets().indexOf(text)));
	}

	@Test
	public void twitterAsksToSignInUntilATokenIsKept() {
		ItemDetailsActivity dish = dishDetails();
		Dialog share = openShare(dish);
		share.findViewById(R.id.btn_twitter).performClick();
		// Denying returns no token, so the picture choice stays hidden.
		followSignIn(share, false);
		// denied: no picture choice, and the next try asks again
		assertEquals(View.GONE, share.findViewById(R.id.ln_option_image_select).getVisibility());
		// The second tap must start a new sign-in; followSignIn waits for a dialog other than the
		// share dialog.
		share.findViewById(R.id.btn_twitter).performClick();
		followSignIn(share, true);
		assertEquals(View.VISIBLE, share.findViewById(R.id.ln_option_image_select).getVisibility());

		share.findViewById(R.id.closeDialog).performClick();
		share = openShare(dish);
		share.findViewById(R.id.btn_twitter).performClick();
		TestRun.settle();
		// After closing and reopening, no sign-in dialog appears, so the token from the allowed
		// sign-in was kept.
		assertSame(share, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, share.findViewById(R.id.ln_option_image_select).getVisibility());
	}

	@Test
	public void unreadablePictureIsNotPosted() {
		RestaurantDetailsActivity restaurant = restaurantDetails();
		Dialog share = openShare(restaurant);
		share.findViewById(R.id.btn_fb).performClick();
		TestRun.settle();
		share.findViewById(R.id.btn_pick_image).performClick();
		Intent pick = shadowOf(restaurant).getNextStartedActivityForResult().intent;
		shadowOf(restaurant).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(restaurant.getCacheDir(), "gone.png"))));
		TestRun.settle();
		assertEquals(restaurant.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
		// No post dialog followed, and the share dialog was closed after the error toast.
		assertSame(share, ShadowDialog.getLatestDialog());
		assertFalse(share.isShowing());
	}

	// ---- the way there

	private static ItemActivity menu() {
		// Sets the device location before launch, so the restaurant search runs near
		// TestRun.LAT/LNG.
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		Activity home = TestRun.launch();
		TestRun.tap(home, R.id.txtRestaurant);
		Activity restaurants = TestRun.next(home);
		ListView rows = (ListView) restaurants.findViewById(android.R.id.list);
		TestRun.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		rows.performItemClick(null, 1, 1);
		ItemActivity menu = TestRun.next(restaurants);
		ExpandableListView dishes = (ExpandableListView) menu.findViewById(android.R.id.list);
		// Waits for at least one dish group, since the next step builds the first group's first
		// row.
		TestRun.waitUntil(() -> dishes.getExpandableListAdapter().getGroupCount() > 0);
		return menu;
	}

	private static ItemDetailsActivity dishDetails() {
		ItemActivity menu = menu();
		ExpandableListView dishes = (ExpandableListView) menu.findViewById(android.R.id.list);
		// Clicks the row view the adapter builds for the first dish, so the listener the adapter
		// set on it opens the details screen.
		dishes.getExpandableListAdapter().getChildView(0, 0, false, null, dishes).performClick();
		ItemDetailsActivity dish = (ItemDetailsActivity) TestRun.next(menu);
		// Waits until the dish images have loaded, because the e-mail test picks one of them.
		TestRun.waitUntil(() -> !dish.getListImage().isEmpty());
		return dish;
	}

	private static RestaurantDetailsActivity restaurantDetails() {
		ItemActivity menu = menu();
		// Tapping the list header opens the details of the restaurant itself.
		menu.findViewById(R.id.header_list_dish).performClick();
		RestaurantDetailsActivity restaurant = (RestaurantDetailsActivity) TestRun.next(menu);
		TestRun.waitUntil(() -> !restaurant.getListImage().isEmpty());
		return restaurant;
	}

	private static Dialog openShare(Activity details) {
		TestRun.tap(details, R.id.idShareOption);
		Dialog share = ShadowDialog.getLatestDialog();
		// Fails early if the share option opened some other dialog.
		assertTrue(share instanceof DialogShare);
		return share;
	}

	/** The sign-in page opens in a dialog; the user allows or denies, and the page goes to the app's callback. */
	private static void followSignIn(Dialog share, boolean allow) {
		// the page opens once a request token has come (a denied page from before is no longer showing)
		TestRun.waitUntil(() -> ShadowDialog.getLatestDialog() != share && ShadowDialog.getLatestDialog().isShowing());
		Dialog signIn = ShadowDialog.getLatestDialog();
		// The sign-in dialog's WebView is the first child of its content view.
		WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		String callback;
		// Robolectric's WebView only records the loaded URL and renders nothing, so the page is
		// downloaded here to find its links.
		try (Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
			// Takes the href of the anchor whose id is allow or deny; the pattern needs id before
			// href in the tag.
			Matcher link = Pattern.compile("id=\"" + (allow ? "allow" : "deny") + "\" href=\"([^\"]*)\"")
					.matcher(in.useDelimiter("\\A").next());
			assertTrue(link.find());
			// The href comes from HTML, so &amp; is turned back into & before the URL is used.
			callback = link.group(1).replace("&amp;", "&");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// Handing the callback URL to the app's WebViewClient stands in for the page navigating.
		// It must return true (the app takes the URL) and close the sign-in dialog.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		assertFalse(signIn.isShowing());
		if (allow) {
			TestRun.waitUntil(() -> share.findViewById(R.id.ln_option_image_select).getVisibility() == View.VISIBLE);
		} else {
			// On deny nothing becomes visible to wait for, so only pending work is run.
			TestRun.settle();
		}
	}

	/** PostDialog shows the picture and the share text; the user adds to it and posts. */
	private static String post(String title, String addition) {
		TestRun.settle();
		Dialog post = ShadowDialog.getLatestDialog();
		// After a picture is chosen, the latest dialog must be the post dialog.
		assertTrue(post instanceof PostDialog);
		assertEquals(title, ((TextView) post.findViewById(R.id.share_view_title)).getText().toString());
		// A drawable in image_share shows that the chosen picture was loaded.
		assertNotNull(((ImageView) post.findViewById(R.id.image_share)).getDrawable());
		EditText status = (EditText) post.findViewById(R.id.status_txt);
		// append keeps the text the app filled in, so the returned text is the app's text plus the
		// addition.
		status.append(addition);
		post.findViewById(R.id.post_btt).performClick();
		return status.getText().toString();
	}

	/** A photo, as the camera or gallery app writes it. */
	private static void writePicture(OutputStream out) throws IOException {
		// A 40×30 red bitmap; the Facebook test checks the 40-pixel width after upload.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Closing the caller's stream here means the file is complete before the activity result
		// is delivered.
		try (OutputStream file = out) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
	}

	/** The device's media store, as much as a camera capture needs: it names a file by a content Uri that opens it. */
	public static class DeviceMediaStore extends ContentProvider {

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Builds a content Uri under the MediaStore authority that carries the given path as
			// its "path" query parameter.
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
					.path("file").appendQueryParameter("path", path).build());
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file named in the "path" query parameter, in the mode the caller asked
			// for.
			return ParcelFileDescriptor.open(new File(uri.getQueryParameter("path")), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider be created when it is registered.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// No rows are kept: query, getType and insert give null, and delete and update change
			// nothing; only call and openFile do any work.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
