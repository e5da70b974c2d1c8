/*
 * Wraps a NumberPicker from the number_picker_dialog layout in an alert dialog. Only the positive
 * button is wired to onClick, which reads the picker and calls the listener.
 */
package com.calvinor.android.smartstock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.calvinor.android.smartstock.R;

/**
 * Dialog that picks a whole number between min and max, starting at the current value; "set"
 * hands the picked number to the listener, "cancel" only closes.
 */
public final class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnNumberSetListener {
		void onNumberSet(int number);
	}

	private final OnNumberSetListener listener;
	private final NumberPicker picker;

	public NumberPickerDialog(Context context, OnNumberSetListener listener, int current, int min, int max, String title) {
		super(context);
		this.listener = listener;

		View layout = LayoutInflater.from(context).inflate(R.layout.number_picker_dialog, null);
		picker = (NumberPicker) layout.findViewById(R.id.number_picker);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Set after min and max, so current is checked against the real range rather than the
		// picker's default one.
		picker.setValue(current);
		setView(layout);
		setTitle(title);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.set), this);
		// A null listener only dismisses the dialog, so cancel never reaches onNumberSet.
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);
	}

	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus commits a number typed into the picker's field before getValue reads it.
		picker.clearFocus();
		listener.onNumberSet(picker.getValue());
	}
}
