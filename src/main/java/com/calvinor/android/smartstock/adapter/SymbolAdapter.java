/*
 * Lists stock symbols by name with a Hong Kong or China flag, in either a checkable or plain
 * layout chosen once at construction. In checkable mode the checked row is not stored here but
 * read from the selectedIndex field of the hosting PortfolioEditorActivity or SearchActivity, so
 * the activity must refresh the list after changing its selection. With any other context the
 * check state is left as the recycled view had it.
 */
package com.calvinor.android.smartstock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.PortfolioEditorActivity;
import com.calvinor.android.smartstock.activity.SearchActivity;
import com.calvinor.android.smartstock.utils.StockIndex;

import java.util.List;

public final class SymbolAdapter extends ArrayAdapter<StockIndex> {
	private List<StockIndex> symbols;
	private Context context;
	boolean checkable;

	public SymbolAdapter(Context context, List<StockIndex> symbols,
		boolean checkable) {
		super(context, 0, symbols);
		this.symbols = symbols;
		this.context = context;
		this.checkable = checkable;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view always matches the current layout because checkable never changes after
		// construction.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (checkable) {
				v = vi.inflate(R.layout.symbol_item, null);
			} else {
				v = vi.inflate(R.layout.symbol_item2, null);
			}
		}

		StockIndex p = symbols.get(position);
		if (p != null) {

			if (checkable) {

				CheckedTextView titleView = (CheckedTextView) v
					.findViewById(R.id.title);

				if (context instanceof PortfolioEditorActivity) {
					PortfolioEditorActivity act = (PortfolioEditorActivity) context;
					titleView.setChecked(act.selectedIndex == position);
				}

				if (context instanceof SearchActivity) {
					SearchActivity act = (SearchActivity) context;
					titleView.setChecked(act.selectedIndex == position);
				}

				titleView.setText(p.name);

			} else {

				TextView titleView = (TextView) v.findViewById(R.id.title);
				titleView.setText(p.name);
			}

			// Same Hong Kong prefix rule as the position list; every other code gets the China
			// flag.
			boolean isHk = (p.code.startsWith("HKG:") || p.code
				.startsWith("INDEXHANGSENG:"));
			ImageView flag = (ImageView) v.findViewById(R.id.flag);
			if (isHk) {
				flag.setImageDrawable(context.getResources().getDrawable(
					R.drawable.flag_hk));
			} else {
				flag.setImageDrawable(context.getResources().getDrawable(
					R.drawable.flag_china));
			}
		}

		return v;
	}
}
