/*
 * Mutable record of one list row: a name, image and video addresses, size and detail text, a
 * download address, a display time with a numeric time beside it, and a bitmap. Setters store
 * values as given, with no checks, so unset fields stay null or 0.
 */
package cn.com.Entiy;

import android.graphics.Bitmap;

/**
 * One row of a list: a feed video, a local video file or an app record from the server.
 */
public class AppInfo {
	private String appname;
	private String appimageurl;
	private String appvideourl;
	private String appsize;
	private String appdetail;
	private String appdownurl;
	private String time;
	/**
	 * The sort key FileComparator reads, with the larger value first; it stays 0 until setLongTime
	 * is called.
	 */
	private long longTime;
	private Bitmap bitmap;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getappimageurl() {
		return appimageurl;
	}

	public void setappimageurl(String appimageurl) {
		this.appimageurl = appimageurl;
	}

	public String getappvideourl() {
		return appvideourl;
	}

	public void setappvideourl(String appvideourl) {
		this.appvideourl = appvideourl;
	}

	public String getappsize() {
		return appsize;
	}

	public void setappsize(String appsize) {
		this.appsize = appsize;
	}

	public String getappdetail() {
		return appdetail;
	}

	public void setappdetail(String appdetail) {
		this.appdetail = appdetail;
	}

	public void setappdownurl(String appdownurl) {
		this.appdownurl = appdownurl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getLongTime() {
		return longTime;
	}

	public void setLongTime(long longTime) {
		this.longTime = longTime;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
