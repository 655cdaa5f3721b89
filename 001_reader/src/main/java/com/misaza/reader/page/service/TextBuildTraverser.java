/*
 * Gathers the characters of a span by walking its paragraphs through the paint service's paragraph
 * lookup. The result builds up in one StringBuilder that getText reads.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;

/**
 * Builds the text of a span of the book: the chars of its word elements, a line break between
 * paragraphs.
 */
public class TextBuildTraverser {
	private final AbstractReadPaintService readPaintService;
	/**
	 * Never cleared, so each traverse call appends to what earlier calls gathered.
	 */
	private final StringBuilder text = new StringBuilder();

	public TextBuildTraverser(AbstractReadPaintService readPaintService) {
		this.readPaintService = readPaintService;
	}

	/**
	 * Adds the elements from start to end, both included.
	 */
	public void traverse(Position start, Position end) {
		for (int p = start.getParagraphIndex(); p <= end.getParagraphIndex(); p++) {
			// A break goes before every paragraph but the first, so a span over three paragraphs
			// gets two breaks.
			if (p > start.getParagraphIndex()) {
				text.append('\n');
			}
			TextParagraphService paragraph = readPaintService.getTextParagraphService(p);
			int from = (p == start.getParagraphIndex()) ? start.getElementIndex() : 0;
			// Start (2, 5) to end (4, 1) covers paragraph 2 from element 5 to its last, all of
			// paragraph 3, and elements 0 and 1 of paragraph 4. A start after the end adds
			// nothing.
			int to = (p == end.getParagraphIndex()) ? end.getElementIndex() : paragraph.getParagraphElementCount() - 1;
			for (int e = from; e <= to; e++) {
				TextElement element = paragraph.getElement(e);
				if (element instanceof TextWordElement) {
					Character c = ((TextWordElement) element).getCharWord();
					// Non-word elements and words without a char add nothing.
					if (c != null) {
						text.append(c);
					}
				}
			}
		}
	}

	public String getText() {
		return text.toString();
	}
}
