package com.calvinor.android.common;

import java.io.Serializable;

/**
 * 
 * An entity holding the data of a push message
 * 
 * @hide
 */
public class PushMessage implements Serializable {

	/**
	 * Fields are serialized by name; renaming them breaks messages already stored or sent.
	 */
	private static final long serialVersionUID = 1L;
	String title;
	String desc;
	String url;
	int sequence;
	long create_time;
	long expire_time;

}
