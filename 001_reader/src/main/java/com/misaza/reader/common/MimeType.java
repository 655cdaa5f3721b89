/*
 * Closed set of video MIME types, each instance holding only its name string. The constructor is
 * private, so the three constants are the only instances and can be compared by identity;
 * TYPES_VIDEO fixes their order as webm, ogg, mp4.
 */
package com.misaza.reader.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A MIME type; toString gives its name, the key of a video element's sources.
 */
public final class MimeType {
	public static final MimeType VIDEO_WEBM = new MimeType("video/webm");
	public static final MimeType VIDEO_OGG = new MimeType("video/ogg");
	public static final MimeType VIDEO_MP4 = new MimeType("video/mp4");

	/** Video types in the order a player tries them. */
	public static final List<MimeType> TYPES_VIDEO = Collections.unmodifiableList(Arrays.asList(VIDEO_WEBM, VIDEO_OGG, VIDEO_MP4));

	private final String myName;

	private MimeType(String name) {
		myName = name;
	}

	@Override
	public String toString() {
		return myName;
	}
}
