/*
 * Groups a font family's name with up to four immutable file references, one per style, all set
 * once by the constructor.
 */
package com.misaza.reader.service.font;

/**
 * The font files of one family, one per style; a style the book does not embed is null.
 */
public final class FontEntry {
	public final String Family;
	public final FileInfo Normal;
	public final FileInfo Bold;
	public final FileInfo Italic;
	public final FileInfo BoldItalic;

	public FontEntry(String family, FileInfo normal, FileInfo bold, FileInfo italic, FileInfo boldItalic) {
		Family = family;
		Normal = normal;
		Bold = bold;
		Italic = italic;
		BoldItalic = boldItalic;
	}
}
