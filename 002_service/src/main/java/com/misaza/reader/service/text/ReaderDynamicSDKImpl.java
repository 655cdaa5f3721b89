/*
 * Implements the reader SDK interface by forwarding almost every call to one of three
 * collaborators. The read service handles the book, selection, hit-testing, icons and typeface.
 * The external reader interface handles exiting, repainting, page preparation and re-parsing, and
 * the stress service handles highlights, notes and bookmarks. Navigation methods turn a page
 * number, hyperlink, catalog entry or stress into a PageIndexHandle through the parse result and
 * then prepare that page. The parse result is null until setParseFinishData is called;
 * getTotalPageCount, entryPageIndexPage (through it) and entryBookCatalogPage cope with null,
 * while the catalog getters and other lookups need that call first.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;

import com.misaza.reader.data.ParseFinishData;
import com.misaza.reader.page.ReaderExternalInterface;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.BookCatalog;
import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.sdk.BookStressQuery;
import com.misaza.reader.sdk.PageNum;
import com.misaza.reader.sdk.ReaderDynamicSDK;
import com.misaza.reader.sdk.TextHyperlink;
import com.misaza.reader.service.catalog.Catalog;
import com.misaza.reader.service.stress.Stress;
import com.misaza.reader.service.stress.StressExternalService;

import java.util.List;
import java.util.Map;

public class ReaderDynamicSDKImpl implements ReaderDynamicSDK{
	private AbstractReadService abstractReadService;
	/**
	 * Result of book parsing, set after construction; it holds the catalog and the page-index
	 * lookups that navigation uses.
	 */
	private ParseFinishData parseFinishData;
	private ReaderExternalInterface readerExternalInterface;
	private StressExternalService stressExternalService;
	
	public ReaderDynamicSDKImpl(StressExternalService stressExternalService, AbstractReadService readerService , ReaderExternalInterface readerExternalInterface){
		this.stressExternalService = stressExternalService;
		this.abstractReadService = readerService;
		this.readerExternalInterface = readerExternalInterface;
	}
	
    /**
     * 书籍解析完成后的回调初始化
     */
    public void setParseFinishData(ParseFinishData parseFinishData){
    	// Replaces any earlier parse result, so later catalog and page lookups use the new one.
    	this.parseFinishData = parseFinishData;
    }
    
	@Override
	public void exitReader() {
		readerExternalInterface.exitReader();
	}

	@Override
	public Book getBook() {
		return abstractReadService.getBook();
	}
	
	@Override
	public String getUserId() {
		return abstractReadService.getBook().userId;
	}
	
	public List<BookCatalog> getCatalogList(){
		return parseFinishData.getCatalogList();
	}
	
	public Map<Integer , BookCatalog> getCatalogMap(){
		return parseFinishData.getCatalogMap();
	}

	public BookCatalog getBookCatalog() {
		return parseFinishData.getCatalog();
	}

	@Override
	public int getCurrentPositionBookCatalogIndex() {
        // Maps the current left page handle to a catalog position; parseFinishData is read without
        // a null check, so setParseFinishData must have run.
        PageIndexHandle pageIndexHandle = abstractReadService.getPageService().currentPageIndexService.getPageIndexLeft();
        return parseFinishData.getBookCatalogIndex(pageIndexHandle);
	}

	@Override
	public void saveReadHistory() {
		abstractReadService.saveReadHistory();
	}
	
	@Override
	public void entryPageIndexPage(int pageIndex) {
		// Valid page numbers run from 1 to the total. Before a parse result is set the total is 0,
		// so every input is rejected: pageIndex 1 > 0 returns here and parseFinishData is never
		// read.
		if(pageIndex < 1 || pageIndex > getTotalPageCount() ) {
			Log.d("pageIndex" , "illegal pageIndex input !! ");
			return;
		}
		// Both fields start at -1 as a not-found marker, and the page is prepared when at least
		// one of them is no longer -1 after the lookup.
		PageIndexHandle cuPageIndexHandle = new PageIndexHandle(-1 , -1);
		parseFinishData.getPageIndexHandleByPageIndex(pageIndex, cuPageIndexHandle);
        if (cuPageIndexHandle.blockIndex != -1 || cuPageIndexHandle.pageIndex != -1) {
        	// Goes straight to the page service, while the catalog and stress paths go through the
        	// external reader interface.
        	abstractReadService.getPageService().prepareAllPage(cuPageIndexHandle);
        }
	}
	
	@Override
	public void entryHyperlinkPage(TextHyperlink textHyperlink) {
		// The target is found by block index and hyperlink id; no range check is done before the
		// lookup.
		int blockIndex = textHyperlink.blockIndex;
		int hyperlinkIndex = textHyperlink.hyperlinkId;
		PageIndexHandle cuPageIndexHandle = new PageIndexHandle(-1 , -1);
		parseFinishData.getPageIndexByHyperlinkIndex(blockIndex , hyperlinkIndex ,cuPageIndexHandle);
        if (cuPageIndexHandle.blockIndex != -1 || cuPageIndexHandle.pageIndex != -1) {
        	abstractReadService.getPageService().prepareAllPage(cuPageIndexHandle);
        }
	}

	@Override
	public void entryBookCatalogPage(BookCatalog bookCatalog) {
		if(parseFinishData == null ){
			Log.d("entryBookCatalogPage" , "parseFinishData is null  !!");
			return;
		}
		if (bookCatalog != null  ) {
			
			// Only Catalog entries carry an html file name; any other BookCatalog, or null, does
			// nothing.
			if(bookCatalog instanceof Catalog ) {
				Catalog catalog = (Catalog) bookCatalog;
				// An empty file name stops here, but a null name passes this test and reaches the
				// lookup.
				if("".equals(catalog.htmlFileName) ) {
					Log.d("entryBookCatalogPage" , "htmlFileName is null !!");
					return;
				}
				// Here the handle starts at (0, 0), not -1, so the page is prepared unless the
				// lookup writes -1 into a field; both fields must differ from -1.
				PageIndexHandle cuPageIndexHandle = new PageIndexHandle(0, 0);
				parseFinishData.getPageIndexByHtmlFileName(catalog.htmlFileName, cuPageIndexHandle);
		        if (cuPageIndexHandle.blockIndex != -1 && cuPageIndexHandle.pageIndex != -1) {
		        	readerExternalInterface.preparePage(cuPageIndexHandle);
		        }
			}
		}
	}
	@Override
	public void entryBookStressPage(BookStress bookStress) {
		// The argument must be a Stress, or the cast throws ClassCastException; its number is used
		// as the text position to find the page.
		Stress stress = (Stress)bookStress;
		PageIndexHandle cuPageIndexHandle = new PageIndexHandle(-1, -1);
		parseFinishData.getPageIndexByPosition(stress.getNumber(), cuPageIndexHandle);
		if (cuPageIndexHandle.blockIndex != -1 && cuPageIndexHandle.pageIndex != -1) {
			readerExternalInterface.preparePage(cuPageIndexHandle);
		}
	}


	@Override
	public void paintLine(BookStress bookStress) {
		// Adds the stress to memory and every page, ends the selection, then repaints so the new
		// mark is drawn; paintWaveLine, paintStress and paintNote run the same three steps.
		stressExternalService.addStressToMemoryAndAllPage(bookStress);
		stopSelection();
		repaint();
	}

	public void paintWaveLine(BookStress bookStress) {
		stressExternalService.addStressToMemoryAndAllPage(bookStress);
		stopSelection();
		repaint();
	}

	@Override
	public void paintStress(BookStress bookStress) {
		stressExternalService.addStressToMemoryAndAllPage(bookStress);
		stopSelection();
		repaint();
	}

	@Override
	public void paintNote(BookStress bookStress) {
		stressExternalService.addStressToMemoryAndAllPage(bookStress);
		stopSelection();
		repaint();
	}

	@Override
	public void postInvalidate() {
		readerExternalInterface.postInvalidate();
	}

	@Override
	public void repaint() {
		readerExternalInterface.repaint();
	}
	
	@Override
	public void repaintALL() {
		readerExternalInterface.repaintAll();
	}

	@Override
	public boolean isSelected() {
		return abstractReadService.isSelected();
	}
	
	@Override
	public boolean isSelectElement(Point point) {
		return abstractReadService.isSelectElement(point);
	}

	@Override
	public TextHyperlink clickHyperlink(Point point) {
		return abstractReadService.clickHyperlink(point);
	}

	@Override
	public BookStress clickBookStress(Point point) {
		return abstractReadService.clickBookStress(point);
	}

	@Override
	public void updateConfig() {
		// New settings take effect by parsing the book again, which is handed to the external
		// reader interface as a task.
		readerExternalInterface.submitParseBookTask();
	}

	public boolean canUpdateConfig() {
		return readerExternalInterface.canUpdateConfig();
	}
	@Override
	public int getCurrentPageIndex() {
		// Reads the parse result from the read service, not from the field set by
		// setParseFinishData; this local variable hides that field.
		PageService pageService = abstractReadService.getPageService();
		PageIndexHandle currentPageIndexLeft = pageService.currentPageIndexService.getPageIndexLeft();
		ParseFinishData parseFinishData = abstractReadService.getParseFinishData();
		int pageIndex = parseFinishData.getPageIndex(currentPageIndexLeft);
		return pageIndex;
	}

	@Override
	public int getTotalPageCount() {
		// Before setParseFinishData there are no pages, so 0 is returned.
		if(parseFinishData == null ){
			return 0;
		}
		return parseFinishData.getTotalPageCount();
	}

	@Override
	public boolean isPageEnd(boolean forward) {
		return abstractReadService.isPageEnd(forward);
	}

	@Override
	public void stopSelection() {
		abstractReadService.stopSelection();
	}

	@Override
	public boolean initSelection(Point beginPoint) {
		return abstractReadService.initSelection(beginPoint);
	}

	@Override
	public boolean moveSelection(Point point) {
		return abstractReadService.moveSelection(point);
	}

	@Override
	public Point getSelectionStartPoint() {
		return abstractReadService.getTextSelectionService().getTextSelectionStartPoint();
	}

	@Override
	public Point getSelectionEndPoint() {
		return abstractReadService.getTextSelectionService().getTextSelectionEndPoint();
	}

	@Override
	public Point getStressStartPoint(BookStress bookStress) {
		return abstractReadService.getStressStartPoint(bookStress);
	}

	@Override
	public Point getStressEndPoint(BookStress bookStress) {
		return abstractReadService.getStressEndPoint(bookStress);
	}

	@Override
	public Bitmap getSelectionAboveCursorIcon() {
		return abstractReadService.getIconService().getSelectTextCursorAbove();
	}

	@Override
	public Bitmap getSelectionBelowCursorIcon() {
		return abstractReadService.getIconService().getSelectTextCursorBelow();
	}

	@Override
	public Bitmap getBookmarkIcon() {
		return abstractReadService.getIconService().getBookmark();
	}

	@Override
	public Bitmap getNoteIcon() {
		return abstractReadService.getIconService().getNote();
	}

	@Override
	public BookStress makeBookStressFromSelection(BookStress.StressType stressType) {
		// Builds a stress of the given type from the current text selection.
		return abstractReadService.makeBookStressFromSelection(stressType);
	}

	@Override
	public List<BookStress> loadBookStress(BookStressQuery bookStressQuery) {
		// Loads stresses from local storage through the stress service, filtered by the query.
		return stressExternalService.loadLocalStresses(bookStressQuery); 
	}


	@Override
	public List<BookStress> deleteCurrentPageBookMarkFromMemeory() {
		return stressExternalService.deleteBookMarkFromMemeory();
	}

	@Override
	public void addStressToMemory(BookStress bookStress) {
		// Unlike paintLine, this adds the stress without ending the selection or repainting.
		stressExternalService.addStressToMemoryAndAllPage(bookStress);
	}

	@Override
	public void deleteStressFromMemory(BookStress bookStress) {
		// Removes the stress from memory and every page; no repaint is requested here.
		stressExternalService.deleteStressFromMemoryAndAllPage(bookStress);
	}
	
	@Override
	public BookStress addBookMark() {
		return stressExternalService.addBookMark();
	}
	@Override
	public boolean isExistBookMarkFromCurrentPage() {
		return stressExternalService.isExistBookMarkFromCurrentPage();
	}
	
	@Override
	public void saveCloudStress(BookStress bookStress) {
		stressExternalService.saveCloudStress(bookStress);
	}
	@Override
	public void deleteCloudStress(BookStress bookStress) {
		stressExternalService.deleteCloudStress(bookStress);
	}
	@Override
	public Typeface getCurrentTypeFace() {
		return abstractReadService.getCurrentTypeFace();
	}

	@Override
	public void setCurrentTypeFace(Typeface typeface) {
		abstractReadService.setCurrentTypeFace(typeface);
	}


	@Override
	public void prepareNextPage() {
		readerExternalInterface.prepareNextPage();
	}


	@Override
	public void preparePreviousPage() {
		readerExternalInterface.preparePreviousPage();
	}


	@Override
	public PageNum getPageNum() {
		return abstractReadService.getPageService().getPageNum();
	}

	
}
