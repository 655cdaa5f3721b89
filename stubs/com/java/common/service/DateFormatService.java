package com.java.common.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's java common library class com.java.common.service.DateFormatService:
 * formats the current time.
 */
public class DateFormatService {

	public static final String HH_mm = "HH:mm";

	public static String formatDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
