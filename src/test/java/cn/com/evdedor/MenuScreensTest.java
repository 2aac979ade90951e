/*
 * Walks the side menu and the screens it leads to. The tests cover each row's target activity, the
 * share chooser, settings that keep their check boxes and close the app, and feedback that needs
 * both fields. They also cover the about page, the more pager and the flip activity's static
 * references. The search adapter's row reuse and the adapters' image fetch with and without the
 * proxy setting are checked too. Most screens are opened by following the intent the previous tap
 * started, so each runs with the intent it would get in the app.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.DownFileManger;
import cn.com.calnovan.Glob;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MenuScreensTest extends AppTestBase {

	@Test
	public void eachMenuRowOpensItsScreenAndShareOffersTheAppText() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.btn_menu).performClick();
		// rows and screens pair by index; the more row opens a plain ViewPagerActivity rather than
		// a home screen.
		int[] rows = { R.id.lay_shipinliebiao, R.id.lay_piliangbaocun, R.id.lay_shipinjianji, R.id.lay_more,
				R.id.lay_shezhi, R.id.lay_yijian, R.id.lay_guanyu };
		Class<?>[] screens = { RomListActivity.class, videoSaveActivity.class, videoEditActivity.class,
				ViewPagerActivity.class, shezhiActivity.class, fankuiActivity.class, aboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(home.findViewById(rows[i]));
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		tap(home.findViewById(R.id.lay_rebo));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the app name followed directly by sharetxt, with nothing between
		// them.
		assertEquals(home.getString(R.string.app_name) + home.getString(R.string.sharetxt), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsKeepTheCheckBoxesAndTheirRowsActAndExitClosesHome() throws Exception {
		MainActivity home = home();
		tap(home.findViewById(R.id.lay_shezhi));
		Intent open = nextStarted();
		shezhiActivity first = follow(open);
		first.findViewById(R.id.checkBox1).performClick();
		first.finish();
		// Reopened from the same intent, so a box that is still checked shows its state was saved
		// when clicked; checkBox2 stays at its default, unchecked.
		shezhiActivity settings = follow(open);
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox2)).isChecked());

		tap(settings.findViewById(R.id.btn_fankui));
		assertEquals(fankuiActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(settings.findViewById(R.id.btn_update));
		assertEquals(settings.getString(R.string.yjszxbb), toast());
		tap(settings.findViewById(R.id.btn_qingkong));
		assertEquals(settings.getString(R.string.hcqkcg), toast());
		tap(settings.findViewById(R.id.btn_exit));
		assertTrue(settings.isFinishing());
		// Exit finishes the home screen as well as the settings screen.
		assertTrue(home.isFinishing());
	}

	@Test
	public void feedbackNeedsTitleAndBody() throws Exception {
		fankuiActivity feedback = open(fankuiActivity.class);
		((EditText) feedback.findViewById(R.id.editTextTitle)).setText("建议");
		((EditText) feedback.findViewById(R.id.editTextContext)).setText("   ");
		// A body of spaces only counts as empty, so the screen warns and stays open.
		feedback.findViewById(R.id.buttonOk).performClick();
		assertEquals(feedback.getString(R.string.yjjybnwk), toast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.editTextContext)).setText("希望增加更多美食视频");
		feedback.findViewById(R.id.buttonOk).performClick();
		assertEquals(feedback.getString(R.string.tjcg), toast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsItsPageAndBackCloses() throws Exception {
		aboutUsActivity about = open(aboutUsActivity.class);
		ArrayList<View> shown = new ArrayList<View>();
		// Exactly one view in the window carries the about text.
		about.getWindow().getDecorView().findViewsWithText(shown, about.getString(R.string.guanyuneirong), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		tap(about.findViewById(R.id.relayout_back));
		assertTrue(about.isFinishing());
	}

	@Test
	public void morePagesAreTheSixFeedGrids() throws Exception {
		MainActivity home = home();
		tap(home.findViewById(R.id.lay_more));
		ViewPagerActivity more = follow(nextStarted());
		assertEquals(6, ((ViewPager) more.findViewById(R.id.viewpager)).getAdapter().getCount());
		Class<?>[] feeds = { T1Activity.class, T2Activity.class, T3Activity.class, T4Activity.class, T5Activity.class, T6Activity.class };
		for (int i = 0; i < 6; i++) {
			// The feed activity under id T plus the page number owns the very grid that sits in
			// the pager's page view, so the pages are the feeds' own windows.
			android.app.Activity feed = more.manager.getActivity("T" + (i + 1));
			assertEquals(feeds[i], feed.getClass());
			assertSame(feed.findViewById(R.id.xListView), more.pages.get(i).findViewById(R.id.xListView));
		}
	}

	@Test
	public void flipFragmentActivityOpensItsLayoutAndLetsGoOfItWhenDestroyed() {
		ActivityController<FlipFragmentActivity> controller = Robolectric.buildActivity(FlipFragmentActivity.class).setup();
		FlipFragmentActivity flip = controller.get();
		View content = ((ViewGroup) flip.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(FrameLayout.class, content.getClass());
		assertSame(flip, FlipFragmentActivity.mContx);
		controller.destroy();
		assertNull(FlipFragmentActivity.mContx);
		// Destroying the activity clears both static references, mContx and controller, so nothing
		// static points at the destroyed activity.
		assertNull(FlipFragmentActivity.controller);
	}

	@Test
	public void searchDataAdapterShowsEachSizeAndRebindsRecycledRows() {
		AppInfo big = new AppInfo();
		big.setappsize("12MB");
		AppInfo small = new AppInfo();
		small.setappsize("3KB");
		SearchDataAdapter adapter = new SearchDataAdapter(RuntimeEnvironment.getApplication());
		adapter.setData(new ArrayList<AppInfo>(Arrays.asList(big, small)));
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, null);
		assertEquals("12MB", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
		// Passing the row back as convertView returns the same view, rebound to the second item's
		// size.
		assertSame(row, adapter.getView(1, row, null));
		assertEquals("3KB", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
	}

	@Test
	public void adapterImagesComeDirectOrThroughTheProxyTheSettingNames() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Each adapter is built once with the application context before its static getImage is
		// used.
		new SearchDataAdapter(app);
		new lsAdapter(app);
		new T1Adapter(app);
		String image = "http://media.example/media/meishi1.png";
		// an empty setting read back from the settings file is an equal string, not the same one
		Glob.WriteValue(app, "ip_proxy", new String(""));
		byte[] png = Files.readAllBytes(new File("stubs/server/media/meishi1.png").toPath());
		// With an empty proxy setting the image is fetched as is, returning the PNG bytes the
		// server serves from stubs/server/media.
		assertArrayEquals(png, SearchDataAdapter.getImage(image));
		assertArrayEquals(png, T1Adapter.getImage(image));

		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 808), 0);
		proxy.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		try {
			// The proxy host comes from the ip_proxy setting, and the port is 808 for all three
			// adapters.
			Glob.WriteValue(app, "ip_proxy", "127.0.0.1");
			assertEquals(image, new String(SearchDataAdapter.getImage(image), "UTF-8"));
			assertEquals(image, new String(lsAdapter.getImage(image), "UTF-8"));
			assertEquals(image, new String(T1Adapter.getImage(image), "UTF-8"));
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void installApkDoesNothingWithoutTheFile() {
		// With no downloaded package present, nothing is launched.
		DownFileManger.getInstance(RuntimeEnvironment.getApplication()).installApk();
		assertNull(nextStarted());
	}
}
