/*
 * Passes each finger gesture the view reports, with its point, to the ReaderEvent returned by
 * getReaderEvent(). These are single tap, press, move, release, long press, and moving or
 * releasing a long press, so that event object decides how each gesture is handled; a cancelled
 * gesture is dropped. The constructor hands its sixteen collaborators to AbstractReadPaintService
 * in the same order. A private helper can jump to a hyperlink's target by looking it up in the
 * parse result and asking the read area service to prepare that page.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;
import android.util.Log;

import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.page.ReaderUIInterface;
import com.misaza.reader.page.service.IconService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ReaderEvent;
import com.misaza.reader.sdk.TextHyperlink;
import com.misaza.reader.service.AndroidResourceService;
import com.misaza.reader.service.SDKParameterInfo;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ReadAreaConfigService;
import com.misaza.reader.service.stress.BookStressService;
import com.misaza.reader.service.style.PageStyleService;
import com.misaza.reader.service.text.history.BookReadHistoryService;
import com.misaza.reader.service.text.paint.Direction;
import com.misaza.reader.service.text.struct.element.TextWordElement;

/**
 * 内部使用的Service，将手势事件转交给 ReaderEvent 处理
 */
public final class ReaderServiceFinal extends AbstractReadPaintService {
    private final static String Tag = "ReaderServiceFinal";
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";

	public ReaderServiceFinal(
			Book book,
			SDKParameterInfo sdkParameterInfo,
			ReaderUIInterface readerUIInterface,
			AndroidResourceService androidResourceService,
			ConfigCoreService configCoreService,
			PageIndexService pageIndexService,
			PageService pageService,
			BookStressService bookStressService,
			PageStyleService pageStyleService,
			BookReadHistoryService bookReadHistoryService,
			ReadAreaConfigService readAreaConfigService,
			SharedPreferenceService sharedPreferenceService,
			TypeFaceService typeFaceService,
			IconService iconService,
			ReaderEvent readerEvent,
			ReaderService readerService) {
		super(
				book,
				sdkParameterInfo,
				readerUIInterface, 
				androidResourceService, 
				configCoreService, 
				pageIndexService,
				pageService, 
				bookStressService,  
				pageStyleService, 
				bookReadHistoryService,
				readAreaConfigService, 
				sharedPreferenceService,
				typeFaceService,
				iconService,readerEvent,readerService
				);
	}

    
	@Override
	public void onFingerSingleTap(Point point) {
		Log.d("Tag", "onFingerSingleTap");
		// A single tap is reported to the event object as onClick, with the point passed
		// unchanged.
		getReaderEvent().onClick(point);
	}
	
    private void handleTextHyperlink(TextWordElement hyperlinkElement){
    	// A word with no hyperlink element does nothing; the link is skipped only when both block
    	// index and id are negative, so one negative value still reaches the lookup.
    	if(hyperlinkElement == null ){
    		return;
    	}
    	TextHyperlink hyperlink = hyperlinkElement.hyperlink;
    	if(hyperlink.blockIndex < 0 && hyperlink.hyperlinkId < 0 ){
    		return;
    	}
    	// The handle starts at (0, 0); only the lookup setting both fields to -1 counts as not
    	// found, and any other result is treated as a page to show.
    	PageIndexHandle pageIndexHandle = new PageIndexHandle(0 ,0);
    	getParseFinishData().getPageIndexByHyperlinkIndex(hyperlink.blockIndex, hyperlink.hyperlinkId, pageIndexHandle);
    	if(pageIndexHandle.blockIndex == -1 && pageIndexHandle.pageIndex == -1 ){
    		Log.d("handleTextHyperlink", "handleTextHyperlink blockIndex : " + hyperlink.blockIndex + "   hyperlinkId :" + hyperlink.hyperlinkId + " Can't found it !!");
    	}else{
    		getReaderUIInterface().getReadAreaService().preparePage(pageIndexHandle);
    	}
    }


    private void startManualScrolling(Point point) {
        boolean horizontalScrolling = getConfigCoreService().getHorizontalScrolling();
        Direction direction = horizontalScrolling ? Direction.rightToLeft : Direction.up;
    }
	@Override
	public void onFingerPress(Point point) {
		getReaderEvent().onPress(point);
	}

	
	@Override
	public void onFingerMove(Point point) {
		getReaderEvent().onMove(point);
	}
	
	@Override
	public void onFingerRelease(Point point) {
		getReaderEvent().onRelease(point);
	}

    protected void releaseSelectionCursor(){
    	Log.d("Tag", "releaseSelectionCursor");
    	if(getTextSelectionService().getCountOfSelectedWords() <= 0 ){
    		return;
    	}
    }
    

    @Override
    public void onLongPress(Point point) {
        getReaderEvent().onLongPress(point);
    }
    
    
    @Override
    public void onReleaseLongPress(Point point) {
        getReaderEvent().onReleaseLongPress(point);
    }

	@Override
	public void onMoveLongPress(Point point) {
		getReaderEvent().onMoveLongPress(point);
	}

	/**
	 * Cancellation is not forwarded, so the event object gets no release call for that gesture.
	 */
	@Override
	public void onFingerEventCancelled() {
	}

}
