/*
 * Feeds the video grid. Each cell shows a thumbnail loaded by Glide from the record's image URL,
 * opens T1SystemVideoView with the record's video URL on click, and shows a six-entry context menu
 * on long press. The record for a cell travels in the layer's tag, so the click handler reads it
 * back from the view. Apart from Glide, two AsyncTask loaders share an access-ordered bitmap cache
 * keyed by URL. loadImage serves from that cache or starts downVideoImage, which grabs a video
 * frame with MediaMetadataRetriever; downUrlImage downloads and decodes image bytes through
 * getImage. signbackrun makes frame-grab tasks that have not started cancel themselves.
 */
package cn.com.evdedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.Glob;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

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

public class T1Adapter extends BaseAdapter {
	/**
	 * Static and overwritten by each new adapter; getImage reads it for the proxy setting.
	 */
	static Context mContext;
	/**
	 * One Glide request manager, bound to the constructor's context, serves every cell.
	 */
	RequestManager request;

	public T1Adapter(Context context) {
		mContext = context;
		request = Glide.with(mContext);

	}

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
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.t1app_item, null);
			holder.imgview = (ImageView) convertView.findViewById(R.id.app_img);
			holder.layer = (LinearLayout) convertView.findViewById(R.id.mylayer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set again on each bind and capture this call's position, which becomes
		// every entry's order value. Item ids 0 to 5 identify the entries, and all of them share
		// group 0.
		holder.layer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, position, mContext.getString(R.string.openitem));
				menu.add(0, 1, position,
						mContext.getString(R.string.deleteitem));
				menu.add(0, 2, position,
						mContext.getString(R.string.renameitem));
				menu.add(0, 3, position,
						mContext.getString(R.string.deleteallitem));
				menu.add(0, 4, position, mContext.getString(R.string.shareitem));
				menu.add(0, 5, position,
						mContext.getString(R.string.detailitem));
			}
		});
		holder.layer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Opens the context menu built above and returns true, so the long press is not
				// also treated as a click.
				v.showContextMenu();
				return true;
			}
		});
		holder.layer.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record comes from the tag set at bind time, so a click gets the cell's
				// current record rather than one captured by an older bind. The URL is handed over
				// through a static field before the activity starts.
				AppInfo  app=(AppInfo) v.getTag();
				T1SystemVideoView.webUrl=app.getappvideourl();
				Intent  it=new Intent(mContext, T1SystemVideoView.class);
				mContext.startActivity(it);
			}
		});
		holder.layer.setTag(mappinfos.get(position));
		// centerCrop fills the image view and trims the overflow. Loading into a recycled view
		// replaces Glide's earlier request for it, so an old URL does not land in a reused cell.
		request.load(mappinfos.get(position).getappimageurl()).centerCrop().into(holder.imgview);
		return convertView;
	}

	public void addData(AppInfo info) {
		mappinfos.add(info);
		notifyDataSetChanged();
	}

	final class ViewHolder {
		ImageView imgview;
		LinearLayout layer;
		TextView tx, txSize;

		Button btnAnzhuang, btnShanchu;
	}

	/**
	 * Shows the placeholder and tags the view with the URL first. When the background grab ends,
	 * that tag is compared with the task's URL, so a view rebound to another URL ignores the late
	 * frame.
	 */
	void loadImage(String url, ImageView im) {
		im.setImageResource(R.drawable.shipinjianji);
		im.setTag(url);

		Bitmap bitmap = getFromFirstLevelCache(url);
		if (bitmap != null) {
			im.setImageBitmap(bitmap);
		} else {
			new downVideoImage().execute(url, im);
		}
	}

	/**
	 * Same lookup as in SearchDataAdapter: returns null on a miss and moves a hit to the most
	 * recently used end.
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
	 * Access order only sets iteration order; with no eviction rule, every cached bitmap stays
	 * referenced until removed.
	 */
	HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			10, 0.75f, true);

	/**
	 * Checked at the start of each frame-grab task; once it is false, later tasks cancel instead
	 * of grabbing.
	 */
	public boolean signbackrun = true;

	class downVideoImage extends AsyncTask<Object, byte[], byte[]> {
		private String imgUrl;
		Bitmap bitmap;
		ImageView imageView;

		@Override
		protected byte[] doInBackground(Object... params) {
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so nothing
			// is drawn.
			if (!signbackrun) {
				cancel(true);
			} else {

				if (params[0] instanceof String) {
					imgUrl = String.valueOf(params[0]);
				}
				if (params[1] instanceof ImageView) {
					imageView = (ImageView) params[1];
				}

				if (imageView != null && imgUrl != null) {
					try {

						bitmap = getVideoThumbnail(imgUrl);

						// The frame travels in the bitmap field, and the returned result is always
						// null; onPostExecute reads the field on the main thread.
						return null;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {

			try {
				// The tag check drops frames for views rebound since loadImage. Any exception
				// here, such as a null tag, is printed and leaves the view unchanged.
				if (bitmap != null && imageView.getTag().equals(imgUrl)) {
					imageView.setImageBitmap(bitmap);
					mFirstLevelCache.put(imgUrl, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);

		}

	}

	class downUrlImage extends AsyncTask<Object, byte[], byte[]> {
		private String imgUrl;
		ImageView imageView;
		AppInfo mapp;

		@Override
		protected byte[] doInBackground(Object... params) {
			// Same argument order as SearchDataAdapter's downloader: params[0] is the AppInfo and
			// params[1] is the ImageView.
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
					Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
							result.length);
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						mFirstLevelCache.put(imgUrl, bitmap);
						// The cache, the view's tag and the record all receive the same decoded
						// bitmap.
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

	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		// getFrameAtTime() with no argument returns a frame the platform picks.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Any failure in setDataSource or the grab leaves bitmap null. release runs in
			// finally, so the retriever is freed on both paths.
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public String ShowLongFileSize(Long length) {
		// Integer division truncates, so 1572864 bytes gives "1MB" rather than 1.5, and 1536 bytes
		// gives "1KB". Under 1024 the raw count is shown, for example "500B".
		if (length >= 1048576) {
			return (length / 1048576) + "MB";
		} else if (length >= 1024) {
			return (length / 1024) + "KB";
		} else if (length < 1024) {
			return length + "B";
		} else {
			return "0KB";
		}
	}

	/**
	 * Blocking GET with a 5 second connect timeout; it returns the body for status 200 and null
	 * otherwise, and uses the ip_proxy host as an HTTP proxy when that setting is non-empty.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		SocketAddress addr = new InetSocketAddress(Glob.GetValue(mContext, "ip_proxy"), 808);// http代理ip和端口
		Proxy typeProxy = new Proxy(Proxy.Type.HTTP, addr);

		HttpURLConnection conn;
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
		// Reads in 1024-byte chunks until end of stream, closes the stream after the loop and
		// returns every byte read in one array.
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
