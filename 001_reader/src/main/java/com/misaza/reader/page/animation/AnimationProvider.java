/*
 * Keeps the state machine and geometry of one page turn; subclasses only draw. A drag runs
 * startManualScrolling, then scrollTo for each move, then startAnimatedScrolling on lift; a tap
 * runs singleClickScroll. While the mode is automatic, doStep moves the end each frame until the
 * mode falls back to NoScrolling. In draw, subclasses read startPage, otherPage, getShift and
 * getUpperPageOffset and paint page images through drawPage.
 */
package com.misaza.reader.page.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.misaza.reader.common.ViewService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.paint.Direction;

/**
 * A page turn between the page that was current when it started and one of its neighbours.
 *
 * The turn is kept as two points: the start (the finger press, or the tap) and the end (where the
 * finger is, or where the animation has got to). Their distance along the scroll axis is the
 * shift: below 0 the turn goes forward (to the next page), above 0 backward. Pages are named by
 * absolute page index, so the drawing stays right after ReadAreaView has moved the current index
 * and rotated the bitmaps at the start of an automatic turn.
 */
public abstract class AnimationProvider {

	public enum Mode {
		/** 无动画 */
		NoScrolling(false),
		/** 手指拖动中，页面跟随手指，由触摸事件重绘 */
		ManualScrolling(false),
		/** 自动翻到下一页 */
		AutoScrollingForward(true),
		/** 自动翻到上一页 */
		AutoScrollingBackward(true),
		/** 拖动距离不够，页面弹回原处 */
		AutoScrollingReturn(true);

		/** True while the animation moves by itself, so the view has to post the next frame. */
		public final boolean auto;

		Mode(boolean auto) {
			this.auto = auto;
		}
	}

	/**
	 * A drag of less than this part of the page (along the scroll axis) springs back.
	 */
	private static final int MIN_TURN_PART = 8;

	protected final BitmapManager bitmapManager;
	/**
	 * Shared by every drawPage call; init sets its brightness filter.
	 */
	protected final Paint paint = new Paint();
	/** First step of an automatic movement, in pixels */
	private final int speed;
	/** Each step is this many times the one before */
	private final float speedFactor;

	private Mode mode = Mode.NoScrolling;
	protected Direction direction;
	/**
	 * Page size in pixels, set by init; getSize picks one of them by the scroll axis.
	 */
	protected int width;
	protected int height;

	protected int startX;
	protected int startY;
	protected int endX;
	protected int endY;
	/**
	 * Where doStep moves the end to, fixed by startAuto.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Current step length in pixels: it starts at the first step and is multiplied by speedFactor
	 * after every move.
	 */
	private float step;

	/** The current page when the turn started */
	protected int startPage;
	/** The neighbour the turn shows: startPage + 1 forward, startPage - 1 backward, else startPage */
	protected int otherPage;

	protected AnimationProvider(BitmapManager bitmapManager, int speed, float speedFactor) {
		this.bitmapManager = bitmapManager;
		this.speed = speed;
		this.speedFactor = speedFactor;
	}

	/**
	 * Sets the scroll direction, the page size and the brightness filter. A running animation goes
	 * on: ReadAreaView calls this before it asks whether one is running.
	 */
	public void init(Direction direction, int width, int height, Integer colorLevel) {
		this.direction = direction;
		this.width = width;
		this.height = height;
		ViewService.setColorLevel(paint, colorLevel);
	}

	public Mode getMode() {
		return mode;
	}

	public boolean inProgress() {
		return mode != Mode.NoScrolling;
	}

	public boolean inAutoAnimating() {
		return mode.auto;
	}

	public void terminate() {
		mode = Mode.NoScrolling;
	}

	/**
	 * Starts the turn of a tap from the current page: forward to the next page, else back to the
	 * previous one. duration is the animation speed setting, used as the first step.
	 */
	public void singleClickScroll(Point point, int duration, boolean forward) {
		startPage = PageIndexService.getCurrentPageIndex();
		// A tap has no drag, so the neighbour comes from the flag rather than from a shift.
		otherPage = forward ? startPage + 1 : startPage - 1;
		setTapStart(point, forward);
		startAuto(forward ? Mode.AutoScrollingForward : Mode.AutoScrollingBackward, duration);
	}

	/**
	 * Where a tap turn starts. The turn starts flat: start and end are the tap.
	 */
	protected void setTapStart(Point point, boolean forward) {
		// The base keeps shift at 0, so startAuto moves the end a full turn distance from the tap.
		startX = endX = point.x;
		startY = endY = point.y;
	}

	public void startManualScrolling(Point point) {
		startPage = PageIndexService.getCurrentPageIndex();
		// No neighbour yet; scrollTo picks one from the shift once the finger moves.
		otherPage = startPage;
		startX = endX = point.x;
		startY = endY = point.y;
		mode = Mode.ManualScrolling;
	}

	/**
	 * The page a drag to point shows beside the start page: the next one when the finger went
	 * left (up), the previous one when it went right (down), the start page when it has not moved.
	 */
	public int getPageToScrollTo(Point point) {
		// A finger going from x=500 to 420 gives shift -80 and the next page; going to 560 gives
		// +60 and the previous page.
		final int shift = isHorizontal() ? point.x - startX : point.y - startY;
		if (shift < 0) {
			return startPage + 1;
		} else if (shift > 0) {
			return startPage - 1;
		}
		return startPage;
	}

	/**
	 * The finger moved to point during a drag.
	 */
	public void scrollTo(Point point) {
		if (mode != Mode.ManualScrolling) {
			return;
		}
		endX = point.x;
		endY = point.y;
		// Recomputed on every move, so dragging back past the start swaps the neighbour shown.
		otherPage = getPageToScrollTo(point);
	}

	/**
	 * The finger was lifted at point: a drag far enough goes on to the other page, a shorter one
	 * springs back, no drag at all ends the animation.
	 */
	public void startAnimatedScrolling(Point point) {
		if (mode != Mode.ManualScrolling) {
			return;
		}
		scrollTo(point);
		final int shift = getShift();
		if (shift == 0) {
			terminate();
			return;
		}
		// Width 1080 gives 1080 / 8 = 135 px: a 100 px drag springs back and a 200 px drag turns.
		// With integer division, a page under 8 px gives 0, so every nonzero drag turns.
		if (Math.abs(shift) < getSize() / MIN_TURN_PART) {
			startAuto(Mode.AutoScrollingReturn, speed);
		} else {
			// The direction follows the final shift, which agrees with the otherPage that scrollTo
			// just set.
			startAuto(shift < 0 ? Mode.AutoScrollingForward : Mode.AutoScrollingBackward, speed);
		}
	}

	/**
	 * The page the animation ends on: the other page for a turn, the start page when it springs
	 * back.
	 */
	public int getPageToScrollTo() {
		// Only the two automatic turn modes give otherPage; ManualScrolling, AutoScrollingReturn
		// and NoScrolling all give startPage.
		if (mode == Mode.AutoScrollingForward || mode == Mode.AutoScrollingBackward) {
			return otherPage;
		}
		return startPage;
	}

	/**
	 * Moves the end one step toward its target, the step growing by the speed factor. The
	 * animation ends when the target is reached.
	 */
	public void doStep() {
		if (!mode.auto) {
			return;
		}
		// With end 0, target -1080, step 20 and factor 1.5: left is 1080, part is 20/1080, the end
		// moves to -20 and step becomes 30. Once left is at or below step the mode ends, with the
		// end short of the target by at most that step.
		final int dx = targetX - endX;
		final int dy = targetY - endY;
		// Only the scroll-axis distance decides when to stop; the other axis moves by the same
		// fraction, so both axes arrive together.
		final int left = Math.abs(isHorizontal() ? dx : dy);
		if (left <= step) {
			terminate();
			return;
		}
		final float part = step / left;
		endX += Math.round(dx * part);
		endY += Math.round(dy * part);
		step *= speedFactor;
	}

	/**
	 * The animation keeps its own position, which doStep advances once a frame from the view's
	 * onDraw; there is no scroll offset of the view to compute.
	 */
	public void computeScroll() {
	}

	/**
	 * Draws the frame for the current position.
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * How far the end has to move from the start for a full turn in the given direction.
	 */
	protected int getTurnDistance(boolean forward) {
		return getSize();
	}

	private void startAuto(Mode mode, int firstStep) {
		this.mode = mode;
		step = firstStep;
		// A turn takes the end a full turn distance away from the start along the scroll axis,
		// back to the start's line on the other axis; springing back takes it to the start.
		int distance = 0;
		if (mode == Mode.AutoScrollingForward) {
			// A forward turn needs negative shift (left or up), the sign that getShift and
			// getPageToScrollTo read as forward.
			distance = -getTurnDistance(true);
		} else if (mode == Mode.AutoScrollingBackward) {
			distance = getTurnDistance(false);
		}
		// Measured from the start, not the current end, so a drag already part of the way only has
		// the rest to go. Start 540 and width 1080 going forward give target -540.
		targetX = startX;
		targetY = startY;
		if (isHorizontal()) {
			targetX += distance;
		} else {
			targetY += distance;
		}
	}

	protected boolean isHorizontal() {
		// Before init, direction is null and counts as horizontal.
		return direction != Direction.up;
	}

	/** Page size along the scroll axis */
	protected int getSize() {
		return isHorizontal() ? width : height;
	}

	/** Distance of the end from the start along the scroll axis */
	protected int getShift() {
		return isHorizontal() ? endX - startX : endY - startY;
	}

	/** True when the turn shows the previous page */
	protected boolean isBackward() {
		return otherPage < startPage;
	}

	/** The page of the pair that comes first in the book: the one that moves off or comes back */
	protected int getUpperPage() {
		return Math.min(startPage, otherPage);
	}

	/** The page of the pair that comes later in the book */
	protected int getLowerPage() {
		return Math.max(startPage, otherPage);
	}

	/**
	 * Where the upper page is along the scroll axis: 0 when it lies flat, -size when it has moved
	 * off. A forward turn moves it from 0, a backward one brings it back from -size.
	 */
	protected int getUpperPageOffset() {
		// Backward with width 1080 and shift 300 puts the previous page at 300 - 1080 = -780;
		// forward with shift -300 puts the current page at -300.
		return isBackward() ? getShift() - getSize() : getShift();
	}

	/**
	 * Draws the image of page pageIdx moved by offset along the scroll axis.
	 */
	protected void drawPage(Canvas canvas, int pageIdx, int offset) {
		if (isHorizontal()) {
			// For horizontal turns the offset moves only x; for vertical turns only y.
			bitmapManager.drawBitmap(canvas, offset, 0, pageIdx, paint);
		} else {
			bitmapManager.drawBitmap(canvas, 0, offset, pageIdx, paint);
		}
	}
}
