/*
 * Adds nothing to ArrayList but a serialVersionUID, so groups keep list order and allow
 * duplicates.
 */
package com.calvinor.android.smartstock.model;

import java.util.ArrayList;

/**
 * The news of a symbol: its groups, one per source, in the order the news service lists them.
 */
public class News extends ArrayList<NewsGroup> {

    private static final long serialVersionUID = 1L;

}
