package com.java.common.service;

/**
 * Stand-in for the maker's java common library class com.java.common.service.StringService:
 * conversions of configuration strings.
 */
public class StringService {

	/**
	 * Reads a colour written "#R,G,B" in decimal (for example "#255,12,45") as 0xRRGGBB.
	 */
	public int stringToInt(String value) {
		String text = value.trim();
		if (text.startsWith("#")) {
			text = text.substring(1);
		}
		int rgb = 0;
		for (String part : text.split(",")) {
			rgb = (rgb << 8) | (Integer.parseInt(part.trim()) & 0xFF);
		}
		return rgb;
	}
}
