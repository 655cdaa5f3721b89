package com.app.base.service.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.PageStarterService:
 * starts another activity from an activity, with extras.
 */
public class PageStarterService {

	private final Activity activity;

	public PageStarterService(Activity activity) {
		this.activity = activity;
	}

	public void nextPage(Class<?> page, Bundle extras) {
		Intent intent = new Intent(activity, page);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
}
