/*
 * Loads a book's text blocks by index for paragraph building and caches up to eight decoded
 * blocks. loadBlockDataByIndex checks the cache first, then looks for the file that makeFileName
 * names, and decodes it with readBlock before storing it. A missing file gives null and is not
 * cached, so a later call looks for the file again.
 */
package com.misaza.reader.data.textmodel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the paragraph text blocks that the book parser writes: one file per block, named by
 * makeFileName(directory, ".book", bookFileName, blockIndex), holding the block's chars as raw
 * UTF-16 big-endian (2 bytes per char, no byte order mark), so a paragraph's byte offset is twice
 * its char index. Recently used blocks are kept in memory, since every paragraph build reads one.
 */
public final class CharBlockCachedStorage {
	private static final int CACHED_BLOCKS = 8;

	private final String myDirectory;
	private final String myFileName;

	/**
	 * Access order (true) moves each get or put to the tail, so once a ninth block is added
	 * removeEldestEntry drops the least recently used one.
	 */
	private final Map<Integer, char[]> myCache = new LinkedHashMap<Integer, char[]>(CACHED_BLOCKS, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, char[]> eldest) {
			return size() > CACHED_BLOCKS;
		}
	};

	/**
	 * @param arrayfile      the directory that holds the block files
	 * @param indexfile      the book's time stamp; not needed to find the files
	 * @param datafile       the book's file name without directory and extension
	 * @param charsThreshold the block count when the model was made; blocks are found by their
	 *                       files, so blocks written later stay loadable
	 */
	public CharBlockCachedStorage(String arrayfile, String indexfile, String datafile, int charsThreshold) {
		myDirectory = arrayfile;
		myFileName = datafile;
	}

	/**
	 * "/cache", ".book", "story", 3 gives "/cache/story_3.book".
	 */
	public static String makeFileName(String dir, String ext, String name, int blockIndex) {
		return new File(dir, name + "_" + blockIndex + ext).getPath();
	}

	/**
	 * Returns the chars of the block, or null when the block has no file.
	 */
	public synchronized char[] loadBlockDataByIndex(int index) {
		char[] block = myCache.get(index);
		if (block != null) {
			return block;
		}
		final File file = new File(makeFileName(myDirectory, ".book", myFileName, index));
		if (!file.exists()) {
			return null;
		}
		block = readBlock(file);
		myCache.put(index, block);
		return block;
	}

	private static char[] readBlock(File file) {
		// The whole file goes into one array, sized by the file's length at this moment.
		final byte[] bytes = new byte[(int) file.length()];
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			int read = 0;
			// read may return fewer bytes than asked, so the loop runs until the array is full.
			// Reaching end of stream first means the file held fewer bytes than its length said.
			while (read < bytes.length) {
				int n = stream.read(bytes, read, bytes.length - read);
				if (n < 0) {
					throw new CachedCharStorageException("Block file ended early: " + file);
				}
				read += n;
			}
		} catch (IOException e) {
			// IO failures surface as the unchecked CachedCharStorageException, so callers need no
			// throws clause.
			throw new CachedCharStorageException("Cannot read block file " + file, e);
		} finally {
			if (stream != null) {
				try {
					// A failure to close is ignored, since every byte has already been read.
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		// An odd trailing byte is dropped by the integer division.
		final char[] block = new char[bytes.length / 2];
		for (int i = 0; i < block.length; i++) {
			// High byte first: 0x00 0x41 gives (0 << 8) | 0x41 = 'A'. The & 0xFF keeps bytes above
			// 0x7F from sign-extending into the high bits.
			block[i] = (char) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
		}
		return block;
	}
}
