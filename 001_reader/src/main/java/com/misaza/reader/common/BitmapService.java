/*
 * Builds Android bitmaps. One path is a plain allocation that retries once after running out of
 * memory. The other builds rounded-rectangle bitmaps, filled with a solid color or cut from a
 * source image, with an optional outline. The rounded builders first draw an anti-aliased rounded
 * rect into a transparent ARGB_8888 bitmap. They then draw with SRC_IN, so later paint lands only
 * inside that shape. The short overloads pass strokeEnable false, so no outline is drawn.
 */
package com.misaza.reader.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.app.base.common.util.Size;

public class BitmapService {

	public static Bitmap createBitmap(int w, int h, Config config) {
		Bitmap bmp = null;
		try {
			// On OutOfMemoryError it asks for garbage collection twice and tries once more; a
			// second failure propagates to the caller.
			bmp = Bitmap.createBitmap(w, h, config);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.gc();
			bmp = Bitmap.createBitmap(w, h, config);
		}
		return bmp;
	}

	public static Bitmap createBitmap(int w, int h) {
		// RGB_565 takes two bytes per pixel and has no alpha channel.
		return createBitmap(w, h, Config.RGB_565);
	}

	public static Bitmap createRoundConerColor(int radius, Size size,
			int colorright) {
		return createRoundConerColor(radius, size, colorright, false, Color.WHITE, 0);
	}
	
	public static Bitmap createRoundConerColor(int radius, Size size,
			int colorright, boolean strokeEnable,int strokeColor,int strokeWeight) {

		Paint paintForDstRect = new Paint();
		paintForDstRect.setAntiAlias(true);
		paintForDstRect.setColor(colorright);
		// ARGB_8888 keeps alpha, so the corners outside the rounded rect stay transparent.
		Bitmap output = Bitmap.createBitmap(size.width, size.height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		/**
		 * 画出一个圆角的矩形，但是有的地方是透明的
		 */
		canvas.drawRoundRect(new RectF(0, 0, size.width, size.height),
				radius, radius, paintForDstRect);
		
		if(!strokeEnable) {
			return output;
		}

		/**
		 * 使用 SRC_IN
		 */
		paintForDstRect.setXfermode(new PorterDuffXfermode(
				Mode.SRC_IN));
		// The paint keeps SRC_IN, so the stroke shows only over pixels already filled. The outer
		// half of the stroke, which lies past the rounded edge, is dropped.
		paintForDstRect.setColor(strokeColor);
		
		RectF rect = new RectF(0, 0, size.width, size.height);
		// On Android a stroke width of 0 draws a one-pixel hairline.
		paintForDstRect.setStrokeWidth(strokeWeight);
		paintForDstRect.setStyle(Style.STROKE);
		canvas.drawRoundRect(rect, radius, radius, paintForDstRect); 
		return output;
	}

	
	public static Bitmap createRoundConerImage(int radius, Size size,
			Bitmap source) {
		return createRoundConerImage(radius, size, source, false, Color.WHITE, 0);
	}

	public static Bitmap createRoundConerImage(int radius, Size size,
			Bitmap source,boolean strokeEnable,int strokeColor,int strokeWeight) {

		Paint paintForDstRect = new Paint();
		paintForDstRect.setAntiAlias(true);
		Bitmap output = Bitmap.createBitmap(size.width, size.height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rect = new RectF(0, 0, size.width, size.height);
		/**
		 * 画出一个圆角的矩形，但是有的地方是透明的
		 */
		canvas.drawRoundRect(rect,
				radius, radius, paintForDstRect);
		/**
		 * 使用 SRC_IN，只保留圆角矩形内的图像
		 */

		paintForDstRect.setXfermode(new PorterDuffXfermode(
				Mode.SRC_IN));
		// source is drawn at its own pixel size from the top-left and is not scaled to size, so
		// pixels past size are cut off.
		canvas.drawBitmap(source, 0, 0, paintForDstRect);
		if(!strokeEnable) {
			return output;
		}
		paintForDstRect.setColor(strokeColor);
		paintForDstRect.setStrokeWidth(strokeWeight);
		paintForDstRect.setStyle(Style.STROKE);
		canvas.drawRoundRect(rect, radius, radius, paintForDstRect); 
		return output;
	}
}
