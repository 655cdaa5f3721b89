/*
 * The rows are built once in the constructor and only read afterwards by draw, whose mode bits
 * choose between an underline along each row's bottom edge, a filled rectangle per row, or
 * nothing.
 */
package com.misaza.reader.service.text.paint;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline of element areas given in reading order, one band per row. Areas that overlap the
 * current row vertically join it; the first area that does not starts the next row. Each band
 * spans from the leftmost to the rightmost of its areas and from the highest top to the lowest
 * bottom, so gaps between the words of a row are covered and a horizontal line crosses the hull
 * in at most one piece per row.
 */
public class HorizontalConvexHull implements Hull {
	private final List<Rect> rows = new ArrayList<>();

	public HorizontalConvexHull(List<Rect> rects) {
		Rect row = null;
		for (Rect rect : rects) {
			// The overlap test is strict, so an area whose top equals the row's bottom starts a
			// new row: an area at 20..40 after a row at 0..20 does.
			if (row != null && rect.top < row.bottom && rect.bottom > row.top) {
				row.union(rect);
			} else {
				// This is a copy, so the union above grows the row held in the list without
				// changing the caller's Rect.
				row = new Rect(rect);
				rows.add(row);
			}
		}
	}

	@Override
	public void draw(PaintService paintService, int mode) {
		if ((mode & DRAW) == 0) {
			return;
		}
		for (Rect row : rows) {
			if ((mode & AS_LINE) != 0) {
				paintService.drawLine(row.left, row.bottom, row.right, row.bottom);
			} else {
				// Zero radii make this a plain filled rectangle.
				paintService.drawfillRoundRect(new RectF(row), 0, 0);
			}
		}
	}
}
