/*
 * Shows the comment of a tapped note beside its passage. The caller sets the TextStress,
 * followSelectionCoordinate places the window against the passage's areas on the current page, and
 * show_ fills in the comment.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;

/**
 * Shows the comment of a note or correction that was tapped.
 */
public class NotePopup extends PopupPanel implements View.OnClickListener {

	public static final String ID = "NoteShowPopup";

	private AndroidAppService androidAppService;

	private TextView noteContent;
	/**
	 * Must be set before show_ and followSelectionCoordinate, which both read it.
	 */
	private TextStress textStress;

	public NotePopup(ReaderService readerService, ReaderActivity activity) {
		super(ID, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	public void setTextStress(TextStress textStress) {
		this.textStress = textStress;
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		if (!inflateWindow(activity, rootView, androidAppService, "note_panel", "note_window")) {
			return;
		}
		noteContent = (TextView) myWindow.findViewById(androidAppService.getIdResource("note_content"));
	}

	/**
	 * Places the note under the last element of its passage on the current page, or above the
	 * first one when it would pass the read height.
	 */
	public void followSelectionCoordinate() {
		// Not inflated yet, so there is nothing to place.
		if (myWindow == null) {
			return;
		}
		TextPage textPage = readerService.getReaderServiceFinal().getPage(PageIndexService.getCurrentPageIndex());
		ElementArea startArea = textStress.getStartArea(textPage);
		ElementArea endArea = textStress.getEndArea(textPage);
		// When the passage has no area on the current page, the window keeps its last position.
		if (startArea == null || endArea == null) {
			return;
		}
		ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
		int height = myWindow.getHeight();
		// For example, YEnd 1600, lineSpace 20, height 300 and readHeight 1800 give y 1610. Since
		// 1910 passes 1800, y becomes YStart - 300 minus the height of readerService.note.
		int y = endArea.YEnd + readAreaConfig.lineSpace / 2;
		if (y + height > readAreaConfig.readHeight) {
			y = startArea.YStart - height - readerService.note.getHeight();
		}
		// Always at the left edge; only y follows the passage.
		setPosition(0, y);
		// Brought to the front so no other child of the root layout covers it.
		rootView.bringChildToFront(myWindow);
	}

	@Override
	public void show_() {
		super.show_();
		noteContent.setText(textStress.stress.commentContent);
	}

	@Override
	public void update() {
	}

	/**
	 * Clicks do nothing.
	 */
	@Override
	public void onClick(View view) {
	}

	@Override
	public void init() {
		// Inflated hidden at start, so showNotePanel can place it before showing it.
		createControlPanel(readerActivity, rootView);
	}
}
