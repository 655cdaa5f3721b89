/*
 * Offers deletion of a tapped highlight or underline. The caller sets the stress, and
 * followSelectionCoordinate places the delete button next to the tapped element. A click removes
 * the stress and repaints the page.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

/**
 * Offers the deletion of the highlight or underline that was tapped.
 */
public class SelectionDeletePopup extends PopupPanel implements View.OnClickListener {

	public static final String ID = "SelectionDeletePopup";

	private AndroidAppService androidAppService;

	private int selection_delete_buttonId;
	/**
	 * Set before the click and cleared after deleting.
	 */
	private AbstractTextStressBase textStress;

	public SelectionDeletePopup(ReaderService readerService, ReaderActivity activity) {
		super(ID, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	public void setAbstractTextStress(AbstractTextStressBase textStress) {
		this.textStress = textStress;
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		if (!inflateWindow(activity, rootView, androidAppService, "selection_delete_panel", "selection_delete_window")) {
			return;
		}

		selection_delete_buttonId = androidAppService.getIdResource("selection_delete_button");
		setupButton(selection_delete_buttonId);
	}

	/**
	 * Places the panel above the tapped element, or below it when there is no room above, centred
	 * on the element and kept inside the margins.
	 */
	public void followSelectionCoordinate(ElementArea area) {
		if (myWindow == null) {
			return;
		}
		int height = myWindow.getHeight();
		int width = myWindow.getWidth();
		ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();

		// Placed above the element, leaving room for the height of readerService.cursorAbove.
		int y = area.YStart - height - readerService.cursorAbove.getHeight();
		// Placed below instead, past the height of readerService.cursorBelow, when placing it
		// above would start off screen.
		if (y < 0) {
			y = area.YEnd + readerService.cursorBelow.getHeight();
		}
		int x = (area.XStart + area.XEnd) / 2 - width / 2;
		// For example, screenWidth 1080, leftRigthSpace 40, width 200 and an element centred at
		// 1050 give x 950. Since 1150 passes 1040, x becomes 840.
		if (x + width > readAreaConfig.screenWidth - readAreaConfig.leftRigthSpace) {
			x = readAreaConfig.screenWidth - readAreaConfig.leftRigthSpace - width;
		}
		// Checked last, so when the window is wider than the space between the margins, the left
		// margin wins.
		if (x < readAreaConfig.leftRigthSpace) {
			x = readAreaConfig.leftRigthSpace;
		}
		setPosition(x, y);
		rootView.bringChildToFront(myWindow);
	}

	@Override
	public void update() {
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == selection_delete_buttonId) {
			readerService.hideActivePopup();
			// Deletion comes after the panel is hidden; the page repaint comes last.
			readerService.deleteStress(textStress.getStress());
			textStress = null;
			readerService.getContentReadInterface().repaint();
		}
	}

	@Override
	public void init() {
		// The window is inflated hidden, so it is measured before the first tap places it.
		createControlPanel(readerActivity, rootView);
	}
}
