/*
 * Shows one portfolio group at a time from the app's group list, with a header row for totals and
 * a spinner to switch groups. onResume registers the quote receiver, refills the spinner, rebuilds
 * the position adapter and starts quoteRefresher, which requests quotes for the shown group's
 * symbols through QuoteUpdateTask; onPause undoes both. Edits from the row menus change the
 * group's positions and holdings, and then positionsChanged redraws and saves through the app.
 * Broadcasts tagged with UPDATE_ID toggle the loading indicator, report failures and redraw rows
 * with new quotes.
 */
package com.calvinor.android.smartstock.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.adapter.PositionAdapter;
import com.calvinor.android.smartstock.asynctask.QuoteUpdateTask;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionHold;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.model.Transaction;
import com.calvinor.android.smartstock.utils.StockIndexes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The portfolio screen: the positions of one group with price, change and profit, and the CNY and
 * HKD profit totals in the list header. The spinner switches group; the menu refreshes, sorts,
 * searches and opens the position and group editors. A row opens the stock's details.
 */
public class PortfolioActivity extends BaseActivity {

    /**
     * Tag given to QuoteUpdateTask; the receiver ignores every broadcast whose "id" extra differs
     * from it.
     */
    static final String UPDATE_ID = "portfolio";

    ListView listView;
    View totalView;
    Spinner groupSpinner;
    ArrayAdapter<String> groupAdapter;
    PositionAdapter positionAdapter;
    /**
     * Taken from the app in onCreate and kept; group edits made here are written back with
     * app.savePortfolios.
     */
    ArrayList<PortfolioV2> portfolios;
    /**
     * Index of the shown group both in portfolios and in the spinner, which lists the groups in
     * the same order.
     */
    int portfolioIndex = 0;
    /**
     * Schedules quoteRefresher on the main thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.portfolio);
        setTitle(R.string.nav_portfolio);
        setupHeader(true);

        portfolios = app.getPortfolios();

        listView = (ListView) findViewById(R.id.list);
        // Inflated with the list as parent so it gets layout parameters, but not attached;
        // addHeaderView attaches it.
        totalView = getLayoutInflater().inflate(R.layout.portfolio_header, listView, false);
        // The header is added once, here. ListView wraps every adapter set later in showPortfolio
        // together with it, and because the header is not selectable it takes no clicks or long
        // clicks.
        listView.addHeaderView(totalView, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row shifts the positions, so the item comes from the list's own
                // adapter.
                openDetails((PositionV2) parent.getAdapter().getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPositionMenu((PositionV2) parent.getAdapter().getItem(position));
                return true;
            }
        });

        groupSpinner = (Spinner) findViewById(R.id.spinner);
        groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setPrompt(getString(R.string.portfolios_prompt));
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection in onResume reports the index already shown, and this check keeps
                // that from loading the group and its quotes a second time.
                if (position != portfolioIndex) {
                    portfolioIndex = position;
                    showPortfolio();
                    updateQuotes();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_STARTED");
        filter.addAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_CACHE_HIT");
        filter.addAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED");
        filter.addAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED_PARTIALLY");
        filter.addAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_FAILED");
        filter.addAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_END");
        if (Build.VERSION.SDK_INT >= 33) {
            // Registered only while the screen is in front; from API 33 it is marked not exported,
            // so only this app's broadcasts arrive.
            registerReceiver(quoteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(quoteReceiver, filter);
        }

        // The editors change groups and positions in place, so names and rows are read again. A
        // group deleted there may leave the index past the end.
        groupAdapter.clear();
        for (PortfolioV2 portfolio : portfolios) {
            groupAdapter.add(portfolio.getName());
        }
        // Example: with three groups and index 2, deleting a group in the editor leaves two
        // groups, so the index falls back to the first group.
        if (portfolioIndex >= portfolios.size()) {
            portfolioIndex = 0;
        }
        groupSpinner.setSelection(portfolioIndex);
        showPortfolio();

        // Any earlier pending run is dropped before posting, so resuming never leaves two refresh
        // loops running.
        handler.removeCallbacks(quoteRefresher);
        handler.post(quoteRefresher);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(quoteRefresher);
        // Pairs with the registration in onResume. Updates that end while the screen is paused are
        // not seen, and the next resume redraws anyway.
        unregisterReceiver(quoteReceiver);
    }

    /**
     * A fresh adapter over the chosen group's own list, bound to the total views of the header.
     */
    final void showPortfolio() {
        // A new adapter is built on each switch, so rows and totals always belong to the current
        // group; bindTotalViews ties the header's views to it.
        positionAdapter = new PositionAdapter(this, portfolios.get(portfolioIndex).getPositions());
        positionAdapter.bindTotalViews(totalView);
        listView.setAdapter(positionAdapter);
        positionAdapter.notifyDataSetChanged();
    }

    final void openDetails(PositionV2 item) {
        Intent intent = new Intent(this, PositionDetailsActivity.class);
        intent.putExtra("symbol", item.getSymbol());
        intent.putExtra("name", item.getName());
        startActivity(intent);
    }

    /** The row menu: details, remove the stock, enter or clear its holding. */
    final void showPositionMenu(final PositionV2 item) {
        String[] entries = { getString(R.string.details), getString(R.string.remove_stock),
                getString(R.string.hold_data), getString(R.string.remove_hold_data) };
        new AlertDialog.Builder(this).setTitle(item.getName())
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the chosen entry: 0 opens details, 1 removes the
                        // stock, 2 edits the holding and 3 clears it.
                        if (which == 0) {
                            openDetails(item);
                        } else if (which == 1) {
                            removePosition(item);
                        } else if (which == 2) {
                            editHolding(item);
                        } else {
                            // Clearing every transaction leaves the position with no holding, and
                            // the change is saved at once.
                            item.getTransactions().clear();
                            positionsChanged();
                        }
                    }
                }).show();
    }

    /**
     * Removes the stock from the shown group once confirmed; its quote goes too when
     * canRemoveSymbol allows, as in the position editor.
     */
    final void removePosition(final PositionV2 item) {
        // Nothing changes until OK is pressed; cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.info).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.yousure_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stock leaves the group before canRemoveSymbol runs. If the check ran
                        // first, the shown group would still hold the stock, and its quote would
                        // never be removed.
                        portfolios.get(portfolioIndex).getPositions().remove(item);
                        if (canRemoveSymbol(portfolios, item.getSymbol())) {
                            // Removing the key from the keySet view removes that quote from the
                            // map.
                            app.getQuotes().getItems().keySet().remove(item.getSymbol());
                        }
                        positionsChanged();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The holding dialog, filled with the current holding. Shares and average price that are no
     * numbers are refused; otherwise the position holds one transaction of them.
     */
    final void editHolding(final PositionV2 item) {
        View content = getLayoutInflater().inflate(R.layout.hold_edit, null);
        final EditText sharesEdit = (EditText) content.findViewById(R.id.sharesEdit);
        final EditText avgPriceEdit = (EditText) content.findViewById(R.id.avgPriceEdit);
        PositionHold hold = item.getHolding();
        // The fields start empty when there are no shares; otherwise they show the current shares
        // and average price.
        if (hold.getShares() > 0) {
            sharesEdit.setText(String.valueOf(hold.getShares()));
            avgPriceEdit.setText(String.valueOf(hold.getAvgPrice()));
        }
        new AlertDialog.Builder(this).setTitle(item.getName() + " " + getString(R.string.hold_data))
                .setView(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Transaction transaction = new Transaction();
                        try {
                            // Both fields must parse: "100" and "12.5" give one transaction of 100
                            // shares at 12.5, while an empty or non-numeric field shows the toast
                            // and changes nothing.
                            transaction.setShares(Integer.parseInt(sharesEdit.getText().toString().trim()));
                            transaction.setAvgPrice(Double.parseDouble(avgPriceEdit.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(PortfolioActivity.this, R.string.error_input, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The parsed transaction replaces all earlier ones, so the holding equals
                        // exactly what was entered.
                        item.getTransactions().clear();
                        item.getTransactions().add(transaction);
                        positionsChanged();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Redraws the rows and totals and saves the groups. */
    final void positionsChanged() {
        // Redraws first, then saves; every menu action that changes positions ends here.
        positionAdapter.notifyDataSetChanged();
        app.savePortfolios();
    }

    final void updateQuotes() {
        List<String> symbols = new ArrayList<String>();
        for (PositionV2 position : portfolios.get(portfolioIndex).getPositions()) {
            symbols.add(position.getSymbol());
        }
        // An empty group starts no task, so no broadcasts arrive and the indicator stays as it is.
        if (!symbols.isEmpty()) {
            // Only the shown group's symbols are requested; quotes for other groups are not
            // refreshed from this screen.
            new QuoteUpdateTask(this, UPDATE_ID, symbols).execute();
        }
    }

    Runnable quoteRefresher = new Runnable() {
        @Override
        public void run() {
            // Removing pending runs first keeps a single run queued even if this was posted more
            // than once.
            handler.removeCallbacks(quoteRefresher);
            updateQuotes();
            // While the screen is shown, quotes reload at the set interval.
            if (refreshing) {
                handler.postDelayed(quoteRefresher, app.getQuoteUpdateInterval());
            }
        }
    };

    BroadcastReceiver quoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other screens' updates carry their own id.
            if (!UPDATE_ID.equals(intent.getStringExtra("id"))) {
                return;
            }
            String action = intent.getAction();
            // STARTED and END drive the indicator, and FAILED shows a toast. Any other action in
            // the filter, such as CACHE_HIT or a full or partial success, redraws the rows with
            // the new quotes.
            if ("com.calvinor.android.smartstock.action.QUOTES_UPDATE_STARTED".equals(action)) {
                setLoading(true);
            } else if ("com.calvinor.android.smartstock.action.QUOTES_UPDATE_END".equals(action)) {
                setLoading(false);
            } else if ("com.calvinor.android.smartstock.action.QUOTES_UPDATE_FAILED".equals(action)) {
                Toast.makeText(PortfolioActivity.this, getString(R.string.network_pls_retry), Toast.LENGTH_SHORT).show();
            } else if (action != null) {
                positionAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.portfolio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            updateQuotes();
            return true;
        case R.id.menu_sort:
            // The index of the chosen entry is passed on as the sort type.
            new AlertDialog.Builder(this).setTitle(R.string.sort_select_type)
                    .setItems(R.array.sort, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortPositions(which);
                        }
                    }).show();
            return true;
        case R.id.menu_search:
            Application.openSearchActivity(this);
            return true;
        case R.id.menu_edit:
            Intent intent = new Intent(this, PortfolioEditorActivity.class);
            // The editor gets the shown group's index so that it edits the same group.
            intent.putExtra("portfolioIndex", portfolioIndex);
            startActivity(intent);
            return true;
        case R.id.menu_edit_portfolios:
            startActivity(new Intent(this, PortfolioGroupEditorActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sorts the shown group in place and saves the new order. The entries of the sort array come
     * in pairs, high to low then low to high: by code, by price (the close price while suspended)
     * and by change percent (0 while suspended). A stock without a quote counts as 0.
     */
    final void sortPositions(final int type) {
        // Quotes are read once from the app's map; stocks missing from it sort as 0.
        final HashMap<String, SimpleQuote> quotes = app.getQuotes().getItems();
        Collections.sort(portfolios.get(portfolioIndex).getPositions(), new Comparator<PositionV2>() {
            @Override
            public int compare(PositionV2 a, PositionV2 b) {
                int c;
                // type / 2 picks the key and type % 2 the direction. Type 0 sorts by code from
                // high to low, because c is negated. Type 3 sorts by price from low to high, and
                // type 4 by change percent from high to low.
                if (type / 2 == 0) {
                    // Codes compare as strings after the exchange prefix is stripped, so the
                    // prefix plays no role in the order.
                    c = StockIndexes.stripExchangePrefix(a.getSymbol()).compareTo(
                            StockIndexes.stripExchangePrefix(b.getSymbol()));
                } else {
                    c = Double.compare(sortValue(quotes.get(a.getSymbol()), type / 2),
                            sortValue(quotes.get(b.getSymbol()), type / 2));
                }
                return type % 2 == 0 ? -c : c;
            }
        });
        // Sorting changes the stored order of the group, so it is redrawn and saved like any other
        // edit.
        positionsChanged();
    }

    /**
     * key 1 is price, and any other key gives change percent. While isSell is true, price uses
     * getYPrice and change percent is 0; a missing quote gives 0 for both.
     */
    static double sortValue(SimpleQuote q, int key) {
        if (q == null) {
            return 0;
        }
        if (key == 1) {
            return q.isSell() ? q.getYPrice() : q.getPrice();
        }
        return q.isSell() ? 0 : q.getMarginPct();
    }

    /**
     * A symbol may leave the watched quotes when no group holds it any more and it is not one of
     * the market indices.
     */
    public static boolean canRemoveSymbol(ArrayList<PortfolioV2> portfolios, String symbol) {
        // Market indices always stay, whatever the groups hold.
        if (StockIndexes.containsIndex(symbol)) {
            return false;
        }
        // Every group is scanned, not only the shown one, and a single holding anywhere keeps the
        // symbol.
        for (PortfolioV2 portfolio : portfolios) {
            for (PositionV2 position : portfolio.getPositions()) {
                if (position.getSymbol().equals(symbol)) {
                    return false;
                }
            }
        }
        return true;
    }
}
