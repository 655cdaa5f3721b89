/*
 * Static helpers that resize an array by copy. Each overload allocates a new array of length nlen
 * and copies the first len elements of src into it. Any slots beyond len keep the type's default
 * value (false, 0, '\0' or null).
 */
package com.misaza.reader.common;

public abstract class ArrayService {

	public static boolean[] createCopy(boolean[] src, int len, int nlen) {
		boolean[] dest = new boolean[nlen];
		// When len is zero or negative the copy is skipped, so src may then be null. A positive
		// len larger than src.length or nlen makes arraycopy throw IndexOutOfBoundsException.
		if (len > 0) {
			System.arraycopy(src, 0, dest, 0, len);
		}
		return dest;
	}

	public static byte[] createCopy(byte[] src, int len, int nlen) {
		byte[] dest = new byte[nlen];
		if (len > 0) {
			System.arraycopy(src, 0, dest, 0, len);
		}
		return dest;
	}

	public static char[] createCopy(char[] src, int len, int nlen) {
		char[] dest = new char[nlen];
		if (len > 0) {
			System.arraycopy(src, 0, dest, 0, len);
		}
		return dest;
	}

	public static int[] createCopy(int[] src, int len, int nlen) {
		int[] dest = new int[nlen];
		if (len > 0) {
			System.arraycopy(src, 0, dest, 0, len);
		}
		return dest;
	}

	public static String[] createCopy(String[] src, int len, int nlen) {
		String[] dest = new String[nlen];
		if (len > 0) {
			System.arraycopy(src, 0, dest, 0, len);
		}
		return dest;
	}
}
