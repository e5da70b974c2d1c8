/*
 * Builds the home list from the market's indices, a chart row and one row per app screen, then
 * keeps the index quotes fresh while the screen is in front. onResume runs updater at once. Each
 * QuoteUpdateTask tagged with UPDATE_ID sends STARTED and END broadcasts, and END posts the next
 * run after the app's update interval, so the refresh loop lives in the receiver. onPause drops
 * the pending run. onResume also compares a snapshot of the display settings and recreates the
 * screen when any of them changed.
 */
package com.calvinor.android.smartstock.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvinor.android.common.LauncherActivity;
import com.calvinor.android.common.StatusMessage;
import com.calvinor.android.smartstock.AlertCenter;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.adapter.LauncherAdapter;
import com.calvinor.android.smartstock.asynctask.QuoteUpdateTask;
import com.calvinor.android.smartstock.model.ActionSpec;
import com.calvinor.android.smartstock.utils.StockIndex;
import com.calvinor.android.smartstock.utils.StockIndexes;

import java.util.ArrayList;

/**
 * The home screen: the two indices of the chosen market, its chart, and the rows that open the
 * app's screens. The index quotes are updated at the set interval while the screen is shown.
 */
public class Launcher extends LauncherActivity implements AdapterView.OnItemClickListener {

	/**
	 * Tag passed to QuoteUpdateTask and matched against the "id" extra, so only this screen's
	 * updates drive its refresh icon and its schedule.
	 */
	static final String UPDATE_ID = "launcher";

	static final String ACTION_PREFIX = "com.calvinor.android.smartstock.action.";

	Application app;

	ListView listView;

	LauncherAdapter adapter;

	ArrayList<ActionSpec> specs = new ArrayList<ActionSpec>();

	/**
	 * Codes of the index rows, in row order; these are the symbols every update requests.
	 */
	ArrayList<String> indexSymbols = new ArrayList<String>();

	Handler updateHandler = new Handler();

	/** The LANG, MARKET, FONT, BACKGROUND and up-colour settings that this screen was built with. */
	String settings;

	/**
	 * Posted by the handler and also run directly; removeCallbacks always comes first, so at most
	 * one run is ever pending.
	 */
	Runnable updater = new Runnable() {
		@Override
		public void run() {
			new QuoteUpdateTask(Launcher.this, UPDATE_ID, indexSymbols).execute();
		}
	};

	BroadcastReceiver quotesReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// own is false for updates started by other screens, which share the same broadcasts.
			boolean own = UPDATE_ID.equals(intent.getStringExtra("id"));
			if (action.equals(ACTION_PREFIX + "QUOTES_UPDATE_STARTED")) {
				if (own) {
					getActionBarCompat().setRefreshActionItemState(true);
				}
			} else if (action.equals(ACTION_PREFIX + "QUOTES_UPDATE_END")) {
				if (own) {
					getActionBarCompat().setRefreshActionItemState(false);
					// The pending run is dropped before a new one is posted. If the screen is no
					// longer resumed, no next run is posted, and the loop stops until onResume
					// starts it again.
					updateHandler.removeCallbacks(updater);
					if (resumed) {
						updateHandler.postDelayed(updater, app.getQuoteUpdateInterval());
					}
				}
			} else if (!action.equals(ACTION_PREFIX + "QUOTES_UPDATE_FAILED")) {
				// Any caller's quotes are shared, so every successful update is shown.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BaseActivity.applyStyle(this);
		super.onCreate(savedInstanceState);
		settings = readSettings();
		app = (Application) getApplication();

		setContentView(R.layout.launcher);

		// Each index row is required: its title is the index code and its summary the name, which
		// onItemClick passes on as the symbol and name extras.
		for (StockIndex index : StockIndexes.getIndices(app.isHongKongMarket())) {
			ActionSpec spec = new ActionSpec(null, PositionDetailsActivity.class);
			spec.title = index.code;
			spec.summary = index.name;
			spec.required = true;
			specs.add(spec);
			indexSymbols.add(index.code);
		}
		ActionSpec chart = new ActionSpec();
		chart.checked = true;
		specs.add(chart);
		specs.add(new ActionSpec(getString(R.string.nav_portfolio), PortfolioActivity.class));
		specs.add(new ActionSpec(getString(R.string.nav_news), MarketNewsActivity.class));
		specs.add(new ActionSpec(getString(R.string.nav_top10), Top10Activity.class));
		// A null target class marks the fund row, which onItemClick answers with a dialog instead
		// of opening a screen.
		specs.add(new ActionSpec(getString(R.string.nav_fund), null));
		specs.add(new ActionSpec(getString(R.string.nav_global), GlobalMarketActivity.class));
		specs.add(new ActionSpec(getString(R.string.nav_currency), CurrencyActivity.class));
		specs.add(new ActionSpec(getString(R.string.nav_set), PreferenceActivity.class));

		adapter = new LauncherAdapter(this, specs);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PREFIX + "QUOTES_UPDATE_STARTED");
		filter.addAction(ACTION_PREFIX + "QUOTES_UPDATE_CACHE_HIT");
		filter.addAction(ACTION_PREFIX + "QUOTES_UPDATE_SUCCESSED");
		filter.addAction(ACTION_PREFIX + "QUOTES_UPDATE_SUCCESSED_PARTIALLY");
		filter.addAction(ACTION_PREFIX + "QUOTES_UPDATE_FAILED");
		filter.addAction(ACTION_PREFIX + "QUOTES_UPDATE_END");
		registerReceiver(quotesReceiver, filter);

		AlertCenter.scheduleQuotesCheck(this, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!settings.equals(readSettings())) {
			// Settings changed them: build the screen anew in the new language, market and theme.
			recreate();
			// Returning here skips the update; the recreated screen starts its own update in its
			// onResume.
			return;
		}
		adapter.notifyDataSetChanged();
		// Any run still pending from before is dropped, and an update starts at once; the END
		// broadcast schedules the next one.
		updateHandler.removeCallbacks(updater);
		updater.run();
	}

	private String readSettings() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The string and boolean values are concatenated in a fixed order; only the equality check
		// in onResume uses the result.
		return prefs.getString("LANG", "") + prefs.getString("MARKET", "") + prefs.getString("FONT", "")
				+ prefs.getString("BACKGROUND", "") + prefs.getBoolean("CHINA_MARKET_COLOR_RED_UP", true)
				+ prefs.getBoolean("HK_MARKET_COLOR_RED_UP", false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh loop. An update already running still ends, but its END broadcast
		// posts nothing because the screen is not resumed.
		updateHandler.removeCallbacks(updater);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in onCreate, so the receiver keeps redrawing while the
		// screen is paused.
		unregisterReceiver(quotesReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActionSpec spec = specs.get(position);
		// Required rows open PositionDetailsActivity for their index; other rows with a target
		// class open it without extras.
		if (spec.required) {
			Intent intent = new Intent(this, spec.targetClass);
			intent.putExtra("symbol", spec.title);
			intent.putExtra("name", spec.summary);
			startActivity(intent);
		} else if (spec.targetClass != null) {
			startActivity(new Intent(this, spec.targetClass));
		} else {
			// The fund row: the fund app is not part of this one.
			new AlertDialog.Builder(this).setTitle(R.string.nav_fund).setIcon(R.drawable.icon)
					.setMessage(R.string.afund_not_installed)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Application.openRatingPage(Launcher.this);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.launcher, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			updateHandler.removeCallbacks(updater);
			// A manual refresh replaces the pending run rather than adding a second one.
			updater.run();
			return true;
		case R.id.menu_search:
			Application.openSearchActivity(this);
			return true;
		case R.id.menu_share:
			app.shareApp(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The update dialog is LauncherActivity's; the home screen shows nothing more for it.
	 */
	@Override
	protected void onStatusMessage(StatusMessage sm) {
	}

	@Override
	protected String getChangelog() {
		return getString(R.string.changelog);
	}

	@Override
	public boolean hasWindowFlags() {
		return true;
	}

	@Override
	protected void onOrientationChanged(int orientation) {
	}
}
