/*
 * A DrawerLayout that remembers whether a child has asked it not to intercept touches. For
 * multi-pointer events it lifts that request only while it dispatches the event, then restores it.
 * Single-pointer events pass through unchanged.
 */
package com.misaza.reader.page.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyDrawerLayout extends DrawerLayout {
	public HackyDrawerLayout(Context context) {
		super(context);
	}

	public HackyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean mIsDisallowIntercept = false;

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Mirrors the last request so dispatchTouchEvent knows whether it must restore it after a
		// multi-touch dispatch.
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1) {
			if (mIsDisallowIntercept) {
				// Lifting the request lets the drawer see multi-finger gestures. Setting it again
				// afterwards keeps the child's request in force, and the flag ends up true again,
				// for later events.
				requestDisallowInterceptTouchEvent(false);
				boolean handled = super.dispatchTouchEvent(ev);
				requestDisallowInterceptTouchEvent(true);
				return handled;
			} else {
				return super.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
