/*
 * Reads one named entry from a zip archive on disk, pairing the archive's path with the entry
 * name. Each read opens the archive anew.
 */
package com.misaza.reader.service.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An entry inside a zip archive on disk, such as an image inside an EPUB ("archive:entry" paths).
 */
public class ZipEntryFileService {
	private final PhysicalFileService myArchive;
	private final String myEntryName;

	public ZipEntryFileService(PhysicalFileService archive, String entryName) {
		myArchive = archive;
		myEntryName = entryName;
	}

	/**
	 * Returns the entry's bytes, or null when the archive has no such entry. The archive is read
	 * and closed here, so the stream stays readable however long the caller decodes it, and needs
	 * no closing. Throws IOException when the archive cannot be read.
	 */
	public InputStream getInputStream() throws IOException {
		// A new ZipFile is opened on each call, so no archive handle stays open between reads.
		final ZipFile zipFile = new ZipFile(myArchive.myPath);
		try {
			final ZipEntry entry = zipFile.getEntry(myEntryName);
			if (entry == null) {
				return null;
			}
			final InputStream stream = zipFile.getInputStream(entry);
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int n;
			// Copies in 8192-byte chunks until read returns -1. The whole entry ends up in memory,
			// e.g. a 2 MB image takes a 2 MB array.
			while ((n = stream.read(buffer)) >= 0) {
				bytes.write(buffer, 0, n);
			}
			return new ByteArrayInputStream(bytes.toByteArray());
		} finally {
			// Closing the ZipFile also closes the entry stream taken from it, so that stream needs
			// no close of its own.
			zipFile.close();
		}
	}
}
