/*
 * Keeps each image's natural size in one static map, written by the parser and read during layout
 * and painting. Entries stay until the same name is registered again. getImageSize recomputes the
 * display size on every call from the current read area, so a change of area gives new sizes
 * without clearing the map.
 */
package com.misaza.reader.service.image;

import com.app.base.common.util.Size;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sizes of the book's images, keyed by zip entry name. The book parser registers each image's
 * natural size; layout and painting read the display size, which both compute the same way from
 * the current read area.
 */
public final class ImageSizeService {
	private static final Map<String, Size> ourNaturalSizes = new ConcurrentHashMap<String, Size>();

	private ImageSizeService() {
	}

	/**
	 * Registers the natural size in pixels of the image at this zip entry, replacing any earlier
	 * one.
	 */
	public static void setImageSize(String fileName, int width, int height) {
		// ConcurrentHashMap rejects a null fileName with a NullPointerException.
		ourNaturalSizes.put(fileName, new Size(width, height));
	}

	/**
	 * The display size: the natural size shrunk to fit the read area, keeping the aspect ratio,
	 * through the custom service. Null for an image that has no registered size.
	 */
	public static Size getImageSize(String fileName) {
		final Size size = ourNaturalSizes.get(fileName);
		if (size == null) {
			return null;
		}
		final ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
		// Nothing is cached, so the same natural size can give a different display size after the
		// read area changes.
		return ReaderDeveloperService.getInstance().getImageSize(size.width, size.height, config.readWidth, config.readHeight);
	}
}
