/*
 * Draws the slide page turn: the lower page stays flat and the upper page is drawn over it at the
 * base class's offset. A short gradient along the upper page's trailing edge shades the page
 * below.
 */
package com.misaza.reader.page.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

/**
 * 滑动翻页：翻过的页面从下一页上面滑走，下一页不动
 */
public final class SlideAnimationProvider extends AnimationProvider {
	/** Width of the shadow the moving page casts on the page below, in pixels */
	private static final int SHADOW_SIZE = 16;
	/**
	 * Fades from translucent black at the page edge to fully transparent.
	 */
	private static final int[] SHADOW_COLORS = { 0x50000000, 0x00000000 };

	private final GradientDrawable horizontalShadow = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, SHADOW_COLORS);
	private final GradientDrawable verticalShadow = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);

	public SlideAnimationProvider(BitmapManager bitmapManager, int speed, float speedFactor) {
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
		// The later page lies still; the earlier one moves over it.
		final int offset = getUpperPageOffset();
		// The lower page is drawn first so the moving page covers it.
		drawPage(canvas, lower, 0);
		drawPage(canvas, upper, offset);

		// Trailing edge of the moving page: an offset of -400 and a size of 1080 put the shadow
		// from 680 to 696.
		final int edge = offset + getSize();
		if (isHorizontal()) {
			horizontalShadow.setBounds(edge, 0, edge + SHADOW_SIZE, height);
			horizontalShadow.draw(canvas);
		} else {
			verticalShadow.setBounds(0, edge, width, edge + SHADOW_SIZE);
			verticalShadow.draw(canvas);
		}
	}
}
