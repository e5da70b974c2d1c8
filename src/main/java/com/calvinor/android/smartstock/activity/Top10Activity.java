/*
 * Shows one market's top 10 lists as a sectioned list. A type button or the refresh item calls
 * selectType, which marks the chosen button, clears the list and starts a Top10Task. The task
 * reports through handler. A result message reaches showResult only if its type still matches the
 * field type. showResult splits each record into rows and wraps them in a RowAdapter, which colors
 * the change percent by the sign of the change.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.asynctask.Top10Task;
import com.calvinor.android.smartstock.utils.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Top 10 lists of one market (types ha/sa/hb/sb: Shanghai/Shenzhen A and B shares; hk: Hong
 * Kong): risers, fallers and top by turnover, from the three records Top10Task hands over in
 * that order. Each record holds rows split by "^", each row the fields
 * code~name~price~change~change%~turnover (in 10 000s).
 */
public class Top10Activity extends BaseActivity {

    /**
     * TYPES and TYPE_BUTTONS are matched by index, so both must keep the same length and order.
     */
    static final String[] TYPES = { "ha", "sa", "hb", "sb", "hk" };
    static final int[] TYPE_BUTTONS = { R.id.top10_ha, R.id.top10_sa, R.id.top10_hb, R.id.top10_sb, R.id.top10_hk };
    /**
     * Index i titles the i-th record of a result; records past the third are not shown.
     */
    static final int[] SECTION_TITLES = { R.string.top10_rise, R.string.top10_fall, R.string.top10_deal };

    /**
     * The type currently shown. handler compares each result against it and drops results from a
     * task started for an earlier choice.
     */
    String type = "ha";
    ListView listView;
    int upColor;
    int downColor;
    int plainColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top10);
        setupHeader(true);

        // One TypedValue is reused, so each color is read before the next resolveAttribute
        // overwrites it. Only resourceId is read, so the attributes must point at color resources.
        TypedValue color = new TypedValue();
        getTheme().resolveAttribute(R.attr.up_red, color, true);
        upColor = getResources().getColor(color.resourceId);
        getTheme().resolveAttribute(R.attr.down_green, color, true);
        downColor = getResources().getColor(color.resourceId);
        getTheme().resolveAttribute(R.attr.plain_black, color, true);
        plainColor = getResources().getColor(color.resourceId);

        listView = (ListView) findViewById(R.id.list);
        for (int i = 0; i < TYPES.length; i++) {
            // A final copy per iteration, since the anonymous listener can capture only final
            // locals.
            final String buttonType = TYPES[i];
            findViewById(TYPE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(buttonType);
                }
            });
        }
        selectType(type);
    }

    final void selectType(String type) {
        this.type = type;
        for (int i = 0; i < TYPES.length; i++) {
            // The chosen type's button is disabled and all others are enabled; picking "sa"
            // disables only the second button.
            findViewById(TYPE_BUTTONS[i]).setEnabled(!TYPES[i].equals(type));
        }
        // Clears the old list so stale rows don't show while the new task runs.
        listView.setAdapter(null);
        new Top10Task(this, handler, type).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top10, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            selectType(type);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void showResult(Top10Task.Top10Result result) {
        SectionedAdapter sections = new SectionedAdapter(this);
        for (int i = 0; i < result.results.size() && i < SECTION_TITLES.length; i++) {
            List<String[]> rows = new ArrayList<String[]>();
            // String.split drops trailing empty pieces, so a record ending in "^" adds no empty
            // row.
            for (String row : result.results.get(i).split("\\^")) {
                String[] fields = row.split("~");
                // Rows with fewer than six fields, such as a lone code, are dropped, so getView
                // can read fields[0] to fields[5] without bounds checks.
                if (fields.length >= 6) {
                    rows.add(fields);
                }
            }
            sections.addSection(getString(SECTION_TITLES[i]), new RowAdapter(this, rows));
        }
        listView.setAdapter(sections);
    }

    final class RowAdapter extends ArrayAdapter<String[]> {

        RowAdapter(Context context, List<String[]> rows) {
            super(context, R.layout.top_10_item, rows);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v = view;
            // Recycled rows are reused as they are; every field below is set again, so no old
            // value carries into a new row.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.top_10_item, parent, false);
            }
            String[] fields = getItem(position);
            ((TextView) v.findViewById(R.id.name)).setText(fields[1]);
            ((TextView) v.findViewById(R.id.symbol)).setText(fields[0]);
            ((TextView) v.findViewById(R.id.price)).setText(fields[2]);
            TextView marginPct = (TextView) v.findViewById(R.id.marginPct);
            marginPct.setText(fields[4] + "%");
            ((TextView) v.findViewById(R.id.value)).setText(fields[5] + getString(R.string.unit_wan));
            // The color follows the sign of the absolute change in fields[3], not the percentage
            // shown. "-0.12" gives downColor; text that is not a number stays 0 and gives
            // plainColor.
            float change = 0;
            try {
                change = Float.parseFloat(fields[3]);
            } catch (NumberFormatException e) {
            }
            marginPct.setTextColor(change > 0 ? upColor : change < 0 ? downColor : plainColor);
            return v;
        }
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1999:
                    setLoading(true);
                    break;
                case 11000:
                    Top10Task.Top10Result result = (Top10Task.Top10Result) msg.obj;
                    if (result.type.equals(type)) {
                        showResult(result);
                    }
                    break;
                case 11002:
                    setLoading(false);
                    break;
            }
        }
    };
}
