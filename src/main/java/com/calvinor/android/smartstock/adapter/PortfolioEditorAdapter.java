/*
 * Lists portfolios as "name (count)" rows, each with a remove zone that opens a confirmation
 * dialog. On OK, the portfolio is removed from the adapter, unless it is the only one left. Its
 * symbols are then passed to the host activity, so the context must be a
 * PortfolioGroupEditorActivity, or the cast fails at that point.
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
import android.widget.Toast;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.PortfolioGroupEditorActivity;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;

import java.util.ArrayList;
import java.util.List;

public final class PortfolioEditorAdapter extends ArrayAdapter<PortfolioV2> {

	List<PortfolioV2> items;
	
	Context context;
	
	public PortfolioEditorAdapter(Context context, List<PortfolioV2> items) {
		super(context, 0, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public final View getView(final int index, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating against the parent without attaching it lets the row use the layout
			// parameters defined in its XML.
			view = inflater.inflate(R.layout.portfolio_group_editor_item, parent,
					false);
		}

		TextView label = (TextView) view.findViewById(R.id.label);
		final PortfolioV2 item = items.get(index);
		List<PositionV2> ps = item.getPositions();
		// A portfolio with null positions counts as 0, so a portfolio with three positions shows
		// as "name (3)".
		int count = (ps != null) ? ps.size() : 0;
		label.setText(item.getName() + " (" + count + ")");
		
		LinearLayout removeZone = (LinearLayout) view.findViewById(R.id.removeZone);
		// A new listener is set on every call, so a recycled row's remove zone refers to the item
		// now shown and not an earlier one.
		removeZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						
						// Only the OK button acts; Cancel reaches no case and leaves the list
						// unchanged.
						switch (which) {
						case AlertDialog.BUTTON_POSITIVE:
							// The size is checked at click time, so with one portfolio left the
							// dialog only shows a toast and removes nothing.
							if (items.size() <= 1) {
								Toast.makeText(context, 
										context.getString(R.string.can_not_remove_last_portfolio), 
										Toast.LENGTH_SHORT).show();
								return;
							}
					        List<String> listSymbols = new ArrayList<String>();
					        // The symbols are collected before removal so the activity can unwatch
					        // them afterwards; null positions are treated as empty, as the
					        // label treats null as 0.
					        if (item.getPositions() != null)
					        for (PositionV2 symbolObj : item.getPositions()) {
					        	listSymbols.add(symbolObj.getSymbol());
							}  
							// ArrayAdapter.remove takes the item out of the list the adapter was
							// built with and refreshes the view. Because removal comes first, the
							// portfolio is already gone from that list when unwatchOrphans runs.
							PortfolioEditorAdapter.this.remove(item);
							((PortfolioGroupEditorActivity)context).unwatchOrphans(listSymbols);
							break;
						}
					}
				};
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.info);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setMessage(R.string.yousure_delete).
					setPositiveButton(R.string.ok, listener).
					setNegativeButton(R.string.cancel, listener).
					show();
			}
		});
		
		return view;
	}
}
