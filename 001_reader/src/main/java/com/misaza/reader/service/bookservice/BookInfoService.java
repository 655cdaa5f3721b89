/*
 * Bridges Java to the native "BaseData" library to read book metadata and locate a book's cover
 * image. The native methods take a format string, and the public init, clear and cover methods
 * always pass "ePub". getBookInfo calls PluginService.Instance with the app's data path, then has
 * native code fill the given Book. The cover path from native code is split into an archive file
 * and an entry name, and that entry is opened as a zip entry stream.
 */
package com.misaza.reader.service.bookservice;

import android.util.Log;

import com.misaza.reader.data.PathService;
import com.misaza.reader.data.format.PluginService;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;

import java.io.IOException;
import java.io.InputStream;

public class BookInfoService {
	
	static {
		// Loaded once when the class initialises so every native method below can be bound.
		System.loadLibrary("BaseData");
	}
	
	public void init(String bookPath) {
		init(bookPath, "ePub");
		
	}
	
	private native void init(String bookPath, String bookFormat);
	
	public void clear() {
		clear("ePub");
	}
	
	private native void clear(String bookFormat);
	
	public int getBookInfo(Book book, String bookFormat) {
		Log.d("ccc", "aaaaaaaaaaaaa22222222222");
		PluginService.Instance(PathService.getDataPathInfo(ReaderApplication.getContext()));
		Log.d("ccc", "aaaaaaaaaaaaa11111111");
		return getBook(book, book.path, bookFormat);
	}
	
	private native int getBook(Book book, String bookPath, String bookFormat);
	
	public InputStream getCoverInputStream(String bookfileName){
		String coverInfo = getBookCoverPath(bookfileName, "ePub");
		// Null or empty means no cover was found, so callers get null.
		if(coverInfo == null || "".equals(coverInfo))
			return null;
		
		// The cover path has the form "<book file>:<entry inside the archive>".
		String[] coverInfoes = coverInfo.split(":");
		// Any extra colon in either part gives more than two pieces, and the method returns null.
		if (coverInfoes.length != 2)
			return null;
		String bFileName = coverInfoes[0];
		String coverAdd = coverInfoes[1];
		
		PhysicalFileService file = new PhysicalFileService(bFileName);
		ZipEntryFileService imageFile = new ZipEntryFileService(file, coverAdd);
		
		InputStream is = null;
		try {
			is = imageFile.getInputStream();
		} catch (IOException ex) {
			// On failure the exception is only printed and null is returned.
			ex.printStackTrace();
		}
		
		// The stream is not closed here, so the caller must close it.
		return is;
	}
	
	private native String getBookCoverPath(String bookfileName, String bookFormat);

}
