/*
 * Shows a candlestick chart of daily, weekly or monthly price bars for one symbol, with
 * moving-average lines, an optional volume band, a cursor line and a text header for the bar under
 * the cursor. onCreate builds the views and calls loadChartData, whose HistoricalQuoteTask posts
 * to the handler: what 0 clears the screen and shows progress, and a message whose obj holds three
 * lists stores them and passes the list for periodIndex to ChartView. ChartView keeps the scroll
 * offset, candle width and gap and the cursor position. Touch moves, trackball steps and the zoom
 * buttons change that state, redraw, and call refreshHeader, which rebuilds the info text and
 * title from getVisibleData and findCandleAt. The handler, the period selector and refreshHeader
 * each build the header in the same format.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.calvinor.android.common.ui.common.SegmentedButton;
import com.calvinor.android.common.utils.DisplayUtils;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.asynctask.HistoricalQuoteTask;
import com.calvinor.android.smartstock.model.PriceBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartActivity extends BaseActivity {
    /**
     * Shared price formatters chosen by formatPrice according to magnitude; oneDecimalFormat also
     * formats every volume figure, so changing a pattern changes all headers at once.
     */
    static transient DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    static transient DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    static transient DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");

    /**
     * Bar lists from the last load, filled only by the handler from message.obj; the period
     * selector reads them to switch periods without reloading, and falls back to a new load when
     * the needed list is missing.
     */
    List<PriceBar> weeklyData;
    List<PriceBar> dailyData;
    List<PriceBar> monthlyData;
    /**
     * Symbol whose history is loaded; onCreate overwrites this default with the intent extra
     * "symbol", which is null when the extra is missing, and ChartView.onDraw treats null as
     * neither Yahoo nor Hong Kong data.
     */
    String symbol = "SHE:399001";
    /**
     * Display name from the intent extra "name"; getDisplayName falls back to the symbol when this
     * is null or empty.
     */
    String stockName = "";
    /**
     * Selected period: 0 daily, 1 weekly, 2 monthly, matching the segment order set in onCreate
     * and the list order the handler expects in message.obj.
     */
    int periodIndex = 0;
    ChartView chartView;
    SegmentedButton periodSelector;
    /**
     * Title text showing the display name and visible date range; it starts disabled, is enabled
     * once data arrives, and clicking it shows the zoom controls.
     */
    TextView buttonFour;
    /**
     * Overlay for the open, close, high, low and volume line and the coloured moving-average line
     * of the bar under the cursor, set from HTML.
     */
    TextView infoText;
    /**
     * The running history load, kept so that loadChartData can detach it before starting another.
     */
    HistoricalQuoteTask loadTask;
    ProgressBar progressBar;

    /**
     * Colour flags read from preferences in onCreate: when a flag is true a bar with close at or
     * above open is drawn up_red and a falling bar down_green, and when false the colours swap.
     * Which of the three flags applies depends on the symbol's market in ChartView.onDraw.
     */
    boolean chinaMarketColorRedUp;

    boolean hkMarketColorRedUp;

    boolean globalMarketColorRedUp;
    /**
     * Zoom buttons shown for a few seconds by showZoomControls and hidden again by
     * hideZoomRunnable.
     */
    ZoomControls zoomControls;

    /**
     * Receives progress and results from HistoricalQuoteTask on the thread that created it, and
     * also runs the delayed zoom show and hide runnables.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message message) {
            // what 0 marks the start of a load and -1 a failure; any other value only hides the
            // progress bar. Case -1 has no break, so it continues into default, which hides the
            // bar again.
            switch (message.what) {
            case 0:
                // Clearing the chart data leaves only the grid drawn until results come in.
                ChartActivity.this.chartView.setData(null);
                ChartActivity.this.buttonFour.setText(ChartActivity.this
                        .getDisplayName());
                ChartActivity.this.infoText.setText("");
                ChartActivity.this.progressBar.setVisibility(View.VISIBLE);
                break;
            case -1:
                ChartActivity.this.progressBar.setVisibility(View.GONE);
                Toast.makeText(ChartActivity.this, R.string.chart_data_fail, Toast.LENGTH_SHORT)
                        .show();
            default:
                ChartActivity.this.progressBar.setVisibility(View.GONE);
            }

            // Results are handled whatever the value of what, so one message can carry both a
            // status and the data.
            if (message.obj != null) {
                @SuppressWarnings("unchecked")
                List<List<PriceBar>> lists = (List<List<PriceBar>>) message.obj;
                ChartActivity.this.dailyData = lists.get(0);
                ChartActivity.this.weeklyData = lists.get(1);
                ChartActivity.this.monthlyData = lists.get(2);
                // Only the list for the currently selected period is shown; the other two are kept
                // for the period selector.
                if (ChartActivity.this.periodIndex == 0) {
                    ChartActivity.this.chartView
                            .setData(ChartActivity.this.dailyData);
                }

                if (ChartActivity.this.periodIndex == 1) {
                    ChartActivity.this.chartView
                            .setData(ChartActivity.this.weeklyData);
                }
                if (ChartActivity.this.periodIndex == 2) {
                    ChartActivity.this.chartView
                            .setData(ChartActivity.this.monthlyData);
                }

                ChartActivity.this.buttonFour.setEnabled(true);
                // setData has just reset the viewport, so until the next draw getVisibleData
                // returns the whole list and the range below spans every loaded bar.
                List<PriceBar> data = ChartActivity.this.chartView
                        .getVisibleData();
                if (data != null) {
                    String range = "";
                    int size = data.size();
                    // A range is shown only for more than two bars, so one or two bars give just
                    // the name.
                    if (size > 2) {
                        range = data.get(0).date + " ~ "
                                + data.get(size - 1).date;
                    }

                    String info = "";
                    // The cursor position carries over from before the load; with cursorX at 4.5
                    // and a 12.5-pixel step this picks the first bar.
                    PriceBar bar = ChartActivity.this.findCandleAt(
                            data,
                            ChartActivity.this.chartView.cursorX);
                    double scaled;
                    if (bar != null) {
                        StringBuilder infoBuilder = new StringBuilder("\u5f00: ")
                                .append(ChartActivity.formatPrice(bar.open))
                                .append(" \u6536: ").append(
                                        ChartActivity.formatPrice(bar.close))
                                .append(" \u9ad8: ").append(
                                        ChartActivity.formatPrice(bar.high))
                                .append(" \u4f4e: ").append(
                                        ChartActivity.formatPrice(bar.low))
                                .append(" \u91cf: ");
                        // Volume is scaled into units of 100,000,000 (unit_yi) or 10,000
                        // (unit_wan) with one decimal: 250,000,000 becomes 2.5 with unit_yi,
                        // 35,000 becomes 3.5 with unit_wan, and 9,000 stays 9000.0 with no unit.
                        // Both bounds are strict, so exactly 10,000 prints as 10000.0.
                        double volume = bar.volume;
                        if (volume > 100000000.0D) {
                            scaled = volume / 100000000.0D;
                            infoBuilder.append(
                                    ChartActivity.oneDecimalFormat.format(scaled))
                                    .append(
                                            ChartActivity.this
                                                    .getString(R.string.unit_yi))
                                    .toString();
                        } else if (volume > 10000.0D) {
                            scaled = volume / 10000.0D;
                            infoBuilder
                                    .append(
                                            ChartActivity.oneDecimalFormat
                                                    .format(scaled))
                                    .append(
                                            ChartActivity.this
                                                    .getString(R.string.unit_wan))
                                    .toString();
                        } else {
                            infoBuilder.append(
                                    ChartActivity.oneDecimalFormat.format(volume))
                                    .toString();

                        }

                        // The second line uses font tags so Html.fromHtml colours each average
                        // separately; the bar's date follows in parentheses.
                        StringBuilder averagesBuilder = new StringBuilder(
                                "<font color='#ff30ff'>MA5: ").append(
                                ChartActivity.formatPrice(bar.ma5)).append(
                                "</font> <font color='#ffb320'>MA10: ").append(
                                ChartActivity.formatPrice(bar.ma10)).append(
                                    "</font> <font color='#1e4a73'>MA20: ")
                                .append(ChartActivity.formatPrice(bar.ma20))
                                .append("</font> (").append(bar.date).append(
                                        ")");
                        // When no bar lies under the cursor, info stays empty and the info text is
                        // cleared.
                        info = infoBuilder + "<br>" + averagesBuilder;
                    }

                    if (ChartActivity.this.infoText != null) {
                        Spanned infoHtml = Html.fromHtml(info);
                        ChartActivity.this.infoText.setText(infoHtml);
                    }

                    // The title is the display name, a space and the range, so with fewer than
                    // three bars it ends in a trailing space.
                    if (ChartActivity.this.buttonFour != null) {
                        StringBuilder title = new StringBuilder(
                                ChartActivity.this.getDisplayName())
                                .append(" ").append(range);
                        ChartActivity.this.buttonFour.setText(title.toString());
                    }
                }
            }

        }
    };

    /**
     * Fades the zoom controls in; showZoomControls posts it with a 100 ms delay.
     */
    Runnable showZoomRunnable = new Runnable() {

        @Override
        public final void run() {
            Animation animation = AnimationUtils.loadAnimation(
                    ChartActivity.this, android.R.anim.fade_in);
            ChartActivity.this.zoomControls.setAnimation(animation);
            ChartActivity.this.zoomControls.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Fades the zoom controls out; each zoom button press reposts it three seconds ahead so the
     * controls stay while in use.
     */
    Runnable hideZoomRunnable = new Runnable() {

        @Override
        public final void run() {
            Animation animation = AnimationUtils.loadAnimation(
                    ChartActivity.this, android.R.anim.fade_out);
            ChartActivity.this.zoomControls.setAnimation(animation);
            ChartActivity.this.zoomControls.setVisibility(View.GONE);
        }
    };

    /**
     * Maps a view x coordinate to the visible bar whose slot contains it, using the same step as
     * the drawing code; the list order must match the left-to-right drawing order.
     */
    private PriceBar findCandleAt(List<PriceBar> bars, float x) {
        PriceBar found;
        if (bars != null) {
            int i = 0;
            while (true) {
                if (i >= bars.size()) {
                    // An x right of every bar, or an empty list, gives null, and the header then
                    // shows no bar.
                    found = null;
                    break;
                }
                float width = this.chartView.candleWidth;
                float gap = this.chartView.candleGap;
                // Bar i's slot, gap included, ends at (i + 1) times the step, so the first i whose
                // slot end is at or past x is the hit: with step 12.5, x 29.5 passes i 0 and 1 and
                // stops at i 2.
                boolean beyond = x > (i + 1)
                        * (this.chartView.candleWidth + this.chartView.candleGap);
                if (!beyond) {
                    found = bars.get(i);
                    break;
                }
                i++;
            }
        } else {
            // A null list, as before any data arrives, also gives null.
            found = null;
        }
        return found;
    }

    /**
     * Chooses decimals by magnitude: above 1000 one decimal (1234.56 gives 1234.6), below 1 three
     * decimals (0.4567 gives 0.457), otherwise two (12.5 gives 12.50). Zero and negative values
     * take the three-decimal branch.
     */
    private static String formatPrice(double value) {
        String formatted;
        if (value > 1000.0) {
            formatted = oneDecimalFormat.format(value);
        } else if (value < 1.0) {
            formatted = threeDecimalFormat.format(value);
        } else {
            formatted = twoDecimalFormat.format(value);
        }
        return formatted;
    }

    /**
     * Acts only when the controls are GONE (visibility 8): pending show and hide posts are
     * cancelled so that a fade-in after 100 ms and a fade-out after 3 s are the only ones queued.
     * When the controls are already visible nothing is rescheduled.
     */
    private void showZoomControls() {
        if (this.zoomControls != null) {
            int visibility = this.zoomControls.getVisibility();
            if (visibility == 8) {
                this.handler.removeCallbacks(this.showZoomRunnable);
                this.handler.removeCallbacks(this.hideZoomRunnable);
                this.handler.postDelayed(this.showZoomRunnable, 100L);
                this.handler.postDelayed(this.hideZoomRunnable, 3000L);
            }
        }

    }

    /**
     * Both BaseActivity hooks return false for this screen.
     */
    @Override
    public final boolean isVolumeShown() {
        return false;
    }

    @Override
    public final boolean isLoadingEnabled() {
        return false;
    }

    /**
     * Reads the symbol, name and colour preferences, then builds the view tree in code on top of
     * the canvas layout and starts the first load; every view is created here before any handler
     * message can touch it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must precede setContentView, because Android refuses window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extras replace the field defaults; a missing extra yields null.
        symbol = getIntent().getStringExtra("symbol");
        stockName = getIntent().getStringExtra("name");
        SharedPreferences s = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Red-up defaults are true for the China and global markets and false for Hong Kong.
        chinaMarketColorRedUp = s.getBoolean("CHINA_MARKET_COLOR_RED_UP",
                true);
        hkMarketColorRedUp = s.getBoolean("HK_MARKET_COLOR_RED_UP", false);
        globalMarketColorRedUp = s.getBoolean(
                "GLOBAL_MARKET_COLOR_RED_UP", true);

        setContentView(R.layout.canvas);
        periodSelector = (SegmentedButton) findViewById(R.id.segmented);
        // The segment order fixes the meaning of periodIndex: 0 daily, 1 weekly, 2 monthly.
        periodSelector.setSegments(getString(R.string.chart_kline_daily),
                getString(R.string.chart_kline_weekly),
                getString(R.string.chart_kline_monthly));
        periodSelector.setPushedButtonIndex(0);
        periodSelector
                .setOnClickListener(new SegmentedButton.OnSegmentSelectedListener() {

                    @Override
                    public void onSegmentSelected(int index) {
                        periodIndex = index;
                        // setData resets the viewport, so the range built just after covers every
                        // bar of the list until the next draw.
                        if (periodIndex == 0 && dailyData != null) {
                            chartView.setData(dailyData);
                            buttonFour.setEnabled(true);
                            List<PriceBar> bars = chartView
                                    .getVisibleData();
                            if (bars != null) {
                                String sd = "";
                                int size = bars.size();
                                if (size > 2) {
                                    sd = bars.get(0).date
                                            + " ~ "
                                            + bars.get(size - 1).date;
                                }

                                String info = "";
                                PriceBar bar = ChartActivity.this
                                        .findCandleAt(bars,
                                                chartView.cursorX);
                                if (bar != null) {
                                    String openStr = "\u5f00: "
                                            + ChartActivity
                                                    .formatPrice(bar.open);
                                    String closeStr = " \u6536: "
                                            + ChartActivity
                                                    .formatPrice(bar.close);
                                    String highStr = " \u9ad8: "
                                            + ChartActivity
                                                    .formatPrice(bar.high);
                                    String lowStr = " \u4f4e: "
                                            + ChartActivity
                                                    .formatPrice(bar.low);
                                    String volStr = " \u91cf: ";
                                    double v = bar.volume;
                                    if (v > 100000000) {
                                        volStr += oneDecimalFormat
                                                .format(v / 100000000)
                                                + getString(R.string.unit_yi);
                                    } else {
                                        if (v > 10000) {
                                            volStr += oneDecimalFormat
                                                    .format(v / 10000)
                                                    + getString(R.string.unit_wan);
                                        } else {
                                            volStr += oneDecimalFormat
                                                    .format(v);
                                        }
                                    }

                                    String ma5 = "<font color='#ff30ff'>MA5: "
                                            + ChartActivity
                                                    .formatPrice(bar.ma5)
                                            + "</font>";
                                    String ma10 = " <font color='#ffb320'>MA10: "
                                            + ChartActivity
                                                    .formatPrice(bar.ma10)
                                            + "</font>";
                                    String ma20 = " <font color='#1e4a73'>MA20: "
                                            + ChartActivity
                                                    .formatPrice(bar.ma20)
                                            + "</font>";
                                    String date = " (" + bar.date + ")";
                                    info = openStr + closeStr + highStr
                                            + lowStr + volStr + "<br>" + ma5
                                            + ma10 + ma20 + date;
                                }
                                if (infoText != null) {
                                    infoText.setText(Html.fromHtml(info));
                                }

                                if (buttonFour != null) {
                                    buttonFour.setText(getDisplayName()
                                            + " " + sd);
                                }
                            }
                        } else {
                            // The weekly branch follows the daily one with weeklyData.
                            if (periodIndex == 1 && weeklyData != null) {
                                chartView.setData(weeklyData);
                                buttonFour.setEnabled(true);
                                List<PriceBar> bars = chartView
                                        .getVisibleData();
                                if (bars != null) {
                                    String sd = "";
                                    int size = bars.size();
                                    if (size > 2) {
                                        sd = bars.get(0).date
                                                + " ~ "
                                                + bars.get(size - 1).date;
                                    }

                                    String info = "";
                                    PriceBar bar = ChartActivity.this
                                            .findCandleAt(
                                                    bars,
                                                    chartView.cursorX);
                                    if (bar != null) {
                                        String openStr = "\u5f00: "
                                                + ChartActivity
                                                        .formatPrice(bar.open);
                                        String closeStr = " \u6536: "
                                                + ChartActivity
                                                        .formatPrice(bar.close);
                                        String highStr = " \u9ad8: "
                                                + ChartActivity
                                                        .formatPrice(bar.high);
                                        String lowStr = " \u4f4e: "
                                                + ChartActivity
                                                        .formatPrice(bar.low);
                                        String volStr = " \u91cf: ";
                                        double v = bar.volume;
                                        if (v > 100000000) {
                                            volStr += oneDecimalFormat
                                                    .format(v / 100000000)
                                                    + getString(R.string.unit_yi);
                                        } else {
                                            if (v > 10000) {
                                                volStr += oneDecimalFormat
                                                        .format(v / 10000)
                                                        + getString(R.string.unit_wan);
                                            } else {
                                                volStr += oneDecimalFormat
                                                        .format(v);
                                            }
                                        }

                                        String ma5 = "<font color='#ff30ff'>MA5: "
                                                + ChartActivity
                                                        .formatPrice(bar.ma5)
                                                + "</font>";
                                        String ma10 = " <font color='#ffb320'>MA10: "
                                                + ChartActivity
                                                        .formatPrice(bar.ma10)
                                                + "</font>";
                                        String ma20 = " <font color='#1e4a73'>MA20: "
                                                + ChartActivity
                                                        .formatPrice(bar.ma20)
                                                + "</font>";
                                        String date = " (" + bar.date
                                                + ")";
                                        info = openStr + closeStr + highStr
                                                + lowStr + volStr + "<br>"
                                                + ma5 + ma10 + ma20 + date;
                                    }
                                    if (infoText != null) {
                                        infoText.setText(Html
                                                .fromHtml(info));
                                    }

                                    if (buttonFour != null) {
                                        buttonFour.setText(getDisplayName()
                                                + " " + sd);
                                    }
                                }
                            } else {
                                if (periodIndex == 2 && weeklyData != null) {
                                    chartView.setData(monthlyData);
                                    buttonFour.setEnabled(true);
                                    List<PriceBar> bars = chartView
                                            .getVisibleData();
                                    if (bars != null) {
                                        String sd = "";
                                        int size = bars.size();
                                        if (size > 2) {
                                            sd = bars.get(0).date
                                                    + " ~ "
                                                    + bars.get(size - 1).date;
                                        }

                                        String info = "";
                                        PriceBar bar = ChartActivity.this
                                                .findCandleAt(
                                                        bars,
                                                        chartView.cursorX);
                                        if (bar != null) {
                                            String openStr = "\u5f00: "
                                                    + ChartActivity
                                                            .formatPrice(bar.open);
                                            String closeStr = " \u6536: "
                                                    + ChartActivity
                                                            .formatPrice(bar.close);
                                            String highStr = " \u9ad8: "
                                                    + ChartActivity
                                                            .formatPrice(bar.high);
                                            String lowStr = " \u4f4e: "
                                                    + ChartActivity
                                                            .formatPrice(bar.low);
                                            String volStr = " \u91cf: ";
                                            double v = bar.volume;
                                            if (v > 100000000) {
                                                volStr += oneDecimalFormat
                                                        .format(v
                                                                / 100000000)
                                                        + getString(R.string.unit_yi);
                                            } else {
                                                if (v > 10000) {
                                                    volStr += oneDecimalFormat
                                                            .format(v
                                                                    / 10000)
                                                            + getString(R.string.unit_wan);
                                                } else {
                                                    volStr += oneDecimalFormat
                                                            .format(v);
                                                }
                                            }

                                            String ma5 = "<font color='#ff30ff'>MA5: "
                                                    + ChartActivity
                                                            .formatPrice(bar.ma5)
                                                    + "</font>";
                                            String ma10 = " <font color='#ffb320'>MA10: "
                                                    + ChartActivity
                                                            .formatPrice(bar.ma10)
                                                    + "</font>";
                                            String ma20 = " <font color='#1e4a73'>MA20: "
                                                    + ChartActivity
                                                            .formatPrice(bar.ma20)
                                                    + "</font>";
                                            String date = " (" + bar.date
                                                    + ")";
                                            info = openStr + closeStr
                                                    + highStr + lowStr + volStr
                                                    + "<br>" + ma5 + ma10
                                                    + ma20 + date;
                                        }

                                        if (infoText != null) {
                                            infoText.setText(Html
                                                    .fromHtml(info));
                                        }

                                        if (buttonFour != null) {
                                            buttonFour
                                                    .setText(getDisplayName()
                                                            + " " + sd);
                                        }
                                    }
                                } else {
                                    // Reached when the chosen period's data is not stored yet; the
                                    // new load replaces any running one.
                                    loadChartData();
                                }
                            }
                        }
                    }
                });
        // Stays disabled until the handler receives data.
        buttonFour = (TextView) findViewById(R.id.button_four);
        buttonFour.setEnabled(false);
        // Tapping the title is one way to bring up the zoom controls; the menu key is the other.
        buttonFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ChartActivity.this.showZoomControls();

            }
        });
        // Created in code and stacked over the chart in the FrameLayout, with 6 dp padding on the
        // left and 4 dp on top.
        infoText = new TextView(this);
        infoText.setTextColor(getResources().getColor(android.R.color.black));
        int padding = DisplayUtils.dipToPx(this, 6);
        int vsPadding = DisplayUtils.dipToPx(this, 4);
        infoText.setPadding(padding, vsPadding, 0, 0);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Returning false leaves trackball events unhandled by the zoom buttons, so they reach the
        // activity's onTrackballEvent and from there the chart.
        zoomControls = new ZoomControls(this) {
            @Override
            public final boolean onTrackballEvent(MotionEvent event) {
                return false;
            }
        };
        zoomControls.setVisibility(android.view.View.GONE);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Zoom in needs more than 12 visible bars. Width, gap and offset are all
                // multiplied by 1.5 so the left edge stays on the same bar: the 9 + 3.5 step of
                // 12.5 becomes 13.5 + 5.25 = 18.75, and an offset of 500 becomes 750, still 40
                // steps in.
                if (chartView.data != null && chartView.getVisibleData().size() > 12) {
                    chartView.candleWidth *= 1.5f;
                    chartView.candleGap *= 1.5f;
                    chartView.scrollOffset *= 1.5f;
                    // The scaled offset is clamped to the content, and the cursor is re-snapped
                    // because the candle slots under it have moved.
                    chartView.clampScrollOffset();
                    chartView.invalidate();
                    chartView.cursorX = chartView
                            .snapToCandle(chartView.cursorX);
                    chartView.refreshHeader();
                }
                // Each press restarts the three-second hide timer.
                handler.removeCallbacks(showZoomRunnable);
                handler.removeCallbacks(hideZoomRunnable);
                handler.postDelayed(hideZoomRunnable, 3000);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Zoom out is allowed while some bars are off screen; it divides width, gap and
                // offset by 1.5, the inverse of zoom in, and the clamp pulls the offset back when
                // the narrower content would end before the right edge.
                if (chartView.data != null
                        && chartView.getVisibleData().size() != chartView.data.size()) {
                    chartView.candleWidth /= 1.5f;
                    chartView.candleGap /= 1.5f;
                    chartView.scrollOffset /= 1.5f;
                    chartView.clampScrollOffset();
                    chartView.invalidate();
                    chartView.cursorX = chartView
                            .snapToCandle(chartView.cursorX);
                    chartView.refreshHeader();
                }
                handler.removeCallbacks(showZoomRunnable);
                handler.removeCallbacks(hideZoomRunnable);
                handler.postDelayed(hideZoomRunnable, 3000);
            }
        });

        // Bottom-right corner of the container.
        zoomControls.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
                | Gravity.RIGHT));
        LinearLayout chartLayout = new LinearLayout(this);
        chartLayout.setOrientation(LinearLayout.VERTICAL);
        chartLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        chartLayout.setPadding(0, 0, 0, 0);
        this.chartView = new ChartView(this);
        this.chartView.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        // Views added later draw on top: the chart first, then the info text, the zoom buttons and
        // finally the progress bar.
        container.addView(chartLayout);
        chartLayout.addView(this.chartView);
        container.addView(this.infoText);
        container.addView(this.zoomControls);
        this.progressBar = new ProgressBar(this);
        this.progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, 17));
        this.progressBar.setVisibility(View.GONE);
        container.addView(this.progressBar);
        // First load; periodIndex is 0, so the daily list is shown when it arrives.
        loadChartData();
    }

    /**
     * Holds one task at a time: a previous one is detached and dropped before a new task is
     * started with this handler and symbol.
     */
    final void loadChartData() {
        if (this.loadTask != null) {
            this.loadTask.detach();
            this.loadTask = null;
        }

        this.loadTask = new HistoricalQuoteTask(this, this.handler,
                this.symbol);
        this.loadTask.execute(new Object());
    }

    /**
     * Prefers the stock name; a null or empty name falls back to the symbol, which may itself be
     * null.
     */
    final String getDisplayName() {
        String name = this.symbol;
        if (!TextUtils.isEmpty(this.stockName)) {
            name = this.stockName;
        }
        return name;
    }

    /**
     * Back while the zoom controls are showing hides them at once and is consumed; back while they
     * are gone, and every other key, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
        }
        if (handled && this.zoomControls != null) {
            int visibility = this.zoomControls.getVisibility();
            if (visibility != 8) {
                this.handler.removeCallbacks(this.showZoomRunnable);
                this.handler.removeCallbacks(this.hideZoomRunnable);
                this.handler.postDelayed(this.hideZoomRunnable, 0);
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key shows the zoom controls; returning false keeps an options menu from
        // opening.
        showZoomControls();
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball motion always goes to the chart and is reported as handled, whether or not the
        // chart acted on it.
        this.chartView.onTrackballEvent(event);
        return true;
    }

    /**
     * Draws the grid, candles, moving averages, optional volume and cursor for the part of data in
     * view, and turns touch, trackball and zoom changes into new scroll, cursor and header state.
     * Content x of bar i is i times (candleWidth + candleGap), scrollOffset is the content x at
     * the left edge, and the first visible bar is drawn at view x 0.
     */
    private static final class ChartView extends View {
        ChartActivity activity;
        List<PriceBar> data;

        /**
         * Width of the view in pixels, set on the first draw after setData; 0 together with
         * scrollOffset 0 means the viewport has not been laid out yet.
         */
        float viewportWidth;
        /**
         * Content x of the left edge in pixels, kept by clampScrollOffset between 0 and the
         * content width minus viewportWidth.
         */
        float scrollOffset;
        /**
         * Candle body width and spacing in pixels; their sum is the step between bars, 12.5 at the
         * defaults, and zoom scales both.
         */
        float candleWidth;
        float candleGap;
        /**
         * Last move position; 0 means no move yet in the current gesture.
         */
        float lastTouchX;
        float lastTouchY;
        /**
         * x of the ACTION_DOWN, compared with later moves to decide whether the gesture was a
         * drag.
         */
        float downX;
        /**
         * Set by moves larger than 5 pixels; it stops ACTION_UP from moving the cursor.
         */
        boolean dragged;
        /**
         * True between trackball press and release; moves are ignored while it is set.
         */
        boolean trackballActive;
        /**
         * Time of the last trackball event that passed the checks, used to accept at most one move
         * per 200 ms.
         */
        long lastTrackballTime;
        /**
         * Trackball motion summed over moves that arrive within 200 ms of each other;
         * trackballTimeStamp holds the time of the latest one.
         */
        float trackballDx;
        float trackballDy;
        float trackballTimeStamp;
        /**
         * View x of the cursor line, normally the centre of a visible candle as produced by
         * snapToCandle.
         */
        float cursorX;

        /**
         * Shared paint reused across draws; its colour and style are set before each use.
         */
        private Paint paint = new Paint();
        /**
         * Height from the last onDraw, read by drawVolume.
         */
        float viewHeight;

        public ChartView(Context context) {
            super(context);
            // The cast requires the view to be created with a ChartActivity as its context.
            this.activity = (ChartActivity) context;
            resetViewport();
        }

        /**
         * Turns a view x into the centre of a candle slot. With width 9 and gap 3.5 (step 12.5), x
         * 30 lies in slot 2 and gives 25 + 4.5 = 29.5; an x exactly on a slot start, such as 25,
         * goes to the slot before and gives 12.5 + 4.5 = 17.
         */
        private float snapToCandle(float x) {
            float width = this.candleWidth;
            float gap = this.candleGap;
            int index = (int) Math.floor(x / (this.candleWidth + this.candleGap));
            float snapped;
            if (x > index * (this.candleWidth + this.candleGap)) {
                snapped = index * (this.candleWidth + this.candleGap)
                        + this.candleWidth / 2.0F;
            } else {
                snapped = (index - 1) * (this.candleWidth + this.candleGap)
                        + this.candleWidth / 2.0F;
            }

            // lastIndex is the last slot that starts inside the viewport. With viewport 480 it is
            // 38, starting at 475; since 480 is at least 475 + 4.5 the cursor goes to 479.5,
            // otherwise it would go to the middle of the partial slot.
            int lastIndex = (int) Math.floor(this.viewportWidth
                    / (this.candleWidth + this.candleGap));
            if (snapped >= lastIndex * (this.candleWidth + this.candleGap)) {
                if (this.viewportWidth >= lastIndex
                        * (this.candleWidth + this.candleGap) + width / 2.0F) {
                    snapped = lastIndex * (this.candleWidth + this.candleGap)
                            + this.candleWidth / 2.0F;
                } else {
                    snapped = lastIndex
                            * (this.candleWidth + this.candleGap)
                            + (this.viewportWidth - (this.candleWidth + this.candleGap)
                                    * lastIndex) / 2.0F;
                }
            }

            // x 0 falls in slot -1 and gives a negative centre, so this floor makes
            // snapToCandle(0) the first candle's centre, 4.5 at the default width.
            if (snapped < this.candleWidth / 2.0F) {
                snapped = this.candleWidth / 2.0F;
            }

            return snapped;
        }

        /**
         * Pixels per unit: with relative the span from min to max fills height, otherwise values
         * from 0 up to max do. Values 10 to 20 over 200 pixels give 20 relative and 10 absolute.
         */
        private static float computeScale(List<Float> values,
                float height, boolean relative) {
            float[] minMax = findMinMax(values);
            float min = minMax[0];
            float max = minMax[1];
            float scale;
            if (!relative) {
                scale = height / max;
            } else {
                scale = height / (max - min);
            }

            return scale;
        }

        /**
         * Draws one filled bar per visible item, bottoms on the view's bottom edge, starting at x
         * 0 with the candles' step so each sits under its candle. The band is viewHeight minus
         * 4.18/5 of it, 16.4 percent: at 500 pixels that is 82, and the largest volume reaches 95
         * percent of it, about 77.9 pixels.
         */
        private void drawVolume(Canvas canvas, List<PriceBar> bars) {
            float vt = viewHeight;
            float vb = viewHeight;
            float v = vt - 4.18f * vb / 5.0f;
            Paint p = paint;
            p.setColor(getResources().getColor(R.color.volume));
            p.setStyle(Paint.Style.FILL);

            float left = 0f;
            List<Float> list = new ArrayList<Float>();
            for (PriceBar b : bars) {
                list.add(b.volume);
            }

            float fscale = computeScale(list, v, false);
            fscale = fscale * 0.95f;
            Path path = new Path();

            for (Float volume : list) {
                float bottom = vb;
                float height = volume * fscale;
                float top = bottom - height;
                path.addRect(left, top, left + candleWidth, bottom,
                        Path.Direction.CW);
                left += candleWidth + candleGap;
            }

            canvas.drawPath(path, p);
        }

        /**
         * Picks the bars to draw. With step 12.5, offset 100 and width 50, bars 0 to 7 lie before
         * the edge and only bar 7 is kept in slot 0; bars 8 to 12 (content x 100 to 150) are
         * inside and bar 13 at 162.5 is the extra one, giving bars 7 to 13.
         */
        private List<PriceBar> getVisibleData() {
            List<PriceBar> visible;
            // Before the first draw after setData both are 0, and the data list itself is returned
            // rather than a new list.
            if ((scrollOffset == 0f) && (viewportWidth == 0f)) {
                visible = data;
            } else {
                visible = new ArrayList<PriceBar>();
                for (int i = 0; i < data.size(); i++) {
                    float position = i * (candleWidth + candleGap);
                    if (position >= scrollOffset) {
                        // one candle past the right edge is kept so the view is filled
                        if (position > scrollOffset + viewportWidth) {
                            visible.add(data.get(i));
                            return visible;
                        }
                        visible.add(data.get(i));
                    } else if (visible.isEmpty()) {
                        visible.add(data.get(i));
                    } else {
                        visible.set(0, data.get(i));
                    }
                }
            }

            return visible;
        }

        /**
         * Returns {min, max}, or {0, 0} for a null or empty list. The first value seeds both, so a
         * single value is both min and max; 3, 7, 1 gives {1, 7}.
         */
        private static float[] findMinMax(List<Float> values) {
            float[] result;
            if ((values != null) && (values.size() > 0)) {
                float min = values.get(0).floatValue();
                float max = min;

                for (int i = 1; i < values.size(); i++) {
                    float value = values.get(i).floatValue();
                    if (value > max) {
                        max = values.get(i).floatValue();
                    } else if (value < min) {
                        min = values.get(i).floatValue();
                    }
                }

                result = new float[] { min, max };
            } else {
                result = new float[2];
            }
            return result;
        }

        /**
         * Zeroing viewportWidth and scrollOffset makes onDraw lay out the viewport again; the zoom
         * also returns to 9-pixel candles with 3.5-pixel gaps.
         */
        private void resetViewport() {
            viewportWidth = 0f;
            scrollOffset = 0f;
            candleWidth = 9f;
            candleGap = 3.5f;
        }

        /**
         * Pixel width of all bars; 100 bars at the default step give 1250. data must not be null.
         */
        private float getContentWidth() {
            int size = data.size();
            return size * (candleWidth + candleGap);
        }

        /**
         * The low end is checked first, and the high end only when the offset is not negative;
         * there the offset moves so the last bar ends at the right edge. With content 1250,
         * viewport 480 and offset 900, the offset becomes 770.
         */
        private void clampScrollOffset() {
            float contentWidth = getContentWidth();
            if (scrollOffset < 0) {
                scrollOffset = 0f;
            } else if (scrollOffset + viewportWidth > contentWidth) {
                scrollOffset = contentWidth - viewportWidth;
            }
        }

        /**
         * Rebuilds the title and info text from the current scroll and cursor in the handler's
         * format; touch, trackball and zoom code call it after changing either.
         */
        final void refreshHeader() {
            List<PriceBar> data = ChartActivity.ChartView.this
                    .getVisibleData();
            if (data != null) {
                String sd = "";
                int size = data.size();
                if (size > 2) {
                    sd = data.get(0).date + " ~ "
                            + data.get(size - 1).date;
                }

                String info = "";
                PriceBar bar = ChartActivity.ChartView.this.activity
                        .findCandleAt(data, cursorX);
                if (bar != null) {
                    String openStr = "\u5f00: " + formatPrice(bar.open);
                    String closeStr = " \u6536: " + formatPrice(bar.close);
                    String highStr = " \u9ad8: " + formatPrice(bar.high);
                    String lowStr = " \u4f4e: " + formatPrice(bar.low);
                    String volStr = " \u91cf: ";
                    double v = bar.volume;
                    if (v > 100000000) {
                        volStr += oneDecimalFormat.format(v / 100000000)
                                + activity.getString(R.string.unit_yi);
                    } else {
                        if (v > 10000) {
                            volStr += oneDecimalFormat.format(v / 10000)
                                    + activity.getString(R.string.unit_wan);
                        } else {
                            volStr += oneDecimalFormat.format(v);
                        }
                    }

                    String ma5 = "<font color='#ff30ff'>MA5: "
                            + formatPrice(bar.ma5) + "</font>";
                    String ma10 = " <font color='#ffb320'>MA10: "
                            + formatPrice(bar.ma10) + "</font>";
                    String ma20 = " <font color='#1e4a73'>MA20: "
                            + formatPrice(bar.ma20) + "</font>";
                    String date = " (" + bar.date + ")";
                    info = openStr + closeStr + highStr + lowStr + volStr
                            + "<br>" + ma5 + ma10 + ma20 + date;
                }

                if (ChartActivity.ChartView.this.activity.infoText != null) {
                    Spanned str = Html.fromHtml(info);
                    ChartActivity.ChartView.this.activity.infoText
                            .setText(str);
                }

                if (ChartActivity.ChartView.this.activity.buttonFour != null) {
                    StringBuilder sb = new StringBuilder(
                            ChartActivity.ChartView.this.activity
                                    .getDisplayName()).append(" ").append(
                            sd);
                    ChartActivity.ChartView.this.activity.buttonFour
                            .setText(sb.toString());
                }
            }
        }

        /**
         * New data always returns to the default zoom and leaves viewport layout to the next
         * onDraw; null leaves only the grid to draw.
         */
        public final void setData(List<PriceBar> bars) {
            resetViewport();
            this.data = bars;
            invalidate();
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // Height is refreshed on every draw because drawVolume reads it.
            viewHeight = getHeight();
            Paint paint = this.paint;
            paint.setColor(getResources().getColor(R.color.grid));
            int width = getWidth();

            // Grid: horizontal lines every 70 pixels from 70 down and vertical lines every 100
            // pixels from 100 across, drawn first so the chart covers them.
            for (int i = 70; i < viewHeight; i += 70) {
                canvas.drawLine(0, i, width, i, paint);
            }

            int lineGap = 100;
            int curRef = lineGap;

            while (curRef < width) {
                canvas.drawLine(curRef, 0, curRef, viewHeight, paint);
                curRef += lineGap;
            }

            if (data == null) {
                super.onDraw(canvas);
            } else {
                // First draw after setData: the viewport takes the view width and scrolls to the
                // end so the newest bars fill the screen, and the cursor goes to the first visible
                // candle's centre.
                if ((viewportWidth == 0f) && (scrollOffset == 0f)) {
                    viewportWidth = getWidth();
                    scrollOffset = getContentWidth() - this.viewportWidth;
                    clampScrollOffset();
                    cursorX = snapToCandle(0);
                }

                boolean showVolume = true;
                List<PriceBar> visibleData = getVisibleData();
                // Volume is hidden when more than a third of the visible bars have zero volume: 30
                // bars with 11 zero give 11 > 10 and hide it, while 10 zero would still show it.
                boolean mostVolumeEmpty = false;
                if (visibleData != null && visibleData.size() > 0) {
                    int emptyCount = 0;
                    Iterator<PriceBar> iterator = visibleData
                            .iterator();

                    while (iterator.hasNext()) {
                        PriceBar pBar = iterator.next();
                        if (pBar.volume == 0) {
                            emptyCount++;
                        }
                    }

                    if (emptyCount > visibleData.size() / 3) {
                        mostVolumeEmpty = true;
                    }
                }

                // The symbol SHA:000001 never shows volume; a null symbol always shows it, even
                // when most volumes are zero.
                if (activity.symbol != null) {
                    if (!activity.symbol.equalsIgnoreCase("SHA:000001")) {
                        if (mostVolumeEmpty) {
                            showVolume = false;
                        } else {
                            showVolume = true;
                        }
                    } else
                        showVolume = false;
                } else {
                    showVolume = true;
                }

                // candles end above the volume area when volume is drawn
                float candleBottom = viewHeight;
                // When volume is shown, candles end at 4.18/5 of the height, 410 of 500 pixels,
                // leaving the bottom band for the volume bars.
                float volumeTop = 4.18F * viewHeight / 5.0F;
                if (showVolume) {
                    candleBottom = volumeTop;
                }

                // 26 dp are kept free above the price area.
                float candleHeight = candleBottom - DisplayUtils.dipToPx(activity, 26);

                paint.setStyle(Paint.Style.FILL);
                float left = 0f;
                // The price range covers lows, highs and all three averages, so an average outside
                // the bars' range still fits on screen.
                List<Float> tempYData = new ArrayList<Float>();
                Iterator<PriceBar> iterator = visibleData.iterator();
                while (iterator.hasNext()) {
                    PriceBar pBar = iterator.next();
                    tempYData.add(pBar.low);
                    tempYData.add(pBar.high);
                    tempYData.add(pBar.ma5);
                    tempYData.add(pBar.ma10);
                    tempYData.add(pBar.ma20);
                }

                // Scaled to 95 percent so the highest value ends below the top of the price area;
                // a value v is drawn at candleBottom minus (v minus yMin) times yScale.
                float yScale = computeScale(tempYData, candleHeight, true);
                yScale = yScale * 0.95f;
                float yMin = findMinMax(tempYData)[0];

                // Market for the colour flags: symbols listed in HistoricalQuoteTask.yahooSymbols
                // use the global flag, other symbols starting with HKG or INDEX use the Hong Kong
                // flag, and the rest use the China flag.
                boolean isYahooData = true;
                boolean isHongKongData = true;
                if (activity.symbol == null
                        || !HistoricalQuoteTask.yahooSymbols
                                .containsKey(activity.symbol)) {
                    isYahooData = false;
                }

                if (activity.symbol == null
                        || (!activity.symbol.startsWith("HKG") && !activity.symbol
                                .startsWith("INDEX"))) {
                    isHongKongData = false;
                }

                Iterator<PriceBar> barIterator = visibleData.iterator();
                while (barIterator.hasNext()) {
                    PriceBar pBar = barIterator.next();
                    paint.setStyle(Paint.Style.FILL);
                    // barBottom is already in pixels while barHeight is still a price offset
                    // scaled below; together they place the body between open and close.
                    float barBottom = (Math.min(pBar.open, pBar.close) - yMin)
                            * yScale;
                    float barHeight = Math.max(pBar.open, pBar.close) - yMin;

                    // Starts as up_red and switches to down_green for a rising bar when the
                    // market's red-up flag is false, or for a falling bar when it is true; close
                    // equal to open counts as rising.
                    int barColor = getResources().getColor(R.color.up_red);
                    if (!isYahooData) {
                        if (!isHongKongData) {
                            if (pBar.close >= pBar.open) {
                                if (!activity.chinaMarketColorRedUp) {
                                    barColor = getResources().getColor(
                                            R.color.down_green);
                                }
                            } else if (activity.chinaMarketColorRedUp) {
                                barColor = getResources().getColor(
                                        R.color.down_green);
                            }
                        } else if (pBar.close >= pBar.open) {
                            if (!activity.hkMarketColorRedUp) {
                                barColor = getResources().getColor(
                                        R.color.down_green);
                            }

                        } else if (activity.hkMarketColorRedUp) {
                            barColor = getResources().getColor(
                                    R.color.down_green);
                        }
                    } else if (pBar.close >= pBar.open) {
                        if (!activity.globalMarketColorRedUp) {
                            barColor = getResources().getColor(
                                    R.color.down_green);
                        }

                    } else if (activity.globalMarketColorRedUp) {
                        barColor = getResources().getColor(
                                R.color.down_green);
                    }

                    paint.setColor(barColor);

                    float realLeft = left;
                    float realTop = candleBottom - barHeight * yScale;
                    float realRight = left + candleWidth;
                    float realBottom = candleBottom - barBottom;
                    canvas.drawRect(realLeft, realTop, realRight,
                            realBottom, paint);
                    // The wick is a stroked line through the candle centre from high to low, in
                    // the body colour.
                    paint.setStyle(Paint.Style.STROKE);

                    float start = pBar.high;
                    float end = pBar.low;
                    canvas.drawLine(left + candleWidth / 2.0F,
                            candleBottom - (start - yMin) * yScale, left
                                    + candleWidth / 2.0F, candleBottom
                                    - (end - yMin) * yScale, paint);
                    // The first visible bar is always drawn at x 0, whatever part of it lies
                    // before scrollOffset.
                    left += candleWidth + candleGap;
                }

                // The averages use a separate anti-aliased paint; this.paint keeps the last bar
                // colour until the cursor code sets it.
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(getResources().getColor(R.color.ma5));
                paint.setStyle(Paint.Style.STROKE);
                left = 0f;
                float step = candleWidth + candleGap;
                List<Float> MA5Data = new ArrayList<Float>();
                Iterator<PriceBar> ma5Iterator = visibleData.iterator();
                while (ma5Iterator.hasNext()) {
                    PriceBar pBar = ma5Iterator.next();
                    Float value = pBar.ma5;
                    MA5Data.add(value);
                }

                // Each average is a smoothed path: a quadratic curve with each inner point as
                // control and the midpoint to the next point as end, then a straight line to the
                // last point. With three values: move to (0, y0), curve via (step, y1) to (1.5
                // step, midway between y1 and y2), line to (2 step, y2). A single value draws
                // nothing.
                if (MA5Data.size() != 0) {
                    Path MA5Path = new Path();
                    float startY = candleBottom
                            - (MA5Data.get(0) - yMin) * yScale;
                    MA5Path.moveTo(0f, startY);
                    int ma5Index = 1;
                    for (; ma5Index < MA5Data.size() - 1; ma5Index++) {
                        left += step;
                        float nextLeft = left + step;
                        float pointY = candleBottom
                                - (MA5Data.get(ma5Index) - yMin) * yScale;
                        float midX = (nextLeft + left) / 2.0f;
                        float midY = (candleBottom
                                - (MA5Data.get(ma5Index + 1) - yMin) * yScale + pointY) / 2.0F;
                        MA5Path.quadTo(left, pointY, midX, midY);
                    }

                    // After the loop the index is size minus 1 when there are at least two values,
                    // so this adds the final segment.
                    if (MA5Data.size() > ma5Index) {
                        MA5Path.lineTo(left + step, candleBottom
                                - (MA5Data.get(ma5Index) - yMin) * yScale);
                    }

                    canvas.drawPath(MA5Path, paint);
                    // MA10 and MA20 lists come from the same visible bars as MA5, so the size
                    // check above also protects their get(0).
                    paint.setColor(getResources().getColor(R.color.ma10));
                    paint.setStyle(Paint.Style.STROKE);
                    left = 0f;
                    step = candleWidth + candleGap;
                    List<Float> MA10Data = new ArrayList<Float>();
                    Iterator<PriceBar> ma10Iterator = visibleData
                            .iterator();
                    while (ma10Iterator.hasNext()) {
                        PriceBar pBar = ma10Iterator.next();
                        Float value = pBar.ma10;
                        MA10Data.add(value);
                    }

                    Path MA10Path = new Path();
                    float MA10_startY = candleBottom
                            - (MA10Data.get(0) - yMin) * yScale;
                    MA10Path.moveTo(0f, MA10_startY);

                    int ma10Index = 1;
                    for (; ma10Index < MA10Data.size() - 1; ma10Index++) {
                        left += step;
                        float nextLeft = left + step;
                        float pointY = candleBottom
                                - (MA10Data.get(ma10Index) - yMin)
                                * yScale;
                        float midX = (nextLeft + left) / 2.0F;
                        float midY = (candleBottom
                                - (MA10Data.get(ma10Index + 1) - yMin)
                                * yScale + pointY) / 2.0F;
                        MA10Path.quadTo(left, pointY, midX, midY);
                    }

                    if (MA10Data.size() > ma10Index) {
                        MA10Path.lineTo(left + step, candleBottom
                                - (MA10Data.get(ma10Index) - yMin)
                                * yScale);
                    }

                    canvas.drawPath(MA10Path, paint);
                    paint.setColor(getResources().getColor(R.color.ma20));
                    paint.setStyle(Paint.Style.STROKE);
                    left = 0f;
                    step = candleWidth + candleGap;
                    List<Float> MA20Data = new ArrayList<Float>();
                    Iterator<PriceBar> ma20Iterator = visibleData
                            .iterator();
                    while (ma20Iterator.hasNext()) {
                        PriceBar pBar = ma20Iterator.next();
                        Float value = pBar.ma20;
                        MA20Data.add(value);
                    }

                    Path MA20Path = new Path();
                    float ma20_startY = candleBottom
                            - (MA20Data.get(0) - yMin) * yScale;
                    MA20Path.moveTo(0f, ma20_startY);
                    int ma20Index = 1;
                    for (; ma20Index < MA20Data.size() - 1; ma20Index++) {
                        left += step;
                        float nextLeft = left + step;
                        float pointY = candleBottom
                                - (MA20Data.get(ma20Index) - yMin)
                                * yScale;
                        float midX = (nextLeft + left) / 2.0F;
                        float midY = (candleBottom
                                - (MA20Data.get(ma20Index + 1) - yMin)
                                * yScale + pointY) / 2.0F;
                        MA20Path.quadTo(left, pointY, midX, midY);
                    }

                    if (MA20Data.size() > ma20Index) {
                        MA20Path.lineTo(left + step, candleBottom
                                - (MA20Data.get(ma20Index) - yMin)
                                * yScale);
                    }

                    canvas.drawPath(MA20Path, paint);
                }

                // Volume is drawn after the averages, so its bars cover any line that reaches the
                // bottom band.
                if (showVolume) {
                    drawVolume(canvas, visibleData);
                }

                // The cursor is a black full-height line at cursorX, drawn last so it stays on
                // top.
                Paint cursorPaint = this.paint;
                int cursorColor = getResources().getColor(R.color.black);
                cursorPaint.setColor(cursorColor);
                float cursorStartX = cursorX;
                float cursorStartY = 0.0F;
                float cursorStopX = cursorX;
                float cursorStopY = viewHeight;
                canvas.drawLine(cursorStartX, cursorStartY,
                        cursorStopX, cursorStopY, cursorPaint);
                super.onDraw(canvas);
            }
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            // With no data every event is refused, so the rest of the gesture is not delivered to
            // the view.
            boolean touched = false;
            if (data != null) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    touched = true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The down position is the reference for the drag test; lastTouchX stays 0
                    // until the first move.
                    downX = event.getX();
                    touched = true;
                }

                // Lifting clears the move position so the next gesture starts fresh; a lift
                // without a drag moves the cursor to the tapped candle.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTouchX = 0f;
                    lastTouchY = 0f;
                    if (!dragged) {
                        cursorX = snapToCandle(event.getX());
                        invalidate();
                        refreshHeader();
                    }
                    dragged = false;
                    touched = true;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    // The first move of a gesture only records its position, since there is no
                    // earlier point to compare.
                    if (lastTouchX != 0) {
                        // dragging below the top strip scrolls, inside it moves the cursor
                        if ((lastTouchY > 70) && (y > 70)) {
                            // Dragging right lowers the offset and shows earlier bars; before the
                            // first layout viewportWidth is 0 and the offset is left alone.
                            float delta = x - lastTouchX;
                            if (viewportWidth != 0) {
                                scrollOffset -= delta;
                                clampScrollOffset();
                            }

                            invalidate();
                            refreshHeader();
                        }

                        // A drag within the top 70 pixels moves the cursor to the candle under the
                        // finger; a move crossing the 70 line does neither.
                        if ((lastTouchY <= 70) && (y <= 70)) {
                            cursorX = snapToCandle(x);
                            refreshHeader();
                            invalidate();
                        }

                        // Moving more than 5 pixels from the down point or from the previous move
                        // counts as a drag, so the lift will not move the cursor.
                        if ((Math.abs(x - downX) > 5f)
                                || (Math.abs(x - lastTouchX) > 5f)) {
                            touched = true;
                        } else
                            touched = false;

                        dragged = touched;
                    }
                    // The position is stored on every move, the first included, so later moves
                    // compare against it.
                    lastTouchX = x;
                    lastTouchY = y;
                    touched = true;
                }
            }
            return touched;
        }

        /**
         * Steps the cursor one candle per accepted trackball move and pages the view when the
         * cursor is already at an edge.
         */
        @Override
        public final boolean onTrackballEvent(MotionEvent event) {
            boolean handled = false;
            if (data != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackballActive = true;
                    handled = true;
                } else {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        trackballActive = false;
                    } else if (MotionEvent.ACTION_MOVE == event
                            .getAction()) {
                        if (trackballActive) {
                            return true;
                        }

                        // Moves within 200 ms of the last accepted event are dropped without
                        // updating lastTrackballTime.
                        if (event.getEventTime() - lastTrackballTime < 200L) {
                            return true;
                        }

                        // A pause of more than 200 ms since the previous move clears the summed
                        // motion.
                        if (event.getEventTime() - trackballTimeStamp > 200) {
                            trackballDx = 0f;
                            trackballDy = 0f;
                        }

                        trackballTimeStamp = event.getEventTime();
                        trackballDx += event.getX();
                        trackballDy += event.getY();
                        float candleStep = candleWidth + candleGap;
                        float snapX;

                        // Summed motion past 0.15 either way is needed to move; smaller motion is
                        // reported as handled with no change.
                        if (trackballDx < -0.15f) {
                            snapX = snapToCandle(cursorX - candleStep);
                            // cursor already at the left edge: page the view left
                            if (snapX == cursorX) {
                                // Paging left moves one viewport back; unless the offset reached 0
                                // the cursor is pushed a viewport right, which snapToCandle pulls
                                // back to the last slot, so the cursor lands on the right edge of
                                // the new page.
                                scrollOffset -= viewportWidth;
                                clampScrollOffset();
                                if (scrollOffset != 0) {
                                    cursorX += viewportWidth;
                                }
                            } else {
                                cursorX -= candleStep;
                            }

                            cursorX = snapToCandle(cursorX);
                            invalidate();
                            refreshHeader();
                        } else {
                            if (!(trackballDx > 0.15f))
                                return true;

                            snapX = snapToCandle(cursorX + candleStep);
                            // cursor already at the right edge: page the view right
                            if (snapX == cursorX) {
                                // Paging right moves one viewport on; unless the end was reached
                                // the cursor is pushed a viewport left, which snapToCandle raises
                                // to the first candle's centre.
                                scrollOffset += viewportWidth;
                                clampScrollOffset();
                                if (scrollOffset != getContentWidth()
                                        - viewportWidth) {
                                    cursorX -= viewportWidth;
                                }
                            } else {
                                cursorX += candleStep;
                            }

                            cursorX = snapToCandle(cursorX);
                            invalidate();
                            refreshHeader();
                        }
                    }

                    // Press, release and stepped moves all reset the throttle time.
                    lastTrackballTime = event.getEventTime();
                    handled = true;
                }
            }

            return handled;
        }
    }
}
