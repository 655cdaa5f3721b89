/*
 * Lets a mark split over two hulls be drawn by callers through a single Hull.
 */
package com.misaza.reader.service.text.paint;

/**
 * Two hulls drawn as one, for a mark that runs over both columns of a page.
 */
public class UnionHull implements Hull {
	private final Hull first;
	private final Hull second;

	public UnionHull(Hull first, Hull second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void draw(PaintService paintService, int mode) {
		// Both get the same mode; the second is drawn last, so it lies on top where they overlap.
		first.draw(paintService, mode);
		second.draw(paintService, mode);
	}
}
