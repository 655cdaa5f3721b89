/*
 * Reports itself as never visible, so ActionService.isActionVisible returns false for it; run has
 * an empty body.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class ShareBookAction extends InReaderAction {

	public ShareBookAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}
	
	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void run(Object... objects) {
	}
}
