/*
 * Shows a pull-to-refresh grid of video entries that are downloaded as text from a web endpoint
 * and parsed into AppInfo items. onCreate only connects the grid, the adapter and the refresh
 * listener, so nothing loads until the user pulls. A pull-down runs Appsearch, which clears the
 * shared items list and rebuilds it. A pull-up runs Moredata, which appends to that list. Each
 * task downloads on a worker thread and parses on the UI thread, so items is only changed on the
 * UI thread.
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

public class T3Activity extends Activity {
	public PullToRefreshGridView mListView;
	T1Adapter dataAdapter;
	/**
	 * Holds a video URL. Appsearch overwrites it with the videourl of any parsed entry that the
	 * second response piece contains.
	 */
	String pageSign="http://m.kuaishou.com/photo/890596379/5500126765";

    private Context mcontx;
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	/**
	 * Counter that starts at 1 and is raised by one on each pull-up, before Moredata runs.
	 */
	private int mpage=1;
	ProgressDialog dia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub1);
        mcontx = this;
        dataAdapter = new T1Adapter(this);

        mListView = (PullToRefreshGridView) findViewById(R.id.xListView);
		
		mListView.setAdapter(dataAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Formats the current time with date, time and abbreviated names, and uses it as
                // the label on the pull-down header.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new Appsearch().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                mpage++;
                new Moredata().execute();
            }

        });
		
		dia=new ProgressDialog(mcontx);
	       dia.setMessage("\u016c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
	}

	class Appsearch extends AsyncTask<Object, String, String> {

		@Override
		protected void onPreExecute() {
			// Clearing here, on the UI thread and before the download, is what makes a pull-down
			// replace the list rather than extend it.
			items.clear();
			dataAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			// Returned unchanged when DownToText throws. An empty result splits into a single
			// empty piece, which is skipped, so the grid is left empty.
			String mywebSite = "";
			try {
				mywebSite = Glob.DownToText("http://video-feed.example/appmaket/kuaishou.php");
			} catch (Exception ex) {
				ex.toString();
			}
			return mywebSite;
		}

		protected void onPostExecute(String result) {
	       dia.cancel();
			result = result.replace("\n", "");
			// Pieces are separated by the literal text qaz;qaz. For example, A;qaz;qazB splits
			// into "A;" and "B", and the trailing semicolon is removed below.
			final String [] arr=result.split("qaz;qaz");
			// 循环遍历
			for (String js : arr) {
				if(js.length()>0)
				try {
					// Strips every semicolon, including any inside JSON string values, and then
					// removes a leading byte-order mark before parsing.
					js=js.replace(";", "");
					if (js != null) {
						if (js.startsWith("\ufeff"))
						// 去除BOM字符
						{
							js = js.substring(1);
						}

					}
					// Bad JSON, or a missing imgurl or videourl key, throws JSONException. Only
					// that piece is dropped.
					JSONObject jb = new JSONObject(js);
					AppInfo appinfo = new AppInfo();
					appinfo.setappimageurl(jb.getString("imgurl"));
					appinfo.setappvideourl(jb.getString("videourl"));
					if(arr.length>1 && arr[1].contains(jb.getString("videourl")))//第二条信息作为标记
					pageSign=jb.getString("videourl");
					
					items.add(appinfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Called even when every piece failed, so the refresh animation always stops, and then
			// the adapter gets the list.
			mListView.onRefreshComplete();
			dataAdapter.setData(items);
			super.onPostExecute(result);
		}
	}
	

	
	/**
	 * Uses the same endpoint as Appsearch and skips clearing, so new entries go after the existing
	 * ones. It leaves dia and pageSign untouched.
	 */
	class Moredata extends AsyncTask<Object, String, String> {


		@Override
		protected String doInBackground(Object... arg0) {
			String mywebSite = "";
			try {
				mywebSite = Glob.DownToText("http://video-feed.example/appmaket/kuaishou.php");
			} catch (Exception ex) {
				ex.toString();
			}
			return mywebSite;
		}

		protected void onPostExecute(String result) {
			result = result.replace("\n", "");
			final String [] arr=result.split("qaz;qaz");
			// 循环遍历
			for (String js : arr) {
				if(js.length()>0)
					try {
                        js=js.replace(";", "");
						if (js != null) {
							if (js.startsWith("\ufeff"))
							// 去除BOM字符
							{
								js = js.substring(1);
							}

						}
						JSONObject jb = new JSONObject(js);
						AppInfo appinfo = new AppInfo();
						appinfo.setappimageurl(jb.getString("imgurl"));
						appinfo.setappvideourl(jb.getString("videourl"));
						
						items.add(appinfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			mListView.onRefreshComplete();
			dataAdapter.setData(items);
			// Scrolls the grid contents down by 40 pixels once the appended list has been set.
			mListView.getRefreshableView().scrollBy(0, 40);
			super.onPostExecute(result);
		}
	}
}
