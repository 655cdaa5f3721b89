/*
 * Opens the note panel for a TextStress passed as the first argument. isEnabled is fixed to true,
 * and an empty argument list does nothing.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;

/**
 * 显示批注信息
 */
public class NoteShowPanelAction extends InReaderAction {

	public NoteShowPanelAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void run(Object... objects) {		

		if (objects.length == 0)
			return;
		
		TextStress stress=(TextStress)objects[0];
		baseActivity.showNotePanel(stress);
	}
}
