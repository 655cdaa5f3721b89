/*
 * Starts the activity's search request; isVisible is true only once the reader service holds a
 * book model.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SearchAction extends InReaderAction {

	public SearchAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}

	@Override
	public boolean isVisible() {
		return readerService.bookModel != null;
	}
	
	@Override
	public void run(Object... objects) {
		baseActivity.onSearchRequested();
	}
}
