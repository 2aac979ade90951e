/*
 * Backs a list of AppInfo records for an AdapterView: each row inflates app_item, reuses its views
 * through a ViewHolder kept in the row's tag, shows the record's size text and shades itself while
 * pressed. setData replaces the list and addData grows it, and both ask the attached view to
 * redraw. An access-ordered LinkedHashMap holds decoded bitmaps keyed by URL. downUrlImage fetches
 * bytes off the main thread with the static getImage, which goes through an HTTP proxy when the
 * stored ip_proxy setting is non-empty. It then decodes the bytes on the main thread, fills the
 * cache and stores the bitmap on the record.
 */
package cn.com.evdedor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.Glob;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchDataAdapter extends BaseAdapter {
	/**
	 * Static, so the last adapter created sets the context that every instance and the static
	 * getImage read.
	 */
	static Context mContext;

	public SearchDataAdapter(Context context) {
		mContext = context;


	}

	/**
	 * Starts empty, so getCount returns 0 before setData. setData installs the caller's list
	 * object itself rather than a copy, so later changes to that list show after the next notify.
	 */
	ArrayList<AppInfo> mappinfos = new ArrayList<AppInfo>();

	public void setData(ArrayList<AppInfo> appinfos) {
		mappinfos = appinfos;
		notifyDataSetChanged();

	}

	public ArrayList<AppInfo> getData() {
		return mappinfos;
	}

	@Override
	public int getCount() {
		return mappinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mappinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available; otherwise the holder saved in the
		// tag spares repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.app_item, null);
			holder.imgview = (ImageView) convertView.findViewById(R.id.app_img);
			holder.tx = (TextView) convertView.findViewById(R.id.txtSize);

			holder.layer = (LinearLayout) convertView.findViewById(R.id.mylayer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set again on every bind, replacing the listener a recycled row had. Returning true
		// consumes the touch, so the layer gets no click or long click from it.
		holder.layer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Alpha 30 of 255 black gives a light grey press highlight. UP and CANCEL both
					// reset to a fully transparent drawable, so dragging off the row does not
					// leave it shaded.
					v.setBackgroundColor(Color.argb(30, 0, 0, 0));

					break;
				case MotionEvent.ACTION_UP:

					v.setBackgroundDrawable(new ColorDrawable(0));

					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundDrawable(new ColorDrawable(0));
					break;
				default:
					break;
				}
				return true;
			}
		});

		// The record is read fresh on each bind, so a recycled row shows the size for its current
		// position.
		holder.tx.setText(mappinfos.get(position).getappsize());
		return convertView;
	}

	/**
	 * Appends to whatever list setData last installed, which is the caller's own list if setData
	 * was used.
	 */
	public void addData(AppInfo info) {
		mappinfos.add(info);
		notifyDataSetChanged();
	}

	final class ViewHolder {
		ImageView imgview;
		LinearLayout layer;
		TextView  tx, tx2;
		Button btnAnzhuang, btnShanchu;
	}

	/**
	 * Returns null on a miss. On a hit the entry is removed and put back so it sits at the most
	 * recently used end; the access-ordered map already moves it on get as well.
	 */
	private Bitmap getFromFirstLevelCache(String url) {
		synchronized (mFirstLevelCache) {
			Bitmap b = mFirstLevelCache.get(url);
			if (b != null) {
				// 在后面
				mFirstLevelCache.remove(url);
				mFirstLevelCache.put(url, b);
			}
			return b;
		}
	}

	/**
	 * Initial capacity 10, load factor 0.75 and access order true, so iteration runs from least to
	 * most recently used. No size limit is set, so entries stay until removed.
	 */
	HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			10, 0.75f, true);

	/**
	 * Expects params[0] to be the AppInfo and params[1] the target ImageView. An argument of the
	 * wrong type leaves its field null, and the download is skipped.
	 */
	class downUrlImage extends AsyncTask<Object, byte[], byte[]> {
		private String imgUrl;
		ImageView imageView;
		AppInfo mapp;

		@Override
		protected byte[] doInBackground(Object... params) {
			if (params[1] instanceof ImageView) {
				imageView = (ImageView) params[1];
			}

			if (params[0] instanceof AppInfo) {
				mapp = (AppInfo) params[0];
				imgUrl = mapp.getappimageurl();
			}

			byte[] temp = null;
			if (imageView != null && imgUrl != null) {
				try {
					// Any exception is printed and swallowed, leaving temp null, so onPostExecute
					// does nothing.
					temp = getImage(imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return temp;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (result != null) {
				try {
					// Runs on the main thread, which is why the view, cache and record are updated
					// here and not in doInBackground.
					Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
							result.length);
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						// The cache, the view's tag and the record all receive the same decoded
						// bitmap.
						mFirstLevelCache.put(imgUrl, bitmap);
						imageView.setTag(bitmap);
						mapp.setBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);

			}

		}

	}

	/**
	 * Issues a blocking GET with a 5 second connect timeout and returns the whole body only on
	 * status 200; any other status yields null. It must run off the main thread.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		// The proxy address is built from the setting before the setting is checked, and it is
		// used only in the non-empty branch.
		SocketAddress addr = new InetSocketAddress(Glob.GetValue(mContext, "ip_proxy"), 808);// http代理ip和端口
		Proxy typeProxy = new Proxy(Proxy.Type.HTTP, addr);

		HttpURLConnection conn;
		// Any non-empty setting names the proxy's host; an empty one means no proxy.
		if (!"".equals(Glob.GetValue(mContext, "ip_proxy"))) {
			conn = (HttpURLConnection) url.openConnection(typeProxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}

		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inStream = conn.getInputStream();
			return read(inStream);
		}
		return null;
	}

	/**
	 * @see 按照一定的格式来读从服务器端获取过来的文件，获取URL返回的数据
	 */
	public static byte[] read(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes it. A 2500-byte
		// body arrives in reads of up to 1024 bytes and comes back as one 2500-byte array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

}
