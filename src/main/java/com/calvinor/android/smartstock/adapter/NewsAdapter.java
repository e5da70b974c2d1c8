/*
 * Builds numbered news rows with a title and a date, keeping child views in a ViewHolder stored in
 * the row tag for reuse. The background behind the index does not depend on the row. It follows
 * the parity of newsIconIndex when the context is a PositionDetailsActivity, and otherwise is
 * always the same icon. Its icon fields are assigned the opposite way round to MarketNewsAdapter,
 * so here evenIcon is newsitemicon.
 */
package com.calvinor.android.smartstock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.PositionDetailsActivity;
import com.calvinor.android.smartstock.model.NewsItem;

import java.util.List;

public final class NewsAdapter extends ArrayAdapter<NewsItem> {

	List<NewsItem> items;
	
	Context context;
	
	Drawable oddIcon;
	Drawable evenIcon;
	
	LayoutInflater inflater;
	
	/**
	 * Created only when a new view is inflated, then read back from the tag when a view is
	 * recycled.
	 */
	static final class ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView indexView;
	}
	
	public NewsAdapter(Context context, List<NewsItem> items) {
		
		super(context, 0, items);
		this.items = items;
		
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		evenIcon = context.getResources().getDrawable(R.drawable.newsitemicon);
		oddIcon = context.getResources().getDrawable(R.drawable.newsitemicon2);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		View v = view;
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.news_item, null);
			holder.titleView = (TextView) v.findViewById(R.id.title);
			holder.indexView = (TextView) v.findViewById(R.id.index);
			holder.dateView = (TextView) v.findViewById(R.id.date);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		NewsItem item = items.get(position);

		if (item != null) {

			holder.titleView.setText(item.getTitle());
			holder.indexView.setText((position + 1) + "");
			String date = item.getDate();
			// A 10-character date in yyyy-MM-dd form becomes MM-dd; dates of any other length are
			// shown as given.
			if (date.length() == 10) {
				date = date.substring(5);
			}
			holder.dateView.setText(date);
			
			// Every row in the list gets the same icon at a given time, since the choice reads the
			// activity's field and not the row position.
			if ((context instanceof PositionDetailsActivity)) {

				PositionDetailsActivity ac = (PositionDetailsActivity) context;
				if (ac.newsIconIndex % 2 == 0) {
					holder.indexView.setBackgroundDrawable(evenIcon);
				} else {
					holder.indexView.setBackgroundDrawable(oddIcon);
				}
			} else {
				holder.indexView.setBackgroundDrawable(oddIcon);
			}
		}
		return v;
	}
}
