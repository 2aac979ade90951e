/*
 * Downloads a file from a URL to a local path on a background thread while a horizontal
 * ProgressDialog shows progress, then reports the path and asks the media scanner to index the
 * file. getInstance stores the Context in a static field and returns a new object;
 * showDownloadDialog then records the URL and target path, shows the dialog and starts the thread.
 * The thread posts DOWN_UPDATE to mHandler after each written chunk and DOWN_OVER at end of
 * stream, so the dialog is only touched on the handler's thread.
 */
package cn.com.calnovan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.evdedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载文件并显示进度
 */
@SuppressLint("HandlerLeak")
public class DownFileManger {
	
	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;
	
	/**
	 * Static, so each getInstance call replaces the Context used by every existing instance,
	 * including one whose download is already running.
	 */
	private static Context mContext = null;

	private String downUrl;
	
	private Thread downLoadThread;
	
	/**
	 * Bytes read so far; the download thread adds to it and the handler reads it for the bar, e.g.
	 * after two full 1024-byte reads the bar shows 2048.
	 */
	public int count = 0;
	
	public static String[] updatetxt = {};
	
	/**
	 * Set from the reported content length before copying starts and used as the progress bar
	 * maximum.
	 */
	public int maxSize = 0;
	
	/**
	 * Set by the cancel button on the UI thread and read by the download loop, which stops after
	 * the chunk it is writing.
	 */
	private boolean interceptFlag = false;
	
	
	/** 进度条与通知ui刷新的handler和msg常量 */

	public ProgressDialog pBar = null;//每次实例化可能会变化
	
	private String filename;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the instance; getInstance must run on the UI thread for the dialog calls here to be legal.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				pBar.setMax(maxSize);
				pBar.setProgress(count);
				break;
			case DOWN_OVER:
				// End of stream: close the dialog and show a toast of a string resource followed
				// by the target path.
				pBar.cancel();
				Toast.makeText(mContext,
						mContext.getString(R.string.wenjianbaocundao)+filename, Toast.LENGTH_LONG).show();
				
		        //通知图库更新    
		        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);    
		        Uri uri = Uri.fromFile(new File(filename));   
		        intent.setData(uri);    
		        mContext.sendBroadcast(intent);  
				break;
			default:
				break;
			}
		};

	};

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (mContext != null) {
					// Line breaks are stripped so a URL read from text with a trailing newline
					// still parses.
					downUrl = downUrl.replace("\n", "");
					URL url = new URL(downUrl);
					int length = 0;
					URLConnection conn = null;
					// Opens up to ten connections until one reports a positive length; if all ten
					// fail, length keeps the last value, so 0 ends the download below while -1
					// (unknown size) still proceeds with maxSize -1.
					for (int i = 0; i < 10; i++) {
						conn = url.openConnection();
						conn.connect();
						// 获取文件大小
						length = conn.getContentLength();
						maxSize = length;
						if (length > 0) {
							break;
						}
					}
					File filename_ = new File(filename);
					// Parent directory of the target path, created below before the file is opened
					// for writing.
					File file = new File(filename_.getParent());
					// 创建输入流
					InputStream is = conn.getInputStream();
					// Reads from the last connection opened by the retry loop.
					if (is == null || length == 0)
						return;
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdirs();
					}
					File ApkFile = new File(filename);
					// 判断文件是否存在
					if (!ApkFile.exists()) {
						ApkFile.createNewFile();
					}
					// 创建文件
					FileOutputStream fos = new FileOutputStream(filename);
					// Copies in 1024-byte chunks; a 3000-byte file needs at least three reads with
					// data plus a final read that returns -1.
					byte[] buf = new byte[1024];
					do {

						int numread = is.read(buf);
						count += numread;
						// 下载完成
						if (numread <= 0) {
							// read returns -1 at end of stream, which sends DOWN_OVER; a cancel
							// leaves through the loop condition instead, so no DOWN_OVER is sent
							// then.
							sendMsg(DOWN_OVER);
							break;

						}
						fos.write(buf, 0, numread);
						// One message per chunk, so a 1 MB file posts about a thousand progress
						// updates.
						sendMsg(DOWN_UPDATE);
					} while (!interceptFlag);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Each call returns a fresh instance but overwrites the shared static Context.
	 */
	public static DownFileManger getInstance(Context contx) {
		mContext = contx;
		return new DownFileManger();
	}
	
	/**
	 * url is the source address and Name the full local path of the target file; nothing happens
	 * when no Context has been set.
	 */
	public void showDownloadDialog(String url, String Name) {
		if (mContext != null) {
			downUrl = url;
			filename = Name;
			// 构造软件下载对话框
			// 给下载对话框增加进度条
			pBar = new ProgressDialog(mContext);
			pBar.setCanceledOnTouchOutside(false);
			// The dialog can only close through its button or the DOWN_OVER message.
			pBar.setCancelable(false);
			pBar.setTitle(mContext.getString(R.string.tishi));
			pBar.setMessage(mContext.getString(R.string.wenjianxiazaizhong));
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			pBar.setButton(mContext.getString(R.string.quxiao),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// interceptFlag用于中间非正常需中断线程，如取消下载后删除
							// 下载会话资源等
							interceptFlag = true;
							// The partial file is deleted at once, while the download thread may
							// still be writing its current chunk.
							DeleteFile(filename);
						}
					});
			pBar.show();

			downloadApk();
		}
	}
	
	// 删除文件
	private void DeleteFile(String name) {
		// Does nothing when no Context is set or the file is absent.
		if (mContext != null) {
			File apkfile = new File(name);
			if (apkfile.exists()) {
				apkfile.delete();
			}
		}
	}

	// 下载文件线程
	private void downloadApk() {
		// Runs mdownApkRunnable on a new thread for each call.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	private int getlength() {
		int length = 0;
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			if (mContext != null) {
				response = client.execute(new HttpGet(downUrl));
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					length = (int) entity.getContentLength();

					maxSize = length;
				}
			}
		} catch (Exception e) {
			System.out.print(e);
		}
		return length;
	}
	
	/** 通知处理刷新界面的handler的msg常量 */
	private void sendMsg(int flag) {
		// Each call builds a new Message with only what set and posts it to mHandler's queue.
		Message msg = new Message();
		msg.what = flag;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 安装apk
	 * */
	public void installApk() {
		// Installs from the path in the savepath string resource, not from filename; returns
		// quietly when no file is there.
		File apkfile = new File(mContext.getString(R.string.savepath));
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// The process exits right after the installer view is started.
		mContext.startActivity(i);
		System.exit(0);
	}
	
}
