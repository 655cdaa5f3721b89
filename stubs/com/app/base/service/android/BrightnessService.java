package com.app.base.service.android;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.BrightnessService:
 * sets the brightness of an activity's window.
 */
public class BrightnessService {

	private final Activity activity;

	public BrightnessService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * percent runs from 0 to 100 and becomes the window's screenBrightness (0 to 1).
	 */
	public void setBrightness(int percent) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.screenBrightness = percent / 100f;
		window.setAttributes(params);
	}
}
