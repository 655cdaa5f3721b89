/*
 * Static helpers that take a style's size and the base text size in pixels; getTextSize supplies
 * the fallback size when a style gives none.
 */
package com.misaza.reader.service.text.style;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;

/**
 * Converts CSS sizes of the book's styles into pixels. The relative units (em, rem, ex, ch, %) are
 * taken relative to a base font size in pixels, so with a base of 0 they give 0, which the
 * layout reads as "no size given". The absolute units use CSS's fixed ratios to the pixel
 * (96 px to the inch).
 */
public final class StyleService {
	/**
	 * The CSS reference density through which every absolute unit is converted.
	 */
	private static final float PIXELS_PER_INCH = 96f;

	private StyleService() {
	}

	/**
	 * The size in whole pixels, rounded. EM_100 and REM_100 are multiples of the base, EX_100 and
	 * CH of half the base, PERCENT hundredths of it. For example 1.5 em with base 40 gives 60, and
	 * 12 pt gives 16.
	 */
	public static int getValueBySizeUnit(float size, TextStyle.SizeUnit unit, int base) {
		float pixels;
		switch (unit) {
			case POINT:
				// There are 72 points to the inch, so 12 pt gives 12 * 96 / 72 = 16.
				pixels = size * PIXELS_PER_INCH / 72f;
				break;
			case EM_100:
			case REM_100:
				// REM uses the same base as EM here, because only one base is passed in.
				pixels = size * base;
				break;
			case EX_100:
			case CH:
				// Half the base: 2 ex at a base of 20 gives 20.
				pixels = size * base / 2f;
				break;
			case PERCENT:
				// 150 at a base of 16 gives 24.
				pixels = size * base / 100f;
				break;
			case IN:
				pixels = size * PIXELS_PER_INCH;
				break;
			case CM:
				// There are 2.54 cm to the inch, so 1 cm gives about 37.8, which rounds to 38.
				pixels = size * PIXELS_PER_INCH / 2.54f;
				break;
			case MM:
				pixels = size * PIXELS_PER_INCH / 25.4f;
				break;
			case Q:
				// A Q is a quarter millimetre, so there are 101.6 to the inch: 4 Q gives about
				// 3.78, which rounds to 4.
				pixels = size * PIXELS_PER_INCH / 101.6f;
				break;
			case PC:
				// There are 6 picas to the inch, so 1 pc gives 16.
				pixels = size * PIXELS_PER_INCH / 6f;
				break;
			case PIXEL:
			default:
				// Pixels and any unit not listed pass through unchanged.
				pixels = size;
				break;
		}
		// Math.round rounds halves up, so 2.5 gives 3.
		return Math.round(pixels);
	}

	public static int getValueBySizeUnit(TextStyle.Size size, int base) {
		return getValueBySizeUnit(size.size, size.unit, base);
	}

	public static boolean isStyleElement(TextElement textElement) {
		return textElement instanceof TextStyleElement;
	}

	/**
	 * The font size of a paragraph of this kind (a TextType code) whose style gives none: headings
	 * H1 to H6 get the browser's default heading sizes relative to the base (2, 1.5, 1.17, 1, 0.83
	 * and 0.67 times), every other kind the base itself.
	 */
	public static int getTextSize(short controlType, int baseTextSize) {
		float factor;
		switch (controlType) {
			case TextType.H1:
				factor = 2f;
				break;
			case TextType.H2:
				factor = 1.5f;
				break;
			case TextType.H3:
				factor = 1.17f;
				break;
			case TextType.H5:
				factor = 0.83f;
				break;
			case TextType.H6:
				factor = 0.67f;
				break;
			case TextType.H4:
			default:
				factor = 1f;
				break;
		}
		// H3 at a base of 30 gives 35.1, which rounds to 35.
		return Math.round(baseTextSize * factor);
	}
}
