/*
 * Table-of-contents node in the AbstractTree hierarchy that holds a trimmed title and a position
 * key. The static list and map are shared by every instance and are filled by
 * BookModel.addTOCItem.
 */
package com.misaza.reader.data.bookmodel;

import com.misaza.reader.data.AbstractTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalog extends AbstractTree {
	private Long paragraphNumber;
	private String title;
	public static List<Catalog> BOOK_CATALOG_LIST = new ArrayList<Catalog>();
	public static Map<Catalog, Integer> BOOK_CATALOG_MAP = new HashMap<Catalog, Integer>();

	protected Catalog() {
	}

	public Catalog(Catalog parent) {
		super(parent);
	}

	public Long getParagraphNumber() {
		return paragraphNumber;
	}

	public void setParagraphNumber(Long paragraphNumber) {
		this.paragraphNumber = paragraphNumber;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String text) {
		// Trims surrounding whitespace, so "  Intro " becomes "Intro"; null stays null.
		this.title = text != null ? text.trim() : null;
	}
}
