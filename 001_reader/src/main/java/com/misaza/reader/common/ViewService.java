/*
 * Tints a Paint by a gray level through a multiply color filter, or clears the filter.
 */
package com.misaza.reader.common;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public abstract class ViewService {

	public static void setColorLevel(Paint mPaint,Integer colorLevel) {
		if (colorLevel != null) {
			// Multiplying by gray level L scales each channel by L/255. For example, 255 leaves
			// colors unchanged and 128 roughly halves them.
			mPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(colorLevel, colorLevel, colorLevel),
					PorterDuff.Mode.MULTIPLY));
		} else {
			mPaint.setColorFilter(null);
		}
	}
}
