package com.misaza.reader.page.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Gives the animation providers the page images. Pages are named by their absolute page index.
 */
public interface BitmapManager {
	/**
	 * @param pageIdx 页面索引
	 * @return 页面的位图，尚未生成时为null
	 */
	Bitmap getBitmap(int pageIdx);

	/**
	 * Draws the bitmap with its top left corner at (x, y). A null bitmap draws nothing.
	 */
	void drawBitmap(Canvas canvas, int x, int y, Bitmap bitmap, Paint paint);

	/**
	 * Draws the image of page pageIdx with its top left corner at (x, y). A page without an image
	 * draws nothing.
	 */
	void drawBitmap(Canvas canvas, int x, int y, int pageIdx, Paint paint);
}
