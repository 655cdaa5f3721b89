/*
 * Holds the location of one font file as an immutable path.
 */
package com.misaza.reader.service.font;

/**
 * A font file of the book: where its data lies.
 */
public final class FileInfo {
	public final String Path;

	public FileInfo(String path) {
		Path = path;
	}
}
