/*
 * Holds an index ticker code and display name, with equality and hashing based on the code alone,
 * so a code-only instance can find a full entry in a list.
 */
package com.calvinor.android.smartstock.utils;

public final class StockIndex {
	public String code;
	public String name;
	
	public StockIndex(String code, String name) {
		super();
		this.code = code;
		this.name = name;
	}
	
	/**
	 * The name stays null; this form is used only for lookups, where the code is all that counts.
	 */
	public StockIndex(String code) {
		this.code = code;
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null code gives 31; otherwise the hash is 31 + code.hashCode().
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StockIndex other = (StockIndex) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		return true;
	}
	
	
}
