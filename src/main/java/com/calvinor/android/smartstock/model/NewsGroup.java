package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Titled group of news items; getItems returns the live list, which starts empty, so callers add
 * items directly.
 */
public class NewsGroup implements Serializable {

    public NewsGroup() {
    }

    public NewsGroup(String title) {
        super();
        this.title = title;
    }

    String title;

    List<NewsItem> items = new ArrayList<NewsItem>();

    public final String getTitle() {
        return title;
    }

    public final List<NewsItem> getItems() {
        return items;
    }

}
