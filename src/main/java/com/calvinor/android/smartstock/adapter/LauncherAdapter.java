/*
 * Builds the launcher list's rows from ActionSpec items, using one layout that holds four
 * sections: header, chart, symbol quote and menu item. Each row shows one section, picked by the
 * spec's flags in this order: hidden, checked, required, then plain item. The chart bitmap, alarms
 * and quotes are read from the Application object of the Launcher activity each time a row is
 * drawn. Theme colors and the red-means-up preferences are read once in the constructor, so a
 * preference change only shows in a newly built adapter.
 */
package com.calvinor.android.smartstock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.Launcher;
import com.calvinor.android.smartstock.model.ActionSpec;
import com.calvinor.android.smartstock.model.SimpleQuote;

import java.util.List;
import java.util.Map;

public final class LauncherAdapter extends ArrayAdapter<ActionSpec> {

	/**
	 * The same list handed to ArrayAdapter, read directly by position in getView.
	 */
	private List<ActionSpec> items;

	/**
	 * Must be a Launcher at runtime, because getView casts it to reach the Application object.
	 */
	private Activity activity;

	int downColor;
	
	int upColor;
	
	int plainColor;
	
	/**
	 * Defaults to true when the preference is unset, while hkRedUp below defaults to false.
	 */
	boolean chinaRedUp;
	
	boolean hkRedUp;
	
	LayoutInflater inflater;
	
	public LauncherAdapter(Activity activity, List<ActionSpec> items) {
		super(activity, 0, items);
		this.items = items;
		this.activity = activity;
		TypedValue typedValue = new TypedValue();
        // One TypedValue is reused for all three lookups; each resolveAttribute call overwrites
        // resourceId before getColor reads it.
        activity.getTheme().resolveAttribute(R.attr.up_red, typedValue, true);
        upColor = activity.getResources().getColor(typedValue.resourceId);
        activity.getTheme().resolveAttribute(R.attr.down_green, typedValue, true);
        downColor = activity.getResources().getColor(typedValue.resourceId);
        activity.getTheme().resolveAttribute(R.attr.plain_black, typedValue, true);
        plainColor = activity.getResources().getColor(typedValue.resourceId);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.chinaRedUp = prefs.getBoolean("CHINA_MARKET_COLOR_RED_UP", true);
        this.hkRedUp = prefs.getBoolean("HK_MARKET_COLOR_RED_UP", false);
        
        inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isEnabled(int position) {
		// Row 2 cannot be clicked or selected; every other row can.
		if (position == 2) return false;
		return true;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		View v = view;
		if (v == null) {
			// A recycled view may come from any of the four branches, so each branch sets the
			// visibility of all four sections itself.
			v = inflater.inflate(R.layout.launcher_item, null);
		}

		ActionSpec spec = this.items.get(position);
		if (spec != null) {
			// Header
			if (spec.hidden) {
				// A header row shows spec.action as its title and spec.iconName as its subtitle.
				v.findViewById(R.id.itemLayout).setVisibility(View.GONE);
				v.findViewById(R.id.symbolLayout).setVisibility(View.GONE);
				v.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.chartLayout).setVisibility(View.GONE);
				
				TextView title = (TextView) v.findViewById(R.id.headerTitle);
				TextView subTitle = (TextView) v.findViewById(R.id.headerSubTitle);

				title.setText(spec.action);
				subTitle.setText(spec.iconName);
				
			} else if (spec.checked) {
				v.findViewById(R.id.itemLayout).setVisibility(View.GONE);
				v.findViewById(R.id.symbolLayout).setVisibility(View.GONE);
				v.findViewById(R.id.headerLayout).setVisibility(View.GONE);
				v.findViewById(R.id.chartLayout).setVisibility(View.VISIBLE);
				
				TextView txt = (TextView) v.findViewById(R.id.chartText);
				ImageView image = (ImageView) v.findViewById(R.id.image);
				Application app = (Application) ((Launcher) this.activity).getApplication();
				
				// A null bitmap means no chart is available yet, so a default image, a progress
				// area and a loading text are shown until a later redraw finds one.
				Bitmap bm = app.getBitmap();
				if (bm != null) {
					image.setImageBitmap(bm);
					v.findViewById(R.id.progressLayout).setVisibility(View.GONE);
					txt.setText("");
				} else {
					image.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.default_market_chart));
					v.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
					txt.setText(activity.getString(R.string.chart_loading));
				}

			} else if (spec.required) {
				v.findViewById(R.id.symbolLayout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.itemLayout).setVisibility(View.GONE);
				v.findViewById(R.id.headerLayout).setVisibility(View.GONE);
				v.findViewById(R.id.chartLayout).setVisibility(View.GONE);
				
				TextView symbolName  = (TextView) v.findViewById(R.id.symbolName);
				TextView symbolPrice = (TextView) v.findViewById(R.id.symbolPrice);
				TextView symbolMargin = (TextView) v.findViewById(R.id.symbolMargin);
				TextView symbolMarginPct = (TextView) v.findViewById(R.id.symbolMarginPct);
				
				ImageView indicator = (ImageView) v.findViewById(R.id.symbolIndicator);
				
				// For quote rows, spec.title is the key for alarms and quotes, and spec.summary is
				// the displayed name.
				String symbol = spec.title;
				symbolName.setText(spec.summary);
				
				Application app = (Application) ((Launcher) this.activity).getApplication();
				boolean hasAlarm = app.hasAlarmsFor(symbol);
				if (hasAlarm) {
					v.findViewById(R.id.alarm).setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the alarm icon's space, so the row layout does not shift
					// between rows with and without alarms.
					v.findViewById(R.id.alarm).setVisibility(View.INVISIBLE);
				}
				
				// Only symbols that start with "INDEXHANGSENG:" use the HK color preference; all
				// others use the China one.
				boolean isHK = (symbol.indexOf("INDEXHANGSENG:") == 0);
				
				// HSI and HSCEI must appear after index 0, while SHA and SHE must be at index 0.
				// For example, "INDEXHANGSENG:HSI" gets a blue dot and a symbol starting with
				// "SHE" gets a red one.
				if (symbol.indexOf("SHA") == 0 ||
					symbol.indexOf("HSI") > 0) {
					ShapeDrawable sd = new ShapeDrawable(new OvalShape());
					sd.setIntrinsicWidth(4);
					sd.setIntrinsicHeight(4);
					sd.getPaint().setColor(activity.getResources().getColor(R.color.blue));
					indicator.setImageDrawable(sd);
				} else if (symbol.indexOf("SHE") == 0 ||
						symbol.indexOf("HSCEI") > 0) {
						ShapeDrawable sd = new ShapeDrawable(new OvalShape());
						sd.setIntrinsicWidth(4);
						sd.setIntrinsicHeight(4);
						sd.getPaint().setColor(activity.getResources().getColor(R.color.red));
						indicator.setImageDrawable(sd);
				} else {
					// Clearing the dot matters on recycled rows, which may still show a previous
					// symbol's dot.
					indicator.setImageDrawable(null);
				}
				
				// When the preference is off, the two theme colors swap roles. Example: for an HK
				// symbol with hkRedUp false, up becomes downColor and down becomes upColor.
				int up = (isHK) ? (hkRedUp) ? upColor : downColor : 
					(chinaRedUp) ? upColor : downColor;
				
				int down = (isHK) ? (hkRedUp) ? downColor : upColor : 
					(chinaRedUp) ? downColor : upColor;
				
				int normal = plainColor;

				// Quotes are keyed by the same symbol string, and values are cast to SimpleQuote.
				Map<?, ?> spark = app.getQuotes().getItems();
				SimpleQuote quote = (SimpleQuote) spark.get(symbol); 
				
				if (quote != null) {
					symbolPrice.setText(quote.formatPrice());
					symbolMargin.setText(quote.formatMargin());
					symbolMarginPct.setText("(" + quote.formatMarginPct() + ")");
					// The sign of the margin picks the color, and a margin of exactly 0.0 uses the
					// plain color.
					if (quote.getMargin() > 0.0) {
						symbolMargin.setTextColor(up);
						symbolMarginPct.setTextColor(up);
					} else if (quote.getMargin() < 0.0) {
						symbolMargin.setTextColor(down);
						symbolMarginPct.setTextColor(down);
					} else {
						symbolMargin.setTextColor(normal);
						symbolMarginPct.setTextColor(normal); 
					}
				} else {
					// Texts and colors are blanked so a recycled row does not keep another
					// symbol's numbers.
					symbolPrice.setText("");
					symbolMargin.setText("");
					symbolMarginPct.setText("");
					
					symbolMargin.setTextColor(normal);
					symbolMarginPct.setTextColor(normal);
				}
				
			} else {
				v.findViewById(R.id.itemLayout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.symbolLayout).setVisibility(View.GONE);
				v.findViewById(R.id.headerLayout).setVisibility(View.GONE);
				v.findViewById(R.id.chartLayout).setVisibility(View.GONE);
				
				TextView title = (TextView) v.findViewById(R.id.title);
				
				ImageView itemImage = (ImageView) v.findViewById(R.id.itemImage);
				ImageView itemIcon = (ImageView) v.findViewById(R.id.itemIcon);

				Drawable d = null;
 				// Icons are fixed to list positions 3 to 9; a plain item at any other position
 				// gets no icon.
 				if (position == 3) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_portfolio);
				}
				if (position == 4) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_news);
				}
				if (position == 5) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_top10);
				}
				if (position == 6) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_fund);
				}
				if (position == 7) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_world);
				}
				if (position == 8) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_currency);
				}
				if (position == 9) {
					d = this.activity.getResources().getDrawable(R.drawable.ic_list_preferences);
				}
				itemIcon.setImageDrawable(d);
				itemImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.detaildisclosure));
				
				// A null action is shown as empty text.
				String action = spec.action == null ? "" : spec.action;
				String iconName = spec.iconName;
				title.setText(action);
			}
		}

		return v;
	}
}
