/*
 * Browser screen: text typed in the search field becomes an address or a search query and is
 * loaded in a WebView with JavaScript on. The back and search areas use touch listeners that grey
 * the area while pressed, clear it on release or cancel, and act only on release. Each search
 * release also installs a WebViewClient that, when a page finishes, runs script passing the page's
 * HTML to window.local_obj.showSource.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class videoSaveActivity extends Activity {
	public static Context m_contx;
	private WebView webview;
	private RelativeLayout backButton,searchButton;
	private EditText txt_search;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		// Static, so it holds the most recently created instance of this screen.
		m_contx=this;

		backButton=(RelativeLayout) findViewById(R.id.relayout_back);
		searchButton=(RelativeLayout) findViewById(R.id.relayout_serach);
		txt_search=(EditText) findViewById(R.id.txt_search);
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
						videoSaveActivity.this.finish();
						break;
					case MotionEvent.ACTION_CANCEL:
						backButton.setBackgroundColor(Color.TRANSPARENT);
						break;

				}
				// Returning true consumes ACTION_DOWN; without it the view would not get the
				// gesture's ACTION_UP and the release action would never fire.
				return true;
			}
		});
		searchButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent motionEvent) {

				switch (motionEvent.getAction()) {

					// 当手指按下的时候
					case MotionEvent.ACTION_DOWN:
						searchButton.setBackgroundColor(Color.argb(255,88, 88, 88));
						break;
					// 当手指移动的时候
					case MotionEvent.ACTION_MOVE:
						break;

					case MotionEvent.ACTION_UP:
						searchButton.setBackgroundColor(Color.TRANSPARENT);
						String sspath=txt_search.getText().toString();
						// Input counts as an address only if it contains one of these four
						// suffixes; anything else becomes a search query. An address without "://"
						// is given http://.
						if(sspath.contains(".com")|| sspath.contains(".cn")|| sspath.contains(".net")|| sspath.contains(".org")){
							if(!sspath.contains("://")){
								sspath="http://"+ sspath;
							}
						}else{
							// Uri.encode escapes the query, so red cars is sent as red%20cars.
							sspath="https://m.baidu.com/from=844b/s?word="+Uri.encode(sspath);
						}
						// The URL is loaded before the client below is attached, and every release
						// replaces the previous client with a new one.
						webview.loadUrl(sspath);
						webview.setWebViewClient(new WebViewClient() {

							@Override
							public boolean shouldOverrideUrlLoading(WebView view,
																	String url) {

								//自定义WebChromeClient中标签解析过程，并添加自定义东西
								view.setWebChromeClient(new WebChromeClient(){
									// This chrome client is replaced by a new one on every
									// navigation the WebViewClient is asked about; each progress
									// change evaluates the requestResult.video expression in the
									// page.
									@Override
									public void onProgressChanged(WebView view,
																  int newProgress) {
										super.onProgressChanged(view, newProgress);
										webview.loadUrl("javascript:requestResult.video");  //执行JS方法
									}

								});
								// The default returns false, so the WebView still loads the URL
								// itself.
								return super.shouldOverrideUrlLoading(view, url);

							}

							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								// The innerHTML of the html element is wrapped in head tags before
								// being passed.
								webview.loadUrl("javascript:window.local_obj.showSource('<head>'+"
										+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
							}

						});
						break;
					case MotionEvent.ACTION_CANCEL:
						searchButton.setBackgroundColor(Color.TRANSPARENT);
						break;

				}
				return true;
			}
		});

		// The listeners above use webview, which is only assigned here; they first run on a touch
		// after onCreate, so the field is set by then.
		webview=(WebView) findViewById(R.id.webView_search);
		WebSettings webset=webview.getSettings();
		webset.setJavaScriptEnabled(true);//JS方法的执行触发的setting命令，必须置为TRUE若不设置，将无法执行
	}





}
