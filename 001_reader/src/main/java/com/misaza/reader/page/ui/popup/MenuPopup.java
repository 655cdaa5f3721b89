/*
 * Builds the reader menu from named layout resources and sets up five buttons by their resource
 * ids. The developer service fills the tool bar, and each click is mapped to the matching activity
 * screen or panel.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;

/**
 * The reader menu opened by a tap in the middle of the page: the drawer's catalog, notes and
 * bookmark pages, the text settings, the feedback form, and below them the host's tool bar.
 */
public class MenuPopup extends PopupPanel implements View.OnClickListener {

	public static final String ID = "MenuPopup";

	private AndroidAppService androidAppService;

	/**
	 * Resource ids resolved once the window is inflated; onClick compares the clicked view's id
	 * against them.
	 */
	private int menu_catalogId;
	private int menu_noteId;
	private int menu_bookmarkId;
	private int menu_wordId;
	private int menu_feedbackId;

	public MenuPopup(ReaderService readerService, ReaderActivity activity) {
		super(ID, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		// If inflateWindow reports false, the id fields keep 0 and the tool bar is not filled.
		if (!inflateWindow(activity, rootView, androidAppService, "menu_panel", "menu_window")) {
			return;
		}

		// Resolved by name through AndroidAppService, so the layout must use these id names.
		menu_catalogId = androidAppService.getIdResource("menu_catalog");
		menu_noteId = androidAppService.getIdResource("menu_note");
		menu_bookmarkId = androidAppService.getIdResource("menu_bookmark");
		menu_wordId = androidAppService.getIdResource("menu_word");
		menu_feedbackId = androidAppService.getIdResource("menu_feedback");
		setupButton(menu_catalogId);
		setupButton(menu_noteId);
		setupButton(menu_bookmarkId);
		setupButton(menu_wordId);
		setupButton(menu_feedbackId);

		// The host fills its own tool bar once per window.
		RelativeLayout toolsBar = (RelativeLayout) myWindow.findViewById(androidAppService.getIdResource("menu_tools_bar"));
		// The developer service gets the empty bar and the activity to put its tools in.
		ReaderDeveloperService.getInstance().toolsBar(toolsBar, activity);
	}

	@Override
	public void update() {
	}

	/**
	 * The drawer pages close the menu first; the word and feedback panels replace it.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == menu_catalogId) {
			readerService.hideActivePopup();
			readerActivity.showCatalogPage();
		} else if(viewId == menu_noteId) {
			readerService.hideActivePopup();
			readerActivity.showNotePage();
		} else if(viewId == menu_bookmarkId) {
			readerService.hideActivePopup();
			readerActivity.showBookmarkPage();
		} else if(viewId == menu_wordId) {
			// These two branches do not call hideActivePopup themselves.
			readerActivity.showWordPanel();
		} else if(viewId == menu_feedbackId) {
			readerActivity.showFeedBackPopup();
		}
	}

	@Override
	public void init() {
		// Needs setPanelInfo first, since the window goes into rootView.
		createControlPanel(readerActivity, rootView);
	}
}
