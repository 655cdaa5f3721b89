/*
 * Builds the sample books that the reader tests open, and drives the reader from a host-style
 * start up to a page on screen. writeEpub and writeTxt write their files into a folder the caller
 * gives. startReader sets up the SDK as a host would, builds ReaderActivity from the intent the
 * host fired, and waits for the licence toast. openBehindLicenceCheck then runs parse twice: first
 * for the current layout only, then for every layout, with the page setup of a successful open
 * done between the two. waitUntil and tapOnScreen pump Robolectric's main looper, so that posted
 * work lands before tests assert.
 */
package com.misaza.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.sdk.TextSize;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test books, and the reader opened on one behind the licence check: the reader is started the
 * way a host starts it (the engine refuses the licence), then the engine's post-check parse runs
 * and the reader does what openBookForReading does on result 0.
 */
public final class TestBooks {
	/** The picture of the EPUB: 40 x 30 pixels, at this entry of the archive. */
	public static final String PICTURE_ENTRY = "OEBPS/images/picture.png";
	/**
	 * ImageActivityTest finds a picture on screen by comparing a bitmap's size with these
	 * constants, so writeEpub must keep building the images from them.
	 */
	public static final int PICTURE_WIDTH = 40;
	public static final int PICTURE_HEIGHT = 30;
	/** The second picture, in chapter two: 20 x 10 pixels. */
	public static final String SECOND_PICTURE_ENTRY = "OEBPS/images/second.png";
	/**
	 * The second picture differs in size from the first, so a bitmap of 20 x 10 can only be this
	 * one.
	 */
	public static final int SECOND_PICTURE_WIDTH = 20;
	public static final int SECOND_PICTURE_HEIGHT = 10;
	/** How many body paragraphs each chapter has before its own content. */
	public static final int FILLER = 12;

	private TestBooks() {
	}

	/**
	 * An EPUB of two chapters: "Chapter One" (with a section "Section One" nested under it in the
	 * catalog, a link "the target" to chapter two's paragraph "Target paragraph." and the picture),
	 * then "Chapter Two" (with the second picture and a Chinese paragraph). Each chapter has FILLER paragraphs
	 * "Chapter N paragraph K ...", enough for several pages.
	 */
	public static File writeEpub(File dir) throws IOException {
		// This is fully qualified because the name Book is already taken by the imported SDK
		// class.
		nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.domain.Book();
		book.getMetadata().addTitle("Two Chapters");
		StringBuilder one = new StringBuilder("<h1>Chapter One</h1>");
		filler(one, "One");
		// The href ends in #target, which is the id given to the paragraph in chapter two at the
		// end of that chapter.
		one.append("<p>See <a href=\"chapter2.xhtml#target\">the target</a>.</p>");
		one.append("<h2 id=\"section\">Section One</h2><p>Before the picture.</p>");
		one.append("<p><img src=\"images/picture.png\" alt=\"\"/></p><p>After the picture.</p>");
		StringBuilder two = new StringBuilder("<h1>Chapter Two</h1>");
		filler(two, "Two");
		two.append("<p><img src=\"images/second.png\" alt=\"\"/></p>");
		two.append("<p>第二章的中文段落，有“引号”（括号）和标点。阅读器把每一行排满，行首不放句号，行尾不放左引号。</p>");
		two.append("<p id=\"target\">Target paragraph.</p><p>The end.</p>");
		Resource chapterOne = xhtml("chapter1.xhtml", one);
		// Each resource href matches the img src used inside the chapters, and both are relative
		// to the chapter files.
		book.addResource(new Resource(png(PICTURE_WIDTH, PICTURE_HEIGHT, 0x3366CC), "images/picture.png"));
		book.addResource(new Resource(png(SECOND_PICTURE_WIDTH, SECOND_PICTURE_HEIGHT, 0x33CC33), "images/second.png"));
		// Section One is added as a child of the Chapter One reference, and it points into the
		// same chapter1.xhtml resource. Its fragment "section" is the id of the h2, so the catalog
		// gets two levels.
		TOCReference first = book.addSection("Chapter One", chapterOne);
		book.addSection(first, "Section One", chapterOne).setFragmentId("section");
		book.addSection("Chapter Two", xhtml("chapter2.xhtml", two));
		File file = new File(dir, "two-chapters.epub");
		// The stream is closed in finally, so a failing write still releases the file.
		OutputStream out = new FileOutputStream(file);
		try {
			new EpubWriter().write(book, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** A GBK text book with two chapters, the way TestTxt expects one. */
	public static File writeTxt(File dir) throws IOException {
		File file = new File(dir, "two-chapters.txt");
		OutputStream out = new FileOutputStream(file);
		try {
			// All four lines are encoded as GBK, not UTF-8, so that is the charset of the bytes on
			// disk. Heading lines and body lines alternate.
			out.write("第一章 开始\n开始的正文。\n第二章 结束\n结束的正文。\n".getBytes("GBK"));
		} finally {
			out.close();
		}
		return file;
	}

	private static void filler(StringBuilder html, String chapter) {
		// k runs from 1 to FILLER inclusive, so paragraphs 1 to 12 come before each chapter's own
		// content.
		for (int k = 1; k <= FILLER; k++) {
			html.append("<p>Chapter ").append(chapter).append(" paragraph ").append(k)
					.append(" tells how the quick brown fox jumps over the lazy dog, twice.</p>");
		}
	}

	private static Resource xhtml(String href, StringBuilder body) throws IOException {
		// The XML declaration says UTF-8, and the bytes are encoded in UTF-8 below to match it,
		// which the Chinese paragraph needs.
		String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title/></head><body>"
				+ body + "</body></html>";
		return new Resource(html.getBytes("UTF-8"), href);
	}

	private static byte[] png(int width, int height, int rgb) throws IOException {
		// Every pixel gets the same colour, so size is the only feature that tells one picture
		// from the other.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** The host's initSDK: app "app", key "key", user "user" named "User Name". */
	public static void initSDK() {
		SDKParameterInfo parameters = new SDKParameterInfo();
		parameters.appId = "app";
		parameters.appKey = "key";
		parameters.userId = "user";
		parameters.userName = "User Name";
		// The ids and names set here come back in ShareEntity, and in the preference key
		// "app-user-<bookId>" that HostJobsTest reads.
		ReaderSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), parameters);
	}

	/**
	 * Starts the reader on the file through ReaderSDK, as a host does (with a page style, and the
	 * smallest text size, which suits the test screen of 320 x 470 px), and waits until the open
	 * has ended, which for every book is the licence refusal ("Auth fail......").
	 */
	public static ReaderActivity startReader(File file, Book.BookType type) {
		// System.nanoTime gives each call a fresh book id, so nothing stored under an earlier id
		// is found.
		return startReader(file, type, "book-" + System.nanoTime());
	}

	/** startReader on the book under the host's id for it (opened again, it finds what was stored). */
	public static ReaderActivity startReader(File file, Book.BookType type, String bookId) {
		// The plain host activity exists only to start the reader from; setup brings it through
		// its lifecycle first.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		initSDK();
		PageStyle style = new PageStyle();
		style.styleName = "day";
		style.backgroundFillMode = PageStyle.BackgroundFillMode.backgroundColor;
		style.backgroundValue = "#250,250,240";
		style.source = PageStyle.Source.DEVELOPER;
		style.nightDayMode = PageStyle.NightDayMode.day;
		// The chained assignment gives the text, catalog, page-number and time colours the same
		// value.
		style.textColor = style.catalogColor = style.pageNumberColor = style.timeColor = "#0,0,0";
		ReaderSDK.getInstance().setPageStyle(Arrays.asList(style));
		ReaderSDK.getInstance().setTextSize(TextSize.small_3);
		Book book = new Book();
		book.id = bookId;
		book.bookName = file.getName();
		book.path = file.getPath();
		book.bookType = type;
		// The toast is reset so that the wait below can only be satisfied by a toast from this
		// open, not one left over from an earlier start.
		ShadowToast.reset();
		ReaderSDK.getInstance().startReader(host, book, ReaderSDK.FilePathType.Local_File);
		// Robolectric records the started intent but does not launch it, so the reader is built
		// here from that intent and receives the host's extras.
		Intent intent = shadowOf(host).getNextStartedActivity();
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		// The wait returns only once the refusal toast shows; if it never shows, waitUntil fails
		// after 30 seconds.
		waitUntil(() -> "Auth fail......".equals(ShadowToast.getTextOfLatestToast()));
		return reader;
	}

	/**
	 * The reader opened on the book behind the licence check: startReader, then the engine's
	 * post-check parse with the arguments NativeFormatService gives it, then what
	 * openBookForReading does when the result is 0, its background pass included. The book is
	 * then shown at its first page (or its saved position), with catalog, pages, links and
	 * images known.
	 */
	public static ReaderActivity openBehindLicenceCheck(File file, Book.BookType type) {
		return openBehindLicenceCheck(file, type, "book-" + System.nanoTime());
	}

	/** openBehindLicenceCheck on the book under the host's id for it. */
	public static ReaderActivity openBehindLicenceCheck(File file, Book.BookType type, String bookId) {
		ReaderActivity reader = startReader(file, type, bookId);
		ReaderService readerService = ReaderService.Instance();
		BookModel bookModel = readerService.bookModel;
		// The first parse gets a map holding only the current layout's config, so only the layout
		// on screen is paginated before the book is shown. The full map follows in the second
		// pass.
		String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		Map<String, ReadAreaConfig> current = new HashMap<String, ReadAreaConfig>();
		current.put(key, ConfigServiceHandler.Instance().getReadAreaConfigMap().get(key));
		parse(reader, bookModel, current, ReaderService.ParserStatus.All);
		// openBookForReading continues only on result 0, so any other result fails the test here
		// rather than later.
		assertEquals(0, bookModel.getResult());

		readerService.getReaderUIInterface().initSideListView();
		// The two catalog roots are swapped, so the one the parse filled in becomes catalogRoot
		// and the previous one moves to operIngCatalogRoot.
		Catalog catalog = bookModel.catalogRoot;
		bookModel.catalogRoot = bookModel.operIngCatalogRoot;
		bookModel.operIngCatalogRoot = catalog;
		readerService.getReaderUIInterface().updateCatalog(bookModel.catalogRoot);
		PageService.Instance().getPage(bookModel, key);
		readerService.readerServiceFinal.textModel(bookModel.getTextModel());
		readerService.showBookTextView();
		readerService.resetPage();
		BookEntity.BookReadHistory history = readerService.getBookHistoryPosition();
		// When a history is saved, its paragraph and element are packed into one position by
		// Position.caleNumber and mapped to a page index; otherwise the book opens at page 0.
		PageIndexService.setCurrentPageIndex(history == null ? 0 : PageService.Instance().getPageIndexByPosition(
				Position.caleNumber(history.paragraphIndex, history.elementIndex)));
		PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
		// loadCache and preparePage read the current page index, so the index and the total page
		// count must already be set.
		readerService.getReaderServiceFinal().loadCache(PageIndexService.getCurrentPageIndex());
		readerService.getContentReadInterface().preparePage(PageIndexService.getCurrentPageIndex());
		readerService.getContentReadInterface().repaint();
		readerService.getReaderUIInterface().showParserProgress();
		// The second pass covers every layout in the config map, with status OtherConfig.
		parse(reader, bookModel, ConfigServiceHandler.Instance().getReadAreaConfigMap(), ReaderService.ParserStatus.OtherConfig);
		// This waits for the background word setting to finish, so callers get a reader that has
		// settled.
		waitUntil(() -> readerService.getWordSettingFinished().get());
		return reader;
	}

	/** The engine's post-check parse, with the arguments NativeFormatService.readModel passes. */
	public static void parse(ReaderActivity reader, BookModel bookModel, Map<String, ReadAreaConfig> areas,
			ReaderService.ParserStatus status) {
		// The path, times and type come from the book entity, and the temp directory from the
		// reader's data paths. The status is passed as its int value.
		NativeEngine.parseBehindLicenceCheck(bookModel, areas, ReaderService.getCharWidthMap(), bookModel.bookEntity.path,
				bookModel.bookEntity.times.toString(), bookModel.bookEntity.type, "book",
				PathService.getDataPathInfo(reader).tempDirectory(), status.getValue());
	}

	/**
	 * A tap at the on-screen centre of the button, dispatched as touch events to the activity's
	 * window (as a finger taps, not performClick); the button must lie wholly on the screen.
	 */
	public static void tapOnScreen(Activity activity, View button) {
		// Touches go to the decor view at window coordinates, so the window routes them the way it
		// would route a finger, to whatever view lies under the point.
		View window = activity.getWindow().getDecorView();
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The assertion fails if the button is hidden, has zero width or extends past the window
		// edge, since a tap at its centre could then land elsewhere.
		assertTrue("on screen: " + button, button.isShown() && button.getWidth() > 0 && at[0] >= 0 && at[1] >= 0
				&& at[0] + button.getWidth() <= window.getWidth() && at[1] + button.getHeight() <= window.getHeight());
		// Example: a 60 x 40 button at (100, 400) in the window is tapped at (130, 420).
		float x = at[0] + button.getWidth() / 2f;
		float y = at[1] + button.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up use the same timestamp and point, so the gesture is a zero-length tap with
		// meta state 0.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the looper runs the click handlers that the touch posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads do their part. */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is measured on the wall clock: 30 seconds from the first check.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round runs the work posted to the main thread, then sleeps 20 ms so background
			// threads can progress before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever the final background step posted, after the condition became
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
