/*
 * Opens the EPUB written by TestBooks with no turn animation, then drives the page view with
 * down/up pairs and checks what the taps leave behind: a started ImageActivity intent, or the page
 * index restored after a reopen. open has to run before the other helpers, because picture,
 * turnForward and tap all read the ReaderService and PageIndexService singletons it sets up.
 * turnForward lays out the next page before tapping. tap drains the main looper, so a turn or an
 * activity start is complete when it returns.
 */
package com.misaza.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.TextLine;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs started by touches on the page of a book opened behind the licence check, turned without
 * an animation so that each turn ends with the tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTouchJobsTest {

	/**
	 * Gives each test a fresh directory for the written book, so the two tests never share a file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aTapOnAPictureStartsTheGalleryOnIt() throws Exception {
		File file = TestBooks.writeEpub(folder.getRoot());
		ReaderActivity reader = open(file, "pictures");
		ElementArea picture;
		// The loop checks the current page before each turn and fails once ten turns have not
		// brought an image element onto the page.
		for (int turns = 0; (picture = picture()) == null; turns++) {
			assertTrue("no picture on the first pages", turns < 10);
			turnForward();
		}

		// Aims at the centre of the picture's area so the tap falls inside it whatever its size;
		// integer division rounds down, e.g. XStart 100 and XEnd 301 give x 200.
		tap(new Point((picture.XStart + picture.XEnd) / 2, (picture.YStart + picture.YEnd) / 2));

		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
		// The gallery is expected to get the book's file path and the picture's entry inside the
		// archive, joined by a colon.
		assertEquals(file.getPath() + ":" + TestBooks.PICTURE_ENTRY, intent.getStringExtra(ImageActivity.CurrentImagePathKey));
		assertEquals(file.getName(), intent.getStringExtra(ImageActivity.ImageTitleKey));
	}

	@Test
	public void theBookOpensAgainOnThePageItWasTurnedTo() throws Exception {
		File file = TestBooks.writeEpub(folder.getRoot());
		open(file, "resumed");
		turnForward();
		turnForward();
		// Two forward taps from the opening page are expected to leave index 2, so the book must
		// open on page 0.
		assertEquals(2, PageIndexService.getCurrentPageIndex());

		// The same bookId is used again, and the test expects the stored position for that id to
		// bring the reader back to page 2.
		open(file, "resumed");

		assertEquals(2, PageIndexService.getCurrentPageIndex());
	}

	private static ReaderActivity open(File file, String bookId) {
		TestBooks.initSDK();
		// Set on the SDK before the book opens, so the reader starts without animation and every
		// tap's turn finishes within the looper drain.
		ReaderSDK.getInstance().setAnimationType(AnimationType.NoneAnimation);
		return TestBooks.openBehindLicenceCheck(file, Book.BookType.EPUB, bookId);
	}

	/** The picture's area on the current page, or null. */
	private static ElementArea picture() {
		// Walks the current page's lines and their areas in order and returns the first image
		// element, so with several pictures the earliest on the page is tapped.
		for (TextLine line : ReaderService.Instance().getReaderServiceFinal()
				.getPage(PageIndexService.getCurrentPageIndex()).textLineList) {
			for (ElementArea area : line.textElementAreaList) {
				if (area.textElement instanceof TextImageElement) {
					return area;
				}
			}
		}
		return null;
	}

	/**
	 * The next page laid out, as the view does for the neighbours of the page it shows, then a tap
	 * at the right edge.
	 */
	private static void turnForward() {
		// Lays out the page after the current one first, as the view does for the neighbours of
		// the page it shows, so the tap turns onto a prepared page.
		ReaderService.Instance().getContentReadInterface().preparePage(PageIndexService.getNext());
		ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
		// Five pixels in from the right edge at mid height, e.g. a 1080 by 1920 screen gives
		// (1075, 960).
		tap(new Point(config.screenWidth - 5, config.screenHeight / 2));
	}

	private static void tap(Point point) {
		View page = (View) ReaderService.Instance().getContentReadInterface();
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp, so the pair reads as an instant tap and never as a long
		// press.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
		// Runs the main-thread work the tap queued, such as the page change or the activity start,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
