package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebDownloadTest extends AppTestBase {

	@Test
	public void pageShowsWithItsHeaderAndDownloadParsesThenSaves() throws Exception {
		home();
		T1webViewActivity.webUrl = "http://m.video.example/photo/202";
		// The static str is shown as the page header.
		T1webViewActivity.str = "小狗学步";
		final T1webViewActivity page = open(T1webViewActivity.class);
		assertEquals("小狗学步", ((TextView) page.findViewById(R.id.txt_search)).getText().toString());
		assertEquals(T1webViewActivity.webUrl, shadowOf((WebView) page.findViewById(R.id.webView_search)).getLastLoadedUrl());

		page.findViewById(R.id.btn_download).performClick();
		final String saved = page.getString(R.string.wenjianbaocundao);
		// The saved toast is the saved-to prefix plus the path, the same form the player uses.
		waitFor(() -> toast() != null && toast().startsWith(saved));
		File file = new File(toast().substring(saved.length()));
		// Only the length is compared with media/gaoxiao2.mp4, the file that the record for photo
		// 202 must lead to.
		assertEquals(new File("stubs/server/media/gaoxiao2.mp4").length(), file.length());
	}

	@Test
	public void apkJjhdAndXfplayLinksAreHandledAsWritten() throws Exception {
		home();
		T1webViewActivity.webUrl = "http://m.video.example/photo/202";
		T1webViewActivity page = open(T1webViewActivity.class);
		WebView webView = (WebView) page.findViewById(R.id.webView_search);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Consumes an earlier started intent so that the next one comes from the apk link.
		nextStarted();
		// An .apk link must start an ACTION_VIEW intent carrying the same URL.
		client.shouldOverrideUrlLoading(webView, "http://downloads.example/player.apk");
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("http://downloads.example/player.apk", install.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(webView, "jjhd://play/1"));
		assertEquals("请用先锋源播", toast());

		// no app takes xfplay:// here, so the prompt to install the player shows
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "xfplay://play/1"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The prompt is checked by its title text.
		assertEquals("信心提示", shadowOf(prompt).getTitle().toString());
	}
}
