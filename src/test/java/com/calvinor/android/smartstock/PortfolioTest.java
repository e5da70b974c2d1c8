/*
 * Exercises the portfolio screen, the position and group editors, and stock search under
 * Robolectric against StandInServer. setUp empties the application's portfolio list, which is the
 * same list the activities read. Each test therefore builds its own groups with group() and
 * position() before launching a screen. The helpers drive dialogs: rowMenu long-presses a row,
 * nextDialog waits for a newer AlertDialog, and ok presses the positive button and idles. saved()
 * decodes the "portfoliosV2" preference, so tests can check what was persisted apart from the
 * in-memory list.
 */
package com.calvinor.android.smartstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvinor.android.common.utils.JsonUtils;
import com.calvinor.android.smartstock.activity.PortfolioActivity;
import com.calvinor.android.smartstock.activity.PortfolioEditorActivity;
import com.calvinor.android.smartstock.activity.PortfolioGroupEditorActivity;
import com.calvinor.android.smartstock.activity.PositionDetailsActivity;
import com.calvinor.android.smartstock.activity.SearchActivity;
import com.calvinor.android.smartstock.adapter.PositionAdapter;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.model.Transaction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The portfolio screen, the position and group editors, and the stock search. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

	Application app;
	/**
	 * This is the application's own list object, so clearing it or adding to it changes what every
	 * activity in the test sees.
	 */
	ArrayList<PortfolioV2> portfolios;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (Application) RuntimeEnvironment.getApplication();
		portfolios = app.getPortfolios();
		// Cleared so that each test starts with only the groups it adds itself.
		portfolios.clear();
	}

	static PortfolioV2 group(String name, PositionV2... positions) {
		PortfolioV2 group = new PortfolioV2();
		group.setName(name);
		for (PositionV2 position : positions) {
			group.getPositions().add(position);
		}
		return group;
	}

	static PositionV2 position(String symbol, String name, int shares, double avgPrice) {
		PositionV2 position = new PositionV2(symbol, name);
		// Zero or negative shares add no transaction, which gives a position with no holding. The
		// tests use 0, 0 for that case.
		if (shares > 0) {
			Transaction t = new Transaction();
			t.setShares(shares);
			t.setAvgPrice(avgPrice);
			position.getTransactions().add(t);
		}
		return position;
	}

	static List<String> symbols(List<PositionV2> positions) {
		List<String> symbols = new ArrayList<String>();
		for (PositionV2 position : positions) {
			symbols.add(position.getSymbol());
		}
		return symbols;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * idleFor moves the looper clock forward 200 ms, so delayed callbacks run as well as posted
	 * ones.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Idles the main looper until the condition holds, while background tasks finish. */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 20 ms, about six seconds. The condition is tested before each
		// idle, so a condition that already holds costs nothing.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The final check decides the outcome whether the loop ended because the condition held or
		// because it ran out of rounds.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for an alert dialog other than the given one. */
	static AlertDialog nextDialog(final AlertDialog previous) throws InterruptedException {
		// getLatestAlertDialog keeps returning the last dialog shown, so the new one is told apart
		// by identity. Passing null accepts any dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a row's remove zone and confirms. */
	static void removeRow(ListView list, int position) throws InterruptedException {
		// The current dialog is noted before the click so that nextDialog waits for the
		// confirmation this click opens.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// The row is built fresh through getView and is not attached to the list. Only its remove
		// zone's click handler is used.
		list.getAdapter().getView(position, null, list).findViewById(R.id.removeZone).performClick();
		ok(nextDialog(previous));
	}

	/** Long-presses a row and picks an entry of its menu; returns the menu. */
	static AlertDialog rowMenu(ListView list, int position, int entry) throws InterruptedException {
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// getChildAt takes a child index, which matches the adapter position only while the list
		// is scrolled to the top.
		list.getChildAt(position).performLongClick();
		AlertDialog menu = nextDialog(previous);
		shadowOf(menu).clickOnItem(entry);
		return menu;
	}

	/** Opens the rename dialog from a row's context menu. */
	static AlertDialog rename(ListView list, int position) throws InterruptedException {
		// The returned menu is passed as previous, so the wait is for the rename dialog that entry
		// 0 opens, not for the menu itself.
		return nextDialog(rowMenu(list, position, 0));
	}

	/** Enters a holding through a portfolio row's menu. */
	static void hold(ListView list, int position, String shares, String avgPrice) throws InterruptedException {
		// Entry 2 of a portfolio row's menu opens the holding dialog, with separate fields for
		// shares and average price.
		AlertDialog dialog = nextDialog(rowMenu(list, position, 2));
		((EditText) dialog.findViewById(R.id.sharesEdit)).setText(shares);
		((EditText) dialog.findViewById(R.id.avgPriceEdit)).setText(avgPrice);
		ok(dialog);
	}

	/** The text field of a dialog. */
	static EditText field(AlertDialog dialog) {
		// Searches the dialog's view tree breadth-first from the decor view and stops at the first
		// EditText in that order.
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>();
		views.add(dialog.getWindow().getDecorView());
		while (!(views.peek() instanceof EditText)) {
			View view = views.poll();
			// Views that are not groups add no children. The instanceof test in the loop condition
			// skips them.
			for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				views.add(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
		return (EditText) views.peek();
	}

	static void ok(AlertDialog dialog) {
		// Idling afterwards lets the work the click posts, such as saving and list refresh, run
		// before the caller checks the results.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ArrayList<PortfolioV2> saved() throws Exception {
		@SuppressWarnings("unchecked")
		ArrayList<PortfolioV2> saved = (ArrayList<PortfolioV2>) JsonUtils.decode(PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("portfoliosV2", null));
		return saved;
	}

	/** Drags a row of the list by its grabber onto another row, as a finger would. */
	static void drag(ListView list, int from, int to) {
		// Turns adapter positions into child indexes by subtracting the first visible position.
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		View grabber = row.findViewById(R.id.icon);
		float x = grabber.getLeft() + grabber.getWidth() / 2f;
		// x is the grabber's centre and y the row's centre, so the down event lands on the
		// grabber. y2 is the target row's centre.
		float y = row.getTop() + row.getHeight() / 2f;
		float y2 = target.getTop() + target.getHeight() / 2f;
		// Down, move and up events 50 ms apart share one down time, so the list sees them as one
		// gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
		idle();
	}

	@Test
	public void portfolioScreenShowsQuotesProfitsAndTotalsOfTheChosenGroup() throws Exception {
		// the stand-in's quotes: 600036 31.36 (close 32), 600519 suspended (close 1700), 00700 309
		portfolios.add(group("Main", position("SHA:600036", "招商银行", 100, 30),
				position("SHA:600519", "贵州茅台", 10, 1600), position("HKG:00700", "騰訊控股", 200, 300)));
		portfolios.add(group("Other", position("SHE:000002", "万科A", 0, 0)));

		PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Index 0 is the header, so row 1 is the first position. Its price fills in only once the
		// quote arrives.
		waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.symbolPrice).length() > 0);
		// The header plus three positions gives four items.
		assertEquals(4, list.getAdapter().getCount());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("招商银行", text(row, R.id.symbolName));
		assertEquals("600036", text(row, R.id.symbolId));
		assertEquals("31.36", text(row, R.id.symbolPrice));
		// 31.36 − 32 = −0.64, and −0.64 / 32 = −2.00%.
		assertEquals("-0.64", text(row, R.id.symbolMargin));
		assertEquals("(-2.00%)", text(row, R.id.symbolMarginPct));
		// (31.36 − 30) × 100 = 136 profit on a cost of 3000, which is 4.53%.
		assertEquals("盈¥ 136 (4.53%)", text(row, R.id.earn));
		// suspended: the close price, the suspended mark, profit against the close price
		View suspended = list.getAdapter().getView(2, null, list);
		assertEquals("1700.0", text(suspended, R.id.symbolPrice));
		assertEquals(activity.getString(R.string.status_tp), text(suspended, R.id.symbolMargin));
		// (1700 − 1600) × 10 = 1000 on a cost of 16000, which is 6.25%.
		assertEquals("盈¥ 1,000 (6.25%)", text(suspended, R.id.earn));
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.symbolIndicator2)
				.getVisibility());
		View header = list.getAdapter().getView(0, null, list);
		// The CNY total is 136 + 1000 = 1136. HKD has only 00700: (309 − 300) × 200 = 1800.
		assertEquals("¥1,136", text(header, R.id.cny));
		assertEquals("$1,800", text(header, R.id.hkd));

		// sort by change, high to low: 00700 +3%, 600519 (suspended, 0), 600036 -2%
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		// Item 4 of the sort dialog orders by change from high to low. The suspended stock counts
		// as zero, between +3% and −2%.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("[HKG:00700, SHA:600519, SHA:600036]", symbols(portfolios.get(0).getPositions()).toString());
		// Sorting also persists: the saved groups have the new order.
		assertEquals("[HKG:00700, SHA:600519, SHA:600036]", symbols(saved().get(0).getPositions()).toString());

		// Position 1 is now 00700, the first row below the header after the sort.
		shadowOf(list).performItemClick(1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(PositionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("HKG:00700", details.getStringExtra("symbol"));
		assertEquals("騰訊控股", details.getStringExtra("name"));

		// the other group: one position with no holding, so no totals
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("万科A", text(list.getAdapter().getView(1, null, list), R.id.symbolName));
		// The header view fetched earlier is checked again here, so the screen keeps the same
		// header view across the group switch.
		assertEquals(View.GONE, ((View) header.findViewById(R.id.cny).getParent()).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(PortfolioEditorActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is opened for the group the spinner selected.
		assertEquals(1, edit.getIntExtra("portfolioIndex", -1));
		shadowOf(activity).clickMenuItem(R.id.menu_edit_portfolios);
		assertEquals(PortfolioGroupEditorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowMenuEntersAndClearsHoldingsAndRemovesTheStock() throws Exception {
		portfolios.add(group("Main", position("SHA:600036", "招商银行", 0, 0), position("HKG:00700", "騰訊控股", 0, 0),
				position("SHE:000002", "万科A", 0, 0)));
		PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Row 3 is the last of the three positions, so its price shows that every quote has
		// arrived.
		waitFor(() -> text(list.getAdapter().getView(3, null, list), R.id.symbolPrice).length() > 0);
		// The attached header is kept so its totals can be checked after each later change.
		View header = list.getChildAt(0);
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.earn).getVisibility());

		// Gives row 1 (600036) 100 shares at 30 and row 2 (00700) 200 shares at 300.
		hold(list, 1, "100", "30");
		hold(list, 2, "200", "300");
		assertEquals("盈¥ 136 (4.53%)", text(list.getAdapter().getView(1, null, list), R.id.earn));
		// Only 600036 is held in CNY in this group, so the total equals its own profit of 136.
		assertEquals("¥136", text(header, R.id.cny));
		assertEquals("$1,800", text(header, R.id.hkd));
		// kept over a restart
		assertEquals(200, saved().get(0).getPositions().get(1).getHolding().getShares());
		assertEquals(300, saved().get(0).getPositions().get(1).getHolding().getAvgPrice(), 1e-9);

		// an empty shares field is refused, the holding stays
		hold(list, 1, "", "31");
		// The refused entry raises error_input, and the 100 shares entered before are kept.
		assertEquals(activity.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
		assertEquals(100, portfolios.get(0).getPositions().get(0).getHolding().getShares());

		// Entry 3 clears the holding. Its earn view, the CNY total and the saved transactions all
		// empty out.
		rowMenu(list, 1, 3);
		idle();
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.earn).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.cny).getVisibility());
		assertTrue(saved().get(0).getPositions().get(0).getTransactions().isEmpty());

		// Entry 0 opens the details screen for that row's symbol.
		rowMenu(list, 1, 0);
		assertEquals("SHA:600036", shadowOf(activity).getNextStartedActivity().getStringExtra("symbol"));
		// Entry 1 removes the stock after a confirmation dialog. rowMenu's return is passed as
		// previous, so the wait is for that confirmation.
		ok(nextDialog(rowMenu(list, 3, 1)));
		assertEquals("[SHA:600036, HKG:00700]", symbols(saved().get(0).getPositions()).toString());
		// Once no group holds the symbol, its quote is dropped from the application's quotes.
		assertFalse(app.getQuotes().getItems().containsKey("SHE:000002"));
	}

	@Test
	public void positionEditorAddsBySearchReordersRemovesAndSaves() throws Exception {
		portfolios.add(group("Main", position("SHA:600036", "招商银行", 0, 0), position("SHE:000001", "平安银行", 0, 0)));
		// The quote is seeded so that the later removal can be seen to drop it.
		app.getQuotes().getItems().put("SHA:600036", new SimpleQuote());

		// portfolioIndex chooses which group the editor edits.
		Intent intent = new Intent(app, PortfolioEditorActivity.class).putExtra("portfolioIndex", 0);
		PortfolioEditorActivity activity = Robolectric.buildActivity(PortfolioEditorActivity.class, intent).setup().get();
		EditText search = (EditText) activity.findViewById(R.id.searchEditText);
		View searchButton = activity.findViewById(R.id.searchButton);
		final TouchListView list = (TouchListView) activity.findViewById(R.id.list);

		// an empty search asks nothing
		search.setText("  ");
		searchButton.performClick();
		idle();
		// Whitespace alone opens no chooser.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// A shares: two matches, the second is picked and goes on top
		search.setText("万科");
		searchButton.performClick();
		idle();
		AlertDialog chooser = nextDialog(null);
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		// clickOnItem selects the second match and ok confirms it. The new position goes in at
		// index 0.
		ok(chooser);
		assertEquals("[SHE:200002, SHA:600036, SHE:000001]", symbols(portfolios.get(0).getPositions()).toString());
		assertEquals("万科B", portfolios.get(0).getPositions().get(0).getName());

		// a stock already held is refused
		search.setText("600036");
		searchButton.performClick();
		idle();
		// The chooser still opens for a stock already held. Confirming it raises position_exist,
		// and the count stays at 3.
		AlertDialog again = nextDialog(chooser);
		ok(again);
		assertEquals(activity.getString(R.string.position_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(3, portfolios.get(0).getPositions().size());

		// drag the top row to the bottom
		drag(list, 0, 2);
		assertEquals("[SHA:600036, SHE:000001, SHE:200002]", symbols(portfolios.get(0).getPositions()).toString());

		// remove, confirmed: its quote is no longer kept since no group holds it
		removeRow(list, 0);
		assertEquals("[SHE:000001, SHE:200002]", symbols(portfolios.get(0).getPositions()).toString());
		assertFalse(app.getQuotes().getItems().containsKey("SHA:600036"));

		// The back key is what saves the edits. Before it, saved() would not show them.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[SHE:000001, SHE:200002]", symbols(saved().get(0).getPositions()).toString());
	}

	@Test
	public void groupEditorAddsRenamesAndDeletesGroupsWithItsRefusals() throws Exception {
		portfolios.add(group("Main", position("SHA:600036", "招商银行", 0, 0)));
		portfolios.add(group("Tech", position("HKG:00700", "騰訊控股", 0, 0), position("SHA:600036", "招商银行", 0, 0)));
		app.getQuotes().getItems().put("HKG:00700", new SimpleQuote());
		app.getQuotes().getItems().put("SHA:600036", new SimpleQuote());

		PortfolioGroupEditorActivity activity = Robolectric.buildActivity(PortfolioGroupEditorActivity.class).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.searchEditText);
		View add = activity.findViewById(R.id.searchButton);
		ListView list = (ListView) activity.findViewById(R.id.list);

		// An empty name is refused with portfolio_name_needed.
		add.performClick();
		assertEquals(activity.getString(R.string.portfolio_name_needed), ShadowToast.getTextOfLatestToast());
		// "tech" clashes with "Tech", so the name check ignores case.
		name.setText("tech");
		add.performClick();
		assertEquals(activity.getString(R.string.portfolio_name_duplicate), ShadowToast.getTextOfLatestToast());
		name.setText("Banks");
		add.performClick();
		assertEquals(3, portfolios.size());
		assertEquals("Banks", portfolios.get(2).getName());
		// Idles so the new row is in the list before its context menu is used.
		idle();

		// rename through the row's context menu; another group's name is refused
		AlertDialog rename = rename(list, 0);
		// "banks" is refused against "Banks", again ignoring case, and "Main" keeps its name.
		field(rename).setText("banks");
		ok(rename);
		assertEquals(activity.getString(R.string.portfolio_name_duplicate), ShadowToast.getTextOfLatestToast());
		assertEquals("Main", portfolios.get(0).getName());
		rename = rename(list, 0);
		field(rename).setText("Value");
		ok(rename);
		assertEquals("Value", portfolios.get(0).getName());

		// delete Tech: 00700 is no longer held and drops out, 600036 still is and stays
		removeRow(list, 1);
		assertEquals(2, portfolios.size());
		assertFalse(app.getQuotes().getItems().containsKey("HKG:00700"));
		assertTrue(app.getQuotes().getItems().containsKey("SHA:600036"));

		// the last group stays
		removeRow(list, 1);
		// Removing Banks leaves only Value. Removing Value is then refused, and the group count
		// stays at one.
		removeRow(list, 0);
		assertEquals(1, portfolios.size());
		assertEquals(activity.getString(R.string.can_not_remove_last_portfolio), ShadowToast.getTextOfLatestToast());

		// Back saves the groups, and only the renamed one remains.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, saved().size());
		assertEquals("Value", saved().get(0).getName());
	}

	@Test
	public void searchListsBothMarketsInSectionsAndAddsToTheChosenGroup() throws Exception {
		portfolios.add(group("Main"));
		portfolios.add(group("HK"));

		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText search = (EditText) activity.findViewById(R.id.searchEditText);
		final ListView list = (ListView) activity.findViewById(R.id.list);

		// "05": 600519 in Shanghai and 00005 in Hong Kong
		search.setText("05");
		activity.findViewById(R.id.searchButton).performClick();
		// The adapter is set only once the search reply has arrived.
		waitFor(() -> list.getAdapter() != null);
		// Two section headers plus one match each gives four items.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.market_cn), list.getAdapter().getItem(0));
		assertEquals("贵州茅台", text(list.getAdapter().getView(1, null, list), R.id.title));
		assertEquals(activity.getString(R.string.market_hk), list.getAdapter().getItem(2));
		// Section headers are disabled, so they can't be picked.
		assertFalse(list.getAdapter().isEnabled(2));

		// Row 3 is 00005. In the group chooser, item 1 is the HK group, and the stock goes only
		// there.
		shadowOf(list).performItemClick(3);
		AlertDialog choose = nextDialog(null);
		shadowOf(choose).clickOnItem(1);
		ok(choose);
		assertEquals("[HKG:00005]", symbols(portfolios.get(1).getPositions()).toString());
		assertEquals("滙豐控股", saved().get(1).getPositions().get(0).getName());
		assertTrue(portfolios.get(0).getPositions().isEmpty());

		// Adding the same stock to the same group again is refused with position_exist.
		shadowOf(list).performItemClick(3);
		AlertDialog again = nextDialog(choose);
		shadowOf(again).clickOnItem(1);
		ok(again);
		assertEquals(activity.getString(R.string.position_exist), ShadowToast.getTextOfLatestToast());

		search.setText("zzz");
		activity.findViewById(R.id.searchButton).performClick();
		// The search for zzz raises search_no_result, and the list is emptied.
		waitFor(() -> activity.getString(R.string.search_no_result).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void symbolRemovalAndProfitTotalsFollowTheirRules() {
		ArrayList<PortfolioV2> groups = new ArrayList<PortfolioV2>();
		groups.add(group("A", position("SHA:600036", "招商银行", 0, 0)));
		// A symbol still held in a group can't be removed. INDEXHANGSENG:HSI and SHA:000001 are
		// refused too, though no group holds them, while the unheld SHE:000002 may go.
		assertFalse(PortfolioActivity.canRemoveSymbol(groups, "SHA:600036"));
		assertFalse(PortfolioActivity.canRemoveSymbol(groups, "INDEXHANGSENG:HSI"));
		assertFalse(PortfolioActivity.canRemoveSymbol(groups, "SHA:000001"));
		assertTrue(PortfolioActivity.canRemoveSymbol(groups, "SHE:000002"));

		// totals count only holdings with a quote, and a suspended one only with a close price
		SimpleQuote suspended = new SimpleQuote();
		// The "s" tag marks the quote as suspended. No close price is set, so this holding stays
		// out of the totals.
		suspended.setTag("s");
		SimpleQuote hk = new SimpleQuote();
		hk.setPrice(9);
		app.getQuotes().getItems().put("SHA:600519", suspended);
		app.getQuotes().getItems().put("HKG:00005", hk);
		// With no quote for 000001, its holding is left out as well.
		app.getQuotes().getItems().remove("SHE:000001");
		List<PositionV2> positions = new ArrayList<PositionV2>();
		positions.add(position("SHA:600519", "贵州茅台", 10, 1600));
		positions.add(position("SHE:000001", "平安银行", 10, 10));

		PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class).create().get();
		View header = activity.getLayoutInflater().inflate(R.layout.portfolio_header, null);
		// The adapter is built straight over the positions list. bindTotalViews ties the header's
		// totals to it, and notifyDataSetChanged recomputes them.
		PositionAdapter adapter = new PositionAdapter(activity, positions);
		adapter.bindTotalViews(header);
		adapter.notifyDataSetChanged();
		View totals = (View) header.findViewById(R.id.hkd).getParent();
		// Neither holding counts, so the whole totals row is hidden.
		assertEquals(View.GONE, totals.getVisibility());

		// a loss in Hong Kong dollars alone: HKD shown, CNY hidden
		positions.add(position("HKG:00005", "滙豐控股", 100, 10));
		// (9 − 10) × 100 = −100 HKD. No CNY holding counts, so only HKD shows.
		adapter.notifyDataSetChanged();
		assertEquals(View.VISIBLE, totals.getVisibility());
		assertEquals("$-100", text(header, R.id.hkd));
		assertEquals(View.GONE, header.findViewById(R.id.cny).getVisibility());
		// Hong Kong colours are the reverse by default: a loss takes up_red
		TypedValue red = new TypedValue();
		// The attribute is resolved to its colour resource, so the real text colour can be
		// compared.
		activity.getTheme().resolveAttribute(R.attr.up_red, red, true);
		assertEquals(activity.getResources().getColor(red.resourceId),
				((TextView) header.findViewById(R.id.hkd)).getCurrentTextColor());
	}
}
