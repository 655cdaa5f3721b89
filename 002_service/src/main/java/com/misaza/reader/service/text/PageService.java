/*
 * Keeps three page slots, previous, current and next, each a Page paired with its own
 * PageIndexService, and hands them to the page animation as bitmaps. Preparing a slot loads its
 * index info through the read service, lays it out and paints it; refreshing only repaints the
 * existing layout. The current slot must be prepared first, because the next and previous slots
 * take their start positions from the current index service. shift rotates the slots on a page
 * turn, so only the slot that ends up on the far side needs preparing again.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.misaza.reader.sdk.BitmapPage;
import com.misaza.reader.sdk.PageAnimationService;
import com.misaza.reader.sdk.PageNum;
import com.misaza.reader.service.configservice.ReadAreaConfig;

public class PageService implements PageAnimationService{
	private PageNum pageNum;
	private Page previousPage;
	private Page currentPage;
	private Page nextPage;
	
	public PageIndexService previousPageIndexService;
	public PageIndexService currentPageIndexService;
	public PageIndexService nextPageIndexService;
	private AbstractReadService abstractReadService;
	
	public PageService(){
		pageNum = PageNum.One;
		previousPage = new Page();
		currentPage = new Page();
		nextPage = new Page();
		
		previousPageIndexService = new PageIndexService();
		currentPageIndexService = new PageIndexService();
		nextPageIndexService = new PageIndexService();
	}
	
	/**
	 * Must run before any prepare or refresh call, since those go through the read service set
	 * here.
	 */
	public void init(ReadAreaConfig readAreaConfig, AbstractReadService abstractReadService){
		this.abstractReadService = abstractReadService;
		
		previousPage.init(readAreaConfig);
		currentPage.init(readAreaConfig);
		nextPage.init(readAreaConfig);
	}
	
	public void setTypeface(Typeface typeface){
		previousPage.setTypeface(typeface);
		currentPage.setTypeface(typeface);
		nextPage.setTypeface(typeface);
	}
	
	
	
	public PageNum getPageNum() {
		return pageNum;
	}

	public void setPageNum(PageNum pageNum) {
		this.pageNum = pageNum;
	}


	/**
	 * A null bitmap draws nothing.
	 */
	@Override
	public void drawBitmap(Canvas canvas, int x, int y, Bitmap bitmap,
			Paint paint) {
		if(bitmap == null) return;
		canvas.drawBitmap(bitmap, x, y, paint);
	}
	
	//只是重画整个页面，不会产生新的绘制数据。
	public void refreshPage(PageIndexService pageIndexService, Page page){
		abstractReadService.paint(pageIndexService, page);
	}
	
	//只是重画整个页面，不会产生新的绘制数据。
	public void refreshPage(){
		refreshPage(currentPageIndexService, currentPage);
		refreshPage(nextPageIndexService, nextPage);
		refreshPage(previousPageIndexService, previousPage);
	}
	
	//重新进行页面布局，重新绘制，会产生新的绘制数据
	public void repaintPage(){
		preparePage(currentPageIndexService, currentPage);
		preparePage(nextPageIndexService, nextPage);
		preparePage(previousPageIndexService, previousPage);
	}
	
	/**
	 * Order matters: the next and previous slots derive their starting handles from the current
	 * index service filled in first.
	 */
	public void prepareAllPage(PageIndexHandle pageStart){
		prepareCurrentPage(pageStart);
		prepareNextPage();
		preparePreviousPage();
	}
	
	//触发loadForwardPageIndexInfo
	public void prepareCurrentPage(PageIndexHandle pageStart){
		// The handle's values are copied into the shared tempPageIndex, and that copy is what the
		// loader receives.
		tempPageIndex.blockIndex = pageStart.blockIndex;
		tempPageIndex.pageIndex = pageStart.pageIndex;
		abstractReadService.loadForwardPageIndexInfo(tempPageIndex, currentPageIndexService);
		preparePageBitmap(PreparePage.current);
	}
	/**
	 * Scratch handle shared by the prepare methods and overwritten on each call.
	 */
	private PageIndexHandle tempPageIndex = new PageIndexHandle(0, 0);
	
	public void prepareNextPage(){
		// In one-page mode the next page starts at the current right index; in two-page mode it
		// starts at getPageIndexRightEnd. A (-1, -1) handle means there is no next page, and the
		// slot is left as it was.
		PageIndexHandle pageStart = getCurrentPageIndexService().getPageIndexRight();
		if(getPageNum() == PageNum.Two){
			pageStart = getCurrentPageIndexService().getPageIndexRightEnd();
		}

		if(pageStart.blockIndex == -1 && pageStart.pageIndex == -1)
			return;

		tempPageIndex.blockIndex = pageStart.blockIndex;
		tempPageIndex.pageIndex = pageStart.pageIndex;
		abstractReadService.loadForwardPageIndexInfo(pageStart, nextPageIndexService);
		preparePageBitmap(PreparePage.next);
	}

	public void preparePreviousPage(){
		PageIndexHandle pageStart = getCurrentPageIndexService().getPageIndexLeft();
		
		tempPageIndex.blockIndex = pageStart.blockIndex;
		tempPageIndex.pageIndex = pageStart.pageIndex;
		
		// When the backward load reports failure, the previous slot is not prepared and keeps its
		// old content.
		boolean result = abstractReadService.loadBackwardPageIndexInfo(tempPageIndex, previousPageIndexService);
		if(!result) return;
		preparePageBitmap(PreparePage.previous);
	}
	
	public enum PreparePage {
		previous,		//上一页
		next,			//下一页
		current			//当前页
	};
	
	//翻页时轮换上一页、当前页和下一页
	public void shift(boolean forward){
		// Forward moves next into current and reuses the old previous slot as next; backward
		// mirrors this. The reused slot still holds the old far page's layout and bitmap until it
		// is prepared again.
		if(forward){
			PageIndexService temPageIndexService = previousPageIndexService;
			previousPageIndexService = currentPageIndexService;
			currentPageIndexService = nextPageIndexService;
			nextPageIndexService = temPageIndexService;
			
			Page tempPage = previousPage;
			previousPage = currentPage;
			currentPage = nextPage;
			nextPage = tempPage;
		}
		else{
			PageIndexService temPageIndexService = nextPageIndexService;
			nextPageIndexService = currentPageIndexService;
			currentPageIndexService = previousPageIndexService;
			previousPageIndexService = temPageIndexService;
			
			Page tempPage = nextPage;
			nextPage = currentPage;
			currentPage = previousPage;
			previousPage = tempPage;
		}
	}
	
	//根据类型准备对应的页面
	private void preparePageBitmap(PreparePage preparePage){
		if(preparePage == PreparePage.next)
			preparePage(nextPageIndexService, nextPage);
		else if(preparePage == PreparePage.previous)
			preparePage(previousPageIndexService, previousPage);
		else if(preparePage == PreparePage.current){
			preparePage(currentPageIndexService, currentPage);
		}
	}
	
	/**
	 * Layout always comes before painting, since paint draws the data that preparePage produces.
	 */
	private void preparePage(PageIndexService pageIndexService, Page page){
		abstractReadService.preparePage(pageIndexService, page);
		abstractReadService.paint(pageIndexService, page);
	}

	public Page getPreviousPage() {
		return previousPage;
	}

	public Page getCurrentPage() {
		return currentPage;
	}

	public Page getNextPage() {
		return nextPage;
	}

	@Override
	public BitmapPage getPreviousBitmapPage() {
		return previousPage;
	}

	@Override
	public BitmapPage getCurrentBitmapPage() {
		return currentPage;
	}

	@Override
	public BitmapPage getNextBitmapPage() {
		return nextPage;
	}

	public PageIndexService getPreviousPageIndexService() {
		return previousPageIndexService;
	}

	public PageIndexService getCurrentPageIndexService() {
		return currentPageIndexService;
	}

	public PageIndexService getNextPageIndexService() {
		return nextPageIndexService;
	}
}
