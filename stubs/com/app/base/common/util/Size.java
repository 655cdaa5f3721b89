package com.app.base.common.util;

/**
 * Stand-in for the maker's base library class com.app.base.common.util.Size: a mutable width and
 * height in pixels.
 */
public class Size {

	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
