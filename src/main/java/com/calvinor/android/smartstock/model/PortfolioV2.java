package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Named list of PositionV2 with an id that the constructor sets to a random UUID, so two new
 * portfolios never share an id even with equal names.
 */
public class PortfolioV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private ArrayList<PositionV2> positions = new ArrayList<PositionV2>();

    public PortfolioV2() {
        id = UUID.randomUUID().toString();
    }

    public final ArrayList<PositionV2> getPositions() {
        return positions;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Includes every position through its own toString, which in turn lists all transactions.
        return "PortfolioV2 [id=" + id + ", name=" + name + ", positions=" + positions + "]";
    }

}
