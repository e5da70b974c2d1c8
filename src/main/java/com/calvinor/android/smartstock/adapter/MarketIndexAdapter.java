/*
 * Builds global market index rows from SymbolLink items. A link with no info becomes a section
 * header showing its symbol. Any other link shows its name, value, change and percent change,
 * colored by the direction of the percent change. Every call inflates a fresh view and ignores the
 * recycled one, because the two row kinds use different layouts.
 */
package com.calvinor.android.smartstock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.model.SymbolLink;

import java.text.NumberFormat;
import java.util.List;

public final class MarketIndexAdapter extends ArrayAdapter<SymbolLink> {

	private List<SymbolLink> items;

	private Context context;
	
	LayoutInflater inflater;
	
	/**
	 * Read once in the constructor, defaulting to true when the preference is unset.
	 */
	boolean redUp = false;

	public MarketIndexAdapter(Context context, List<SymbolLink> items) {
		super(context, R.layout.global_market_index_item, items);
		this.items = items;
		
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		redUp = prefs.getBoolean("GLOBAL_MARKET_COLOR_RED_UP", true);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		View v = view;
		SymbolLink link = items.get(position);

		if (link != null) {

			if (link.hasNoInfo()) {
				v = inflater.inflate(R.layout.list_header, null);

				TextView headerTitle = (TextView) v.findViewById(R.id.headerTitle);
				headerTitle.setText(link.symbol);

			} else {

				v = inflater.inflate(R.layout.global_market_index_item, null);

				TextView name = (TextView) v.findViewById(R.id.name);
				TextView value = (TextView) v.findViewById(R.id.value);
				TextView margin = (TextView) v.findViewById(R.id.margin);
				TextView marginPct = (TextView) v.findViewById(R.id.marginPct);

				NumberFormat format1 = NumberFormat.getNumberInstance();
				format1.setMaximumFractionDigits(2);
				format1.setGroupingUsed(false);
				// format2 always shows exactly two decimals in the default locale, so 1.5 becomes
				// "1.50" and -0.333 becomes "-0.33".
				NumberFormat format2 = NumberFormat.getNumberInstance();
				format2.setMinimumFractionDigits(2);
				format2.setMaximumFractionDigits(2);

				float valueVal = link.info.value;
				float marginVal = link.info.change;
				float marginPctVal = link.info.marginPct;

				// Built with float-to-string conversion rather than a NumberFormat, so 1234.5f
				// shows as "1234.5", and values of ten million or more show in E notation.
				String valueValStr = valueVal + "";
				String marginPctValStr = format2.format(marginPctVal);
				String marginValStr = format2.format(marginVal);

				
				name.setText(link.info.displayName.trim());
				value.setText(valueValStr.trim());
				margin.setText(marginValStr);
				marginPct.setText(marginPctValStr + "%");
				
				// Only the percent change decides the color. With redUp false the sign is flipped,
				// so +0.8% gets the down_green color and -0.8% gets up_red; 0% stays plain.
				float redIt = marginPctVal;
				if (!redUp) {
					redIt = 0.0f - redIt;
				}

				// The theme colors are looked up again on every row; one TypedValue is reused, and
				// each lookup overwrites it.
				TypedValue typedValue = new TypedValue();
				this.context.getTheme().resolveAttribute(R.attr.up_red, typedValue, true);
				int up = this.context.getResources().getColor(typedValue.resourceId);

				this.context.getTheme().resolveAttribute(R.attr.down_green, typedValue, true);
				int down = this.context.getResources().getColor(typedValue.resourceId);

				this.context.getTheme().resolveAttribute(R.attr.plain_black, typedValue, true);
				int normal = this.context.getResources().getColor(typedValue.resourceId);

				if (redIt > 0.0f) {
					margin.setTextColor(up);
					marginPct.setTextColor(up);
				} else if (redIt < 0.0f) {
					margin.setTextColor(down);
					marginPct.setTextColor(down);
				} else {
					margin.setTextColor(normal);
					marginPct.setTextColor(normal);
				}
			}
		}
		return v;

	}
}
