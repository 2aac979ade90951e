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

public class WebScreensTest extends AppTestBase {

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
		assertEquals("http://v.example.com/play/1", search(search, "https://v.example.com/play/1"));
		assertEquals("http://m.kuaishou.com/share/tag?tagName=美食", search(search, "美食"));

		WebView webView = (WebView) search.findViewById(R.id.webView_search);
		shadowOf(webView).setCanGoBack(true);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(search.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(search.isFinishing());
	}

	@Test
	public void batchSaveLoadsAddressesAsTypedAndWordsAsASearch() throws Exception {
		MainActivity home = home();
		tap(home.findViewById(R.id.lay_piliangbaocun));
		videoSaveActivity save = follow(nextStarted());
		assertEquals("www.example.org/videos", search(save, "www.example.org/videos"));
		assertEquals("https://m.baidu.com/from=844b/s?word=猫咪", search(save, "猫咪"));
	}

	@Test
	public void webPageShowsUrlWithHeaderAndClosesTheMenu() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.btn_menu).performClick();
		assertTrue(MainActivity._SlidingMenu.isMenuShowing());
		webViewActivity.Url = "http://m.video.example/photo/101";
		webViewActivity.str = "红烧肉做法";
		webViewActivity page = open(webViewActivity.class);
		assertFalse(MainActivity._SlidingMenu.isMenuShowing());
		assertEquals("红烧肉做法", ((TextView) page.findViewById(R.id.txt_search)).getText().toString());
		assertEquals(webViewActivity.Url, shadowOf((WebView) page.findViewById(R.id.webView_search)).getLastLoadedUrl());
	}
}
