/*
 * Shows a pull-to-refresh grid of video entries, each with an image URL and a video URL, loaded
 * from one remote text endpoint. A pull-down runs Appsearch, which empties the shared items list,
 * downloads the body on a worker thread and then, back on the UI thread, parses it into AppInfo
 * records. A pull-up runs Moredata, which parses the same kind of body and appends to that list.
 * Both tasks finish by handing items to the adapter and ending the pull animation.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.Glob;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class T6Activity extends Activity {

	ProgressDialog dia;
	/**
	 * Overwritten during a pull-down refresh with the videourl of each parsed record whose URL
	 * occurs inside the second split piece; when several match, the last one parsed stays.
	 */
	String pageSign = "http://m.kuaishou.com/photo/890596379/5500126765";
	public PullToRefreshGridView mListView;
	private Context mcontx;
	T1Adapter dataAdapter;
	private int mpage = 1;
	/**
	 * Shared by both tasks, which touch it only from onPreExecute and onPostExecute on the UI
	 * thread, so no locking is needed.
	 */
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub1);
		mcontx = this;
		dataAdapter = new T1Adapter(this);
		mListView = (PullToRefreshGridView) findViewById(R.id.xListView);
		mListView.setAdapter(dataAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {// 下拉，上拉刷新事件的实现

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A fresh task is needed for each pull because an AsyncTask instance may
						// be executed only once.
						new Appsearch().execute();
					}

					// 上拉，将触发事件
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mpage += 1;
						new Moredata().execute();
					}
				});

		dia = new ProgressDialog(mcontx);
		dia.setMessage("努力加载中...");

	}

	// 类别
	enum videoType {
		热门, 搞笑, 颜值, 游戏, 美食, 娱乐

	};

	// 快手
	class Appsearch extends AsyncTask<Object, String, String> {

		@Override
		protected void onPreExecute() {
			// Clearing and notifying before the download empties the grid at once, so old rows do
			// not stay visible while the request runs.
			items.clear();
			dataAdapter.notifyDataSetChanged();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			String json = "";
			try {
				// Any failure becomes an empty body; splitting "" yields one empty piece, which
				// the length check skips, so the grid stays empty.
				json = Glob.DownToText("http://videoapp.example/appmaket/kuaishou.php");
			} catch (Exception e) {
				e.toString();
				json = "";
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			dia.cancel();
			// Newlines are dropped so a record may span lines, then the body is cut at each
			// "qaz;qaz" marker; e.g.
			// {"imgurl":"a","videourl":"b"}qaz;qaz{"imgurl":"c","videourl":"d"} gives two pieces.
			result = result.replace("\n", "");
			String temp[] = result.split("qaz;qaz");
			for (String ss : temp) {
				if (ss.length() <= 0)
					continue;

				try {
					// This removes every semicolon in the piece, including any inside JSON string
					// values.
					ss = ss.replace(";", "");
					// A leading U+FEFF byte-order mark is cut off because JSONObject rejects text
					// that does not begin with '{'.
					if (ss != null && ss.startsWith("\ufeff")) {
						ss = ss.substring(1);
					}
					// A piece that is not a JSON object or lacks either key throws JSONException;
					// it is logged and skipped while later pieces still load.
					JSONObject jb = new JSONObject(ss);

					AppInfo info = new AppInfo();
					info.setappimageurl(jb.getString("imgurl"));
					info.setappvideourl(jb.getString("videourl"));
					// A single-record body has no second piece to mark.
					if (temp.length > 1 && temp[1].contains(jb.getString("videourl"))) {
						pageSign = jb.getString("videourl");
					}
					items.add(info);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Ends the pull animation even when nothing parsed, so the header does not stay in its
			// refreshing state.
			mListView.onRefreshComplete();
			dataAdapter.setData(items);
			super.onPostExecute(result);
		}

	}

	// 更多
	class Moredata extends AsyncTask<Object, String, String> {

		@Override
		protected String doInBackground(Object... params) {
			String json = "";
			try {
				json = Glob.DownToText("http://videoapp.example/appmaket/kuaishou.php");
			} catch (Exception e) {
				e.toString();
				json = "";
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			// Same parsing as the refresh task without the pageSign check, and items is not
			// cleared first, so each pull-up adds every record of the body after the existing
			// ones.
			result = result.replace("\n", "");
			String temp[] = result.split("qaz;qaz");
			for (String ss : temp) {
				if (ss.length() <= 0)
					continue;

				try {
					ss = ss.replace(";", "");
					if (ss != null && ss.startsWith("\ufeff")) {
						ss = ss.substring(1);
					}
					JSONObject jb = new JSONObject(ss);

					AppInfo info = new AppInfo();
					info.setappimageurl(jb.getString("imgurl"));
					info.setappvideourl(jb.getString("videourl"));
					items.add(info);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mListView.onRefreshComplete();
			dataAdapter.setData(items);
			// Shifts the grid down 40 pixels so the newly appended rows start to come into view.
			mListView.getRefreshableView().scrollBy(0, 40);
			super.onPostExecute(result);
		}

	}
}
