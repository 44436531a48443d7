/*
 * Writes bitmaps as full-quality PNG into one fixed share file and hands out the camera's capture
 * file, both in the directory getShareDir picks. getBitmapUriForEmail and writeBitmapToFile both
 * go through saveBitmap, so the latest call replaces the file that getImageFile names and that a
 * Twitter post later reads. Write failures are printed and become a null Uri or nothing, while
 * getBitMapFromUri throws IOException to its caller.
 */
package com.ellenix.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images for sharing. The files lie in the external cache, where the camera and mail apps can
 * reach them, or in the app's cache when there is no external storage.
 */
public class ShareUtil {
	private static final String CAMERA_FILE_NAME = "ellenix_camera.jpg";

	/**
	 * The bitmap as PNG bytes.
	 */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value and the bytes keep every
		// pixel.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Decodes the picture a camera or gallery returned; IOException when it cannot be read.
	 */
	public static Bitmap getBitMapFromUri(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("No picture at " + uri);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Not a picture: " + uri);
			}
			return bitmap;
		} finally {
			// Closed on both paths, including when decodeStream returned null and the IOException
			// is on its way out.
			in.close();
		}
	}

	/**
	 * Writes the bitmap to the share file and returns its Uri for the mail app, or null when it
	 * cannot be written.
	 */
	public static Uri getBitmapUriForEmail(Context context, Bitmap bitmap) {
		try {
			// If saveBitmap throws, fromFile is never reached, so a failed write can only give
			// null.
			return Uri.fromFile(saveBitmap(context, bitmap));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file the camera writes its picture to. With create, an old picture is deleted and an
	 * empty file made.
	 */
	public static File getCameraFileCache(Context context, boolean create) throws IOException {
		File file = new File(getShareDir(context), CAMERA_FILE_NAME);
		if (create) {
			// Deleting first lets createNewFile make a fresh empty file, because createNewFile
			// does nothing when the file already exists.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Writes the bitmap to the share file that TwitterClass.postFeed uploads.
	 */
	public static void writeBitmapToFile(Context context, Bitmap bitmap) {
		try {
			saveBitmap(context, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The share file, named DialogShare.IMAGE_TEMPLATE_NAME.
	 */
	static File getImageFile(Context context) {
		return new File(getShareDir(context), DialogShare.IMAGE_TEMPLATE_NAME);
	}

	private static File saveBitmap(Context context, Bitmap bitmap) throws IOException {
		File file = getImageFile(context);
		// FileOutputStream truncates an existing share file, so each save fully replaces the
		// previous image.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closed in finally so the stream is released even when compress throws.
			out.close();
		}
		return file;
	}

	private static File getShareDir(Context context) {
		// getExternalCacheDir returns null when external storage is not available, which is when
		// the internal cache is used instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// Makes sure the directory exists before callers create files in it; it changes nothing
		// when the directory is already there.
		dir.mkdirs();
		return dir;
	}
}
