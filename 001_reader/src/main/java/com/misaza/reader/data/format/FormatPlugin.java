/*
 * Root of the plugin hierarchy: holds the DataPaths subclasses read from and the FileType fixed at
 * construction.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.service.file.filetype.FileType;

public abstract class FormatPlugin {
	protected final DataPaths dataPaths;
	private final FileType myFileType;

	protected FormatPlugin(DataPaths dataPaths, FileType myType) {
		this.dataPaths = dataPaths;
		myFileType = myType;
	}

	/**
	 * Being final, no subclass can change which type a plugin reports.
	 */
	public final FileType supportedFileType() {
		return myFileType;
	}
}
