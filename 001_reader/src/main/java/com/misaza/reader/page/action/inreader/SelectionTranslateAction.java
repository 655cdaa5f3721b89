/*
 * Does nothing when run, since run has an empty body; visibility and enablement come from the
 * inherited rules.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SelectionTranslateAction extends InReaderAction {

	public SelectionTranslateAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}

	@Override
	public void run(Object... objects) {	
	}

}
