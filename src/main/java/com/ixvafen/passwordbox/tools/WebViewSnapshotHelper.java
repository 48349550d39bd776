package com.ixvafen.passwordbox.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class WebViewSnapshotHelper {
	private static final String TAG = WebViewSnapshotHelper.class.getSimpleName();

	/**
	 * Take a Screenshot of a webView's Content and save it as a jpg in the cache directory
	 * @param webView the WebView to screenshot
	 * @return the absolute path of the jpg file that is written, or null if none was written
	 */
	public static String saveSnapshot(WebView webView) {
		String strFilePath = null;
		Picture webViewPicture = webView.capturePicture();

		// Empty or unmeasured content writes nothing and returns null.
		if ((webViewPicture != null) && (webViewPicture.getWidth() > 0) && (webViewPicture.getHeight() > 0)) {

			// Make Bitmap of WebView
			final Bitmap webViewSnapshot = Bitmap.createBitmap(webViewPicture.getWidth(), Math.min(webViewPicture.getHeight(), webViewPicture.getWidth()),
					Bitmap.Config.ARGB_8888);
			webViewPicture.draw(new Canvas(webViewSnapshot));

			FileOutputStream fileOutputStream = null;

			try {
				File tmpDir = webView.getContext().getCacheDir();
				// A random name keeps snapshots from overwriting each other; callers remove them
				// with deleteFile.
				String strFileName = UUID.randomUUID().toString() + ".jpg";
				strFilePath = tmpDir.getAbsolutePath() + "/" + strFileName;
				fileOutputStream = new FileOutputStream(strFilePath);
				// JPEG has no alpha, so transparent areas are flattened.
				webViewSnapshot.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
				webViewSnapshot.recycle();
				webViewPicture.endRecording();

			} catch (final IOException ex) {
				PBLog.logException(ex);
				strFilePath = null;
			} finally {
				try {
					if (fileOutputStream != null)
						fileOutputStream.close();
				} catch (final IOException ex) {
					PBLog.logException(ex);
				}
			}
		}

		return strFilePath;
	}

	/**
	 * Helper function to ensure file is deleted
	 * @param fileName the file to delete
	 */
	public static void deleteFile(String fileName)
	{
		// Null is accepted; the result of delete is not checked.
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists())
				file.delete();
		}
	}
}
