/*
 * Holds enums shared by the paint code, whose ordinals are passed around as ints.
 */
package com.misaza.reader.service.text.paint;

public interface PaintEnum {

	/**
	 * How an image's colours are adjusted to the page background. The ordinal is the int that
	 * PaintService.drawImage takes; NONE (0) draws the image as it is.
	 */
	enum ColorAdjustingMode {
		NONE, DARKEN_TO_BACKGROUND
	}
}
