/*
 * Counts word elements over a span with the same paragraph and element walk as the text builder.
 * It keeps a running total that getCount reads.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;

/**
 * Counts the word elements (one char each) of a span of the book. The count is 0 until traverse
 * runs.
 */
public class WordCountTraverser {
	private final AbstractReadPaintService readPaintService;
	/**
	 * Not reset by traverse, so repeated calls add up.
	 */
	private int count;

	public WordCountTraverser(AbstractReadPaintService readPaintService) {
		this.readPaintService = readPaintService;
	}

	/**
	 * Counts the elements from start to end, both included.
	 */
	public void traverse(Position start, Position end) {
		for (int p = start.getParagraphIndex(); p <= end.getParagraphIndex(); p++) {
			TextParagraphService paragraph = readPaintService.getTextParagraphService(p);
			int from = (p == start.getParagraphIndex()) ? start.getElementIndex() : 0;
			// The start and end elements are both counted; inner paragraphs run to their last
			// element.
			int to = (p == end.getParagraphIndex()) ? end.getElementIndex() : paragraph.getParagraphElementCount() - 1;
			for (int e = from; e <= to; e++) {
				// Every word element counts, even one whose char is null, so this can exceed the
				// chars TextBuildTraverser gathers.
				if (paragraph.getElement(e) instanceof TextWordElement) {
					count++;
				}
			}
		}
	}

	public int getCount() {
		return count;
	}
}
