package com.java.common.service;

/**
 * Stand-in for the maker's java common library class com.java.common.service.CheckService:
 * checks of stored string values.
 */
public class CheckService {

	/**
	 * True only for "true" (any case); false for null and anything else.
	 */
	public boolean checkStringBoolean(String value) {
		return Boolean.parseBoolean(value);
	}
}
