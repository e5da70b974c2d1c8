/*
 * Handles widget intents off the main thread. A "DETAILS" action opens the position detail screen
 * for the widget's symbol. "INIT" and "UPDATE" redraw the rounded background bitmaps, the alarm
 * icon, the price texts, the color and the arrow from the application's cached quotes. Each widget
 * has its own preferences file named after its id, which holds its symbol and background color,
 * while the up/down color choice comes from the default preferences. Every action other than
 * DETAILS ends by setting the click handler to send DETAILS back here and pushing the views to
 * AppWidgetManager.
 */
package com.calvinor.android.smartstock.service;

import java.util.HashMap;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.calvinor.android.common.AsyncService;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.PositionDetailsActivity;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.utils.StockIndexes;
import com.calvinor.android.smartstock.widget.StockWidget;

public class StockWidgetUpdateService extends AsyncService {

	/**
	 * These are reloaded on every intent before they are read, so values from an earlier intent
	 * never carry over.
	 */
	int pinkColor;
	int downGreenColor;
	int blackColor;
	/**
	 * When true, a rise shows pink with a red arrow and a fall shows green; when false, the colors
	 * swap. China defaults to true and Hong Kong defaults to false.
	 */
	boolean chinaRedUp;
	boolean hkRedUp;
	Matrix matrix;

	@Override
	protected void onHandleIntent(Intent intent) {

		String action = intent.getAction();

		Bundle extras = intent.getExtras();
		// The intent must carry extras. A missing widget id reads as 0, which selects the file
		// "stock_widget_preference_0".
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

		SharedPreferences pref = getSharedPreferences(
				"stock_widget_preference_" + appWidgetId, Context.MODE_PRIVATE);

		RemoteViews updateViews = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.stock_widget);

		pinkColor = getResources().getColor(R.color.pink);
		downGreenColor = getResources().getColor(R.color.down_green);
		blackColor = getResources().getColor(R.color.black);

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		chinaRedUp = sharedPref.getBoolean("CHINA_MARKET_COLOR_RED_UP", true);
		hkRedUp = sharedPref.getBoolean("HK_MARKET_COLOR_RED_UP", false);

		// Falls back to "SHA:600001" when the widget has no stored symbol.
		String symbol = pref.getString("SYMBOL", "SHA:600001");

		Application application = ((Application) getApplication());

		HashMap<String, SimpleQuote> items = application.getQuotes().getItems();

		// This is null until the quote cache holds the symbol, and both branches below allow for
		// that.
		SimpleQuote quote = items.get(symbol);

		// action must be non-null. DETAILS is the action the widget's click handler sends, as set
		// near the end of this method.
		if (action.equals("DETAILS")) {
			Intent intentDetail = new Intent(getBaseContext(),
					PositionDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("symbol", symbol);

			// The symbol is always passed, but the name extra is added only when a cached quote
			// exists.
			String name = symbol;
			if (quote != null) {
				name = quote.getName();
				bundle.putString("name", name);
			}
			intentDetail
					.setAction("com.calvinor.android.smartstock.action.SHOW_DETAIL");
			// Required because the activity is started from a service context rather than from an
			// activity.
			intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDetail.putExtras(bundle);
			getApplication().startActivity(intentDetail);

		} else {

			if (action.equals("INIT") || action.equals("UPDATE")) {

				WidgetBitmaps bitmaps = new WidgetBitmaps(this);
				// Default ARGB background color used when the widget has none stored.
				int color = pref.getInt("COLOR", 0x955678FF);

				// false rounds the top-left corner and true rounds the bottom-left corner; the
				// right-hand pieces are mirrored copies of these.
				Bitmap topBarBg = bitmaps.createCornerBitmap(color, false);
				Bitmap bottomBarBg = bitmaps.createCornerBitmap(color, true);

				Matrix matrix2 = new Matrix();
				matrix = new Matrix();
				// With w = -1, the matrix diag(1, -1, -1) maps (x, y) to (-x, y), a horizontal
				// mirror. Bitmap.createBitmap shifts the mirrored bounds back to start at zero.
				matrix.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, -1 });

				updateViews.setImageViewBitmap(R.id.topBarBgLeft, topBarBg);
				matrix2.postConcat(matrix);
				Bitmap topBarBgInverted = Bitmap.createBitmap(topBarBg, 0, 0,
						topBarBg.getWidth(), topBarBg.getHeight(), matrix2, true);
				updateViews.setImageViewBitmap(R.id.topBarBgRight, topBarBgInverted);

				updateViews.setImageViewBitmap(R.id.bottomBarBgLeft, bottomBarBg);
				// reset and postConcat leave matrix2 equal to the mirror again. Without the reset,
				// the mirror would be applied twice and the two would cancel out.
				matrix2.reset();
				matrix2.postConcat(matrix);
				Bitmap bottomBarBgInverted = Bitmap.createBitmap(bottomBarBg, 0, 0,
						bottomBarBg.getWidth(), bottomBarBg.getHeight(), matrix2,
						true);
				updateViews.setImageViewBitmap(R.id.bottomBarBgRight,
						bottomBarBgInverted);

				// The center and main slots of each bar show the same small solid tile in the bar
				// color.
				Bitmap topBarBgCenter = bitmaps.createColorBitmap(color);
				Bitmap bottomBarBgCenter = bitmaps.createColorBitmap(color);

				updateViews.setImageViewBitmap(R.id.bottomBarBgCenter,
						bottomBarBgCenter);
				updateViews.setImageViewBitmap(R.id.topBarBgCenter, topBarBgCenter);

				updateViews.setImageViewBitmap(R.id.topBarBgMain, topBarBgCenter);
				updateViews.setImageViewBitmap(R.id.bottomBarBgMain,
						bottomBarBgCenter);

				// The alarm icon is visible only when the application has alarms registered for
				// this symbol.
				if(((Application) getApplication()).hasAlarmsFor(symbol)){
					updateViews.setViewVisibility(R.id.alarm, View.VISIBLE);
				}else{
					updateViews.setViewVisibility(R.id.alarm, View.GONE);
				}
				
				// When no quote is cached, the name, price and margin views keep the layout's
				// defaults, because updateViews starts fresh on each intent.
				if (quote != null) {
					updateViews.setTextViewText(R.id.name, quote.getName());
					updateViews.setTextViewText(R.id.symbol, StockIndexes
							.stripExchangePrefix(symbol));

					// A suspended quote shows the status string, followed by the previous close
					// when that is positive. Margin, percentage, color and arrow are not set in
					// this case.
					if (quote != null && quote.isSell()) {
						String displayText = getString(R.string.status_tp);

						if (quote.getYPrice() > 0) {
							displayText += (" " + quote.formatYPrice());
						}

						updateViews.setTextViewText(R.id.price, displayText);
					} else {
						updateViews.setTextViewText(R.id.price, quote.formatPrice());
						updateViews
								.setTextViewText(R.id.margin, quote.formatMargin());
						updateViews.setTextViewText(R.id.marginPct, quote
								.formatMarginPct());

						// HKG: and INDEXHANGSENG: ids follow hkRedUp and all other ids follow
						// chinaRedUp; a zero margin is black. For example, margin -0.5 on
						// HKG:00005 with hkRedUp false gives pink.
						int textColor = 0;

						{
							if (quote == null) {
								textColor = blackColor;
							} else {
								boolean isHk = false;
								if (quote.getId() != null
										&& (quote.getId().startsWith("HKG:")
										|| quote.getId().startsWith("INDEXHANGSENG:"))) {
									isHk = true;
								}

								if (quote.getMargin() == 0) {
									textColor = blackColor;
								} else if (quote.getMargin() > 0) {
									if (isHk) {
										textColor = hkRedUp ? pinkColor
												: downGreenColor;
									} else {
										textColor = chinaRedUp ? pinkColor
												: downGreenColor;
									}
								} else if (quote.getMargin() < 0) {
									if (isHk) {
										textColor = hkRedUp ? downGreenColor
												: pinkColor;
									} else {
										textColor = chinaRedUp ? downGreenColor
												: pinkColor;
									}
								}

							}
						}

						updateViews.setTextColor(R.id.price, textColor);

						// Follows the same rule as the text color: a zero margin gives a black
						// dot, a rise under red-up gives red_up, and a fall under red-up gives
						// green_down.
						int imageResId = 0;

						{

							if (quote != null) {
								boolean isHk = false;
								if (quote.getId() != null
										&& (quote.getId().startsWith("HKG:")
										|| quote.getId().startsWith("INDEXHANGSENG:"))) {
									isHk = true;
								}

								if (quote.getMargin() == 0) {
									imageResId = R.drawable.dot_black;
								} else if (quote.getMargin() > 0) {
									if (isHk) {
										imageResId = hkRedUp ? R.drawable.red_up
												: R.drawable.green_up;
									} else {
										imageResId = chinaRedUp ? R.drawable.red_up
												: R.drawable.green_up;
									}
								} else if (quote.getMargin() < 0) {
									if (isHk) {
										imageResId = hkRedUp ? R.drawable.green_down
												: R.drawable.red_down;
									} else {
										imageResId = chinaRedUp ? R.drawable.green_down
												: R.drawable.red_down;
									}
								}
							}

						}

						updateViews.setImageViewResource(R.id.arrow, imageResId);
					}

				}

			}

			// Tapping anywhere on the widget sends DETAILS for this widget id back to this
			// service.
			updateViews.setOnClickPendingIntent(R.id.totalRoot, StockWidget
					.createServiceIntent(getApplicationContext(), "DETAILS", appWidgetId));

			AppWidgetManager awn = AppWidgetManager
					.getInstance(getApplicationContext());
			// Replaces the widget's entire view set with these RemoteViews.
			awn.updateAppWidget(appWidgetId, updateViews);

		}

	}

}
