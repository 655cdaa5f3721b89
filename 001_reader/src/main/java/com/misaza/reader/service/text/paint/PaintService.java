/*
 * One PaintService is made per canvas. Callers set colours, line width and text style on it and
 * then call the draw methods, which read those settings when they draw. The text paint comes from
 * createTextPaint, which MeasureTextService also uses so layout and drawing agree, and measureText
 * borrows it without disturbing the drawing size. Images are decoded, drawn scaled and recycled in
 * a single call.
 */
package com.misaza.reader.service.text.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.app.base.common.util.Size;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.service.configservice.ReadAreaConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws on one page's canvas with the read-area config and typeface it was built with. Text,
 * lines (strokes) and fills each keep their own paint, so setting the colour of one does not
 * change the others.
 */
public class PaintService {
	private final Canvas canvas;
	private final ReadAreaConfig readAreaConfig;
	private final Typeface typeface;
	private final Paint textPaint;
	/**
	 * An anti-aliased stroke paint, set by setLineColor and setLineWidth; until they are called it
	 * keeps Paint's default black colour and hairline width.
	 */
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Bitmap filtering smooths images when drawBitmap or drawImage scale them.
	 */
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PaintService(Canvas canvas, ReadAreaConfig readAreaConfig, Typeface typeface) {
		this.canvas = canvas;
		this.readAreaConfig = readAreaConfig;
		this.typeface = typeface;
		textPaint = createTextPaint(typeface);
		// Starts at the config's text size until setTextStyle replaces it.
		textPaint.setTextSize(readAreaConfig.textSize);
		linePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The text paint both drawing and MeasureTextService use, so measured widths match drawn ones.
	 * A null typeface gives the default one.
	 */
	static Paint createTextPaint(Typeface typeface) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setTypeface(typeface);
		return paint;
	}

	public ReadAreaConfig getReadAreaConfig() {
		return readAreaConfig;
	}

	/**
	 * Fills the whole page with the colour.
	 */
	public void clear(ColorService color) {
		// Alpha 255 makes the page colour fully opaque.
		canvas.drawColor(ColorService.rgba(color, 255));
	}

	/**
	 * Covers the whole page with the bitmap: tileMirror repeats it, every other copy mirrored;
	 * fullscreen (and any other mode) stretches it over the page.
	 */
	public void clear(Bitmap bitmap, PageStyle.BackgroundFillMode mode) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if (mode == PageStyle.BackgroundFillMode.tileMirror) {
			// A fresh paint on each call keeps the shader off bitmapPaint.
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
			canvas.drawRect(0, 0, width, height, paint);
		} else {
			// A null source rect takes the whole bitmap, stretched to the page's size whatever its
			// aspect ratio.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), bitmapPaint);
		}
	}

	public void setLineWidth(int width) {
		// The width is in pixels; 0 draws a one-pixel hairline.
		linePaint.setStrokeWidth(width);
	}

	public void setLineColor(ColorService color) {
		linePaint.setColor(ColorService.rgba(color, 255));
	}

	/**
	 * alpha runs from 0 (transparent) to 255 (opaque).
	 */
	public void setFillColor(ColorService color, int alpha) {
		fillPaint.setColor(ColorService.rgba(color, alpha));
	}

	public void setTextColor(ColorService color) {
		textPaint.setColor(ColorService.rgba(color, 255));
	}

	/**
	 * Sets the size in pixels and the font style of the text drawn next.
	 */
	public void setTextStyle(int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough) {
		// The bits combine, so bold plus italic gives BOLD | ITALIC, which equals
		// Typeface.BOLD_ITALIC.
		int style = Typeface.NORMAL;
		if (bold) {
			style |= Typeface.BOLD;
		}
		if (italic) {
			style |= Typeface.ITALIC;
		}
		// Derived from the constructor's typeface on every call, so styles do not pile up; passing
		// false for bold after a bold call gives normal text again.
		textPaint.setTypeface(Typeface.create(typeface, style));
		textPaint.setTextSize(size);
		textPaint.setUnderlineText(underline);
		textPaint.setStrikeThruText(strikeThrough);
	}

	/**
	 * Metrics of the text style set last.
	 */
	public Paint.FontMetricsInt getFontMetricsInt() {
		return textPaint.getFontMetricsInt();
	}

	/**
	 * Width of the text at this size in the current typeface and style; the size of the text
	 * drawn next is left as it was.
	 */
	public float measureText(int size, String text) {
		// The old size is saved and restored because textPaint also draws; without this, a measure
		// at another size would change the size of the next drawString.
		float oldSize = textPaint.getTextSize();
		textPaint.setTextSize(size);
		float width = textPaint.measureText(text);
		textPaint.setTextSize(oldSize);
		return width;
	}

	/**
	 * y is the baseline.
	 */
	public void drawString(int x, int y, String text) {
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * The point is the left end of the baseline.
	 */
	public void drawString(Point point, String text) {
		canvas.drawText(text, point.x, point.y, textPaint);
	}

	/**
	 * Draws the first length chars, the point being the left end of the baseline.
	 */
	public void drawString(Point point, char[] chars, int length) {
		// length counts from index 0 and must not exceed chars.length.
		canvas.drawText(chars, 0, length, point.x, point.y, textPaint);
	}

	/**
	 * A line in the line colour and width.
	 */
	public void drawLine(int x0, int y0, int x1, int y1) {
		canvas.drawLine(x0, y0, x1, y1, linePaint);
	}

	/**
	 * The outline of the rounded rectangle in the line colour and width.
	 */
	public void drawRoundRect(RectF rect, float rx, float ry) {
		canvas.drawRoundRect(rect, rx, ry, linePaint);
	}

	/**
	 * The rounded rectangle filled with the fill colour.
	 */
	public void drawfillRoundRect(RectF rect, float rx, float ry) {
		canvas.drawRoundRect(rect, rx, ry, fillPaint);
	}

	/**
	 * (x, y) is the bitmap's top left corner.
	 */
	public void drawBitmap(int x, int y, Bitmap bitmap) {
		canvas.drawBitmap(bitmap, x, y, bitmapPaint);
	}

	/**
	 * Decodes the image from the stream, closes the stream and draws the image scaled to the size
	 * with its top left corner at (x, y). adjustingMode is the ordinal of a
	 * PaintEnum.ColorAdjustingMode; callers pass NONE. An undecodable stream draws nothing.
	 */
	public void drawImage(int x, int y, InputStream inputStream, Size size, int adjustingMode) {
		Bitmap bitmap;
		// The finally block closes the stream whether decoding succeeds, returns null or throws; a
		// failing close is only printed.
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// decodeStream returns null for data it cannot decode.
		if (bitmap == null) {
			return;
		}
		// The destination rect comes from the size: x=10, y=20 and a size of 100x50 give Rect(10,
		// 20, 110, 70).
		canvas.drawBitmap(bitmap, null, new Rect(x, y, x + size.width, y + size.height), bitmapPaint);
		// The bitmap is drawn only this once, so its memory is freed straight away.
		bitmap.recycle();
	}
}
