/*
 * A span of text with its start and end positions.
 */
package com.misaza.reader.data.snippet;

import com.misaza.reader.service.text.struct.entity.Position;

public interface TextSnippet {
	Position getStart();

	Position getEnd();

	String getText();
}
