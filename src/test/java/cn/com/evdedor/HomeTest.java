/*
 * Checks the home screen: six pager pages and LeftFragment in the menu frame. It also checks that
 * the menu button opens and closes the sliding menu in turn and that the search button starts
 * SearchActivity.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import android88.slidingmenu.fragment.LeftFragment;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void homeShowsSixFeedPagesAndTheMenu() {
		MainActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof LeftFragment);

		// _SlidingMenu is the static field that home's onCreate fills, so here it belongs to the
		// home just built.
		assertFalse(MainActivity._SlidingMenu.isMenuShowing());
		home.findViewById(R.id.btn_menu).performClick();
		assertTrue(MainActivity._SlidingMenu.isMenuShowing());
		home.findViewById(R.id.btn_menu).performClick();
		assertFalse(MainActivity._SlidingMenu.isMenuShowing());

		home.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
