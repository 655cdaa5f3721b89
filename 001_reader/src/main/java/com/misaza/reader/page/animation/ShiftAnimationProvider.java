/*
 * Draws the push page turn: both pages move as one, with the lower page drawn flush after the
 * upper. When there is only one page, it is drawn flat.
 */
package com.misaza.reader.page.animation;

import android.graphics.Canvas;

/**
 * 平移翻页：两页一起移动，一页把另一页推走
 */
public final class ShiftAnimationProvider extends AnimationProvider {

	public ShiftAnimationProvider(BitmapManager bitmapManager, int speed, float speedFactor) {
		super(bitmapManager, speed, speedFactor);
	}

	@Override
	public void draw(Canvas canvas) {
		final int upper = getUpperPage();
		final int lower = getLowerPage();
		if (upper == lower) {
			drawPage(canvas, upper, 0);
			return;
		}
		// The later page follows right behind the earlier one.
		final int offset = getUpperPageOffset();
		drawPage(canvas, upper, offset);
		// An offset of -300 with a size of 1080 puts the lower page at 780, flush with the upper
		// page's far edge.
		drawPage(canvas, lower, offset + getSize());
	}
}
