/*
 * Lists style choices, each row showing an image and a checkable label, with only the row at
 * selectedIndex checked. Passing -1 leaves every row unchecked; imageResIds is indexed by row
 * position, so it needs an entry for every item.
 */
package com.calvinor.android.smartstock.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.calvinor.android.smartstock.R;

public final class StyleAdapter extends ArrayAdapter<CharSequence> {

	private int selectedIndex = -1;
	private int[] imageResIds = null;

	public StyleAdapter(Context context, CharSequence[] items,
		int[] imageResIds, int selectedIndex) {
		super(context, R.layout.position_style, items);
		this.selectedIndex = selectedIndex;
		this.imageResIds = imageResIds;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// The context given to the constructor must be an Activity, or this cast fails.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		View v;

		if (convertView == null) {
			v = inflater.inflate(R.layout.position_style, parent, false);
		} else {
			v = convertView;
		}

		ImageView imageView = (ImageView) v.findViewById(R.id.image);

		imageView.setImageResource(imageResIds[position]);

		CheckedTextView checkedTextView = (CheckedTextView) v
			.findViewById(R.id.check);

		checkedTextView.setText(getItem(position));
		checkedTextView.setChecked(position == this.selectedIndex);

		return v;
	}
}
