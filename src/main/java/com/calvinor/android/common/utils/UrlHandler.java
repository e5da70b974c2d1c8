/*
 * Passes non-web links and e-mail drafts to other apps through ACTION_VIEW and ACTION_SEND
 * intents.
 */
package com.calvinor.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands links to other applications.
 */
public final class UrlHandler {

	private UrlHandler() {
	}

	/**
	 * Web pages (http, https) are left to the caller. Any other link (market:, tel:, mailto:,
	 * sms: ...) is offered to the application that views it.
	 * 
	 * @return true when another application took the url
	 */
	public static boolean handleUrl(Activity activity, String url) {
		if (url == null) {
			return false;
		}
		// Lower-casing makes "HTTP:" and "Https:" count as web pages too.
		String lower = url.toLowerCase();
		if (lower.startsWith("http:") || lower.startsWith("https:")) {
			return false;
		}
		try {
			// Without a resolvable scheme or an app for it, startActivity throws; the catch turns
			// that into false so the caller can deal with the url itself.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the user's mail application with a message to "to" (and "cc" when not empty).
	 */
	public static void sendEmail(Context context, String subject, String body,
			String to, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle e-mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		// A null or empty cc is left out rather than sent as an empty address.
		if (!StringUtils.isEmpty(cc)) {
			intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			// The chooser takes the subject as its title; if no app can take the intent, the draft
			// is dropped without notice.
			context.startActivity(Intent.createChooser(intent, subject));
		} catch (Exception e) {
		}
	}
}
