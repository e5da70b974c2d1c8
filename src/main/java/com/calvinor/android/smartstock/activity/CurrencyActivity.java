/*
 * Lists every code of CurrencyUtils.currencyCodes except the base, each with its flag and the
 * cached rate from the base to that code, and shows the base itself in the header. onCreate shows
 * the cached rates at once, registers a receiver for the three currency actions and starts a
 * CurrencyRateTask. The receiver turns the loading indicator on and off, and it redraws after a
 * successful update. The codes list is shared with RateAdapter, so showRates refills it in place
 * instead of replacing it. Choosing a row's edit item in its context menu makes that code the
 * base.
 */
package com.calvinor.android.smartstock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.asynctask.CurrencyRateTask;
import com.calvinor.android.smartstock.model.Currency;
import com.calvinor.android.smartstock.utils.CurrencyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rates of every currency in CurrencyUtils against a chosen base: the cached rates show at once,
 * and CurrencyRateTask's broadcasts report the update.
 */
public class CurrencyActivity extends BaseActivity {

    /**
     * Prefix of the broadcast actions the receiver listens for; each full action is this prefix
     * followed by the update state name.
     */
    static final String ACTION_PREFIX = "com.calvinor.android.smartstock.action.";

    /**
     * Code that the rates are shown against; it starts as CNY and changes only through the context
     * menu.
     */
    String base = "CNY";
    List<Currency> currencies;
    /**
     * The backing list of RateAdapter, handed over by reference in its constructor; it must be
     * changed in place, never reassigned, or the adapter keeps showing the old list.
     */
    List<String> codes = new ArrayList<String>();
    RateAdapter adapter;
    ListView listView;
    /**
     * Always four decimals, e.g. 7.1 is shown as 7.1000 and 0.13794 as 0.1379.
     */
    DecimalFormat rateFormat = new DecimalFormat("0.0000");

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A requested update only turns the indicator on. Success reloads the cache through
            // showRates, and failure keeps the old rates and shows a toast.
            if (action.equals(ACTION_PREFIX + "CURRENCY_UPDATE_REQUESTED")) {
                setLoading(true);
            } else if (action.equals(ACTION_PREFIX + "CURRENCY_UPDATE_SUCCESSED")) {
                setLoading(false);
                showRates();
            } else if (action.equals(ACTION_PREFIX + "CURRENCY_UPDATE_FAILED")) {
                setLoading(false);
                Toast.makeText(CurrencyActivity.this, R.string.currency_update_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_list);
        setupHeader(true);

        adapter = new RateAdapter(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // The cached rates are shown before the task runs, so the list is filled even when the
        // update fails.
        showRates();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREFIX + "CURRENCY_UPDATE_REQUESTED");
        filter.addAction(ACTION_PREFIX + "CURRENCY_UPDATE_SUCCESSED");
        filter.addAction(ACTION_PREFIX + "CURRENCY_UPDATE_FAILED");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        new CurrencyRateTask(this).execute();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stays live for the whole life
        // of the screen, including while it is paused.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** Shows the cached rates against the base currency. */
    final void showRates() {
        currencies = CurrencyUtils.loadCachedCurrencies(this);
        codes.clear();
        codes.addAll(Arrays.asList(CurrencyUtils.currencyCodes));
        // The base gets no row of its own: with USD as base, the rows are every other code, each
        // showing the USD-to-code rate.
        codes.remove(base);
        View header = findViewById(R.id.headerLayout);
        ((ImageView) header.findViewById(R.id.icon)).setImageResource(
                CurrencyUtils.flagResourceFor(Arrays.asList(CurrencyUtils.currencyCodes).indexOf(base)));
        ((TextView) header.findViewById(R.id.headerTitle)).setText(base);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.currency_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            new CurrencyRateTask(this).execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.currency_rate, menu);
        // The list has no header rows, so the menu position indexes codes directly and titles the
        // menu with that row's code.
        menu.setHeaderTitle(codes.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            // The chosen code becomes base and showRates rebuilds codes, so the old base comes
            // back as a row and the new one leaves the list.
            base = codes.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            showRates();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    final class RateAdapter extends ArrayAdapter<String> {

        RateAdapter(Context context) {
            super(context, R.layout.currency_list_item, codes);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v = view;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.currency_list_item, parent, false);
            }
            String code = codes.get(position);
            ((ImageView) v.findViewById(R.id.flag)).setImageResource(
                    CurrencyUtils.flagResourceFor(Arrays.asList(CurrencyUtils.currencyCodes).indexOf(code)));
            ((TextView) v.findViewById(R.id.name)).setText(code);
            // When no cached pair exists for base and code, the row shows "--" instead of a
            // number.
            Currency rate = CurrencyUtils.findCurrencyPair(currencies, base, code);
            ((TextView) v.findViewById(R.id.value)).setText(rate == null ? "--" : rateFormat.format(rate.getRate()));
            return v;
        }
    }
}
