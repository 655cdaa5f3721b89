/*
 * Base of the reader's popup panels. It holds the id, the reader service and, once they are set,
 * the root layout and popup service. Building, refreshing, showing and hiding are left to
 * subclasses.
 */
package com.misaza.reader.page.ui.popup;

import android.widget.RelativeLayout;

import com.misaza.reader.page.service.ReaderService;

/**
 * A panel known to the reader by its id. The constructor registers it with the reader's popup
 * service, so callers may drop the reference and look it up by id later.
 */
public abstract class AbstractPopupPanel {

	private final String id;
	protected final ReaderService readerService;
	/**
	 * Null until setPanelInfo is called; the subclasses' init inflates into it.
	 */
	protected volatile RelativeLayout rootView;
	/**
	 * Null until setPopupService is called.
	 */
	protected PopupService popupService;

	public AbstractPopupPanel(String id, ReaderService readerService) {
		this.id = id;
		this.readerService = readerService;
		readerService.putPopup(id, this);
	}

	/**
	 * The very string given to the constructor.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The layout the panel inflates its window into.
	 */
	public void setPanelInfo(RelativeLayout rootView) {
		this.rootView = rootView;
	}

	public void setPopupService(PopupService popupService) {
		this.popupService = popupService;
	}

	/**
	 * Builds the panel's window; subclasses call it after setPanelInfo.
	 */
	public abstract void init();

	public abstract void update();

	public abstract void show_();

	public abstract void hide_();

	public abstract boolean getShowStatus();
}
