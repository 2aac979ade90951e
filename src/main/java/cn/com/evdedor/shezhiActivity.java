/*
 * Settings screen with two checkboxes saved through Glob.GetValue and Glob.WriteValue, four action
 * rows (feedback, update, clear, exit) and a back area. Each row and the back area use a touch
 * listener that highlights on press and acts on release. The checkboxes are restored from stored
 * values before their change listeners are attached. The current instance's context and checkboxes
 * are also exposed through static fields, which onDestroy clears only while they still belong to
 * that instance.
 */
package cn.com.evdedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import cn.com.calnovan.Glob;

public class shezhiActivity extends Activity
{
	private TableRow btnFankui,btnUpdate,btnQingkong,btnExit;
	private RelativeLayout backButton;
	/**
	 * Static view fields hold the last created instance's checkboxes until it is destroyed.
	 */
	public static  CheckBox ch1,ch2;
	public static Context m_contx;
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		setContentView(R.layout.shezhi);
		
		m_contx=this;
		
		ch1=(CheckBox)findViewById(R.id.checkBox1);
		ch2=(CheckBox)findViewById(R.id.checkBox2);
		
		// A box counts as checked when its stored value contains its own key name; the empty
		// string written on uncheck reads as unchecked.
		if(Glob.GetValue(m_contx,"ischeck1").contains("ischeck1"))
		{
			ch1.setChecked(true);
		}
		else
		{
			ch1.setChecked(false);
		}
		
		if(Glob.GetValue(m_contx,"ischeck2").contains("ischeck2"))
		{
			ch2.setChecked(true);
		}
		else
		{
			ch2.setChecked(false);
		}
		
		// The listeners are attached after the initial setChecked calls, so restoring saved state
		// does not write it back.
		ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				 if (ch1.isChecked())
				 {  
					 // The key name itself is the on-marker, matching the contains test used when
					 // restoring.
					 Glob.WriteValue(m_contx, "ischeck1", "ischeck1");
				 }
				 else
				 {  
					 Glob.WriteValue(m_contx, "ischeck1", "");
				 }  
			}
		});
		
		ch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				 if (ch2.isChecked())
				 {  
					 Glob.WriteValue(m_contx, "ischeck2", "ischeck2");
				 }
				 else
				 {  
					 Glob.WriteValue(m_contx, "ischeck2", "");
				 }  
			}
		});
		
		
		btnFankui = (TableRow) findViewById(R.id.btn_fankui);//反馈
		// Each row follows one pattern: a light blue highlight on down, its action on up, and the
		// highlight removed on cancel.
		btnFankui.setOnTouchListener(new View.OnTouchListener() 
		{			
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					btnFankui.setBackgroundColor(Color.argb(255, 113, 185, 247));
					break;

				// Because the down event was consumed, the up arrives here even if the finger
				// lifts outside the row, so the action still runs then.
				case MotionEvent.ACTION_UP:
					btnFankui.setBackgroundColor(Color.TRANSPARENT);
					Intent inner = new Intent(m_contx,fankuiActivity.class);
					startActivity(inner);
					break;
				case MotionEvent.ACTION_CANCEL:
					btnFankui.setBackgroundColor(Color.TRANSPARENT);
					break;

				default:
					break;
				}
				// Returning true consumes the down event, which is what keeps the later up and
				// cancel events coming to this listener.
				return true;
			}
		});
		
		
		btnUpdate = (TableRow) findViewById(R.id.btn_update);//更新
		btnUpdate.setOnTouchListener(new View.OnTouchListener() 
		{			
			public boolean onTouch(View v, MotionEvent event) 
			{

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnUpdate.setBackgroundColor(Color.argb(255, 113, 185, 247));
					break;

				case MotionEvent.ACTION_UP:
					btnUpdate.setBackgroundColor(Color.TRANSPARENT);
					// Release only shows a message; this screen stays open.
					Toast.makeText(m_contx, getString(R.string.yjszxbb), 1000).show();
					break;
				case MotionEvent.ACTION_CANCEL:
					btnUpdate.setBackgroundColor(Color.TRANSPARENT);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		
		btnQingkong = (TableRow) findViewById(R.id.btn_qingkong);//清空
		btnQingkong.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnQingkong.setBackgroundColor(Color.argb(255, 113, 185, 247));
					break;

				case MotionEvent.ACTION_UP:
					btnQingkong.setBackgroundColor(Color.TRANSPARENT);
					Toast.makeText(m_contx, getString(R.string.hcqkcg), 1000).show();
					break;
				case MotionEvent.ACTION_CANCEL:
					btnQingkong.setBackgroundColor(Color.TRANSPARENT);
					break;

				default:
					break;
				}
				return true;

			}
		});
		
		
		btnExit = (TableRow) findViewById(R.id.btn_exit);//退出
		btnExit.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnExit.setBackgroundColor(Color.argb(255, 113, 185, 247));
					break;

				case MotionEvent.ACTION_UP:
					btnExit.setBackgroundColor(Color.TRANSPARENT);
					// This screen finishes first, then MainActivity.Exit is called.
					finish();
					MainActivity.Exit();
					
					break;
				case MotionEvent.ACTION_CANCEL:
					btnExit.setBackgroundColor(Color.TRANSPARENT);
					break;

				default:
					break;
				}
				return true;

			}
		});
		
		
		backButton = (RelativeLayout) findViewById(R.id.relayout_back);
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

	@Override
	protected void onDestroy()
	{
		// Clears the statics only while they still point at this instance, so destroying an older
		// instance after a newer one was created leaves the newer one's references in place.
		if (m_contx == this)
		{
			ch1 = null;
			ch2 = null;
			m_contx = null;
		}
		super.onDestroy();
	}
}
