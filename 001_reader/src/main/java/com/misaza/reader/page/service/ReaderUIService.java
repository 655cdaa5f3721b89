/*
 * Applies the screen brightness stored in the configuration to the given activity, using a new
 * BrightnessService on each call.
 */
package com.misaza.reader.page.service;

import android.app.Activity;

import com.app.base.service.android.BrightnessService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

public class ReaderUIService {
	/** @category (UI)设置软件亮度 */
	public static void setBrightnessCurrentValue(Activity activity) {
		new BrightnessService(activity).setBrightness(ConfigServiceHandler
				.Instance().getScreenBrightness());
	}
}
