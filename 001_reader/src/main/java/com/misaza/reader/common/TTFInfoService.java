/*
 * Holds a font's family and subfamily names and prints them as "FontInfo [family (subfamily)]".
 */
package com.misaza.reader.common;

public final class TTFInfoService {
	public final String FamilyName;
	public final String SubfamilyName;

	public TTFInfoService(String familyName, String subfamilyName) {
		FamilyName = familyName;
		// Only family "Literata" with subfamily "Bold Literata" is relabelled "Bold Italic"; every
		// other pair is stored as given.
		if ("Literata".equals(familyName)
				&& "Bold Literata".equals(subfamilyName)) {
			SubfamilyName = "Bold Italic";
		} else {
			SubfamilyName = subfamilyName;
		}
	}

	public String toString() {
		return "FontInfo [" + FamilyName + " (" + SubfamilyName + ")]";
	}
}
