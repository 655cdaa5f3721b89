package com.app.base.service.android;

import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.AndroidSystemService:
 * brand, model, language and OS version of the device.
 */
public class AndroidSystemService {

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
