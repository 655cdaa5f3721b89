/*
 * Single-value enum whose int is read through getValue; UNSPECIFIED lets the system choose the
 * orientation.
 */
package com.misaza.reader.page;

import android.content.pm.ActivityInfo;

/**
 * 屏幕方向，取值与 ActivityInfo.SCREEN_ORIENTATION_* 相同，可直接交给 setRequestedOrientation。
 */
public enum ScreenOrientation {
	UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	final int value;

	ScreenOrientation(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
