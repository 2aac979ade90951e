/*
 * Checks the web screens reached from the home screen. The search screen and the batch save screen
 * both turn typed text into a WebView address, and the search screen uses the back key to walk
 * WebView history before finishing. A web page screen shows its header, closes the home screen's
 * sliding menu and destroys its WebView when the activity ends.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebScreensTest extends AppTestBase {

	/**
	 * Types the text, taps the search row and returns whatever URL the WebView was then told to
	 * load.
	 */
	static String search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.txt_search)).setText(text);
		tap(screen.findViewById(R.id.relayout_serach));
		return ((WebView) screen.findViewById(R.id.webView_search)).getUrl();
	}

	@Test
	public void searchLoadsAddressesAndTagSearchesAndBackWalksTheHistory() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.btn_search).performClick();
		SearchActivity search = follow(nextStarted());
		// Text that already has a scheme is loaded exactly as typed, even with a doubled slash.
		assertEquals("https://v.example.com/play//1", search(search, "https://v.example.com/play//1"));
		assertEquals("http://v.example.com/play/1", search(search, "v.example.com/play/1"));
		// Other text becomes a tag search, with the word percent-encoded as UTF-8 bytes.
		assertEquals("http://m.kuaishou.com/share/tag?tagName=%E7%BE%8E%E9%A3%9F", search(search, "美食"));

		WebView webView = (WebView) search.findViewById(R.id.webView_search);
		// While the WebView can go back, the back key must step back once and keep the screen
		// open; once it cannot, the back key finishes the screen.
		shadowOf(webView).setCanGoBack(true);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(search.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(search.isFinishing());
	}

	@Test
	public void batchSaveLoadsAddressesAndWordsAsASearch() throws Exception {
		MainActivity home = home();
		tap(home.findViewById(R.id.lay_piliangbaocun));
		videoSaveActivity save = follow(nextStarted());
		assertEquals("https://www.example.org/a//b", search(save, "https://www.example.org/a//b"));
		assertEquals("http://www.example.org/videos", search(save, "www.example.org/videos"));
		// Words on the batch save screen go to a different search address, again percent-encoded
		// as UTF-8.
		assertEquals("https://m.baidu.com/from=844b/s?word=%E7%8C%AB%E5%92%AA", search(save, "猫咪"));
	}

	@Test
	public void webPageShowsUrlWithHeaderClosesTheMenuAndEndsItsWebView() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.btn_menu).performClick();
		// The menu is a static field on MainActivity, so the web page screen can reach and close
		// it.
		assertTrue(MainActivity._SlidingMenu.isMenuShowing());
		webViewActivity.Url = "http://m.video.example/photo/101";
		webViewActivity.str = "红烧肉做法";
		// setup() runs create, start and resume, so by the next line the page has already closed
		// the menu and loaded its URL.
		ActivityController<webViewActivity> controller = Robolectric.buildActivity(webViewActivity.class).setup();
		webViewActivity page = controller.get();
		assertFalse(MainActivity._SlidingMenu.isMenuShowing());
		assertEquals("红烧肉做法", ((TextView) page.findViewById(R.id.txt_search)).getText().toString());
		WebView webView = (WebView) page.findViewById(R.id.webView_search);
		assertEquals(webViewActivity.Url, shadowOf(webView).getLastLoadedUrl());
		// Destroying the activity must also destroy its WebView.
		controller.destroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}
}
