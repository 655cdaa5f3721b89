/*
 * End-to-end Robolectric tests of opening books: the licence refusal and then, behind the check,
 * the parsing of a small EPUB into paragraphs and a catalog, pagination, internal links, the
 * picture gallery, TXT conversion, cache removal and a broken file. TestBooks writes the sample
 * books and starts or opens the reader. ReaderService, PageService and PageIndexService hold the
 * shared state that each test reads after opening.
 */
package com.misaza.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.PageStarterService;
import com.misaza.reader.data.AbstractTree;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.textmodel.CharBlockCachedStorage;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.page.ImageActivity;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.TextPageService;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void openingABookEndsInTheLicenceRefusalWithNoTextModel() throws Exception {
		// Without the bypass, the reader stops at the licence check.
		TestBooks.startReader(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);

		BookModel bookModel = ReaderService.Instance().bookModel;
		// Result 20 is the code the licence refusal leaves on the book model, alongside the toast.
		assertEquals(20, bookModel.getResult());
		assertEquals("Auth fail......", ShadowToast.getTextOfLatestToast());
		// No text model is built when the check refuses.
		assertNull(bookModel.getTextModel());
	}

	@Test
	public void behindTheCheckTheBookParsesIntoItsTextAndCatalog() throws Exception {
		TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		BookModel bookModel = ReaderService.Instance().bookModel;

		// Flattened to one string per paragraph, so text can be matched by content.
		List<String> text = paragraphs(bookModel.getTextModel());
		assertEquals("Chapter One", text.get(0));
		// The first chapter heading is paragraph 0 and its body is paragraph 1.
		assertEquals("Chapter One paragraph 1 tells how the quick brown fox jumps over the lazy dog, twice.", text.get(1));
		assertTrue(text.contains("See the target."));
		assertTrue(text.contains("Target paragraph."));
		assertEquals("The end.", text.get(text.size() - 1));

		// There are two top-level chapters, and the first holds Section One one level down.
		List<AbstractTree> chapters = bookModel.catalogRoot.subtrees();
		assertEquals(2, chapters.size());
		Catalog one = (Catalog) chapters.get(0);
		Catalog section = (Catalog) one.subtrees().get(0);
		Catalog two = (Catalog) chapters.get(1);
		assertEquals("Chapter One", one.getTitle());
		assertEquals(1, one.level);
		assertEquals("Section One", section.getTitle());
		assertEquals(2, section.level);
		assertEquals("Chapter Two", two.getTitle());
		// A catalog's paragraph number divided by 100000 is the index of the paragraph it points
		// at.
		assertEquals(text.indexOf("Section One"), section.getParagraphNumber() / 100000);
		assertEquals(text.indexOf("Chapter Two"), two.getParagraphNumber() / 100000);
		// the page header's chapter comes from the same catalog
		assertEquals("Chapter One", PageService.Instance().getCatalog(0).getTitle());
		// The word-setting flag is set once opening has finished.
		assertTrue(ReaderService.Instance().getWordSettingFinished().get());
	}

	@Test
	public void pagesCoverTheBookAndEachEndsInsideTheReadArea() throws Exception {
		TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		TextModel textModel = ReaderService.Instance().bookModel.getTextModel();
		ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
		// A separate cache and page service lay out pages independently of the reader's own.
		TextParagraphServiceLruCacheManager cache = new TextParagraphServiceLruCacheManager(textModel);
		TextPageService textPageService = new TextPageService(textModel, cache);
		int pages = PageService.Instance().getTotalPageCount();
		assertTrue(pages >= 3);
		// The page count and the index service's total agree.
		assertEquals(pages, PageIndexService.getTotalPageNum());

		// Page 0 starts at paragraph 0, element 0.
		assertEquals(new Position(0, 0), PageService.Instance().getPage(0));
		for (int i = 0; i < pages; i++) {
			TextPage page = new TextPage();
			textPageService.preparePageByPageIndex(page, i);
			TextLine last = page.textLineList.get(page.textLineList.size() - 1);
			// The last line must end within upDownSpace plus readHeight.
			assertTrue("page " + i, last.bottomY <= config.upDownSpace + config.readHeight);
			int lastParagraph = textModel.getParagraphsCount() - 1;
			// The expected end is the next page's start, or for the final page the last element of
			// the last paragraph.
			Position end = i + 1 < pages ? PageService.Instance().getPage(i + 1)
					: new Position(lastParagraph, cache.get(lastParagraph).getParagraphElementCount() - 1);
			// Compared as single numbers, so both paragraph and element must match.
			assertEquals("page " + i, end.currentNumber, page.textWordPositionEnd.currentNumber);
		}
	}

	@Test
	public void anInternalLinkLeadsToThePageOfItsTarget() throws Exception {
		TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		ReaderService readerService = ReaderService.Instance();
		TextModel textModel = readerService.bookModel.getTextModel();
		TextPageService textPageService = new TextPageService(textModel, new TextParagraphServiceLruCacheManager(textModel));
		ElementArea link = null;
		// Walks the pages from 0 until a line holds a word element with a hyperlink.
		for (int i = 0; link == null; i++) {
			TextPage page = new TextPage();
			textPageService.preparePageByPageIndex(page, i);
			for (TextLine line : page.textLineList) {
				for (ElementArea area : line.textElementAreaList) {
					if (area.textElement instanceof TextWordElement && ((TextWordElement) area.textElement).hyperlink != null) {
						link = area;
					}
				}
			}
		}
		// Runs the processHyperlink action on the link's area, which moves the current page index.
		ActionService.runAction("processHyperlink", link);

		TextPage target = new TextPage();
		// Lays out the page the action moved to and joins the text of its lines.
		textPageService.preparePageByPageIndex(target, PageIndexService.getCurrentPageIndex());
		StringBuilder text = new StringBuilder();
		for (TextLine line : target.textLineList) {
			text.append(line.getText());
		}
		assertTrue(text.toString(), text.toString().contains("Target paragraph."));
	}

	@Test
	public void thePictureIsSizedAndOpensInTheGallery() throws Exception {
		File file = TestBooks.writeEpub(folder.getRoot());
		ReaderActivity reader = TestBooks.openBehindLicenceCheck(file, Book.BookType.EPUB);
		BookModel bookModel = ReaderService.Instance().bookModel;
		// An image path is the book file's path, a colon and the entry inside the archive.
		String picture = file.getPath() + ":" + TestBooks.PICTURE_ENTRY;
		// The picture is the first of the two image paths collected during parsing.
		assertEquals(2, bookModel.getImagePathList().size());
		assertEquals(picture, bookModel.getImagePathList().get(0));

		Bundle extras = new Bundle();
		extras.putString(ImageActivity.CurrentImagePathKey, picture);
		extras.putString(ImageActivity.ImageTitleKey, "Two Chapters");
		// Starts the gallery through the reader's page starter; Robolectric records the intent
		// instead of launching it.
		new PageStarterService(reader).nextPage(ImageActivity.class, extras);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		// Builds the gallery from the recorded intent and runs it through its lifecycle.
		ImageActivity gallery = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(new AndroidAppService(gallery).getIdResource("readerImagePreview"));
		// The first page of the pager shows the decoded picture.
		Bitmap shown = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
		// It is shown at the picture's own pixel size.
		assertEquals(TestBooks.PICTURE_WIDTH, shown.getWidth());
		assertEquals(TestBooks.PICTURE_HEIGHT, shown.getHeight());
	}

	@Test
	public void aTxtBookConvertedByTestTxtParsesTheSameWay() throws Exception {
		TestBooks.openBehindLicenceCheck(TestBooks.writeTxt(folder.getRoot()), Book.BookType.TXT);
		BookModel bookModel = ReaderService.Instance().bookModel;

		// The TXT book is opened from the EPUB it was converted to.
		assertTrue(bookModel.bookEntity.path.endsWith(".epub"));
		List<String> text = paragraphs(bookModel.getTextModel());
		// The converted text starts with the first chapter heading.
		assertEquals("第一章 开始", text.get(0));
		assertTrue(text.contains("结束的正文。"));
		List<AbstractTree> chapters = bookModel.catalogRoot.subtrees();
		assertEquals(2, chapters.size());
		assertEquals("第二章 结束", ((Catalog) chapters.get(1)).getTitle());
		assertTrue(PageService.Instance().getTotalPageCount() >= 1);
	}

	@Test
	public void clearBookParsedCacheRemovesTheBlockFiles() throws Exception {
		ReaderActivity reader = TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		BookModel bookModel = ReaderService.Instance().bookModel;
		// Block 0 of the parsed text, named after the book and kept in the temp directory.
		File block = new File(CharBlockCachedStorage.makeFileName(PathService.getDataPathInfo(reader).tempDirectory(),
				".book", "two-chapters", 0));
		assertTrue(block.exists());

		Book book = new Book();
		book.id = bookModel.bookEntity.bookId;
		// Clearing goes by book id only, and the id is taken from the opened book.
		ReaderSDK.clearBookParsedCache(book, reader);

		assertFalse(block.exists());
	}

	@Test
	public void aFileThatIsNoEpubIsRefusedAsABadResource() throws Exception {
		// An empty file with an epub extension.
		File file = folder.newFile("broken.epub");
		ReaderActivity reader = TestBooks.startReader(file, Book.BookType.EPUB);
		BookModel bookModel = ReaderService.Instance().bookModel;

		// Parses directly, with no read-area configs and ParserStatus.All.
		TestBooks.parse(reader, bookModel, new HashMap<String, ReadAreaConfig>(), ReaderService.ParserStatus.All);

		// Result 400 marks the file as a bad resource, and no text model is built.
		assertEquals(400, bookModel.getResult());
		assertNull(bookModel.getTextModel());
	}

	/** The text of each paragraph of the model, as the reader builds its elements. */
	private static List<String> paragraphs(TextModel textModel) {
		// A fresh cache, so these paragraph services are independent of the reader's.
		TextParagraphServiceLruCacheManager cache = new TextParagraphServiceLruCacheManager(textModel);
		List<String> text = new ArrayList<String>();
		for (int p = 0; p < textModel.getParagraphsCount(); p++) {
			TextParagraphService paragraph = cache.get(p);
			StringBuilder words = new StringBuilder();
			for (int e = 0; e < paragraph.getParagraphElementCount(); e++) {
				TextElement element = paragraph.getElement(e);
				// Only word elements contribute, one char each; styles, controls and images are
				// skipped.
				if (element instanceof TextWordElement) {
					words.append(((TextWordElement) element).charElement);
				}
			}
			text.add(words.toString());
		}
		return text;
	}
}
