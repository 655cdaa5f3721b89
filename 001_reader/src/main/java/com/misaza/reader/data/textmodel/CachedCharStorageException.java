/*
 * Unchecked exception carrying a message and an optional cause; methods throwing it need not
 * declare it.
 */
package com.misaza.reader.data.textmodel;

public final class CachedCharStorageException extends RuntimeException {

	private static final long serialVersionUID = -6373408730045821053L;

	public CachedCharStorageException(String message) {
		super(message);
	}

	public CachedCharStorageException(String message, Throwable th) {
		super(message, th);
	}
}
