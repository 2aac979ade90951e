/*
 * Builds the side menu view and wires each of its eight rows to a touch listener that highlights
 * the row while pressed and, on release, opens a share chooser or another screen. onCreateView
 * inflates the layout, finds each row by id and attaches its listener. Every row except the share
 * row builds its intent with the static MainActivity.m_contx, so that context must be set before
 * such a row is released. The private helpers map between media file paths and content URIs, and
 * build an android.resource URI from a resource id.
 */
package android88.slidingmenu.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evdedor.MainActivity;
import cn.com.evdedor.R;
import cn.com.evdedor.RomListActivity;
import cn.com.evdedor.ViewPagerActivity;
import cn.com.evdedor.aboutUsActivity;
import cn.com.evdedor.fankuiActivity;
import cn.com.evdedor.shezhiActivity;
import cn.com.evdedor.videoEditActivity;
import cn.com.evdedor.videoSaveActivity;

public class LeftFragment extends Fragment {
	TextView txtudou, txyouku, txtiqiyi, txletv , txkuliu;
	Button btn01;
	LinearLayout lay_shipinliebiao;
	LinearLayout lay_piliangbaocun;
	LinearLayout lay_shipinjianji;
	LinearLayout lay_more;
	LinearLayout lay_shezhi;
	LinearLayout lay_yijian;
	LinearLayout lay_guanyu;
	LinearLayout lay_rebo;
	
	/**
	 * Inflated menu root, kept so that onCreateView can look up the rows and return the same view
	 * to the framework.
	 */
	View _RootView;
	public LeftFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params from XML are not resolved
		// against the container; the fragment framework attaches the returned view itself.
		_RootView = inflater.inflate(R.layout.left_fragment_menu, null);
		
		lay_rebo = (LinearLayout)_RootView.findViewById(R.id.lay_rebo);
		// Every row listener follows the same pattern: DOWN paints the highlight, UP clears it and
		// launches, CANCEL only clears it. UP is acted on without a bounds check, so releasing
		// anywhere after a press on the row still launches.
		lay_rebo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Opaque dark gray (alpha 255, RGB 88,88,88) marks the pressed row;
					// setBackgroundColor(0) later restores a fully transparent background.
					lay_rebo.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_rebo.setBackgroundColor(0);
					Intent intent=new Intent(android.content.Intent.ACTION_SEND);
	                intent.setType("text/plain");
	                // App name and share text are joined with no separator, so any spacing must
	                // come from the share string itself.
	                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.app_name) + getString(R.string.sharetxt));
	                // NEW_TASK is set on the inner SEND intent; the chooser wrapper is what the
	                // fragment actually starts.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                // createChooser shows the app picker each time, titled with the shareitem
	                // string, instead of reusing a default handler.
	                startActivity(Intent.createChooser(intent, getString(R.string.shareitem)));
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_rebo.setBackgroundColor(0);
					break;
				}
				// Returning true for DOWN is what makes the view deliver the later UP and CANCEL
				// events to this listener; returning false would stop the highlight reset and the
				// launch.
				return true;
			}
		});
		
		lay_yijian = (LinearLayout)_RootView.findViewById(R.id.lay_yijian);		
		lay_yijian.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_yijian.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_yijian.setBackgroundColor(0);
					// Starts the activity from MainActivity's static context, not from this
					// fragment, so it depends on that field being non-null when the row is
					// released.
					Intent intent = new Intent(MainActivity.m_contx, fankuiActivity.class );
					MainActivity.m_contx.startActivity(intent);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_yijian.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		
		lay_guanyu = (LinearLayout)_RootView.findViewById(R.id.lay_guanyu);
		
		lay_guanyu.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_guanyu.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_guanyu.setBackgroundColor(0);
					Intent intent = new Intent(MainActivity.m_contx, aboutUsActivity.class);
					MainActivity.m_contx.startActivity(intent);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_guanyu.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		
		lay_shipinliebiao = (LinearLayout)_RootView.findViewById(R.id.lay_shipinliebiao);
		
		lay_shipinliebiao.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_shipinliebiao.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_shipinliebiao.setBackgroundColor(0);
					Intent intent = new Intent(MainActivity.m_contx, RomListActivity.class);
					// Unlike the other rows, this one starts through the fragment's own
					// startActivity and uses m_contx only to build the explicit intent.
					startActivity(intent);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_shipinliebiao.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		
		lay_piliangbaocun = (LinearLayout)_RootView.findViewById(R.id.lay_piliangbaocun);
		
		lay_piliangbaocun.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_piliangbaocun.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_piliangbaocun.setBackgroundColor(0);
					Intent intent = new Intent(MainActivity.m_contx, videoSaveActivity.class );
					MainActivity.m_contx.startActivity(intent);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_piliangbaocun.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		
		lay_shipinjianji = (LinearLayout)_RootView.findViewById(R.id.lay_shipinjianji);
		
		lay_shipinjianji.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_shipinjianji.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_shipinjianji.setBackgroundColor(0);
					Intent intent = new Intent(MainActivity.m_contx, videoEditActivity.class );
					MainActivity.m_contx.startActivity(intent);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_shipinjianji.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		
		lay_more = (LinearLayout)_RootView.findViewById(R.id.lay_more);
		
		lay_more.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_more.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_more.setBackgroundColor(0);
					
					Intent inner = new Intent(MainActivity.m_contx, ViewPagerActivity.class );
					MainActivity.m_contx.startActivity(inner);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_more.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		
		lay_shezhi = (LinearLayout)_RootView.findViewById(R.id.lay_shezhi);
		
		lay_shezhi.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lay_shezhi.setBackgroundColor(Color.argb(255, 88, 88, 88));
					break;
				case MotionEvent.ACTION_UP:
					lay_shezhi.setBackgroundColor(0);
					
					Intent inner = new Intent(MainActivity.m_contx, shezhiActivity.class );
					MainActivity.m_contx.startActivity(inner);
					
					break;
				case MotionEvent.ACTION_CANCEL:
					lay_shezhi.setBackgroundColor(0);
					break;
				}
				return true;
			}
		});
		
		return _RootView;
	}
	
	private Uri getUri(String picPath) {
		Uri mUri = Uri.parse("content://media/external/video/media");
		Uri mImageUri = null;
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null, null, null, "title");
		cursor.moveToFirst();
		// Walks the rows in title order and stops at the first row whose _data path equals picPath
		// exactly; with no match the result stays null.
		while (!cursor.isAfterLast()) {
			String data = cursor.getString(cursor.getColumnIndex("_data"));
			if (picPath.equals(data)) {
				int ringtoneID = cursor.getInt(cursor.getColumnIndex("_id"));
				mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
				break;
			}
			cursor.moveToNext();
		}
		return mImageUri;
	}
	
	private Cursor managedQuery(Uri externalContentUri, Object object,Object object2, Object object3, String string) {
		return null;
	}
	
	private String getSDpath(Uri uri) {
	    // Projection asks only for the DATA column, and only the first row's value is read, so the
	    // URI is expected to point at a single item.
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
	    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    actualimagecursor.moveToFirst();
	    String img_path = actualimagecursor.getString(actual_image_column_index);
	    
	    return img_path;
	}
	
	
	private String getResourcesUri(int id) {
		Resources resources = getResources();
		String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + "/"
				+ resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id);
		return uriPath;
	}
	
	
}
