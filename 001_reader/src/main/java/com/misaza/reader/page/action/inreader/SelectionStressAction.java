/*
 * Turns a text selection, or a Stress passed in, into one of several annotation outcomes chosen by
 * the stress type. With no argument, makeStress builds a Stress from the selected snippet using
 * the type given at construction; a Stress passed in keeps its own type. Line and plain stresses
 * are saved and the page repainted. Shared stresses go to the developer share hook. Notes and
 * corrections open the comment panel.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.data.snippet.TextSnippet;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.ShareEntity;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.text.ReaderServiceFinal;

public class SelectionStressAction extends InReaderAction {
	
	/**
	 * Null when the no-argument constructor is used; only read by makeStress.
	 */
	private Stress.StressType stressType;
	
	public SelectionStressAction(){
		
	}
	
	public SelectionStressAction(Stress.StressType stressType, ReaderActivity readActivity, ReaderService readerService) {
		super(readActivity, readerService);
		this.stressType = stressType;
	}

	@Override
	public void run(Object... objects) {
		final ReaderServiceFinal textView = readerService.getReaderServiceFinal();

		Stress stress=null;
		// An argument takes precedence over the current selection and must be a Stress.
		if(objects.length!=0){
			stress=(Stress)objects[0];
		}else{
			stress = makeStress(textView);
		}
		
		// Missing service data or no selection ends the run before the selection is stopped.
		if (stress == null) {
			return;
		}
		
		// Selection is stopped before any branch runs, even for notes and corrections, whose
		// branch does not clear it.
		textView.stopSelectionThisTextPage();
		
		switch (stress.stressType) {
		case StressLine:
		case Stress:
			readerService.hideActivePopup();
			textView.clearSelection();
			readerService.saveStress(stress);
			readerService.getContentReadInterface().repaint();
			break;
		case shared:
			// Copies user, book and content from the stress but takes the book and user names from
			// the reader service, so bookModel and readerSDKParameterInfo must be set here even
			// when the stress was passed in.
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.userId = stress.userId;
			shareEntity.bookId = stress.bookId;
			shareEntity.shareContent = stress.content;
			shareEntity.bookName = readerService.bookModel.bookEntity.bookName;
			shareEntity.userName = readerService.readerSDKParameterInfo.userName;
			ReaderDeveloperService.getInstance().share(shareEntity, baseActivity);
			
			readerService.hideActivePopup();
			textView.clearSelection();
			readerService.getContentReadInterface().repaint();
			break;
		case StressNote:
		case correct:
			readerService.hideActivePopup();			
			baseActivity.showCommentPanel(stress, "CommonPublishId");
			break;
		}
	}
	
	/**
	 * Returns null when the service, its SDK parameters, the book model, the book entity or the
	 * selection is missing. Creation and modification times start equal, in milliseconds since the
	 * epoch.
	 */
	private Stress makeStress(ReaderServiceFinal textView){
		if(readerService==null){
			return null;
		}
		
		if(readerService.readerSDKParameterInfo==null){
			return null;			
		}
		
		if (readerService.bookModel == null) {
			return null;
		}
		
		if (readerService.bookModel.bookEntity == null) {
			return null;
		}
		
		
		final TextSnippet snippet = textView.getSelectedSnippet();

		if (snippet == null) {
			return null;
		}
		
		final Stress stress=new Stress();
		stress.stressType=stressType;
		stress.userId = readerService.readerSDKParameterInfo.userId;
		stress.bookId = readerService.bookModel.bookEntity.bookId;
		stress.textStart = snippet.getStart();
		stress.textEnd = snippet.getEnd();
		stress.content = snippet.getText();
		stress.createTime = System.currentTimeMillis();
		stress.modifyTime = stress.createTime;
		
		return stress;
	}
}
