/*
 * Hosts the fragment layout and publishes itself and a shared MediaController through static
 * fields for other code to use.
 */
package cn.com.evdedor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.MediaController;

public class FlipFragmentActivity extends FragmentActivity {
	/**
	 * Static reference to this activity. It is overwritten on each onCreate and cleared when that
	 * activity is destroyed.
	 */
	public static Context mContx;
	
	public static MediaController controller;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);
		mContx = this;
		
		// The override makes the controller visible, focused and on top each time a player is
		// attached.
		controller = new MediaController(this){
			@Override  
		    public void setMediaPlayer(MediaPlayerControl player){  
		        setVisibility(View.VISIBLE);  
		        requestFocus();  
		        bringToFront();  
		        super.setMediaPlayer(player);  
		    } 
		};
	}

	@Override
	protected void onDestroy() {
		// Clears the statics only if no newer instance has replaced them.
		if (mContx == this) {
			mContx = null;
			controller = null;
		}
		super.onDestroy();
	}

}
