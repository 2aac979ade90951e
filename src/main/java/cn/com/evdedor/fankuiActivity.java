/*
 * Feedback form with a title field, a content field and a back area that closes the screen on
 * release. Submitting checks that both fields hold non-blank text, then shows a success toast and
 * finishes.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class fankuiActivity extends Activity
{
	private RelativeLayout backButton;
	private EditText txtBiaoti;
	private EditText txtContent;
	private Button btnOk;
	public static Context m_contx;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		setContentView(R.layout.fankui);
		m_contx=this;
		
		txtBiaoti=(EditText)findViewById(R.id.editTextTitle);
		txtContent=(EditText)findViewById(R.id.editTextContext);
		
		backButton = (RelativeLayout) findViewById(R.id.relayout_back);
		// Same press pattern as the other screens: dark grey on down, finish on up, colour reset
		// on cancel; consuming every event keeps the up and cancel events coming to this listener.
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

		btnOk = (Button) findViewById(R.id.buttonOk);//按钮
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, e.g. a title of three
				// spaces shows the warning toast and the screen stays open.
				if(txtBiaoti.getText().toString().trim().length()==0 || txtContent.getText().toString().trim().length()==0)
				{
					Toast.makeText(m_contx,getString(R.string.yjjybnwk),1000).show();
					return;
				}
				Toast.makeText(m_contx,getString(R.string.tjcg),1000).show();
				// The toast is shown before finishing and stays on screen after the activity
				// closes.
				finish();
			}
		});
	}
}
