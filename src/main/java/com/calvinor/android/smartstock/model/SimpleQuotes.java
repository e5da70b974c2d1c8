/*
 * Collects quotes keyed by symbol and records when the last update ran and which symbols it
 * covered. Callers read and change the map directly through getItems, and removeNullItems swaps in
 * a new map without null entries.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 多只股票的报价的聚集类
 * 
 */
public class SimpleQuotes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are symbols. Values may be null, and removeNullItems and latestUpdateTimeOf both skip
	 * them.
	 */
	HashMap<String, SimpleQuote> items;
	
	long latestUpdateDate;
	
	/**
	 * Stays null until setLatestUpdateSymboles is called, because the constructor does not create
	 * it.
	 */
	HashSet<String> latestUpdateSymboles;
	
	public SimpleQuotes() {
		super();
		items = new HashMap<String, SimpleQuote>();
	}

	/**
	 * Returns the newest non-zero update time among the quotes whose id is in symboles, or 0 when
	 * none match. It compares quote ids, not map keys, and symboles must be non-null.
	 */
	public final long latestUpdateTimeOf (Collection<String> symboles) {
		long ret = 0;
		Collection<SimpleQuote> quotes = items.values();
		
		if (quotes != null) {
			for (SimpleQuote q : quotes) {
				if (q != null && symboles.contains(q.getId())) {
					long t = q.getUpdateTime();
					if (t != 0) {
						if (ret == 0 || ret < t) {
							ret = t;
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	public final HashMap<String, SimpleQuote> getItems() {
		return items;
	}

	public final void setLatestUpdateDate(long latestUpdateDate) {
		this.latestUpdateDate = latestUpdateDate;
	}

	public final void setLatestUpdateSymboles(HashSet<String> latestUpdateSymboles) {
		this.latestUpdateSymboles = latestUpdateSymboles;
	}

	public final HashSet<String> getLatestUpdateSymboles() {
		return latestUpdateSymboles;
	}

	public final long getLatestUpdateDate() {
		return latestUpdateDate;
	}
	
	/**
	 * Builds a new map instead of removing entries while iterating keySet, which would throw
	 * ConcurrentModificationException. Maps already fetched through getItems keep the old entries.
	 */
	public final void removeNullItems() {
		Set<String> keys = items.keySet();
		HashMap<String, SimpleQuote> tmp = new HashMap<String, SimpleQuote>();
		SimpleQuote quote;
		
		for(String key : keys) {
			quote = items.get(key);
			
			if (quote != null) {
				tmp.put(key, quote);
			}
		}
		
		items = tmp;
	}
}
