/*
 * Full-screen player for the video whose URI sits in the static pathUri, which is set before the
 * activity starts. onCreate wires the back, more and share buttons, attaches a media controller
 * that forces itself visible and on top, and starts playback. The completion listener starts the
 * video again, so it loops. onPause saves the playback position and onResume seeks back to it
 * before resuming. A result for request code 1 stores the returned URI in pathUri and relaunches
 * the activity.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.List;

public class SystemVideoView extends Activity {
	VideoView videoView;
	LinearLayout backImg;
	LinearLayout heartImg;
	LinearLayout shareImg;
	LinearLayout moreImg;
	/**
	 * Set to the current activity in onCreate. Because it is static, the click handlers and
	 * onActivityResult use the most recently created instance.
	 */
	public static Context m_contx;

	static int lsCount = 0;
	static List<String> ls;
	public static Uri pathUri = null;
	/**
	 * Sent as EXTRA_STREAM by the share button. If nothing has set it, it is still null, and the
	 * chooser opens anyway.
	 */
	public static Uri shareUri = null;
	/**
	 * -1 means no position has been saved yet, so the first onResume after onCreate does not seek.
	 */
	private int mPositionWhenPaused = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.systemvideo);
		m_contx = this;

		backImg = (LinearLayout) findViewById(R.id.backImg);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});
		moreImg = (LinearLayout) findViewById(R.id.moreImg);
		moreImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(m_contx, T1Activity.class);
				startActivity(it);
			}
		});
		shareImg = (LinearLayout) findViewById(R.id.shareImg);
		shareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent imageIntent = new Intent(Intent.ACTION_SEND);
				imageIntent.setType("video/mp4");
				imageIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				startActivity(Intent.createChooser(imageIntent,
						getString(R.string.shareitem)));
			}
		});

		videoView = (VideoView) findViewById(R.id.videoView1);

		// Overriding setMediaPlayer makes the controller visible, focused and raised above the
		// video as soon as VideoView attaches it.
		MediaController controller = new MediaController(this) {
			@Override
			public void setMediaPlayer(MediaPlayerControl player) {
				setVisibility(View.VISIBLE);
				requestFocus();

				bringToFront();
				super.setMediaPlayer(player);
			}
		};

		videoView.setMediaController(controller);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				videoView.start();
			}
		});
		/**
		 * 打开文件
		 */
		videoView.setVideoURI(pathUri);

		// 开始播放
		videoView.start();

	}

	@Override
	public void onPause() {
		// 获得当前播放时间和当前位置
		mPositionWhenPaused = videoView.getCurrentPosition();
		videoView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// 判断当前位置是否大于0
		// 大于0说明之前有播放
		if (mPositionWhenPaused >= 0) {
			// A saved position of 0 also passes the check and seeks to the start.
			videoView.seekTo(mPositionWhenPaused);
		}
		// start runs on every resume, so playback continues even if it was paused before leaving.
		videoView.start();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and the result code is not checked; every call still
		// reaches the superclass unless the URI is null.
		if (requestCode == 1) {
			try {

				// 得到视频相对位置uri
				Uri uri = data.getData();
				if (uri == null) {

					return;
				}

				// Relaunching and then finishing replaces this screen with a fresh one, whose
				// onCreate plays the new URI.
				pathUri = uri;
				Intent it = new Intent(m_contx, SystemVideoView.class);
				startActivity(it);

				finish();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
