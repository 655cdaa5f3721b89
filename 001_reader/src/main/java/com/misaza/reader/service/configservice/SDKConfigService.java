/*
 * Lets the host app change the reader's settings for one user. Every setter except setTypeface
 * writes its value straight through to the same per-user store, without checking or batching it.
 * Nothing here reads a setting back. The instance must be built after ReaderApplication has its
 * context, because the constructor needs it.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.graphics.Typeface;

import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.TextSize;

import java.util.List;

/**
 * What ReaderSDK's setters reach. Each setting is stored for the user given to the constructor
 * through ConfigCoreService (config.db), where ReaderActivity's own ConfigCoreService for that
 * user and ConfigServiceHandler read it back. The default typeface, the parsed-cache cleanup and
 * closing the reader go to ReaderService.
 */
public class SDKConfigService {

	/**
	 * Built once per SDKConfigService, so all setters write for the same user.
	 */
	private final ConfigCoreService configCoreService;

	/**
	 * Needs the application context that ReaderApplication holds. The new ConfigCoreService also
	 * becomes the global instance.
	 */
	public SDKConfigService(String userId) {
		Context context = ReaderApplication.getContext();
		configCoreService = new ConfigCoreService(userId, context);
	}

	public void setCurrentPageStyle(String name) {
		configCoreService.setCurrentPageStyle(name);
	}

	public void setPageStyle(List<PageStyle> pageStyleList) {
		configCoreService.setPageStyle(pageStyleList);
	}

	/**
	 * Catalog visibility is one stored boolean, which setShowCatalog and setHideCatalog set to
	 * true and false.
	 */
	public void setShowCatalog() {
		configCoreService.setIsShowCatalog(true);
	}

	public void setHideCatalog() {
		configCoreService.setIsShowCatalog(false);
	}

	public void setScreenBrightness(int value) {
		configCoreService.setScreenBrightness(value);
	}

	public void setAnimationType(AnimationType animationType) {
		configCoreService.setAnimationType(animationType);
	}

	public void setAnimationSpeed(int animationSpeed) {
		configCoreService.setAnimationSpeed(animationSpeed);
	}

	public void setAnimationSpeedFactor(float animationSpeedFactor) {
		configCoreService.setAnimationSpeedFactor(animationSpeedFactor);
	}

	public void setTextSize(TextSize textSize) {
		configCoreService.setTextSize(textSize);
	}

	/**
	 * The default typeface has no stored setting: ReaderService keeps it in a static field and
	 * uses it for a book that has no typeface of its own saved.
	 */
	public void setTypeface(Typeface typeface) {
		ReaderService.setTypeface(typeface);
	}

	public void setLeftRigthSpace(int value) {
		configCoreService.setLeftRigthSpace(value);
	}

	public void setUpDownSpace(int value) {
		configCoreService.setUpDownSpace(value);
	}

	public void setLineSpacing(LineSpace lineSpace) {
		// The store receives the preset itself. LineSpace.valueOf(int) maps a pixel count such as
		// 30 back to large.
		configCoreService.setLineSpace(lineSpace);
	}

	public void setStressLineThickness(int value) {
		configCoreService.setStressLineThickness(value);
	}

	public void setStressLineColor(ColorService color) {
		configCoreService.setStressLineColor(color);
	}

	public void setStressColor(ColorService color) {
		configCoreService.setStressColor(color);
	}

	public void setIsShowTime(boolean value) {
		configCoreService.setShowTime(value);
	}

	public void setShowPageNumber(boolean value) {
		configCoreService.setShowPageNumber(value);
	}

	public void setIsShowBattery(boolean value) {
		configCoreService.setShowBattery(value);
	}

	public void setTypefaceSwitchEnable(boolean value) {
		configCoreService.setTypefaceSwitchEnable(value);
	}

	public void setShareEnable(boolean value) {
		configCoreService.setShareEnable(value);
	}

	public void setDecrypt(boolean value) {
		configCoreService.setDecrypt(value);
	}

	/**
	 * These class names are stored as given; nothing here loads or checks them.
	 */
	public void setSDKInteractiveClassPath(String classPath) {
		configCoreService.setSDKInteractiveClassPath(classPath);
	}

	public void setCustomServiceClassPath(String classPath) {
		configCoreService.setCustomServiceClassPath(classPath);
	}

	public void setReaderEventClassPath(String classPath) {
		configCoreService.setReaderEventClassPath(classPath);
	}

	/**
	 * Static, so a book's cache can be cleared without building an instance or naming a user.
	 */
	public static void clearBookParsedCache(Book book, Context context) {
		ReaderService.clearBookParsedCache(book, context);
	}

	/**
	 * Closes the open reader; with no reader open there is nothing to close.
	 */
	public void exitReader() {
		ReaderService readerService = ReaderService.Instance();
		// ReaderService.Instance() is null when no reader is open.
		if (readerService == null) {
			return;
		}
		readerService.exitReader();
	}
}
