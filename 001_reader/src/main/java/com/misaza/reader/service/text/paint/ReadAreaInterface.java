/*
 * Implemented by the view: paging code calls repaint, resetPage and preparePage to refresh page
 * bitmaps, and calls the scroll methods to turn pages.
 */
package com.misaza.reader.service.text.paint;

import android.graphics.Point;

/**
 * The view that shows the reading area: page bitmaps, page-turn scrolling and screen brightness.
 */
public interface ReadAreaInterface {

	/**
	 * Rebuilds the current page and redraws the view; may be called from any thread.
	 */
	void repaint();

	/**
	 * Drops every cached page bitmap.
	 */
	void resetPage();

	/**
	 * Builds the bitmap of the page with this index.
	 */
	void preparePage(int index);

	/**
	 * Turns the page animated after a tap at the point, over the given duration.
	 */
	void singleClickScroll(Point point, int duration, Direction direction);

	/**
	 * A manual turn runs in order: startManualScrolling, then any number of scrollManuallyTo
	 * calls, then startAnimatedScrolling.
	 */
	void startManualScrolling(Point point, Direction direction);

	void scrollManuallyTo(Point point);

	/**
	 * Finishes a manual scroll started at an earlier point with an animation.
	 */
	void startAnimatedScrolling(Point point);

	float getVelocityX();

	float getVelocityY();

	/**
	 * Brightness in percent.
	 */
	void setScreenBrightness(int percent);

	int getScreenBrightness();
}
