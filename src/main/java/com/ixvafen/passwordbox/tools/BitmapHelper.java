/*
 * Turns a bitmap into a hash string, so that images with the same encoded content give the same
 * string.
 */
package com.ixvafen.passwordbox.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class BitmapHelper {

	private static final String tag = BitmapHelper.class.getSimpleName();

	public static String getBitmapHash(Bitmap bitmap) {
		String bitmapHash;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] imageInByte = baos.toByteArray();
			baos.close();
			messageDigest.update(imageInByte);

			// The image is re-encoded as PNG and its bytes MD5-hashed; signum 1 keeps the digest
			// positive, so the result is a non-negative decimal string.
			bitmapHash = new BigInteger(1, messageDigest.digest()).toString();
		} catch (Exception e) {
			PBLog.error();
			// On any failure this falls back to the bitmap's toString, which does not reflect
			// pixel content.
			bitmapHash = bitmap.toString();
		}
		return bitmapHash;
	}
}
