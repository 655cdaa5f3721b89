/*
 * Tests the reader's side drawer: catalog rows and their indentation, the note list, and closing
 * on the back key. Each test starts a fresh reader on the EPUB without the post-licence parse, and
 * writes page starts straight into PageService. A row's position therefore maps to a known page
 * index. Catalog and Stress entries are built by hand and handed to the reader or its book store.
 */
package com.misaza.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.data.bookmodel.BookStore;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ReaderActivity reader;
	private AndroidAppService res;

	@Before
	public void openReader() throws Exception {
		reader = TestBooks.startReader(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		res = new AndroidAppService(reader);
	}

	private NavigationDrawerFragment drawer() {
		return (NavigationDrawerFragment) reader.getSupportFragmentManager()
				.findFragmentById(res.getIdResource("navigation_drawer"));
	}

	/**
	 * Some callers drop the return value (Section 1.1, Chapter 3), so an entry reaches the tree
	 * only through the parent passed to the Catalog constructor.
	 */
	private static Catalog entry(Catalog parent, String title, int paragraph, int element) {
		Catalog catalog = new Catalog(parent);
		catalog.setTitle(title);
		catalog.setParagraphNumber(Position.caleNumber(paragraph, element));
		return catalog;
	}

	/**
	 * Pages of the current layout that start at paragraphs 0, 5, 9 and 14.
	 */
	private static void setPages() {
		String layout = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		// Page p starts at paragraph pageStarts[p], element 0. A position falls on the last page
		// starting at or before it; for example, paragraph 9 element 3 is page 2 and paragraph 15
		// is page 3.
		int[] pageStarts = {0, 5, 9, 14};
		for (int page = 0; page < pageStarts.length; page++) {
			PageService.Instance().setPage(layout, page, pageStarts[page], 0);
		}
	}

	private ListView list() {
		return (ListView) reader.findViewById(res.getIdResource("drawerList"));
	}

	private static Stress mark(Stress.StressType type, long id, String content, String comment, int paragraph) {
		Stress stress = new Stress();
		stress.id = id;
		stress.userId = "user";
		// The book id is read from the current book, so the note list of that book picks these
		// marks up.
		stress.bookId = ReaderService.Instance().getCurrentBook().bookId;
		stress.stressType = type;
		stress.content = content;
		stress.commentContent = comment;
		stress.textStart = new Position(paragraph, 0);
		stress.textEnd = new Position(paragraph, 4);
		return stress;
	}

	@Test
	public void catalogListsEntriesByLevelAndChoosingOneTurnsToItsPage() {
		setPages();
		Catalog root = new Catalog((Catalog) null);
		Catalog one = entry(root, "Chapter 1", 0, 0);
		entry(one, "Section 1.1", 6, 0);
		entry(root, "Chapter 2", 9, 3);

		reader.updateCatalog(root);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = list();
		assertEquals(3, list.getAdapter().getCount());
		TextView[] rows = new TextView[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = (TextView) list.getAdapter().getView(i, null, list);
		}
		assertEquals("Chapter 1", rows[0].getText().toString());
		assertEquals("Section 1.1", rows[1].getText().toString());
		assertEquals("Chapter 2", rows[2].getText().toString());
		// The child row is indented more than the top-level rows, and the two chapters share one
		// indent.
		assertTrue(rows[1].getPaddingLeft() > rows[0].getPaddingLeft());
		assertEquals(rows[0].getPaddingLeft(), rows[2].getPaddingLeft());

		// Chapter 2 is at paragraph 9 element 3, which falls on page 2, the page starting at
		// paragraph 9.
		shadowOf(list).performItemClick(2);
		assertEquals(2, PageIndexService.getCurrentPageIndex());

		// An entry added after the list was built shows only after updateCatalog runs again.
		// Chapter 3 at paragraph 15 is past the last start (14), so it lands on page 3.
		entry(root, "Chapter 3", 15, 0);
		reader.updateCatalog(root);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list()).performItemClick(3);
		assertEquals(3, PageIndexService.getCurrentPageIndex());
	}

	@Test
	public void notePageListsTheNotesOfTheBookAndChoosingOneTurnsToItsPage() {
		setPages();
		BookStore store = ReaderService.Instance().bookStoreService;
		// A bookmark at paragraph 6 and a note with a comment at paragraph 10 are saved. Only the
		// note is listed, shown as its content and comment on two lines. Paragraph 10 lies on page
		// 2, which covers paragraphs 9 to 13.
		store.saveStress(mark(Stress.StressType.BookMark, 1, "marked", null, 6));
		store.saveStress(mark(Stress.StressType.StressNote, 2, "noted", "comment", 10));

		reader.showNotePage();

		ListView list = list();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("noted\ncomment", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals(2, PageIndexService.getCurrentPageIndex());
	}

	/**
	 * Runs the drawer's slide to its end: the frames a screen would draw, each moving it on.
	 */
	private void drawFrames() {
		DrawerLayout drawerLayout = (DrawerLayout) reader.findViewById(res.getIdResource("drawer_layout"));
		// Sixty frames of 16 ms, about a second, each followed by computeScroll to move the
		// drawer's slide on by one step.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawerLayout.computeScroll();
		}
	}

	@Test
	public void backClosesTheOpenDrawerBeforeItLeavesTheReader() {
		reader.showCatalogPage();
		drawFrames();
		assertTrue(drawer().isDrawerOpen());

		// The first back press only closes the open drawer and leaves the reader running; the
		// second press, with the drawer closed, finishes it.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drawFrames();
		assertFalse(drawer().isDrawerOpen());
		assertFalse(reader.isFinishing());

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
	}
}
