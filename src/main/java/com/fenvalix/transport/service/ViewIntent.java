/*
 * Starts a view intent for a URL.
 */
package com.fenvalix.transport.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ViewIntent {

	/**
	 * Opens the URL in whatever the system offers for it.
	 */
	public static void url(Context context, String url) {
		// If no installed app handles the URI, startActivity throws ActivityNotFoundException,
		// which reaches the caller.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
