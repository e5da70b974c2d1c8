/*
 * A plain HashMap: one note per symbol, a second put replaces the first, and a missing symbol
 * gives null.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Maps a symbol to the user's note text for it.
 */
public class Notes extends HashMap<String, String> implements Serializable {

    private static final long serialVersionUID = 1L;

}
