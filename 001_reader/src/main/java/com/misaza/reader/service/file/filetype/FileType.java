/*
 * Lists the book formats the file services recognise, currently only EPUB; toValue finds one by
 * name.
 */
package com.misaza.reader.service.file.filetype;

/**
 * 图书文件类型
 */
public enum FileType {
	EPUB;

	/**
	 * Maps a type name such as "ePub" or a file extension to its FileType, ignoring case; any
	 * other name, null included, gives null.
	 */
	public static FileType toValue(String type) {
		for (FileType fileType : values()) {
			// Unlike Book.BookType, this has no TXT, so "txt" gives null here.
			if (fileType.name().equalsIgnoreCase(type)) {
				return fileType;
			}
		}
		return null;
	}
}
