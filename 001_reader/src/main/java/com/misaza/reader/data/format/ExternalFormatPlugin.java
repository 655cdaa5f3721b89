/*
 * Abstract FormatPlugin whose subclasses report a package name, passing dataPaths and file type
 * unchanged to FormatPlugin.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.service.file.filetype.FileType;

public abstract class ExternalFormatPlugin extends FormatPlugin {
	protected ExternalFormatPlugin(DataPaths dataPaths, FileType myType) {
		super(dataPaths, myType);
	}

	public abstract String packageName();
}
