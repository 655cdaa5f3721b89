/*
 * Declares what the reader services need from the reading screen: an executor that shows a
 * message, the drawing surface, side drawer and catalog updates, parse progress display,
 * status-bar control and the battery level.
 */
package com.misaza.reader.page;

import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.paint.ReadAreaInterface;

public  interface ReaderUIInterface {
	  
	ReaderService.SynchronousExecutor createExecutor(String message);
	ReadAreaInterface getReadAreaInterface();
	void initSideListView();
	void updateCatalog(Catalog root);
	void showCatalogPage();
	void showNotePage();
	void showBookmarkPage();
	void showParserProgress();
	void hideParserProgress();
	int getStatusBarHeight();
	void setStatusBarHidden(Boolean value);
	int  getBatteryLevel();
	
}
