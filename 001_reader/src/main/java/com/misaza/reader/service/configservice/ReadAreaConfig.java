/*
 * Holds layout metrics for one combination of screen size, line space and text size.
 * initReaderAreaConfig precomputes one instance for every LineSpace and TextSize pair at the
 * current screen size. It stores each instance in ConfigServiceHandler's map under the same key
 * format that getCurrentReadAreaConfigKey builds. The fields are public, while most getters are
 * synchronized.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;

import com.app.base.common.util.Size;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.TextSize;

import java.util.Map;

public class ReadAreaConfig {
	public int screenWidth;
	public int screenHeight;
	/**
	 * Screen width minus both side margins; for example, a width of 1080 with margins of 50 gives
	 * 980.
	 */
	public int readWidth;
	public int readHeight;
	public int textSize;
	/**中等字号***/
	public int middleTextSize;
	// 行距
	public int lineSpace;
	// 字距
	public int wordSpace = 5;
	// 上下边距
	public int upDownSpace;
	// 左右边距
	public int leftRigthSpace;
	public int density;
	/** 是否双侧 **/
	public boolean isTwoColumn = false;
	/**
	 * Nothing in this class assigns columnWidth, so it stays 0 here. columnSpace keeps its default
	 * of 50.
	 */
	public int columnSpace = 50;
	public int columnWidth;

	public synchronized int getScreenWidth() {
		return screenWidth;
	}

	public synchronized int getScreenHeight() {
		return screenHeight;
	}

	public synchronized int getReadWidth() {
		return readWidth;
	}

	public synchronized int getReadHeight() {
		return readHeight;
	}

	public synchronized int getTextSize() {
		return textSize;
	}
	
	/**
	 * Returns the int density widened to float.
	 */
	public synchronized float getDensity() {
		return density;
	}
	
	public synchronized int getMiddleTextSize() {
		return middleTextSize;
	}

	public int getCurrentWordSpace() {
		return wordSpace;
	}

	public synchronized int getCurrentLineSpace() {
		return lineSpace;
	}

	public synchronized boolean isTwoColumn() {
		return this.isTwoColumn;
	}

	public synchronized int getColumnWidth() {
		return this.columnWidth;
	}

	public synchronized int getColumnSpace() {
		return this.columnSpace;
	}

	/**
	 * Requires ConfigServiceHandler.setScreenSize to have run and the config map to be non-null.
	 * Entries already in the map under the same key are replaced.
	 */
	public static void initReaderAreaConfig(Context context, float density) {
		Size screenSize = ConfigServiceHandler.Instance().getScreenSize();

		final LineSpace[] lineSpaces = LineSpace.values();
		final TextSize[] textSizes = TextSize.values();
		String screenWidth = String.valueOf(screenSize.width);
		String screenHeight = String.valueOf(screenSize.height);
		final String[] screenSizes = { screenWidth + "*" + screenHeight };
		Map<String, ReadAreaConfig> map = ConfigServiceHandler.Instance().getReadAreaConfigMap();
		for (int j = 0; j < screenSizes.length; j++) {
			String sizeString = screenSizes[j];
			for (int i = 0; i < lineSpaces.length; i++) {
				for (int k = 0; k < textSizes.length; k++) {
					ReadAreaConfig readAreaConfig = new ReadAreaConfig();
					readAreaConfig.leftRigthSpace = ConfigServiceHandler.Instance().getLeftRigthSpace();
					readAreaConfig.upDownSpace = ConfigServiceHandler.Instance().getUpDownSpace();
					// The cast drops the fractional part, so a density of 2.75 is stored as 2.
					readAreaConfig.density = (int) density;
					readAreaConfig.middleTextSize = TextSize.middle.getValue();
					readAreaConfig.lineSpace = lineSpaces[i].getValue();
					readAreaConfig.textSize = textSizes[k].getValue();
					if (j == 1) {// 横屏
						readAreaConfig.screenWidth = screenSize.width;
						readAreaConfig.screenHeight = screenSize.height;
					} else {// 竖屏
						readAreaConfig.screenWidth = screenSize.width;
						readAreaConfig.screenHeight = screenSize.height;
					}
					// Uses the margins in force when this runs. For example, 1080 by 1920 with
					// margins of 50 gives a read area of 980 by 1820.
					int readWidth = screenSize.width
							- readAreaConfig.leftRigthSpace * 2;
					int readHeight = screenSize.height
							- readAreaConfig.upDownSpace * 2;
					readAreaConfig.readWidth = readWidth;
					readAreaConfig.readHeight = readHeight;
					// The key has the form width*height_lineSpace_textSize. It must stay identical
					// to getCurrentReadAreaConfigKey, or lookups return null.
					map.put(sizeString + "_" + lineSpaces[i].getValue() + "_"
							+ textSizes[k].getValue(), readAreaConfig);
				}
			}
		}
	}

}
