package com.app.base.service.android;

import android.content.Context;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.AndroidAppService:
 * resolves layout, id and drawable names to resource ids at run time in the context's package,
 * so that no R class is needed. An unknown name gives 0.
 */
public class AndroidAppService {

	private final Context context;

	public AndroidAppService(Context context) {
		this.context = context;
	}

	public int getLayoutResource(String name) {
		return getResource(name, "layout");
	}

	public int getIdResource(String name) {
		return getResource(name, "id");
	}

	public int getDrawableResource(String name) {
		return getResource(name, "drawable");
	}

	private int getResource(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
