/*
 * Static helpers: a null-or-empty string test, and a blocking HTTP download of an image that is
 * decoded into a Bitmap.
 */
package torvatia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilityHelper {

	/**
	 * 字符串为null或长度为0时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 从URL下载图片并解码, 无法下载或解码时返回null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 5000 ms, so a server that never answers
			// ends in a caught exception and a null result.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			InputStream inStream = conn.getInputStream();
			// decodeStream returns null for bytes that are not an image, so null covers both a
			// failed download and a failed decode.
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
}
