/*
 * Captures the display's density once, at construction, and exposes the last built instance
 * through a static accessor.
 */
package com.misaza.reader.service;

import android.content.Context;

/**
 * Facts about the device's display, taken when the application starts. ReaderApplication builds
 * the one instance; Instance() returns it.
 */
public class AndroidResource {
	private static AndroidResource instance;
	private final int displayDPI;

	public AndroidResource(Context context) {
		displayDPI = context.getResources().getDisplayMetrics().densityDpi;
		// Instance() returns null until this constructor has run, and after that it returns the
		// most recently built instance.
		instance = this;
	}

	public static AndroidResource Instance() {
		return instance;
	}

	/**
	 * Dots per inch of the display, e.g. 480 on an xxhdpi screen.
	 */
	public int getDisplayDPI() {
		return displayDPI;
	}
}
