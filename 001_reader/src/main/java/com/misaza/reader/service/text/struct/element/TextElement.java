package com.misaza.reader.service.text.struct.element;

/**
 * Base of every element a paragraph is built from: words (one char each), styles, controls,
 * images, videos and fixed spaces.
 */
public abstract class TextElement {
}
