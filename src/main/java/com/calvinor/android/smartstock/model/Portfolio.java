package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Named list of positions; getPositions returns the live list, so adding or removing there changes
 * the portfolio itself, and the name stays null until setName.
 */
public class Portfolio implements Serializable {

    private static final long serialVersionUID = 3557261516073967494L;

    private String name;

    private List<Position> positions = new ArrayList<Position>();

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final List<Position> getPositions() {
        return positions;
    }

}
