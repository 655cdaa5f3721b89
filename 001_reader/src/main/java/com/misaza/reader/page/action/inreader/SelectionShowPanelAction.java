/*
 * Opens the selection panel. It is enabled only while the final reader view has a non-empty
 * selection, so checkAndRun skips the panel when nothing is selected.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SelectionShowPanelAction extends InReaderAction {

	public SelectionShowPanelAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}

	@Override
	public boolean isEnabled() {
		return !readerService.getReaderServiceFinal().isSelectionEmpty();
	}
	
	@Override
	public void run(Object... objects) {		

		baseActivity.showSelectionPanel();
	}
}
