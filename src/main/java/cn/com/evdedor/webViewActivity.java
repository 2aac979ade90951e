/*
 * Shows a web page whose address and title come from the static Url and str fields, which callers
 * set before starting this activity. On creation it asks MainActivity's sliding menu to show its
 * content, clears the WebView cache and loads Url with JavaScript enabled; the lifecycle methods
 * pass pause, resume, stop and destroy on to the WebView.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class webViewActivity extends Activity {
	public static Context m_contx;
	private WebView webview;
	private RelativeLayout backButton;
	private TextView txt_search;
	public static String str="";
	public static String Url="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		m_contx=this;

		// MainActivity._SlidingMenu must be set before this screen opens, or this call throws.
		MainActivity._SlidingMenu.showContent();

		backButton=(RelativeLayout) findViewById(R.id.relayout_back);
		txt_search=(TextView) findViewById(R.id.txt_search);
		txt_search.setText(str);
		backButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent motionEvent) {

				switch (motionEvent.getAction()) {

					// 当手指按下的时候
					case MotionEvent.ACTION_DOWN:
						backButton.setBackgroundColor(Color.argb(255,88, 88, 88));
						break;
					// 当手指移动的时候
					case MotionEvent.ACTION_MOVE:
						break;

					case MotionEvent.ACTION_UP:
						backButton.setBackgroundColor(Color.TRANSPARENT);
						webViewActivity.this.finish();
						break;
					case MotionEvent.ACTION_CANCEL:
						backButton.setBackgroundColor(Color.TRANSPARENT);
						break;

				}
				// Consuming the down event keeps the gesture's ACTION_UP coming to this listener,
				// where the screen finishes.
				return true;
			}
		});

		webview=(WebView) findViewById(R.id.webView_search);
		// true also removes disk-cached files, so the page is fetched again rather than shown from
		// cache.
		webview.clearCache(true);
		WebSettings webset=webview.getSettings();
		webset.setJavaScriptEnabled(true);//JS方法的执行触发的setting命令，必须置为TRUE若不设置，将无法执行
		webview.loadUrl(Url);
	}
	@Override
	protected void onPause() {
		// Pausing the WebView with the activity stops its background work while hidden; onResume
		// undoes it.
		webview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	@Override
	protected void onStop() {

		webview.stopLoading();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		webview.destroy();
		// Cleared only while it still points to this instance, so a newer instance's reference
		// survives this one's destruction.
		if (m_contx == this) {
			m_contx = null;
		}
		super.onDestroy();
	}

	private class DiaShow extends AsyncTask<Object, String, String> {
		ProgressDialog dia;
		public DiaShow(){
			dia =new ProgressDialog(m_contx);
		}
		protected void onPreExecute() {
			dia.setMessage("\u6570\u636e\u52a0\u8f7d\ufffd?????????????...");
			dia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dia.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Object... params) {
			try {
				Thread.sleep(Integer.parseInt(String.valueOf(params[0]))*1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			dia.cancel();
			super.onPostExecute(result);
		}
	}


}
