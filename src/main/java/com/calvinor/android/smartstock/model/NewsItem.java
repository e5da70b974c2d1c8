/*
 * Holds the four strings exactly as passed, nulls included. Only the constructor sets them here,
 * though the package-private fields stay writable from the same package. The getters are final, so
 * subclasses can't change what they return.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;

/**
 * One news article: its title, short description, page address and date, as the news services
 * give them.
 */
public class NewsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    String title;

    String description;

    String url;

    String date;

    public NewsItem(String title, String description, String url, String date) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.date = date;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getUrl() {
        return url;
    }

    public final String getDate() {
        return date;
    }
}
