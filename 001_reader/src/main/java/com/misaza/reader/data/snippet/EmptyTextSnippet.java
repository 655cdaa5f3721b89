/*
 * Zero-length snippet whose text is always empty. Start and end are the same new Position built
 * from the given one.
 */
package com.misaza.reader.data.snippet;

import com.misaza.reader.service.text.struct.entity.Position;

public class EmptyTextSnippet implements TextSnippet {
	private final Position myPosition;

	public EmptyTextSnippet(Position p) {
		myPosition = new Position(p);
	}

	@Override
	public Position getStart() {
		return myPosition;
	}

	@Override
	public Position getEnd() {
		return myPosition;
	}

	@Override
	public String getText() {
		return "";
	}
}
