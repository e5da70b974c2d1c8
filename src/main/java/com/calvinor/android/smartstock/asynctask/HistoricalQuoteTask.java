/*
 * Downloads a symbol's daily price history as CSV from a Yahoo chart URL on a background thread
 * and turns it into daily, weekly and monthly bar lists with moving averages. The constructor
 * first rewrites the exchange-prefixed symbol into Yahoo's ticker form. doInBackground calls
 * fetchQuotes, which builds the URL, tries the file cache, falls back to the HTTP helper and hands
 * the text to parseCsv. parseCsv derives the weekly and monthly series from the filtered daily
 * list. The handler receives 0 before the run, then 1 with the three lists or -1 on failure;
 * detach clears the handler so no result is posted.
 */
package com.calvinor.android.smartstock.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.calvinor.android.common.Activity;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.model.PriceBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw AsyncTask: params and result are typed Object, and the result is a List<List<PriceBar>> or
 * null.
 */
public final class HistoricalQuoteTask extends AsyncTask {

    /**
     * Exact-match table from exchange:code index names to Yahoo tickers, consulted before the
     * prefix rules in the constructor; public, static and mutable, so entries added elsewhere
     * affect every later task.
     */
    public static Map<String, String> yahooSymbols;

    /**
     * Used only to reach the Application's content cache and HTTP helper.
     */
    Activity activity;
    String symbol;
    Handler handler;
    /**
     * Selects the interval letter in buildUrl: 0 daily "d", 1 weekly "w", 2 monthly "m"; the
     * constructor sets 0.
     */
    int period;

    static {
        yahooSymbols = new HashMap<String, String>();
        yahooSymbols.put("INDEXDJX:.DJI", "^DJI");
        yahooSymbols.put("INDEXNASDAQ:.IXIC", "^IXIC");
        yahooSymbols.put("INDEXSP:.INX", "^GSPC");
        yahooSymbols.put("INDEXFTSE:UKX", "UKXNUK.L");
        yahooSymbols.put("INDEXEURO:PX1", "^FCHI");
        yahooSymbols.put("INDEXDB:DAX", "^GDAXI");
        yahooSymbols.put("TPE:TAIEX", "^TWII");
        yahooSymbols.put("INDEXNIKKEI:NI225", "^N225");
    }

    /**
     * The symbol must be non-null. E.g. "SHA:600000" becomes "600000.ss", "HKG:0005" becomes
     * "0005.hk"; a prefix matching no rule leaves the Yahoo symbol empty.
     */
    public HistoricalQuoteTask(final Activity activity, final Handler handler, final String symbol) {
        this.activity = activity;
        String yahooSymbol = "";
        if (yahooSymbols.containsKey(symbol)) {
            yahooSymbol = yahooSymbols.get(symbol);
        } else {
            String[] splits = symbol.split(":");
            if (splits[0].equalsIgnoreCase("sha")) {
                yahooSymbol = splits[1] + ".ss";
            } else if (splits[0].equalsIgnoreCase("she")) {
                yahooSymbol = splits[1] + ".sz";
            } else if (splits[0].equalsIgnoreCase("hkg")) {
                yahooSymbol = splits[1] + ".hk";
            } else if (symbol.equalsIgnoreCase("INDEXHANGSENG:HSCEI")
                    || symbol.equalsIgnoreCase("INDEXHANGSENG:.HSCEI")) {
                // Both HSCEI spellings are tested before the general INDEXHANGSENG rule, which
                // would otherwise produce "^HSCEI".
                yahooSymbol = "^HSCE";
            } else if (splits[0].equalsIgnoreCase("INDEXHANGSENG")) {
                // A leading dot is dropped, so ".HSI" and "HSI" both give "^HSI".
                yahooSymbol = splits[1].startsWith(".") ? "^" + splits[1].substring(1) : "^" + splits[1];
            }
        }
        this.symbol = yahooSymbol;
        this.handler = handler;
        this.period = 0;
    }

    /**
     * Returns three lists in order daily, weekly, monthly, or null when no row survives or
     * anything throws.
     */
    private List<List<PriceBar>> parseCsv(final String content) {
        List<List<PriceBar>> rtnLst = null;
        List<List<PriceBar>> lst = new ArrayList<List<PriceBar>>();
        try {
            String[] lines = content.split("\\n");
            List<PriceBar> items = new ArrayList<PriceBar>();
            for (int i = 0; i < lines.length; i++) {
                // Any line containing "Date" is treated as the header and skipped.
                if (!lines[i].contains("Date")) {
                    // Fields are read as Date, Open, High, Low, Close, Volume; trim() also drops a
                    // trailing \r. A line with fewer than six fields, such as a blank line between
                    // rows, throws, and the catch turns the whole result into null.
                    String[] parts = lines[i].split(",");
                    PriceBar item = new PriceBar();
                    item.date = parts[0].trim();
                    item.open = Float.parseFloat(parts[1].trim());
                    item.high = Float.parseFloat(parts[2].trim());
                    item.low = Float.parseFloat(parts[3].trim());
                    item.close = Float.parseFloat(parts[4].trim());
                    item.volume = Float.parseFloat(parts[5].trim());
                    // keep consistent bars, plus zero-volume bars of indices
                    boolean itemValid = !TextUtils.isEmpty(item.date) && item.volume > 0 && item.open > 0
                            && item.close > 0 && item.high > 0 && item.low > 0 && item.high >= item.low
                            && item.high >= item.open && item.high >= item.close && item.open >= item.low
                            && item.close >= item.low;
                    // The zero-volume exception bypasses the price checks entirely, so an index
                    // bar with, say, open 0 is still kept; "^" only appears in index tickers the
                    // constructor produces.
                    if (itemValid || (item.volume == 0 && symbol.contains("^"))) {
                        items.add(item);
                    }
                }
            }
            if (items.size() != 0) {
                // Reversing must come before averaging and aggregation: both walk the list in
                // index order, using earlier entries for averages and the previous bar to close a
                // period.
                Collections.reverse(items);
                addMovingAverages(items);
                lst.add(items);
                // Weekly and monthly bars are new PriceBar objects, so aggregation never alters
                // the daily bars.
                lst.add(toWeekly(items));
                lst.add(toMonthly(items));
                rtnLst = lst;
            }
        } catch (Exception ex) {
        }
        return rtnLst;
    }

    /**
     * Groups consecutive bars whose WEEK_OF_YEAR matches the previous parsed bar; open comes from
     * the first bar, high and low are the extremes, volume is summed, and close and date come from
     * the last bar. E.g. Mon (vol 10), Tue (close 105, vol 20), then next Mon: a bar is emitted
     * with Monday's open, close 105, volume 30, dated Tuesday.
     */
    private static List<PriceBar> toWeekly(final List<PriceBar> source) {
        List<PriceBar> lst = new ArrayList<PriceBar>();
        int lastWeek = -1;
        PriceBar lastItem = null;
        float aggrVol = 0.0F;
        // Parsing uses the default time zone; a bar whose date fails to parse is skipped for
        // grouping but can still supply the close via the i-1 lookup.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < source.size(); i++) {
            PriceBar item = source.get(i);
            Date date = null;
            try {
                date = sdf.parse(item.date);
            } catch (ParseException e) {
                date = null;
            }
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int week = cal.get(Calendar.WEEK_OF_YEAR);
                if (week != lastWeek) {
                    // A period is emitted when the next one starts (the last one after the
                    // loop). The bar at i-1 is the last day of the finished period.
                    if (i > 0) {
                        PriceBar b = source.get(i - 1);
                        if (lastItem != null) {
                            lastItem.close = b.close;
                            lastItem.volume = aggrVol;
                            lastItem.date = b.date;
                        }
                        lst.add(lastItem);
                    }
                    lastItem = new PriceBar();
                    lastItem.open = item.open;
                    lastItem.high = item.high;
                    lastItem.low = item.low;
                    aggrVol = item.volume;
                    lastWeek = week;
                } else {
                    lastItem.high = Math.max(lastItem.high, item.high);
                    lastItem.low = Math.min(lastItem.low, item.low);
                    aggrVol += item.volume;
                }
            }
        }
        // the last period, still running, ends with the last bar
        if (lastItem != null) {
            // lastItem is non-null only if some bar was seen, so source is non-empty here.
            PriceBar b = source.get(source.size() - 1);
            lastItem.close = b.close;
            lastItem.volume = aggrVol;
            lastItem.date = b.date;
            lst.add(lastItem);
        }
        // Averages run over aggregated closes, so on this list ma5 spans five weeks.
        addMovingAverages(lst);
        return lst;
    }

    /**
     * Same algorithm as toWeekly but keyed on Calendar.MONTH; changes to one should be mirrored in
     * the other.
     */
    private static List<PriceBar> toMonthly(final List<PriceBar> source) {
        List<PriceBar> lst = new ArrayList<PriceBar>();
        int lastMonth = -1;
        PriceBar lastItem = null;
        float aggrVol = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < source.size(); i++) {
            PriceBar item = source.get(i);
            Date date = null;
            try {
                date = sdf.parse(item.date);
            } catch (ParseException e) {
                date = null;
            }
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // MONTH is 0 to 11 with no year, so a boundary is detected only by a change from
                // the previous bar's month.
                int month = cal.get(Calendar.MONTH);
                if (month != lastMonth) {
                    if (i > 0) {
                        PriceBar b = source.get(i - 1);
                        if (lastItem != null) {
                            lastItem.close = b.close;
                            lastItem.volume = aggrVol;
                            lastItem.date = b.date;
                        }
                        lst.add(lastItem);
                    }
                    lastItem = new PriceBar();
                    lastItem.open = item.open;
                    lastItem.high = item.high;
                    lastItem.low = item.low;
                    aggrVol = item.volume;
                    lastMonth = month;
                } else {
                    lastItem.high = Math.max(lastItem.high, item.high);
                    lastItem.low = Math.min(lastItem.low, item.low);
                    aggrVol += item.volume;
                }
            }
        }
        // the last period, still running, ends with the last bar
        if (lastItem != null) {
            PriceBar b = source.get(source.size() - 1);
            lastItem.close = b.close;
            lastItem.volume = aggrVol;
            lastItem.date = b.date;
            lst.add(lastItem);
        }
        addMovingAverages(lst);
        return lst;
    }

    /**
     * Fills a fixed template: XXX the encoded symbol, YYY the current year as end year, Z the
     * interval letter; the start fields fix the year 2007.
     */
    private String buildUrl() {
        String p = "d";
        if (period == 1) {
            p = "w";
        }
        if (period == 2) {
            p = "m";
        }

        String url_template = "http://ichart.finance.yahoo.com/table.csv?s=XXX&a=00&b=01&c=2007&d=11&e=31&f=YYY&g=Z&ignore=.csv";
        // Date.getYear counts from 1900, hence the addition.
        int year = (new Date()).getYear() + 1900;
        String symbol_tmp = symbol;
        try {
            // Encoding turns "^DJI" into "%5EDJI"; if it throws, the raw symbol is used.
            symbol_tmp = URLEncoder.encode(symbol, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // The symbol is inserted last so that any "YYY" or "Z" inside it is not rewritten by the
        // other replacements.
        return url_template.replace("YYY", "" + year).replace("Z", p).replace("XXX", symbol_tmp);
    }

    /**
     * Runs on the worker thread and returns null at once if detach already cleared the handler.
     * The URL, which contains the current year, is the cache key.
     */
    private List<List<PriceBar>> fetchQuotes() {
        List<List<PriceBar>> rtnVal = null;
        if (handler == null) {
            return rtnVal;
        }
        String url = buildUrl();
        Application application = ((Application) activity.getApplication());
        FileCache c = application.getContentCache();
        // cached content is used for up to one hour
        String content = c.getString(url, 3600000L);
        if (content != null) {
            rtnVal = parseCsv(content);
            if (rtnVal == null || rtnVal.size() == 0) {
                // An unparsable cached copy is removed so the network result can replace it
                // instead of being reread for the rest of the hour.
                c.remove(url);
            } else {
                return rtnVal;
            }
        }
        content = application.getHttpHelper().getString(url);
        // A null download makes content.split throw inside parseCsv, which then returns null.
        rtnVal = parseCsv(content);
        if (rtnVal == null || rtnVal.size() <= 0) {
            return null;
        } else {
            try {
                // Only content that parsed is cached; a failed write is ignored and the parsed
                // result is still returned.
                c.putBytes(url, content.getBytes("UTF-8"));
            } catch (Exception e) {
            }
        }
        return rtnVal;
    }

    /**
     * Fills ma5, ma10 and ma20 in one forward pass; each window value reuses the previous entry's
     * average, so entries must be processed in index order. Before a window fills, the average
     * covers all i+1 entries so far. E.g. closes 1,2,3,4,5,6: ma5[4] = 15/5 = 3, then ma5[5] =
     * (5*3 - 1 + 6)/5 = 4.
     */
    private static void addMovingAverages(final List<PriceBar> items) {
        for (int i = 0; i < items.size(); i++) {
            PriceBar item = items.get(i);
            if (i > 4) {
                item.ma5 = (5 * items.get(i - 1).ma5 - items.get(i - 5).close + item.close) / 5;
            } else if (i <= 4) {
                float sum = 0;
                for (int k = 0; k <= i; k++) {
                    sum += items.get(k).close;
                }
                item.ma5 = sum / (i + 1);
            }
            if (i > 9) {
                item.ma10 = (10 * items.get(i - 1).ma10 - items.get(i - 10).close + item.close) / 10;
            } else if (i <= 9) {
                float sum = 0;
                for (int k = 0; k <= i; k++) {
                    sum += items.get(k).close;
                }
                item.ma10 = sum / (i + 1);
            }
            if (i > 19) {
                item.ma20 = (20 * items.get(i - 1).ma20 - items.get(i - 20).close + item.close) / 20;
            } else if (i <= 19) {
                float sum = 0;
                for (int k = 0; k <= i; k++) {
                    sum += items.get(k).close;
                }
                item.ma20 = sum / (i + 1);
            }
        }
    }

    /**
     * cancel(false) lets a running download finish; with the handler null, fetchQuotes returns
     * early if it has not started and onPostExecute posts nothing.
     */
    public final void detach() {
        this.handler = null;
        this.cancel(false);
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return fetchQuotes();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // what=1 carries the three lists as obj; what=-1 reports failure.
        List<List<PriceBar>> items = (List<List<PriceBar>>) result;
        if (handler != null) {
            if (items != null) {
                handler.sendMessage(handler.obtainMessage(1, items));
            } else {
                handler.sendEmptyMessage(-1);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the handler must be set when execute is
        // called.
        handler.sendEmptyMessage(0);
    }

}
