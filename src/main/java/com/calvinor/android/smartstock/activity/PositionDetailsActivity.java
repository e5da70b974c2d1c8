/*
 * Shows one stock or index with a live quote, four swipeable chart images, a note, company info
 * and news, and lets the user set price alarms. onCreate builds a single ListView. Its headers
 * hold the summary, the chart strip, the note and the news icons, and its rows are the items of
 * the selected news group; onResume then starts the loading. Background AsyncTasks fetch the quote
 * and the chart images and report only through Handlers created on the UI thread, which alone
 * touch the views, while chartLoadedMap and selectedChartIndex tie chart selection to loading. The
 * quote and the realtime chart reload on timers while the inherited refreshing flag holds, and the
 * note and alarm dialogs write through the application object and save at once.
 */
package com.calvinor.android.smartstock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.FlipAnimations;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.QuoteUpdater;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.ViewStyler;
import com.calvinor.android.smartstock.adapter.NewsAdapter;
import com.calvinor.android.smartstock.asynctask.CompanyInfoTask;
import com.calvinor.android.smartstock.asynctask.NewsTask;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.Alarms;
import com.calvinor.android.smartstock.model.FullQuote;
import com.calvinor.android.smartstock.model.News;
import com.calvinor.android.smartstock.model.NewsItem;
import com.calvinor.android.smartstock.utils.ChartListener;
import com.calvinor.android.smartstock.utils.DrawableUtils;
import com.calvinor.android.smartstock.utils.Insets;
import com.calvinor.android.smartstock.utils.StockIndexes;
import com.calvinor.android.smartstock.utils.TouchHandler;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Details of a Shanghai, Shenzhen or Hong Kong stock or index (extras "symbol" and "name"): the
 * full quote with the five buy and sell levels, the chart images, the note, the company info and
 * the news groups of the vendor's news service. An alarm notification also passes "alertType",
 * which opens the alarm dialog. The screen follows GlobalPositionDetailsActivity, on the quote
 * records of qt.gtimg.cn (the form QuoteUpdater documents).
 */
public class PositionDetailsActivity extends BaseActivity implements ChartListener {

    /**
     * Index of the news group shown; NewsAdapter picks the row icon by its parity, so each group
     * shows the other icon than the one before it.
     */
    public int newsIconIndex;

    /**
     * Last task started by quoteRefresher; each run replaces this reference and leaves any earlier
     * task to finish on its own.
     */
    QuoteLoadTask quoteTask;
    /**
     * symbol comes from the intent and keys the notes, alarms, chart images and quote requests;
     * name may start empty and is then taken from the first quote.
     */
    String symbol, name;
    /**
     * Shared two-decimal format for alarm values and changes.
     */
    static transient DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Holds the quote values; kept hidden behind waitingText until the first quote reaches
     * updateQuoteViews.
     */
    View basicSummaryView;
    /**
     * The one scrolling list: five headers, then the news rows, then a loading footer until news
     * arrives.
     */
    ListView listView;
    /**
     * Gets a copy of every touch event from dispatchTouchEvent; built with this activity as both
     * context and ChartListener.
     */
    TouchHandler touchHandler;
    /**
     * Chart load state by chart index, as in GlobalPositionDetailsActivity: no key means not
     * loaded, false a first load in flight, true an image shown.
     */
    HashMap<Integer, Boolean> chartLoadedMap = new HashMap<Integer, Boolean>();
    /**
     * Holds one page per chart index 0 to 3, added in that order, so the displayed child index
     * equals the chart index.
     */
    ViewFlipper chartFlipper;
    /**
     * Removed from the list when the first news message arrives.
     */
    TextView newsLoadingFooter;
    /**
     * Reads newsItems directly, so changes to that list show only after notifyDataSetChanged.
     */
    NewsAdapter newsAdapter;
    /**
     * Set only when news arrives; while it is false, each onResume starts another NewsTask.
     */
    boolean newsLoaded;
    /**
     * Set only when the company info parses; a failed parse leaves it false, so the next onResume
     * fetches again.
     */
    boolean infoLoaded;
    /**
     * -1 means none. Values 1 to 4 are the alarm types listed in showAlarmDialog.
     */
    int selectedAlarmField = -1;

    /**
     * gainColor and lossColor are upColor and downColor, in an order that onCreate sets from the
     * market's colour setting.
     */
    int gainColor;
    int upColor;
    int lossColor;
    int downColor;
    /**
     * Used for an unchanged price and for the suspended status text.
     */
    int plainColor;
    int highlightColor;
    /**
     * Chart shown now; it starts at 0, the realtime chart, and onResume passes it to selectChart
     * again.
     */
    int selectedChartIndex;

    // widgets below
    TextView titleView;
    TextView waitingText;
    TextView lastTickView;
    TextView lastTickChangeView;
    TextView priceTimeView;
    TextView openView;
    TextView highView;
    TextView lowView;
    TextView yCloseView;
    TextView volumeView;
    TextView amountView;
    TextView peView;
    TextView high52View;
    TextView low52View;
    TextView basicInfoView;
    /**
     * Each array holds the five level views, level 1 first, filled in the same order by
     * updateQuoteViews.
     */
    TextView[] sellPriceViews;
    TextView[] sellNumberViews;
    TextView[] buyPriceViews;
    TextView[] buyNumberViews;
    /**
     * The four icons in chart index order; their parent views take the taps and the selection
     * background.
     */
    List<TextView> chartIcons;
    /**
     * Rebuilt for each news message; child j selects news group j.
     */
    LinearLayout newsIconsLayout;
    /**
     * Rows of the selected group; a copy of it goes to NewsBrowserActivity on a tap.
     */
    List<NewsItem> newsItems = new ArrayList<NewsItem>();
    /**
     * All news groups from the last news message; null until that message arrives.
     */
    News news;
    /**
     * Visible when the application has alarms for symbol; checked on each resume and after the
     * alarm dialog is confirmed.
     */
    View alarmTag;
    /**
     * Latest parsed quote; only QUOTE_LOADED sets it, so an offline or failed load keeps the
     * previous one.
     */
    FullQuote quote;
    /**
     * The note header and body are shown or hidden together by updateNoteViews.
     */
    View noteHeader;
    View noteBody;

    /**
     * Takes a swipe direction and a point and reads insets.top as the gesture's screen y. Example:
     * with the flipper's top at 300 px and a height of 200 px, a swipe at y 350 changes the chart
     * and one at y 520 does not.
     */
    @Override
    public final void onChartScroll(final int direction, Insets insets) {
        float scrollY = insets.top;
        int[] location = new int[2];
        chartFlipper.getLocationOnScreen(location);

        int height = chartFlipper.getHeight();
        // Only swipes that fall inside the flipper's on-screen bounds change charts.
        if (scrollY > location[1] && scrollY < (location[1] + height)) {
            // The flipper change and the chart selection are posted to the UI thread, the only
            // thread that may change views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: with four pages and child 2 shown, direction 3 moves to child 3; at
                    // child 3 nothing happens, because childCount equals displayedChild + 1.
                    int displayedChild = chartFlipper.getDisplayedChild();
                    int childCount = chartFlipper.getChildCount();
                    // Direction 3 moves to the next chart and 4 to the previous one, with no
                    // wrap-around.
                    if (direction == 3 && childCount != displayedChild + 1) {
                        chartFlipper.setInAnimation(FlipAnimations.nextIn());
                        chartFlipper.setOutAnimation(FlipAnimations.nextOut());
                        chartFlipper.showNext();
                        // selectChart highlights the icon and starts a load when that chart has no
                        // entry in chartLoadedMap.
                        selectChart(displayedChild + 1);
                    }
                    if (direction == 4 && displayedChild > 0) {
                        chartFlipper.setInAnimation(FlipAnimations.previousIn());
                        chartFlipper.setOutAnimation(FlipAnimations.previousOut());
                        chartFlipper.showPrevious();
                        selectChart(displayedChild - 1);
                    }
                }
            });
        }
    }

    /**
     * Adds a placeholder page that shows the default image, dimmed in night mode the same way
     * loaded images are; the title becomes the page's tag.
     */
    private void addChartView(String title, int index) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.details_chart_item, null, false);
        view.setTag(title);
        // Pages take no focus; onCreate makes the flipper itself focusable instead.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Drawable d = getResources().getDrawable(R.drawable.default_detail_chart);
        if (isNightMode()) {
            DrawableUtils.dim(d);
        }
        image.setImageDrawable(d);
        // must match the lookup in chartHandler
        image.setTag("image_" + index);
        chartFlipper.addView(view);
    }

    /**
     * The ChartListener checks use the application's tablet test, and charts are never disabled on
     * this screen.
     */
    @Override
    public final boolean isTablet() {
        return Application.isTablet(this);
    }

    @Override
    public final boolean isChartDisabled() {
        return false;
    }

    /**
     * Opens the full chart screen for the same symbol and name.
     */
    @Override
    public final void showChart() {
        Intent intent = new Intent(this, ChartActivity.class);
        intent.putExtra("symbol", symbol);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Builds the whole screen once. The quote, charts, news and info are only requested from
     * onResume, except that an alarm notification opens the alarm dialog here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones drop the window title bar; the summary carries the title and the menu button.
        if (!Application.isTablet(this)) {
            // requestWindowFeature has to come before setContentView, which is called further
            // down.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        hasCustomTitle = true;

        // One TypedValue is reused: each resolveAttribute overwrites it with the resource of that
        // theme attribute, and the resource is then read as a colour.
        TypedValue color = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.up_red, color, true);
        upColor = getResources().getColor(color.resourceId);
        this.getTheme().resolveAttribute(R.attr.down_green, color, true);
        downColor = getResources().getColor(color.resourceId);
        this.getTheme().resolveAttribute(R.attr.plain_black, color, true);
        plainColor = getResources().getColor(color.resourceId);
        this.getTheme().resolveAttribute(R.attr.highlight_blue, color, true);
        highlightColor = getResources().getColor(color.resourceId);

        Bundle extras = getIntent().getExtras();
        // The intent must carry symbol, because the Hong Kong check below calls a method on it.
        symbol = extras.getString("symbol");
        name = extras.getString("name");
        // Gives -1 when the intent has no alertType, which keeps the alarm dialog closed.
        selectedAlarmField = extras.getInt("alertType", -1);

        if (!TextUtils.isEmpty(name)) {
            this.setTitle(name);
        }

        // Hong Kong symbols follow the HK colour setting (off by default), the others the China
        // one (on by default); on means gains are red.
        boolean hk = symbol.startsWith("HKG:") || symbol.startsWith("INDEXHANGSENG:");
        // Example: a symbol starting with HKG: while the HK setting is off makes gainColor
        // downColor and lossColor upColor; any other symbol under default settings shows gains in
        // upColor.
        boolean redUpEnabled = hk
                ? PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HK_MARKET_COLOR_RED_UP", false)
                : PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CHINA_MARKET_COLOR_RED_UP", true);
        gainColor = redUpEnabled ? upColor : downColor;
        lossColor = redUpEnabled ? downColor : upColor;

        this.setContentView(R.layout.details);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The adapter wraps newsItems, which the news handler later fills in place.
        newsAdapter = new NewsAdapter(this, newsItems);
        listView = (ListView) this.findViewById(R.id.list);

        // create summary
        View summaryView = inflater.inflate(R.layout.details_summary, null, false);
        ViewStyler.apply(this, summaryView);
        // All headers go in before setAdapter, because older ListView versions accept headers only
        // before an adapter is set; false keeps them from being selected.
        listView.addHeaderView(summaryView, null, false);

        titleView = (TextView) summaryView.findViewById(R.id.theTitle);
        titleView.setText(buildTitle());

        // The summary's menu button opens the same options menu that onOptionsItemSelected
        // handles.
        summaryView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        alarmTag = summaryView.findViewById(R.id.alarmTag);
        basicSummaryView = summaryView.findViewById(R.id.basicSummaryView);
        waitingText = (TextView) summaryView.findViewById(R.id.waitingText);
        // The quote values stay hidden behind the waiting text until updateQuoteViews handles the
        // first quote.
        basicSummaryView.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);

        lastTickView = (TextView) summaryView.findViewById(R.id.last_tick);
        lastTickChangeView = (TextView) summaryView.findViewById(R.id.last_tick_change);
        priceTimeView = (TextView) summaryView.findViewById(R.id.time_message);
        openView = (TextView) summaryView.findViewById(R.id.open_value);
        highView = (TextView) summaryView.findViewById(R.id.high_value);
        lowView = (TextView) summaryView.findViewById(R.id.low_value);
        yCloseView = (TextView) summaryView.findViewById(R.id.yesterday_close_value);
        volumeView = (TextView) summaryView.findViewById(R.id.deal_number);
        amountView = (TextView) summaryView.findViewById(R.id.deal_amount);
        peView = (TextView) summaryView.findViewById(R.id.pe_value);
        high52View = (TextView) summaryView.findViewById(R.id.high52_value);
        low52View = (TextView) summaryView.findViewById(R.id.low52_value);
        basicInfoView = (TextView) summaryView.findViewById(R.id.basic_info);
        // The ids are listed from level 1 to level 5, matching the order updateQuoteViews fills.
        sellPriceViews = findTextViews(summaryView, R.id.sell1Price, R.id.sell2Price, R.id.sell3Price,
                R.id.sell4Price, R.id.sell5Price);
        sellNumberViews = findTextViews(summaryView, R.id.sell1Number, R.id.sell2Number, R.id.sell3Number,
                R.id.sell4Number, R.id.sell5Number);
        buyPriceViews = findTextViews(summaryView, R.id.buy1Price, R.id.buy2Price, R.id.buy3Price,
                R.id.buy4Price, R.id.buy5Price);
        buyNumberViews = findTextViews(summaryView, R.id.buy1Number, R.id.buy2Number, R.id.buy3Number,
                R.id.buy4Number, R.id.buy5Number);

        // create chart header
        final View chartHeader = inflater.inflate(R.layout.details_chart_header, null, false);
        TextView chartHeaderTextView = (TextView) chartHeader.findViewById(R.id.headerTitle);
        chartHeaderTextView.setText(getString(R.string.chart) + " (" + getString(R.string.chart_dbl_click) + ")");
        listView.addHeaderView(chartHeader, null, false);

        final View chartContainer = inflater.inflate(R.layout.details_chart, null, false);
        listView.addHeaderView(chartContainer, null, false);

        // The icon order must match the chart indexes that addChartView gives the pages.
        chartIcons = new ArrayList<TextView>();
        chartIcons.add((TextView) chartHeader.findViewById(R.id.chartIcon1));
        chartIcons.add((TextView) chartHeader.findViewById(R.id.chartIcon2));
        chartIcons.add((TextView) chartHeader.findViewById(R.id.chartIcon3));
        chartIcons.add((TextView) chartHeader.findViewById(R.id.chartIcon4));

        for (int i = 0; i < chartIcons.size(); i++) {
            final int index = i;
            ((View) chartIcons.get(i).getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chartFlipper is read when the tap happens; it is assigned further down in
                    // onCreate, before any tap can come.
                    int displayedChild = chartFlipper.getDisplayedChild();
                    // A tap on an index with no page, or on the chart already shown, does nothing.
                    if (chartFlipper.getChildCount() < index + 1 || displayedChild == index) {
                        return;
                    }
                    // highlight and load first, then step the flipper one child at a time
                    selectChart(index);
                    // Example: with chart 3 shown, a tap on icon 1 steps back twice using the
                    // previous animations; from chart 0, a tap on icon 2 steps forward twice.
                    if (index < displayedChild) {
                        chartFlipper.setInAnimation(FlipAnimations.previousIn());
                        chartFlipper.setOutAnimation(FlipAnimations.previousOut());
                        for (int i = 0; i < displayedChild - index; i++) {
                            chartFlipper.showPrevious();
                        }
                    } else {
                        chartFlipper.setInAnimation(FlipAnimations.nextIn());
                        chartFlipper.setOutAnimation(FlipAnimations.nextOut());
                        for (int i = 0; i < index - displayedChild; i++) {
                            chartFlipper.showNext();
                        }
                    }
                }
            });
        }

        chartFlipper = (ViewFlipper) chartContainer.findViewById(R.id.chartViewFlipper);
        // TouchHandler gets this activity twice: as context and as the ChartListener it reports
        // to.
        touchHandler = new TouchHandler(this, this);
        chartFlipper.setFocusable(true);
        chartFlipper.setFocusableInTouchMode(true);
        // Pages are added in index order, so child i holds chart i and its image carries the tag
        // image_i.
        addChartView(getString(R.string.chart_realtime), 0);
        addChartView(getString(R.string.chart_onemonth), 1);
        addChartView(getString(R.string.chart_oneyear), 2);
        addChartView(getString(R.string.chart_fiveyear), 3);

        // prepare note area; a tap on it opens the note editor
        View noteContainer = inflater.inflate(R.layout.details_note, null, false);
        listView.addHeaderView(noteContainer, null, false);
        noteHeader = noteContainer.findViewById(R.id.headerLayout);
        noteBody = noteContainer.findViewById(R.id.headerBody);
        noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteEditor();
            }
        });
        // Shows a stored note at once; onResume reads it again.
        updateNoteViews();

        // news header; its icons pick the news group
        View newsHeader = inflater.inflate(R.layout.details_news_header, null, false);
        ((TextView) newsHeader.findViewById(R.id.headerTitle)).setText(this.getString(R.string.news));
        newsIconsLayout = (LinearLayout) newsHeader.findViewById(R.id.icons);
        listView.addHeaderView(newsHeader, null, false);

        // Clears the inherited loading state before any task runs.
        setLoading(false);

        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the headers; the list's adapter resolves the news item.
                NewsItem item = (NewsItem) parent.getAdapter().getItem(position);
                // The whole group goes to the browser as a serializable copy, together with the
                // tapped item's index, so the browser can page through the group.
                Bundle params = new Bundle();
                params.putSerializable("news", new ArrayList<NewsItem>(newsItems));
                params.putInt("position", newsItems.indexOf(item));
                Intent intent = new Intent(PositionDetailsActivity.this, NewsBrowserActivity.class);
                intent.putExtras(params);
                PositionDetailsActivity.this.startActivity(intent);
            }
        });
        // The footer is a plain TextView made in code, and its padding is in pixels.
        newsLoadingFooter = new TextView(this);
        newsLoadingFooter.setPadding(6, 6, 0, 0);
        newsLoadingFooter.setText(this.getString(R.string.news_loading));
        listView.addFooterView(newsLoadingFooter, null, false);

        // an alarm notification names the alarm type that fired
        if (selectedAlarmField > 0) {
            showAlarmDialog();
        }
    }

    /**
     * Looks up the views in the order given, so array index i holds the view of ids[i].
     */
    private static TextView[] findTextViews(View parent, int... ids) {
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = (TextView) parent.findViewById(ids[i]);
        }
        return views;
    }

    /**
     * Example: an empty name gives only the code from stripExchangePrefix; a name gives the name
     * followed by that code in parentheses.
     */
    private String buildTitle() {
        String code = StockIndexes.stripExchangePrefix(this.symbol);
        return TextUtils.isEmpty(this.name) ? code : this.name + " (" + code + ")";
    }

    /**
     * Restarts the work each time the screen shows: the alarm tag, the quote cycle, the current
     * chart, and any news or info not yet loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.alarmTag.setVisibility(this.app.hasAlarmsFor(this.symbol) ? View.VISIBLE : View.GONE);

        setLoading(false);
        // Removing any pending quoteRefresher before posting keeps a single quote cycle; the first
        // load follows 100 ms later.
        handler.removeCallbacks(quoteRefresher);
        handler.postDelayed(quoteRefresher, 100);

        // A chart that already has an entry in chartLoadedMap is only highlighted, not loaded
        // again.
        selectChart(selectedChartIndex);

        // news and company info are fetched on each resume until they have arrived
        if (!newsLoaded) {
            // The two tasks report to newsHandler and infoHandler.
            new NewsTask(this, newsHandler, this.symbol).execute(0);
        }
        if (!infoLoaded) {
            new CompanyInfoTask(this, infoHandler, this.symbol).execute(0);
        }

        // The note is read again on each resume.
        updateNoteViews();
    }

    /**
     * Shows the stored note of the symbol; an empty note hides the section.
     */
    final void updateNoteViews() {
        String note = this.app.getNote(this.symbol);
        if (TextUtils.isEmpty(note)) {
            noteHeader.setVisibility(View.GONE);
            noteBody.setVisibility(View.GONE);
        } else {
            noteHeader.setVisibility(View.VISIBLE);
            noteBody.setVisibility(View.VISIBLE);
            ((TextView) noteBody).setText(note);
        }
    }

    /**
     * Edits the note of the symbol; an empty note removes it.
     */
    final void showNoteEditor() {
        // The editor starts with the stored note when there is one.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.note_editor, null, false);
        final EditText noteText = (EditText) contentView.findViewById(R.id.note);
        String note = app.getNote(symbol);
        if (note != null) {
            noteText.setText(note);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.edit_note);
        dialog.setView(contentView);
        dialog.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is trimmed, so a note made only of spaces counts as empty and removes
                // the entry.
                String text = noteText.getText().toString().trim();
                if (text.length() == 0) {
                    app.getNotes().remove(symbol);
                } else {
                    app.getNotes().put(symbol, text);
                }
                // Saved at once; the note section is then redrawn from the stored value.
                app.saveNotes();
                updateNoteViews();
            }
        });
        dialog.setNegativeButton(this.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * The inflated items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.position_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh posts quoteRefresher directly; that runnable first removes its own pending run,
        // so the timed cycle restarts from this moment.
        int id = item.getItemId();
        if (id == R.id.menu_alert) {
            showAlarmDialog();
            return true;
        }
        if (id == R.id.menu_edit) {
            showNoteEditor();
            return true;
        }
        if (id == R.id.menu_refresh) {
            handler.post(quoteRefresher);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the icon of index the theme's iconbg background and clears the others, records the
     * index, and starts a ChartImageLoadTask unless chartLoadedMap already has an entry for it.
     */
    private void selectChart(final int index) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconbg, value, true);
        Drawable bg = getResources().getDrawable(value.resourceId);

        for (int j = 0; j < chartIcons.size(); j++) {
            ((View) chartIcons.get(j).getParent()).setBackgroundDrawable(j == index ? bg : null);
        }

        // a load in flight counts as loaded, so repeated taps start no second task
        boolean loaded = chartLoadedMap.get(index) != null;
        selectedChartIndex = index;
        if (!loaded) {
            new ChartImageLoadTask(this).execute(index);
        }
    }

    /**
     * Shows the items of one news group and marks its icon.
     */
    final void selectNewsGroup(int index) {
        // newsIconIndex is set before the adapter is told to redraw, because NewsAdapter reads it
        // for the row icons.
        newsIconIndex = index;
        newsItems.clear();
        // An index past the last group leaves the list empty, and so does a null news.
        if (news != null && index < news.size()) {
            newsItems.addAll(news.get(index).getItems());
        }
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconbg, value, true);
        Drawable bg = getResources().getDrawable(value.resourceId);
        for (int j = 0; j < newsIconsLayout.getChildCount(); j++) {
            newsIconsLayout.getChildAt(j).setBackgroundDrawable(j == index ? bg : null);
        }
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Created on the UI thread, so the images from ChartImageLoadTask are set on the views there;
     * only CHART_IMAGE_LOADED is acted on.
     */
    Handler chartHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHART_IMAGE_LOADED) {
                HashMap<Integer, Bitmap> image = (HashMap<Integer, Bitmap>) msg.obj;
                // The message map holds a single entry from chart index to bitmap, so its only key
                // names the page.
                int key = (Integer) image.keySet().toArray()[0];
                // Found through the image_ tag that addChartView set.
                ImageView imageView = (ImageView) chartFlipper.findViewWithTag("image_" + key);
                BitmapDrawable d = new BitmapDrawable(getResources(), image.get(key));
                if (isNightMode()) {
                    DrawableUtils.dim(d);
                }
                imageView.setImageDrawable(d);
            }
        }
    };

    /**
     * Receives the News result of NewsTask; 11000 is the code it acts on.
     */
    Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11000) {
                // Set first, so later resumes start no new NewsTask.
                newsLoaded = true;
                newsLoadingFooter.setVisibility(View.GONE);
                // Any exception from removing the footer is dropped; the line above has already
                // hidden it.
                try {
                    listView.removeFooterView(newsLoadingFooter);
                } catch (Exception e) {
                }

                news = (News) msg.obj;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The icons are rebuilt from scratch, one per group and labelled with the group's
                // title; icon i selects group i.
                newsIconsLayout.removeAllViews();
                for (int i = 0; i < news.size(); i++) {
                    final int index = i;
                    View icon = inflater.inflate(R.layout.details_news_header_icon, newsIconsLayout, false);
                    ((TextView) icon.findViewById(R.id.label)).setText(news.get(i).getTitle());
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectNewsGroup(index);
                        }
                    });
                    newsIconsLayout.addView(icon);
                }
                // The first group is shown at once.
                selectNewsGroup(0);
            }
        }
    };

    /**
     * Company info arrives as a JSON object of label and value pairs, shown one a line.
     */
    Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11000) {
                // Example: a reply with two pairs, a with 1 and b with 2, shows "a: 1" and "b: 2"
                // on two lines. Any failure leaves the view as it was and infoLoaded false.
                try {
                    JSONObject info = new JSONObject((String) msg.obj);
                    StringBuilder text = new StringBuilder();
                    Iterator<String> keys = info.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (text.length() > 0) {
                            text.append('\n');
                        }
                        text.append(key).append(": ").append(info.optString(key));
                    }
                    basicInfoView.setText(text.toString());
                    basicInfoView.setVisibility(View.VISIBLE);
                    infoLoaded = true;
                } catch (Exception e) {
                    // just ignore
                }
            }
        }
    };

    /**
     * Receives QuoteLoadTask's messages in the order they were sent: 1999 before the load, then
     * QUOTE_LOADED or QUOTE_LOAD_ERROR, then QUOTE_LOAD_END.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUOTE_LOADED:
                    quote = (FullQuote) msg.obj;
                    updateQuoteViews();
                    break;
                // Sent from onPreExecute to turn the loading state on.
                case 1999:
                    setLoading(true);
                    break;
                case QUOTE_LOAD_END:
                    setLoading(false);
                    break;
            }
        }
    };

    /**
     * Writes the quote to the summary views; handler calls it on the UI thread for each
     * QUOTE_LOADED.
     */
    protected final void updateQuoteViews() {
        basicSummaryView.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.GONE);

        // A screen opened without a name takes it from the first quote and rebuilds the title.
        if (TextUtils.isEmpty(this.name)) {
            this.name = this.quote.getName();
            this.titleView.setText(buildTitle());
        }

        lastTickView.setText(quote.getPrice());
        double price = GlobalPositionDetailsActivity.parsePrice(quote.getPrice());
        double yClose = GlobalPositionDetailsActivity.parsePrice(quote.getYClose());
        // Example: a price of 10.50 and a previous close of 10.00 give a diff of 0.5, shown as
        // +0.50 followed by the quote's change rate, in gainColor; a zero diff shows 0.00 with no
        // sign, in plainColor.
        double diff = price - yClose;
        if (quote.isTagS()) {
            // suspended: no change to show
            lastTickChangeView.setText(getString(R.string.status_tp));
            lastTickChangeView.setTextColor(plainColor);
        } else {
            lastTickChangeView.setText((diff > 0 ? "+" : "") + decimalFormat.format(diff) + " ("
                    + quote.getChangeRate() + "%)");
            lastTickChangeView.setTextColor(diff > 0 ? gainColor : diff < 0 ? lossColor : plainColor);
        }
        if (quote.getDate() != null) {
            // The time is formatted in the device's default time zone; a quote whose time did not
            // parse keeps the previous text.
            priceTimeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(quote.getDate()));
        }

        openView.setText(quote.getOpen());
        highView.setText(quote.getHigh());
        lowView.setText(quote.getLow());
        yCloseView.setText(quote.getYClose());
        // Volume gets unit_gu after the scaled number: 250000 gives 25.00 with unit_wan, then
        // unit_gu.
        volumeView.setText(formatLarge(quote.getDealNumber()) + getString(R.string.unit_gu));
        amountView.setText(formatLarge(quote.getDealAmount()));
        peView.setText(quote.getPe());
        high52View.setText(quote.getHigh52());
        low52View.setText(quote.getLow52());

        // Five levels per side in level order, matching the view arrays made in onCreate.
        String[] sellPrices = { quote.getSell1Price(), quote.getSell2Price(), quote.getSell3Price(),
                quote.getSell4Price(), quote.getSell5Price() };
        String[] sellNumbers = { quote.getSell1Number(), quote.getSell2Number(), quote.getSell3Number(),
                quote.getSell4Number(), quote.getSell5Number() };
        String[] buyPrices = { quote.getBuy1Price(), quote.getBuy2Price(), quote.getBuy3Price(),
                quote.getBuy4Price(), quote.getBuy5Price() };
        String[] buyNumbers = { quote.getBuy1Number(), quote.getBuy2Number(), quote.getBuy3Number(),
                quote.getBuy4Number(), quote.getBuy5Number() };
        for (int i = 0; i < 5; i++) {
            sellPriceViews[i].setText(sellPrices[i]);
            sellNumberViews[i].setText(sellNumbers[i]);
            buyPriceViews[i].setText(buyPrices[i]);
            buyNumberViews[i].setText(buyNumbers[i]);
        }
    }

    /**
     * Large numbers in units of 100 000 000 (unit_yi) or 10 000 (unit_wan), e.g. 45300000 gives
     * "4530.00" with unit_wan. Text that is no number is shown as it is.
     */
    final String formatLarge(String text) {
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (Exception e) {
            // A null text, which parseDouble rejects, is shown as empty.
            return text == null ? "" : text;
        }
        // Example: 123456789 gives 1.23 with unit_yi, while 9999 is below both limits and goes to
        // the whole-number format.
        if (value >= 100000000D) {
            return decimalFormat.format(value / 100000000D) + getString(R.string.unit_yi);
        }
        if (value >= 10000D) {
            return decimalFormat.format(value / 10000D) + getString(R.string.unit_wan);
        }
        // The whole-number format rounds half to even, DecimalFormat's default, so 12.5 gives 12
        // and 13.5 gives 14.
        return new DecimalFormat("0").format(value);
    }

    /**
     * Builds the four alarm fields with step and clear buttons, opens the container of the alarm
     * type that fired, fills in the stored values, and on OK replaces the symbol's whole alarm
     * set.
     */
    @SuppressWarnings("unchecked")
    private void showAlarmDialog() {
        AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
        dialog2.setTitle(R.string.alert_dialog_title);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.alarm_dialog_content, null, false);
        final EditText stockPriceUp = (EditText) contentView.findViewById(R.id.big);
        final EditText stockPriceDown = (EditText) contentView.findViewById(R.id.small);
        final EditText stockPriceMarginPctUp = (EditText) contentView.findViewById(R.id.bigPct);
        final EditText stockPriceMarginPctDown = (EditText) contentView.findViewById(R.id.smallPct);
        // fields, stepButtons, steps, removeViews and containers are parallel arrays: index i
        // belongs to alarm type i + 1.
        final EditText[] fields = { stockPriceUp, stockPriceDown, stockPriceMarginPctUp, stockPriceMarginPctDown };
        int[] stepButtons = { R.id.stock_price_up_button, R.id.stock_price_down_button,
                R.id.stock_margin_pct_up_button, R.id.stock_margin_pct_down_button };
        // the change-percent buttons add 1, the price buttons step by 0.1 (up adds, down takes)
        final double[] steps = { 0.1D, -0.1D, 1D, 1D };
        int[] removeViews = { R.id.removeBig, R.id.removeSmall, R.id.removeBigPct, R.id.removeSmallPct };
        int[] containers = { R.id.stock_price_up_container, R.id.stock_price_down_container,
                R.id.stock_margin_pct_up_container, R.id.stock_margin_pct_down_container };
        for (int i = 0; i < fields.length; i++) {
            final EditText editText = fields[i];
            final double step = steps[i];
            ((Button) contentView.findViewById(stepButtons[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: 10.00 becomes 10.10 after a press of the price-up button; each
                    // press rewrites the text with two decimals.
                    editText.setText(decimalFormat.format(GlobalPositionDetailsActivity.parseNonEmptyDouble(editText.getText().toString()) + step));
                }
            });
            contentView.findViewById(removeViews[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }

        // alarm types: 1 price up, 2 price down, 3 change % up, 4 change % down
        if (selectedAlarmField >= 1 && selectedAlarmField <= 4) {
            // Only the container of the type from the notification is made visible here; the
            // others keep the visibility the layout gives them.
            contentView.findViewById(containers[selectedAlarmField - 1]).setVisibility(View.VISIBLE);
        }

        // fields are prefilled from the stored alarms
        HashSet<Alarm> alarms = app.getAlarms().get(this.symbol);
        // Each stored alarm fills the field of its type; a type outside 1 to 4 is skipped.
        if (alarms != null) {
            for (Alarm e : alarms) {
                if (e.getType() >= 1 && e.getType() <= 4) {
                    fields[e.getType() - 1].setText(decimalFormat.format(e.getValue()));
                }
            }
        }

        dialog2.setView(contentView);
        dialog2.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: price up 12, price down empty, change up 5 and change down -3 store
                // three alarms: type 1 at 12, type 3 at 5 and type 4 at 3.
                double up = parseAlarmValue(stockPriceUp.getText().toString().trim());
                double down = parseAlarmValue(stockPriceDown.getText().toString().trim());
                double marginPctUp = parseAlarmValue(stockPriceMarginPctUp.getText().toString().trim());
                double marginPctDown = parseAlarmValue(stockPriceMarginPctDown.getText().toString().trim());

                // a field that holds no number is refused, and nothing is stored
                if (Double.isNaN(up) || Double.isNaN(down) || Double.isNaN(marginPctUp)
                        || Double.isNaN(marginPctDown)) {
                    Toast.makeText(PositionDetailsActivity.this, R.string.error_input, Toast.LENGTH_SHORT).show();
                    return;
                }

                Alarms alarms = app.getAlarms();

                // all four fields empty or zero clear the symbol's alarms
                if (up == 0D && down == 0D && marginPctUp == 0D && marginPctDown == 0D) {
                    // The symbol's entry is set to null rather than to an empty set.
                    alarms.put(symbol, null);
                } else {
                    HashSet<Alarm> entries = new HashSet<Alarm>();
                    if (up != 0D) {
                        entries.add(new Alarm(symbol, 1, up));
                    }
                    if (down != 0D) {
                        entries.add(new Alarm(symbol, 2, down));
                    }
                    if (marginPctUp != 0D) {
                        entries.add(new Alarm(symbol, 3, marginPctUp));
                    }
                    if (marginPctDown != 0D) {
                        // the change-percent-down threshold is stored as a magnitude
                        entries.add(new Alarm(symbol, 4, Math.abs(marginPctDown)));
                    }
                    // The new set replaces the old one whole, so a field cleared in the dialog
                    // drops that alarm.
                    alarms.put(symbol, entries);
                }

                // Saved first; the tag is then updated from the stored alarms.
                app.saveAlarms();
                alarmTag.setVisibility(app.hasAlarmsFor(symbol) ? View.VISIBLE : View.GONE);
            }
        });
        dialog2.setNegativeButton(this.getString(R.string.cancel), null);
        dialog2.show();
    }

    /**
     * Empty text returns 0 (no alarm); text that is no number returns NaN.
     */
    static double parseAlarmValue(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0D;
        }
        try {
            // Example: "12.5" gives 12.5, an empty field gives 0, and "12,5" gives NaN, which the
            // dialog refuses.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Fills a FullQuote from the '~'-separated fields of a quote record: 1 name, 3 price,
     * 4 previous close, 5 open, 6 volume, 9-18 buy1..buy5 and 19-28 sell1..sell5 (price, volume
     * pairs), 30 time (yyyyMMddHHmmss), 32 change %, 33 high, 34 low, 37 amount, 39 P/E, 40 status
     * ("S" while suspended), 44 and 45 the 52-week high and low.
     */
    static FullQuote parseQuote(String symbol, String[] f) {
        // The fields are copied as text and only the time is parsed; indexes up to 45 are read,
        // which loadQuote checks before calling this.
        FullQuote quote = new FullQuote();
        quote.setId(symbol);
        quote.setName(f[1].trim());
        quote.setPrice(f[3]);
        quote.setYClose(f[4]);
        quote.setOpen(f[5]);
        quote.setDealNumber(f[6]);
        quote.setBuy1Price(f[9]);
        quote.setBuy1Number(f[10]);
        quote.setBuy2Price(f[11]);
        quote.setBuy2Number(f[12]);
        quote.setBuy3Price(f[13]);
        quote.setBuy3Number(f[14]);
        quote.setBuy4Price(f[15]);
        quote.setBuy4Number(f[16]);
        quote.setBuy5Price(f[17]);
        quote.setBuy5Number(f[18]);
        quote.setSell1Price(f[19]);
        quote.setSell1Number(f[20]);
        quote.setSell2Price(f[21]);
        quote.setSell2Number(f[22]);
        quote.setSell3Price(f[23]);
        quote.setSell3Number(f[24]);
        quote.setSell4Price(f[25]);
        quote.setSell4Number(f[26]);
        quote.setSell5Price(f[27]);
        quote.setSell5Number(f[28]);
        try {
            // A time that does not parse leaves the date unset, and updateQuoteViews then keeps
            // the old time text.
            quote.setDate(new SimpleDateFormat("yyyyMMddHHmmss").parse(f[30]));
        } catch (ParseException e) {
        }
        quote.setChangeRate(f[32]);
        quote.setHigh(f[33]);
        quote.setLow(f[34]);
        quote.setDealAmount(f[37]);
        quote.setPe(f[39]);
        // isTagS tests the status stored here.
        quote.setTag(f[40]);
        quote.setHigh52(f[44]);
        quote.setLow52(f[45]);
        return quote;
    }

    /**
     * These codes share values with the CHART_IMAGE_* codes and the news message 11000. Each
     * handler only compares codes sent to it.
     */
    static final int QUOTE_LOADED = 11000;
    static final int QUOTE_LOAD_ERROR = 11001;
    static final int QUOTE_LOAD_END = 11002;

    /**
     * Fetches one quote record over HTTP on a background thread and reports only through handler
     * messages; the task returns no result.
     */
    final class QuoteLoadTask extends AsyncTask {

        Context context;

        QuoteLoadTask(Context context) {
            this.context = context;
        }

        private String loadQuote() {
            // offline, only QUOTE_LOAD_END is sent and the views keep their values
            if (!app.isNetworkConnected()) {
                handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_END));
                return null;
            }
            HttpHelper helper = app.getHttpHelper();
            String url = "http://qt.gtimg.cn/q=" + QuoteUpdater.toCode(symbol);
            // The reply is decoded as GBK text.
            String reply = helper.requestString(url, null, "GBK", false);
            // a failed quote request is retried once after 2 s
            if (reply == null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                reply = helper.requestString(url, null, "GBK", false);
            }

            FullQuote quote = null;
            // the record is v_<code>="f0~f1~...";
            if (reply != null && reply.indexOf("=\"") > 0) {
                // Example: a reply of v_x="f0~f1~..."; yields the text between the two quotes;
                // without a closing quote, the rest of the reply is used.
                int start = reply.indexOf("=\"") + 2;
                int end = reply.indexOf('"', start);
                // Split with limit -1 keeps trailing empty fields, so empty values still count
                // toward the 46 fields (indexes 0 to 45) that parseQuote reads.
                String[] fields = reply.substring(start, end < 0 ? reply.length() : end).split("~", -1);
                if (fields.length > 45) {
                    quote = parseQuote(symbol, fields);
                }
            }
            if (quote != null) {
                // The END message goes out last, so the loading state clears after the views have
                // been updated.
                handler.sendMessage(handler.obtainMessage(QUOTE_LOADED, quote));
            } else {
                handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_ERROR));
            }
            handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_END));
            return null;
        }

        @Override
        protected final void onPreExecute() {
            // onPreExecute runs on the thread that calls execute, before doInBackground starts.
            handler.sendMessage(handler.obtainMessage(1999));
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadQuote();
        }
    }

    static final int CHART_IMAGE_LOADED = 11000;
    static final int CHART_IMAGE_LOAD_ERROR = 11001;
    static final int CHART_IMAGE_LOAD_END = 11002;

    /**
     * The chart periods by chart index, and how long each image is kept in the cache: realtime
     * 3 min, one month 6 h, one year 2 days, five years 10 days.
     */
    static final String[] CHART_PERIODS = { "1d", "1M", "1Y", "5Y" };
    /**
     * The products fit in an int: the largest, ten days, is 864 000 000 ms.
     */
    static final long[] CHART_TTLS = { 1000 * 60 * 3, 1000 * 60 * 60 * 6, 1000 * 60 * 60 * 24 * 2,
            1000 * 60 * 60 * 24 * 10 };

    /**
     * Loads one chart image (params: chart index, and a second value for the realtime refresh),
     * as GlobalPositionDetailsActivity's task does, from the chart service of the quote server:
     * http://chart.quotes.example/&lt;period&gt;/&lt;code&gt;.png.
     */
    final class ChartImageLoadTask extends AsyncTask {
        Context context;

        ChartImageLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Keeps at most one chartRefresher pending: any earlier one is removed, and a new one is
         * posted 30 s ahead only while refreshing holds.
         */
        private void scheduleRefresh() {
            chartHandler.removeCallbacks(chartRefresher);
            if (refreshing) {
                chartHandler.postDelayed(chartRefresher, 30000);
            }
        }

        /**
         * After a failed first load, tries range again in 8 s, but only if no load has since
         * started or finished for it and refreshing still holds.
         */
        private void scheduleRetry(final int range) {
            if (refreshing) {
                chartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chartLoadedMap.get(range) == null && refreshing) {
                            new ChartImageLoadTask(PositionDetailsActivity.this).execute(range);
                        }
                    }
                }, 8000L);
            }
        }

        /**
         * Marks range as shown before the image is posted, so a selectChart in between starts no
         * new task.
         */
        private void loaded(int range, Bitmap b) {
            HashMap<Integer, Bitmap> message = new HashMap<Integer, Bitmap>();
            message.put(range, b);
            chartLoadedMap.put(range, true);
            chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOADED, message));
        }

        /**
         * Tries the image cache with the period's lifetime, then the network with one retry after
         * 2 s. A refresh run (two params) never changes chartLoadedMap's in-flight state and
         * always schedules the next refresh; a first load marks the chart in flight, then on
         * failure clears the mark and schedules a retry.
         */
        private String loadChart(Object... params) {
            final int range = (Integer) params[0];
            // Only the number of params is read; the second value's content plays no part.
            boolean refresh = params.length == 2;

            // range indexes both CHART_PERIODS and CHART_TTLS, so it must be 0 to 3.
            String url = "http://chart.quotes.example/" + CHART_PERIODS[range] + "/" + QuoteUpdater.toCode(symbol) + ".png";
            FileCache cache = app.getImageCache();
            // The lifetime from CHART_TTLS for this period goes with the cache lookup.
            Bitmap b = cache.getBitmap(url, CHART_TTLS[range]);

            if (b != null) {
                loaded(range, b);
                // the first realtime load starts the 30 s refresh cycle
                if (range == 0 || refresh) {
                    scheduleRefresh();
                }
            } else if (!app.isNetworkConnected()) {
                // Offline with no cached image: a refresh run waits for the next cycle, and a
                // first load retries in 8 s.
                if (refresh) {
                    scheduleRefresh();
                } else {
                    scheduleRetry(range);
                }
            } else {
                if (!refresh) {
                    // false marks a first load in flight, so selectChart starts no second task for
                    // this chart.
                    chartLoadedMap.put(range, false);
                }
                HttpHelper helper = app.getHttpHelper();
                byte[] bytes = helper.getBytes(url);
                if (bytes == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    bytes = helper.getBytes(url);
                }
                // Bytes that do not decode count as a failure, the same as no bytes.
                b = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (b != null) {
                    // only bytes that decode to a bitmap are cached
                    cache.putBytes(url, bytes);
                    loaded(range, b);
                    if (range == 0 && !refresh) {
                        scheduleRefresh();
                    }
                } else {
                    if (!refresh) {
                        // Removing the entry lets selectChart or the retry start a new load.
                        chartLoadedMap.remove(range);
                        scheduleRetry(range);
                    }
                    chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOAD_ERROR));
                }
                // A refresh run reschedules whether it succeeded or not, so the realtime cycle
                // keeps going.
                if (refresh) {
                    scheduleRefresh();
                }
            }
            // END is sent on every path; chartHandler acts only on CHART_IMAGE_LOADED.
            chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOAD_END));
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadChart(params);
        }
    }

    /**
     * Posted on chartHandler, so it runs on the UI thread and starts the task there; the extra
     * argument marks the run as a refresh.
     */
    Runnable chartRefresher = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                new ChartImageLoadTask(PositionDetailsActivity.this).execute(0, true);
            }
        }
    };

    /**
     * Posted on handler, so each run starts its task from the UI thread.
     */
    Runnable quoteRefresher = new Runnable() {
        @Override
        public void run() {
            // Any pending run is cleared first, so a manual refresh and the timer cannot make two
            // cycles.
            handler.removeCallbacks(quoteRefresher);
            quoteTask = new QuoteLoadTask(PositionDetailsActivity.this);
            quoteTask.execute("");
            // while shown, quotes reload at the set interval
            if (refreshing) {
                // The interval comes from the application; once refreshing is false the cycle ends
                // after this load, and the next onResume starts it again.
                handler.postDelayed(quoteRefresher, app.getQuoteUpdateInterval());
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The gesture reading runs on its own thread with its own copy of the event; the event
        // itself goes through the normal dispatch.
        final MotionEvent copy = MotionEvent.obtain(ev);
        new Thread(new Runnable() {
            @Override
            public void run() {
                touchHandler.onTouch(copy);
            }
        }).start();
        // The returned value comes from normal dispatch only; the gesture thread has no effect on
        // it.
        return super.dispatchTouchEvent(ev);
    }
}
