package cn.com.evdedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calnovan.DownFileManger;
import cn.com.calnovan.NetTool;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//开一个Activity来显示webview
public class T1webViewActivity extends Activity {
	private WebView webview;
	private TextView txt_search;
	private RelativeLayout backButton;
	public static String webUrl = "";
	public static String str = "";
	Button btnDown;
	/**
	 * Refilled on every tap; the same four keys are overwritten each time.
	 */
	Map<String,String> mMap=new HashMap<String, String>();
	/**
	 * Static reference to the latest instance; both tasks create their dialogs with it, so it must
	 * be set before either runs.
	 */
	public static Context m_contx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 消除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_webview);
		m_contx=this;
		
		btnDown=(Button)findViewById(R.id.btn_download);
		btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Computed at tap time, so it uses the webUrl and timestamp current at that
				// moment; md5 covers webUrl, timestamp and key concatenated in that order.
				String signKey=MainActivity.md5(webUrl+MainActivity.timestamp+MainActivity.key);
				mMap.put("link", webUrl);
				mMap.put("timestamp", MainActivity.timestamp);
				mMap.put("sign", signKey);
				mMap.put("client", MainActivity.client);
				// A new task is made per tap because an AsyncTask instance can run only once.
				new DownShow().execute();
				
				
				
				
			}
		});
	
		
		
		backButton = (RelativeLayout) findViewById(R.id.relayout_back);
		txt_search = (TextView) findViewById(R.id.txt_search);
		txt_search.setText(str);
		
		// Returning true consumes every event, so the view shows a pressed colour on DOWN, clears
		// it on CANCEL or UP, and finishes only on UP.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundColor(Color
							.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundColor(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundColor(Color.TRANSPARENT);
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
		webview = (WebView) findViewById(R.id.webView_search);
		// Passing true also clears disk-cached files, so the page is fetched fresh.
		webview.clearCache(true);
		webview.getSettings().setJavaScriptEnabled(true);// 支持页面的Javascript脚本
		webview.loadUrl(webUrl);
		// "2" is read as seconds, so the spinner stays up for 2 × 1000 = 2000 ms.
		new DiaShow().execute("2");
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page; if there is no video element, the expression
				// throws inside the page script and nothing reaches this class.
				view.loadUrl("javascript:window.js_method.showSource(document.getElementsByTagName('video')[0].src);");
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// A new chrome client is installed on each override call; progress 0–100 is scaled
				// by 100 to the window's 0–10000 range, so 50 becomes 5000.
				view.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						T1webViewActivity.this.setProgress(newProgress * 100);
						super.onProgressChanged(view, newProgress);
					}
				});
				// Does not return here, so an ".apk" URL still goes through the scheme checks
				// below.
				if (url.contains(".apk")) {
					Intent intent_down = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent_down);
				}
				// Decoding lets percent-encoded links, such as "xfplay%3A%2F%2F…", still match the
				// scheme checks.
				String str_xf = URLDecoder.decode(url);
				if (str_xf.contains("jjhd://")) {
					
					view.goBack();
					Toast.makeText(m_contx, "请用先锋源播", Toast.LENGTH_SHORT).show();
					
				} else if (str_xf.contains("xfplay://")) {
					// If no installed app handles the link, startActivity throws and the catch
					// goes back and shows an alert.
					try {
						Intent intent_xf = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent_xf);
						view.goBack();
					} catch (Exception e) {
						view.goBack();
						AlertDialog.Builder build = new AlertDialog.Builder(m_contx);
						build.setCancelable(false);
						build.setTitle("信心提示");
						build.setMessage("\ufffd?????????????\u6d4b\u5230\u6ca1\u6709\u5b89\u88c5\u64ad\u653e\u63d2\u4ef6\uff0c\u8bf7\u7acb\u5373\u4e0b\u8f7d\u5e76\u5b89\u88c5\uff01");
						// Confirming loads a download page into this WebView; cancelling only
						// closes the alert.
						build.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
												view.loadUrl("http://www.pgyer.com/xianfeng"); 
									}
								});
						build.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = build.create();
						dialog.show();
					}
				} else {
					// Only URLs matching neither scheme reach the default handling; the matched
					// cases return true, so the WebView does not load them itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			
				
				return true;
				
				
			}
		});

		
	}

	private class DiaShow extends AsyncTask<Object, String, String> {

		/**
		 * Created when the task is constructed, so m_contx must already be set.
		 */
		ProgressDialog dia = new ProgressDialog(m_contx);

		@Override
		protected void onPreExecute() {
			dia.setMessage("\u6570\u636e\u52a0\u8f7d\ufffd?????????????...");

			dia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dia.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			// 这是在后台运行的，只能实现sleep功能
			try {
				// params[0] must be an integer number of seconds; only an interruption is caught
				// here.
				Thread.sleep(Integer.parseInt(String.valueOf(params[0])) * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			dia.cancel();

			super.onPostExecute(result);

		}

	}
	

	
	private class DownShow extends AsyncTask<Object, String, String> {
	String reply="";
	/**
	 * Created at construction, so each tap gets its own dialog.
	 */
	ProgressDialog dia1 = new ProgressDialog(m_contx);

		@Override
	protected void onPreExecute() {
		dia1.setMessage("\u89c6\u9891\u89e3\u6790\u4e2d\ufffd?\ufffd\ufffd?\ufffd\ufffd??");
		dia1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dia1.show();
		super.onPreExecute();

	}

		@Override
		protected String doInBackground(Object... params) {
			
			try {
		     reply = NetTool.submitPostData(MainActivity.postUrl, mMap,
						"utf-8");
		} catch (Exception e) {
		}
			return reply;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Closed before parsing, so the spinner goes away whatever the outcome.
				dia1.cancel();
				JSONObject jsonStr = new JSONObject(result);
				// Any retCode containing "400" is treated as failure, for example "400" or "4001".
				if (jsonStr.getString("retCode").trim().contains("400")) {
					Toast.makeText(m_contx, "解析失败!", Toast.LENGTH_LONG).show();
					return;
				}
				String strData = jsonStr.getString("data");
				JSONObject videoData = new JSONObject(strData);
				// The value is discarded, but a missing "cover" key throws and ends in the failure
				// toast.
				videoData.getString("cover");
				String pathvideo = videoData.getString("video");
				// Saves as DCIM/<current epoch milliseconds>.mp4, so each download gets a distinct
				// file name.
				DownFileManger.getInstance(m_contx)
				.showDownloadDialog(pathvideo, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/"+String.valueOf(System.currentTimeMillis())+".mp4");
			} catch (Exception e) {
				Toast.makeText(m_contx, "解析失败!", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);

		}

	}

}
