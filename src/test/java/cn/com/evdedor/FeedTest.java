package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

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
		assertEquals(2, list(home, 0).getRefreshableView().getCount());
		assertEquals(6, list(home, 1).getRefreshableView().getCount());
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(i, false);
			idle();
			final int page = i;
			final GridView grid = list(home, i).getRefreshableView();
			drag(list(home, i), 50, 350);
			waitFor(() -> !list(home, page).isRefreshing() && grid.getCount() > 0);
			int loaded = grid.getCount();
			assertTrue("feed T" + (i + 1), loaded > 0);
			waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.app_img)).getDrawable() != null);
			assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.app_img)).getDrawable());

			drag(list(home, i), 350, 50);
			waitFor(() -> grid.getCount() > loaded);
			assertEquals("feed T" + (i + 1), 2 * loaded, grid.getCount());
		}
	}

	@Test
	public void pullDownReplacesTheFeedRatherThanAppending() throws Exception {
		final MainActivity home = home();
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(5, false);
		idle();
		final GridView grid = list(home, 5).getRefreshableView();
		drag(list(home, 5), 350, 50);
		waitFor(() -> grid.getCount() > 0);
		int page = grid.getCount();
		drag(list(home, 5), 350, 50);
		waitFor(() -> grid.getCount() > page);
		drag(list(home, 5), 50, 350);
		waitFor(() -> !list(home, 5).isRefreshing());
		assertEquals(page, grid.getCount());
	}
}
