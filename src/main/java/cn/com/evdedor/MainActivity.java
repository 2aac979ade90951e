package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import android88.slidingmenu.fragment.LeftFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.security.MessageDigest;

/**
 * Home: a title bar over the six feed pages, with the side menu (LeftFragment) beside them.
 */
public class MainActivity extends ViewPagerActivity {
	public static Context m_contx;
	public static SlidingMenu _SlidingMenu;
	/** The parse request: link, timestamp, sign = md5(link + timestamp + key) and client. */
	public static String postUrl = "http://parser.example/appmaket/jiexi.php";
	/**
	 * This is computed once when the class loads, so every sign made in the process uses the same
	 * second count.
	 */
	public static String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
	public static String key = "evdedor2016";
	public static String client = "android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which already starts the six feed activities.
		m_contx = this;
		super.onCreate(savedInstanceState);
		// Looked up only after super.onCreate, which sets the layout from layoutId.
		_SlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftFragment()).commit();

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_SlidingMenu.toggle();
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(m_contx, SearchActivity.class));
			}
		});
	}

	@Override
	int layoutId() {
		// Besides R.id.viewpager, this layout must hold R.id.slidingmenu, R.id.menu_frame,
		// R.id.btn_menu and R.id.btn_search.
		return R.layout.main;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String md5(String str) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// b & 0xff keeps the byte unsigned: byte -1 gives "ff" and 10 gives "0a". The 16
				// digest bytes make 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex.toString();
	}

	/**
	 * Closes the home screen.
	 */
	public static void Exit() {
		((Activity) m_contx).finish();
	}
}
