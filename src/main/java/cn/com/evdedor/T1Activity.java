/*
 * Shows a pull-to-refresh grid of videos fetched from a web endpoint. Half a second after
 * onCreate, and on each pull down, Appsearch clears the list and downloads a random page numbered
 * 0 to 19. A pull up runs Moredata, which downloads another random page and appends it. Both tasks
 * split the reply on the separator qaz;qaz, parse each piece as JSON with imgurl and videourl, and
 * hand the shared items list to T1Adapter, which then holds that same list object.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.Glob;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class T1Activity extends Activity {
	T1Adapter dataAdapter;
	public PullToRefreshGridView mListView;
	private int mpage = 1;
	private Context mcontx;
	/**
	 * Shared by both tasks and passed to the adapter by reference. Appsearch clears it before each
	 * reload, and both tasks append to it on the main thread.
	 */
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();

	ProgressDialog dia;

	/**
	 * Replaced by Appsearch with the videourl of a record whose URL appears in the second piece of
	 * the reply.
	 */
	String pageSign = "http://m.kuaishou.com/photo/890596379/5500126765";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub1);
		mcontx = this;

		dataAdapter = new T1Adapter(this);

		mListView = (PullToRefreshGridView) findViewById(R.id.xListView);
		mListView.setAdapter(dataAdapter);

		// 上拉刷新更多
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新更多
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads from scratch, because Appsearch's onPreExecute empties the list before
				// downloading.
				new Appsearch().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 上拉刷新更多
				mpage++;

				// Appends to the current list; the page number sent is drawn at random inside the
				// task.
				new Moredata().execute();
			}
		});
		dia = new ProgressDialog(mcontx);
		dia.setMessage("\u52aa\u529b\u52a0\u8f7d\ufffd??????????????...");
		// A 0.5 s delay before setRefreshing lets the view settle; setRefreshing only shows the
		// header, so the first load is started beside it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mListView.setRefreshing();
				new Appsearch().execute();
			}
		}, 500);
	}

	class Appsearch extends AsyncTask<Object, String, String> {

		@Override
		protected void onPreExecute() {
			// Clearing and notifying on the main thread before the download empties the grid at
			// once, so a reload never shows stale rows.
			items.clear();
			dataAdapter.notifyDataSetChanged();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			String str = "";
			try {

				// nextInt(20) gives a page from 0 to 19, and name is the localized meishi string.
				// If the download fails, str stays empty, so onPostExecute adds no records.
				str = Glob.DownToText("http://videolist.example/appmaket/meipai.php?name="
						+ getString(R.string.meishi)
						+ "&page="
						+ String.valueOf(new Random().nextInt(20)));
			} catch (Exception e1) {
				e1.toString();
			}

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			dia.cancel();
			// 显示解析的数据
			String aa = result.replace("\n", "");
			// The reply is one text with records separated by qaz;qaz. For example, {a}qaz;qaz{b}
			// splits into {a} and {b}, and empty pieces are skipped.
			String[] as = aa.split("qaz;qaz");

			for (String js : as) {
				if (js.length() > 0) {
					try {
						// Removes every ; in the piece, then drops a leading U+FEFF byte-order
						// mark, which JSONObject would not accept as the start of an object.
						js = js.replace(";", "");
						if (js!=null&&js.startsWith("\ufeff")) {
							js=js.substring(1);
						}
						JSONObject jb = new JSONObject(js);
						AppInfo app = new AppInfo();
						app.setappimageurl(jb.getString("imgurl"));
						app.setappvideourl(jb.getString("videourl"));
						// A reply of a single record has no second piece to mark.
						if (as.length > 1 && as[1].contains(jb.getString("videourl"))) {
							pageSign = jb.getString("videourl");
						}

						items.add(app);
					} catch (JSONException e) {
						// A piece that is not valid JSON, or that lacks imgurl or videourl, is
						// printed and skipped; the other pieces still load.
						e.printStackTrace();
					}
				}

			}
			// Ends the pull animation, then setData points the adapter at items and redraws the
			// grid.
			mListView.onRefreshComplete();
			dataAdapter.setData(items);

			super.onPostExecute(aa);
		}
	}

	/**
	 * Same download and parsing as Appsearch, but items is not cleared first and pageSign is left
	 * alone, so new records follow the current ones.
	 */
	class Moredata extends AsyncTask<Object, String, String> {

		@Override
		protected String doInBackground(Object... params) {
			String str = "";
			try {

				str = Glob.DownToText("http://videolist.example/appmaket/meipai.php?name="
						+ getString(R.string.meishi)
						+ "&page="
						+ String.valueOf(new Random().nextInt(20)));
			} catch (Exception e1) {
				e1.toString();
			}

			return str;
		}

		@Override
		protected void onPostExecute(String result) {

			// 显示解析的数据
			String aa = result.replace("\n", "");
			String[] as = aa.split("qaz;qaz");

			for (String js : as) {
				if (js.length() > 0) {
					try {
						js = js.replace(";", "");
						if (js!=null&&js.startsWith("\ufeff")) {
							js=js.substring(1);
						}
						JSONObject jb = new JSONObject(js);
						AppInfo app = new AppInfo();

						app.setappimageurl(jb.getString("imgurl"));
						app.setappvideourl(jb.getString("videourl"));
						items.add(app);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			mListView.onRefreshComplete();
			dataAdapter.setData(items);

			// After appending, scrolls the grid 40 pixels down so part of the new cells comes into
			// view.
			mListView.getRefreshableView().scrollBy(0, 40);

			super.onPostExecute(aa);
		}
	}

}
