/*
 * Screen with two entry points: one launches the camera to record a video into a new media store
 * entry in DCIM, the other lets the user pick an image and opens it in SystemVideoView. Request
 * code 0 marks the camera capture and 1 the image pick; onActivityResult acts only on 1, passing
 * the picked Uri through a static field of SystemVideoView.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

public class videoEditActivity extends Activity {
	public static Context m_contx;
	LinearLayout relay_videosedit,images_edit;
	private RelativeLayout backButton;
	private EditText txt_search;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoedit);

		backButton=(RelativeLayout) findViewById(R.id.relayout_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				videoEditActivity.this.finish();
			}
		});


		relay_videosedit= (LinearLayout) findViewById(R.id.relay__videosedit);
		relay_videosedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// The output is a new .mp4 directly in DCIM, handed over as its media store Uri.
				ContentValues values = new ContentValues();
				// The display name is the current time in milliseconds followed by .mp4.
				String name = System.currentTimeMillis() + ".mp4";
				values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
				// From Android 10 the folder is given as a relative path; older versions take the
				// absolute file path in the DATA column.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
				} else {
					values.put(MediaStore.Video.Media.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name).getPath());
				}
				// The camera writes into the inserted row's Uri instead of returning the video in
				// the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
				videoEditActivity.this.startActivityForResult(intent, 0);
			}
		});
		images_edit= (LinearLayout) findViewById(R.id.relay__imagesedit);
		images_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data",true);
				videoEditActivity.this.startActivityForResult(intent,1);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results need no handling because the video is already stored at the inserted Uri.
		if ( requestCode == 0) {
		}else if ( requestCode == 1){
			try {
				// A null data Intent makes getData throw, and the catch below absorbs it.
				Uri uri = data.getData();
				if ( uri == null )
					return;
				
				{
					// The Uri is handed over in a static field before the activity starts, and the
					// new activity is started with MainActivity's static context.
					SystemVideoView.shareUri = uri;
					Intent inner = new Intent(MainActivity.m_contx, SystemVideoView.class );
					startActivity(inner);
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		// Runs for every request code; the early return above skips it.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
