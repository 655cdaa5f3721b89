package com.app.base.service.android;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.ToastService: shows a
 * short toast message.
 */
public class ToastService {

	private final Context context;

	public ToastService(Context context) {
		this.context = context;
	}

	public void showMsg(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
