/*
 * Provides the write side of the reader settings, with every setter forwarding its value unchanged
 * to ConfigCoreService. ConfigServiceHandler reads these values back and applies its defaults
 * there. The class is a lazily created singleton and does no validation of its own.
 */
package com.misaza.reader.service.configservice;

import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.TextSize;

public class ReaderConfigService {

	private static ReaderConfigService userConfigService;

	/**
	 * Creates the single instance on first use and returns the same one afterward.
	 */
	public static ReaderConfigService Instance() {
		if (userConfigService == null) {
			userConfigService = new ReaderConfigService();
		}
		return userConfigService;
	}

	private ReaderConfigService() {
	}

	/**
	 * 显示系统电池状态
	 * 
	 * @param value
	 */
	public void setShowBattery(boolean value) {
		ConfigCoreService.Instance().setShowBattery(value);
	}

	public void setShowTime(boolean value) {
		ConfigCoreService.Instance().setShowTime(value);
	}

	/**
	 * 屏幕亮度
	 * 
	 */
	public void setScreenBrightness(int value) {
		ConfigCoreService.Instance().setScreenBrightness(value);
	}

	public void setTwoColumnView(boolean value) {
		ConfigCoreService.Instance().setTwoColumnView(value);
	}

	/**
	 * 设置行距
	 * 
	 * @param value
	 */
	public void setLineSpace(LineSpace value) {
		// Changing the line space changes the key that getCurrentReadAreaConfigKey builds next. A
		// matching ReadAreaConfig exists only if initReaderAreaConfig has run for the current
		// screen size.
		ConfigCoreService.Instance().setLineSpace(value);
	}

	public void setWallpaperType(int type) {
		ConfigCoreService.Instance().setWallpaperType(type);
	}

	/**
	 * 设置壁纸
	 * 
	 * @param wallpaperPath
	 */
	public void setWallpaperPath(String wallpaperPath) {
		ConfigCoreService.Instance().setWallpaperPath(wallpaperPath);
	}

	public void setBackgroundColor(ColorService backgroundColor) {
		ConfigCoreService.Instance().setBackgroundColor(backgroundColor);
	}

	/** 设置选中背景颜色 **/
	public void setSelectionBackgroundColor(ColorService selectionBackgroundColor) {
		ConfigCoreService.Instance().setSelectionBackgroundColor(
				selectionBackgroundColor);
	}

	/** 设置选中文字颜色 **/
	public void setSelectionForegroundColor(ColorService selectionForegroundColor) {
		ConfigCoreService.Instance().setSelectionForegroundColor(
				selectionForegroundColor);
	}

	/**
	 * 设置当前用户定义字体样式
	 * 
	 * @param styleName
	 */
	public void setCurrentPageStyle(String styleName) {
		ConfigCoreService.Instance().setCurrentPageStyle(styleName);
	}

	public void setTextSize(TextSize textSize) {
		// Like setLineSpace, this changes the read-area key used for later lookups.
		ConfigCoreService.Instance().setTextSize(textSize);
	}

	/** 设置屏幕方向 **/
	public void setScreenOrientation(
			ScreenOrientation currentScreenOrientation) {
		// Takes the enum, while ConfigServiceHandler.getScreenOrientation reads the stored setting
		// back as an Integer.
		ConfigCoreService.Instance().setScreenOrientation(
				currentScreenOrientation);
	}

	/**
	 * 设置翻页动画类型
	 */
	public void setAnimationType(AnimationType animationType) {
		ConfigCoreService.Instance().setAnimationType(animationType);
	}
}
