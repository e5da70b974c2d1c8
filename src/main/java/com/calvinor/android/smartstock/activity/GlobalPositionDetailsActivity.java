/*
 * Shows a detail screen for one stock position: a quote summary, four swipeable chart images, an
 * optional note and a news list, all stacked as header views above a ListView whose adapter holds
 * only news items. onCreate builds every view from the position passed in the intent, and onResume
 * starts the quote refresher, selects the current chart and loads news once. Background AsyncTasks
 * fetch the quote JSON and chart bitmaps and post results as Messages to handlers, which update
 * widgets on the main thread. Chart load state lives in chartLoadedMap, shared by tasks and click
 * handlers, and quote and realtime-chart loads reschedule themselves while refreshing is true.
 * Price alarms are edited in a dialog and stored through the application object.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.FlipAnimations;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.ViewStyler;
import com.calvinor.android.smartstock.adapter.NewsAdapter;
import com.calvinor.android.smartstock.asynctask.NewsGroupTask;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.Alarms;
import com.calvinor.android.smartstock.model.GoogleFullQuote;
import com.calvinor.android.smartstock.model.NewsGroup;
import com.calvinor.android.smartstock.model.NewsItem;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.utils.ChartListener;
import com.calvinor.android.smartstock.utils.DrawableUtils;
import com.calvinor.android.smartstock.utils.Insets;
import com.calvinor.android.smartstock.utils.JsonUtils;
import com.calvinor.android.smartstock.utils.StockIndexes;
import com.calvinor.android.smartstock.utils.TouchHandler;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChartListener; the callbacks below answer chart swipes, the tablet and chart-enabled
 * queries, and requests to open the full chart.
 */
public class GlobalPositionDetailsActivity extends BaseActivity implements ChartListener {
    
    /**
     * Most recent quote task started by quoteRefresher; a new one replaces it on every run.
     */
    QuoteLoadTask quoteTask;
    PositionV2 position;
    String symbol, name;
    /**
     * Shared two-decimal formatter with US symbols, so alarm values always use a dot separator
     * whatever the device locale; 12.5 formats as 12.50.
     */
    static transient DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    View basicSummaryView;
    View mainContent;
    View summaryView;
    ListView listView;
    /**
     * Set to true when a non-refresh load of the realtime chart (index 0) delivers a bitmap.
     */
    boolean realtimeChartLoaded;
    TouchHandler touchHandler;
    /**
     * Load state per chart index: no entry means not loaded or failed and may be retried, false
     * means a download is in progress, true means a bitmap was delivered. selectChart treats any
     * entry, false included, as loaded, so the same index is not downloaded twice at once.
     */
    HashMap<Integer, Boolean> chartLoadedMap = new HashMap<Integer, Boolean>();
    ViewFlipper chartFlipper;
    TextView newsLoadingFooter;
    View newsHeader;
    NewsAdapter newsAdapter;
    /**
     * Set by newsHandler on the first news result; onResume stops fetching news once it is true.
     */
    boolean newsLoaded;
    /**
     * Starts at -1, so onCreate does not open the alarm dialog and showAlarmDialog reveals no
     * container; only values 1 to 4 select one.
     */
    int selectedAlarmField = -1;

    /**
     * Read from the preference in onCreate, default true; it decides whether a gain is drawn in
     * the up colour or the down colour.
     */
    boolean redUpEnabled;
    /**
     * Colour for a positive change: upColor when redUpEnabled, otherwise downColor. lossColor
     * takes the other one.
     */
    int gainColor;
    int upColor;
    int lossColor;
    int downColor;
    int neutralColor;
    int plainColor;
    /**
     * Index of the highlighted chart; onResume reselects it so a chart whose load failed or never
     * started is requested again.
     */
    int selectedChartIndex;
    int highlightColor;
    boolean started;
    
    // widgets below
    TextView tickerView;
    TextView high52View;
    TextView low52View;
    TextView openView;
    TextView peView;
    TextView volumeView;
    TextView avgVolView;
    TextView betaView;
    TextView epsView;
    TextView marketCapView;
    TextView dividendView;
    TextView lowView;
    TextView highView;
    TextView lastTickView;
    TextView lastTickChangeView;
    TextView priceTimeView;
        
    TextView chartIcon1;
    TextView chartIcon2;
    TextView chartIcon3;
    TextView chartIcon4;
    /**
     * Same order as the flipper pages, so icon i selects chart i.
     */
    List<TextView> chartIcons;
    LinearLayout newsIconsLayout;
    /**
     * Backing list handed to newsAdapter; newsHandler replaces its contents in place so the
     * adapter sees the change after notifyDataSetChanged.
     */
    List<NewsItem> newsItems = new ArrayList<NewsItem>();
    TextView titleView;
    View alarmTag;
    /**
     * Last quote delivered through handler; updateQuoteViews reads every displayed field from it.
     */
    GoogleFullQuote quote;    
    View noteHeader;
    View noteBody;
    TextView waitingText;
    
    /**
     * Acts only when the vertical position in insets.top lies inside the flipper's on-screen
     * bounds; a flipper at y 400 that is 300 tall accepts 400 < y < 700. The flip is posted to the
     * main thread because dispatchTouchEvent feeds the touch handler from a background thread.
     */
    @Override
    public final void onChartScroll(final int direction, Insets insets) {
        float  scrollY = insets.top;
        int[] location = new int[2];
        chartFlipper.getLocationOnScreen(location);
        
        int height = chartFlipper.getHeight();
        if (scrollY > location[1] && scrollY < (location[1] + height)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int displayedChild = chartFlipper.getDisplayedChild();
                    int childCount = chartFlipper.getChildCount();
                    // Direction 3 moves to the next chart unless the last one is shown: with four
                    // pages and page 3 displayed, 4 == 3 + 1 so nothing happens. selectChart
                    // follows each flip so the highlight and loading track the new page.
                    if (direction == 3) {
                        if (childCount != displayedChild + 1) {
                            chartFlipper.setInAnimation(FlipAnimations.nextIn());
                            chartFlipper.setOutAnimation(FlipAnimations.nextOut());
                            chartFlipper.showNext();
                            selectChart(displayedChild + 1);
                        }
                    }
                    
                    // Direction 4 moves back one page unless the first page is already shown.
                    if (direction == 4) {
                        if (displayedChild > 0) {
                            chartFlipper.setInAnimation(FlipAnimations.previousIn());
                            chartFlipper.setOutAnimation(FlipAnimations.previousOut());
                            chartFlipper.showPrevious();
                            selectChart(displayedChild - 1);
                        }
                    }
                }
                
            });
        }
    };
    
    /**
     * Inflates one chart page holding a placeholder image, dimmed in night mode. The ImageView is
     * tagged image_ plus the index so chartHandler can find it with findViewWithTag when the
     * bitmap arrives. Pages must be added in index order so each flipper child position equals its
     * chart index.
     */
    private void addChartView(String title, int index) {
        LayoutInflater inflater =  (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.details_chart_item, null, false);
        view.setTag(title);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Drawable d = getResources().getDrawable(R.drawable.default_detail_chart);
        if (isNightMode()) {
            DrawableUtils.dim(d);
        }
        image.setImageDrawable(d);
        String tag = "image_" + index;
        image.setTag(tag);
        chartFlipper.addView(view);
    }
    
    @Override
    public final boolean isTablet() {
        return Application.isTablet(this);
    }

    /**
     * Charts are never disabled on this screen.
     */
    @Override
    public final boolean isChartDisabled() {
        return false;
    }

    /**
     * Opens ChartActivity for the same stock, passing the symbol and name as extras named symbol
     * and name.
     */
    @Override
    public final void showChart() {
        Intent intent = new Intent(this, ChartActivity.class);
        intent.putExtra("symbol", symbol);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Builds the whole screen: theme colours, position data, then header views added to the
     * ListView in screen order (summary, chart header, chart flipper, note, news header), then the
     * adapter and a loading footer. All headers are added before setAdapter, which older Android
     * versions require.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Phones hide the window title; requestWindowFeature has to run before setContentView
        // below.
        if (!Application.isTablet(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        hasCustomTitle = true;
        
        // One TypedValue is reused for each theme attribute; every resolve overwrites resourceId
        // before it is read.
        TypedValue color = new TypedValue();
        
        this.getTheme().resolveAttribute(R.attr.up_red, color, true);
        upColor = getResources().getColor(color.resourceId);
        this.getTheme().resolveAttribute(R.attr.down_green, color, true);
        downColor = getResources().getColor(color.resourceId);
        this.getTheme().resolveAttribute(R.attr.plain_black, color, true);
        plainColor = getResources().getColor(color.resourceId);
        this.getTheme().resolveAttribute(R.attr.highlight_blue, color, true);
        highlightColor = getResources().getColor(color.resourceId);
        
        // The position extra must be present: without an extras bundle or that key, this fails
        // before any view is built.
        position = (PositionV2)getIntent().getExtras().getSerializable("position");
        symbol = position.getSymbol();
        name = position.getName();
        started = true;
                
        // Without a name the title is left unchanged; updateQuoteViews later takes the name from
        // the quote.
        if (!TextUtils.isEmpty(name)) {
            this.setTitle(name);
        }
        
        // With red-up on, the default, a gain uses upColor and a loss downColor; turning it off
        // swaps them.
        redUpEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GLOBAL_MARKET_COLOR_RED_UP", true);
        gainColor = redUpEnabled ? upColor : downColor;
        lossColor = redUpEnabled ? downColor : upColor;
        neutralColor = plainColor;
        
        this.setContentView(R.layout.details);
        
        LayoutInflater inflater =  (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // prepare adapter
        newsAdapter = new NewsAdapter(this, newsItems);

        listView = (ListView)this.findViewById(R.id.list);

        
        // create summary
        summaryView = inflater.inflate(R.layout.details_summary_global, null, false);
        mainContent = summaryView.findViewById(R.id.mainViewContent);
        ViewStyler.apply(this, summaryView);
        
        // Headers are added as not selectable, so taps on them never reach the item click
        // listener.
        listView.addHeaderView(summaryView, null, false);
        

        titleView = (TextView) summaryView.findViewById(R.id.theTitle);
        
        titleView.setText(buildTitle());
        
        ImageButton menuButton = ((ImageButton)summaryView.findViewById(R.id.menu));
        menuButton.setVisibility(View.GONE);
        
        alarmTag = summaryView.findViewById(R.id.alarmTag);
        
        basicSummaryView = summaryView.findViewById(R.id.basicSummaryView);
        waitingText = (TextView) summaryView.findViewById(R.id.waitingText);
        // The summary stays hidden behind a waiting message until the first quote arrives in
        // updateQuoteViews.
        basicSummaryView.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);
        
        high52View = (TextView) summaryView.findViewById(R.id.high52_value);
        low52View = (TextView) summaryView.findViewById(R.id.low52_value);
        lowView = (TextView) summaryView.findViewById(R.id.low_value);
        highView = (TextView) summaryView.findViewById(R.id.high_value);
        openView = (TextView) summaryView.findViewById(R.id.open_value);
        dividendView = (TextView) summaryView.findViewById(R.id.div_value);
        volumeView = (TextView) summaryView.findViewById(R.id.vol_value);
        avgVolView = (TextView) summaryView.findViewById(R.id.avgvol_value);
        epsView = (TextView) summaryView.findViewById(R.id.eps_value);
        peView = (TextView) summaryView.findViewById(R.id.pe_value);
        marketCapView = (TextView) summaryView.findViewById(R.id.mktcap_value);
        betaView = (TextView) summaryView.findViewById(R.id.beta_value);
        tickerView = (TextView) summaryView.findViewById(R.id.ticker);
        lastTickView = (TextView) summaryView.findViewById(R.id.last_tick);
        lastTickChangeView = (TextView) summaryView.findViewById(R.id.last_tick_change);
        priceTimeView = (TextView) summaryView.findViewById(R.id.time_message);

        // create header
        final View chartHeader = inflater.inflate(R.layout.details_chart_header, null, false);
        TextView chartHeaderTextView = (TextView) chartHeader.findViewById(R.id.headerTitle);
        chartHeaderTextView.setText(getString(R.string.chart) + " (" + getString(R.string.chart_dbl_click) + ")");
        listView.addHeaderView(chartHeader, null, false);
        
        final View chartContainer = inflater.inflate(R.layout.details_chart, null, false);
        listView.addHeaderView(chartContainer, null, false);
        
        chartIcon1 = (TextView) chartHeader.findViewById(R.id.chartIcon1);
        chartIcon2 = (TextView) chartHeader.findViewById(R.id.chartIcon2);
        chartIcon3 = (TextView) chartHeader.findViewById(R.id.chartIcon3);
        chartIcon4 = (TextView) chartHeader.findViewById(R.id.chartIcon4);
        
        chartIcons = new ArrayList<TextView>();
        chartIcons.add(chartIcon1);
        chartIcons.add(chartIcon2);
        chartIcons.add(chartIcon3);
        chartIcons.add(chartIcon4);
        
        // Each icon's parent is the tap target. The listener reads chartFlipper only when clicked,
        // and chartFlipper is assigned further down in this method, before any click can happen.
        for (int i = 0; i < chartIcons.size(); i++) {
            final int index = i;
            ((View) chartIcons.get(i).getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int displayedChild = chartFlipper.getDisplayedChild();
                    int childCount = chartFlipper.getChildCount();
                    // Ignores icons beyond the number of flipper pages and the chart already
                    // shown.
                    if (childCount < index + 1) {
                        return;
                    }
                    if (displayedChild == index) {
                        return;
                    }
                    // Steps one page at a time with the matching animation: going from chart 3 to
                    // chart 1 calls showPrevious twice, going from 0 to 2 calls showNext twice.
                    selectChart(index);
                    if (index < displayedChild) {
                        chartFlipper.setInAnimation(FlipAnimations.previousIn());
                        chartFlipper.setOutAnimation(FlipAnimations.previousOut());
                        for (int i = 0; i < displayedChild - index; i++) {
                            chartFlipper.showPrevious();
                        }
                        
                    } else if (index > displayedChild) {
                        chartFlipper.setInAnimation(FlipAnimations.nextIn());
                        chartFlipper.setOutAnimation(FlipAnimations.nextOut());
                        for (int i = 0; i < index - displayedChild; i++) {
                            chartFlipper.showNext();
                        }
                    }
                }
                
            });
        }
        
        chartFlipper = (ViewFlipper)chartContainer.findViewById(R.id.chartViewFlipper);
        
        // Receives this activity twice; dispatchTouchEvent feeds it every touch event.
        touchHandler = new TouchHandler(this, this);
        
        
        chartFlipper.setFocusable(true);
        chartFlipper.setFocusableInTouchMode(true);
        String realtimeChartLabel = this.getString(R.string.chart_realtime);
        String oneMonthChartLabel = this.getString(R.string.chart_onemonth);
        String oneYearChartLabel = this.getString(R.string.chart_oneyear);
        String fiveYearChartLabel = this.getString(R.string.chart_fiveyear);
        
        // Indices 0 to 3 must match the ranges chosen in ChartImageLoadTask: realtime, one month,
        // one year and five years.
        addChartView(realtimeChartLabel, 0);
        addChartView(oneMonthChartLabel, 1);
        addChartView(oneYearChartLabel, 2);
        addChartView(fiveYearChartLabel, 3);
                
        // prepare note area
        View noteContainer = inflater.inflate(R.layout.details_note, null, false);
        listView.addHeaderView(noteContainer, null, false);
                
        noteHeader = noteContainer.findViewById(R.id.headerLayout);
        noteBody = noteContainer.findViewById(R.id.headerBody);
        
        // The note section shows only when the application holds a non-empty note for this symbol;
        // onResume repeats the check so an edited note appears on return.
        String note = this.app.getNote(this.symbol);
        if (TextUtils.isEmpty(note)) {
            noteHeader.setVisibility(View.GONE);
            noteBody.setVisibility(View.GONE);
        } else {
            noteHeader.setVisibility(View.VISIBLE); 
            noteBody.setVisibility(View.VISIBLE);
            ((TextView) noteBody).setText(note);
        }
        
        
        
        // add news items
        newsHeader = inflater.inflate(R.layout.details_news_header, null, false);
        TextView sectionTitle = (TextView) newsHeader.findViewById(R.id.headerTitle);
        newsIconsLayout = ((LinearLayout) newsHeader.findViewById(R.id.icons));
        sectionTitle.setText(this.getString(R.string.news));
        
        
        listView.addHeaderView(newsHeader, null, false);
        
        setLoading(false);
        
        listView.setAdapter(newsAdapter);
        // Opens NewsBrowserActivity with the whole news list and the tapped item's index. The item
        // comes from the parent's adapter, which counts header rows, and its index is then looked
        // up again in newsItems; if equal items repeat, the first match is used. Any failure only
        // prints a stack trace.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    NewsItem item = (NewsItem) parent.getAdapter().getItem(position);
                    Bundle params = new Bundle();
                    params.putSerializable("news", (Serializable)newsItems);
                    params.putInt("position", newsItems.indexOf(item));
                    Intent intent = new Intent(GlobalPositionDetailsActivity.this, NewsBrowserActivity.class);
                    intent.putExtras(params);
                    GlobalPositionDetailsActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Plain text footer shown until news arrives; newsHandler hides and removes it.
        newsLoadingFooter = new TextView(this);
        newsLoadingFooter.setPadding(6, 6, 0, 0);
        newsLoadingFooter.setText(this.getString(R.string.news_loading));
        
        listView.addFooterView(newsLoadingFooter, null, false);
        
        // Opens the alarm dialog at once only when selectedAlarmField holds a type from 1 to 4.
        if (selectedAlarmField > 0) {
            showAlarmDialog();
        }
    }
    
    /**
     * Returns the name followed by the symbol in parentheses, the symbol passed through
     * StockIndexes.stripExchangePrefix. An empty name gives just a space and the parenthesised
     * symbol.
     */
    private String buildTitle() {
        return this.name + " (" + StockIndexes.stripExchangePrefix(this.symbol) + ")";
    }
    
    /**
     * Restarts periodic quote loading each time the screen resumes. Removing pending callbacks
     * first keeps a single quoteRefresher chain, and the first load starts 100 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.alarmTag.setVisibility(this.app.hasAlarmsFor(this.symbol) ? View.VISIBLE : View.GONE);
        
        setLoading(false);
        handler.removeCallbacks(quoteRefresher);
        handler.postDelayed(quoteRefresher, 100);

        // Reselecting the current chart restarts its download when chartLoadedMap has no entry for
        // it.
        selectChart(selectedChartIndex);
        
        // News is fetched at most until one result has arrived; the result comes back through
        // newsHandler.
        if (!newsLoaded) {
            new NewsGroupTask(this, newsHandler, this.symbol).execute(0);
        }
        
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
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.position_details, menu);
        // the note is only shown here, not edited
        menu.removeItem(R.id.menu_edit);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu is the alarm dialog's entry; refresh reloads the quote at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_alert) {
            showAlarmDialog();
            return true;
        }
        if (item.getItemId() == R.id.menu_refresh) {
            handler.post(quoteRefresher);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Highlights the icon at index with the theme's iconbg drawable and clears the other icons,
     * records the index and starts a ChartImageLoadTask unless chartLoadedMap already has an entry
     * for it. It does not flip pages; callers do that themselves.
     */
    private void selectChart(final int index) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconbg, value, true);
        Drawable bg = getResources().getDrawable(value.resourceId);
        
        for (int j = 0; j < chartIcons.size(); j++) {
            final TextView current = chartIcons.get(j);
            if (j == index) {
                ((View) current.getParent()).setBackgroundDrawable(bg);
            } else {
                ((View) current.getParent()).setBackgroundDrawable(null);
            }
        }
        
        // Any entry, true or false, counts as loaded, so a download in progress (false) is not
        // started a second time.
        boolean loaded = chartLoadedMap.get(index) == null ? false : true;
        
        selectedChartIndex = index;
        if (!loaded) {
            new ChartImageLoadTask(this).execute(index);
        }
    }
    
    /**
     * Delivers chart bitmaps on the main thread. A CHART_IMAGE_LOADED message carries a one-entry
     * map from chart index to bitmap, and the index picks the ImageView tagged image_ plus index.
     * The dim in night mode matches the placeholder's. Other codes are ignored.
     */
    Handler chartHandler = new Handler() {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHART_IMAGE_LOADED:
                    HashMap<Integer, Bitmap> image = (HashMap<Integer, Bitmap>)msg.obj;
                    // The map holds exactly one entry, so its first key is the chart index.
                    int key = (Integer)image.keySet().toArray()[0];
                    Bitmap b = image.get(key);
                    ImageView imageView = (ImageView) chartFlipper.findViewWithTag("image_" + key);
                    BitmapDrawable d = new BitmapDrawable(b);
                    if (isNightMode()) {
                        DrawableUtils.dim(d);
                    }
                    imageView.setImageDrawable(d);
                    break;
            }
        }
    };
    
    /**
     * Handles the news result NewsGroupTask posts under code 11000: marks news loaded, hides and
     * removes the loading footer, replaces the list contents with the group's items, clears the
     * news icon row and notifies the adapter.
     */
    Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11000:
                    
                    newsLoaded = true;
                    
                    newsLoadingFooter.setVisibility(View.GONE);
                    // Removal sits in a try so a failure here cannot stop the list update that
                    // follows.
                    try {
                        listView.removeFooterView(newsLoadingFooter);
                    } catch (Exception e) {
                    }
                    
                    newsItems.clear();
                    NewsGroup group = (NewsGroup) msg.obj;
                    newsItems.addAll(group.getItems());
                    
                    newsIconsLayout.removeAllViews();
                    
                    if (newsAdapter != null) {
                        newsAdapter.notifyDataSetChanged();
                    }
                        
                    break;
            }
        }
    };
        
    /**
     * Quote messages: QUOTE_LOADED carries a GoogleFullQuote to display, 1999 comes from
     * onPreExecute to show loading, and QUOTE_LOAD_END clears it. QUOTE_LOAD_ERROR has no case;
     * each attempt still finishes with QUOTE_LOAD_END.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUOTE_LOADED:
                    quote = (GoogleFullQuote) msg.obj;
                    updateQuoteViews();
                    break;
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
     * Copies the current quote into the summary widgets and swaps the waiting text for the
     * summary. The change colour follows the sign of the margin: +1.25 parses to 1.25 and gets
     * gainColor, -0.40 gets lossColor, and zero or unparseable text leaves the colour as it was.
     */
    protected final void updateQuoteViews() {
        basicSummaryView.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.GONE);
        
        // A position opened without a name takes it from the first quote and rebuilds the title.
        if (TextUtils.isEmpty(this.name)) {
            this.name = this.quote.name;
            this.titleView.setText(buildTitle());
        }
        
        lastTickView.setText(quote.price);
        
        // Margin first, then percent: margin -0.40 with marginPct -1.2 shows as -0.40 (-1.2%).
        String change = quote.margin + " (" + quote.marginPct + "%)";
        
        lastTickChangeView.setText(change);
        
        double diff = 0;
        
        try {
            diff = parsePrice(quote.margin);
        } catch (Exception e) {
            // just ignore
        }
        
        if (diff > 0) {
            lastTickChangeView.setTextColor(gainColor);
        } else if (diff < 0) {
            lastTickChangeView.setTextColor(lossColor);
        }
        
        
        // update item values
        high52View.setText(quote.high52);
        low52View.setText(quote.low52);
        openView.setText(quote.open);
        epsView.setText(quote.eps);
        peView.setText(quote.pe);
        volumeView.setText(quote.vol);
        dividendView.setText(quote.div);
        avgVolView.setText(quote.avgVol);
        betaView.setText(quote.beta);
        marketCapView.setText(quote.mktCap);
        lowView.setText(quote.low);
        highView.setText(quote.high);
        priceTimeView.setText(quote.priceTime);
    }
    
    /**
     * Builds the alarm dialog for this symbol: four fields (price up, price down, change % up,
     * change % down), each with a step button and a clear button, filled from the stored alarms.
     * OK rebuilds the whole alarm set for the symbol from the fields; Cancel discards the edits.
     */
    @SuppressWarnings("unchecked")
    private void showAlarmDialog() {
        AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
        dialog2.setTitle(R.string.alert_dialog_title);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.alarm_dialog_content, null, false);
        final View stockPriceUpContainer = contentView.findViewById(R.id.stock_price_up_container);
        final View stockPriceDownContainer = contentView.findViewById(R.id.stock_price_down_container);
        final View stockMarginPctUpContainer = contentView.findViewById(R.id.stock_margin_pct_up_container);
        final View stockMarginPctDownContainer = contentView.findViewById(R.id.stock_margin_pct_down_container);
        final EditText stockPriceUp = (EditText) contentView.findViewById(R.id.big);
        final EditText stockPriceDown = (EditText) contentView.findViewById(R.id.small);
        final EditText stockPriceMarginPctUp = (EditText) contentView.findViewById(R.id.bigPct);
        final EditText stockPriceMarginPctDown = (EditText) contentView.findViewById(R.id.smallPct);
        Button stockPriceUpButton = (Button) contentView.findViewById(R.id.stock_price_up_button);
        final Button stockPriceDownButton = (Button) contentView.findViewById(R.id.stock_price_down_button);
        final Button stockMarginPctUpButton = (Button) contentView.findViewById(R.id.stock_margin_pct_up_button);
        final Button stockMarginPctDownButton = (Button) contentView.findViewById(R.id.stock_margin_pct_down_button);
        final View removeStockPriceUp = contentView.findViewById(R.id.removeBig);
        final View removeStockPriceDown = contentView.findViewById(R.id.removeSmall);
        final View removeStockMarginPctUp = contentView.findViewById(R.id.removeBigPct);
        final View removeStockMarginPctDown = contentView.findViewById(R.id.removeSmallPct);
        
        // Both change % step buttons add 1. Empty or unparseable text counts as 0, so an empty
        // field becomes 1.00.
        stockMarginPctUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = stockPriceMarginPctUp;
                editText.setText(GlobalPositionDetailsActivity.decimalFormat.format(GlobalPositionDetailsActivity.parseNonEmptyDouble(stockPriceMarginPctUp.getText().toString()) + 1));
            }
        });
        
        stockMarginPctDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = stockPriceMarginPctDown;
                editText.setText(GlobalPositionDetailsActivity.decimalFormat.format(GlobalPositionDetailsActivity.parseNonEmptyDouble(stockPriceMarginPctDown.getText().toString()) + 1));
            }
        });
        
        // Price buttons step by 0.1, up adding and down subtracting, so 10.00 becomes 10.10 or
        // 9.90; an empty field reads as 0.
        stockPriceUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = stockPriceUp;
                editText.setText(GlobalPositionDetailsActivity.decimalFormat.format(GlobalPositionDetailsActivity.parseNonEmptyDouble(stockPriceUp.getText().toString()) + 0.1D));
            }
        });
        
        stockPriceDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = stockPriceDown;
                editText.setText(GlobalPositionDetailsActivity.decimalFormat.format(GlobalPositionDetailsActivity.parseNonEmptyDouble(stockPriceDown.getText().toString()) - 0.1D));
            }
        });
        
        // Clearing a field leaves it empty, which OK reads as 0, and so that alarm type is
        // dropped.
        removeStockMarginPctUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockPriceMarginPctUp.setText("");
            }
        });
        
        removeStockPriceUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockPriceUp.setText("");
            }
        });

        removeStockPriceDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockPriceDown.setText("");
            }
        });
        
        removeStockMarginPctDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockPriceMarginPctDown.setText("");
            }
        });
        
        // alarm types: 1 price up, 2 price down, 3 change % up, 4 change % down
        if (selectedAlarmField == 1) {
            stockPriceUpContainer.setVisibility(View.VISIBLE);
        } else if (selectedAlarmField == 2) {
            stockPriceDownContainer.setVisibility(View.VISIBLE);
        } else if (selectedAlarmField == 3) {
            stockMarginPctUpContainer.setVisibility(View.VISIBLE);
        } else if (selectedAlarmField == 4) {
            stockMarginPctDownContainer.setVisibility(View.VISIBLE);
        }
        
        // Each stored alarm fills the field for its type with two decimals; if several alarms
        // share a type, the last one iterated wins. A symbol with no entry leaves every field
        // empty.
        HashSet<Alarm> alarms = app.getAlarms().get(this.symbol);
        
        if (alarms != null) {
            for (Alarm e : alarms) {
                if (e.getType() == 1) {
                    double v = e.getValue();
                    stockPriceUp.setText(decimalFormat.format(v));
                }
                
                if (e.getType() == 2) {
                    double v = e.getValue();
                    stockPriceDown.setText(decimalFormat.format(v));
                }
                
                if (e.getType() == 3) {
                    double v = e.getValue();
                    stockPriceMarginPctUp.setText(decimalFormat.format(v));
                }
                
                if (e.getType() == 4) {
                    double v = e.getValue();
                    stockPriceMarginPctDown.setText(decimalFormat.format(v));
                }
            }
        }
        
        dialog2.setView(contentView);
        dialog2.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fields are trimmed and parsed with parseNonEmptyDouble, so blank or invalid text
                // becomes 0, and 0 means no alarm of that type.
                String stockPriceUpString = stockPriceUp.getText().toString().trim();
                String stockPriceDownString = stockPriceDown.getText().toString().trim();
                String stockPriceMarginPctUpString = stockPriceMarginPctUp.getText().toString().trim();
                String stockPriceMarginPctDownString = stockPriceMarginPctDown.getText().toString().trim();
                
                double up = parseNonEmptyDouble(stockPriceUpString);
                double down = parseNonEmptyDouble(stockPriceDownString);
                double marginPctUp = parseNonEmptyDouble(stockPriceMarginPctUpString);
                double marginPctDown = parseNonEmptyDouble(stockPriceMarginPctDownString);
                
                Alarms alarms = app.getAlarms();
                
                // All four at 0 stores null for the symbol. Otherwise a new set replaces the
                // previous alarms and holds only the non-zero fields: up 12.5 with the others
                // blank saves one type 1 alarm at 12.5.
                if (up == 0D && down == 0D && marginPctUp == 0D && marginPctDown == 0D) {
                    alarms.put(GlobalPositionDetailsActivity.this.symbol, null);
                } else {
                    HashSet<Alarm> entries = new HashSet<Alarm>();
                    if (up != 0D) {
                        entries.add(new Alarm(GlobalPositionDetailsActivity.this.symbol, 1, up));
                    }
                    if (down != 0D) {
                        entries.add(new Alarm(GlobalPositionDetailsActivity.this.symbol, 2, down));
                    }

                    if (marginPctUp != 0D) {
                        entries.add(new Alarm(GlobalPositionDetailsActivity.this.symbol, 3, marginPctUp));
                    }

                    if (marginPctDown != 0D) {
                        // Change % down is saved as a positive amount, so entering -3 or 3 both
                        // save 3; the other three fields keep their sign.
                        double d = marginPctDown < 0 ? Math.abs(marginPctDown) : marginPctDown;
                        entries.add(new Alarm(GlobalPositionDetailsActivity.this.symbol, 4, d));
                    }

                    alarms.put(symbol, entries);
                }
                
                // Alarms are saved before the tag is updated, so the tag reflects the stored
                // state.
                app.saveAlarms();
                
                // Shows the alarm tag only if the symbol still has alarms; any exception here is
                // swallowed so the dialog still closes normally.
                try {
                    alarmTag.setVisibility(GlobalPositionDetailsActivity.this.app.hasAlarmsFor(GlobalPositionDetailsActivity.this.symbol) ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    // just ignore
                }
            }
        });
        dialog2.setNegativeButton(this.getString(R.string.cancel), null);
        dialog2.show();
    }

    /**
     * Returns 0 for null, empty or unparseable text: abc gives 0 and 2.5 with surrounding spaces
     * gives 2.5, since Double.parseDouble ignores leading and trailing whitespace.
     */
    static double parseNonEmptyDouble(String s) {
        double d = 0D;
        if (!TextUtils.isEmpty(s)) {
            try {
                d = Double.parseDouble(s);
            } catch (Exception e) {
                
            }
        }
        
        return d;
    }
    
    /**
     * Like parseNonEmptyDouble without the empty check; null or empty input throws inside the try
     * and also yields 0.
     */
    static double parsePrice(String s) {
        double d = 0;
        
        try {
            d = Double.parseDouble(s);
        } catch (Exception e) {
            // just ignore
        }
        
        return d;
    }

    /**
     * Codes for messages to handler. The CHART_IMAGE codes below reuse the same numbers but are
     * sent only to chartHandler, so the two sets never reach the same handler.
     */
    static final int QUOTE_LOADED = 11000;
    static final int QUOTE_LOAD_ERROR = 11001;
    static final int QUOTE_LOAD_END = 11002;
    
    /**
     * Fetches one quote off the main thread and reports only through handler messages; its result
     * value is always null.
     */
    final class QuoteLoadTask extends AsyncTask {
        
        Context context;

        QuoteLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Offline, it sends only QUOTE_LOAD_END. Online, it requests the quote JSON, retries once
         * after two seconds if the result is null, then parses it: success sends QUOTE_LOADED with
         * the quote, a null response or parse failure sends QUOTE_LOAD_ERROR, and QUOTE_LOAD_END
         * follows in each case.
         */
        private String loadQuote() {
            Application app = (Application) getApplication();
            
            if (!app.isNetworkConnected()) {
                handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_END));
            } else {
                HttpHelper helper = GlobalPositionDetailsActivity.this.app.getHttpHelper();
                // The symbol is URL-encoded into the Google Finance query for the full quote; the
                // fixed headers ask for an English response.
                String url = "http://www.google.com/finance/info?infotype=infoquoteall&q=" + HttpHelper.encodeUrlComponent(symbol);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:2.0) Gecko/20100101 Firefox/4.0");
                headers.put("Accept-Language", "en-us");
                String json = helper.requestString(url, headers, "UTF-8", false);
                
                if (json == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        
                    }
                    json = helper.requestString(url, headers, "UTF-8", false);
                }
                
                if (json != null) {
                    try {
                        // After JsonUtils.stripPrefix the text is cut to start at its first
                        // bracket, by splitting on [ and prefixing the second piece with a new
                        // bracket; text with no bracket is left as is.
                        json = JsonUtils.stripPrefix(json).trim();
                        if (json.contains("[")) {
                            String[] tkn = json.split("\\[");
                            json = "[" + tkn[1];
                        }
                        
                        // Line breaks become spaces before the text reaches the JSON parser.
                        json = json.replaceAll("\\r\\n|\\r|\\n", " ");
                        
                        JSONArray jsonArray = new JSONArray(json);
                        // Only the first object of the array is read. optString returns an empty
                        // string for a missing key, so absent fields show as blank text.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        
                        GoogleFullQuote quote = new GoogleFullQuote();
                        
                        quote.name = jsonObject.optString("name");
                        quote.type = jsonObject.optString("type");
                        quote.pe = jsonObject.optString("pe");
                        quote.beta = jsonObject.optString("beta");
                        quote.eps = jsonObject.optString("eps");
                        quote.div = jsonObject.optString("div");
                        quote.yld = jsonObject.optString("yld");
                        quote.ecp = jsonObject.optString("ecp");
                        quote.ec = jsonObject.optString("ec");
                        quote.vol = jsonObject.optString("vo");
                        quote.avgVol = jsonObject.optString("avvo");
                        quote.open = jsonObject.optString("op");
                        quote.high = jsonObject.optString("hi");
                        quote.low = jsonObject.optString("lo");
                        quote.high52 = jsonObject.optString("hi52");
                        quote.low52 = jsonObject.optString("lo52");
                        quote.price = jsonObject.optString("l");
                        quote.priceTime = jsonObject.optString("lt");
                        quote.id = jsonObject.optString("t");
                        quote.margin = jsonObject.optString("c");
                        quote.marginPct = jsonObject.optString("cp");
                        quote.mktCap = jsonObject.optString("mc");
                        quote.ePrice = jsonObject.optString("el");
                        quote.ePriceTime = jsonObject.optString("elt");
                        quote.fwpe = jsonObject.optString("fwpe");
                        quote.eo = jsonObject.optString("eo");
                        
                        handler.sendMessage(handler.obtainMessage(QUOTE_LOADED, quote));
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_ERROR));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_ERROR));
                }
                
                handler.sendMessage(handler.obtainMessage(QUOTE_LOAD_END));
            }
            
            return null;
        }
        
        /**
         * Runs on the main thread before the download and posts 1999 so the screen shows its
         * loading state.
         */
        @Override
        protected final void onPreExecute() {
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
     * Loads one chart bitmap by index, from the file cache while it is still fresh, otherwise from
     * the network, and posts it to chartHandler. A second parameter marks a refresh of the
     * realtime chart, and that path always reschedules chartRefresher.
     */
    final class ChartImageLoadTask extends AsyncTask {
        Context context;
        
        ChartImageLoadTask(Context context) {
            this.context = context;
        }
        
        private String loadChart(Object... params) {
            
            // params[0] is the chart index; any second parameter, whatever its value, makes this
            // call a refresh.
            final int range = (Integer) params[0];
            
            boolean refresh = false;
            if (params.length == 2) {
                refresh = true;
            }
            
            FileCache cache = app.getImageCache();
            
            // Cache lifetime and range code per index: realtime 3 minutes (180000 ms), one month 6
            // hours, one year 2 days, five years 10 days. An index outside 0 to 3 keeps ttl 0 and
            // an empty range.
            long ttl = 0;
            String rng = "";
            if (range == 0) {
                ttl = 1000 * 60 * 3;
                rng = "1d";
            } else if (range == 1) {
                ttl = 1000 * 60 * 60 * 6;
                rng = "1M";
            } else if (range == 2) {
                ttl = 1000 * 60 * 60 * 24 * 2;
                rng = "1Y";
            } else if (range == 3) {
                ttl = 1000 * 60 * 60 * 24 * 10;
                rng = "5Y";
            }
            String url = "http://www.google.com.hk/finance/chart?cht=o&ebp=1&q=" + symbol + "&p=" + rng;
        
            // Tablets request the large size and high-density phones the medium one; other devices
            // send no size parameter.
            if (Application.isTablet(GlobalPositionDetailsActivity.this)) {
                url += "&chs=l";
            } else if (app.isHighDensity()) {
                url += "&chs=m";
            }
            
            // The URL doubles as the cache key, so each range and size is cached separately.
            Bitmap b = cache.getBitmap(url, ttl);
                    
            if (b != null) {
                HashMap<Integer, Bitmap> message = new HashMap<Integer, Bitmap>();
                message.put(range, b);
                chartLoadedMap.put(range, true);
                // A first realtime load schedules the next refresh 30 s later while refreshing;
                // pending callbacks are removed first so only one chartRefresher stays queued.
                if (range == 0 && !refresh) {
                    realtimeChartLoaded = true;
                    
                    chartHandler.removeCallbacks(chartRefresher);
                    
                    if (refreshing) {
                        chartHandler.postDelayed(chartRefresher, 30000);
                    }
                }
                
                if (refresh) {
                    chartHandler.removeCallbacks(chartRefresher);
                    
                    if (refreshing) {
                        chartHandler.postDelayed(chartRefresher, 30000);
                    }
                }
                chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOADED, message));
                chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOAD_END));
            } else if (!app.isNetworkConnected()) {
                if (refresh) {
                    chartHandler.removeCallbacks(chartRefresher);
                    
                    if (refreshing) {
                        chartHandler.postDelayed(chartRefresher, 30000);
                    }
                } else {
                    if (refreshing) {
                        chartHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (chartLoadedMap.get(range) == null && refreshing) {
                                    new ChartImageLoadTask(GlobalPositionDetailsActivity.this).execute(range);
                                }
                            }
                        }, 8000L);
                    }
                    
                }
                chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOAD_END));
            } else {
                // Marks the download as in progress (false) so selectChart does not start another
                // one for this index.
                if (!refresh) {
                    chartLoadedMap.put(range, false);
                }
                HttpHelper helper = app.getHttpHelper();
                // A null result is retried once after two seconds.
                byte[] bytes = helper.getBytes(url);
                if (bytes == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        
                    }
                    bytes = helper.getBytes(url);
                }
                
                // Bytes that fail to decode give a null bitmap and take the failure path.
                b = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                
                if (b != null) {
                    // Only bytes that decode to a bitmap are cached, under the same URL key the
                    // lookup used.
                    app.getImageCache().putBytes(url, bytes);
                    HashMap<Integer, Bitmap> message = new HashMap<Integer, Bitmap>();
                    message.put(range, b);
                    chartLoadedMap.put(range, true);
                    if (range == 0 && !refresh) {
                        realtimeChartLoaded = true;
                        
                        chartHandler.removeCallbacks(chartRefresher);
                        if (refreshing) {
                            chartHandler.postDelayed(chartRefresher, 30000);
                        }
                    }
                    chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOADED, message));
                } else {
                    // On a failed first load the entry is removed, so a later selectChart or the
                    // retry 8 s later can try again.
                    if (!refresh) {
                        chartLoadedMap.remove(range);
                        if (refreshing) {
                            chartHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (chartLoadedMap.get(range) == null && refreshing) {
                                        new ChartImageLoadTask(GlobalPositionDetailsActivity.this).execute(range);
                                    }
                                }
                            }, 8000L);
                        }
                    }
                    
                    chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOAD_ERROR));
                }
                
                // A refresh reschedules the next one whether or not the download succeeded.
                if (refresh) {
                    chartHandler.removeCallbacks(chartRefresher);
                    if (refreshing) {
                        chartHandler.postDelayed(chartRefresher, 30000);
                    }
                }
                chartHandler.sendMessage(chartHandler.obtainMessage(CHART_IMAGE_LOAD_END));
            }
            
            return null;
        }
        
        @Override
        protected final Object doInBackground(Object[] params) {
            return loadChart(params);
        }
    }
  
    /**
     * Reloads the realtime chart as a refresh; the task reschedules this runnable, so the 30 s
     * cycle continues only while refreshing is true.
     */
    Runnable chartRefresher = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                new ChartImageLoadTask(GlobalPositionDetailsActivity.this).execute(0, true);
            }
        }
    };

    /**
     * Starts a new QuoteLoadTask on each run and, while refreshing, queues itself again 15 s
     * later. Removing pending callbacks first prevents a second chain when it is posted from
     * onResume or the refresh menu.
     */
    Runnable quoteRefresher = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(quoteRefresher);
            
            if (quoteTask != null && quoteTask.isCancelled()) {
                try {
                    quoteTask.cancel(false);
                } catch (Exception e) {
                    // just ignore
                }
            }
            
            quoteTask = new QuoteLoadTask(GlobalPositionDetailsActivity.this);
            quoteTask.execute("");
            
            if (refreshing) {
                handler.postDelayed(quoteRefresher, 15000L);
            }
        }
    };
    
    /**
     * Gives the touch handler a copy of each event on a new background thread, then dispatches the
     * original normally. MotionEvent.obtain makes a separate event, so the copy stays usable after
     * the framework recycles ev; onChartScroll therefore posts its view changes to the main
     * thread.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        final MotionEvent copy = MotionEvent.obtain(ev);
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                touchHandler.onTouch(copy);
            }
        });
        t.start();
        
        return super.dispatchTouchEvent(ev);
    }
}
