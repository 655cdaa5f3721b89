/*
 * Runs each host-facing feature from the SDK call through to the reader's result. The covered
 * paths are decrypting a protected file, reading book info without opening, line spacing, the page
 * number and time switches, and stress marks. Each test configures the singleton ReaderSDK first
 * and then opens a TestBooks epub, so the settings are in place when the reader loads. Painting
 * goes through a RecordingCanvas, which lets the tests assert on the texts, lines and rounded
 * rects that ReadService.paint draws.
 */
package com.misaza.reader.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs a host starts with a ReaderSDK call or an SDK class, followed to what the reader does with
 * them on a book opened behind the licence check (or, for the book info, on no open book).
 */
@RunWith(RobolectricTestRunner.class)
public class SDKJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A host whose decrypt writes the plain copy of the book it holds. */
	public static class DecryptingHost implements SDKInteractive {
		/**
		 * Static because the reader builds DecryptingHost from its class name; the test fills in
		 * the plain file before the open.
		 */
		static File plain;
		/**
		 * Records which path the reader asked to decrypt.
		 */
		static String decrypted;

		/**
		 * The SDKInteractive callbacks these tests do not reach are left empty.
		 */
		public void share(ShareEntity shareEntity, Activity activity) {
		}

		public void typefaceSwitch(Activity activity) {
		}

		public void toolsBar(RelativeLayout belowLayout, Activity activity) {
		}

		public void feedback(FeedBack feedBack) {
		}

		/**
		 * The reader supplies outPath and then reads the book from it, so copying the plain epub
		 * there is all a working decrypt needs.
		 */
		public void decrypt(String path, String outPath) {
			decrypted = path;
			try {
				// REPLACE_EXISTING lets the copy overwrite a file already at outPath instead of
				// failing.
				Files.copy(plain.toPath(), Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// decrypt declares no checked exceptions, so the IOException has to be rethrown
				// unchecked.
				throw new UncheckedIOException(e);
			}
		}
	}

	@Test
	public void aProtectedBookIsReadFromTheCopyTheHostDecrypts() throws Exception {
		DecryptingHost.plain = TestBooks.writeEpub(folder.newFolder());
		File book = folder.newFile("protected.epub");
		// The protected file is not a zip, so a catalog can only come from the copy the host
		// decrypts.
		Files.write(book.toPath(), "no zip the reader could read".getBytes("UTF-8"));
		TestBooks.initSDK();
		// Both settings are made before the open, which is when the reader decides to decrypt.
		ReaderSDK.getInstance().setSDKInteractiveClassPath(DecryptingHost.class.getName());
		ReaderSDK.getInstance().setDecrypt(true);

		TestBooks.openBehindLicenceCheck(book, Book.BookType.EPUB);

		// The host must get the original path, not the path of the copy.
		assertEquals(book.getPath(), DecryptingHost.decrypted);
		Catalog first = (Catalog) ReaderService.Instance().bookModel.catalogRoot.subtrees().get(0);
		assertEquals("Chapter One", first.getTitle());
	}

	@Test
	public void bookInfoGivesTheNameAndTheCoverWithoutOpeningTheBook() throws Exception {
		// The cover is compared byte for byte with what comes back, not decoded.
		byte[] cover = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
		epub.getMetadata().addTitle("Covered Book");
		epub.setCoverImage(new Resource(cover, "images/cover.png"));
		epub.addSection("One", new Resource("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title/></head><body><p>One.</p></body></html>"
				.getBytes("UTF-8"), "one.xhtml"));
		File file = new File(folder.getRoot(), "covered.epub");
		// The stream is closed before BookInfoService reads the file, so the written archive is
		// complete.
		OutputStream out = new FileOutputStream(file);
		try {
			new EpubWriter().write(epub, out);
		} finally {
			out.close();
		}

		BookInfoService info = new BookInfoService();
		// Calls run in the order init, then getBookInfo and getCoverInputStream, then clear.
		info.init(file.getPath());
		Book book = new Book();
		book.path = file.getPath();
		// 0 is the result for a successful read; the call also fills bookName into the Book it is
		// given.
		assertEquals(0, info.getBookInfo(book, file.getPath()));
		InputStream coverStream = info.getCoverInputStream(file.getPath());
		info.clear();

		assertEquals("Covered Book", book.bookName);
		// The cover stream is read only after clear and still yields every byte.
		assertArrayEquals(cover, coverStream.readAllBytes());
	}

	@Test
	public void theLineSpacingGivenBeforeTheOpenIsTheGapBetweenTheLinesOfAPage() throws Exception {
		TestBooks.initSDK();
		// The spacing is set before the open, so the page layout is built with it.
		ReaderSDK.getInstance().setLineSpacing(LineSpace.large);

		TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);

		// The read-area key ends with "_lineSpace_textSize". The line space is large and the text
		// size is expected at small_3's value.
		assertTrue(ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey()
				.endsWith("_" + LineSpace.large.getValue() + "_" + TextSize.small_3.getValue()));
		TextPage page = ReaderService.Instance().getReaderServiceFinal().getPage(PageIndexService.getCurrentPageIndex());
		// More than two lines means at least two gaps are checked.
		assertTrue(page.textLineList.size() > 2);
		for (int i = 1; i < page.textLineList.size(); i++) {
			// Each gap is the next line's topY less the previous line's bottomY, and it must equal
			// the LineSpace value exactly.
			assertEquals(LineSpace.large.getValue(), page.textLineList.get(i).topY - page.textLineList.get(i - 1).bottomY);
		}
	}

	@Test
	public void thePageNumberAndTheTimeArePaintedAsTheHostSwitchesThem() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setShowPageNumber(true);
		ReaderSDK.getInstance().setShowTime(false);
		TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		// Read after the open, when the total page count is known, so the expected text is
		// "1/total".
		String pageNumber = "1/" + PageIndexService.getTotalPageNum();

		List<String> texts = paintCurrentPage().texts;
		assertTrue(texts.toString(), texts.contains(pageNumber));
		// Time is recognised by its "dd:dd" form, since its value changes from run to run.
		assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));

		// The switches change after the open, and the next paint follows them without reopening
		// the book.
		ReaderSDK.getInstance().setShowPageNumber(false);
		ReaderSDK.getInstance().setShowTime(true);
		texts = paintCurrentPage().texts;
		assertFalse(texts.toString(), texts.contains(pageNumber));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
	}

	@Test
	public void anUnderlineAndAHighlightArePaintedInTheHostsStressLook() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setStressLineColor(new ColorService(1, 2, 3));
		ReaderSDK.getInstance().setStressLineThickness(7);
		ReaderSDK.getInstance().setStressColor(new ColorService(4, 5, 6));
		TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		// An underline on elements 2 to 6 and a highlight on elements 12 to 16 of the first body
		// paragraph; the two ranges do not overlap.
		ReaderService.Instance().addTextStress(stress(Stress.StressType.StressLine, 2, 6));
		ReaderService.Instance().addTextStress(stress(Stress.StressType.Stress, 12, 16));

		RecordingCanvas canvas = paintCurrentPage();

		// An underline is a line in the stress line colour, with its thickness as the stroke
		// width; 7 prints as "7.0" because the width is a float.
		assertTrue(canvas.lines.toString(), canvas.lines.contains(Integer.toHexString(Color.rgb(1, 2, 3)) + " 7.0"));
		// The highlight fill is the stress colour at alpha 128, not fully opaque.
		assertTrue(canvas.fills.toString(), canvas.fills.contains(Integer.toHexString(Color.argb(128, 4, 5, 6))));
	}

	/** A mark on words of paragraph 1 (the first body paragraph, on the first page; its element 0 is its style). */
	private static Stress stress(Stress.StressType type, int startElement, int endElement) {
		// Start and end use the same paragraph, so the mark never crosses into another paragraph.
		Stress stress = new Stress();
		stress.stressType = type;
		stress.textStart = new Position(1, startElement);
		stress.textEnd = new Position(1, endElement);
		return stress;
	}

	/** Keeps the texts, the lines (colour and width) and the filled rects (colour) drawn on it. */
	private static class RecordingCanvas extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<String> lines = new ArrayList<>();
		final List<String> fills = new ArrayList<>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lines.add(Integer.toHexString(paint.getColor()) + " " + paint.getStrokeWidth());
		}

		@Override
		public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
			fills.add(Integer.toHexString(paint.getColor()));
		}
	}

	/** The current page painted as the reader view paints it onto its page bitmap. */
	private static RecordingCanvas paintCurrentPage() {
		RecordingCanvas canvas = new RecordingCanvas();
		// The PaintService gets the same read-area config and typeface the reader uses, so the
		// recorded calls match a real page paint.
		ReaderService.Instance().getReadService().paint(new PaintService(canvas,
				ConfigServiceHandler.Instance().getReadAreaConfig(), ReaderService.getTypeface()),
				PageIndexService.getCurrentPageIndex());
		return canvas;
	}
}
