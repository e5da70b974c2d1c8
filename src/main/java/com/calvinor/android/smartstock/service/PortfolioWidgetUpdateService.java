/*
 * Renders a home-screen portfolio widget from intents, each naming one widget id and an action.
 * INIT marks the widget's own preference file as initialized, and no action has any effect until
 * that flag is set. After that, DETAILS opens the Launcher, and every other action rebuilds the
 * whole RemoteViews. A rebuild reloads the colour fields that quoteColor and indicatorDrawable
 * read, and paints background bitmaps on INIT and UPDATE. It then finds the selected portfolio,
 * moves the stored page or index choice, and fills five or thirteen position rows, the index bar
 * and the footer. Finally updateWidget attaches the click intents and pushes the view.
 */
package com.calvinor.android.smartstock.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.calvinor.android.common.AsyncService;
import com.calvinor.android.common.utils.StringUtils;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.activity.Launcher;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.utils.StockIndex;
import com.calvinor.android.smartstock.utils.StockIndexes;
import com.calvinor.android.smartstock.widget.PortfolioWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Intent handler for the widget. Each intent carries an action string and the target id in the
 * AppWidgetManager.EXTRA_APPWIDGET_ID extra, and all per-widget state lives in the preference file
 * "widget_preference_" plus that id.
 */
public class PortfolioWidgetUpdateService extends AsyncService{
	
	/**
	 * Colour state shared between onHandleIntent and the two helpers. onHandleIntent reloads it at
	 * the start of every pass except DETAILS, so quoteColor and indicatorDrawable must only run
	 * after that point in the same pass.
	 */
	int defaultTextColor;
	int upColor;
	int downColor;
	/**
	 * Market colour schemes read from the default shared preferences: chinaRedUp defaults to true
	 * and hkRedUp to false. When true, a rising quote takes upColor and the red dot; when false,
	 * the colours swap.
	 */
	boolean chinaRedUp;
	boolean hkRedUp;
	/**
	 * Rebuilt on each INIT or UPDATE pass and only read inside that same block, where it mirrors
	 * the left corner bitmaps into the right ones.
	 */
	Matrix flipMatrix;
	
	/**
	 * Picks the text colour for a quote from its margin sign and its market's scheme. A null quote
	 * or a zero margin gives defaultTextColor. For example, an HKG: quote with margin +1.5 and
	 * hkRedUp false gives downColor, while a China quote with margin -0.8 and chinaRedUp true also
	 * gives downColor.
	 */
	private int quoteColor(SimpleQuote quote) {
		int color = 0;
		if(quote == null)
			color = defaultTextColor;
		else {
			boolean hkMarket = false;
			String code = quote.getId();
			// A quote counts as Hong Kong when its id starts with one of these two prefixes. That
			// choice picks the hkRedUp colour scheme instead of chinaRedUp; a quote without an id
			// counts as China.
			if (code != null && (code.startsWith("HKG:") || code.startsWith("INDEXHANGSENG:"))) {
				hkMarket = true;
			}
			if(quote.getMargin() == 0)
				color = defaultTextColor;
			else if(quote.getMargin() > 0) {
				if(hkMarket)
					color = hkRedUp? upColor: downColor;
				else
					color = chinaRedUp? upColor: downColor;
			}
			else if(quote.getMargin() < 0) {
				if(hkMarket)
					color = hkRedUp? downColor: upColor;
				else
					color = chinaRedUp? downColor : upColor;
			}
		}
		return color;
	}
	
	/**
	 * Builds the name cell of a row, and never returns null. In symbol mode only the part after
	 * the first colon is kept, so "HKG:00700" shows as "00700"; a symbol with several colons shows
	 * only its second piece. In name mode a blank position name falls back to the quote's name,
	 * and a null result becomes "", as does a null position.
	 */
	private static String symbolLabel(PositionV2 position, SimpleQuote quote, boolean showSymbol) {
		String label = "";
		if (position == null) {
			label = "";
		} else {
			if (showSymbol) {
				label = position.getSymbol();
				if (label == null) {
					label = "";
				} else if(label.contains(":")) {
					label = label.split(":")[1];
				}
			} else {
				label = position.getName();
				if (StringUtils.isBlank(label)) {
					if (quote != null) {
						label = quote.getName();
					} 
				}
				if (label == null) {
					label = "";
				}
			}
		}
		return label;
	}
	
	/**
	 * Attaches the five click targets and then sends the view to the widget. The right and left
	 * panels page forward and back, the centre opens details, and the right top bar cycles the
	 * index. The left top bar starts the launcher directly without going through this handler.
	 * Every exit that pushes a view goes through here, so the handlers are set again with each
	 * full RemoteViews update.
	 */
	private void updateWidget(int widgetId, RemoteViews widgetView){
		widgetView.setOnClickPendingIntent(R.id.rightPanel, PortfolioWidget.createServiceIntent(getApplicationContext(), "NEXT", widgetId));
		widgetView.setOnClickPendingIntent(R.id.leftPanel, PortfolioWidget.createServiceIntent(getApplicationContext(), "PREV", widgetId));
		widgetView.setOnClickPendingIntent(R.id.centerPanel, PortfolioWidget.createServiceIntent(getApplicationContext(), "DETAILS", widgetId));
		widgetView.setOnClickPendingIntent(R.id.rightTopBar, PortfolioWidget.createServiceIntent(getApplicationContext(), "SWITCH_INDEX", widgetId));
		widgetView.setOnClickPendingIntent(R.id.leftTopBar, PortfolioWidget.createLauncherIntent(getApplicationContext()));
		
		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(widgetId, widgetView);
	}
	
	/**
	 * Chooses the row's dot drawable with the same market and margin-sign rules as quoteColor, so
	 * the dot matches the text colour. A null quote gives the gray dot, a zero margin the black
	 * dot, and otherwise red or green by scheme.
	 */
	private int indicatorDrawable(SimpleQuote quote) {
		int id = 0;
		if(quote == null)
			id = R.drawable.dot_gray;
		else {
			boolean hkMarket = false;
			String code = quote.getId();
			if (code != null && (code.startsWith("HKG:") || code.startsWith("INDEXHANGSENG:"))) {
				hkMarket = true;
			}
			if(quote.getMargin() == 0)
				id = R.drawable.dot_black;
			else if(quote.getMargin() > 0) {
				if(hkMarket)
					id = hkRedUp? R.drawable.dot_red: R.drawable.dot_green;
				else
					id = chinaRedUp? R.drawable.dot_red : R.drawable.dot_green;
			}
			else if(quote.getMargin() < 0) {
				if(hkMarket)
					id = hkRedUp? R.drawable.dot_green: R.drawable.dot_red;
				else
					id = chinaRedUp? R.drawable.dot_green : R.drawable.dot_red;
			}
		}
		return id;
	}
	
	/**
	 * Runs one widget action end to end. The widget id, layout size and the per-widget preference
	 * file are resolved before the action is examined.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		final Bundle extras = intent.getExtras();
		// getInt returns 0 when the extra is absent, so the intent must carry the widget id for
		// the provider lookup below to find this widget.
		final int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		final AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(widgetId);
		// The widget's layout decides its size. The 4x4 layout gets 13 rows per page and every
		// other layout gets 5, and later steps use this flag to skip rows 6 to 13 on the small
		// widget.
		final boolean isLargeWidget = providerInfo.initialLayout == R.layout.portfolio_widget_4_4;
		final SharedPreferences widgetSettings = getSharedPreferences("widget_preference_" + widgetId, Context.MODE_PRIVATE);
		
		//make sure INIT was called before anything else
		if(action.equals("INIT")){
			// commit() writes synchronously, so the "inited" check on the next step already sees
			// the flag within this same INIT pass.
			Editor editor = widgetSettings.edit();
			editor.putBoolean("inited", true);
			editor.commit();
		}
		// Until an INIT has been recorded for this id, every action, UPDATE included, falls
		// through and the widget is left unchanged.
		if(widgetSettings.getBoolean("inited", false)){
			if(action.equals("DETAILS")) {
				// start the Launcher as a new task
				Intent prefsIntent = new Intent(getBaseContext(), Launcher.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
				// context such as this service.
				prefsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(prefsIntent);
			}else{
				// The colours and market schemes are reread on each pass, so a change in settings
				// shows on the next update without restarting the service.
				upColor = getResources().getColor(R.color.up_red);
				downColor = getResources().getColor(R.color.down_green);
				defaultTextColor = getResources().getColor(R.color.black);
				final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				chinaRedUp = sharedPreferences.getBoolean("CHINA_MARKET_COLOR_RED_UP", true);
				hkRedUp= sharedPreferences.getBoolean("HK_MARKET_COLOR_RED_UP", false);
				final int layoutId = isLargeWidget ? R.layout.portfolio_widget_4_4 : R.layout.portfolio_widget;
				RemoteViews widgetView = new RemoteViews(getApplicationContext().getPackageName(), layoutId);
				
				// set colors
				if (action.equals("INIT") || action.equals("UPDATE")) {
					// Only INIT and UPDATE paint the background image views; NEXT, PREV and
					// SWITCH_INDEX build a view without setting them in this pass.
					WidgetBitmaps wBitmaps = new WidgetBitmaps(PortfolioWidgetUpdateService.this);
					// Per-widget ARGB colours stored in the widget's preference file, with these
					// literals as defaults when the user has not picked any.
					final int titleBarColor = widgetSettings.getInt("TITLE_BAR_COLOR", 0xA6A6A6A6);
					final int mainAreaColor = widgetSettings.getInt("MAIN_AREA_COLOR", 0xA6F1F1F1);
					//setup corner bitmaps
					Bitmap tbCorner = wBitmaps.createCornerBitmap(titleBarColor, false);
					Bitmap mbCorner = wBitmaps.createCornerBitmap(mainAreaColor, true);
					// The right corners are the left corner bitmaps redrawn through flipMatrix via
					// Bitmap.createBitmap with filtering, so each side needs only one generated
					// corner per colour.
					Matrix matrix = new Matrix();
					flipMatrix = new Matrix();
					float[] mirrorY = { 1, 0, 0, 0, 1, 0, 0, 0, 1};
					mirrorY[4] = -1;//mirror Y axis
					mirrorY[8] = -1;//mirror X axis
					flipMatrix.setValues(mirrorY);
					
					widgetView.setImageViewBitmap(R.id.topBarBgLeft, tbCorner);
					matrix.postConcat(flipMatrix);
					Bitmap tbCornerR = Bitmap.createBitmap(tbCorner, 0, 0, tbCorner.getWidth(), tbCorner.getHeight(), matrix, true);
					widgetView.setImageViewBitmap(R.id.topBarBgRight, tbCornerR);
					widgetView.setImageViewBitmap(R.id.bottomBarBgLeft, mbCorner);
					// The reset clears the earlier flip; without it the bottom corner would be
					// transformed by flipMatrix twice.
					matrix.reset();
					matrix.postConcat(flipMatrix);
					Bitmap tbCornerL = Bitmap.createBitmap(mbCorner, 0, 0, mbCorner.getWidth(), mbCorner.getHeight(), matrix, true);
					widgetView.setImageViewBitmap(R.id.bottomBarBgRight, tbCornerL);
					
					//build widget bitmaps
					Bitmap titleBarBmp = wBitmaps.createColorBitmap(titleBarColor);
					// One solid bitmap per colour is reused for both the centre strip and the main
					// area of its bar.
					Bitmap mainAreaBmp = wBitmaps.createColorBitmap(mainAreaColor);
					
					widgetView.setImageViewBitmap(R.id.bottomBarBgCenter, mainAreaBmp);
					widgetView.setImageViewBitmap(R.id.topBarBgCenter, titleBarBmp);
					widgetView.setImageViewBitmap(R.id.topBarBgMain, titleBarBmp);
					widgetView.setImageViewBitmap(R.id.bottomBarBgMain, mainAreaBmp);
				}
				
				// With no PORTFOLIO setting, or a name that matches no portfolio, the widget is
				// pushed with only its backgrounds and click handlers, and no paging or row data
				// is touched.
				PortfolioV2 selectedPortfolio = null;
				final String selectedPortfolioName = widgetSettings.getString("PORTFOLIO", null);
				if(selectedPortfolioName == null){
					updateWidget(widgetId, widgetView);				
					return;
				} else {
					// The loop does not stop at a match, so if several portfolios share the name
					// the last one wins.
					for(PortfolioV2 portfolio : ((Application)getApplication()).getPortfolios())
						selectedPortfolio = portfolio.getName().equals(selectedPortfolioName)? portfolio: selectedPortfolio;
						
					if(selectedPortfolio == null){
						updateWidget(widgetId, widgetView);				
						return;
					}
				}
				List<PositionV2> positions = selectedPortfolio.getPositions(); 	
				
				// collect the index and position symbols shown
				boolean showHSIndex = widgetSettings.getBoolean("INDEX_ZONE_SHOW_HS", true);
				boolean showHKIndex = widgetSettings.getBoolean("INDEX_ZONE_SHOW_HK", true);
				boolean showHKIndexFirst = widgetSettings.getBoolean("INDEX_ZONE_SHOW_HK_FIRST", false);
				List<StockIndex> indices = new ArrayList<StockIndex>();
				if(showHKIndexFirst && showHKIndex){
					indices.addAll(StockIndexes.getIndices(true));
				}
				if(showHSIndex){
					indices.addAll(StockIndexes.getIndices(false));
				}
				if(!showHKIndexFirst && showHKIndex){
					indices.addAll(StockIndexes.getIndices(true));
				}
				Set<String> displayPortfolioSymbols = new HashSet<String>();
				for(StockIndex index : indices){
					displayPortfolioSymbols.add(index.code);
				}
				
				for (PositionV2 position : positions) {
					displayPortfolioSymbols.add(position.getSymbol());
				}
				
				// Position in the indices list shown in the top bar; it is saved back only by
				// SWITCH_INDEX.
				int indexNo = widgetSettings.getInt("INDEX", 0);
				// get the current page from widgetSettings not from the INTENT's extra
				final SharedPreferences prefs = getSharedPreferences("widget_preference_" + widgetId, Context.MODE_PRIVATE);
				final int pageOld = prefs.getInt("PAGE", 0);
				
				int page = pageOld;
				// Rows per page must match the number of row slots filled below: 13 on the large
				// layout, 5 otherwise.
				int rowCount = isLargeWidget ? 13 : 5;
				// Rounds up: 27 positions at 13 rows give 2 full pages plus a partial one, so 3
				// pages. With no positions there is still the one empty page, so the footer reads "1/1".
				int pageCount = Math.max(1, positions.size() / rowCount + (positions.size() % rowCount > 0 ? 1 : 0));
				// Pulls a stale page back to the first one when the portfolio has shrunk. With 5
				// rows, a stored page 2 and 8 positions, 8 <= 10, so page becomes 0 and is saved
				// below.
				if (positions.size() <= pageOld * rowCount)
					page = 0;
				
				widgetView.setTextViewText(R.id.portfolioText, selectedPortfolioName);
				
				// index is the position shown in the first row; row n shows positions[index + n -
				// 1].
				int index = page * rowCount;
				if(action.equals("NEXT")){
					// NEXT moves only if at least one position lies past this page, and never
					// wraps. With 12 positions and 5 rows, page 1 goes to page 2 (12 > 10), but
					// page 2 stays put (12 > 15 is false).
					if(positions.size() > (page + 1) * rowCount ){
						page += 1;
						index += rowCount;
					}
				} else if(action.equals("PREV")){
					// PREV stops at the first page and does not wrap to the last.
					if(page > 0){
						page -= 1;
						index -= rowCount;
					}
				} else if(action.equals("SWITCH_INDEX")){
					// Advances the index and wraps to 0 once it would reach the list size. With 3
					// indices it runs 0, 1, 2, 0. The choice is saved at once, and the page is
					// left as it was.
					int newIndexNo = indexNo + 1;
					newIndexNo = newIndexNo + 1 > indices.size() ? 0 : newIndexNo;
					indexNo = newIndexNo;
					Editor widgetEdit = widgetSettings.edit();
					widgetEdit.putInt("INDEX", newIndexNo);
					widgetEdit.commit();
				} else if(action.equals("INIT")) {
					// nothing
				}
				
				// PAGE is written only when it changed, either through NEXT or PREV or through the
				// stale-page reset above.
				if(pageOld != page) {
					Editor widgetEdit = prefs.edit();
					widgetEdit.putInt("PAGE", page);
					widgetEdit.commit();
				}
				
				int positionCount = positions.size();
				
				// if no position
				if(positionCount == 0){
					widgetView.setTextViewText(R.id.loadingText, getString(R.string.no_position)); 	
				}
				
				// One quote map keyed by symbol serves both the position rows and the index bar.
				Map<String, SimpleQuote> quotes = ((Application)getApplication()).getQuotes().getItems();
				SimpleQuote tempQuote1 = null;
				PositionV2 position1 = null;
				
				// Row 1. Every row follows the same pattern: if its slot is past the last
				// position, the position and quote stay null and the row shows a cleared dot and
				// empty text. A row whose position has no quote shows its name with blank figures.
				if(index <= positionCount - 1) {
					position1 = positions.get(index);
					tempQuote1 = quotes.get(position1.getSymbol());
				}	
				// Read once and applied to the name cell of every row.
				boolean showSysmbol = widgetSettings.getBoolean("SHOW_SYMBOL_INSTEAD", false);
				// The dot and the colour are computed from the quote before any take-profit
				// handling below sets it to null, so they still follow the quote's margin sign.
				int indicator1 = indicatorDrawable(tempQuote1);
				int quoteColor1 = quoteColor(tempQuote1);
					    
				// Resource 0 clears the dot for an empty slot; a position without a quote still
				// gets the gray dot.
				widgetView.setImageViewResource(R.id.symbolIndicator1, position1 == null? 0: indicator1);
				widgetView.setTextViewText(R.id.symbolName1, symbolLabel(position1, tempQuote1, showSysmbol));
				boolean spTakeProfit = false;
				// When isSell() is true the margin cell shows the take-profit label instead of a
				// number. The price cell shows the value from formatYPrice only when getYPrice()
				// is above 0, and is blank otherwise.
				if(tempQuote1 != null && tempQuote1.isSell()){
					widgetView.setTextViewText(R.id.symbolMargin1, getString(R.string.status_tp));
					spTakeProfit = true;
					if(tempQuote1.getYPrice() > 0) {
						widgetView.setTextViewText(R.id.symbolPrice1, tempQuote1.formatYPrice());
					} else {
						widgetView.setTextViewText(R.id.symbolPrice1, "");
					}
					
					// Setting the quote to null here makes the percentage cell below blank for a
					// take-profit row.
					tempQuote1 = null;

				} else {
					widgetView.setTextViewText(R.id.symbolPrice1, tempQuote1 != null ? tempQuote1.formatPrice() : "");
				}
				// spTakeProfit keeps the take-profit label from being overwritten by the numeric
				// margin.
				if(!spTakeProfit){
					widgetView.setTextViewText(R.id.symbolMargin1, tempQuote1 != null ? tempQuote1.formatMargin() : "");
					widgetView.setTextColor(R.id.symbolMargin1, quoteColor1);
				}
				widgetView.setTextViewText(R.id.symbolMarginPct1, tempQuote1 != null ? tempQuote1.formatMarginPct() : "");
				widgetView.setTextColor(R.id.symbolMarginPct1, quoteColor1);

				
				// Row 2, the position at index + 1, filled exactly as row 1.
				SimpleQuote tempQuote2 = null;
				PositionV2 position2 = null;
				if(index + 1 <= positionCount - 1) {
					position2 = positions.get(index + 1); 
					tempQuote2 = quotes.get(position2.getSymbol());
				}
				int indicator2 = indicatorDrawable(tempQuote2);
				int quoteColor2 = quoteColor(tempQuote2);
				

				widgetView.setImageViewResource(R.id.symbolIndicator2, position2 == null? 0: indicator2);
				widgetView.setTextViewText(R.id.symbolName2, symbolLabel(position2, tempQuote2, showSysmbol));
				
				spTakeProfit = false;
				if(tempQuote2 != null && tempQuote2.isSell()){
					widgetView.setTextViewText(R.id.symbolMargin2, getString(R.string.status_tp));
					spTakeProfit = true;
					if(tempQuote2.getYPrice() > 0) {
						widgetView.setTextViewText(R.id.symbolPrice2, tempQuote2.formatYPrice());
					} else {
						widgetView.setTextViewText(R.id.symbolPrice2, "");
					}
					
					tempQuote2 = null;

				} else {
					widgetView.setTextViewText(R.id.symbolPrice2, tempQuote2 != null ? tempQuote2.formatPrice() : "");
				}
				if(!spTakeProfit){
					widgetView.setTextViewText(R.id.symbolMargin2, tempQuote2 != null ? tempQuote2.formatMargin() : "");
					widgetView.setTextColor(R.id.symbolMargin2, quoteColor2);
				}

				widgetView.setTextViewText(R.id.symbolMarginPct2, tempQuote2 != null ? tempQuote2.formatMarginPct() : "");
				widgetView.setTextColor(R.id.symbolMarginPct2, quoteColor2);
				
				// Row 3, the position at index + 2.
				SimpleQuote tempQuote3 = null;
				PositionV2 position3 = null;
				if(index + 2 <= positionCount - 1) {
					position3 = positions.get(index + 2);
					tempQuote3 = quotes.get(position3.getSymbol());
				}
				int indicator3 = indicatorDrawable(tempQuote3);
				int quoteColor3 = quoteColor(tempQuote3);

				widgetView.setImageViewResource(R.id.symbolIndicator3, position3 == null? 0: indicator3);
				widgetView.setTextViewText(R.id.symbolName3, symbolLabel(position3, tempQuote3, showSysmbol));
				
				spTakeProfit = false;
				if(tempQuote3 != null && tempQuote3.isSell()){
					widgetView.setTextViewText(R.id.symbolMargin3, getString(R.string.status_tp));
					spTakeProfit = true;

					if(tempQuote3.getYPrice() > 0) {
						widgetView.setTextViewText(R.id.symbolPrice3, tempQuote3.formatYPrice());
					} else {
						widgetView.setTextViewText(R.id.symbolPrice3, "");
					}
					tempQuote3 = null;

				} else {
					widgetView.setTextViewText(R.id.symbolPrice3, tempQuote3 != null ? tempQuote3.formatPrice() : "");
				}
				if(!spTakeProfit){
					widgetView.setTextViewText(R.id.symbolMargin3, tempQuote3 != null ? tempQuote3.formatMargin() : "");
					widgetView.setTextColor(R.id.symbolMargin3, quoteColor3);
				}
				widgetView.setTextViewText(R.id.symbolMarginPct3, tempQuote3 != null ? tempQuote3.formatMarginPct() : "");
				widgetView.setTextColor(R.id.symbolMarginPct3, quoteColor3);
				
				// Row 4, the position at index + 3.
				SimpleQuote tempQuote4 = null;
				PositionV2 position4 = null;
				if(index + 3 <= positionCount - 1) {
					position4 = positions.get(index + 3);
					tempQuote4 = quotes.get(position4.getSymbol());
				}
				int indicator4 = indicatorDrawable(tempQuote4);
				int quoteColor4 = quoteColor(tempQuote4);
				

				widgetView.setImageViewResource(R.id.symbolIndicator4, position4 == null? 0: indicator4);
				widgetView.setTextViewText(R.id.symbolName4, symbolLabel(position4, tempQuote4, showSysmbol));
				
				spTakeProfit = false;
				if(tempQuote4 != null && tempQuote4.isSell()){
					widgetView.setTextViewText(R.id.symbolMargin4, getString(R.string.status_tp));
					spTakeProfit = true;
					if(tempQuote4.getYPrice() > 0) {
						widgetView.setTextViewText(R.id.symbolPrice4, tempQuote4.formatYPrice());
					} else {
						widgetView.setTextViewText(R.id.symbolPrice4, "");
					}
					
					tempQuote4 = null;

				} else {
					widgetView.setTextViewText(R.id.symbolPrice4, tempQuote4 != null ? tempQuote4.formatPrice() : "");
				}
				if(!spTakeProfit){
					widgetView.setTextViewText(R.id.symbolMargin4, tempQuote4 != null ? tempQuote4.formatMargin() : "");
					widgetView.setTextColor(R.id.symbolMargin4, quoteColor4);
				}

				widgetView.setTextViewText(R.id.symbolMarginPct4, tempQuote4 != null ? tempQuote4.formatMarginPct() : "");
				widgetView.setTextColor(R.id.symbolMarginPct4, quoteColor4);
				
				// Row 5, the position at index + 4 and the last row of the small layout. On page 1
				// of a small widget it shows position 9.
				SimpleQuote tempQuote5 = null;
				PositionV2 position5 = null;
				if(index + 4 <= positionCount - 1) {
					position5 = positions.get(index + 4);
					tempQuote5 = quotes.get(position5.getSymbol());
				}
				int indicator5 = indicatorDrawable(tempQuote5);
				int quoteColor5 = quoteColor(tempQuote5);
				

				widgetView.setImageViewResource(R.id.symbolIndicator5, position5 == null? 0: indicator5);
				widgetView.setTextViewText(R.id.symbolName5, symbolLabel(position5, tempQuote5, showSysmbol));

				spTakeProfit = false;
				if(tempQuote5 != null && tempQuote5.isSell()){
					widgetView.setTextViewText(R.id.symbolMargin5, getString(R.string.status_tp));
					spTakeProfit = true;
					if(tempQuote5.getYPrice() > 0) {
						widgetView.setTextViewText(R.id.symbolPrice5, tempQuote5.formatYPrice());
					} else {
						widgetView.setTextViewText(R.id.symbolPrice5, "");
					}	
					tempQuote5 = null;
				} else {
					widgetView.setTextViewText(R.id.symbolPrice5, tempQuote5 != null ? tempQuote5.formatPrice() : "");
				}
				
				if(!spTakeProfit){
					widgetView.setTextViewText(R.id.symbolMargin5, tempQuote5 != null ? tempQuote5.formatMargin() : "");
					widgetView.setTextColor(R.id.symbolMargin5, quoteColor5);
				}
				widgetView.setTextViewText(R.id.symbolMarginPct5, tempQuote5 != null ? tempQuote5.formatMarginPct() : "");
				widgetView.setTextColor(R.id.symbolMarginPct5, quoteColor5);		
				
				// Rows 6 to 13 exist only in the 4x4 layout. They cover index + 5 through index +
				// 12, so page 1 of a large widget shows positions 13 to 25.
				if(isLargeWidget){
					SimpleQuote tempQuote6 = null;
					PositionV2 position6 = null;
					if(index + 5 <= positionCount - 1) {
						position6 = positions.get(index + 5);
						tempQuote6 = quotes.get(position6.getSymbol());
					}
					int indicator6 = indicatorDrawable(tempQuote6);
					int quoteColor6 = quoteColor(tempQuote6);
					

					widgetView.setImageViewResource(R.id.symbolIndicator6, position6 == null? 0: indicator6);
					widgetView.setTextViewText(R.id.symbolName6, symbolLabel(position6, tempQuote6, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote6 != null && tempQuote6.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin6, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote6.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice6, tempQuote6.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice6, "");
						}
						
						tempQuote6 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice6, tempQuote6 != null ? tempQuote6.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin6, tempQuote6 != null ? tempQuote6.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin6, quoteColor6);
					}

					widgetView.setTextViewText(R.id.symbolMarginPct6, tempQuote6 != null ? tempQuote6.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct6, quoteColor6);
					
					
					// Row 7, the position at index + 6.
					SimpleQuote tempQuote7 = null;
					PositionV2 position7 = null;
					if(index + 6 <= positionCount - 1) {
						position7 = positions.get(index + 6);
						tempQuote7 = quotes.get(position7.getSymbol());
					}
					int indicator7 = indicatorDrawable(tempQuote7);
					int quoteColor7 = quoteColor(tempQuote7);
					

					widgetView.setImageViewResource(R.id.symbolIndicator7, position7 == null? 0: indicator7);
					widgetView.setTextViewText(R.id.symbolName7, symbolLabel(position7, tempQuote7, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote7 != null && tempQuote7.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin7, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote7.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice7, tempQuote7.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice7, "");
						}
						
						tempQuote7 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice7, tempQuote7 != null ? tempQuote7.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin7, tempQuote7 != null ? tempQuote7.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin7, quoteColor7);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct7, tempQuote7 != null ? tempQuote7.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct7, quoteColor7);
					
					// Row 8, the position at index + 7.
					SimpleQuote tempQuote8 = null;
					PositionV2 position8 = null;
					if(index + 7 <= positionCount - 1) {
						position8 = positions.get(index + 7);
						tempQuote8 = quotes.get(position8.getSymbol());
					}
					int indicator8 = indicatorDrawable(tempQuote8);
					int quoteColor8 = quoteColor(tempQuote8);
					

					widgetView.setImageViewResource(R.id.symbolIndicator8, position8 == null? 0: indicator8);
					widgetView.setTextViewText(R.id.symbolName8, symbolLabel(position8, tempQuote8, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote8 != null && tempQuote8.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin8, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote8.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice8, tempQuote8.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice8, "");
						}
						
						tempQuote8 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice8, tempQuote8 != null ? tempQuote8.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin8, tempQuote8 != null ? tempQuote8.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin8, quoteColor8);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct8, tempQuote8 != null ? tempQuote8.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct8, quoteColor8);
					
					// Row 9, the position at index + 8.
					SimpleQuote tempQuote9 = null;
					PositionV2 position9 = null;
					if(index + 8 <= positionCount - 1) {
						position9 = positions.get(index + 8);
						tempQuote9 = quotes.get(position9.getSymbol());
					}
					int indicator9 = indicatorDrawable(tempQuote9);
					int quoteColor9 = quoteColor(tempQuote9);
					

					widgetView.setImageViewResource(R.id.symbolIndicator9, position9 == null? 0: indicator9);
					widgetView.setTextViewText(R.id.symbolName9, symbolLabel(position9, tempQuote9, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote9 != null && tempQuote9.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin9, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote9.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice9, tempQuote9.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice9, "");
						}
						
						tempQuote9 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice9, tempQuote9 != null ? tempQuote9.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin9, tempQuote9 != null ? tempQuote9.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin9, quoteColor9);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct9, tempQuote9 != null ? tempQuote9.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct9, quoteColor9);
					
					
					// Row 10, the position at index + 9.
					SimpleQuote tempQuote10 = null;
					PositionV2 position10 = null;
					if(index + 9 <= positionCount - 1) {
						position10 = positions.get(index + 9);
						tempQuote10 = quotes.get(position10.getSymbol());
					}
					int indicator10 = indicatorDrawable(tempQuote10);
					int quoteColor10 = quoteColor(tempQuote10);
					

					widgetView.setImageViewResource(R.id.symbolIndicator10, position10 == null? 0: indicator10);
					widgetView.setTextViewText(R.id.symbolName10, symbolLabel(position10, tempQuote10, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote10 != null && tempQuote10.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin10, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote10.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice10, tempQuote10.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice10, "");
						}
						
						tempQuote10 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice10, tempQuote10 != null ? tempQuote10.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin10, tempQuote10 != null ? tempQuote10.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin10, quoteColor10);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct10, tempQuote10 != null ? tempQuote10.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct10, quoteColor10);
					
				
					// Row 11, the position at index + 10.
					SimpleQuote tempQuote11 = null;
					PositionV2 position11 = null;
					if(index + 10 <= positionCount - 1) {
						position11 = positions.get(index + 10);
						tempQuote11 = quotes.get(position11.getSymbol());
					}
					int indicator11 = indicatorDrawable(tempQuote11);
					int quoteColor11 = quoteColor(tempQuote11);
					

					widgetView.setImageViewResource(R.id.symbolIndicator11, position11 == null? 0: indicator11);
					widgetView.setTextViewText(R.id.symbolName11, symbolLabel(position11, tempQuote11, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote11 != null && tempQuote11.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin11, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote11.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice11, tempQuote11.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice11, "");
						}
						
						tempQuote11 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice11, tempQuote11 != null ? tempQuote11.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin11, tempQuote11 != null ? tempQuote11.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin11, quoteColor11);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct11, tempQuote11 != null ? tempQuote11.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct11, quoteColor11);
					
					// Row 12, the position at index + 11.
					SimpleQuote tempQuote12 = null;
					PositionV2 position12 = null;
					if(index + 11 <= positionCount - 1) {
						position12 = positions.get(index + 11);
						tempQuote12 = quotes.get(position12.getSymbol());
					}
					int indicator12 = indicatorDrawable(tempQuote12);
					int quoteColor12 = quoteColor(tempQuote12);
					

					widgetView.setImageViewResource(R.id.symbolIndicator12, position12 == null? 0: indicator12);
					widgetView.setTextViewText(R.id.symbolName12, symbolLabel(position12, tempQuote12, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote12 != null && tempQuote12.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin12, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote12.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice12, tempQuote12.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice12, "");
						}
						
						tempQuote12 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice12, tempQuote12 != null ? tempQuote12.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin12, tempQuote12 != null ? tempQuote12.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin12, quoteColor12);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct12, tempQuote12 != null ? tempQuote12.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct12, quoteColor12);
					
					// Row 13, the position at index + 12 and the last row of the large layout.
					SimpleQuote tempQuote13 = null;
					PositionV2 position13 = null;
					if(index + 12 <= positionCount - 1) {
						position13 = positions.get(index + 12);
						tempQuote13 = quotes.get(position13.getSymbol());
					}
					int indicator13 = indicatorDrawable(tempQuote13);
					int quoteColor13 = quoteColor(tempQuote13);
					

					widgetView.setImageViewResource(R.id.symbolIndicator13, position13 == null? 0: indicator13);
					widgetView.setTextViewText(R.id.symbolName13, symbolLabel(position13, tempQuote13, showSysmbol));
					
					spTakeProfit = false;
					if(tempQuote13 != null && tempQuote13.isSell()){
						widgetView.setTextViewText(R.id.symbolMargin13, getString(R.string.status_tp));
						spTakeProfit = true;
						if(tempQuote13.getYPrice() > 0) {
							widgetView.setTextViewText(R.id.symbolPrice13, tempQuote13.formatYPrice());
						} else {
							widgetView.setTextViewText(R.id.symbolPrice13, "");
						}
						
						tempQuote13 = null;

					} else {
						widgetView.setTextViewText(R.id.symbolPrice13, tempQuote13 != null ? tempQuote13.formatPrice() : "");
					}
					
					if(!spTakeProfit){
						widgetView.setTextViewText(R.id.symbolMargin13, tempQuote13 != null ? tempQuote13.formatMargin() : "");
						widgetView.setTextColor(R.id.symbolMargin13, quoteColor13);
					}
					widgetView.setTextViewText(R.id.symbolMarginPct13, tempQuote13 != null ? tempQuote13.formatMarginPct() : "");
					widgetView.setTextColor(R.id.symbolMarginPct13, quoteColor13);	
				}
			
				// A time above 0 is shown as month-day and hour:minute in the device's default
				// time zone; a value of 0 or less means no quotes have arrived yet, so the waiting
				// text is shown instead.
				long lastUpdate = ((Application)getApplication()).getQuotes().getLatestUpdateDate();
				final Date lastUpdateDate = new Date(lastUpdate);
				if( lastUpdate > 0) {
					final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					widgetView.setTextViewText(R.id.loadingText, getString(R.string.updateTime) + " " + sdf.format(lastUpdateDate));
				} else {
					widgetView.setTextViewText(R.id.loadingText, getString(R.string.wait_loading)); 		
				}
				
				// indexNo is read from preferences and may be out of range if the index zones were
				// changed after it was saved, so it falls back to the first index. The label is
				// the first two characters of the index name plus a colon.
				if(indices.size() > 0){
					StockIndex index1 = indices.get(indexNo > indices.size() - 1 ? 0 : indexNo);
					widgetView.setTextViewText(R.id.topLabel, index1.name.substring(0,2) + ":");
					final SimpleQuote tempQuote = quotes.get(index1.code);
					int quoteColor = quoteColor(tempQuote);
					// Price and percent share the colour from quoteColor; an index with no quote
					// yet shows an empty value.
					if(tempQuote != null) {
						widgetView.setTextViewText(R.id.topValue, tempQuote.formatPrice() +" (" + tempQuote.formatMarginPct() + ")");
						widgetView.setTextColor(R.id.topValue, quoteColor);
					} else {
						widgetView.setTextViewText(R.id.topValue, "");
					}
				} else {
					widgetView.setTextViewText(R.id.topLabel, "");
					widgetView.setTextViewText(R.id.topValue, "");
				}
				
				// The footer is one-based, so page 0 of 3 reads "1/3" followed by the localized
				// page word.
				widgetView.setTextViewText(R.id.pageText, (page + 1) + "/" + pageCount + getString(R.string.page));
				// Pushes the finished view along with the click handlers.
				updateWidget(widgetId, widgetView);
			}
		}
	}
}
