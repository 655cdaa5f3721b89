/*
 * Paragraph handle holding only its model and index. Each iterator call builds a new
 * ParagraphDataInfoImpl, which asks the model's storage for the block again.
 */
package com.misaza.reader.data.textmodel;

class TextParagraphImpl implements TextParagraph {
	private final TextPlainModel textPlainModel;
	private final int paragraphIndex;

	TextParagraphImpl(TextPlainModel textPlainModel, int paragraphIndex) {
		this.textPlainModel = textPlainModel;
		this.paragraphIndex = paragraphIndex;
	}

	@Override
	public ParagraphDataInfo iterator() {
		return textPlainModel.new ParagraphDataInfoImpl(paragraphIndex);
	}

	@Override
	public int getKind() {
		return Kind.TEXT_PARAGRAPH;
	}
}
