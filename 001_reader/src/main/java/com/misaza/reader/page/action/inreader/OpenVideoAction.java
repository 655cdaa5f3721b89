/*
 * Handles a single TextVideoElement by walking the known video MIME types in order and looking
 * each one up in the element's Sources map.
 */
package com.misaza.reader.page.action.inreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.misaza.reader.common.MimeType;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.struct.element.TextVideoElement;

public class OpenVideoAction extends InReaderAction {

	public OpenVideoAction(ReaderActivity readActivity, ReaderService readerService) {
		
		super(readActivity, readerService);
	}

	public void run(Object... objects) {		

		// Requires exactly one argument, and it must be a video element; any other argument shape
		// returns at once.
		if (!(objects.length == 1 && objects[0] instanceof TextVideoElement)) {
			return;
		}
		
		final TextVideoElement videoElement = (TextVideoElement) objects[0];
		String mimeName;
		String url;
		boolean wrongApp = false;
		// Types without a source are skipped. The first type that has one ends the method through
		// the return below, so later types are not tried.
		for (MimeType type : MimeType.TYPES_VIDEO) {
			mimeName = type.toString();
			url = videoElement.Sources.get(mimeName);
			if (url == null) {
				continue;
			}

				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The source is only checked for presence; no path is taken from it, so nothing is launched.
				final String path = null;
				if (path == null) {
					return;
				}
				
				intent.setDataAndType(Uri.parse(path), mimeName);
				try {
					baseActivity.startActivity(intent);
					return;
				} catch (ActivityNotFoundException e) {
					wrongApp = true;
				}
		}
	}
}
