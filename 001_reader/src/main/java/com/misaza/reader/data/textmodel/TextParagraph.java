/*
 * Paragraph access: iterator returns a character buffer with start and end offsets, and getKind
 * classifies the paragraph.
 */
package com.misaza.reader.data.textmodel;

public interface TextParagraph {
	ParagraphDataInfo iterator();

	/**
	 * In TextPlainModel the array is a whole storage block, and the paragraph spans start up to
	 * end, exclusive.
	 */
	public static interface ParagraphDataInfo {
		char[] getTextData();

		int getTextOffsetStart();

		int getTextOffsetEnd();
	}

	public static interface Kind {
		byte TEXT_PARAGRAPH = 0;
	}

	int getKind();

	public static interface Entry {
		byte TEXT = 1;
		byte IMAGE = 15;
		byte CONTROL = 30;
		byte CONTROL_OVER = 31;
		byte HYPERLINK_CONTROL = 45;
		byte STYLE_CSS = 60;
		byte FIXED_HSPACE = 75;
		byte AUDIO = 90;
		byte VIDEO = 105;
	}
}
