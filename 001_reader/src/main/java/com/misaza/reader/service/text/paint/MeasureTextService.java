/*
 * Keeps one cached text paint and rebuilds it only when the reader's typeface object changes, then
 * measures at the size asked for.
 */
package com.misaza.reader.service.text.paint;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.misaza.reader.page.service.ReaderService;

/**
 * Measures text for the layout with the paint PaintService draws with, in the reader's current
 * typeface (ReaderService.getTypeface(), read at each call, so a typeface set later is used from
 * then on).
 */
public class MeasureTextService {
	private Typeface typeface;
	private Paint paint = PaintService.createTextPaint(null);

	/**
	 * The width of the text at this size in pixels, rounded.
	 */
	public int measure(int textSize, String text) {
		Typeface current = ReaderService.getTypeface();
		// The check compares references; the first paint has the default typeface, so a null
		// current typeface needs no rebuild.
		if (current != typeface) {
			typeface = current;
			paint = PaintService.createTextPaint(current);
		}
		paint.setTextSize(textSize);
		return Math.round(paint.measureText(text));
	}
}
