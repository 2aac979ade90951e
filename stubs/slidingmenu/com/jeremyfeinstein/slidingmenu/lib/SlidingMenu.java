package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a horizontal layout whose first
 * child is the menu, shown beside the content (the second child) or hidden again. Only the members
 * that the app calls are here.
 */
public class SlidingMenu extends LinearLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMenuShowing() {
		return getChildAt(0).getVisibility() == VISIBLE;
	}

	/**
	 * Shows the menu at once, while the library's showMenu slides it in with an animation.
	 */
	public void showMenu() {
		getChildAt(0).setVisibility(VISIBLE);
	}

	public void showContent() {
		getChildAt(0).setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
