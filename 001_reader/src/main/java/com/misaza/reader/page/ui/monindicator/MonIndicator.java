/*
 * Animates a three-dot busy indicator: a self-reposting runnable moves the lit dot every 300 ms
 * and redraws. Visibility and detach callbacks start and stop the loop.
 */
package com.misaza.reader.page.ui.monindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows that work is in progress: a row of dots in which the lit dot moves on one step at a time
 * for as long as the view is shown.
 */
public class MonIndicator extends View {
	private static final int DOT_COUNT = 3;
	private static final long STEP_TIME = 300;
	private static final int LIT_COLOR = 0xFF2F6FD0;
	private static final int DIM_COLOR = 0xFFC8C8C8;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int litDot;

	/**
	 * Reposts itself after each step, so one post keeps the loop going until it is removed.
	 */
	private final Runnable step = new Runnable() {
		public void run() {
			// Cycles 0, 1, 2, 0.
			litDot = (litDot + 1) % DOT_COUNT;
			invalidate();
			postDelayed(this, STEP_TIME);
		}
	};

	public MonIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The steps run only while the view is shown; hiding it stops them.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Removing first means repeated visibility changes never leave two loops running.
		removeCallbacks(step);
		if (isShown()) {
			postDelayed(step, STEP_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) DOT_COUNT;
		// Width 300 and height 60 give cells of 100, a radius of 20 and centres at 50, 150 and
		// 250.
		float radius = Math.min(cell, getHeight()) / 3;
		for (int i = 0; i < DOT_COUNT; i++) {
			paint.setColor(i == litDot ? LIT_COLOR : DIM_COLOR);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
		}
	}
}
