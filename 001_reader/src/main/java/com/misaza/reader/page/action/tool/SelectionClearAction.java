/*
 * Three calls in order: any open popup is hidden, the selection in the reader's text state is
 * dropped, and the page is repainted so the highlight goes away.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.service.ReaderService;

/**
 * Clears the text selection, closing the active panel as a tap on the page does, and repaints
 * the page.
 */
public class SelectionClearAction extends ToolAction {

	public SelectionClearAction(ReaderService readerService) {
		super(readerService);
	}

	@Override
	public void run(Object... objects) {
		readerService.hideActivePopup();
		readerService.getReaderServiceFinal().clearSelection();
		readerService.getContentReadInterface().repaint();
	}
}
