/*
 * Snippet whose start, end and text are fixed references set at construction. The positions are
 * stored by reference, unlike EmptyTextSnippet, which builds its own Position.
 */
package com.misaza.reader.data.snippet;

import com.misaza.reader.service.text.struct.entity.Position;

public final class FixedTextSnippet implements TextSnippet {
	private final Position myStart;
	private final Position myEnd;
	private final String myText;

	public FixedTextSnippet(Position start, Position end, String text) {
		myStart = start;
		myEnd = end;
		myText = text;
	}

	@Override
	public Position getStart() {
		return myStart;
	}

	@Override
	public Position getEnd() {
		return myEnd;
	}

	@Override
	public String getText() {
		return myText;
	}
}
