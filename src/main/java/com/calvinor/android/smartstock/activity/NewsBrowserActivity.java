/*
 * Pages through a list of news items received in the intent, loading each item's URL into a
 * WebView. showItem is the single place that moves position: it bounds-checks the index, then
 * updates the title, the "n/total" counter, the enabled state of both buttons and the page. The
 * previous and next buttons call it with position minus or plus one. The menu reloads the page or
 * shares the current item's title and URL through a chooser.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.model.NewsItem;

import java.util.List;

/**
 * Shows the page of one news item of a list (extras "news", the list, and "position", the chosen
 * item), with buttons to the previous and next item of the list.
 */
public class NewsBrowserActivity extends BaseActivity {

    List<NewsItem> news;
    int position;
    WebView webView;
    Button previousButton;
    Button nextButton;
    TextView pageText;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "news" extra the list stays null and showItem returns at once, leaving an
        // empty page.
        news = (List<NewsItem>) getIntent().getSerializableExtra("news");
        // Defaults to the first item when no position is given.
        position = getIntent().getIntExtra("position", 0);

        setContentView(R.layout.news_browser);
        setupHeader(true);

        webView = (WebView) findViewById(R.id.webView);
        // Links of a page open in this view too, and the loading indicator follows the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }
        });
        pageText = (TextView) findViewById(R.id.pageText);
        previousButton = (Button) findViewById(R.id.button_previous);
        nextButton = (Button) findViewById(R.id.button_next);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItem(position - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItem(position + 1);
            }
        });

        showItem(position);
    }

    /**
     * Loads the item at index into the page; an index outside the list does nothing.
     */
    final void showItem(int index) {
        // The check runs before position is touched, so a press past either end keeps the current
        // item.
        if (news == null || index < 0 || index >= news.size()) {
            return;
        }
        position = index;
        NewsItem item = news.get(index);
        setTitle(item.getTitle());
        // The counter is one-based: index 2 of a five-item list shows "3/5", and on index 4 the
        // next button is disabled.
        pageText.setText((index + 1) + "/" + news.size());
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < news.size() - 1);
        webView.loadUrl(item.getUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Reloads only the current page; position and the list stay as they are.
            webView.reload();
            return true;
        }
        // Sharing needs a list and a position inside it; an empty list fails the check because
        // position 0 is not below size 0.
        if (item.getItemId() == R.id.menu_share && news != null && position < news.size()) {
            NewsItem newsItem = news.get(position);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, newsItem.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_news_text, newsItem.getTitle(), newsItem.getUrl()));
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
