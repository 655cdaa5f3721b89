/*
 * Access to a text's id, language and paragraphs by index.
 */
package com.misaza.reader.data.textmodel;

public interface TextModel {
	String getId();

	String getLanguage();

	int getParagraphsCount();
	
	int getParagraphIndice(int index);

	TextParagraph createTextParagraph(int index);
}
