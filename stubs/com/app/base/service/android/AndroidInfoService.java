package com.app.base.service.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.view.WindowManager;

import com.app.base.common.util.Size;
import com.app.base.exception.DeviceException;

import java.io.File;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.AndroidInfoService:
 * screen size and density of the device, and the directory for downloaded files.
 */
public class AndroidInfoService {

	/**
	 * The full window size in pixels, system bars included.
	 */
	public Size getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
		return new Size(bounds.width(), bounds.height());
	}

	public float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The app's download directory, created when missing; the path ends with a file separator so
	 * that file names can be appended to it.
	 */
	public String getDownLoadPath(Context context) throws DeviceException {
		File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (directory == null) {
			directory = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		}
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new DeviceException("No download directory: " + directory);
		}
		return directory.getAbsolutePath() + File.separator;
	}
}
