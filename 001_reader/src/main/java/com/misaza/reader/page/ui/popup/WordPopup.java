/*
 * Builds the text settings panel from named resources. The size buttons run the named font actions
 * through ActionService. The typeface button is hidden unless the config enables it, and when
 * pressed it closes the panel and hands over to the developer service.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

/**
 * Text settings: font size steps and, when the host enables it, the host's typeface switch.
 */
public class WordPopup extends PopupPanel implements View.OnClickListener {

	public static final String ID = "WordPopup";

	private AndroidAppService androidAppService;

	/**
	 * Resource ids resolved when the window is inflated and compared in onClick.
	 */
	private int word_decreaseId;
	private int word_increaseId;
	private int word_typefaceId;

	public WordPopup(ReaderService readerService, ReaderActivity activity) {
		super(ID, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		if (!inflateWindow(activity, rootView, androidAppService, "word_panel", "word_window")) {
			return;
		}

		word_decreaseId = androidAppService.getIdResource("word_decrease");
		word_increaseId = androidAppService.getIdResource("word_increase");
		word_typefaceId = androidAppService.getIdResource("word_typeface");
		// Without the typeface switch enabled the button is GONE.
		if(!ConfigServiceHandler.Instance().isEnableTypefaceSwitch()) {
			myWindow.findViewById(word_typefaceId).setVisibility(View.GONE);
		}
		setupButton(word_decreaseId);
		setupButton(word_increaseId);
		// setupButton is called for it even when hidden; a GONE view cannot be tapped.
		setupButton(word_typefaceId);
	}

	@Override
	public void update() {
	}

	/**
	 * The size steps keep the panel open for further steps; the typeface switch hands over to the
	 * host and closes it.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == word_decreaseId) {
			// Actions are looked up by these names in ActionService.
			ActionService.runAction("decreaseFont");
		} else if(viewId == word_increaseId) {
			ActionService.runAction("increaseFont");
		} else if(viewId == word_typefaceId) {
			// The panel closes before the host takes over.
			readerService.hideActivePopup();
			ReaderDeveloperService.getInstance().typefaceSwitch(readerActivity);
		}
	}

	@Override
	public void init() {
		// Needs setPanelInfo first, since the window goes into rootView.
		createControlPanel(readerActivity, rootView);
	}
}
