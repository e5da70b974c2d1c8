/*
 * Fetches quotes for a fixed set of world indices in one request and lists them under a
 * section-title row. A QuoteLoadTask builds the comma-joined symbol query, parses the JSON reply
 * into StockInfo objects keyed by exchange:ticker, and then, on the UI thread, rebuilds links in
 * SYMBOLS order with names from NAMES. links is the list that MarketIndexAdapter shows, so it is
 * cleared and refilled rather than replaced. A tapped row with quote data opens
 * GlobalPositionDetailsActivity with a PositionV2 of its symbol and display name.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.adapter.MarketIndexAdapter;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.StockInfo;
import com.calvinor.android.smartstock.model.SymbolLink;
import com.calvinor.android.smartstock.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * World markets: the global indices (the ones HistoricalQuoteTask maps to chart symbols) under a
 * section header, with value, change and change %; a row opens GlobalPositionDetailsActivity.
 */
public class GlobalMarketActivity extends BaseActivity {

    /**
     * Parallel to NAMES: the name of SYMBOLS[i] is NAMES[i], so an index added to one array must
     * go into the same slot of the other. Each entry has the exchange:ticker form that
     * doInBackground builds as the map key.
     */
    static final String[] SYMBOLS = { "INDEXDJX:.DJI", "INDEXNASDAQ:.IXIC", "INDEXSP:.INX", "INDEXFTSE:UKX",
            "INDEXEURO:PX1", "INDEXDB:DAX", "TPE:TAIEX", "INDEXNIKKEI:NI225" };
    static final int[] NAMES = { R.string.global_dji, R.string.global_nasdaq, R.string.global_inx, R.string.global_ukx,
            R.string.global_cac40, R.string.global_dax, R.string.global_twse, R.string.global_nky };

    List<SymbolLink> links = new ArrayList<SymbolLink>();
    MarketIndexAdapter adapter;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_market);
        setupHeader(true);

        // Row 0 is always the section title, and it is shown even before the first load finishes.
        links.add(new SymbolLink(getString(R.string.global_stocks)));
        adapter = new MarketIndexAdapter(this, links);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SymbolLink link = links.get(position);
                // The title row carries no StockInfo, so tapping it does nothing.
                if (link.hasNoInfo()) {
                    return;
                }
                Intent intent = new Intent(GlobalMarketActivity.this, GlobalPositionDetailsActivity.class);
                intent.putExtra("position", new PositionV2(link.symbol, link.info.displayName));
                startActivity(intent);
            }
        });
        new QuoteLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_market, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            new QuoteLoadTask().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final class QuoteLoadTask extends AsyncTask<Object, Object, Map<String, StockInfo>> {

        @Override
        protected final void onPreExecute() {
            setLoading(true);
        }

        @Override
        protected final Map<String, StockInfo> doInBackground(Object... params) {
            StringBuilder query = new StringBuilder();
            for (String symbol : SYMBOLS) {
                // No comma goes before the first symbol, so the query reads
                // INDEXDJX:.DJI,INDEXNASDAQ:.IXIC and so on.
                query.append(query.length() == 0 ? "" : ",").append(symbol);
            }
            String url = "http://www.google.com/finance/info?infotype=infoquoteall&q="
                    + HttpHelper.encodeUrlComponent(query.toString());
            String json = app.getHttpHelper().requestString(url, null, "UTF-8", false);
            // A failed request yields null, which onPostExecute takes as a signal to leave the
            // current list unchanged.
            if (json == null) {
                return null;
            }
            Map<String, StockInfo> infos = new HashMap<String, StockInfo>();
            try {
                json = JsonUtils.stripPrefix(json).trim();
                // Parsing starts at the first '['; a reply without one makes substring throw, and
                // the catch below turns that into null like any other parse error.
                JSONArray jsonArray = new JSONArray(json.substring(json.indexOf('[')));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StockInfo info = new StockInfo();
                    info.exchange = jsonObject.optString("e");
                    // The key joins exchange and ticker with a colon so it matches the SYMBOLS
                    // entries, e.g. INDEXDJX and .DJI give INDEXDJX:.DJI.
                    info.symbol = info.exchange + ":" + jsonObject.optString("t");
                    info.value = parse(jsonObject.optString("l"));
                    info.change = parse(jsonObject.optString("c"));
                    info.marginPct = parse(jsonObject.optString("cp"));
                    info.high = parse(jsonObject.optString("hi"));
                    info.low = parse(jsonObject.optString("lo"));
                    infos.put(info.symbol, info);
                }
            } catch (Exception e) {
                return null;
            }
            return infos;
        }

        @Override
        protected final void onPostExecute(Map<String, StockInfo> infos) {
            setLoading(false);
            if (infos == null) {
                return;
            }
            // This runs on the UI thread, the only place where links is changed. Indices missing
            // from the reply get no row, and the order follows SYMBOLS, not the reply.
            links.clear();
            links.add(new SymbolLink(getString(R.string.global_stocks)));
            for (int i = 0; i < SYMBOLS.length; i++) {
                StockInfo info = infos.get(SYMBOLS[i]);
                if (info != null) {
                    info.displayName = getString(NAMES[i]);
                    links.add(new SymbolLink(SYMBOLS[i], info));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Thousands separators are dropped first, so "12,345.67" gives 12345.67; text that is still
     * not a number, such as an empty field, counts as 0.
     */
    static float parse(String number) {
        try {
            return Float.parseFloat(number.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
