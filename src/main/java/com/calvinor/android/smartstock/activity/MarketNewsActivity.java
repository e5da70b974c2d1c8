/*
 * Loads the market news group through NewsGroupTask, which reports back through a Handler, and
 * lists its items. The first load happens in onResume, and later returns to the screen reuse the
 * list already loaded; the menu's refresh always reloads. A tapped row passes the whole list and
 * its position to NewsBrowserActivity, which pages through it.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.adapter.MarketNewsAdapter;
import com.calvinor.android.smartstock.asynctask.NewsGroupTask;
import com.calvinor.android.smartstock.model.NewsGroup;
import com.calvinor.android.smartstock.model.NewsItem;

import java.util.ArrayList;

/**
 * Market news (the news of symbol "1"); a row opens the news browser at that item.
 */
public class MarketNewsActivity extends BaseActivity {

    /**
     * Owned by the screen and shared with MarketNewsAdapter, so each load replaces its contents in
     * place.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    MarketNewsAdapter adapter;
    ListView listView;
    boolean newsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        setupHeader(true);

        adapter = new MarketNewsAdapter(this, newsItems);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle params = new Bundle();
                // The whole list goes along, serialized as an ArrayList, so the browser can page
                // to neighbouring items.
                params.putSerializable("news", newsItems);
                params.putInt("position", position);
                Intent intent = new Intent(MarketNewsActivity.this, NewsBrowserActivity.class);
                intent.putExtras(params);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // newsLoaded is set only when items arrive, so a failed load is tried again on the next
        // resume.
        if (!newsLoaded) {
            loadNews();
        }
    }

    private void loadNews() {
        new NewsGroupTask(this, handler, "1").execute(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            loadNews();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1999 turns the indicator on and 11002 turns it off. 11000 carries a
            // NewsGroup in obj, whose items replace the list. Other codes are ignored.
            switch (msg.what) {
                case 1999:
                    setLoading(true);
                    break;
                case 11000:
                    newsLoaded = true;
                    newsItems.clear();
                    newsItems.addAll(((NewsGroup) msg.obj).getItems());
                    adapter.notifyDataSetChanged();
                    break;
                case 11002:
                    setLoading(false);
                    break;
            }
        }
    };
}
