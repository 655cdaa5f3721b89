/*
 * Byte codes for hyperlink kinds: none, internal, footnote and external.
 */
package com.misaza.reader.data.bookmodel;

public interface HyperlinkType {
	byte NONE = 0;
	byte INTERNAL = 1;
	byte FOOTNOTE = 2;
	byte EXTERNAL = 3;
}
