/*
 * Builds numbered news rows, each with a title, a date and an optional HTML description. A
 * ViewHolder stored in the row's tag keeps the child views, so a recycled row skips findViewById.
 * Alternate rows get one of two background icons behind the index number, chosen by position
 * parity.
 */
package com.calvinor.android.smartstock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.model.NewsItem;

import java.util.List;

public final class MarketNewsAdapter extends ArrayAdapter<NewsItem> {

	private List<NewsItem> items;

	private Context context;
	
	LayoutInflater inflater;
	
	Drawable oddIcon;
	Drawable evenIcon;

	/**
	 * Holds a row's child views. It is created only when a new view is inflated, and is read back
	 * from the tag on reuse.
	 */
	static final class ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView indexView;
		TextView descView;
	}
	
	public MarketNewsAdapter(Context context, List<NewsItem> items) {
		super(context, R.layout.global_market_index_item, items);
		this.items = items;
		
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The two background icons are loaded once here and shared by every row.
		oddIcon = context.getResources().getDrawable(R.drawable.newsitemicon);
		evenIcon = context.getResources().getDrawable(R.drawable.newsitemicon2);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		View v = view;
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.market_news_item, null);
			holder.titleView = (TextView) v.findViewById(R.id.title);
			holder.indexView = (TextView) v.findViewById(R.id.index);
			holder.dateView = (TextView) v.findViewById(R.id.date);
			holder.descView = (TextView) v.findViewById(R.id.desc);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		NewsItem item = items.get(position);

		if (item != null) {

			holder.titleView.setText(item.getTitle());
			// The shown index is 1-based, so position 0 displays "1".
			holder.indexView.setText((position + 1) + "");
			String date = item.getDate();
			// A 10-character date in yyyy-MM-dd form is cut to MM-dd by dropping its first five
			// characters; dates of any other length are shown unchanged.
			if (date.length() == 10) {
				date = date.substring(5);
			}
			holder.dateView.setText(date);
			
			// Odd positions get newsitemicon and even positions get newsitemicon2, so neighboring
			// rows alternate.
			if (position % 2 == 1) {
				holder.indexView.setBackgroundDrawable(oddIcon);
			} else {
				holder.indexView.setBackgroundDrawable(evenIcon);
			}
			
			// Text is parsed as HTML when present. A null or empty description hides the view, so
			// a recycled row does not keep an earlier description.
			if (!TextUtils.isEmpty(item.getDescription())) {
				holder.descView.setText(Html.fromHtml(item.getDescription()));
				holder.descView.setVisibility(View.VISIBLE);
			} else {
				holder.descView.setVisibility(View.GONE);
			}
			
		}
		return v;
	}
}
