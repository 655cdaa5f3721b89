/*
 * Picks the next TextSize, saves it through ConfigCoreService and rebuilds pagination for the new
 * read-area config key. Order matters. The start position of the current page is read first, under
 * the old pages. Then the size is set and the new pages are built. That position is mapped to a
 * page index in the new layout. Only after that are the text model, page counters, cache and view
 * reset to that index.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.TextSize;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.entity.Position;

/**
 * Moves the text size by step to the next TextSize value in that direction (only those sizes
 * have a read-area layout), stores it and lays the book out again at the page that holds the
 * start of the page being read.
 */
public class ChangeFontSizeAction extends ToolAction {

	/**
	 * Signed change in TextSize value units. Zero takes the descending branch and returns the
	 * current size, so the book is laid out again at the same size.
	 */
	private final int step;

	public ChangeFontSizeAction(ReaderService readerService, int step) {
		super(readerService);
		this.step = step;
	}

	@Override
	public void run(Object... objects) {
		TextSize size = nextTextSize(ConfigServiceHandler.Instance().getTextSize());
		// At the smallest or largest size there is nothing to change.
		if (size == null) {
			return;
		}
		// The start of the current page, read under the old layout before the key changes.
		Position pageStart = PageService.Instance().getPage(PageIndexService.getCurrentPageIndex());

		ConfigCoreService.Instance().setTextSize(size);
		String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		// The return value is discarded; the position lookup and page count below run after this
		// call, under the new key.
		PageService.Instance().getPage(readerService.bookModel, key);

		int pageIndex = 0;
		// Without a page start the book reopens at page 0.
		if (pageStart != null) {
			pageIndex = PageService.Instance().getPageIndexByPosition(pageStart.currentNumber);
		}
		// Pages and caches of the old size are dropped, as when a book is opened.
		readerService.getReaderServiceFinal().textModel(readerService.getReaderServiceFinal().getModel());
		readerService.resetPage();
		PageIndexService.setCurrentPageIndex(pageIndex);
		PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
		readerService.getReaderServiceFinal().loadCache(pageIndex);
		readerService.getContentReadInterface().preparePage(pageIndex);
		readerService.getContentReadInterface().repaint();
	}

	/**
	 * The first size at or beyond current + step in the step's direction, or null when there is
	 * none. From middle (55), +2 gives large1 (60) and -2 gives small_1 (50).
	 */
	private TextSize nextTextSize(TextSize current) {
		// Both loops rely on TextSize.values() rising in value.
		int target = current.getValue() + step;
		TextSize[] sizes = TextSize.values();
		if (step > 0) {
			for (int i = 0; i < sizes.length; i++) {
				if (sizes[i].getValue() >= target) {
					return sizes[i];
				}
			}
		} else {
			for (int i = sizes.length - 1; i >= 0; i--) {
				// The largest size at or below target: -2 from 55 gives target 53, and the first
				// size met going down is 50.
				if (sizes[i].getValue() <= target) {
					return sizes[i];
				}
			}
		}
		return null;
	}
}
