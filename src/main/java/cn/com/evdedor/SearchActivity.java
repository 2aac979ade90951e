/*
 * A small in-app browser. The search button turns the text field into a URL and loads it in a
 * JavaScript-enabled WebView. After each page finishes, injected script passes the inner HTML of
 * the first element with class 'caption' to the local_obj bridge, which prints it. The back key
 * walks WebView history before closing the screen.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class SearchActivity extends Activity {
	private RelativeLayout backButton;
	private RelativeLayout searchButton;
	private EditText txt_search;
	private WebView webview;
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static Context m_contx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		m_contx=this;
		// 绑定布局文件中的一个button组件，并给这个按钮注册一个鼠标按下事件
		backButton = (RelativeLayout) findViewById(R.id.relayout_back);// 步骤1：通过ID绑定组件
		searchButton = (RelativeLayout) findViewById(R.id.relayout_serach);// 步骤1：通过ID绑定组件
		txt_search=(EditText)findViewById(R.id.txt_search);
		// Returning true consumes every event, so this view keeps receiving the matching UP or
		// CANCEL. UP closes the screen wherever the finger lifts.
		backButton.setOnTouchListener(new View.OnTouchListener() { // 步骤2：给这个按钮设置一个操作监听
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { // 根据动作来执行代码
				case MotionEvent.ACTION_DOWN: // 鼠标按下时改变主显示区的背景色
					backButton.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP: // 鼠标弹起时恢复主显示区的背景色
					backButton.setBackgroundColor(Color.TRANSPARENT);
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				return true;
			}
		});
		
		searchButton.setOnTouchListener(new View.OnTouchListener() { // 步骤2：给这个按钮设置一个操作监听
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { // 根据动作来执行代码
				case MotionEvent.ACTION_DOWN: // 鼠标按下时改变主显示区的背景色
					searchButton.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP: // 鼠标弹起时恢复主显示区的背景色
					searchButton.setBackgroundColor(Color.TRANSPARENT);
					String sspath=txt_search.getText().toString();
					// Only text containing one of these four domain endings is treated as an
					// address, given http:// when it has no scheme. Anything else is encoded as the
					// tagName query value.
					if (sspath.contains(".com") == true || sspath.contains(".cn") == true || sspath.contains(".net") == true || sspath.contains(".org") == true) {
						if(sspath.contains("://")==false){
							sspath="http://"+sspath;
						}
					}else{
						// Uri.encode turns "a b" into "a%20b", so spaces and symbols survive in
						// the query value.
						sspath="http://m.kuaishou.com/share/tag?tagName="+Uri.encode(sspath);
					}
					webview.loadUrl(sspath);
					// A new client replaces the previous one on every press; it handles events
					// from the moment it is set.
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Installs a chrome client that only forwards progress, then returns
							// the default result so the WebView loads the link itself.
							view.setWebChromeClient(new WebChromeClient() {// 获得网页的加载进度
						            public void onProgressChanged(WebView view, int newProgress)
						            {
						            	super.onProgressChanged(view, newProgress);
						            }
						        });
							return super.shouldOverrideUrlLoading(view, url);
						}
                         
						@Override
						public void onPageFinished(WebView view, String url) {  
						    super.onPageFinished(view, url);  
						    // Runs once per finished page. When no 'caption' element exists, the
						    // script fails and showSource is not called. local_obj exists only
						    // where the bridge was added.
						    webview.loadUrl("javascript:window.local_obj.showSource('<head>'+"
						            + "document.getElementsByClassName('caption')[0].innerHTML+'</head>');");  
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
		// The listeners above read webview only at touch time, so assigning it here, after they
		// are built, is enough.
		webview = (WebView) findViewById(R.id.webView_search);
		webview.clearCache(true);
		webview.getSettings().setJavaScriptEnabled(true);// 可用JS
		// Bridge methods need @JavascriptInterface from API 17; on older devices local_obj is
		// never registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
		webview.getSettings().setSupportZoom(true); // 支持缩放
		// 开启dom
		webview.getSettings().setDomStorageEnabled(true);
		webview.requestFocus(); // 触摸焦点起作用
		webview.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具 是否使用webview内置的缩放组件，默认false
	}
	/* 定义JavaScript的调用接口 **/
    final class InJavaScriptLocalObj {  
	        /** 显示页面的源代码**/  
	        @JavascriptInterface
	        public void showSource(String html) {  
	            // Only prints the received HTML to standard output.
	            System.out.println("====>html=" + html);  
	        }  
	 }  
	/*
	 * 返回键：网页可后退时后退，否则关闭页面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int keyCode = event.getKeyCode();
	        // Only the DOWN event of BACK is consumed; its UP and all other keys go to the default
	        // handling.
	        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webview != null) {
	            if (webview.canGoBack()) {
	            	webview.goBack();
	            } else {
	            	finish();
	            }
	            return true;
	        }
	        return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, so a newer instance's reference
		// survives.
		if (m_contx == this) {
			m_contx = null;
		}
		super.onDestroy();
	}
}
