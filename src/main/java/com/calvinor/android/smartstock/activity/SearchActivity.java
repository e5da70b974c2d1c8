/*
 * Runs a stock search from a typed query and turns a tapped result into a saved position. The
 * keyboard search action or the button calls search(), which starts a SymbolSearchTask. That task
 * answers each market from the app's JSON cache or an HTTP request, then rebuilds resultAdapter
 * with one section per market that has matches. A row click opens showAddDialog, which records the
 * chosen group in selectedIndex, and addToPortfolio then inserts the position and saves through
 * the app.
 */
package com.calvinor.android.smartstock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.adapter.SymbolAdapter;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.utils.SectionedAdapter;
import com.calvinor.android.smartstock.utils.StockIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches a code or name in both markets through the symbol_query service and lists the matches
 * in one section per market. A tapped stock is added on top of the group chosen in a dialog.
 */
public class SearchActivity extends BaseActivity {

    EditText searchEditText;
    ImageButton searchButton;
    ListView listView;
    /**
     * Replaced by each completed search, so list click positions always refer to the adapter most
     * recently set on listView.
     */
    SectionedAdapter resultAdapter;
    /**
     * The group chosen in the add dialog. SymbolAdapter reads it only for checkable rows, which
     * this screen does not show.
     */
    public int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);
        setTitle(R.string.search_stock);
        setupHeader(true);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        listView = (ListView) findViewById(R.id.list);

        // Only the IME search action is consumed by returning true; other editor actions fall
        // through to default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent kEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                search();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section headers are not enabled, so every click is on a stock row.
                showAddDialog((StockIndex) resultAdapter.getItem(position));
            }
        });
    }

    /**
     * Does nothing for a blank or whitespace-only query; otherwise hides the keyboard and starts a
     * new background task for the trimmed text.
     */
    final void search() {
        String q = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(q)) {
            return;
        }
        // Hiding the keyboard is best effort: any exception is swallowed so the search still
        // starts.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        new SymbolSearchTask().execute(q);
    }

    final void showAddDialog(final StockIndex stock) {
        final ArrayList<PortfolioV2> portfolios = app.getPortfolios();
        // Names are filled in portfolio order, so the dialog's item index is also the index into
        // portfolios.
        String[] names = new String[portfolios.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = portfolios.get(i).getName();
        }

        // Reset to 0 to match the item preselected in setSingleChoiceItems, so confirming without
        // touching the list adds to the first group.
        selectedIndex = 0;
        new AlertDialog.Builder(this)
                .setTitle(String.format(getString(R.string.add_to_portfolio_choose), stock.name))
                .setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.add_to_portfolio), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Uses the list captured when the dialog opened, indexed by the last item
                        // tapped.
                        addToPortfolio(portfolios.get(selectedIndex), stock);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Adds the stock on top of the group and saves, unless the group already holds it.
     */
    final void addToPortfolio(PortfolioV2 portfolio, StockIndex stock) {
        List<PositionV2> positions = portfolio.getPositions();
        // The duplicate check compares the position symbol with the full market:id code, so the
        // same id in another market is not a duplicate.
        for (PositionV2 position : positions) {
            if (position.getSymbol().equals(stock.code)) {
                Toast.makeText(this, getString(R.string.position_exist), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Index 0 puts the new position first in the list.
        positions.add(0, new PositionV2(stock.code, stock.name));
        app.savePortfolios();
        Toast.makeText(this, String.format(getString(R.string.add_to_portfolio_ok), portfolio.getName()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the service for the query in the A-share and the Hong Kong market, with the same cache
     * entries as the position editor. The result holds one array per market, null where the
     * request failed.
     */
    final class SymbolSearchTask extends AsyncTask<String, Void, JSONArray[]> {

        @Override
        protected final void onPreExecute() {
            setLoading(true);
        }

        @Override
        protected final JSONArray[] doInBackground(String... params) {
            String q = params[0];
            // Slot 0 always holds the mainland result and slot 1 the Hong Kong result;
            // onPostExecute relies on this order.
            JSONArray[] results = new JSONArray[2];
            for (int i = 0; i < 2; i++) {
                boolean hk = i == 1;
                // For the query 700 the keys are "700_false" for the mainland and "700_true" for
                // Hong Kong.
                String key = q + "_" + String.valueOf(hk);
                results[i] = app.getJsonCache().get(key);
                if (results[i] != null) {
                    continue;
                }
                String requestUrl = "http://apps.quotes.example/smartstock/symbol_query" + "?new=true" + "&" + "q="
                        + HttpHelper.urlEncode(q) + (hk ? "&for=hk" : "&for=cn");
                String string = app.getHttpHelper().requestString(requestUrl, null, "UTF-8", true);
                // A null response leaves the slot null, which onPostExecute treats as a failed
                // request for that market.
                if (string == null) {
                    continue;
                }
                try {
                    // A "[null]" body or one that fails to parse becomes an empty array, so the
                    // market counts as answered with no matches rather than as failed.
                    results[i] = string.equalsIgnoreCase("[null]") ? new JSONArray() : new JSONArray(string);
                } catch (Exception e) {
                    results[i] = new JSONArray();
                }
                // Only non-empty results are cached, so a query with no matches is requested again
                // next time.
                if (results[i].length() > 0) {
                    app.getJsonCache().put(key, results[i]);
                }
            }
            return results;
        }

        @Override
        protected final void onPostExecute(JSONArray[] results) {
            setLoading(false);
            // The retry message appears only when both markets failed; if one market failed, the
            // other's results are still shown.
            if (results[0] == null && results[1] == null) {
                Toast.makeText(SearchActivity.this, getString(R.string.network_pls_retry), Toast.LENGTH_SHORT).show();
                return;
            }

            resultAdapter = new SectionedAdapter(SearchActivity.this);
            // The chosen market's section comes first.
            boolean hkFirst = app.isHongKongMarket();
            for (int i = 0; i < 2; i++) {
                // With hkFirst true, i=0 gives hk=true and i=1 gives hk=false; with hkFirst false,
                // the mainland comes first. results[hk ? 1 : 0] then picks the matching slot.
                boolean hk = hkFirst ? i == 0 : i == 1;
                List<StockIndex> stocks = parse(results[hk ? 1 : 0]);
                // A market with no matches gets no header.
                if (!stocks.isEmpty()) {
                    resultAdapter.addSection(getString(hk ? R.string.market_hk : R.string.market_cn),
                            new SymbolAdapter(SearchActivity.this, stocks, false));
                }
            }
            // The adapter is set even when empty, which clears the results of the previous search.
            listView.setAdapter(resultAdapter);

            // The count is zero when neither market had entries, including when one market failed
            // and the other returned nothing.
            if (resultAdapter.getCount() == 0) {
                Toast.makeText(SearchActivity.this, getString(R.string.search_no_result), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Entries of the form {id, market, name} become stocks keyed market:id, for example
     * "HKG:00700"; other entries are skipped.
     */
    static List<StockIndex> parse(JSONArray array) {
        List<StockIndex> stocks = new ArrayList<StockIndex>();
        // A null array, meaning a failed market, yields an empty list through the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject returns null for elements that are not objects, and those elements are
            // skipped.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                // optString gives empty text for a missing key rather than throwing, so any object
                // element still produces a stock.
                stocks.add(new StockIndex(obj.optString("market") + ":" + obj.optString("id"), obj.optString("name")));
            }
        }
        return stocks;
    }
}
