/*
 * Wraps Html.fromHtml in legacy mode and returns the Spanned text, so entities become characters
 * and tags vanish; null passes straight through.
 */
package com.calvinor.android.text.decoder;

import android.text.Html;

/**
 * Turns text that arrives HTML-encoded (for example news titles such as
 * "A&amp;B &#8220;C&#8221;") into plain text.
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	/**
	 * Decodes named and numeric character entities and drops markup tags.
	 * 
	 * @return the plain text, or null for null
	 */
	public static String decode(String text) {
		if (text == null) {
			return null;
		}
		return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
	}
}
