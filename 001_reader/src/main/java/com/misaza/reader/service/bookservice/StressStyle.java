/*
 * Holds a highlight style: its owner, name, three optional colors, dataType, isDefault flag and
 * times. It is filled through the full constructor, or field by field through the empty one when
 * StressStyleDBService reads a row.
 */
package com.misaza.reader.service.bookservice;

import com.misaza.reader.sdk.ColorService;

public class StressStyle {
	public Long id;
	public String userId;
	public String name;
	public ColorService backgroundColor;
	public ColorService foregroundColor;
	public ColorService textColor;
	public Integer dataType;
	public Integer isDefault;
	public Long times;

	/**
	 * dataType is taken as an int and boxed, so this constructor never leaves that field null.
	 */
	public StressStyle(Long id, String userId, String name, ColorService backgroundColor,
			ColorService foregroundColor, ColorService textColor, int dataType, Integer isDefault, Long times) {
		super();
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.textColor = textColor;
		this.dataType = dataType;
		this.isDefault = isDefault;
		this.times = times;
	}

	public StressStyle() {
	}
}
