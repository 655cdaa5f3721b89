package com.misaza.reader.engine;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.java.common.service.file.FileNameService;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.format.NativeFormatService;
import com.misaza.reader.data.textmodel.CharBlockCachedStorage;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.filetype.FileType;
import com.misaza.reader.service.image.ImageSizeService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.TextPageService;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Stand-in for the native engine libBaseData (licence check, EPUB parser, page table). The C
 * stand-in stubs/native/BaseData.c forwards each native method of ReaderService,
 * NativeFormatService, PageService and both BookInfoService classes to the static method of the
 * same name here, with the receiver first.
 * <p>
 * The licence check stays in force: the licence server stand-in refuses every app, so
 * readModelNative answers every open with result 20 ("Auth fail......"). What lies behind the
 * check is reached through parseBehindLicenceCheck, which changes no verdict.
 */
public final class NativeEngine {
	/** Result codes the reader knows (ReaderService.openBookForReading). */
	private static final int OK = 0;
	private static final int AUTH_FAIL = 20;
	private static final int UNSUPPORTED_TYPE = 100;
	private static final int BAD_RESOURCE = 400;
	private static final int NO_CONTENT = 401;
	private static final int PARSE_ERROR = 450;

	/** Chars a block file aims at; a longer paragraph gets a block of its own. */
	private static final int BLOCK_CHARS = 32768;
	/** Chars a TEXT entry holds at most (its length char holds twice the count). */
	private static final int TEXT_CHARS = 32767;
	/** Elements a paragraph stays below, as a position is paragraph * 100000 + element. */
	private static final int PARAGRAPH_ELEMENTS = 99000;

	private static final String BODY_STYLE = "o:2\u0002";             // first-line indent of 2 em
	private static final String HEADING_STYLE = "\u0000:\u0003;\u0001:\u0001"; // centred, bold
	private static final String NO_STYLE = "";

	private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList("address", "article", "aside",
			"blockquote", "body", "center", "dd", "div", "dl", "dt", "figcaption", "figure", "footer", "h1", "h2",
			"h3", "h4", "h5", "h6", "header", "hr", "li", "main", "nav", "ol", "p", "pre", "section", "table", "td",
			"th", "tr", "ul"));

	/** The licence server's verdict on the app that started the reader (initParameter). */
	private static volatile boolean licensed;
	private static volatile boolean decrypt;
	private static volatile boolean cancelled;
	private static volatile Parsed parsed;
	private static volatile String bookInfoPath;
	private static List<String> headChars = new ArrayList<String>();
	private static List<String> tailChars = new ArrayList<String>();
	private static final Map<String, int[]> debugValues = new HashMap<String, int[]>();

	private NativeEngine() {
	}

	/**
	 * Stand-in for the licence server that the engine asks about an app: it accepts no app, key or
	 * user.
	 */
	static final class LicenceServer {
		static boolean accepts(String appId, String appKey, String userId) {
			return false;
		}
	}

	// ---- ReaderService

	public static int initParameter(ReaderService readerService, String deviceBrand, String systemModel,
			String systemLanguage, String systemVersion, String edition, String sdkVersion, String appId,
			String appKey, String userId, Activity readerActivity) {
		licensed = LicenceServer.accepts(appId, appKey, userId);
		return licensed ? OK : AUTH_FAIL;
	}

	public static void initRowHeadTailChar(ReaderService readerService, List<String> headCharList, int headSize,
			List<String> tailCharList, int tailSize) {
		headChars = new ArrayList<String>(headCharList.subList(0, headSize));
		tailChars = new ArrayList<String>(tailCharList.subList(0, tailSize));
	}

	/** The open runs on the calling thread; openBookForReading posts its own UI work. */
	public static void openBook(ReaderService readerService, Activity readerActivity) {
		readerService.openBookForReading();
	}

	public static void setDecrypt(ReaderService readerService, int enableDecrypt) {
		decrypt = enableDecrypt == 1;
	}

	/** Removes the book's block files (and a decrypted copy); the parse kept for it is dropped. */
	public static void deleteParsedCache(String path, String dataDirectory) {
		String name = new FileNameService().getFileName(path);
		deleteBlocks(dataDirectory, name);
		new File(dataDirectory, name + ".decrypted.epub").delete();
		Parsed book = parsed;
		if (book != null && path.equals(book.path)) {
			parsed = null;
		}
	}

	/** The seven debug natives: the values are kept, nothing else happens. */
	public static void debug(ReaderService readerService, String name, int number, int index) {
		synchronized (debugValues) {
			debugValues.put(name, new int[]{number, index});
		}
	}

	// ---- NativeFormatService

	/**
	 * The licence server refused the app in initParameter, so every open ends in result 20.
	 */
	public static int readModelNative(NativeFormatService service, BookModel model,
			Map<String, ReadAreaConfig> area, Map<Integer, Map<Integer, Integer>> extrasmap, String fileName,
			String bookTime, String optionsXML, String language, String tempDir, int workingThreadsCount) {
		if (!licensed) {
			model.setResult(AUTH_FAIL);
			return model.getResult();
		}
		return parseBehindLicenceCheck(model, area, extrasmap, fileName, bookTime, optionsXML, language, tempDir,
				workingThreadsCount);
	}

	/**
	 * What readModelNative does for a licensed app, with the same arguments: status 0 (All) and
	 * 1 (Part) parse the whole book into block files and the model's callbacks (createTextModel,
	 * catalog, images, links) and end with result 0; status 2 (FollowPartParseOther) gives the
	 * catalog again; status 100 (OtherConfig) ends the parse with showWordFunction. A failed parse
	 * gives 100, 400, 401 or 450; a cancelled one leaves the result as it was.
	 */
	public static int parseBehindLicenceCheck(BookModel model, Map<String, ReadAreaConfig> area,
			Map<Integer, Map<Integer, Integer>> extrasmap, String fileName, String bookTime, String optionsXML,
			String language, String tempDir, int workingThreadsCount) {
		Parsed book = parsed;
		if (workingThreadsCount == ReaderService.ParserStatus.OtherConfig.getValue()) {
			model.showWordFunction();
			model.setResult(OK);
			return model.getResult();
		}
		if (workingThreadsCount == ReaderService.ParserStatus.FollowPartParseOther.getValue() && book != null
				&& book.model == model) {
			book.emitCatalog();
			model.setResult(OK);
			return model.getResult();
		}
		if (FileType.toValue(optionsXML) != FileType.EPUB) {
			model.setResult(UNSUPPORTED_TYPE);
			return model.getResult();
		}
		cancelled = false;
		String name = new FileNameService().getFileName(fileName);
		String epubPath = fileName;
		if (decrypt) {
			epubPath = new File(tempDir, name + ".decrypted.epub").getPath();
			ReaderService.decrypt(fileName, epubPath);
		}
		nl.siegmann.epublib.domain.Book epub;
		try {
			epub = readEpub(epubPath, false);
		} catch (Exception e) {
			model.setResult(BAD_RESOURCE);
			return model.getResult();
		}
		book = new Parsed(model, fileName);
		Writer writer = new Writer(epub, epubPath, book);
		try {
			for (SpineReference reference : epub.getSpine().getSpineReferences()) {
				if (cancelled) {
					return model.getResult();
				}
				writer.resource(reference.getResource());
			}
			if (writer.paragraphs.isEmpty()) {
				model.setResult(NO_CONTENT);
				return model.getResult();
			}
			// The reader lays the last page out to the book's last element but not through it, so
			// the book ends with an element that shows nothing: an empty style.
			int last = writer.paragraphs.size() - 1;
			StringBuilder end = new StringBuilder().append(writer.paragraphs.get(last));
			appendStyle(end, NO_STYLE);
			writer.paragraphs.set(last, end.toString().toCharArray());
			writer.writeBlocks(tempDir, name, language);
		} catch (IOException e) {
			model.setResult(PARSE_ERROR);
			return model.getResult();
		}
		writer.catalog(epub.getTableOfContents().getTocReferences());
		if (book.catalog.isEmpty()) {
			writer.catalogOfSpine(epub.getSpine().getSpineReferences());
		}
		book.emitCatalog();
		for (int i = 0; i < writer.images.size(); i++) {
			model.setImageIndex(writer.imageWidths.get(i), writer.images.get(i));
		}
		for (Map.Entry<String, Integer> link : writer.links.entrySet()) {
			Position target = writer.target(link.getKey());
			if (target != null) {
				model.setHyperLink(link.getValue(), target.paragraphIndex, target.elementIndex);
				book.links.add(target);
			}
		}
		parsed = book;
		model.setResult(OK);
		return model.getResult();
	}

	/** Stops a running parse; it ends without a result. */
	public static int cancelReadModel(NativeFormatService service, String bookId) {
		cancelled = true;
		return 0;
	}

	// ---- PageService

	/**
	 * The page table of the current read-area layout, measured with the reader's own
	 * TextPageService so that each page ends exactly where the next one begins; pages 0..N-1 go
	 * through setPage, and each link target gets its page. Returns N.
	 */
	public static int getPage(PageService pageService, BookModel model, String label) {
		Parsed book = parsed;
		if (book == null || book.model != model || model.getTextModel() == null) {
			return 0;
		}
		List<Position> starts = book.pages.get(label);
		if (starts == null) {
			starts = paginate(pageService, model.getTextModel(), label);
			book.registerCatalog(pageService);
			book.pages.put(label, starts);
		}
		for (int i = 0; i < starts.size(); i++) {
			model.setPage(label, i, starts.get(i).paragraphIndex, starts.get(i).elementIndex);
		}
		for (Position target : book.links) {
			model.setPositionPageIndex(label, target.paragraphIndex, target.elementIndex, pageOf(starts, target));
		}
		return starts.size();
	}

	/**
	 * Lays the book out page by page: each page is built from its start on towards the end of the
	 * book (TextPageService stops below 2100 px), and the next page starts after its last line
	 * that ends inside the read area. The tables are emptied first, as PageService has no other
	 * way to drop a label's old pages; that drops the catalog too, which getPage registers again.
	 */
	private static List<Position> paginate(PageService pageService, TextModel textModel, String label) {
		ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
		int limit = Math.min(config.upDownSpace + config.readHeight, 2100);
		TextParagraphServiceLruCacheManager cache = new TextParagraphServiceLruCacheManager(textModel);
		TextPageService textPageService = new TextPageService(textModel, cache);
		int paragraphs = textModel.getParagraphsCount();
		long last = Position.caleNumber(paragraphs - 1, cache.get(paragraphs - 1).getParagraphElementCount() - 1);
		int total = PageIndexService.getTotalPageNum();
		pageService.clear();
		List<Position> starts = new ArrayList<Position>();
		starts.add(new Position(0, 0));
		TextPage page = TextPage.obtain();
		for (int i = 0; ; i++) {
			Position start = starts.get(i);
			pageService.setPage(label, i, start.paragraphIndex, start.elementIndex);
			// With page i the last one known, TextPageService lays it out to the end of the book.
			PageIndexService.setTotalPageNum(i + 1);
			page.giveBackForData();
			textPageService.preparePageByPageIndex(page, i);
			List<TextLine> lines = page.textLineList;
			if (lines.isEmpty()) {
				break;
			}
			int fit = 0;
			while (fit < lines.size() && lines.get(fit).bottomY <= limit) {
				fit++;
			}
			TextLine line = lines.get(Math.max(fit, 1) - 1);
			TextParagraphService paragraph = line.textParagraphService;
			Position next = line.nextTexLineStartElementIndex >= paragraph.getParagraphElementCount()
					? new Position(paragraph.paragraphIndex + 1, 0)
					: new Position(paragraph.paragraphIndex, line.nextTexLineStartElementIndex);
			if (next.currentNumber >= last || next.currentNumber <= start.currentNumber) {
				break;
			}
			starts.add(next);
		}
		page.giveBackForData();
		page.giveBack();
		cache.evictAll();
		PageIndexService.setTotalPageNum(total);
		return starts;
	}

	private static int pageOf(List<Position> starts, Position position) {
		int page = 0;
		while (page + 1 < starts.size() && starts.get(page + 1).currentNumber <= position.currentNumber) {
			page++;
		}
		return page;
	}

	// ---- BookInfoService (both classes)

	public static void bookInfoInit(Object bookInfoService, String filePath, String fileExtension) {
		bookInfoPath = filePath;
	}

	public static void bookInfoClear(Object bookInfoService, String fileExtension) {
		bookInfoPath = null;
	}

	/** Puts the book's title into book.bookName; a null path gives 0 and leaves the Book alone. */
	public static int getBook(Object bookInfoService, Book book, String filePath, String fileExtension) {
		if (filePath == null) {
			return OK;
		}
		try {
			book.bookName = readEpub(filePath, true).getTitle();
		} catch (Exception e) {
			return BAD_RESOURCE;
		}
		return OK;
	}

	/** "archive:entry" of the book's cover image, or null when it has none. */
	public static String getBookCoverPath(Object bookInfoService, String filePath, String fileExtension) {
		if (filePath == null) {
			return null;
		}
		try {
			nl.siegmann.epublib.domain.Book epub = readEpub(filePath, true);
			Resource cover = epub.getCoverImage();
			return cover == null ? null : filePath + ":" + opfDirectory(epub) + cover.getHref();
		} catch (Exception e) {
			return null;
		}
	}

	// ---- the parse

	private static nl.siegmann.epublib.domain.Book readEpub(String path, boolean lazy) throws IOException {
		net.sf.jazzlib.ZipFile zip = new net.sf.jazzlib.ZipFile(path);
		try {
			// A lazy book's resources open the file again by name when read, so the zip can close.
			return lazy ? new EpubReader().readEpubLazy(zip, "UTF-8") : new EpubReader().readEpub(zip);
		} finally {
			zip.close();
		}
	}

	/** The zip directory of the package document, which resource hrefs are relative to. */
	private static String opfDirectory(nl.siegmann.epublib.domain.Book epub) {
		String opf = epub.getOpfResource() == null ? "" : epub.getOpfResource().getHref();
		return opf.substring(0, opf.lastIndexOf('/') + 1);
	}

	private static void deleteBlocks(String directory, String name) {
		for (int i = 0; new File(CharBlockCachedStorage.makeFileName(directory, ".book", name, i)).delete(); i++) {
		}
	}

	/** A paragraph's first entries: header char, kind, and its style. */
	private static StringBuilder paragraphHead(int kind, String style) {
		StringBuilder data = new StringBuilder();
		data.append((char) 0).append((char) kind);
		appendStyle(data, style);
		return data;
	}

	private static void appendStyle(StringBuilder data, String style) {
		data.append((char) 0x3C).append((char) (2 * style.length())).append(style);
	}

	private static void appendText(StringBuilder data, String text) {
		for (int from = 0; from < text.length(); from += TEXT_CHARS) {
			String part = text.substring(from, Math.min(text.length(), from + TEXT_CHARS));
			data.append((char) 0x01).append((char) (2 * part.length())).append(part);
		}
	}

	/**
	 * What one parse knows about its book after the model got it: the catalog calls it made (to
	 * give again for status 2 and to register again after the page table is emptied), the link
	 * targets, and the page starts of each layout.
	 */
	private static final class Parsed {
		final BookModel model;
		final String path;
		/** addTOCItem calls in order, with null for each leaveTOCItem */
		final List<CatalogItem> catalog = new ArrayList<CatalogItem>();
		final List<Long> catalogPositions = new ArrayList<Long>();
		final List<Catalog> catalogNodes = new ArrayList<Catalog>();
		final List<Position> links = new ArrayList<Position>();
		final Map<String, List<Position>> pages = new HashMap<String, List<Position>>();

		Parsed(BookModel model, String path) {
			this.model = model;
			this.path = path;
		}

		void emitCatalog() {
			catalogPositions.clear();
			catalogNodes.clear();
			for (CatalogItem item : catalog) {
				if (item == null) {
					model.leaveTOCItem();
					continue;
				}
				model.addTOCItem(item.title, item.position.paragraphIndex, item.position.elementIndex);
				catalogPositions.add(item.position.currentNumber);
				catalogNodes.add(model.currentCatalogRoot);
			}
		}

		void registerCatalog(PageService pageService) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				pageService.setCatalog(catalogPositions.get(i), catalogNodes.get(i));
			}
		}
	}

	private static final class CatalogItem {
		final String title;
		final Position position;

		CatalogItem(String title, Position position) {
			this.title = title;
			this.position = position;
		}
	}

	/**
	 * Turns the spine's documents into encoded paragraphs (engine.md section 3), then into block
	 * files, and finds the positions of documents, ids and links.
	 */
	private static final class Writer {
		final nl.siegmann.epublib.domain.Book epub;
		final String epubPath;
		final String opfDirectory;
		final Parsed book;
		final List<char[]> paragraphs = new ArrayList<char[]>();
		final List<String> images = new ArrayList<String>();
		final List<Integer> imageWidths = new ArrayList<Integer>();
		/** link target ("href#id" or "href") to link number */
		final Map<String, Integer> links = new LinkedHashMap<String, Integer>();
		/** "href" and "href#id" to their position */
		final Map<String, Position> positions = new HashMap<String, Position>();
		final Map<String, String> headings = new HashMap<String, String>();

		String href;
		int kind;
		StringBuilder data;
		StringBuilder text = new StringBuilder();
		String heading;
		int elements;
		int link;

		Writer(nl.siegmann.epublib.domain.Book epub, String epubPath, Parsed book) {
			this.epub = epub;
			this.epubPath = epubPath;
			this.opfDirectory = opfDirectory(epub);
			this.book = book;
		}

		void resource(Resource resource) throws IOException {
			href = resource.getHref();
			positions.put(href, new Position(paragraphs.size(), 0));
			kind = TextType.PARAGRAPH;
			Element body = Jsoup.parse(new ByteArrayInputStream(resource.getData()), null, "", Parser.xmlParser()).body();
			walk(body);
			endParagraph();
		}

		void walk(Node node) {
			for (Node child : node.childNodes()) {
				if (child instanceof TextNode) {
					append(((TextNode) child).text());
					continue;
				}
				if (!(child instanceof Element)) {
					continue;
				}
				Element element = (Element) child;
				String tag = element.normalName();
				if (tag.equals("script") || tag.equals("style")) {
					continue;
				}
				if (tag.equals("br")) {
					endParagraph();
					continue;
				}
				if (tag.equals("img") || tag.equals("image") || tag.endsWith(":image")) {
					id(element);
					image(element.hasAttr("src") ? element.attr("src") : element.attr("xlink:href"));
					continue;
				}
				boolean block = BLOCKS.contains(tag);
				int outerKind = kind;
				int outerLink = link;
				if (block) {
					endParagraph();
					if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
						kind = TextType.H1 + tag.charAt(1) - '1';
					}
				}
				id(element);
				if (tag.equals("a") && element.hasAttr("href")) {
					endText();
					link = linkNumber(element.attr("href"));
				}
				walk(element);
				if (link != outerLink) {
					endText();
					link = outerLink;
				}
				if (block) {
					endParagraph();
					kind = outerKind;
				}
			}
		}

		/** An id points at where the next content goes. */
		void id(Element element) {
			if (element.id().length() > 0) {
				positions.put(href + "#" + element.id(), new Position(paragraphs.size(), data == null ? 0 : elements + text.length()));
			}
		}

		/** Internal links get a number per target; others stay plain text (0). */
		int linkNumber(String target) {
			if (target.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
				return 0;
			}
			int hash = target.indexOf('#');
			String path = hash < 0 ? target : target.substring(0, hash);
			String key = (path.length() == 0 ? href : resolve(path)) + (hash < 0 ? "" : target.substring(hash));
			Integer number = links.get(key);
			if (number == null) {
				number = links.size() + 1;
				links.put(key, number);
			}
			return number;
		}

		Position target(String key) {
			Position position = positions.get(key);
			if (position == null && key.indexOf('#') >= 0) {
				position = positions.get(key.substring(0, key.indexOf('#')));
			}
			return position;
		}

		/** The href, relative to the current document, as an href of the book. */
		String resolve(String path) {
			List<String> parts = new ArrayList<String>(Arrays.asList(href.split("/")));
			parts.remove(parts.size() - 1);
			for (String part : path.split("/")) {
				if (part.equals("..")) {
					if (!parts.isEmpty()) {
						parts.remove(parts.size() - 1);
					}
				} else if (part.length() > 0 && !part.equals(".")) {
					parts.add(part);
				}
			}
			StringBuilder resolved = new StringBuilder();
			for (String part : parts) {
				resolved.append(resolved.length() == 0 ? "" : "/").append(part);
			}
			return resolved.toString();
		}

		void append(String content) {
			for (int i = 0; i < content.length(); i++) {
				char c = content.charAt(i);
				if (Character.isSurrogate(c)) {
					if (Character.isHighSurrogate(c)) {
						continue;
					}
					c = '\uFFFD';
				} else if (Character.isWhitespace(c)) {
					c = ' ';
				}
				if (c == ' ' && (data == null && text.length() == 0 || endsWithSpace())) {
					continue;
				}
				if (data == null) {
					data = paragraphHead(kind, kind == TextType.PARAGRAPH ? BODY_STYLE : HEADING_STYLE);
					elements = 2;
				}
				if (elements + text.length() + (link == 0 ? 0 : 2) >= PARAGRAPH_ELEMENTS) {
					endParagraph();
					append(String.valueOf(c));
					continue;
				}
				text.append(c);
			}
		}

		boolean endsWithSpace() {
			if (text.length() > 0) {
				return text.charAt(text.length() - 1) == ' ';
			}
			return data == null || data.charAt(data.length() - 1) == ' ';
		}

		/** Writes the pending text as a TEXT entry, or as a link control holding it. */
		void endText() {
			if (text.length() == 0) {
				return;
			}
			if (link == 0) {
				appendText(data, text.toString());
				elements += text.length();
			} else {
				data.append((char) 0x1E).append((char) 0x35)
						.append((char) 1).append((char) 1).append((char) link)
						.append((char) 1).append((char) 2).append((char) TextType.INTERNAL_HYPERLINK)
						.append((char) 0);
				appendStyle(data, NO_STYLE);
				appendText(data, text.toString());
				data.append((char) 0x1F).append((char) 0x35);
				elements += 2 + text.length();
			}
			text.setLength(0);
		}

		void endParagraph() {
			if (data == null) {
				return;
			}
			if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
				text.setLength(text.length() - 1);
			}
			if (kind != TextType.PARAGRAPH && !headings.containsKey(href)) {
				headings.put(href, heading(data) + text);
			}
			endText();
			paragraphs.add(data.toString().toCharArray());
			data = null;
		}

		/** The text of a heading paragraph written so far (plain TEXT entries only). */
		String heading(StringBuilder paragraph) {
			StringBuilder title = new StringBuilder();
			int i = 4 + paragraph.charAt(3) / 2;
			while (i < paragraph.length()) {
				char tag = paragraph.charAt(i++);
				int length = paragraph.charAt(i++) / 2;
				if (tag == 0x01) {
					title.append(paragraph, i, i + length);
				}
				i += tag == 0x01 || tag == 0x3C ? length : paragraph.length();
			}
			return title.toString();
		}

		/** An image becomes a paragraph of its own, registered with its natural size. */
		void image(String source) {
			int hash = source.indexOf('#');
			String entryHref = resolve(hash < 0 ? source : source.substring(0, hash));
			Resource resource = epub.getResources().getByHref(entryHref);
			if (resource == null) {
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				byte[] bytes = resource.getData();
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} catch (IOException e) {
				return;
			}
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return;
			}
			String entry = opfDirectory + entryHref;
			ImageSizeService.setImageSize(entry, options.outWidth, options.outHeight);
			endParagraph();
			String path = epubPath + ":" + entry;
			StringBuilder paragraph = paragraphHead(TextType.IMAGE, NO_STYLE);
			paragraph.append((char) 0x0F).append((char) 0).append((char) (2 * path.length())).append(path);
			paragraphs.add(paragraph.toString().toCharArray());
			images.add(path);
			imageWidths.add(options.outWidth);
		}

		/**
		 * Fills block files of about BLOCK_CHARS chars (raw UTF-16, as CharBlockCachedStorage
		 * reads them) and hands the model its paragraph table.
		 */
		void writeBlocks(String directory, String name, String language) throws IOException {
			deleteBlocks(directory, name);
			int count = paragraphs.size();
			int[] blockIndices = new int[count];
			int[] byteOffsets = new int[count];
			StringBuilder block = new StringBuilder();
			int blocks = 0;
			for (int p = 0; p < count; p++) {
				char[] paragraph = paragraphs.get(p);
				if (block.length() > 0 && block.length() + paragraph.length > BLOCK_CHARS) {
					writeBlock(directory, name, blocks++, block);
					block.setLength(0);
				}
				blockIndices[p] = blocks;
				byteOffsets[p] = 2 * block.length();
				block.append(paragraph);
			}
			writeBlock(directory, name, blocks++, block);
			book.model.createTextModel(book.path, language, count, blockIndices, byteOffsets, directory, name, blocks);
		}

		void writeBlock(String directory, String name, int index, StringBuilder block) throws IOException {
			OutputStream out = new FileOutputStream(CharBlockCachedStorage.makeFileName(directory, ".book", name, index));
			try {
				out.write(block.toString().getBytes("UTF-16BE"));
			} finally {
				out.close();
			}
		}

		/** The table of contents, depth first, skipping entries that would not ascend. */
		void catalog(List<TOCReference> references) {
			for (TOCReference reference : references) {
				if (reference.getResource() == null) {
					continue;
				}
				String key = reference.getResource().getHref()
						+ (reference.getFragmentId() == null || reference.getFragmentId().length() == 0 ? "" : "#" + reference.getFragmentId());
				Position position = target(key);
				if (position == null || !ascends(position)) {
					continue;
				}
				book.catalog.add(new CatalogItem(reference.getTitle(), position));
				catalog(reference.getChildren());
				book.catalog.add(null);
			}
		}

		/** Without a table of contents, each spine document is an entry, titled by its first heading. */
		void catalogOfSpine(List<SpineReference> references) {
			for (SpineReference reference : references) {
				String documentHref = reference.getResource().getHref();
				Position position = positions.get(documentHref);
				if (position == null || position.paragraphIndex >= paragraphs.size() - 1 || !ascends(position)) {
					continue;
				}
				String title = headings.get(documentHref);
				book.catalog.add(new CatalogItem(title != null ? title : documentHref, position));
				book.catalog.add(null);
			}
		}

		boolean ascends(Position position) {
			for (int i = book.catalog.size() - 1; i >= 0; i--) {
				if (book.catalog.get(i) != null) {
					return position.currentNumber >= book.catalog.get(i).position.currentNumber;
				}
			}
			return true;
		}
	}
}
