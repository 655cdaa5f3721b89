/*
 * Holds the parsed state of one book. createModel hands it to a BuiltinFormatPlugin, and it is
 * filled through createTextModel, the TOC calls, setPositionPageIndex, setHyperLink, setPageStyle
 * and setImageIndex. Positions are keyed by Position.caleNumber(paragraphIndex, elementIndex), so
 * the page-index, style and catalog data share one key space. getNumberPageIndex resolves a
 * hyperlink to a page under the active read-area configuration, and clear empties the per-book
 * collections before the model is reused.
 */
package com.misaza.reader.data.bookmodel;

import android.util.Log;

import com.misaza.reader.data.format.BuiltinFormatPlugin;
import com.misaza.reader.data.format.FormatPlugin;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.TextPlainModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.font.FileInfo;
import com.misaza.reader.service.font.FontEntry;
import com.misaza.reader.service.font.FontManager;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BookModel {
	/**
	 * Status code that stays -1 until setResult stores another value.
	 */
	private int result = -1;

	/**
	 * Returns -1 without touching the model when the plugin is not a BuiltinFormatPlugin.
	 * Otherwise it returns what readModel returns, passing the book type from model.bookEntity, so
	 * both model and bookEntity must be non-null.
	 */
	public static int createModel(BookModel model, int parserStatus, FormatPlugin formatPlugin, Map<Integer, Map<Integer, Integer>> charWidthMap,
			Map<String, ReadAreaConfig> readAreaConfigCache, String charset) {
		if (!(formatPlugin instanceof BuiltinFormatPlugin)) {
			return -1;
		}
		BuiltinFormatPlugin plugin = (BuiltinFormatPlugin) formatPlugin;
		return plugin.readModel(model, readAreaConfigCache, charWidthMap, model.bookEntity.type, charset, parserStatus);
	}

	private MeasureTextService measureTextService = new MeasureTextService();// 测量字符的宽度
	public final BookEntity bookEntity;
	public final FontManager FontManager = new FontManager();
	protected TextModel textModel;
	public Catalog catalogRoot = new Catalog();
	public Catalog operIngCatalogRoot = new Catalog();
	public Catalog currentCatalogRoot;

	/**
	 * Maps a position key to a second map from configuration label to page index, so one position
	 * can have a different page under each layout.
	 */
	private Map<Long, Map<String, Integer>> positionPageIndexMap = new HashMap<Long, Map<String, Integer>>();
	// 超连接的位置映射
	private Map<Integer, Position> hyperlinkPositionMap = new HashMap<Integer, Position>();
	// 缓存页面的样式信息
	private Map<Long, TextStyle> pageStyleMap = new HashMap<Long, TextStyle>();
	private final Map<String, Integer> imagePathIndexMap = new HashMap<String, Integer>();
	private final List<String> imagePathList = new ArrayList<String>();
	private int imageIndex = 0;

	public BookModel(BookEntity bookEntity) {
		this.bookEntity = bookEntity;
	}

	/**
	 * The first call builds the TextPlainModel and needs bookEntity.times to be non-null, because
	 * its string form is passed in. Later calls only re-initialise with the new paragraph count
	 * and entry arrays, so the path, language, file names and threshold given in those calls are
	 * ignored.
	 */
	public synchronized void createTextModel(String path, String language, int paragraphsNumber, int[] entryIndices,
			int[] entryOffsets, String arrayfile, String datafile, int charsThreshold) {
		if (textModel == null) {
			textModel = new TextPlainModel(path, language, paragraphsNumber, entryIndices, entryOffsets, arrayfile,
					bookEntity.times.toString(), datafile, charsThreshold, FontManager);
		} else {
			((TextPlainModel) textModel).init(paragraphsNumber, entryIndices, entryOffsets);
		}
	}

	public TextModel getTextModel() {
		return textModel;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void showWordFunction() {
		ReaderService.Instance().showWordSetting();
	}

	/**
	 * 重置目录
	 */
	public void resetCatalog() {
		PageService.Instance().clearCatalog();
	}

	/**
	 * 添加目录节点
	 */
	public void addTOCItem(String text, int paragraphIndex, int elementIndex) {
		// The new node attaches to the current node through the AbstractTree constructor and
		// becomes current, so entries added before the matching leaveTOCItem become its children.
		// With no current node, it has no parent and level 0.
		currentCatalogRoot = new Catalog(currentCatalogRoot);
		currentCatalogRoot.setTitle(text);

		Long startPosition = Position.caleNumber(paragraphIndex, elementIndex);
		currentCatalogRoot.setParagraphNumber(startPosition);
		PageService.Instance().setCatalog(startPosition, currentCatalogRoot);
		// The static map stores each entry's index in the static list; for example, the third
		// entry added to an empty list maps to 2.
		Catalog.BOOK_CATALOG_LIST.add(currentCatalogRoot);
		Catalog.BOOK_CATALOG_MAP.put(currentCatalogRoot, Catalog.BOOK_CATALOG_LIST.size() - 1);
	}

	/**
	 * 离开目录节点
	 */
	public void leaveTOCItem() {
		// Must follow a matching addTOCItem, since a null current node fails here. Climbing past
		// the top falls back to catalogRoot instead of leaving the pointer null.
		currentCatalogRoot = (Catalog) currentCatalogRoot.parent;
		if (currentCatalogRoot == null) {
			currentCatalogRoot = catalogRoot;
		}
	}

	public String getTest(String key, String key2, int key_3) {
		return "abc" + key + key2 + key_3;
	}

	public String getTest(int key) {
		return "abc = " + key;
	}

	public String getTest(int key, int key2) {
		return "abc = " + key + key2;
	}

	public String getTest(String key) {
		return "abc = " + key;
	}

	public String getTest() {
		return "abc";

	}

	/**
	 * 用于设置位置映射到版本号，当key为位置时，然后对应的values则为一个map对象，map中为 版本号与页码的映射
	 * 
	 * @param label
	 * @param paragraphIndex
	 * @param elementIndex
	 * @param pageIndex
	 */
	public void setPositionPageIndex(String label, int paragraphIndex, int elementIndex, int pageIndex) {
		Long currentNumber = Position.caleNumber(paragraphIndex, elementIndex);
		Map<String, Integer> map = positionPageIndexMap.get(currentNumber);
		if (map == null) {
			map = new HashMap<String, Integer>();
			positionPageIndexMap.put(currentNumber, map);
		}
		// A repeated label at the same position overwrites the earlier page index.
		map.put(label, pageIndex);
	}

	/**
	 * 通过位置与版本在获取当前的页码
	 * 
	 * @param postiton
	 */
	public int getPositionPageIndex(Position postiton) {
		// Falls back to 0 when either the position or the active configuration key has no entry.
		// For example, page 5 stored under label A is returned only while A is active, so a
		// recorded page 0 and a missing entry look the same.
		Map<String, Integer> map = positionPageIndexMap.get(postiton.currentNumber);
		String version = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		int resultPageIndex = 0;
		if (map != null) {
			Integer pageIndex = map.get(version);
			if (pageIndex != null) {
				resultPageIndex = pageIndex;
			}
		}
		return resultPageIndex;
	}

	/**
	 * 设置超链接
	 * 
	 * @param hyperlinkId
	 * @param paragraphIndex
	 * @param elementIndex
	 */
	public void setHyperLink(int hyperlinkId, int paragraphIndex, int elementIndex) {
		Position position = new Position(paragraphIndex, elementIndex);
		hyperlinkPositionMap.put(hyperlinkId, position);
	}

	public void setPageStyle(int paragraphIndex, int elementIndex, TextStyle style) {
		// A null style is ignored, which keeps any style already stored at that position.
		if (style == null) {
			return;
		}
		Long position = Position.caleNumber(paragraphIndex, elementIndex);
		pageStyleMap.put(position, style);
	}

	public Map<Long, TextStyle> getPageStyleMap() {
		return pageStyleMap;
	}

	public void setImageIndex(int width, String path) {
		// Indices are handed out in call order. A repeated path gets a new index that replaces the
		// old one in the map, while the list holds the path twice: a, b, a gives a=2, b=1 and the
		// list [a, b, a].
		imagePathIndexMap.put(path, imageIndex++);
		imagePathList.add(path);
	}

	public Map<String, Integer> getImageIndexMap() {
		return imagePathIndexMap;
	}

	public List<String> getImagePathList() {
		return imagePathList;
	}

	/**
	 * 根据超链接id 获取其位置在当前屏幕次型下的页码
	 * 
	 * @param key
	 */
	public Integer getNumberPageIndex(Integer key) {
		Position position = hyperlinkPositionMap.get(key);
		// Returns null, after logging, for an unknown hyperlink id. A known id goes through
		// getPositionPageIndex and so yields 0 when no page is recorded for the active
		// configuration.
		if (position == null) {
			Log.d("tag", "number = " + key + "  找不到超连接的位置!! ");
			return null;
		}
		return getPositionPageIndex(position);
	}

	public void setPage(String label, int pageIndex, int paragraphIndex, int elementIndex) {
		PageService.Instance().setPage(label, pageIndex, paragraphIndex, elementIndex);
	}

	public int measureText(int fontSize, String text) {
		return measureTextService.measure(fontSize, text);
	}

	public void registerFontFamilyList(String[] families) {
		FontManager.index(Arrays.asList(families));
	}

	public void registerFontEntry(String family, FontEntry entry) {
		FontManager.Entries.put(family, entry);
	}

	public void registerFontEntry(String family, FileInfo normal, FileInfo bold, FileInfo italic, FileInfo boldItalic) {
		registerFontEntry(family, new FontEntry(family, normal, bold, italic, boldItalic));
	}

	public void clear() {
		// Resets the counter together with the list and map so image indices restart at 0. The
		// catalog roots lose their children but stay in place, and textModel and result are left
		// as they are.
		imagePathList.clear();
		imagePathIndexMap.clear();
		imageIndex = 0;
		catalogRoot.clearSubTree();
		operIngCatalogRoot.clearSubTree();
		if (currentCatalogRoot != null) {
			currentCatalogRoot.clearSubTree();
		}
		pageStyleMap.clear();
		hyperlinkPositionMap.clear();
		positionPageIndexMap.clear();
	}
}
