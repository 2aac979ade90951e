/*
 * Builds a title-less dialog from the loading_dialog layout with msg in its tip text view, without
 * showing it; the caller shows and dismisses it.
 */
package cn.com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.evdedor.R;

/**
 * A small dialog with a spinner and a message.
 */
public class CustomProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = View.inflate(context, R.layout.loading_dialog, null);
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog loadingDialog = new Dialog(context);
		// Window features have to be requested before the content is set.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
}
