package com.misaza.reader.page;

import android.app.Application;
import android.content.Context;

import com.misaza.reader.service.AndroidResource;

public class ReaderApplication extends Application
{
	static {
		// ReaderService calls the engine's natives from its constructor on, so the library is
		// loaded with the application class, before any reader exists.
		System.loadLibrary("BaseData");
	}

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static application context, available once onCreate has run; ReaderActivity reads it
		// when building the config service.
		context = this;
		new AndroidResource(this);
	}
	
	public static Context getContext(){
		return context;
	}
}
