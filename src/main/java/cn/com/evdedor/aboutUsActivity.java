/*
 * Shows the about screen without a title bar; releasing the back area closes it.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class aboutUsActivity extends Activity
{
	private RelativeLayout backButton;
	public static Context m_contx;
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		setContentView(R.layout.aboutus);
		m_contx=this;
		
		backButton = (RelativeLayout) findViewById(R.id.relayout_back);
		// Down paints the back area dark grey, up clears the colour and finishes, cancel only
		// clears it; returning true consumes the down event, which is what lets this listener
		// receive the later up or cancel.
		backButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						backButton.setBackgroundColor(Color.argb(255, 88, 88, 88));
						break;
	
					case MotionEvent.ACTION_UP:
						backButton.setBackgroundColor(Color.TRANSPARENT);
						finish();
						break;
					case MotionEvent.ACTION_CANCEL:
						backButton.setBackgroundColor(Color.TRANSPARENT);
						break;
	
					default:
						break;
					}
					return true;
			
			}
		});
	}
}
