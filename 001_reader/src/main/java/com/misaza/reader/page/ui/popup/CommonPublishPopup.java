/*
 * Builds the note editor from named layout resources and fills it from the public stress on show.
 * On submit, it writes the typed text back into that stress and hands the stress to the reader
 * service to save. Views and ids are looked up by resource name through AndroidAppService.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;

/**
 * Editor for the text of a note or correction on the selected passage. The stress is set by the
 * caller before the panel is shown and saved with the text on submit.
 */
public class CommonPublishPopup extends PopupPanel implements View.OnClickListener {

	/**
	 * Must be set before show_, which reads its content and commentContent.
	 */
	public Stress stress;

	private AndroidAppService androidAppService;

	private TextView quoteView;
	private EditText contentEdit;
	private int common_publish_submitId;

	public CommonPublishPopup(String id, ReaderService readerService, ReaderActivity activity) {
		super(id, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		// If inflateWindow reports false, the method stops here and the views stay unset.
		if (!inflateWindow(activity, rootView, androidAppService, "common_publish_panel", "common_publish_window")) {
			return;
		}
		quoteView = (TextView) myWindow.findViewById(androidAppService.getIdResource("common_publish_quote"));
		contentEdit = (EditText) myWindow.findViewById(androidAppService.getIdResource("common_publish_content"));

		common_publish_submitId = androidAppService.getIdResource("common_publish_submit");
		setupButton(common_publish_submitId);
	}

	/**
	 * Shows the passage and the stress's present comment, if any, for editing.
	 */
	@Override
	public void show_() {
		super.show_();
		quoteView.setText(stress.content);
		contentEdit.setText(stress.commentContent);
	}

	@Override
	public void hide_() {
		super.hide_();
		// Drops the soft keyboard left open by the editor.
		hideSoftKeyword(readerActivity, contentEdit);
	}

	@Override
	public void update() {
	}

	/**
	 * Submit stores the text as the stress's comment and saves the stress like an underline or
	 * highlight: the panel closes and the selection is cleared first.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == common_publish_submitId) {
			// The text is read before the panel hides. The page is repainted last, so it shows the
			// saved stress without the selection.
			stress.commentContent = contentEdit.getText().toString();
			readerService.hideActivePopup();
			readerService.getReaderServiceFinal().clearSelection();
			readerService.saveStress(stress);
			readerService.getContentReadInterface().repaint();
		}
	}

	@Override
	public void init() {
		// Builds into the root layout given by setPanelInfo, which must be called first.
		createControlPanel(readerActivity, rootView);
	}
}
