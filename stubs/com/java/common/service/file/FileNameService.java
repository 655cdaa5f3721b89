package com.java.common.service.file;

import java.io.File;

/**
 * Stand-in for the maker's java common library class
 * com.java.common.service.file.FileNameService: the name parts of a file path.
 */
public class FileNameService {

	/**
	 * The file name without directory and extension: "/a/b/book.txt" gives "book".
	 */
	public String getFileName(String path) {
		String name = getFileNameFromAddress(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The last segment of the path, extension included: "/a/b/cover.jpg" gives "cover.jpg".
	 */
	public String getFileNameFromAddress(String path) {
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return path.substring(slash + 1);
	}
}
