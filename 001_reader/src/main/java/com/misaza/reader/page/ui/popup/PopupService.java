/*
 * Registry of popup panels keyed by id that tracks at most one active popup. putPopup stores a
 * panel and links it back to this service. init must then run after registration to hand every
 * panel the root view and initialize it. showPopup always hides the current active popup before
 * showing the requested one.
 */
package com.misaza.reader.page.ui.popup;

import android.widget.RelativeLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PopupService {
	
	/**
	 * A second putPopup with the same id replaces the earlier panel.
	 */
	public final HashMap<String, AbstractPopupPanel> popupMap = new HashMap<String, AbstractPopupPanel>();
	private AbstractPopupPanel activePopup;

	public final Collection<AbstractPopupPanel> popupPanels() {
		// Live view of the map's values, so later registrations appear in it.
		return popupMap.values();
	}
	
	public void init(RelativeLayout rootView) {
		Set<String> keys = popupMap.keySet();
		Iterator<String> iters = keys.iterator();
		while(iters.hasNext()){
			String key = iters.next();
			AbstractPopupPanel popup = popupMap.get(key);
			// The root view is set before init, because panel initialization builds its window
			// inside it.
			popup.setPanelInfo(rootView);
			popup.init();
		}
	}

	public final AbstractPopupPanel getActivePopup() {
		return activePopup;
	}

	public final AbstractPopupPanel getPopupById(String id) {
		return popupMap.get(id);
	}

	public final boolean isActivePopup() {
		return activePopup != null;
	}

	public final void hideActivePopup() {
		if (activePopup != null) {
			activePopup.hide_();
		}
		// Cleared even when no popup was active, so the state ends empty either way.
		clearActivePopup();
	}

	public void clearActivePopup() {
		activePopup = null;
	}

	public final void showPopup(final String popupId) {
		hideActivePopup();
		// An unknown id leaves activePopup null, so after the call nothing counts as active.
		activePopup = popupMap.get(popupId);
		if (activePopup != null) {
			activePopup.show_();
		}
	}

	public void updatePopup() {
		final Collection<AbstractPopupPanel> popupPanels = popupPanels();
		for(AbstractPopupPanel popupPanel : popupPanels) {
			popupPanel.update();
		}
	}
	
	public void putPopup(String id,AbstractPopupPanel popupPanel) {
		popupMap.put(id, popupPanel);
		popupPanel.setPopupService(this);
	}
}
