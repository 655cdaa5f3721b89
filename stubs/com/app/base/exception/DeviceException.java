package com.app.base.exception;

/**
 * Stand-in for the maker's base library class com.app.base.exception.DeviceException: a device
 * resource (such as the download directory) is not available.
 */
public class DeviceException extends Exception {

	public DeviceException(String message) {
		super(message);
	}
}
