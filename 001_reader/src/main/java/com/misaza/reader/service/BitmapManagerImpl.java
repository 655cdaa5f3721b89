/*
 * Keeps three page bitmaps in fixed slots for the previous, current and next page, and maps a page
 * index to its slot through PageIndexService. prepareBitmap creates a slot's bitmap lazily at the
 * size last given to setSize and asks readAreaView to draw the page on it. The drawBitmap methods
 * paint a bitmap onto a canvas and skip empty slots. shift rotates the slots on a page turn, so
 * bitmaps already drawn are reused rather than allocated again.
 */
package com.misaza.reader.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.misaza.reader.page.animation.BitmapManager;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.service.text.PageIndexService;

/**
 * 页面位图管理器，持有上一页、当前页、下一页三张位图
 */
public final class BitmapManagerImpl implements BitmapManager {
	private static final String TAG = BitmapManagerImpl.class.getSimpleName();
	
	// 保存位图的数组
	// bitmapArray[0]  previous page
	// bitmapArray[1]  current page
	// bitmapArray[2]  next page
	private final int SIZE = 3;
	private final Bitmap[] bitmapArray = new Bitmap[SIZE];
	private final ReadAreaView readAreaView;
	/**
	 * Both start at 0, so setSize must run with a real size before prepareBitmap;
	 * Bitmap.createBitmap rejects a zero width or height.
	 */
	private int myWidth, myHeight;

	public BitmapManagerImpl(ReadAreaView readAreaView) {
		this.readAreaView = readAreaView;
	}

	public void setSize(int width, int height) {
		// Slots are dropped only when the size really changes, so repeated calls with the same
		// size keep the pages already drawn.
		if (myWidth != width || myHeight != height) {
			myWidth = width;
			myHeight = height;
			for (int i = 0; i < SIZE; i++) {
				bitmapArray[i] = null;
			}
		}
	}
	
	private int getIndexFromPageIndex(int pageIdx) {
		// A page index that matches none of current, previous or next falls back to slot 1, the
		// current page.
		int idx = 1;
		
		if (pageIdx == PageIndexService.getCurrentPageIndex()) {
			idx = 1;
		} else if (pageIdx == PageIndexService.getPrevious()) {
			idx = 0;
		} else if (pageIdx == PageIndexService.getNext()) {
			idx = 2;
		}
		
		return idx;
	}

	/**
	 * 清除持有的位图
	 */
	public void clearBitmap() {
		for (int i = 0; i < SIZE; i++)
			bitmapArray[i] = null;
	}

	/**
	 * 根据参数获取位图
	 * @param pageIdx 页面索引
	 * @return 页面的位图
	 */
	@Override
	public Bitmap getBitmap(int pageIdx) {
		int idx = getIndexFromPageIndex(pageIdx);
		return bitmapArray[idx];
	}

	/**
	 * 确保所需的位图存在，并在其上绘制页面
	 * @param pageIdx 页面索引
	 */
	synchronized public void prepareBitmap(int pageIdx) {
		int idx = getIndexFromPageIndex(pageIdx);
		
		// A bitmap that already exists is redrawn in place, with no new allocation.
		if (bitmapArray[idx] != null) {
			readAreaView.drawOnBitmap(bitmapArray[idx], pageIdx);
		} else {
			try {
				// RGB_565 takes 2 bytes per pixel, so a 1080x1920 page costs about 4 MB per slot.
				bitmapArray[idx] = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				Log.i(TAG, e.getMessage());
				e.printStackTrace();
				// Only one retry is made; a second OutOfMemoryError goes up to the caller.
				System.gc();
				// 回收内存后再试一次
				bitmapArray[idx] = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.RGB_565);
			}
			
			readAreaView.drawOnBitmap(bitmapArray[idx], pageIdx);
		}
	}

	/**
	 * 用指定的画笔绘制该位图
	 * @param canvas 用来绘制图片的画布
	 * @param background 要绘制的位图，为空时不绘制
	 */
	@Override
	public void drawBitmap(Canvas canvas, int x, int y, Bitmap background, Paint paint) {
		if (background == null)
			return;
		canvas.drawBitmap(background, x, y, paint);
	}

	/**
	 * 用指定的画笔绘制该位图
	 * @param canvas 用来绘制图片的画布
	 * @param pageIdx 要检索并绘制的位图的页面索引
	 */
	@Override
	public void drawBitmap(Canvas canvas, int x, int y, int pageIdx, Paint paint) {
		final Bitmap background = getBitmap(pageIdx);
		if (background != null) {
			canvas.drawBitmap(background, x, y, paint);
		}
	}

	
	public void shift(boolean forward) {
		// Forward turns [A,B,C] into [B,C,A]; the old previous bitmap lands in the next slot and
		// still holds stale content until it is prepared again.
		if (forward) {
			Bitmap b = bitmapArray[0];
			bitmapArray[0] = bitmapArray[1];
			bitmapArray[1] = bitmapArray[2];
			bitmapArray[2] = b;
		} else {
			// Backward turns [A,B,C] into [C,A,B]; the old next bitmap lands in the previous slot,
			// where it waits to be redrawn.
			Bitmap b = bitmapArray[1];
			bitmapArray[1] = bitmapArray[0];
			bitmapArray[0] = bitmapArray[2];
			bitmapArray[2] = b;
		}
	}
}
