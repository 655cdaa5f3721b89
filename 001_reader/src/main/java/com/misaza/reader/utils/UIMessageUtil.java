/*
 * Both overloads end in a long toast posted to the main looper; the key overload first resolves
 * its text from the string resources.
 */
package com.misaza.reader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows error messages to the user. They may be sent from any thread; they are shown on the UI
 * thread.
 */
public final class UIMessageUtil {

	private UIMessageUtil() {
	}

	public static void showErrorMessage(final Context context, final String message) {
		// Posting returns at once, so the caller never waits for the toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The message is the string resource named key, with arg in place of its %s, e.g.
	 * "fileNotFound" and a path.
	 */
	public static void showErrorMessage(Context context, String key, String arg) {
		// The id is looked up by name at run time; an unknown key gives id 0.
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		showErrorMessage(context, context.getString(id, arg));
	}
}
