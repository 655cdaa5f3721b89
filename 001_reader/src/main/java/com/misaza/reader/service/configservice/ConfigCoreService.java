/*
 * Holds a reader's settings for one user. Typed values are read and written by name through
 * ConfigDBService, which keeps them in rows keyed by user, a type group and the setting name, and
 * four per-instance maps cache them in memory. The named getters and setters each tie one setting
 * to a fixed key string and to one of the typed accessors, converting enums and ColorService
 * objects to and from ints. Page styles go through PageStyleDBService instead and are turned into
 * ReaderPageStyle objects, with a static list caching the full set. A few values bypass the
 * database and live in a private SharedPreferences file that is not keyed by user, and the
 * constructor stores each new instance in a static field, so Instance returns whichever instance
 * was built or set last.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.TextSize;
import com.java.common.service.CheckService;
import com.java.common.service.StringService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigCoreService
{
	/**
	 * Null until a ConfigCoreService is constructed or setConfigCoreService is called; each
	 * construction overwrites it, so callers of Instance must not run before the first
	 * constructor.
	 */
	private static ConfigCoreService configCoreService = null;

	public static ConfigCoreService Instance()
	{
		return configCoreService;
	}

	public static void setConfigCoreService(ConfigCoreService configCoreService)
	{
		ConfigCoreService.configCoreService = configCoreService;
	}

	private final Context context;
	/**
	 * Part of every database key, so two instances with different user ids read and write separate
	 * rows of the same config table.
	 */
	private String userId;
	private ConfigDBService configDBService;
	/**
	 * Starts empty and is only handed out by getReadAreaConfigMap; nothing in this class adds
	 * entries to it.
	 */
	private Map<String, ReadAreaConfig> readAreaConfigMap;
	private PageStyleDBService pageStyleDBService;
	private CheckService checkService;
	/**
	 * Caches, one per value type. A key is placed in them only by a setter or, for Integer and
	 * Float, by a successful parse of a stored value. They are plain HashMaps without
	 * synchronization and live only as long as this instance.
	 */
	private Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
	private Map<String, Integer> IntegerMap = new HashMap<String, Integer>();
	private Map<String, Float> FloatMap = new HashMap<String, Float>();
	private Map<String, String> StringMap = new HashMap<String, String>();

	/**
	 * Each construction gets fresh, empty caches and new database helpers, and replaces the shared
	 * instance. Values written by an earlier instance are still found, because every getter falls
	 * back to the database on a cache miss.
	 */
	public ConfigCoreService(String userId, Context context)
	{

		this.context = context;
		this.readAreaConfigMap = new HashMap<String, ReadAreaConfig>();
		ConfigCoreService.configCoreService = this;
		this.configDBService = new ConfigDBService(context);
		this.pageStyleDBService = new PageStyleDBService(context);
		this.checkService = new CheckService();
		this.userId = userId;
	}

	/**
	 * The list must not be null, and an empty list leaves everything unchanged. Otherwise the
	 * developer-sourced styles are deleted and every given style is saved. The static list is then
	 * cleared, so the next getPageStyles reloads it from the database. The first style's name
	 * becomes current only if no current style can be resolved. For example, with styles A and B
	 * and a stored name that matches no saved style, the current name becomes A, while a name that
	 * still resolves is kept.
	 */
	public void setPageStyle(List<PageStyle> pageStyleList)
	{
		if (pageStyleList.size() == 0)
			return;
		this.pageStyleDBService.deleteBySource(PageStyle.Source.DEVELOPER);
		String name = pageStyleList.get(0).styleName;
		for (PageStyle pageStyle : pageStyleList)
		{

			this.pageStyleDBService.savePageStyleConfig(pageStyle);
		}
		readerPageStyleList.clear();

		if (this.getCurrentPageStyle() == null)
			this.setCurrentPageStyle(name);
	}

	/**
	 * Static, so it is shared by every instance. getPageStyles fills it only on a call where it is
	 * empty, and setPageStyle clears it.
	 */
	private static List<ReaderPageStyle> readerPageStyleList = new ArrayList<ReaderPageStyle>();

	/**
	 * Returns the shared static list itself, so callers see the cache directly and any change they
	 * make alters it. It is built from the database only when empty, so an empty database result
	 * is retried on every call. A filled list is not refreshed until setPageStyle clears it.
	 */
	public List<ReaderPageStyle> getPageStyles()
	{
		if (readerPageStyleList.size() > 0)
			return readerPageStyleList;
		List<PageStyle> pageStyles = this.pageStyleDBService.loadPageStyle();
		StringService stringService = new StringService();
		for (int i = 0; i < pageStyles.size(); i++)
		{
			ReaderPageStyle readerPageStyle = this.makeReaderPageStyle(
					pageStyles.get(i), stringService);
			readerPageStyleList.add(readerPageStyle);
		}

		return readerPageStyleList;
	}

	/**
	 * Copies the stored fields and adds ColorService objects built from each color string through
	 * StringService.stringToInt. The background color object is assigned only in backgroundColor
	 * fill mode, where backgroundValue holds a color. In other modes backgroundValue is copied but
	 * not parsed, and backgroundColorService keeps whatever ReaderPageStyle gives it.
	 */
	private ReaderPageStyle makeReaderPageStyle(PageStyle pageStyle,
			StringService stringService)
	{

		ReaderPageStyle readerPageStyle = new ReaderPageStyle();
		readerPageStyle.backgroundFillMode = pageStyle.backgroundFillMode;
		readerPageStyle.source = pageStyle.source;
		readerPageStyle.styleName = pageStyle.styleName;
		readerPageStyle.backgroundValue = pageStyle.backgroundValue;
		readerPageStyle.catalogColor = pageStyle.catalogColor;

		readerPageStyle.textColor = pageStyle.textColor;
		readerPageStyle.pageNumberColor = pageStyle.pageNumberColor;

		readerPageStyle.timeColor = pageStyle.timeColor;
		readerPageStyle.nightDayMode = pageStyle.nightDayMode;

		if (pageStyle.backgroundFillMode == PageStyle.BackgroundFillMode.backgroundColor)
		{
			int backgroundColor = stringService
					.stringToInt(pageStyle.backgroundValue);

			readerPageStyle.backgroundColorService = new ColorService(
					backgroundColor);
		}
		int textColor = stringService.stringToInt(pageStyle.textColor);

		readerPageStyle.textColorService = new ColorService(textColor);

		int catalogColor = stringService.stringToInt(pageStyle.catalogColor);
		
		readerPageStyle.catalogColorService = new ColorService(catalogColor);
		
		int pageNumberColor = stringService
				.stringToInt(pageStyle.pageNumberColor);

		readerPageStyle.pageNumberColorService = new ColorService(
				pageNumberColor);

		int timeColor = stringService.stringToInt(pageStyle.timeColor);

		readerPageStyle.timeColorService = new ColorService(timeColor);
		return readerPageStyle;
	}

	/**
	 * Key for the current style's name, kept in the string group.
	 */
	private static final String STYLE_NAME = "styleName";

	public void setCurrentPageStyle(String name)
	{
		this.setStringValueByName(ConfigCoreService.STYLE_NAME, name);
	}

	/**
	 * Looks the style up in the database by the stored name rather than in the cached list, and
	 * builds a new ReaderPageStyle on each call. It returns null when no name is stored or no
	 * saved style has that name, which is the case setPageStyle checks for.
	 */
	public ReaderPageStyle getCurrentPageStyle()
	{

		String name = this.getStringValueByName(ConfigCoreService.STYLE_NAME);
		if (name == null)
			return null;
		PageStyle pageStyle = this.pageStyleDBService.loadPageStyleByName(name);
		if (pageStyle == null)
			return null;
		StringService stringService = new StringService();
		return this.makeReaderPageStyle(pageStyle,
				stringService);
	}

	/**
	 * Each key constant is stored under the group for its value type, so the same text used in two
	 * groups names two separate settings.
	 */
	private static final String IS_SHOW_CATALOG = "IsShowCatalog";

	public boolean isShowCatalog()
	{
		return this.getBooleanValueByName(ConfigCoreService.IS_SHOW_CATALOG);
	}

	public void setIsShowCatalog(boolean isShow)
	{
		this.setBooleanValueByName(ConfigCoreService.IS_SHOW_CATALOG, isShow);
	}

	private static final String isShowBatteryName = "isShowBattery";

	public boolean isShowBattery()
	{
		return this.getBooleanValueByName(ConfigCoreService.isShowBatteryName);
	}

	public void setShowBattery(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.isShowBatteryName, value);
	}

	private static final String isEnableShareName = "isEnableShare";

	public boolean isEnableShare()
	{
		return this.getBooleanValueByName(ConfigCoreService.isEnableShareName);
	}

	public void setShareEnable(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.isEnableShareName, value);
	}

	private static final String isDecryptName = "isDecrypt";

	public boolean isDecrypt()
	{
		return this.getBooleanValueByName(ConfigCoreService.isDecryptName);
	}

	public void setDecrypt(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.isDecryptName, value);
	}

	/**
	 * Kept in the string group; the getter returns null when nothing was saved, since the database
	 * lookup yields null for a missing row.
	 */
	private static final String SDK_INTERACTIVE_CLASS_PATH = "sdkInteractiveClassPath";

	public String getSDKInteractiveClassPath()
	{
		return this
				.getStringValueByName(ConfigCoreService.SDK_INTERACTIVE_CLASS_PATH);
	}

	public void setSDKInteractiveClassPath(String value)
	{
		this.setStringValueByName(
				ConfigCoreService.SDK_INTERACTIVE_CLASS_PATH, value);
	}

	private static final String SDK_Custom_Service_ClassPath = "sdkCustomServiceClassPath";

	public String getCustomServiceClassPath()
	{
		return this
				.getStringValueByName(ConfigCoreService.SDK_Custom_Service_ClassPath);
	}

	public void setCustomServiceClassPath(String value)
	{
		this.setStringValueByName(ConfigCoreService.SDK_Custom_Service_ClassPath, value);
	}

	private static final String SDK_Reader_Event_ClassPath = "sdkReaderEventClassPath";

	public String getReaderEventClassPath()
	{
		return this
				.getStringValueByName(ConfigCoreService.SDK_Reader_Event_ClassPath);
	}

	public void setReaderEventClassPath(String value)
	{
		this.setStringValueByName(ConfigCoreService.SDK_Reader_Event_ClassPath,
				value);
	}

	private static final String isEnableTypefaceSwitchName = "isEnableTypefaceSwitch";

	public boolean isEnableTypefaceSwitch()
	{
		return this
				.getBooleanValueByName(ConfigCoreService.isEnableTypefaceSwitchName);
	}

	public void setTypefaceSwitchEnable(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.isEnableTypefaceSwitchName,
				value);
	}

	private static final String IS_SHOW_PAGE_NUMBER_NAME = "isShowPageNumber";

	public boolean isShowPageNumber()
	{
		return this
				.getBooleanValueByName(ConfigCoreService.IS_SHOW_PAGE_NUMBER_NAME);
	}

	public void setShowPageNumber(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.IS_SHOW_PAGE_NUMBER_NAME,
				value);
	}

	/**
	 * The stored text ends in Name, as does IS_SHOW_PROGRESS_NAME's; changing either string would
	 * leave values already saved under the old text unread.
	 */
	private static final String IS_SHOW_TIME_NAME = "isShowTimeName";

	public boolean isShowTime()
	{
		return this.getBooleanValueByName(ConfigCoreService.IS_SHOW_TIME_NAME);
	}

	public void setShowTime(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.IS_SHOW_TIME_NAME, value);
	}

	private static final String IS_SHOW_PROGRESS_NAME = "isShowProgressName";

	public boolean isShowProgress()
	{
		return this.getBooleanValueByName(ConfigCoreService.IS_SHOW_PROGRESS_NAME);
	}

	public void setShowProgress(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.IS_SHOW_PROGRESS_NAME,
				value);
	}

	private static final String SCREEN_BRIGHTNESS = "ScreenBrightness";

	public void setScreenBrightness(int value)
	{
		this.setIntegerValueByName(ConfigCoreService.SCREEN_BRIGHTNESS, value);
	}

	public Integer getScreenBrightness()
	{
		return this
				.getIntegerValueByName(ConfigCoreService.SCREEN_BRIGHTNESS);
	}

	private static final String UP_DOWN_SPACE = "UpDownSpace";

	/**
	 * A null value is ignored by setIntegerValueByName, so this cannot clear a stored spacing.
	 */
	public void setUpDownSpace(Integer value)
	{
		this.setIntegerValueByName(ConfigCoreService.UP_DOWN_SPACE, value);
	}

	public Integer getUpDownSpace()
	{
		Integer value = this
				.getIntegerValueByName(ConfigCoreService.UP_DOWN_SPACE);
		if (value == null)
			return null;
		return value;
	}

	private static final String LEFT_RIGHT_SPACE = "leftRightSpace";

	public void setLeftRigthSpace(Integer value)
	{
		this.setIntegerValueByName(ConfigCoreService.LEFT_RIGHT_SPACE, value);
	}

	public Integer getLeftRigthSpace()
	{
		Integer value = this
				.getIntegerValueByName(ConfigCoreService.LEFT_RIGHT_SPACE);
		if (value == null)
			return null;
		return value;
	}

	private static final String TWO_COLUMN_VIEW = "twoColumnView";

	public boolean isTwoColumnView()
	{
		return this
				.getBooleanValueByName(ConfigCoreService.TWO_COLUMN_VIEW);
	}

	public void setTwoColumnView(boolean value)
	{
		this.setBooleanValueByName(ConfigCoreService.TWO_COLUMN_VIEW, value);
	}

	private static final String TEXT_SIZE = "TextSize";

	/**
	 * The value must not be null. Its getValue int is what is stored, and getTextSize maps that
	 * int back through TextSize.valueOf.
	 */
	public void setTextSize(TextSize value)
	{
		this.setIntegerValueByName(ConfigCoreService.TEXT_SIZE, value.getValue());
	}

	public TextSize getTextSize()
	{
		Integer value = this
				.getIntegerValueByName(ConfigCoreService.TEXT_SIZE);
		if (value == null)
			return null;
		return TextSize.valueOf(value);
		
	}

	private static final String LINE_SPACE = "lineSpace";

	public void setLineSpace(LineSpace value)
	{
		this.setIntegerValueByName(ConfigCoreService.LINE_SPACE, value.getValue());
	}

	public LineSpace getLineSpace()
	{
		Integer value = this
				.getIntegerValueByName(ConfigCoreService.LINE_SPACE);
		if (value == null)
			return null;
		return LineSpace.valueOf(value);
		
	}

	private static final String WALLPAPER_TYPE = "wallpaperType";

	/**
	 * Null when no parsable integer is stored.
	 */
	public Integer getWallpaperType()
	{

		return this
				.getIntegerValueByName(ConfigCoreService.WALLPAPER_TYPE);
	}

	public void setWallpaperType(int value)
	{
		this.setIntegerValueByName(ConfigCoreService.WALLPAPER_TYPE, value);
	}

	private static final String WALLPAPER_PATH = "wallpaperPath";

	public String getWallpaperPath()
	{

		return this
				.getStringValueByName(ConfigCoreService.WALLPAPER_PATH);
	}

	/**
	 * Writes the same wallpaperPath key as setWallpaperPath, so a value set here is what
	 * getWallpaperPath returns.
	 */
	public void setPageConfig(String value)
	{

		this.setStringValueByName(ConfigCoreService.WALLPAPER_PATH, value);
	}

	public void setWallpaperPath(String value)
	{

		this.setStringValueByName(ConfigCoreService.WALLPAPER_PATH, value);
	}

	private static final String BACKGROUND_COLOR = "backgroundColor";

	/**
	 * A null color is ignored and the stored one stays. Otherwise the color's int form is stored
	 * in the Integer group.
	 */
	public void setBackgroundColor(ColorService backgroundColor)
	{
		if (backgroundColor == null)
			return;

		this.setIntegerValueByName(ConfigCoreService.BACKGROUND_COLOR,
				backgroundColor.intValue());
	}

	/**
	 * Builds a new ColorService on each call, the same way getColorService does; null when no
	 * parsable int is stored.
	 */
	public ColorService getBackgroundColor()
	{
		Integer colorInt = this
				.getIntegerValueByName(ConfigCoreService.BACKGROUND_COLOR);
		if (colorInt == null)
			return null;
		return new ColorService(colorInt);
	}

	private static final String COMMENT_MARK_PICTURE = "commentMarkPicture";

	/**
	 * 0 when nothing parsable is stored.
	 */
	public int getCommentMarkPicture()
	{
		Integer value = this.getIntegerValueByName(ConfigCoreService.COMMENT_MARK_PICTURE);
		return value == null ? 0 : value;
	}

	public void setCommentMarkPicture(int value)
	{
		this.setIntegerValueByName(ConfigCoreService.COMMENT_MARK_PICTURE, value);
	}

	private static final String StressColor = "StressColor";

	/**
	 * Returns the raw int, not a ColorService, although the setter takes one.
	 */
	public Integer getStressColor()
	{

		return this.getIntegerValueByName(ConfigCoreService.StressColor);
	}

	/**
	 * The value must be non-null, since intValue is called on it directly.
	 */
	public void setStressColor(ColorService value)
	{

		this.setIntegerValueByName(ConfigCoreService.StressColor,
				value.intValue());
	}

	private static final String StressLineColor = "StressLineColor";

	public Integer getStressLineColor()
	{
		return this
				.getIntegerValueByName(ConfigCoreService.StressLineColor);
	}

	public void setStressLineColor(ColorService value)
	{

		this.setIntegerValueByName(ConfigCoreService.StressLineColor,
				value.intValue());
	}

	private static final String StressLineThickness = "StressLineThickness";

	/**
	 * A null thickness is ignored and the stored one stays.
	 */
	public void setStressLineThickness(Integer value)
	{

		this.setIntegerValueByName(ConfigCoreService.StressLineThickness, value);
	}

	public Integer getStressLineThickness()
	{
		return this
				.getIntegerValueByName(ConfigCoreService.StressLineThickness);
	}

	private static final String SELECTION_BACKGROUND_COLOR = "selectionBackgroundColor";

	public void setSelectionBackgroundColor(
			ColorService selectionBackgroundColor)
	{

		if (selectionBackgroundColor == null)
		{
			return;
		}
		this.setIntegerValueByName(ConfigCoreService.SELECTION_BACKGROUND_COLOR,
				selectionBackgroundColor.intValue());
	}

	public ColorService getSelectionBackgroundColor()
	{
		return this
				.getColorService(ConfigCoreService.SELECTION_BACKGROUND_COLOR);
	}

	private static final String SELECTION_FOREGROUND_COLOR = "selectionForegroundColor";

	public ColorService getSelectionForegroundColor()
	{
		return this
				.getColorService(ConfigCoreService.SELECTION_FOREGROUND_COLOR);
	}

	public void setSelectionForegroundColor(
			ColorService selectionForegroundColor)
	{

		if (selectionForegroundColor == null)
		{
			return;
		}
		this.setIntegerValueByName(ConfigCoreService.SELECTION_FOREGROUND_COLOR,
				selectionForegroundColor.intValue());
	}

	private static final String HIGHLIGHTING_BACKGROUND_COLOR = "highlightingBackgroundColor";

	public ColorService getHighlightingBackgroundColor()
	{
		return this
				.getColorService(ConfigCoreService.HIGHLIGHTING_BACKGROUND_COLOR);
	}

	public void setHighlightingBackgroundColor(
			ColorService highlightingBackgroundColor)
	{

		if (highlightingBackgroundColor == null)
		{
			return;
		}
		this.setIntegerValueByName(
				ConfigCoreService.HIGHLIGHTING_BACKGROUND_COLOR,
				highlightingBackgroundColor.intValue());
	}

	private static final String HIGHLIGHTING_FOREGROUND_COLOR = "highlightingForegroundColor";

	public ColorService getHighlightingForegroundColor()
	{
		return this
				.getColorService(ConfigCoreService.HIGHLIGHTING_FOREGROUND_COLOR);
	}

	public void setHighlightingForegroundColor(
			ColorService highlightingForegroundColor)
	{

		if (highlightingForegroundColor == null)
		{
			return;
		}
		this.setIntegerValueByName(
				ConfigCoreService.HIGHLIGHTING_FOREGROUND_COLOR,
				highlightingForegroundColor.intValue());
	}

	private static final String VISITED_HYPERLINK_TEXT_COLOR = "visitedHyperlinkTextColor";

	/**
	 * Writes the unvisited hyperlinkTextColor key, not the visited key declared just above; a null
	 * color is ignored.
	 */
	public void setHyperlinkTextColor(ColorService hyperlinkColor)
	{
		if (hyperlinkColor == null)
		{
			return;
		}
		this.setIntegerValueByName(
				ConfigCoreService.HYPERLINK_TEXT_COLOR, hyperlinkColor.intValue());
	}

	/**
	 * Declared after its first use in setHyperlinkTextColor, which Java allows for a static
	 * constant referenced from a method body.
	 */
	private static final String HYPERLINK_TEXT_COLOR = "hyperlinkTextColor";

	public ColorService getHyperlinkTextColor()
	{
		return this
				.getColorService(ConfigCoreService.HYPERLINK_TEXT_COLOR);
	}

	public ColorService getVisitedHyperlinkTextColor()
	{
		return this
				.getColorService(ConfigCoreService.VISITED_HYPERLINK_TEXT_COLOR);
	}

	public void setVisitedHyperlinkTextColor(
			ColorService visitedHyperlinkColor)
	{
		if (visitedHyperlinkColor == null)
		{
			return;
		}
		this.setIntegerValueByName(
				ConfigCoreService.VISITED_HYPERLINK_TEXT_COLOR,
				visitedHyperlinkColor.intValue());
	}

	private static final String SCREEN_ORIENTATION = "ScreenOrientation";

	public Integer getScreenOrientation()
	{
		return this
				.getIntegerValueByName(ConfigCoreService.SCREEN_ORIENTATION);
	}

	/**
	 * Stores the orientation's getValue int, while getScreenOrientation returns that raw Integer
	 * rather than a ScreenOrientation.
	 */
	public void setScreenOrientation(ScreenOrientation value)
	{
		this.setIntegerValueByName(ConfigCoreService.SCREEN_ORIENTATION,
				value.getValue());
	}

	private static final String ANIMATION_SPEED = "animationSpeed";

	public Integer getAnimationSpeed()
	{
		return this.getIntegerValueByName(ConfigCoreService.ANIMATION_SPEED);
	}

	public void setAnimationSpeed(int value)
	{
		this.setIntegerValueByName(ConfigCoreService.ANIMATION_SPEED, value);
	}

	private static final String ANIMATION_SPEED_FACTOR = "animationSpeedFactor";

	/**
	 * Null when the stored text is missing, blank or not a float.
	 */
	public Float getAnimationSpeedFactor()
	{
		return this
				.getFloatValueByName(ConfigCoreService.ANIMATION_SPEED_FACTOR);
	}

	public void setAnimationSpeedFactor(float value)
	{
		this.setFloatValueByName(ConfigCoreService.ANIMATION_SPEED_FACTOR, value);
	}

	/**
	 * Not backed by any stored setting; it always returns true.
	 */
	public boolean getHorizontalScrolling()
	{

		return true;
	}

	private static final String ANIMATION_TYPE = "AnimationType";

	/**
	 * A null type is ignored and the stored one stays.
	 */
	public void setAnimationType(AnimationType animationType)
	{
		if (animationType == null)
			return;
		this.setIntegerValueByName(ConfigCoreService.ANIMATION_TYPE,
				animationType.getValue());
	}

	/**
	 * Null when no parsable int is stored; otherwise the int is mapped back through
	 * AnimationType.valueOf.
	 */
	public AnimationType getAnimationType()
	{
		Integer value = this
				.getIntegerValueByName(ConfigCoreService.ANIMATION_TYPE);
		if (value == null)
			return null;
		return AnimationType.valueOf(value);
		

	}

	/**
	 * Group names that form part of the database key, together with BOOLEAN below. For example,
	 * setIntegerValueByName("x", 5) writes the row (userId, Integer, x, "5"), and
	 * getStringValueByName("x") does not see it.
	 */
	private static final String STRING = "string";
	private static final String INTEGER = "Integer";
	private static final String FLOAT = "Float";

	/**
	 * A cache hit returns at once. On a miss the database value, or null when there is no row, is
	 * returned without being cached, so every miss queries again.
	 */
	public String getStringValueByName(String name)
	{
		String value = this.StringMap.get(name);
		if (value != null)
			return value;
		return this.configDBService.getValue(this.userId, ConfigCoreService.STRING,
				name);
	}

	/**
	 * Null or whitespace-only names are ignored. The database is written before the map, and
	 * setValue swallows SQLException, so the map is updated whether or not the row was stored.
	 */
	public void setStringValueByName(String name, String value)
	{
		if (name == null || "".equals(name.trim()))
		{
			return;
		}
		this.configDBService.setValue(this.userId, ConfigCoreService.STRING,
				name, value);
		this.StringMap.put(name, value);
	}

	/**
	 * On a miss the stored text is parsed, and it is cached only when it parses. Integer.parseInt
	 * throws NumberFormatException for null as well, so a missing row and unparsable text both
	 * give null. For example, a stored "12" returns 12 and is cached, while "abc" returns null and
	 * is looked up again next time.
	 */
	public Integer getIntegerValueByName(String name)
	{
		Integer value = this.IntegerMap.get(name);
		if (value != null)

			return value;

		String stored = this.configDBService.getValue(this.userId,
				ConfigCoreService.INTEGER, name);

		try
		{
			value = Integer.parseInt(stored);

			this.IntegerMap.put(name, value);
			return value;
		} catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Null or blank names and null values are ignored, so a stored integer cannot be cleared here.
	 * The value is stored as decimal text, so 5 becomes "5", which getIntegerValueByName parses
	 * back.
	 */
	public void setIntegerValueByName(String name, Integer value)
	{
		if (name == null || "".equals(name.trim()))
		{
			return;
		}
		if (value == null)
		{

			return;
		}
		this.configDBService.setValue(this.userId, ConfigCoreService.INTEGER,
				name, String.valueOf(value));
		this.IntegerMap.put(name, value);
	}

	/**
	 * Null and blank text are checked before parsing because Float.parseFloat throws
	 * NullPointerException on null rather than NumberFormatException. Only a successful parse is
	 * cached; for example, a stored "1.5" gives 1.5f.
	 */
	public Float getFloatValueByName(String name)
	{
		Float value = this.FloatMap.get(name);
		if (value != null)
			return value;
		String stored = this.configDBService.getValue(this.userId,
				ConfigCoreService.FLOAT, name);

		if (stored == null)
			return null;
		if ("".equals(stored.trim()))
			return null;
		try
		{
			value = Float.parseFloat(stored);
			this.FloatMap.put(name, value);
			return value;
		} catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Stored as String.valueOf text, so 1.5f becomes "1.5". Null values and blank names are
	 * ignored.
	 */
	public void setFloatValueByName(String name, Float value)
	{
		if (name == null || "".equals(name.trim()))
		{
			return;
		}
		if (value == null)
		{

			return;
		}
		this.configDBService.setValue(this.userId, ConfigCoreService.FLOAT,
				name, String.valueOf(value));
		this.FloatMap.put(name, value);
	}

	private static final String BOOLEAN = "boolean";

	/**
	 * A cache hit returns directly. Otherwise the stored text, or null for a missing row, is
	 * handed to CheckService.checkStringBoolean, and that result is not cached.
	 */
	public boolean getBooleanValueByName(String name)
	{
		Boolean value = this.booleanMap.get(name);
		if (value != null)
			return value;
		else
		{
			String stored = this.configDBService.getValue(this.userId,
					ConfigCoreService.BOOLEAN, name);
			return this.checkService.checkStringBoolean(stored);
		}
	}

	/**
	 * Unlike the integer and float setters, a null value is not ignored but stored as false,
	 * written as the text "false".
	 */
	public void setBooleanValueByName(String name, Boolean value)
	{
		if (name == null || "".equals(name.trim()))
		{
			return;
		}
		if (value == null)
		{
			value = false;

		}
		this.configDBService.setValue(this.userId, ConfigCoreService.BOOLEAN,
				name, String.valueOf(value));
		this.booleanMap.put(name, value);
	}

	/**
	 * These special values use the SharedPreferences file rather than config.db. They are not
	 * scoped by userId and are not cached in this class, and defaultValue is returned when the key
	 * is absent.
	 */
	public boolean getSpecialBooleanValue(String name, boolean defaultValue)
	{
		SharedPreferences myPre = this.getSharedPre();
		return myPre.getBoolean(name, defaultValue);
	}

	/**
	 * commit writes synchronously, and its success flag is not checked.
	 */
	public void setSpecialBooleanValue(String name, boolean value)
	{
		SharedPreferences myPre = this.getSharedPre();
		SharedPreferences.Editor edit = myPre.edit();
		edit.putBoolean(name, value);
		edit.commit();
	}

	public String getSpecialStringValue(String name, String defaultValue)
	{
		SharedPreferences myPre = this.getSharedPre();
		return myPre.getString(name, defaultValue);
	}

	public void setSpecialStringValue(String name, String value)
	{
		SharedPreferences myPre = this.getSharedPre();
		SharedPreferences.Editor edit = myPre.edit();
		edit.putString(name, value);
		edit.commit();
	}

	/**
	 * Shared by the color getters. It returns null when no parsable int is stored, otherwise a new
	 * ColorService wrapping that int.
	 */
	private ColorService getColorService(String name)
	{

		Integer colorInt = this.getIntegerValueByName(name);
		if (colorInt == null)
			return null;
		return new ColorService(colorInt);
	}

	/**
	 * Returns the live HashMap, not a copy. The synchronized keyword covers only this getter, so
	 * callers that use the map from several threads need their own locking.
	 */
	public synchronized Map<String, ReadAreaConfig> getReadAreaConfigMap()
	{
		return this.readAreaConfigMap;
	}

	private static final String READER_UI = "UI";

	/**
	 * MODE_PRIVATE limits the file to this app, and the fixed name means every instance shares one
	 * file.
	 */
	private SharedPreferences getSharedPre()
	{
		return context.getSharedPreferences(
				ConfigCoreService.READER_UI, Context.MODE_PRIVATE);
	}
}
