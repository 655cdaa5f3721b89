/*
 * Mutable holder for one book's title, author, publisher, cover path and chapter map.
 */
package com.misaza.reader.data.converter;

import java.util.HashMap;
import java.util.Map;

public class EpubBook {
	public String bookName;
	public String author;
	public String publisher;
	public String coverPath;
	public Map<String,Integer> directoryMap = new HashMap<String,Integer>();
}
