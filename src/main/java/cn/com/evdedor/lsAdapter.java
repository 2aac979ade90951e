/*
 * Binds a list of AppInfo entries to item views that each show a thumbnail, loaded by Glide from
 * the local path in getappdetail, and a size label. Tapping an item stores URIs built from that
 * path in SystemVideoView's static fields and starts SystemVideoView; a long press opens a
 * six-entry context menu that carries the row position. Helper tasks can also draw a video's
 * first-available frame through a small access-ordered bitmap cache, or download an image over
 * HTTP, optionally through a proxy, and store it on its AppInfo.
 */
package cn.com.evdedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class lsAdapter extends BaseAdapter {
	ArrayList<AppInfo> mappinfos = new ArrayList<AppInfo>();
	/**
	 * Static so the static getImage can read the proxy setting; each new adapter replaces it, so
	 * the most recently constructed adapter's context is the one used.
	 */
	static Context mContext;
	/**
	 * Access-ordered LinkedHashMap (third argument true), so iteration runs from least to most
	 * recently used; the initial capacity 10 does not cap its size.
	 */
	HashMap<String,Bitmap> mFirstLevelCache = new LinkedHashMap<String,Bitmap>(10,0.75f,true);
	/**
	 * When false, a downVideoImage task cancels itself instead of extracting a frame.
	 */
	public  boolean signbackrun=true;
	
	RequestManager request;
	
	public lsAdapter(Context context) {
		mContext = context;
		 request = Glide.with(mContext);
	}

	public void setData(ArrayList<AppInfo> appinfos) {
		// Keeps the caller's list object rather than a copy, so later changes the caller makes to
		// it show after the next notifyDataSetChanged.
		mappinfos = appinfos;

		this.notifyDataSetChanged();

	}

	public ArrayList<AppInfo> getData() {
		return mappinfos;
	}

	@Override
	public int getCount() {
		if (mappinfos.size() > 0) {
			return mappinfos.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mappinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in the ViewHolder tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.app_item, null);
			holder.imgview = (ImageView) convertView.findViewById(R.id.app_img);
			holder.txSize = (TextView) convertView.findViewById(R.id.txtSize);
			holder.layer=(LinearLayout)convertView.findViewById(R.id.mylayer);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Listeners are set again on every bind because a recycled row may now stand for a
		// different position, and the menu listener captures that position.
		holder.layer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
			{
				// Item ids 0 to 5 select the action, while the row position goes into each item's
				// order field so a menu handler can read it back with MenuItem.getOrder().
				menu.add(0, 0, position, mContext.getString(R.string.openitem));  
				menu.add(0, 1, position, mContext.getString(R.string.deleteitem));
				menu.add(0, 2, position, mContext.getString(R.string.renameitem));   
				menu.add(0, 3, position,  mContext.getString(R.string.deleteallitem)); 
				menu.add(0, 4, position, mContext.getString(R.string.shareitem));  
				menu.add(0, 5, position, mContext.getString(R.string.detailitem));   
			}
		});
		holder.layer.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v) 
			{
				// Returning true marks the long press as handled, so the row's click action does
				// not also run.
				v.showContextMenu();
				return true;
			}
			
		});
		holder.layer.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The entry comes from the row's tag, set at bind time, so a recycled row always
				// opens the entry it currently shows.
				AppInfo data=(AppInfo) v.getTag();
				
				// String.valueOf turns a null path into the text "null" rather than throwing; both
				// URIs are stored in SystemVideoView's static fields before it is started.
				SystemVideoView.shareUri=Glob.getInstance(mContext).getUri(String.valueOf(data.getappdetail()));
				SystemVideoView.pathUri=Uri.parse(String.valueOf(data.getappdetail()));
				Intent inner=new Intent(MainActivity.m_contx,SystemVideoView.class);
				mContext.startActivity(inner);
				
			}
			
		});
		
		
		// This AppInfo tag is what the click handler reads back.
		holder.layer.setTag(mappinfos.get(position));
		holder.txSize.setText(mappinfos.get(position).getappsize());
		holder.txSize.setTag(mappinfos.get(position).getappsize());
		
		// Glide loads the thumbnail from the local file, cropped to fill the view; a new load into
		// the same ImageView replaces its earlier request, so recycled rows do not keep a stale
		// image.
		request.load(new File(mappinfos.get(position).getappdetail())).centerCrop().into(holder.imgview);
		
		return convertView;
	}

	public void addData(AppInfo info) {
		mappinfos.add(info);
		notifyDataSetChanged();
	}

	void loadImage(String path, ImageView im) {
		// The placeholder shows at once, and the path tag lets the task later check that this view
		// still wants that path; a cache hit skips the task.
		im.setImageResource(R.drawable.shipinjianji);
		im.setTag(path);
		Bitmap bitmap = getFromFirstLevelCache(path);
		if (bitmap == null) {
			 new downVideoImage().execute(path, im);
		} else {
			im.setImageBitmap(bitmap);
		}
	}

	private Bitmap getFromFirstLevelCache(String path) {
		// A hit is removed and put back so it sits at the most recently used end; the map itself
		// serves as the lock.
		synchronized (mFirstLevelCache) {
			Bitmap bitmap = mFirstLevelCache.get(path);
			if (bitmap != null) {
				mFirstLevelCache.remove(path);
				mFirstLevelCache.put(path, bitmap);
			}
			return bitmap;
		}

	}

	class downVideoImage extends AsyncTask<Object, byte[], byte[]> {
		ImageView imageView;
		Bitmap bitmap;
		String imgUrl;

		@Override
		protected byte[] doInBackground(Object... params) {
			// A cancelled task gets onCancelled instead of onPostExecute, so nothing is drawn or
			// cached.
			if(!signbackrun)
			{
				cancel(true);
			} 
			else
			{
				// Expected arguments are the path, then the ImageView; a wrong type leaves its
				// field null and skips the frame extraction.
				if (params[0] instanceof String) {
					imgUrl = String.valueOf(params[0]);
				}
				if (params[1] instanceof ImageView) {
					imageView = (ImageView) params[1];
				}
	
				if (imageView != null && imgUrl != null) {
					try {
						// The frame is kept in a field rather than returned; AsyncTask makes it
						// visible to onPostExecute on the UI thread.
						bitmap = getVideoThumbnail(imgUrl);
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
				// If the view was rebound to another path in the meantime, the frame is discarded
				// and not cached; a null tag throws, and that exception is caught and logged.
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
		ImageView imageView;
		String imgUrl;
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

			byte[] data = null;
			// Missing or wrongly typed arguments, a failed download or a non-200 status all leave
			// data null.
			if (imageView != null && imgUrl != null) {
				try {
					data = getImage(imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// A null result leaves the view as it was.
			if (result == null)
				return;
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
						result.length);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					mFirstLevelCache.put(imgUrl, bitmap);

					// On success the view's tag becomes the Bitmap itself, and the same bitmap is
					// stored on the AppInfo and cached under its URL.
					imageView.setTag(bitmap);

					mapp.setBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String filePath) 
	{
		// Returns null when the source cannot be opened or yields no frame; the retriever is
		// released in every case.
		Bitmap b = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			b = retriever.getFrameAtTime();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	public  String ShowLongFileSize(Long fileS) 
	{// 转换文件大小
		String fileSizeString;
		// Integer division rounds down: 1,572,864 bytes gives "1MB", 2048 gives "2KB", 500 gives
		// "500B"; a null argument throws when it is unboxed.
		if (fileS >= 1024 * 1024) {
			fileSizeString = (fileS / (1024 * 1024)) + "MB";
		} else if (fileS >= 1024) {
			fileSizeString = (fileS / (1024)) + "KB";
		} else if (fileS < 1024) {
			fileSizeString = fileS + "B";
		} else {
			fileSizeString = "0KB";
		}
		return fileSizeString;
	}
	
	final class ViewHolder 
	{

		ImageView imgview;

		TextView tx;
		Button btnAnzhuang;
		TextView txSize;
		Button btnShanchu;
		LinearLayout layer;

	}

	/**
	 * The proxy on port 808 of the host that the "ip_proxy" setting names is used whenever that
	 * setting is non-empty. Only the connect timeout is set, and any status other than 200 returns
	 * null.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		SocketAddress addr = new InetSocketAddress(Glob.GetValue(mContext, "ip_proxy"), 808);
		Proxy p = new Proxy(Proxy.Type.HTTP, addr);
		HttpURLConnection conn;
		if (!"".equals(Glob.GetValue(mContext, "ip_proxy"))) {
			conn = (HttpURLConnection) url.openConnection(p);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		byte[] data = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inStream = conn.getInputStream();
			data = read(inStream);
		}
		conn.disconnect();

		return data;

	}

	public static byte[] read(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies the stream in 1024-byte chunks until read returns -1, then closes it; an empty
		// stream yields a zero-length array.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

}
