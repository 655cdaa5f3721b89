/*
 * Wraps a file's path on disk so that ZipEntryFileService can open the file as an archive.
 */
package com.misaza.reader.service.file;

/**
 * A file on disk, such as a book's EPUB archive.
 */
public class PhysicalFileService {
	final String myPath;

	public PhysicalFileService(String path) {
		myPath = path;
	}
}
