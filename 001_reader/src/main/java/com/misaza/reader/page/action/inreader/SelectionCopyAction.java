/*
 * Copies the selected text to the system clipboard, then clears the selection, repaints, hides the
 * active popup and shows a confirmation.
 */
package com.misaza.reader.page.action.inreader;

import android.content.Context;
import android.text.ClipboardManager;

import com.app.base.service.android.ToastService;
import com.misaza.reader.data.snippet.TextSnippet;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.ReaderServiceFinal;

public class SelectionCopyAction extends InReaderAction {

	public SelectionCopyAction(ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
	}
	
	@Override
	public void run(Object... objects) {		

		final ReaderServiceFinal textView = readerService.getReaderServiceFinal();
		final TextSnippet snippet = textView.getSelectedSnippet();
		// With no selection nothing changes: the selection, popup and clipboard stay as they were.
		if (snippet == null) {
			return;
		}
		// The text is taken from the snippet before the selection is cleared and the page
		// repainted.
		final String text = snippet.getText();
		textView.clearSelection();
		readerService.getContentReadInterface().repaint();
		// Uses the older android.text.ClipboardManager, whose setText stores plain text.
		ClipboardManager clipboardManager = (ClipboardManager)baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	    clipboardManager.setText(text);

	    readerService.hideActivePopup();
	    
	    ToastService toastService=new ToastService(baseActivity);
	    // The message means "copied successfully".
	    toastService.showMsg("复制成功");
		}
}
