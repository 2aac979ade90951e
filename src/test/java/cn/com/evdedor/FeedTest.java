/*
 * Exercises the six feed grids hosted on home. T1 and T2 load on their own, a pull down replaces a
 * feed's rows and a pull up appends one more page. The tests also check that first thumbnails
 * arrive and that a server reply holding a single record gives a single row. Feeds are reached
 * through the home's LocalActivityManager, and drags go to the pull-to-refresh wrapper rather than
 * to its grid.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FeedTest extends AppTestBase {

	static PullToRefreshGridView list(MainActivity home, int page) {
		return (PullToRefreshGridView) home.manager.getActivity("T" + (page + 1)).findViewById(R.id.xListView);
	}

	@Test
	public void eachFeedLoadsOnPullDownAndAppendsOnPullUpWithThumbnails() throws Exception {
		final MainActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// T1 and T2 post their first load themselves
		waitFor(() -> list(home, 0).getRefreshableView().getCount() > 0 && list(home, 1).getRefreshableView().getCount() > 0);
		// These counts come from the feed replies the test server sends for T1 and T2.
		assertEquals(2, list(home, 0).getRefreshableView().getCount());
		assertEquals(6, list(home, 1).getRefreshableView().getCount());
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(i, false);
			idle();
			final int page = i;
			final GridView grid = list(home, i).getRefreshableView();
			// Dragging downward, from y 50 to 350, is the refresh gesture; the reverse drag below
			// loads more.
			drag(list(home, i), 50, 350);
			waitFor(() -> !list(home, page).isRefreshing() && grid.getCount() > 0);
			int loaded = grid.getCount();
			assertTrue("feed T" + (i + 1), loaded > 0);
			waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.app_img)).getDrawable() != null);
			assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.app_img)).getDrawable());

			drag(list(home, i), 350, 50);
			waitFor(() -> grid.getCount() > loaded);
			// A pull up appends a page as large as the first, so 6 rows would become 12.
			assertEquals("feed T" + (i + 1), 2 * loaded, grid.getCount());
		}
	}

	@Test
	public void pullDownReplacesTheFeedRatherThanAppending() throws Exception {
		final MainActivity home = home();
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(5, false);
		idle();
		final GridView grid = list(home, 5).getRefreshableView();
		// On the still empty last feed, a pull up alone fills the first page.
		drag(list(home, 5), 350, 50);
		waitFor(() -> grid.getCount() > 0);
		int page = grid.getCount();
		drag(list(home, 5), 350, 50);
		waitFor(() -> grid.getCount() > page);
		List<Runnable> fetches = new ArrayList<Runnable>();
		// From here on, AsyncTask work is only queued in fetches, so the refresh's request waits
		// until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		drag(list(home, 5), 50, 350);
		// while the reply is on its way the grid holds none of the cleared rows
		assertEquals(0, grid.getCount());
		fetches.get(0).run();
		waitFor(() -> !list(home, 5).isRefreshing());
		// After the refresh the feed holds one page again, not the two it had.
		assertEquals(page, grid.getCount());
	}

	@Test
	public void aReplyOfOneRecordFillsEachFeedWithIt() throws Exception {
		HttpServer one = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		one.createContext("/", exchange -> {
			// The body holds a single record, so every feed should end up showing exactly one row.
			byte[] body = "{\"imgurl\":\"http://media.example/media/meishi1.png\",\"videourl\":\"http://m.video.example/photo/101\"}qaz;qaz".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		one.start();
		String port = System.getProperty("http.proxyPort");
		// Points the HTTP proxy port at this server so the app's requests land here; the old value
		// is put back in finally.
		System.setProperty("http.proxyPort", String.valueOf(one.getAddress().getPort()));
		try {
			final MainActivity home = home();
			ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
			waitFor(() -> list(home, 0).getRefreshableView().getCount() > 0 && list(home, 1).getRefreshableView().getCount() > 0);
			for (int i = 0; i < 6; i++) {
				pager.setCurrentItem(i, false);
				idle();
				final int page = i;
				drag(list(home, i), 50, 350);
				waitFor(() -> !list(home, page).isRefreshing());
				assertEquals("feed T" + (i + 1), 1, list(home, i).getRefreshableView().getCount());
			}
		} finally {
			System.setProperty("http.proxyPort", port);
			one.stop(0);
		}
	}
}
