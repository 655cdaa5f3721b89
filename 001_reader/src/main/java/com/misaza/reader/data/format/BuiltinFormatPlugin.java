/*
 * Abstract plugin declaring the two operations a parsing backend must supply. The first fills a
 * BookModel from area configs, a character-width map, the book type, the language and a parser
 * status. The second cancels a read for a book type.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.Map;

public abstract class BuiltinFormatPlugin extends FormatPlugin {
	protected BuiltinFormatPlugin(DataPaths dataPaths, FileType myType) {
		super(dataPaths, myType);
	}

	/**
	 * The returned int is a status code from the implementation.
	 */
	public abstract int readModel(BookModel model, Map<String, ReadAreaConfig> areaConfigs, Map<Integer, Map<Integer, Integer>> charWidthMap, String bookType, String language, int parserStatus);

	public abstract int cancel(String bookType);
}
