/*
 * FrameLayout used as the popup window view. show and hide post the visibility change to the
 * view's message queue instead of applying it immediately. The change therefore lands after the
 * current UI-thread work, so a visibility check made straight after the call still sees the old
 * state.
 */
package com.misaza.reader.page.ui.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SimplePopupWindow extends FrameLayout {
	
	public SimplePopupWindow(Context context) {
		super(context);
	}
	
	public SimplePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SimplePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void show() {
		post(new Runnable() {
			public void run() {
				SimplePopupWindow.this.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	public void hide() {
		post(new Runnable() {
			public void run() {
				// INVISIBLE keeps the view's layout space, unlike GONE.
				SimplePopupWindow.this.setVisibility(View.INVISIBLE);
			}
		});
	}
}
