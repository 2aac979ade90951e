/*
 * Opens the home screen and prints every visible non-empty text, the number of pager pages, and
 * each page's activity class and video count. It then draws the decor view into a bitmap and
 * writes it as a PNG. Native graphics mode makes draw() paint real pixels.
 */
package cn.com.evdedor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): opens the home screen with the
 * stand-in server, prints what it shows and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		final MainActivity home = home();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Waits until the first page's grid has items, so the printed counts and screenshot show a
		// loaded feed.
		waitFor(() -> grid(home, 0).getCount() > 0);
		System.out.println("== " + home.getString(R.string.app_name) + ": texts shown");
		texts(home.getWindow().getDecorView());
		System.out.println("== pages: " + pager.getAdapter().getCount());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Page activities are looked up in the manager by the ids "T1", "T2" and so on, one
			// more than the page index.
			System.out.println("page " + (i + 1) + ": " + ((Object) home.manager.getActivity("T" + (i + 1))).getClass().getSimpleName()
					+ ", " + grid(home, i).getCount() + " videos");
		}
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so a view not yet measured
		// would give a zero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream fos = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("== screenshot: target/screenshot.png");
	}

	static GridView grid(MainActivity home, int page) {
		// Page 0 maps to activity "T1", whose pull-to-refresh list wraps the GridView that is
		// returned.
		PullToRefreshGridView list = (PullToRefreshGridView) home.manager.getActivity("T" + (page + 1)).findViewById(R.id.xListView);
		return list.getRefreshableView();
	}

	static void texts(View view) {
		// A GONE or INVISIBLE view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
