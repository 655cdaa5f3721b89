/*
 * Draws the page-curl turn from the base class's shift and touch points. draw turns them into the
 * moved corner P and folds the upper page along the line halfway between the corner and P. It then
 * paints the lower page, the flat rest of the upper page and the mirrored flap, in that order.
 * cornerY keeps the chosen corner between frames, and pagePart cuts the page rectangle to one side
 * of the fold for both the flat part and the flap.
 */
package com.misaza.reader.page.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

/**
 * 仿真翻页：页面从右边的角掀起，跟着手指翻过去
 *
 * The upper page (the earlier of the two) has its right corner, top or bottom, moved to a point P.
 * The fold is the line halfway between the corner and P: the part of the page on the corner's
 * side is turned over and shows its back, mirrored across the fold; the later page shows where the
 * upper one is gone. A forward turn takes P from the corner to a page width left of the page,
 * where the whole page is turned over; a backward turn brings it from there back to the corner.
 * The page always turns sideways.
 */
public final class SimulationProvider extends AnimationProvider {
	/** Colour of the back of the page, over the mirrored print that shows through */
	private static final int BACK_COLOR = 0xD8F2F0EA;
	/**
	 * Translucent black outline drawn round the flap.
	 */
	private static final int EDGE_COLOR = 0x60000000;

	private final Paint backPaint = new Paint();
	private final Paint edgePaint = new Paint();
	private final Matrix matrix = new Matrix();
	/**
	 * The matrix and its value array are made once and refilled on every draw.
	 */
	private final float[] matrixValues = new float[9];
	/** y of the corner that is turned: 0 for the top corner, the page height for the bottom one */
	private int cornerY;

	/**
	 * The view is used only for its display density.
	 */
	public SimulationProvider(BitmapManager bitmapManager, int speed, float speedFactor, View view) {
		super(bitmapManager, speed, speedFactor);
		backPaint.setColor(BACK_COLOR);
		backPaint.setAntiAlias(true);
		edgePaint.setColor(EDGE_COLOR);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setAntiAlias(true);
		// The edge of the turned part is one density-independent pixel wide.
		edgePaint.setStrokeWidth(view.getResources().getDisplayMetrics().density);
	}

	/**
	 * The corner nearer the press is turned.
	 */
	@Override
	public void startManualScrolling(Point point) {
		super.startManualScrolling(point);
		// With height 1920, a press at y 1000 turns the bottom corner; a press at exactly 960
		// turns the top one.
		cornerY = point.y > height / 2 ? height : 0;
	}

	/**
	 * A forward tap lifts the corner to the tap at once and turns it from there; a backward tap
	 * brings the previous page back flat.
	 */
	@Override
	protected void setTapStart(Point point, boolean forward) {
		super.setTapStart(point, forward);
		cornerY = point.y > height / 2 ? height : 0;
		if (forward) {
			// Starting at the corner makes endY - startY in draw measure from it. So py = cornerY
			// + endY - cornerY = endY, and the corner jumps to the tap's height.
			startX = width;
			startY = cornerY;
		}
	}

	/**
	 * Forward the corner moves with the finger, so it goes twice the page width; backward the fold
	 * moves with the finger, P twice as fast, so it goes one page width.
	 */
	@Override
	protected int getTurnDistance(boolean forward) {
		return forward ? 2 * width : width;
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		final int upper = getUpperPage();
		final int lower = getLowerPage();
		final int shift = getShift();
		// Forward, shift 0 gives px = width (P on the corner) and shift -width gives px = 0.
		// Backward, shift 0 gives px = -width (page fully turned), and the fold's middle (width +
		// px) / 2 always equals shift.
		final float px = isBackward() ? 2 * shift - width : width + shift;
		// Vertical finger travel moves P up or down from the corner, clamped to the page. For the
		// bottom corner at 1920, moving the finger up 200 gives py 1720.
		final float py = Math.max(0, Math.min(height, cornerY + endY - startY));
		// With P on the corner nothing is folded. Returning here also keeps length below from
		// being zero.
		if (upper == lower || (px == width && py == cornerY)) {
			drawPage(canvas, upper, 0);
			return;
		}
		// The lower page goes down whole first; the upper page's parts are drawn over it.
		drawPage(canvas, lower, 0);

		// n: unit normal of the fold, pointing to the corner; m: the middle of corner and P.
		float nx = width - px;
		float ny = cornerY - py;
		final float length = (float) Math.hypot(nx, ny);
		nx /= length;
		ny /= length;
		final float mx = (width + px) / 2;
		final float my = (cornerY + py) / 2;

		canvas.save();
		// The flat part of the upper page lies on the side away from the corner, so the normal is
		// reversed.
		canvas.clipPath(pagePart(mx, my, -nx, -ny));
		drawPage(canvas, upper, 0);
		canvas.restore();

		// Mirror across the fold: x' = x - 2((x - m).n)n
		final float c = 2 * (mx * nx + my * ny);
		// The rows hold I - 2nn^T with translation c times n, in Android's row-major order. For
		// example, a vertical fold (n = (1, 0)) at mx 500 gives x' = 1000 - x and y' = y.
		matrixValues[0] = 1 - 2 * nx * nx;
		matrixValues[1] = -2 * nx * ny;
		matrixValues[2] = c * nx;
		matrixValues[3] = -2 * nx * ny;
		matrixValues[4] = 1 - 2 * ny * ny;
		matrixValues[5] = c * ny;
		matrixValues[6] = 0;
		matrixValues[7] = 0;
		matrixValues[8] = 1;
		matrix.setValues(matrixValues);

		final Path flap = pagePart(mx, my, nx, ny);
		// The corner-side part, mirrored, is where the turned-over back lies on screen.
		flap.transform(matrix);
		canvas.save();
		canvas.clipPath(flap);
		// Inside that clip the upper page is drawn through the mirror, so its print shows
		// reversed.
		canvas.concat(matrix);
		drawPage(canvas, upper, 0);
		canvas.restore();
		// Tint first, then outline, both over the mirrored print.
		canvas.drawPath(flap, backPaint);
		canvas.drawPath(flap, edgePaint);
	}

	/**
	 * The part of the page on the side of the line through (mx, my) that the normal (nx, ny)
	 * points to, as a closed path (empty when no part of the page is there).
	 */
	private Path pagePart(float mx, float my, float nx, float ny) {
		// Corners in screen order with y downward: top left, top right, bottom right, bottom left.
		final float[] xs = { 0, width, width, 0 };
		final float[] ys = { 0, 0, height, height };
		final Path path = new Path();
		boolean empty = true;
		for (int i = 0; i < 4; i++) {
			final int j = (i + 1) % 4;
			// di and dj are the signed distances of the edge's ends from the line along the
			// normal. A distance of 0 counts as inside.
			final float di = (xs[i] - mx) * nx + (ys[i] - my) * ny;
			final float dj = (xs[j] - mx) * nx + (ys[j] - my) * ny;
			if (di >= 0) {
				addPoint(path, xs[i], ys[i], empty);
				empty = false;
			}
			// The edge crosses the line: its crossing point is a corner of the part too.
			if ((di >= 0) != (dj >= 0)) {
				// Linear interpolation to the point where the distance is zero: di 3 and dj -1
				// give t 0.75.
				final float t = di / (di - dj);
				addPoint(path, xs[i] + t * (xs[j] - xs[i]), ys[i] + t * (ys[j] - ys[i]), empty);
				empty = false;
			}
		}
		path.close();
		return path;
	}

	/**
	 * The first point starts the outline with moveTo; later points extend it with lineTo.
	 */
	private static void addPoint(Path path, float x, float y, boolean first) {
		if (first) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
	}
}
