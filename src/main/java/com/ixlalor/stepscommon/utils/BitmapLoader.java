/*
 * decodeBitmap turns Base64 text into bytes, decodes them as an image and scales the result; load
 * only forwards a record's reference to it.
 */
package com.ixlalor.stepscommon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes pictures stored as Base64 text (avatars, cheer images).
 */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/**
	 * @return the picture scaled to width x height, or null when the data is not a picture
	 */
	public static Bitmap decodeBitmap(String data, int width, int height) {
		try {
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// decodeByteArray returns null for bytes that are not an image.
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Loads a picture by the reference a user record holds, its Base64 data.
	 */
	public static Bitmap load(String reference, int width, int height) {
		return decodeBitmap(reference, width, height);
	}
}
