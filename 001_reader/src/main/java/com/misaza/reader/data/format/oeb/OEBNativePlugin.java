/*
 * NativeFormatService fixed to FileType.EPUB, which NativeFormatService.create returns for that
 * type. Its readModel override delegates unchanged to the parent. The parent's method is
 * synchronized, so the instance monitor and the shared native lock still apply.
 */
package com.misaza.reader.data.format.oeb;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.format.NativeFormatService;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.Map;

public class OEBNativePlugin extends NativeFormatService {
	public OEBNativePlugin(DataPaths dataPaths) {
		super(dataPaths, FileType.EPUB);
	}

	@Override
	public int readModel(BookModel model, Map<String, ReadAreaConfig> areaConfigs, Map<Integer, Map<Integer, Integer>> charWidthMap, String bookType,String language, int parserStatus) {
		return super.readModel(model, areaConfigs, charWidthMap, bookType, language ,parserStatus);
	}
}
