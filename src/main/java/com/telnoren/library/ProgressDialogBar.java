/*
 * Builds a progress dialog with the MyAlertDialog style and layout_progress content through a
 * static factory, keeps the newest one in a shared static field, and lets callers change its
 * message.
 */
package com.telnoren.library;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class ProgressDialogBar extends Dialog{
	/**
	 * Each createDialog call overwrites this with the dialog it builds.
	 */
	public static ProgressDialogBar progressDialogBar;
	private ProgressDialogBar(Context context, int themeResId) {
		super(context, themeResId);
	}

	public ProgressDialogBar(Context context) {
		super(context);
	}

	public static ProgressDialogBar createDialog(Context context){
		progressDialogBar = new ProgressDialogBar(context,R.style.MyAlertDialog);
		progressDialogBar.setContentView(R.layout.layout_progress);
		return progressDialogBar;
	}

	public void setProgressMsg(String msg){
		// Leaves the text unchanged if this dialog's layout lacks text_progress.
		TextView textView = findViewById(R.id.text_progress);
		if (textView != null){
			textView.setText(msg);
		}
	}
}
