/*
 * TextParagraphImpl whose getKind returns a kind given at construction instead of TEXT_PARAGRAPH.
 */
package com.misaza.reader.data.textmodel;

class TextSpecialParagraphImpl extends TextParagraphImpl {
	private final int kind;

	TextSpecialParagraphImpl(int kind, TextPlainModel textPlainModel, int paragraphIndex) {
		super(textPlainModel, paragraphIndex);
		this.kind = kind;
	}

	@Override
	public int getKind() {
		return kind;
	}
}
