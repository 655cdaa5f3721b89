package com.misaza.reader.service.text.paint;

/**
 * The outline of a mark over the areas of its elements.
 */
public interface Hull {
	/**
	 * Bit of the draw mode that asks for the hull to be drawn.
	 */
	int DRAW = 2;
	/**
	 * Bit of the draw mode that draws the hull as an underline instead of filling it.
	 */
	int AS_LINE = 1;

	/**
	 * Draws the hull with the colours already set on the paint service. Mode 3 (DRAW | AS_LINE)
	 * underlines each row with the line colour and width; mode 2 (DRAW) fills each row with the
	 * fill colour. Without the DRAW bit nothing is drawn.
	 */
	void draw(PaintService paintService, int mode);
}
