/*
 * Hosts the six feed activities inside one pager. onCreate starts each activity through a
 * LocalActivityManager and keeps its window's decor view, and the pager adapter adds and removes
 * those same views as pages come and go. The manager must hear of every lifecycle step, so each
 * callback below forwards to it. A subclass may give another layout through layoutId, which must
 * hold a ViewPager with id viewpager.
 */
package cn.com.evdedor;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The six feeds T1Activity…T6Activity as swipeable pages; each page is the window of its feed
 * activity, run by a LocalActivityManager.
 */
public class ViewPagerActivity extends FragmentActivity {
	LocalActivityManager manager;
	ViewPager pager;
	ArrayList<View> pages = new ArrayList<View>();
	Class<?>[] feeds = { T1Activity.class, T2Activity.class, T3Activity.class, T4Activity.class,
			T5Activity.class, T6Activity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		manager = new LocalActivityManager(this, false);
		// The manager has to be created before any child activity is started through it.
		manager.dispatchCreate(savedInstanceState);
		for (int i = 0; i < feeds.length; i++) {
			// Ids T1 to T6 are how other code finds a page's activity, as with
			// manager.getActivity("T1").
			pages.add(manager.startActivity("T" + (i + 1), new Intent(this, feeds[i])).getDecorView());
		}
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is built once in onCreate and reused, so destroyItem must take it
				// out of the container before it can be added again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * The layout that holds the pager; the home screen gives its own.
	 */
	int layoutId() {
		return R.layout.viewpager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		// Children pause before the host's own onPause, the reverse of the order in onResume.
		manager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onStop() {
		manager.dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
