/*
 * Serves the reader's display settings from ConfigCoreService. Most getters substitute a fixed
 * default when the stored value is null. It also holds the screen size supplied by the caller.
 * From that size and the current text size and line space, it builds the key used to look up a
 * precomputed ReadAreaConfig in the shared map. setScreenSize must run before
 * getCurrentReadAreaConfigKey or getReadAreaConfig, because both read the size's width and height.
 */
package com.misaza.reader.service.configservice;

import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.TextSize;

import java.util.List;
import java.util.Map;

public class ConfigServiceHandler {

	private Size screenSize;
	/**
	 * The single instance is assigned by the private constructor rather than by Instance(), so any
	 * construction replaces it.
	 */
	private static ConfigServiceHandler configServiceHandler;
	/**
	 * 默认上下左右边距
	 */
	private final static int MARGIN_DEFAULT = 50;

	/**
	 * 亮度
	 */
	private static final int SCREEN_BRIGHTNESS = 70;

	/**
	 * Holds the last key built by getCurrentReadAreaConfigKey. It is null until that method first
	 * runs and is overwritten on every call.
	 */
	public static String currentReadAreaConfigKey = null;

	/**
	 * Creates the instance lazily. The result of new is discarded because the constructor stores
	 * itself in configServiceHandler.
	 */
	public static ConfigServiceHandler Instance() {
		if (configServiceHandler == null) {
			new ConfigServiceHandler();
		}
		return configServiceHandler;
	}

	private ConfigServiceHandler() {
		configServiceHandler = this;
	}

	/**
	 * ReadAreaConfig.initReaderAreaConfig and the read-area key methods take width and height from
	 * the size stored here.
	 */
	public void setScreenSize(Size screenSize) {
		this.screenSize = screenSize;
	}

	public Size getScreenSize() {
		return this.screenSize;
	}

	public boolean isShowProgress() {
		return ConfigCoreService.Instance().isShowProgress();
	}

	/**
	 * The stored value is a nullable Boolean, and null counts as showing the catalog.
	 */
	public boolean isShowCatalog() {
		Boolean result = ConfigCoreService.Instance().isShowCatalog();
		if (result == null) {
			return true;
		} else {
			return result;
		}
	}

	public boolean isShowPageNumber() {
		return ConfigCoreService.Instance().isShowPageNumber();
	}

	public boolean isShowBattery() {
		return ConfigCoreService.Instance().isShowBattery();
	}

	public boolean isEnableTypefaceSwitch() {
		return ConfigCoreService.Instance().isEnableTypefaceSwitch();
	}

	public boolean isEnableShare() {
		return ConfigCoreService.Instance().isEnableShare();
	}

	public boolean isDecrypt(){
		return ConfigCoreService.Instance().isDecrypt();
	}

	public boolean isShowTime() {
		return ConfigCoreService.Instance().isShowTime();
	}

	/**
	 * A null stored value falls back to SCREEN_BRIGHTNESS, which is 70.
	 */
	public Integer getScreenBrightness() {
		Integer result = ConfigCoreService.Instance().getScreenBrightness();
		if (result == null) {
			return SCREEN_BRIGHTNESS;
		} else {
			return result;
		}
	}

	/**
	 * The stored value is read twice, once for the null check and once for the result. Null yields
	 * MARGIN_DEFAULT (50), the same fallback getLeftRigthSpace uses.
	 */
	public int getUpDownSpace() {
		if (ConfigCoreService.Instance().getUpDownSpace() == null) {
			return MARGIN_DEFAULT;
		} else
			return ConfigCoreService.Instance().getUpDownSpace();
	}

	public int getLeftRigthSpace() {
		if (ConfigCoreService.Instance().getLeftRigthSpace() == null) {
			return MARGIN_DEFAULT;
		} else
			return ConfigCoreService.Instance().getLeftRigthSpace();
	}

	public boolean isTwoColumnView() {
		return ConfigCoreService.Instance().isTwoColumnView();
	}

	/**
	 * Uses the same null fallback as getTextSize but returns the enum's numeric value, which is
	 * the form used inside read-area keys.
	 */
	public int getTextSizeValue() {
		TextSize result = ConfigCoreService.Instance().getTextSize();
		if (result == null) {
			return TextSize.middle.getValue();
		} else {
			return result.getValue();
		}
	}

	public TextSize getTextSize() {
		TextSize result =  ConfigCoreService.Instance().getTextSize();
		if(result==null)
		{
			return TextSize.middle;
		}
		else 
		{
			return result;
		}
	}
	/**
	 * Unlike the other getters, this one writes the middle default back through setLineSpace.
	 * After the first call, ConfigCoreService itself returns middle.
	 */
	public int getLineSpace() {
		LineSpace result = ConfigCoreService.Instance().getLineSpace();
		if (result == null) {
			result = LineSpace.middle;
			ConfigCoreService.Instance().setLineSpace(result);
		}
		return result.getValue();
	}

	public List<ReaderPageStyle> getPageStyles() {
		return ConfigCoreService.Instance().getPageStyles();
	}

	public ReaderPageStyle getCurrentPageStyle() {
		return ConfigCoreService.Instance().getCurrentPageStyle();
	}

	public String getWallpaperPath() {
		return ConfigCoreService.Instance().getWallpaperPath();
	}

	public Integer getWallpaperType() {
		return ConfigCoreService.Instance().getWallpaperType();
	}

	/** 背景颜色（不考虑壁纸） **/
	public ColorService getBackgroundColor() {
		return ConfigCoreService.Instance().getBackgroundColor();
	}

	/**获取评论图标**/
	public int getCommentMarkPicture() {
		return ConfigCoreService.Instance().getCommentMarkPicture();
	}
	
	/** 重要文字背景颜色 **/
	public ColorService getStressColor() {
		// The stored color is a packed int. Null gives a fixed ColorService built from three
		// components.
		Integer result =ConfigCoreService.Instance().getStressColor();
		if(result==null)
		{
			return new ColorService(217,118,71);
		}
		else 
		{
			return new ColorService(result.intValue());
		}
	}

	/** 重要文字下划线颜色 **/
	public ColorService getStressLineColor() {
		// Null gives a ColorService built from the single int 290.
		Integer result = ConfigCoreService.Instance().getStressLineColor();
		if(result ==null)
		{
			return new ColorService(290);
		}
		else 
		{
			return new ColorService(result.intValue());
		}
	}

	/** 重要文字下划线宽 **/
	public Integer getStressLineThickness() {
		// Null gives a thickness of 5.
		Integer result = ConfigCoreService.Instance().getStressLineThickness();
		if(result==null)
		{
			result=5;
		}
		return result;
	}

	/** 选中背景颜色 **/
	public ColorService getSelectionBackgroundColor() {
		// Null gives a fixed three-component color. Otherwise the stored ColorService object is
		// returned as it is.
		ColorService result = ConfigCoreService.Instance().getSelectionBackgroundColor();
		if(result==null)
		{
			return new ColorService(223,123,102);
		}
		else 
		{
			return result;
		}
	}

	/** 选中文字颜色 **/
	public ColorService getSelectionForegroundColor() {
		return ConfigCoreService.Instance().getSelectionForegroundColor();
	}

	/** 高亮文字背景颜色 **/
	public ColorService getHighlightingBackgroundColor() {
		return ConfigCoreService.Instance().getHighlightingBackgroundColor();
	}

	/** 高亮文字颜色 **/
	public ColorService getHighlightingForegroundColor() {
		return ConfigCoreService.Instance().getHighlightingForegroundColor();
	}

	/** 超链接文字颜色 **/
	public ColorService getHyperlinkTextColor() {
		return ConfigCoreService.Instance().getHyperlinkTextColor();
	}

	/** 已访问超链接文字颜色 **/
	public ColorService getVisitedHyperlinkTextColor() {
		return ConfigCoreService.Instance().getVisitedHyperlinkTextColor();
	}

	/** 屏幕方向 **/
	public Integer getScreenOrientation() {
		// Null maps to the int value of ScreenOrientation.UNSPECIFIED.
		Integer result= ConfigCoreService.Instance().getScreenOrientation();
		if(result==null)
		{
			return ScreenOrientation.UNSPECIFIED.getValue();
		}
		else 
		{
			return result;
		}
	}

	/** 翻页动画速度 **/
	public int getAnimationSpeed() {
		// Null gives a speed of 10.
		Integer result= ConfigCoreService.Instance().getAnimationSpeed();
		if(result==null)
		{
			return 10;
		}
		else 
		{
			return result;
		}
	}

	/** 翻页动画速度因子 **/
	public float getAnimationSpeedFactor() {
		// Null gives a factor of 1.2f.
		Float result= ConfigCoreService.Instance().getAnimationSpeedFactor();
		if(result==null)
		{
			return 1.2f;
		}
		else 
		{
			return result;
		}
	}

	/** 翻页动画类型 **/
	public AnimationType getAnimationType() {
		// Null gives SlideAnimation.
		AnimationType result=ConfigCoreService.Instance().getAnimationType();
		if(result==null)
		{
			return AnimationType.SlideAnimation;
		}
		else 
		{
			return result;
		}
	}

	/**
	 * 图片是否水平滚动（不缩放）显示（图片过大时）
	 * 
	 */
	public boolean getHorizontalScrolling() {
		return ConfigCoreService.Instance().getHorizontalScrolling();
	}

	/**
	 * 屏幕、字号、行距，键:屏幕宽度*屏幕高度_行距_字号
	 * 
	 * @return Map中，key:屏幕宽度*屏幕高度_行距_字号
	 */
	public Map<String, ReadAreaConfig> getReadAreaConfigMap() {
		ConfigCoreService configCoreService = ConfigCoreService.Instance();
		if(configCoreService==null)
		{
			Log.d("aa", "tag");
		}
		Map<String, ReadAreaConfig> result = configCoreService
				.getReadAreaConfigMap();
		if(result==null)
		{
			Log.d("aa", "tag");
		}
		return result;
	}

	/**
	 * 获得当前字号、行距，键:屏幕宽度*屏幕高度_行距_字号
	 */
	public String getCurrentReadAreaConfigKey() {
		// Builds the key as width*height_lineSpace_textSize, the same format initReaderAreaConfig
		// uses when filling the map. For example, a 1080 by 1920 screen with line space value 10
		// and text size value 40 gives "1080*1920_10_40". Calling getLineSpace here may also
		// persist the default line space.
		Size screenSize = Instance().getScreenSize();
		int currentTextSize = Instance().getTextSizeValue();
		int currentLineSpace = Instance().getLineSpace();
		currentReadAreaConfigKey = screenSize.width + "*"
				+ screenSize.height + "_" + currentLineSpace + "_"
				+ currentTextSize;
		return currentReadAreaConfigKey;
	}

	/**
	 * 当前屏幕、字号、行距对应的ReadAreaConfig对象
	 */
	public ReadAreaConfig getReadAreaConfig() {
		// Returns null when the map has no entry for the current combination, for example when
		// initReaderAreaConfig has not run for this screen size.
		return Instance().getReadAreaConfigMap().get(
				getCurrentReadAreaConfigKey());
	}

	/**
	 * This and the two class-path getters below return the stored strings with no default.
	 */
	public String getSDKInteractiveClassPath() {
		return ConfigCoreService.Instance().getSDKInteractiveClassPath();
	}

	public String getCustomServiceClassPath() {
		return ConfigCoreService.Instance().getCustomServiceClassPath();
	}


	public String getReaderEventClassPath() {
		return ConfigCoreService.Instance().getReaderEventClassPath();
	}
}
