/*
 * Holds a mutable description of an action entry: display text, icon name, flags, a key and the
 * class the action targets.
 */
package com.calvinor.android.smartstock.model;

public final class ActionSpec {

	public String title;
	public String summary;
	public String action;
	public String iconName;
	public boolean hidden;
	public String key;
	public boolean required;
	public boolean checked;

	public Class targetClass;

	public ActionSpec() {

	}

	public ActionSpec(String action, Class cls) {
		this.action = action;
		this.targetClass = cls;
	}
	
}
