/*
 * Tap action that ignores its arguments and asks the inherited baseActivity, the ReaderActivity
 * passed to the constructor, to show its menu panel.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.inreader.InReaderAction;
import com.misaza.reader.page.service.ReaderService;

/**
 * Opens the reader menu; run with the tapped point, which the menu does not need.
 */
public class MenuShowPanelAction extends InReaderAction {

	public MenuShowPanelAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}

	@Override
	public void run(Object... objects) {
		baseActivity.showMenuPanel();
	}
}
