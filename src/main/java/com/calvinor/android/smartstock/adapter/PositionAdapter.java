/*
 * Renders each held position as a list row and keeps a separate per-currency profit summary in
 * sync. Colours come from theme attributes, while the red-for-gain choice per market and the row
 * layout come from default shared preferences; all are resolved once in the constructor. getView
 * and updateTotals look up each symbol's live quote in the application's quote map and compute
 * unrealized profit through calcProfit, so a row and the totals agree on the same figure. Totals
 * are recalculated whenever the data set is notified as changed or invalidated, but only after
 * bindTotalViews has supplied the summary views.
 */
package com.calvinor.android.smartstock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.calvinor.android.smartstock.model.PositionHold;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.utils.StockIndexes;

import java.text.DecimalFormat;
import java.util.List;

public final class PositionAdapter extends ArrayAdapter<PositionV2> {
	private Context context;
	private List<PositionV2> positions;
	/**
	 * Shared by every instance: row profits use up to two decimals and the totals use one, both
	 * with grouped thousands.
	 */
	static transient DecimalFormat moneyFormat = new DecimalFormat("###,###.##");
	static transient DecimalFormat summaryFormat = new DecimalFormat("###,###.#");

	/**
	 * Fixed for the adapter's lifetime, so recycled rows always share the layout chosen at
	 * inflation.
	 */
	boolean chinaRedUp, compactStyle = false;
	boolean hkRedUp;
	int downColor;
	int plainColor;

	int upColor;

	public PositionAdapter(Context context, List<PositionV2> positions) {
		super(context, 0, positions);
		this.positions = positions;
		this.context = context;

		// One TypedValue is reused for all three lookups; each call overwrites resourceId before
		// it is read.
		TypedValue ts = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.up_red, ts, true);
		this.upColor = context.getResources().getColor(ts.resourceId);

		context.getTheme().resolveAttribute(R.attr.down_green, ts, true);
		this.downColor = context.getResources().getColor(ts.resourceId);

		context.getTheme().resolveAttribute(R.attr.plain_black, ts, true);
		this.plainColor = context.getResources().getColor(ts.resourceId);

		SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(context);
		// Mainland symbols default to red meaning gain, Hong Kong symbols default to the opposite.
		this.chinaRedUp = prefs.getBoolean("CHINA_MARKET_COLOR_RED_UP",
			true);
		this.hkRedUp = prefs.getBoolean("HK_MARKET_COLOR_RED_UP",
			false);

		// The default style depends on the application's market: "1" (compact layout) for Hong
		// Kong, otherwise "0".
		this.compactStyle = prefs.getString("POSITION_STYLE", ((Application) context
			.getApplicationContext()).isHongKongMarket() ? "1" : "0").equals(
			"1");

		// Four small 4x4 oval markers are built once and shared by all rows as the row's direction
		// indicator.
		this.grayDot = new ShapeDrawable(new OvalShape());
		this.grayDot.setIntrinsicWidth(4);
		this.grayDot.setIntrinsicHeight(4);
		this.grayDot.getPaint().setColor(
			context.getResources().getColor(R.color.gray));

		this.upDot = new ShapeDrawable(new OvalShape());
		this.upDot.setIntrinsicWidth(4);
		this.upDot.setIntrinsicHeight(4);
		this.upDot.getPaint().setColor(this.upColor);

		this.downDot = new ShapeDrawable(new OvalShape());
		this.downDot.setIntrinsicWidth(4);
		this.downDot.setIntrinsicHeight(4);
		this.downDot.getPaint().setColor(this.downColor);

		this.plainDot = new ShapeDrawable(new OvalShape());
		this.plainDot.setIntrinsicWidth(4);
		this.plainDot.setIntrinsicHeight(4);
		this.plainDot.getPaint().setColor(this.plainColor);

		this.inflater = (LayoutInflater) this.context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.earnLabel = context.getString(R.string.earn);
		this.lossLabel = context.getString(R.string.loss);
	}

	/**
	 * Unrealized profit of the holding measured against the quote.
	 */
	private static double calcProfit(PositionHold hold,
									 SimpleQuote quote) {
		// Stays 0 for a sell-state quote with no positive YPrice. Example: avg price 10, 100
		// shares, price 12 gives (12 - 10) * 100 = 200.
		double d = 0;

		// For sell-state quotes the YPrice stands in for the current price.
		if (quote.isSell()) {
			if (quote.getYPrice() > 0) {
				d = (quote.getYPrice() - hold.getAvgPrice()) * hold.getShares();
			}
		} else {
			d = (quote.getPrice() - hold.getAvgPrice()) * hold.getShares();
		}

		return d;
	}

	/**
	 * Returns the colour for a gain in the given market: the theme's up colour when that market's
	 * red-up preference is set, else the down colour.
	 */
	private int marketColor(boolean isHk) {
		int upColor = this.plainColor;
		if (isHk) {
			upColor = this.hkRedUp ? this.upColor : this.downColor;
		} else {
			upColor = this.chinaRedUp ? this.upColor : this.downColor;
		}
		return upColor;
	}

	private String earnLabel, lossLabel;

	/**
	 * Precondition: avg price and shares are positive so total is non-zero; both callers check
	 * this before calling.
	 */
	private String formatProfit(boolean isHk, PositionHold hold, double d) {
		double total = hold.getAvgPrice() * hold.getShares();

		// Example: d = -200 on a cost of 1000 gives 20; the sign is dropped here and shown only in
		// the amount.
		double d_pct = 100.0 * ((Math.abs(d)) / total);

		String unitLabel = isHk ? "$" : "¥";
		// A profit of exactly zero takes the loss label. Example: d = 200, cost 1000, mainland
		// gives earnLabel + "¥ 200 (20%)".
		return (d > 0 ? earnLabel : lossLabel) + unitLabel
			+ " " + moneyFormat.format(d) + " ("
			+ moneyFormat.format(d_pct) + "%)";
	}

	ShapeDrawable grayDot, upDot, downDot, plainDot;
	LayoutInflater inflater;
	TextView hkdTotalView, cnyTotalView;

	/**
	 * Mirror of marketColor: the colour for a loss in the given market.
	 */
	private int marketDownColor(boolean isHk) {
		int downColor = this.plainColor;
		if (isHk) {
			downColor = this.hkRedUp ? this.downColor : this.upColor;
		} else {
			downColor = this.chinaRedUp ? this.downColor : this.upColor;
		}
		return downColor;
	}

	/**
	 * Must be called before totals can appear; until then updateTotals does nothing. Both ids must
	 * exist in the given view.
	 */
	public final void bindTotalViews(View totalView) {
		this.hkdTotalView = (TextView) totalView
			.findViewById(R.id.hkd);
		this.cnyTotalView = (TextView) totalView
			.findViewById(R.id.cny);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		ViewHolder holder = null;
		// Holder pattern: child views are looked up once per inflated row and stored in its tag
		// for reuse.
		if (v == null) {

			v = inflater.inflate(
				(compactStyle) ? R.layout.position_item2
					: R.layout.position_item, null);

			holder = new ViewHolder();

			holder.earnView = (TextView) v
				.findViewById(R.id.earn);

			holder.idView = (TextView) v
				.findViewById(R.id.symbolId);
			holder.nameView = (TextView) v
				.findViewById(R.id.symbolName);
			holder.priceView = (TextView) v
				.findViewById(R.id.symbolPrice);
			holder.marginView = (TextView) v
				.findViewById(R.id.symbolMargin);
			holder.marginPctView = (TextView) v
				.findViewById(R.id.symbolMarginPct);

			holder.indicator2View = (ImageView) v
				.findViewById(R.id.symbolIndicator2);
			holder.indicatorView = (ImageView) v
				.findViewById(R.id.symbolIndicator);

			holder.alarmView = v.findViewById(R.id.alarm);

			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();
		}

		PositionV2 p = positions.get(position);

		if (p != null) {

			Application application = (Application) context
				.getApplicationContext();

			String ss = p.getSymbol();

			// Symbols prefixed "HKG:" or "INDEXHANGSENG:" count as Hong Kong; the same test
			// decides the currency in updateTotals.
			boolean isHk = (ss.startsWith("HKG:")
				|| ss.startsWith("INDEXHANGSENG:"));

			int upColor = this.plainColor;
			int downColor = this.plainColor;
			int txtColor = this.plainColor;

			if (isHk) {
				holder.indicator2View.setVisibility(View.VISIBLE);
			} else {
				holder.indicator2View.setVisibility(View.INVISIBLE);
			}

			holder.nameView.setText(p.getName());

			holder.idView.setText(StockIndexes.stripExchangePrefix(p.getSymbol()));
			// Recycled rows may still hold a previous position's text, so earnings and percentage
			// visibility are reset before filling.
			holder.earnView.setText("");

			upColor = marketColor(isHk);
			downColor = marketDownColor(isHk);
			txtColor = this.plainColor;

			holder.marginPctView.setVisibility(View.VISIBLE); /* reset */

			SimpleQuote q = application.getQuotes().getItems()
				.get(ss);

			if (q != null) {

				// Sell-state quotes show the YPrice, if positive, with a status label instead of a
				// live price and change.
				if (q.isSell()) {

					holder.priceView.setText("");

					if (q.getYPrice() > 0) {

						holder.marginView.setText(context
							.getString(R.string.status_tp));

						holder.priceView.setText(q.formatYPrice());

					} else {

						holder.marginView.setText("");
					}

					holder.marginPctView.setText("");

					// Profit is only shown when there is a positive YPrice to value against and a
					// real holding.
					if (q.getYPrice() > 0) {
						PositionHold pp = p.getHolding();
						if (pp.getShares() > 0 && pp.getAvgPrice() > 0) {

							holder.earnView.setVisibility(View.VISIBLE);

							double d = calcProfit(pp, q);
							holder.earnView.setText(formatProfit(isHk, pp, d));

							if (d > 0) {
								holder.earnView.setTextColor(upColor);
							} else if (d < 0) {
								holder.earnView.setTextColor(downColor);
							} else {
								holder.earnView.setTextColor(txtColor);
							}

						} else {

							holder.earnView.setVisibility(View.GONE);
						}

					} else {
						holder.earnView.setVisibility(View.GONE);
					}

					holder.indicatorView.setImageDrawable(plainDot);

				} else {

					holder.priceView.setText(q.formatPrice());
					holder.marginView.setText(q.formatMargin());
					holder.marginPctView.setText("(" + q.formatMarginPct() + ")");

					PositionHold pp = p.getHolding();
					if (pp.getShares() > 0 && pp.getAvgPrice() > 0) {

						holder.earnView.setVisibility(View.VISIBLE);

						double d = calcProfit(pp, q);
						holder.earnView.setText(formatProfit(isHk, pp, d));

						if (d > 0) {
							holder.earnView.setTextColor(upColor);
						} else if (d < 0) {
							holder.earnView.setTextColor(downColor);
						} else {
							holder.earnView.setTextColor(txtColor);
						}

					} else {

						holder.earnView.setVisibility(View.GONE);
					}

					// Besides colouring the change views, upColor is overwritten with the colour
					// actually used, so the indicator below matches the change direction.
					double d = q.getMargin();
					if (d > 0) {
						holder.marginView.setTextColor(upColor);
						holder.marginPctView.setTextColor(upColor);
					} else if (d < 0) {
						holder.marginView.setTextColor(downColor);
						holder.marginPctView.setTextColor(downColor);
						upColor = downColor;
					} else {
						holder.marginView.setTextColor(txtColor);
						holder.marginPctView.setTextColor(txtColor);
						upColor = txtColor;
					}

					// Example: a mainland gain with chinaRedUp true leaves upColor equal to
					// this.upColor and picks upDot; a loss switches it to downColor and picks
					// downDot.
					holder.indicatorView
						.setImageDrawable(upColor == this.upColor ? upDot
							: (upColor == this.downColor ? downDot
								: (upColor == this.plainColor ? plainDot
									: grayDot)));
				}

			} else {

				// Without a quote every value field is cleared and the indicator removed, so no
				// stale data from a recycled row remains.
				holder.indicatorView.setImageDrawable(null);

				holder.priceView.setText("");
				holder.marginView.setText("");
				holder.marginPctView.setText("");

				holder.marginView.setTextColor(txtColor);
				holder.marginPctView.setTextColor(txtColor);

				holder.earnView.setVisibility(View.GONE);
			}

			// The alarm marker is refreshed for every row, including rows without a quote.
			holder.alarmView.setVisibility(application.hasAlarmsFor(p.getSymbol()) ? View.VISIBLE
				: View.GONE);
		}

		return v;
	}

	@Override
	public final void notifyDataSetChanged() {
		// Totals follow every data change so the summary stays consistent with the rows.
		super.notifyDataSetChanged();
		updateTotals();
	}

	@Override
	public final void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		updateTotals();
	}

	/**
	 * Sums the profit of all positions per currency into the total views.
	 */
	private void updateTotals() {

		// cnyTotalView is assumed set whenever hkdTotalView is, since bindTotalViews assigns both.
		if (this.hkdTotalView != null) {

			Application application = (Application) context
				.getApplicationContext();

			double hkd = 0, cny = 0;
			int cnyFlag = 0, hkdFlag = 0;

			for (PositionV2 pos : positions) {

				PositionHold pp = pos.getHolding();
				String symbol = pos.getSymbol();

				// Positions without shares or with no positive average price, and those with no
				// quote, add nothing to either total.
				if (pp.getShares() > 0 && pp.getAvgPrice() > 0) {

					SimpleQuote q = application.getQuotes()
						.getItems().get(symbol);

					if (q != null) {

						// Same exclusion as the row: a sell-state quote without a positive YPrice
						// contributes nothing.
						if (q.isSell() && q.getYPrice() <= 0) {
							continue;
						}

						double d = calcProfit(pp, q);
						if (symbol.startsWith("HKG:")
							|| symbol.startsWith("INDEXHANGSENG:")) {

							hkd += d;

							// The flags record that at least one position counted, so a currency
							// whose profits sum to exactly 0 still shows "0".
							hkdFlag = 1;

						} else {

							cny += d;

							cnyFlag = 1;
						}
					}
				}
			}

			// The shared parent of the HKD view serves as the summary container and is hidden when
			// no position in either currency counted.
			if (hkdFlag != 0 || cnyFlag != 0) {

				((View) hkdTotalView.getParent()).setVisibility(View.VISIBLE);

				if (hkdFlag != 0) {

					hkdTotalView.setText("$" + summaryFormat.format(hkd));

					hkdTotalView.setVisibility(View.VISIBLE);

					// Inside this branch hkdFlag is non-zero, so the Hong Kong colour preference
					// applies.
					int upColor = marketColor(hkdFlag != 0);
					int downColor = marketDownColor(hkdFlag != 0);
					int txtColor = this.plainColor;

					if (hkd > 0) {
						hkdTotalView.setTextColor(upColor);
					}

					if (hkd < 0) {
						hkdTotalView.setTextColor(downColor);
					}

					if (hkd == 0) {
						hkdTotalView.setTextColor(txtColor);
					}

				} else {
					hkdTotalView.setVisibility(View.GONE);
				}

				if (cnyFlag != 0) {
					cnyTotalView.setText("¥" + summaryFormat.format(cny));

					cnyTotalView.setVisibility(View.VISIBLE);

					int upColor = marketColor(false);
					int downColor = marketDownColor(false);
					int txtColor = this.plainColor;

					if (cny > 0) {
						cnyTotalView.setTextColor(upColor);
					}

					if (cny < 0) {
						cnyTotalView.setTextColor(downColor);
					}

					if (cny == 0) {
						cnyTotalView.setTextColor(txtColor);
					}

				} else {

					cnyTotalView.setVisibility(View.GONE);
				}

			} else {

				((View) hkdTotalView.getParent()).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches a row's child views; indicator2View only exists to mark Hong Kong rows.
	 */
	static final class ViewHolder {
		TextView earnView;

		TextView idView;
		TextView nameView;
		TextView priceView;
		TextView marginView;
		TextView marginPctView;

		ImageView indicator2View;
		ImageView indicatorView;

		View alarmView;
	}
}
