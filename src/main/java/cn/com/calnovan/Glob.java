package cn.com.calnovan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.evdedor.T1Adapter;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Shared helpers: text download, the settings store and the media store lookup.
 */
public class Glob {
	private static final String PREFS = "setting";

	private Context mContext;

	private Glob(Context contx) {
		mContext = contx;
	}

	/**
	 * Each call makes a new object bound to contx, so nothing is shared between calls.
	 */
	public static Glob getInstance(Context contx) {
		return new Glob(contx);
	}

	/**
	 * Returns the body of the page as UTF-8 text; a failed connection or a status other than 200
	 * throws. Non-ASCII characters of the address go out percent-encoded, as on the phone.
	 */
	public static String DownToText(String url) throws Exception {
		// new URI throws on characters that may not appear raw, such as a space. toASCIIString
		// then escapes the remaining non-ASCII characters.
		HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		// Connect and read get five seconds each. Running out throws SocketTimeoutException, which
		// NetTool turns into "timeout".
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
		}
		return new String(T1Adapter.read(conn.getInputStream()), "UTF-8");
	}

	/**
	 * The stored value of key, or "" when it was never written.
	 */
	public static String GetValue(Context contx, String key) {
		SharedPreferences sp = contx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void WriteValue(Context contx, String key, String value) {
		// commit writes synchronously, so a GetValue right after sees the new value.
		contx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * The media store's content Uri of the video file at path, or null when it is not indexed.
	 */
	public Uri getUri(String path) {
		Uri uri = null;
		// The match is on the exact stored path string, and only the _ID column is fetched.
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " = ?",
				new String[] { path }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first match counts. An id of 7 gives the external video Uri with "/7"
				// appended.
				uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
			}
			cursor.close();
		}
		return uri;
	}
}
