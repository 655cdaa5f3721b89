/*
 * Keeps one FormatPlugin per FileType, created lazily through NativeFormatService for the current
 * DataPaths. Instance() compares DataPaths by identity and builds a new singleton for a different
 * object, which also drops every plugin cached for the old one. getPlugin maps the text after the
 * last dot to a FileType and caches what it creates.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the format plugin for a book file, chosen by the file's extension. TXT books are
 * converted to .epub before they open, so EPUB is the one supported type.
 */
public final class PluginService {
	private static PluginService ourInstance;

	private final DataPaths myDataPaths;
	private final Map<FileType, FormatPlugin> myPlugins = new HashMap<FileType, FormatPlugin>();

	/**
	 * Returns the service for these paths; a call with other paths replaces the service, so the
	 * plugins handed out use the latest paths.
	 */
	public static synchronized PluginService Instance(DataPaths dataPaths) {
		if (ourInstance == null || ourInstance.myDataPaths != dataPaths) {
			ourInstance = new PluginService(dataPaths);
		}
		return ourInstance;
	}

	private PluginService(DataPaths dataPaths) {
		myDataPaths = dataPaths;
	}

	/**
	 * Returns the plugin for the file at path, or null when its type is not supported.
	 */
	public synchronized FormatPlugin getPlugin(String path) {
		if (path == null) {
			return null;
		}
		final int dot = path.lastIndexOf('.');
		// "a/b.epub" passes "epub" to FileType.toValue. A path with no dot, or an extension
		// toValue maps to null, counts as unsupported.
		final FileType fileType = dot < 0 ? null : FileType.toValue(path.substring(dot + 1));
		if (fileType == null) {
			return null;
		}
		FormatPlugin plugin = myPlugins.get(fileType);
		if (plugin == null) {
			// Created while the instance lock is held, so concurrent callers for one type share a
			// single plugin.
			plugin = NativeFormatService.create(myDataPaths, fileType.name());
			myPlugins.put(fileType, plugin);
		}
		return plugin;
	}
}
