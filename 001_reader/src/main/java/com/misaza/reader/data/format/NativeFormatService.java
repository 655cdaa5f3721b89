/*
 * Parsing backend whose work runs in native methods. create picks a plugin for a type name.
 * readModel hands the book's path, its times as a string, the settings and the temp directory to
 * the native reader. cancel forwards to a native cancel call. readModel is serialised twice: per
 * instance through synchronized, and across all instances through a static lock.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.format.oeb.OEBNativePlugin;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.Map;

public class NativeFormatService extends BuiltinFormatPlugin {
	final private static String TAG=NativeFormatService.class.getSimpleName();
	/**
	 * Static and shared by every instance and subclass, so only one readModelNative call runs at a
	 * time across all of them.
	 */
	private static final Object ourNativeLock = new Object();
	/**
	 * EPUB gets the OEBNativePlugin subclass; every other value FileType.toValue returns gets a
	 * plain instance.
	 */
	public static NativeFormatService create(DataPaths dataPaths, String type) {
		final FileType fileType = FileType.toValue(type);
		if (fileType == FileType.EPUB) {
			return new OEBNativePlugin(dataPaths);
		}
		return new NativeFormatService(dataPaths, fileType);
	}

	protected NativeFormatService(DataPaths dataPaths, FileType myType) {
		super(dataPaths, myType);
	}

	@Override
	public synchronized int readModel(BookModel bookModel, Map<String, ReadAreaConfig> areaConfigs, Map<Integer, Map<Integer, Integer>> charWidthMap, String bookType, String language, int parserStatus) {
		// The temp directory is read before the shared lock is taken, so only the native call runs
		// under it.
		final String tempDir = dataPaths.tempDirectory();
		synchronized (ourNativeLock) {
			return readModelNative(bookModel, areaConfigs, charWidthMap, bookModel.bookEntity.path, bookModel.bookEntity.times.toString(),bookType,
					 language ,tempDir,parserStatus);
		}
	}
	private native int readModelNative(BookModel model, Map<String, ReadAreaConfig> areaConfigs, Map<Integer, Map<Integer, Integer>> charWidthMap, String path,String bookTime, String bookType, String language, String tempDir, int parserStatus);

	@Override
	public int cancel(String bookType) {
		return cancelReadModel(bookType);
	}
	private native int cancelReadModel(String bookType);
}
