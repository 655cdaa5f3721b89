/*
 * Running it only clears the current text selection through the reader service's final view;
 * enablement is left to the inherited rules.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SelectionBaiduSearchAction extends InReaderAction {

	public SelectionBaiduSearchAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}
	
	@Override
	public void run(Object... objects) {		

		readerService.getReaderServiceFinal().clearSelection();		
	}
}
