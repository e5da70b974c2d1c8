/*
 * Dialog built from the progress_dialog layout in the ProgressDialog style. It keeps references to
 * the layout's bar and text views so that setMessage can change the text after construction.
 */
package com.calvinor.android.common.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 * Progress dialog with a custom layout.
 */
public final class ProgressDialog extends Dialog {
	
	ProgressBar progressBar;
	TextView messageView;

	public ProgressDialog(Context context) {
		super(context, R.style.ProgressDialog);
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the size comes from the wrap-content params given to
		// setContentView.
		View view = inflater.inflate(R.layout.progress_dialog, null);
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		messageView = (TextView)this.findViewById(R.id.textView);
		
	}
		
	/**
	 * The layout must contain textView, or messageView is null.
	 */
	public final void setMessage(String message){
		messageView.setText(message);		
	}
}
