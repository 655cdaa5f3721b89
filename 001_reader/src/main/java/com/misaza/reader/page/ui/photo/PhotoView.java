/*
 * Subclasses the PhotoView library's zoomable view, adding only a constructor that passes the
 * context on.
 */
package com.misaza.reader.page.ui.photo;

import android.content.Context;

/**
 * The zoomable image view of the image viewer: the PhotoView library's view under the reader's
 * name.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}
}
