/*
 * Maps a string key to a set of alarms; Alarm.equals limits each set to one alarm per symbol and
 * type.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class Alarms extends HashMap<String, HashSet<Alarm>> implements Serializable {

    private static final long serialVersionUID = 5070086775919542451L;

}
