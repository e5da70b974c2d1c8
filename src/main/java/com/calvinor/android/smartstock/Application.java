/*
 * Holds the app-wide state of a stock-tracking app and keeps it in shared preferences as JSON.
 * That state covers portfolios, alarms, notes and a cached quote set; each is loaded lazily by its
 * getter and written back by a matching save method. Startup in onCreate restores the cached
 * quotes, converts portfolios stored under older keys to the V2 list format, schedules removal of
 * old cache files and registers a receiver that refreshes home-screen widgets on configuration
 * changes. Export writes portfolios, alarms and notes as three newline-separated JSON strings to
 * one file, and import reads that layout back, replaces the in-memory state and saves it.
 */
package com.calvinor.android.smartstock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calvinor.android.common.PopupWebViewActivity;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.cache.LruCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.stats.StatsManager;
import com.calvinor.android.common.utils.ActivityTracker;
import com.calvinor.android.common.utils.ActivityUtils;
import com.calvinor.android.common.utils.JsonUtils;
import com.calvinor.android.smartstock.activity.Launcher;
import com.calvinor.android.smartstock.activity.SearchActivity;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.Alarms;
import com.calvinor.android.smartstock.model.Notes;
import com.calvinor.android.smartstock.model.Portfolio;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.Position;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuotes;
import com.calvinor.android.smartstock.model.Transaction;
import com.calvinor.android.smartstock.utils.BasicInfoStore;
import com.calvinor.android.smartstock.utils.FileStorage;
import com.calvinor.android.smartstock.utils.StockIndex;
import com.calvinor.android.smartstock.utils.StockIndexes;
import com.calvinor.android.smartstock.widget.PortfolioWidget;
import com.calvinor.android.smartstock.widget.StockWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class Application extends com.calvinor.android.common.Application {

	public static int launchCount = 0;

	/**
	 * In-memory portfolio list; null until getPortfolios loads it or a migration or import assigns
	 * it, and savePortfolios persists whatever this field holds.
	 */
	ArrayList<PortfolioV2> portfolios;
	SimpleQuotes quotes;
	LruCache<String, JSONArray> jsonCache;
	Bitmap bitmap;
	/**
	 * Set once in onCreate; getJsonCache measures the 12-hour cache lifetime from this value.
	 */
	long startTime;
	Alarms alarms;
	Notes notes;
	private BasicInfoStore helper;
	private FileCache contentCache;
	
	private FileCache imageCache;

	Handler handler = new Handler();
	public boolean styleChanged = false;

	@Override
	public final Intent getLaunchIntent() {
		return new Intent(this, Launcher.class);
	}

	/**
	 * Registered in onCreate for configuration changes and unregistered in onTerminate; refreshes
	 * both widget kinds so they redraw under the new configuration.
	 */
	BroadcastReceiver configReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			PortfolioWidget.updateWidgets(Application.this, false);
			StockWidget.updateWidgets(Application.this, false);
		};

	};
	/**
	 * Carries the debounced quote save that scheduleSave posts.
	 */
	Handler handler2 = new Handler();
	Runnable saveQuotesTask = new Runnable() {

		@Override
		public final void run() {
			saveQuotes();
		}
	};

	@Override
	public void onCreate() {
		// StrictMode and its builder are found by reflection, so any lookup or invoke failure
		// lands in the catch and startup continues; the built policy permits all operations on
		// this thread.
		Class clazz;
		try {
			Log.v("vkit", "start to disable strict mode");
			clazz = Class.forName("android.os.StrictMode",
					true, Thread.currentThread().getContextClassLoader());
			Class innerClazz1 = Class.forName(
					"android.os.StrictMode$ThreadPolicy", true,
					Thread.currentThread().getContextClassLoader());
			Class innerClazz2 = Class.forName(
					"android.os.StrictMode$ThreadPolicy$Builder", true,
					Thread.currentThread().getContextClassLoader());

			Method setThreadPolicy = clazz.getMethod("setThreadPolicy",
					innerClazz1);
			Method permitAll = innerClazz2.getMethod("permitAll");
			Method build = innerClazz2.getMethod("build");

			Object policy = build.invoke(permitAll.invoke(innerClazz2
					.getConstructor().newInstance()));
			// setThreadPolicy is static, so the receiver passed to invoke is ignored.
			setThreadPolicy.invoke(clazz, policy); // StrictMode.setThreadPolicy(policy);
			Log.v("vkit", "OK disable strict mode");
		} catch (Exception e) {
			Log.v("vkit", "strict mode does not support");
		}
		super.onCreate();

		
		helper = new BasicInfoStore(this);

		startTime = System.currentTimeMillis();
		jsonCache = new LruCache<String, JSONArray>();

		// Restores the set written by saveQuotes; a missing or undecodable string leaves quotes
		// null and the fallback below gives an empty set, so getQuotes returns non-null after
		// onCreate.
		SharedPreferences sp = getSharedPreferences(
				"CACHE_QUOTES_SP", 0);
		String cacheQuotesString = sp.getString("cache_quotes",
				null);
		if (cacheQuotesString != null) {
			try {
				quotes = (SimpleQuotes) JsonUtils
						.decode(cacheQuotesString);
			} catch (Exception e) {

			}
		}
		if (quotes == null) {
			quotes = new SimpleQuotes();
		}

		// Old cache files are removed 6 seconds after startup rather than during it, still on the
		// main thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				clearOldCache(Application.this);

			}
		}, 6000);

		// Migration assigns the portfolios field when it converts data, so a later getPortfolios
		// returns the converted list without reading storage again.
		migrateOldPortfolios();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		registerReceiver(configReceiver, filter);
	}

	/**
	 * Converts two older layouts to the V2 list under portfoliosV2: a single portfolio under
	 * portfolio, or a list under portfolios. When both keys exist the single key is dropped first,
	 * so only the list is converted. Each old key is removed even when it fails to decode, so each
	 * is tried only once; a failed decode leaves portfolios null and getPortfolios later falls
	 * back to stored V2 data or the default group.
	 */
	private void migrateOldPortfolios() {

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		final String portfoliosJsonString = prefs.getString(
				"portfolios", null);
		if (portfoliosJsonString != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("portfolio");
			editor.commit();
		}
		final String portfolioJsonString = prefs.getString(
				"portfolio", null);

		if (portfolioJsonString != null) {
			Portfolio portfolio = null;
			try {
				portfolio = (Portfolio) JsonUtils
						.decode(portfolioJsonString);
				portfolio.setName(getString(R.string.default_group_name));
			} catch (Exception e) {
			}

			if (portfolio != null) {
				ArrayList<PortfolioV2> newPortfolios = new ArrayList<PortfolioV2>();
				newPortfolios.add(convertToV2(portfolio));
				this.portfolios = newPortfolios;
				savePortfolios();

			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("portfolio");
			editor.commit();

		} else if (portfoliosJsonString != null) {
			Log.v("SmartStock",
					"START TO OLD _portfolios_ TO NEW _portfolios_v2_");
			ArrayList<Portfolio> portfolios = null;
			try {
				portfolios = (ArrayList<Portfolio>) JsonUtils
						.decode(portfoliosJsonString);
			} catch (Exception e) {
				Log.e("SmartStock", e.getMessage(), e.getCause());
			}

			if (portfolios != null) {
				Log.v("SmartStock",
						"Continue TO OLD _portfolios_ TO NEW _portfolios_v2_");
				ArrayList<PortfolioV2> newPortfolios = new ArrayList<PortfolioV2>();
				for (Portfolio portfolio : portfolios) {
					newPortfolios.add(convertToV2(portfolio));
				}
				this.portfolios = newPortfolios;
				savePortfolios();

			} 

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("portfolios");
			editor.commit();
		}

	}

	
	/**
	 * Builds the export as portfolios, alarms and notes JSON joined by newlines and writes it to a
	 * timestamped ALL_ file in the storage directory. The do-while(false) works as a breakable
	 * block: each failure sets a localized message and breaks to the single return, so these
	 * failures come back as text for the info dialog rather than as exceptions.
	 */
	private String exportAllData() {

		String msg = null;

		String po = null;
		if (portfolios != null) {
			try {
				po = JsonUtils.encode(portfolios);
			} catch (IOException e) {
				return this.getString(R.string.export_error_encode);
			}
		} else {
			// When portfolios were never loaded, the stored V2 string is exported as is, without
			// decoding.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			po = sp.getString("portfoliosV2", null);
		}

		do {
			if (po == null) {
				msg = this.getString(R.string.export_error_no_portfolios);
				break;
			}

			String al = null;
			String no = null;
			// getAlarms and getNotes load or create their objects, so the null check below only
			// guards what encode returns.
			Alarms alarms = getAlarms();
			Notes notes = getNotes();
			try {
				no = JsonUtils.encode(notes);
				al = JsonUtils.encode(alarms);

			} catch (IOException e) {
				msg = this.getString(R.string.export_error_encode);
				break;
			}

			if (al == null || no == null) {
				msg = this.getString(R.string.export_error_encode);
				break;
			}

			StringBuffer sb = new StringBuffer(po).append("\n").append(al)
					.append("\n").append(no);

			File tmpDir = null;
			try {
				tmpDir = FileStorage.getStorageDir(this);
			} catch (Exception e) {
			}
			if (tmpDir == null || !tmpDir.canWrite()) {
				msg = this.getString(R.string.export_error_file_not_available);
				break;
			}

			PrintStream ps = null;
			boolean bError = false;
			File file = null;
			// Names follow ALL_yyyyMMdd_HHmmss; on a clash _1 is appended again and again, so
			// ALL_<stamp> becomes ALL_<stamp>_1, then ALL_<stamp>_1_1, until an unused name is
			// found.
			String filename = "ALL_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			do {
				file = new File(tmpDir, filename);
				if (file.exists()) {
					// is it save enough?
					filename += "_1";
					continue;
				} else {
					break;
				}

			} while (true);
			try {

				ps = new PrintStream(new FileOutputStream(file));
				ps.print(sb.toString());

			} catch (Exception e) {
				bError = true;
			} finally {
				// Closing in finally releases the file handle whether opening or writing succeeded
				// or not.
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception e) {
					}
				}
			}
			if (!bError) {

				msg = String
						.format(this.getString(R.string.export_ok_to), filename);
			} else {
				msg = this.getString(R.string.export_error_io_exception);
			}
		} while (false);

		return msg;

	}
	/**
	 * Deletes, depth first, every file and directory under path last modified more than days days
	 * ago, and returns how many deletions succeeded. A directory is recursed into before its own
	 * age check, so it can be removed once emptied; File.delete fails on a non-empty directory and
	 * that entry is simply not counted. Any exception, such as listFiles returning null, ends the
	 * scan and the count so far is returned.
	 */
	private static int deleteOldFiles(File path, int days) {
		int c = 0;

		if (path != null && path.isDirectory()) {
			try {
				for (File file : path.listFiles()) {
					if (file.isDirectory()) {
						c += deleteOldFiles(file, days);
					}

					// With days = 10 the limit is 86400000 * 10 = 864000000 ms; the long literal
					// keeps the product from overflowing int.
					long timeLimits = 86400000L * days; // 30 means one month

					if (file.lastModified() < new Date().getTime() - timeLimits) {
						if (file.delete()) {
							c++;
						}
					}

				}
			} catch (Exception e) {
			}
		}

		return c;
	}

	public static void clearOldCache(Context context) {

		deleteOldFiles(context.getCacheDir(), 10); //keep cache 10 days
	}

	/**
	 * Empties the loaded alarms in place and wipes every key in the alarms preferences file, so a
	 * later getAlarms yields an empty set.
	 */
	public final void clearAlarms() {
		if (alarms != null) {
			alarms.clear();
		}
		SharedPreferences sp = getSharedPreferences("alarms", 0);
		SharedPreferences.Editor editor = sp.edit();

		editor.clear();
		editor.commit();

	}

	/**
	 * Loads alarms once from the alarms preferences file and caches them; a missing or undecodable
	 * string yields a new empty Alarms, so the result is never null. Later calls return the same
	 * object, so callers edit it in place and call saveAlarms to persist.
	 */
	public final Alarms getAlarms() {
		if (alarms != null) {
			return alarms;
		}

		SharedPreferences sp = getSharedPreferences("alarms", 0);
		String alarmsString = sp.getString("alarms", null);
		if (alarmsString != null) {
			try {
				alarms = (Alarms) JsonUtils.decode(alarmsString);
			} catch (Exception e) {
				Log.e("SmartStock", e.getMessage(), e.getCause());
			}
		}
		if (alarms == null) {
			alarms = new Alarms();
		}
		return alarms;
	}

	/**
	 * Writes only when alarms were loaded; an encode failure is dropped and the previously stored
	 * value stays.
	 */
	public final void saveAlarms() {
		if (alarms != null) {
			SharedPreferences sp = getSharedPreferences("alarms", 0);
			SharedPreferences.Editor editor = sp.edit();
			try {
				editor.putString("alarms",
						JsonUtils.encode(alarms));
				editor.commit();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Same lazy load-or-create pattern as getAlarms, using the notes preferences file and key.
	 */
	public final Notes getNotes() {
		if (notes != null) {
			return notes;
		}

		SharedPreferences sp = getSharedPreferences("notes", 0);
		String notesString = sp.getString("notes", null);
		if (notesString != null) {
			try {
				notes = (Notes) JsonUtils.decode(notesString);
			} catch (Exception e) {
				Log.e("SmartStock", e.getMessage(), e.getCause());
			}
		}
		if (notes == null) {
			notes = new Notes();
		}
		return notes;
	}

	public final void saveNotes() {
		if (notes != null) {
			SharedPreferences sp = getSharedPreferences("notes", 0);
			SharedPreferences.Editor editor = sp.edit();
			try {
				editor.putString("notes", JsonUtils.encode(notes));
				editor.commit();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Index codes come first, then the symbol of every non-null position in every portfolio;
	 * duplicates are kept, and the getPortfolios call can create and save the default group.
	 */
	public final List<String> getAllSymbols() {
		List<String> symbols = new ArrayList<String>();

		for (StockIndex si : StockIndexes.getAllIndices()) {
			symbols.add(si.code);
		}
		for (PortfolioV2 portfolio : getPortfolios()) {
			for (PositionV2 position : portfolio.getPositions()) {
				if (position != null) {
					symbols.add(position.getSymbol());
				}
			}
		}
		return symbols;

	}

	/**
	 * Loads the V2 list once from default preferences. If the key is absent or decoding fails, a
	 * default group named from resources with three fixed positions is created and saved, which
	 * also overwrites an undecodable stored string. Later calls return the cached list, so edits
	 * to it need savePortfolios to persist.
	 */
	public final ArrayList<PortfolioV2> getPortfolios() {
		if (portfolios != null) {
			return portfolios;
		}

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String portfoliosString = sp.getString("portfoliosV2", null);
		if (portfoliosString != null) {
			try {
				portfolios = (ArrayList<PortfolioV2>) JsonUtils
						.decode(portfoliosString);
			} catch (Exception e) {

			}
		}
		if (portfolios == null) {
			portfolios = new ArrayList<PortfolioV2>();

			// add default portfolio with readable names
			PortfolioV2 portfolio = new PortfolioV2();
			portfolio
					.setName(getResources().getString(R.string.default_group_name));
			ArrayList<PositionV2> positions = portfolio.getPositions();
			
			// The market setting decides which three starter positions the default group receives.
			if (isHongKongMarket()) {

				positions.add(new PositionV2("HKG:0005", "匯豐控股"));

				positions.add(new PositionV2("HKG:0941", "中國移動"));

				positions.add(new PositionV2("HKG:0939", "建設銀行"));
				
				
			} else {

				positions
						.add(new PositionV2("SHA:600036", "招商银行"));

				positions
						.add(new PositionV2("SHA:601857", "中国石油"));

				positions.add(new PositionV2("SHE:000002", "万 科Ａ"));
			}
			
			portfolios.add(portfolio);

			savePortfolios();
		}

		return portfolios;
	}

	/**
	 * Stores the current field under portfoliosV2; an encode failure is ignored and the old stored
	 * value stays.
	 */
	public final void savePortfolios() {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = sp.edit();
		try {
			editor.putString("portfoliosV2",
					JsonUtils.encode(portfolios));
			editor.commit();
		} catch (IOException e) {
		}
	}

	/**
	 * Copies name and symbol of each old position; the old share count and average price become
	 * one transaction dated now, only when both are positive, otherwise the position has no
	 * transactions. For example, 100 shares at 12.5 give a single transaction of 100 shares at
	 * 12.5.
	 */
	private static PortfolioV2 convertToV2(Portfolio oldPortfolio) {
		PortfolioV2 portfolioV2 = new PortfolioV2();
		portfolioV2.setName(oldPortfolio.getName());
		List<Position> oldPositions = oldPortfolio.getPositions();
		ArrayList<PositionV2> newPositions = portfolioV2.getPositions();
		for (Position oldPosition : oldPositions) {
			PositionV2 positionV2 = new PositionV2();
			positionV2.setName(oldPosition.getName());
			positionV2.setSymbol(oldPosition.getSymbol());
			int shares = oldPosition.getShare();
			double avgPrice = oldPosition.getAvgPrice();

			if (shares > 0 && avgPrice > 0) {

				Transaction transaction = new Transaction();
				transaction.setDate(System.currentTimeMillis());
				transaction.setAvgPrice(avgPrice);
				transaction.setShares(shares);
				transaction.clearType();
				List<Transaction> trans = positionV2.getTransactions();
				trans.add(transaction);
			}
			newPositions.add(positionV2);
		}
		return portfolioV2;
	}

	/**
	 * True when the in-memory flag is set or the _style_changed_before key exists in default
	 * preferences, whatever its value.
	 */
	public final boolean isStyleChanged() {
		return styleChanged
				|| PreferenceManager.getDefaultSharedPreferences(this)
						.contains("_style_changed_before");
	}

	@Override
	public final String getAppName() { 

		return getString(R.string.app_name);
	}

	/**
	 * Reads an export file, replaces the in-memory state and returns a localized message for the
	 * info dialog. A name starting with P_ means the whole file is one portfolio list. Otherwise
	 * the file must hold the three lines exportAllData writes (portfolios, alarms, notes), and all
	 * three must decode before any field is replaced, so a bad line leaves state and storage
	 * untouched.
	 */
	protected final String importFromFile(File file) {
		String msg = null;

		do {
			String allFile = null;
			try {

				allFile = FileStorage.readFile(file);

			} catch (IOException e) {
				msg = getString(R.string.import_error_io_exception);
				break;
			}

			if (allFile == null) {
				msg = getString(R.string.import_error_decode);
				break;
			}

			if (file.getName().startsWith("P_")) {
				ArrayList<PortfolioV2> portfoliosTmp = null;
				try {
					portfoliosTmp = (ArrayList<PortfolioV2>) JsonUtils.decode(allFile);
				} catch (Exception e) {
				}
				if (portfoliosTmp == null) {
					msg = getString(R.string.import_error_decode);
					break;
				}

				this.portfolios = portfoliosTmp;

				savePortfolios();

				msg = getString(R.string.import_ok);
				break;
			}

			// Lines past the third are ignored; fewer than three lines count as a decode error.
			String[] ss = allFile.split("\n");
			if (ss.length < 3) {
				msg = getString(R.string.import_error_decode);
				break;
			}

			ArrayList<PortfolioV2> portfoliosTmp = null;
			try {
				portfoliosTmp = (ArrayList<PortfolioV2>) JsonUtils.decode(ss[0]);
			} catch (Exception e) {

			}

			Alarms alarmsTmp = null;
			try {
				alarmsTmp = (Alarms) JsonUtils.decode(ss[1]);
			} catch (Exception e) {
			}

			Notes notesTmp = null;
			try {
				notesTmp = (Notes) JsonUtils.decode(ss[2]);
			} catch (Exception e) {
			}

			if (portfoliosTmp == null || alarmsTmp == null || notesTmp == null) {
				msg = getString(R.string.import_error_decode);
				break;
			}

			this.portfolios = portfoliosTmp;
			this.alarms = alarmsTmp;
			this.notes = notesTmp;
			savePortfolios();
			saveAlarms();
			saveNotes();
			msg = getString(R.string.import_ok);
		} while (false);

		return msg;
	}

	/**
	 * Shows the text in a titled dialog whose single OK button only dismisses it.
	 */
	final void showInfoDialog(Context context, String string) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setTitle(getString(R.string.info));
		adb.setIcon(R.drawable.icon);
		adb.setMessage(string)
				.setPositiveButton(getString(R.string.ok), null).show();
	}

	/**
	 * Loads alarms if needed; true only when the symbol has a non-empty alarm set.
	 */
	public final boolean hasAlarmsFor(String symbol) {
		Alarms alams = getAlarms();
		HashSet<Alarm> alarms = alams.get(symbol);
		return alarms != null && alarms.size() > 0;
	}

	/**
	 * Index chosen in the import dialog, shared between its list and OK listeners and reset to 0
	 * each time the dialog opens.
	 */
	int selectedExport = 0;

	@Override
	public final int getIconResId() {
		return R.drawable.icon;
	}

	public final String getNote(String symbol) {

		return getNotes().get(symbol);

	}

	@Override
	public final String getServerUrl() {
		return "http://apps.vendor.example/app_metadata";
	}


	@Override
	public final ActivityTracker getTracker() {
		return StatsManager.getInstance();
	}

	/**
	 * Opens the system chooser for a plain-text share and records the share event with the stats
	 * tracker.
	 */
	public final void shareApp(Context context) {

		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
		it.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
		context.startActivity(Intent.createChooser(it, getString(R.string.share)));
		StatsManager.getInstance().recordEvent(
				Application.this,
				"action_share_app");

	
	}

	@Override
	public final HttpHelper getHttpHelper() {
		return HttpHelper.getInstance(Application.this);
	}

	/**
	 * Opens the market search page when a market app is available, otherwise the web page in
	 * PopupWebViewActivity; a failure to start either is swallowed.
	 */
	public static void openRatingPage(Context context) {
		if (ActivityUtils.isMarketAvailable(context)) {
			try {
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:vendor.example")));
			} catch (Exception e) {
			}
		} else {
			try {
				Intent bIntent = new Intent(context, PopupWebViewActivity.class);
				bIntent.putExtra("url", "http://m.vendor.example");
				context.startActivity(bIntent);
			} catch (Exception e) {

			}
		}

	}

	public static void openSearchActivity(Context context) {
		context.startActivity(new Intent(context, SearchActivity.class));
	}

	/**
	 * Treats a screen whose physical diagonal is at least 6 inches as a tablet. For example, 1080
	 * x 1920 pixels at 400 dpi on both axes gives 2.7 and 4.8 inches, a diagonal of about 5.5, so
	 * false. Any error reading the metrics gives false.
	 */
	public static boolean isTablet(Context context) {
		boolean bTablet = false;
		try {

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			float widthInches = metrics.widthPixels / metrics.xdpi;
			float heightInches = metrics.heightPixels / metrics.ydpi;
			double diagonalInches = Math.sqrt(Math.pow(widthInches, 2)
					+ Math.pow(heightInches, 2));

			bTablet = diagonalInches >= 6;

		} catch (Throwable e) {

			bTablet = false;
		}

		return bTablet;
	}

	/**
	 * Lists P_ and ALL_ files in the storage directory, newest first, in a single-choice dialog;
	 * OK imports the chosen file and shows the result message. Unavailable storage or no matching
	 * files end with an info dialog instead.
	 */
	public final void showImportDialog(Context context) {
		File tmpDir = null;
		try {
			tmpDir = FileStorage.getStorageDir(this);
		} catch (Exception e) {
		}
		if (tmpDir == null || !tmpDir.canWrite()) {
			showInfoDialog(context,
					getString(R.string.import_error_file_not_available));
			return;
		}
		final File[] files = tmpDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("P_") || filename.startsWith("ALL_");
			}
		});
		if (files == null || files.length == 0) {
			showInfoDialog(context,
					getString(R.string.import_error_file_no_exported));
			return;
		}

		// Comparing file2 to file1 puts larger modification times, the newest files, first.
		Arrays.sort(files, new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {

				File file1 = (File) object1;
				File file2 = (File) object2;

				return Long.valueOf(file2.lastModified()).compareTo(
						file1.lastModified());

			}
		});

		String[] filenames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			filenames[i] = file.getName();
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setTitle(getString(R.string.set_import));
		adb.setIcon(R.drawable.icon);

		selectedExport = 0;

		adb.setSingleChoiceItems(filenames, selectedExport,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedExport = which;

					}
				});
		adb.setNegativeButton(getString(R.string.cancel), null);
		adb.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (selectedExport >= 0) {
							showInfoDialog(context,
									importFromFile(files[selectedExport]));
						}
					}
				});
		adb.show();
	}

	public final void showExportDialog(Context context) {

		showInfoDialog(context, exportAllData());

	}

	/**
	 * Matches the same name prefixes the import dialog lists, so every export file it could offer
	 * is deleted.
	 */
	public final void removeExports(Context context) {
		File tmpDir = null;
		try {
			tmpDir = FileStorage.getStorageDir(this);
		} catch (Exception e) {
		}
		if (tmpDir == null || !tmpDir.canWrite()) {
			showInfoDialog(context,
					getString(R.string.remove_exports_error_file_not_available));
			return;
		}
		File[] files = tmpDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("P_") || filename.startsWith("ALL_");
			}
		});

		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}

		showInfoDialog(context, getString(R.string.remove_exports_ok));

	}

	/**
	 * Saves the quote cache under memory pressure and again in onTerminate, on top of the
	 * debounced save from scheduleSave.
	 */
	@Override
	public void onLowMemory() {
		saveQuotes();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		saveQuotes();
		unregisterReceiver(configReceiver);
		super.onTerminate();
	}

	/**
	 * Compares the lowercased language string from the base class against four traditional Chinese
	 * tags; any other value, such as zh_cn, gives false.
	 */
	public final boolean isTraditionalChinese() {
		String locale = getLanguage().toString().toLowerCase();
		return locale.equals("zh_tw") || locale.equals("zh_hk")
				|| locale.equals("zh_hant") || locale.equals("zh_hant_hk"); 
	}
	
	/** The quote refresh interval of the screens in ms: the SYMBOL_DATA_UPDATE_INTERVAL setting, in seconds. */
	public final long getQuoteUpdateInterval() {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("SYMBOL_DATA_UPDATE_INTERVAL", "10")) * 1000L;
	}

	/**
	 * Without a MARKET setting, traditional Chinese locales default to 1; the result is true only
	 * when the stored or default value equals 1, ignoring case.
	 */
	public final boolean isHongKongMarket() {
		boolean isTC = isTraditionalChinese();
		return PreferenceManager.getDefaultSharedPreferences(this).getString("MARKET", isTC ? "1" : "0").equalsIgnoreCase("1"); 
	}

	/**
	 * Synchronized so concurrent first callers share a single FileCache instance.
	 */
	public final synchronized FileCache getImageCache() {

		if (imageCache == null) {
			imageCache = new FileCache(this, "image");

		}
		return imageCache;

	}

	/**
	 * Same lazy, synchronized creation as getImageCache, for the content cache.
	 */
	public final synchronized FileCache getContentCache() {

		if (contentCache == null) {
			contentCache = new FileCache(this, "content");

		}
		return contentCache;

	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Replaces the cache with an empty one once more than 43200000 ms have passed since startTime
	 * was set in onCreate.
	 */
	public final LruCache<String, JSONArray> getJsonCache() {
		if ((System.currentTimeMillis() - startTime) > 12 * 60 * 60 * 1000) { // create
																				// new
																				// jason
																				// cache
																				// every
																				// 12
																				// hrs
			jsonCache = new LruCache<String, JSONArray>();
		}
		return jsonCache;
	}

	public final BasicInfoStore getHelper() {
		return helper;
	}
	
	/**
	 * Removing the pending task before posting debounces saving: a burst of calls yields one save
	 * 30 seconds after the last call.
	 */
	public final void scheduleSave() {

		handler2.removeCallbacks(saveQuotesTask);
		handler2.postDelayed(saveQuotesTask, 30000);
	}

	/**
	 * Drops null items, then writes the set as JSON under the key onCreate reads. A set of more
	 * than 250 items is not written, so the last stored set stays; encode or commit errors are
	 * swallowed.
	 */
	public final void saveQuotes() {

		if (quotes != null) {
			quotes.removeNullItems();

			SharedPreferences sp = getSharedPreferences(
					"CACHE_QUOTES_SP", 0);
			try {
				if (quotes.getItems().size() > 250) {
					return;
				}
				String cacheQuotesString = JsonUtils
						.encode(quotes);
				if (cacheQuotesString != null) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("cache_quotes",
							cacheQuotesString);

					editor.commit();
				}
			} catch (Exception e) {
			}
		}
	}

	public final SimpleQuotes getQuotes() {
		return quotes;
	}
	

}
