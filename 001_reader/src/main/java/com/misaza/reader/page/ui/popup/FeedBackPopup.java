/*
 * Builds the feedback form from named layout resources. On submit, it packs the user id, book id,
 * contact and text into a FeedBack for the developer service, then empties and closes the form.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.FeedBack;

/**
 * Feedback form: contact and text are handed to the host with the user and book ids.
 */
public class FeedBackPopup extends PopupPanel implements View.OnClickListener {

	/**
	 * Also the id the panel is registered under.
	 */
	public static final String ID = "FeedBackPopup";

	private AndroidAppService androidAppService;

	private EditText contactEdit;
	private EditText contentEdit;
	private int feedback_submitId;

	public FeedBackPopup(ReaderService readerService, ReaderActivity activity) {
		super(ID, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		// If inflateWindow reports false, the edit fields stay unset.
		if (!inflateWindow(activity, rootView, androidAppService, "feedback_panel", "feedback_window")) {
			return;
		}
		contactEdit = (EditText) myWindow.findViewById(androidAppService.getIdResource("feedback_contact"));
		contentEdit = (EditText) myWindow.findViewById(androidAppService.getIdResource("feedback_content"));

		feedback_submitId = androidAppService.getIdResource("feedback_submit");
		setupButton(feedback_submitId);
	}

	@Override
	public void hide_() {
		super.hide_();
		// Hides the soft keyboard opened for the text field.
		hideSoftKeyword(readerActivity, contentEdit);
	}

	@Override
	public void update() {
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == feedback_submitId) {
			FeedBack feedBack = new FeedBack();
			// The user id comes from the SDK parameters and the book id from the loaded book
			// model.
			feedBack.userId = readerService.readerSDKParameterInfo.userId;
			feedBack.bookId = readerService.bookModel.bookEntity.bookId;
			feedBack.contact = contactEdit.getText().toString();
			feedBack.content = contentEdit.getText().toString();
			// Nothing checks the fields, so an empty form is sent too.
			ReaderDeveloperService.getInstance().feedback(feedBack);

			// The form is emptied once it has been sent.
			contactEdit.setText("");
			contentEdit.setText("");
			// Closed last, after the fields are cleared.
			readerService.hideActivePopup();
		}
	}

	@Override
	public void init() {
		// Needs setPanelInfo first for its root layout.
		createControlPanel(readerActivity, rootView);
	}
}
