/*
 * Builds the table of image ids once, in the constructor, and hands it to the adapter each time
 * the dialog is prepared.
 */
package com.calvinor.android.smartstock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.adapter.StyleAdapter;

/**
 * List preference whose choices are shown through StyleAdapter, each with the preview image of
 * the array named by the entryImages attribute (same order as the entries). Picking a row
 * stores its entry value and closes the dialog.
 */
public class ImageListPreference extends ListPreference {

	private int[] imageResIds;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The entryImages attribute must be set, since its default 0 names no array to load.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.smartstock);
		TypedArray images = context.getResources().obtainTypedArray(
				a.getResourceId(R.styleable.smartstock_entryImages, 0));
		a.recycle();
		// The ids are copied out so the TypedArray can be recycled at once; an entry without a
		// resource id gets 0.
		imageResIds = new int[images.length()];
		for (int i = 0; i < imageResIds.length; i++) {
			imageResIds[i] = images.getResourceId(i, 0);
		}
		images.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		StyleAdapter adapter = new StyleAdapter(getContext(), getEntries(), imageResIds,
				findIndexOfValue(getValue()));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = getEntryValues()[which].toString();
				// A change listener that returns false keeps the old value, but the dialog still
				// closes.
				if (callChangeListener(value)) {
					setValue(value);
				}
				dialog.dismiss();
			}
		});
		// Removes the OK button, since tapping a row already commits.
		builder.setPositiveButton(null, null);
	}
}
