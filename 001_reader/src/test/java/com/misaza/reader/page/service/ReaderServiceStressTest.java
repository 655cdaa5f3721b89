/*
 * Checks that highlights and the reading position survive saving, deleting and reopening, against
 * the real stores and a MarkServer started fresh for each test on a port the system picks. open
 * drives ReaderActivity until its background open leaves a model with result 20, parses the book
 * directly, then makes the setup calls the marks need, ending with loadStress, so each call
 * returns a ReaderService with the book's marks loaded. Saves and deletes sync in the background,
 * so every write is followed by awaitSynced, which polls until the stress has an id, a new
 * modifyTime and a matching sync time in shared preferences. Saves made through a separate
 * BookStressService play another device of the same user.
 */
package com.misaza.reader.page.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.base.service.android.SharedPreferenceService;
import com.misaza.markserver.MarkServer;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.engine.NativeEngine;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.service.bookservice.BookStressService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.entity.Position;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks through ReaderService, the real stores (Stress.db, Book.db) and the mark server
 * stand-in on a free local port. The licence check refuses every open, so each open goes through
 * ReaderActivity up to the refusal, then calls the engine stand-in's post-check parse and the
 * calls openBookForReading makes on result 0 that the marks need.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderServiceStressTest {
	/**
	 * Shared by the intent extras, the stress records, the server queries and the preference key
	 * APP + USER + BOOK that awaitSynced reads.
	 */
	private static final String APP = "app1";
	private static final String USER = "user1";
	private static final String BOOK = "book1";

	private MarkServer server;
	private File epub;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; open reads it back through getPort to build
		// the server URL.
		server = new MarkServer(0);
		server.start();
		epub = new File(RuntimeEnvironment.getApplication().getFilesDir(), "marks.epub");
		// A one-chapter EPUB built with epublib and written before each test, so every open parses
		// the same two paragraphs.
		nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.domain.Book();
		book.getMetadata().addTitle("Marks");
		book.addSection("One", new Resource(("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head>"
				+ "<body><h1>One</h1><p>The first paragraph of the book.</p><p>The second paragraph.</p></body></html>")
				.getBytes("UTF-8"), "one.xhtml"));
		FileOutputStream out = new FileOutputStream(epub);
		new EpubWriter().write(book, out);
		out.close();
	}

	@After
	public void stopServer() {
		// Stopping in @After frees the port even when the test failed.
		server.stop();
	}

	/** Opens the book in a new ReaderActivity, as a reopen does, and returns its ReaderService. */
	private ReaderService open() throws Exception {
		Book book = new Book();
		book.id = BOOK;
		book.bookName = "Marks";
		book.path = epub.getPath();
		book.bookType = Book.BookType.EPUB;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("bookKey", book);
		intent.putExtra("READER_APP_ID", APP);
		intent.putExtra("READER_APP_KEY", "key1");
		intent.putExtra("userId", USER);
		// Only create() runs here; start() waits until the server URL is set, so the open that
		// onStart begins already uses the local server.
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).create();
		ConfigCoreService.Instance().setSpecialStringValue(BookStressService.SERVER_URL_KEY,
				"http://127.0.0.1:" + server.getPort() + "/reader-app-redis/");
		final ReaderService readerService = ReaderService.Instance();
		// the real open: onStart's executor opens the stored book and the licence check refuses it
		controller.start();
		// Polls, because the open runs on onStart's executor, until the model exists and reports
		// result 20, the point from which the rest of open carries on.
		await(new Condition() {
			public boolean met() {
				BookModel model = readerService.bookModel;
				return model != null && model.getResult() == 20;
			}
		});
		// behind the check: the parse, then what openBookForReading does on result 0
		BookModel model = readerService.bookModel;
		String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		// Only the current read-area config goes into the parse, under its current key, so the
		// book is laid out for this screen alone.
		Map<String, ReadAreaConfig> area = new HashMap<String, ReadAreaConfig>();
		area.put(key, ConfigServiceHandler.Instance().getReadAreaConfigMap().get(key));
		NativeEngine.parseBehindLicenceCheck(model, area, ReaderService.getCharWidthMap(), model.bookEntity.path,
				model.bookEntity.times.toString(), model.bookEntity.type, "book",
				PathService.getDataPathInfo(readerService.getReaderActivity()).tempDirectory(),
				ReaderService.ParserStatus.All.getValue());
		// The calls below repeat the result-0 path, so the parse has to leave the model at 0 for
		// them to be meaningful.
		assertEquals(0, model.getResult());
		PageService.Instance().getPage(model, key);
		// The text model and view are set before resetPage and loadStress, so the loaded marks
		// meet a laid-out text; the tests then find them through loadTextStress.
		readerService.readerServiceFinal.textModel(model.getTextModel());
		readerService.setView(readerService.readerServiceFinal);
		readerService.resetPage();
		readerService.loadStress();
		PageIndexService.setCurrentPageIndex(0);
		// Index and total are set last, from the page service the parse filled, so every test
		// starts on page 0.
		PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
		return readerService;
	}

	private interface Condition {
		boolean met();
	}

	/**
	 * Up to 200 rounds of a main-looper drain and a 50 ms sleep, about ten seconds, since the work
	 * runs on other threads and posts back to the main one; the final check fails the test if the
	 * condition never held.
	 */
	private static void await(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.met());
	}

	/** Waits until the push of the mark and its store write are done (the sync time is the last step). */
	private static void awaitSynced(final Stress stress, final long modifyTimeBefore) throws InterruptedException {
		final SharedPreferenceService preferences = new SharedPreferenceService(RuntimeEnvironment.getApplication());
		await(new Condition() {
			public boolean met() {
				// All three must hold, e.g. a new highlight starts with no id and modifyTime 0;
				// after its push it carries the server's id and time T, and the preference entry
				// for this app, user and book reads T.
				return stress.id != null && stress.modifyTime != modifyTimeBefore
						&& preferences.getValue(APP + USER + BOOK, 0L) == stress.modifyTime.longValue();
			}
		});
	}

	private static Stress highlight(int paragraph, int start, int end) {
		// A new highlight with no id over elements start to end of one paragraph; content is
		// fixed, since the tests compare ids, positions and types only.
		Stress stress = new Stress();
		stress.stressType = Stress.StressType.Stress;
		stress.userId = USER;
		stress.bookId = BOOK;
		stress.textStart = new Position(paragraph, start);
		stress.textEnd = new Position(paragraph, end);
		stress.content = "paragraph";
		// the push replaces it with the server's time, which awaitSynced waits for
		stress.modifyTime = 0L;
		return stress;
	}

	private static Stress save(ReaderService readerService, Stress stress) throws InterruptedException {
		readerService.saveStress(stress);
		// 0L is the modifyTime highlight() gives, so the wait ends once the push has replaced it.
		awaitSynced(stress, 0L);
		return stress;
	}

	private static List<Long> storedIds(ReaderService readerService) {
		List<Long> ids = new ArrayList<Long>();
		for (Stress stress : readerService.bookStoreService
				.loadStresses(new StressQueryParameter(USER, BOOK, Stress.StressType.Stress, 20, 0))) {
			ids.add(stress.id);
		}
		return ids;
	}

	private JSONObject onServer(Stress stress) {
		for (JSONObject mark : server.getMarks(APP, USER, BOOK)) {
			// Matches on the server's id; with no match it returns null, and the caller's getInt
			// then throws.
			if (mark.optLong("id") == stress.id.longValue()) {
				return mark;
			}
		}
		return null;
	}

	@Test
	public void savedHighlightIsInStoreAndOnServer() throws Exception {
		ReaderService readerService = open();
		Stress stress = save(readerService, highlight(1, 0, 5));

		// Exactly one stored record is expected, carrying the same id the stress got from the
		// sync.
		assertEquals(1, storedIds(readerService).size());
		assertEquals(stress.id, storedIds(readerService).get(0));
		JSONObject mark = onServer(stress);
		assertEquals(0, mark.getInt("deleted"));
		assertEquals(Stress.StressType.Stress.getValue(), mark.getInt("type"));
		assertEquals(5, mark.getInt("endElement"));
		assertNotNull(readerService.loadTextStress(stress.getNumber()));
	}

	@Test
	public void deletedHighlightLeavesStoreAndServer() throws Exception {
		ReaderService readerService = open();
		Stress stress = save(readerService, highlight(1, 0, 5));

		// The saved modifyTime becomes the baseline, so the wait below ends on the deletion's own
		// push and not on the earlier save.
		long saved = stress.modifyTime;
		readerService.deleteStress(stress);
		awaitSynced(stress, saved);

		// The mark is expected gone from both the store and the in-memory lookup, while the server
		// keeps it flagged.
		assertTrue(storedIds(readerService).isEmpty());
		assertNull(readerService.loadTextStress(stress.getNumber()));
		// the server keeps the deletion, so that other devices learn of it
		assertEquals(1, onServer(stress).getInt("deleted"));
	}

	@Test
	public void deletingAHighlightThisReaderHasNotLoadedDeletesItOnTheServer() throws Exception {
		ReaderService readerService = open();
		// another device, same user, adds a highlight after this reader loaded its marks
		Stress added = highlight(1, 0, 5);
		// Saved straight to the server after open, so neither this reader's memory nor its store
		// ever held the mark.
		new BookStressService().save(added);

		long saved = added.modifyTime;
		readerService.deleteStress(added);
		// deleteStress is expected to push the deletion by id even for a mark the reader never
		// loaded.
		awaitSynced(added, saved);

		assertEquals(1, onServer(added).getInt("deleted"));
	}

	@Test
	public void reopenedBookLoadsStoredMarksAndMergesNewerServerMarks() throws Exception {
		ReaderService first = open();
		Stress kept = save(first, highlight(1, 0, 5));
		Stress deletedElsewhere = save(first, highlight(2, 0, 3));

		// another device, same user: adds a highlight and deletes one
		Stress added = highlight(1, 6, 9);
		new BookStressService().save(added);
		Stress deletion = highlight(2, 0, 3);
		// Reusing the id with deleted set to 1 marks the earlier highlight deleted on the server,
		// as another device would.
		deletion.id = deletedElsewhere.id;
		deletion.deleted = 1;
		new BookStressService().save(deletion);

		// The second open is expected to keep the stored mark, add the server-only one and drop
		// the one deleted on the server: two of the three.
		ReaderService reopened = open();

		List<Long> ids = storedIds(reopened);
		assertEquals(2, ids.size());
		assertTrue(ids.contains(kept.id));
		assertTrue(ids.contains(added.id));
		assertNotNull(reopened.loadTextStress(kept.getNumber()));
		assertNotNull(reopened.loadTextStress(added.getNumber()));
		assertNull(reopened.loadTextStress(deletedElsewhere.getNumber()));
	}

	@Test
	public void readingHistorySurvivesReopen() throws Exception {
		ReaderService first = open();
		// A freshly opened book has no stored reading position yet.
		assertNull(first.getBookHistoryPosition());
		first.saveBookHistoryPosition(new Position(3, 7));
		// The id comes from the first save; the second save is expected to update that record, so
		// the reopened history keeps the id with the later position 5, 1.
		Integer id = first.getBookHistoryPosition().id;
		first.saveBookHistoryPosition(new Position(5, 1));

		BookEntity.BookReadHistory history = open().getBookHistoryPosition();
		assertEquals(id, history.id);
		assertEquals(Integer.valueOf(5), history.paragraphIndex);
		assertEquals(Integer.valueOf(1), history.elementIndex);
	}
}
