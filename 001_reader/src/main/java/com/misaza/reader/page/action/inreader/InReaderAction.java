/*
 * Adds a ReaderActivity to ToolAction so that subclasses can open panels and start activities. The
 * no-argument constructor leaves the activity null and does not pass a service to the parent.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.tool.ToolAction;
import com.misaza.reader.page.service.ReaderService;

public abstract class InReaderAction extends ToolAction{

	protected final ReaderActivity baseActivity;
	
	public InReaderAction(){
		this.baseActivity = null;
	}
	public InReaderAction(ReaderActivity readerActivity, ReaderService readerService) {
		super(readerService);
		this.baseActivity = readerActivity;
	}
}
