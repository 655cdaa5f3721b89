/*
 * Extends PageStyle with ColorService-typed colors beside the string fields. The styleName,
 * backgroundValue and backgroundFillMode declared here hide the PageStyle fields of the same names
 * when accessed through a PageStyle reference.
 */
package com.misaza.reader.service.configservice;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;

public class ReaderPageStyle extends PageStyle {

	public ColorService backgroundColorService;
	public BackgroundFillMode backgroundFillMode;
	public ColorService textColorService;
	public ColorService catalogColorService;
	public ColorService pageNumberColorService;

	public String styleName;
	public String backgroundValue;
	public ColorService timeColorService;
}
