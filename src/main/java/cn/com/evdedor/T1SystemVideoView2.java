/*
 * Full-screen player that looks up a video for a web link by downloading a text reply from a fixed
 * endpoint, then plays the video or shows a cover image. onCreate shows a loading dialog, wires
 * the buttons and the VideoView, and starts DownShow. DownShow fetches the reply with
 * Glob.DownToText, splits it into chunks on "qaz;qaz", parses the first non-empty chunk as JSON,
 * and reads imgurl and videourl from it. An address ending in ".mp4" hides the cover and leaves
 * the dialog for the prepared listener; any other address closes the dialog and loads the cover
 * with Glide. Picking a video stores its Uri in the static shareUri and relaunches this activity,
 * so the share button sends that Uri.
 */
package cn.com.evdedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.Entiy.AppInfo;
import cn.com.calnovan.DownFileManger;
import cn.com.calnovan.Glob;
import cn.com.view.CustomProgressDialog;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//视频播放页面
public class T1SystemVideoView2 extends Activity {

	LinearLayout backImg;
	LinearLayout moreImg;
	LinearLayout shareImg;
	LinearLayout heartImg;
	/**
	 * Loading dialog closed by the prepared listener, by a non-.mp4 result, or by a failed reply.
	 */
	Dialog dia1;
	VideoView videoView;
	static List<String> ls;
	static int lsCount = 0;
	/**
	 * Static reference to the latest instance, used for toasts, Glide and the download manager.
	 */
	public static Context m_contx;
	Map<String, String> mMap = new HashMap<String, String>();
	/**
	 * Null until a chunk is parsed; set even when videourl is empty, in which case the download
	 * gets an empty address.
	 */
	String mpathvideo;
	/**
	 * Sent URL-encoded as the "name" query parameter of the lookup request.
	 */
	public static String webUrl = "";
	/**
	 * Static so the Uri picked in onActivityResult survives the relaunch and reaches the share
	 * button.
	 */
	public static Uri shareUri;
	public static String str = "";
	Button btnDown;
	/**
	 * Cover image, shown only when the video address does not end in ".mp4".
	 */
	ImageView imgview1;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.t1systemvideo);
		m_contx=this;
		dia1 = CustomProgressDialog.createLoadingDialog(this,getString(R.string.jiazai));
		dia1.setCancelable(true);
		dia1.show();
		imgview1=(ImageView)findViewById(R.id.imgview1);

		backImg=(LinearLayout)findViewById(R.id.backImg);
		
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				T1SystemVideoView2.this.finish();
			}
		});
		
		moreImg=(LinearLayout)findViewById(R.id.moreImg);
		moreImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("video/*");
				intent.putExtra("return-data", true);
				// Request code 1 is the only code onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		});
		
		
		shareImg=(LinearLayout)findViewById(R.id.shareImg);
		shareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent imageIntent=new Intent(android.content.Intent.ACTION_SEND);
				imageIntent.setType("video/mp4");
				imageIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				startActivity(Intent.createChooser(imageIntent, getString(R.string.shareitem)));

			}
		});
		
	
		
		videoView = (VideoView) findViewById(R.id.videoView1);
		// Each time the VideoView attaches its player, the bar is made visible, focused and raised
		// above sibling views.
		MediaController controller = new MediaController(T1SystemVideoView2.this) {
			@Override
			public void setMediaPlayer(MediaPlayerControl player) {
				this.setVisibility(View.VISIBLE);
				this.requestFocus();
				this.bringToFront();
				super.setMediaPlayer(player);
			}
		};
		
		
		videoView.setMediaController(controller);// 设置显示控制条
		// Restarting on completion loops the video.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				videoView.start();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
		
				dia1.cancel();
			}
		});
		
		btnDown=(Button)findViewById(R.id.btn_download);
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownFileManger.getInstance(m_contx)
				.showDownloadDialog(mpathvideo, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/"+String.valueOf(System.currentTimeMillis())+".mp4");
			}
		});
		
		
		
		new DownShow().execute();
		
	

	}

	/**
	 * -1 means no pause has happened yet, so the first onResume does not seek.
	 */
	private int mPositionWhenPaused = -1;

	@Override
	public void onPause() {
		mPositionWhenPaused = videoView.getCurrentPosition();
		videoView.pause();
		super.onPause();
	};

	@Override
	public void onResume() {
		if (mPositionWhenPaused >= 0) {
			videoView.seekTo(mPositionWhenPaused);
		}
		videoView.start();
		super.onResume();
	}

	private class DownShow extends AsyncTask<Object, String, String> {
		/**
		 * Stays "" when the download throws, which onPostExecute then treats as an empty reply.
		 */
		String reply = "";

		


		@Override
		protected String doInBackground(Object... params) {

			try {
				// Uri.encode escapes reserved characters, so a link such as "a?b=1" is sent as
				// "a%3Fb%3D1" and remains a single parameter value.
				reply =  Glob.DownToText("http://downloads.example/appmaket/kuaishouson.php?name=" + Uri.encode(webUrl));
			} catch (Exception e) {
			}
			return reply;

		}

		@Override
		protected void onPostExecute(String result) {
	
			try {
				// Newlines are removed first, so a reply holding only whitespace lines becomes
				// empty and fails below.
				result = result.replace("\n", "");
				// A failed download leaves an empty reply, a bad reply like any other.
				if (result.length() == 0) {
					throw new Exception("empty reply");
				}
				// The delimiter has no regex metacharacters, so it matches literally;
				// "{a};qaz;qaz{b}" splits into "{a};" and "{b}".
				String[] arr = result.split("qaz;qaz");
				for (String js : arr) {
					if(js.length()>0){
					// Every ';' is removed, turning "{a};" into "{a}", including any semicolons
					// inside string values.
					js = js.replace(";", "");
					// Drops a leading byte-order mark (U+FEFF), which would otherwise stop
					// JSONObject from parsing the chunk.
					if (js != null && js.startsWith("\ufeff")) {
						js = js.substring(1);
					}
					JSONObject jb = new JSONObject(js);
					AppInfo info=new AppInfo();
					// getString throws if "imgurl" or "videourl" is missing, which sends the reply
					// to the failure toast.
					String img=jb.getString("imgurl");
					info.setappimageurl(img);
					String vi=jb.getString("videourl");
					info.setappvideourl(vi);
				mpathvideo=vi;
				
					// An empty videourl skips playback, but the cover branch below still runs.
					if (vi.length() > 0) {
						videoView.setVideoURI(Uri.parse(vi));
						videoView.start();	
					}
					// 非mp4地址时显示封面图
					if( vi.endsWith(".mp4")){
						imgview1.setVisibility(View.GONE);
					}else{
						dia1.cancel();						
						imgview1.setVisibility(View.VISIBLE);
						Glide.with(m_contx).load(img).into(imgview1);
					}
				 // Only the first non-empty chunk is used; any later chunks are ignored.
				 break;
					}
				}

			} catch (Exception e) {
				// Covers an empty reply, malformed JSON and missing keys alike.
				Toast.makeText(m_contx, getString(R.string.spwjds), Toast.LENGTH_SHORT).show();
				dia1.cancel();
			}
		
			super.onPostExecute(result);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {

			try {

				// A null data, such as after a cancelled pick, throws here and is only logged by
				// the catch.
				Uri selectedImage = data.getData();// 获取返回数据的Uri
				if (selectedImage == null) {
					return;
				}

				// Stores the Uri, then opens a fresh instance, which re-runs the lookup with the
				// same webUrl, and finishes this one.
				shareUri = selectedImage;
				Intent intent = new Intent(m_contx,
						T1SystemVideoView2.class);
				startActivity(intent);
				finish();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
