/*
 * Base for actions that need only ReaderService. Subclasses reach it through the protected final
 * readerService field, set once in the constructor.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.action.Action;
import com.misaza.reader.page.service.ReaderService;

/**
 * An action that works on the open reader through its service.
 */
public abstract class ToolAction extends Action {

	/**
	 * Null when built with the no-argument constructor.
	 */
	protected final ReaderService readerService;

	/**
	 * Subclasses built this way must not use readerService.
	 */
	protected ToolAction() {
		this.readerService = null;
	}

	public ToolAction(ReaderService readerService) {
		this.readerService = readerService;
	}
}
