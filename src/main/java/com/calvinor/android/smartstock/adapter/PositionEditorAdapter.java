/*
 * Lists a portfolio's positions by name, each with a remove zone that opens a confirmation dialog.
 * On OK, the position is removed from the adapter and its symbol is passed to the host activity's
 * removeSymbol, so the context must be a PortfolioEditorActivity. Unlike the portfolio editor,
 * this adapter sets no minimum count, so the last position can be removed.
 */
package com.calvinor.android.smartstock.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.PortfolioEditorActivity;
import com.calvinor.android.smartstock.model.PositionV2;

import java.util.List;

public final class PositionEditorAdapter extends ArrayAdapter<PositionV2> {

	private List<PositionV2> items;
	
	private Context context;

	public PositionEditorAdapter(Context context, List<PositionV2> items) {
		super(context, 0, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The row is inflated against the parent but not attached, so its XML layout
			// parameters apply.
			view = inflater.inflate(R.layout.position_editor_item, parent,
					false);
		}

		TextView label = (TextView) view.findViewById(R.id.label);
		final PositionV2 item = items.get(position);
		label.setText(item.getName());
		
		LinearLayout removeZone = (LinearLayout) view.findViewById(R.id.removeZone);
		// The listener is replaced on each call, so a recycled row always acts on the item it
		// currently shows.
		removeZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Only the OK button changes anything; Cancel matches no case.
						switch (which) {
						case AlertDialog.BUTTON_POSITIVE:
							PositionEditorAdapter.this.remove(item);
							// The item was captured when the row was drawn, so its symbol can
							// still be read after it is removed from the list.
							String symbol = item.getSymbol();
							((PortfolioEditorActivity)context).removeSymbol(symbol);
							break;
						}
					}
				};
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.info);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setMessage(R.string.yousure_delete).
					setPositiveButton(R.string.ok, listener).
					setNegativeButton(R.string.cancel, listener).show();
			}
		});
		
		return view;
	}
}
