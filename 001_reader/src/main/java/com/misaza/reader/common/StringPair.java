/*
 * An immutable pair of interned strings usable as a hash key. Equality compares both fields, and
 * the hash combines both.
 */
package com.misaza.reader.common;

public final class StringPair {

	public final String group;
	public final String name;

	public StringPair(String group, String name) {
		// A null group or name throws NullPointerException here.
		this.group = group.intern();
		this.name = name.intern();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		try {
			// An argument that is not a StringPair fails the cast and counts as unequal.
			StringPair pair = (StringPair) obj;
			return this.group.equals(pair.group)
					&& this.name.equals(pair.name);
		} catch (ClassCastException e) {
			return false;
		}
	}

	public int hashCode() {
		return group.hashCode() + 37 * name.hashCode();
	}
}
