/*
 * Collects a book's font family lists, gives each distinct list a stable index, and holds the
 * embedded fonts by family name.
 */
package com.misaza.reader.service.font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts a book declares: its font family lists and, by family, its embedded font files.
 */
public final class FontManager {
	/** Embedded font files by family name. */
	public final Map<String, FontEntry> Entries = new HashMap<String, FontEntry>();

	private final List<List<String>> myFamilyLists = new ArrayList<List<String>>();

	/**
	 * Returns the index of the family list, adding it when it is new: equal lists share an index.
	 */
	public synchronized int index(List<String> families) {
		// indexOf compares lists element by element in order, so [serif, sans] and [sans, serif]
		// get different indexes. For example, the first list gets 0, an equal list gets 0 again
		// and a new list gets 1.
		int index = myFamilyLists.indexOf(families);
		if (index < 0) {
			index = myFamilyLists.size();
			// A copy is kept, so later changes to the caller's list do not alter the stored one.
			myFamilyLists.add(new ArrayList<String>(families));
		}
		return index;
	}
}
