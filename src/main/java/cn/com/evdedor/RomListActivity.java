/*
 * Lists the .mp4 videos found directly in the public DCIM folder in a pull-to-refresh grid, and
 * lets a context menu open, delete, rename, share or describe each one. onCreate wires the buttons
 * and starts the first scan. Appsearch clears the shared items list on the UI thread, fills and
 * sorts it in the background through getFileDatas, then hands it to the adapter. Menu actions find
 * their entry by the menu item's order, so that order must equal the item's position in items. A
 * second path parses downloaded text into the same list through LoadMore and setlistView, and the
 * "more" button passes a picked video's Uri to SystemVideoView.
 */
package cn.com.evdedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.FileComparator;
import cn.com.calnovan.Glob;
import cn.com.calnovan.NetTool;
import cn.com.view.XGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IXGridViewListener callbacks map refresh to a file scan and load-more to a network fetch.
 */
public class RomListActivity extends Activity implements  XGridView.IXGridViewListener{
	private PullToRefreshGridView mListView;
	private Context mcontx;
	private int mpage = 1;
	RelativeLayout layoutMore;
	RelativeLayout layoutrom1;
	lsAdapter dataAdapter;
	/**
	 * Static and shared by every instance; only BackDownPrice writes it.
	 */
	public static float price = 0.0F;
	/**
	 * One list shared by the adapter, the scan tasks and the menu actions; doInBackground writes
	 * it off the UI thread.
	 */
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.romlist);
		layoutMore=(RelativeLayout)findViewById(R.id.relayout_more);
		// Opens the system content picker filtered to video; the chosen item comes back through
		// onActivityResult.
		layoutMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到你的目录
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("video/*");
				intent.putExtra("return-data", true);
				// Request code 0x1 must match case 1 in onActivityResult, or the pick is ignored.
				startActivityForResult(intent, 0x1);
			}
		});
		layoutrom1=(RelativeLayout)findViewById(R.id.relayout_backrrom1);
		layoutrom1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mcontx = this;
		dataAdapter = new lsAdapter(this);
		mListView = (PullToRefreshGridView) findViewById(R.id.xListView);
		// Only pull-down is enabled, so onPullUpToRefresh below never fires.
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Appsearch().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}
		});

		mListView.setAdapter(dataAdapter);
		// The first scan runs Appsearch 500 ms after creation, with the refresh header shown;
		// setRefreshing alone does not fire onPullDownToRefresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Shows the spinner programmatically; Appsearch's onPostExecute calls
				// onRefreshComplete to hide it.
				mListView.setRefreshing();
				new Appsearch().execute();
			}
		}, 500);
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {

		// The menu item's order is used as an index into items; an order past the list end throws
		// IndexOutOfBoundsException.
		final AppInfo dinfo = items.get(aItem.getOrder());
		switch (aItem.getItemId()) {
		case 0:
			// 实例化意图对象
			Intent intent = new Intent();
			// 设置action动作
			intent.setAction("android.intent.action.VIEW");
			// data:要打开的链接地址
			intent.setData(Glob.getInstance(this).getUri(String.valueOf(dinfo.getappdetail())));
			startActivity(intent);
			break;
		case 1:
			// Case 1 drops the entry from the list only when the file exists, then deletes the
			// file.
			File file = new File(dinfo.getappdetail());
			if (file.exists() == true) {
				items.remove(aItem.getOrder());
				dataAdapter.notifyDataSetChanged();
				file.delete();
			}
			break;
		case 2:
			final EditText nameText = new EditText(this);
			nameText.setText(dinfo.getAppname());
			AlertDialog.Builder renameAlert = new AlertDialog.Builder(this);
			renameAlert.setTitle(getString(R.string.renameitem));
			renameAlert.setView(nameText);
			renameAlert.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					File oldFile = new File(dinfo.getappdetail());
					// The typed text becomes the whole new name in the same folder, so a name
					// without ".mp4" will not be listed on the next scan.
					File newFile = new File(oldFile.getParentFile(), nameText.getText().toString());
					// Name and path are updated only when the rename succeeds, keeping the entry
					// pointing at a real file.
					if (oldFile.renameTo(newFile)) {
						dinfo.setAppname(newFile.getName());
						dinfo.setappdetail(newFile.getAbsolutePath());
						dataAdapter.notifyDataSetChanged();
					}
					dialog.cancel();
				}
			});
			renameAlert.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			renameAlert.show();
			break;
		case 3:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.tishi));
			alert.setMessage(getString(R.string.deleteallinfo));
			alert.setPositiveButton(getString(R.string.queding),	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Deletes every listed file, then empties the list so the grid shows nothing.
					for (AppInfo info : items) {
						new File(info.getappdetail()).delete();
					}
					items.clear();
					dataAdapter.notifyDataSetChanged();
					dialog.cancel();
				}
			});

			alert.setNegativeButton(getString(R.string.quxiao),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alert.show();
			break;
		case 4:
			Intent imageIntent = new Intent(Intent.ACTION_SEND);
			imageIntent.setType("video/mp4");

			// Shares the file under the fixed type video/mp4, whatever the file actually holds.
			imageIntent.putExtra(Intent.EXTRA_STREAM,Glob.getInstance(this).getUri(String.valueOf(dinfo.getappdetail())));
			startActivity(Intent.createChooser(imageIntent,	getString(R.string.shareitem)));
			break;
		case 5:
			// Builds one message from label strings and the entry's name, size, time and path.
			Toast.makeText(mcontx, new StringBuilder(getString(R.string.filename)).append(dinfo.getAppname())
					.append(getString(R.string.filesize)).append(dinfo.getappsize()).append(getString(R.string.filedowntiem))
					.append(dinfo.getTime()).append(getString(R.string.filepath)).append(dinfo.getappdetail()).toString(),2000).show();

			break;
		default:
			break;
		}

		return super.onContextItemSelected(aItem);
	}
	/**
	 * Appends to the items field rather than a new list and returns that same list, so callers
	 * must clear it first. Only direct children are checked and the ".mp4" test is case-sensitive:
	 * "clip.MP4" and files in subfolders are skipped. A null array adds nothing but still sorts.
	 */
	private ArrayList<AppInfo> getFileDatas(File[] files) {
		AppInfo dinfo;
		if (files != null) {
			for (File file : files) {
				String fileName = file.getAbsolutePath();
				if (fileName.endsWith(".mp4") == true) {
					try {
						String filesize = ShowLongFileSize(file.length());
						// Formats the modification time, for example "2020-01-05 14:30", as the
						// shown date.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String fileCreateTime = formatter.format(new Date(file.lastModified()));
						dinfo = new AppInfo();
						// The raw millisecond value is kept alongside the formatted string.
						dinfo.setLongTime(file.lastModified());
						dinfo.setappsize(filesize);
						dinfo.setAppname(file.getName());
						dinfo.setappdetail(fileName);
						dinfo.setTime(fileCreateTime);
						items.add(dinfo);
					} catch (Exception e) {
					}
				}
			}
		}
		Collections.sort(items, new FileComparator());
		return items;
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the path and asks MediaStore for that
	 * row's MINI_KIND thumbnail. Returns null when the query fails or finds no row.
	 */
	public static Bitmap getVideoThumbnail(Context context, String videoPath) {  
        // 获在video的id  
        ContentResolver resolver = context.getContentResolver();  
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };  
        String whereClause = MediaStore.Video.Media.DATA + " = ?";  
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, whereClause, new String[] { String.valueOf(videoPath) }, null);  
        int _id = 0;  
         Bitmap bitmap=null;
        if ( cursor == null || cursor.getCount() == 0 )  
        {  
            if ( cursor != null ) cursor.close();
            return bitmap;  
        }  
          
        if ( cursor.moveToFirst() )  
        {  
            int _idColumn = cursor.getColumnIndex( MediaStore.Video.Media._ID );  
            int _dataColumn = cursor.getColumnIndex( MediaStore.Video.Media.DATA );  
           
            // After the loop _id holds the id of the last matching row.
            do  
            {  
                _id = cursor.getInt( _idColumn );  
                cursor.getString( _dataColumn );  
           
            }  
            while ( cursor.moveToNext() );  
              
        }  
        cursor.close();  
          
        // Video.Thumbnails类有个getThumbnail方法，利用MediaStore.Video.Media._ID来获在内存图像  
          
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();  
        bitmapOptions.inDither = false;  
        // RGB_565 uses two bytes per pixel instead of four, halving the bitmap's memory.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;  
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(  
                resolver, _id, MediaStore.Images.Thumbnails.MINI_KIND, bitmapOptions );  
         return bitmap;  
    }
	 
	/**
	 * Decodes a frame straight from the file with MediaMetadataRetriever. Returns null when the
	 * source can't be opened or decoded, and always releases the retriever.
	 */
	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap b = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			b = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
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
	/**
	 * Picks the largest unit reached and truncates by integer division: 1,572,864 gives "1MB",
	 * 1,536 gives "1KB", 500 gives "500B". The last branch catches all remaining values, so "0KB"
	 * is never returned. A null length throws on unboxing.
	 */
	public String ShowLongFileSize(Long length) {
		String fileSize = "0KB";
		if (length >= 1048576) {
			fileSize = (length / (1048576)) + "MB";
		} else if (length >= 1024) {
			fileSize = (length / (1024)) + "KB";
		} else if (length < 1024) {
			fileSize = length + "B";
		}
		return fileSize;
	}

	/**
	 * Rescans DCIM and replaces the grid contents.
	 */
	class Appsearch extends AsyncTask<Object, String, String> {

		@Override
		protected void onPreExecute() {
			// Clearing on the UI thread before the background scan keeps getFileDatas from
			// appending to the previous results.
			items.clear();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			File path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
			if (path != null) {
					if (path.exists()) {
					    	// Reassigns items to the list getFileDatas already filled; if DCIM is
					    	// missing the list stays empty.
					    	items = getFileDatas(path.listFiles());
					}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Shows how many videos were found.
			Toast.makeText(mcontx,new StringBuilder(getString(R.string.yxzspwj)).append(String.valueOf(items.size())).toString(),Toast.LENGTH_SHORT).show();
			mListView.onRefreshComplete();
			// The adapter gets the list only after the scan, so the grid updates once per refresh.
			dataAdapter.setData(items);
			super.onPostExecute(result);
		}
	}

	/**
	 * Waits 500 ms in the background, then closes the refresh header without changing any data.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private void onLoad() {
	}

	/**
	 * Resets the page counter to 1 and fetches, then replaces the list with the parsed result.
	 */
	class Refresh extends AsyncTask<Object, String, String> {

		@Override
		protected String doInBackground(Object... params) {
			mpage = 1;
			return postUrl(false);
		}

		@Override
		protected void onPostExecute(String result) {
			setlistView(result);
			super.onPostExecute(result);
		}
	}

	class LoadMore extends AsyncTask<Object, String, String> {

		@Override
		protected String doInBackground(Object... params) {
			return postUrl(true);
		}

		@Override
		protected void onPostExecute(String result) {
			setlistView(result);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onRefresh() {
		new Appsearch().execute();
	}
	
	@Override
	public void onLoadMore() {
		new LoadMore().execute();
	}

	/**
	 * The ismoredata flag does not change the request; every call downloads the same text.
	 */
	String postUrl(boolean ismoredata) {
		String postdate = NetTool.DownToText("http://apphost.example/rom/rom.htm");
		return postdate;
	}

	/**
	 * Clears before parsing, so LoadMore also replaces the list instead of appending to it.
	 */
	void setlistView(String result) {
		items.clear();
		setlistViewMore(result);
	}

	void setlistViewMore(String result) {
		// These three strings are taken as error results and add nothing. A null result throws
		// here.
		if (result.equals("noNet")) {
			onLoad();
		} else if (result.equals("nosearch")) {
			onLoad();
		} else if (result.equals("timeout")) {
			onLoad();
		} else {
			// Newlines are removed and each ';'-separated piece is parsed as one JSON object:
			// "{...};{...}" yields two entries.
			String[] appitems = result.replace("\n", "").split(";");
			for (String jp : appitems) {
				if (jp.length() > 0) {
					try {
						jp = jp.replace(";", "");
						if (jp != null) {
							// Drops a leading byte-order mark (U+FEFF) so JSONObject can parse the
							// piece.
							if (jp.startsWith("\uFEFF")) {
								jp = jp.substring(1);
							}
						}
						// A piece that isn't valid JSON or lacks any of the five keys throws
						// JSONException; only that piece is skipped.
						JSONObject jb = new JSONObject(jp);
						AppInfo dinfo = new AppInfo();
						dinfo.setAppname(jb.getString("appname"));
						dinfo.setappimageurl(jb.getString("imgsrc"));
						dinfo.setappdetail(jb.getString("detailurl"));
						// The "downcount" value is stored in the size field.
						dinfo.setappsize(jb.getString("downcount"));
						dinfo.setappdownurl(jb.getString("downurl"));
						items.add(dinfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			onLoad();
		}
	}

	/**
	 * Downloads text from the URL given as the first execute argument and stores it as the static
	 * price.
	 */
	class BackDownPrice extends AsyncTask<Object, String, String> {
		private String url = null;

		@Override
		protected String doInBackground(Object... params) {
			url = String.valueOf(params[0]);
			String strResult = null;
			try {
				strResult = Glob.DownToText(url);
			} catch (Exception e) {
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result != "") {
					// The text must be a float literal such as "12.5"; otherwise parseFloat throws
					// here on the UI thread.
					RomListActivity.price = Float.parseFloat(result);
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		switch (requestCode) {
		// Request code 1 comes from the picker started by the "more" button; resultCode is not
		// checked.
		case 1:
			try {
				// A cancelled pick can deliver a null intent; the resulting exception is caught
				// and logged below.
				Uri uri = imageReturnIntent.getData();//获取视频的url
				if (uri == null)
					break;// 表示没有选择文件
				// Both static fields are set before the activity starts, so SystemVideoView can
				// read the Uri when it opens.
				SystemVideoView.shareUri = uri;// 设置共享的URI
				SystemVideoView.pathUri = uri;// 同时获取指定路口的video

				// 跳转到播放界面
				Intent intent = new Intent(MainActivity.m_contx,SystemVideoView.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}
}
