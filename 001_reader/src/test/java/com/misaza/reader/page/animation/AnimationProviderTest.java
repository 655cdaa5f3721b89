/*
 * Runs every test once per animation type from types(), turning pages by feeding MotionEvents
 * straight to ReadAreaView.onTouchEvent and drawing frames onto a counting Canvas until one frame
 * shows a single bitmap at the origin, the page at rest. open has to run first: it sets the type,
 * opens the book, moves to page 1, loads its cache and prepares pages 0 to 2, so the view holds
 * bitmaps for both neighbours of page 1. assertTurn reads the expected page's bitmap by reflection
 * before the touches, so an animated turn can be checked to end showing that very object.
 */
package com.misaza.reader.page.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.base.common.util.Size;
import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReaderConfigService;
import com.misaza.reader.service.text.PageIndexService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Page turns by tap and drag through ReadAreaView, for every animation type, on a book opened
 * behind the licence check and started on page 1.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AnimationProviderTest {
	/**
	 * The name pattern puts the AnimationType into each run's name, so a failure names the type.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> types() {
		return Arrays.asList(new Object[][] { { AnimationType.CurlAnimation }, { AnimationType.SlideAnimation },
				{ AnimationType.ScrollAnimation }, { AnimationType.NoneAnimation } });
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AnimationType type;
	private final boolean animated;
	private ReadAreaView view;
	private int width;
	private int y;

	public AnimationProviderTest(AnimationType type) {
		this.type = type;
		// NoneAnimation is the only type expected to settle on the first frame and to ignore
		// drags.
		this.animated = type != AnimationType.NoneAnimation;
	}

	@Test
	public void aTapOnTheRightHalfEndsOnTheNextPageAndOneOnTheLeftHalfOnThePreviousOne() throws Exception {
		open();
		// Taps at five sixths and one sixth of the width, e.g. x 900 and 180 on a 1080 wide
		// screen: forward from page 1 to 2, then back to 1.
		assertTurn(2, () -> tap(width * 5 / 6));
		assertTurn(1, () -> tap(width / 6));
	}

	/** Without an animation a drag does nothing. */
	@Test
	public void aDragFarEnoughTurnsThePageAndAShortOneLeavesIt() throws Exception {
		open();
		// A drag from five sixths to one sixth of the width covers two thirds of the screen, which
		// an animated view is expected to take as a forward turn.
		assertTurn(animated ? 2 : 1, () -> drag(width * 5 / 6, width / 6));
		// From page 2 a drag of width / 16 (67 px at 1080) is expected too short to turn, so the
		// page stays 2; with NoneAnimation it stays at 1 from before.
		assertTurn(animated ? 2 : 1, () -> drag(width / 6, width / 6 + width / 16));
		// Ends on page 1 for every type: back from 2 when animated, unchanged otherwise.
		assertTurn(1, () -> drag(width / 6, width * 5 / 6));
	}

	/** Switched to no animation while a turn moves, every later frame shows the new page at rest. */
	@Test
	public void afterASwitchToNoAnimationTheFramesShowThePageAtRest() throws Exception {
		open();
		tap(width * 5 / 6);
		// Switched right after the tap, while an animated turn may still be moving; each of the
		// three frames must already show one bitmap at the origin.
		ReaderConfigService.Instance().setAnimationType(AnimationType.NoneAnimation);
		for (int i = 0; i < 3; i++) {
			Frame frame = new Frame();
			view.draw(frame);
			assertTrue(type + " frame " + i, frame.pages == 1 && frame.atOrigin);
		}
		assertEquals(2, PageIndexService.getCurrentPageIndex());
	}

	/**
	 * Runs the touches, then draws frames until one shows a single page at rest: the animation
	 * (none with NoneAnimation) has to end on page, showing the image the view held for page
	 * before (with NoneAnimation the current image is redrawn instead).
	 */
	private void assertTurn(int page, Runnable touches) throws Exception {
		// Taken before the touches, because once the current page moves, the set of pages the view
		// keeps moves with it.
		Bitmap image = image(page);
		touches.run();
		// Bounds the wait to 100 frames, so an animation that never settles fails the test instead
		// of looping forever.
		for (int moving = 0; moving < 100; moving++) {
			Frame frame = new Frame();
			view.draw(frame);
			if (frame.pages == 1 && frame.atOrigin) {
				// Animated types must spend at least one frame in motion; NoneAnimation must be at
				// rest on the very first frame.
				assertTrue(type + " moving frames: " + moving, animated ? moving > 0 : moving == 0);
				assertEquals(page, PageIndexService.getCurrentPageIndex());
				if (animated) {
					assertSame("the image of page " + page, image, frame.last);
				}
				return;
			}
		}
		fail(type + ": the animation does not end");
	}

	/** The image of a page that the view keeps (current page and its neighbours). */
	private Bitmap image(int page) throws Exception {
		// bitmapManager is private and read by reflection, so renaming that field breaks this
		// helper only when the tests run.
		Field pages = ReadAreaView.class.getDeclaredField("bitmapManager");
		pages.setAccessible(true);
		return ((BitmapManager) pages.get(view)).getBitmap(page);
	}

	private void tap(int x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
	}

	private void drag(int fromX, int toX) {
		touch(MotionEvent.ACTION_DOWN, fromX);
		touch(MotionEvent.ACTION_MOVE, toX);
		touch(MotionEvent.ACTION_UP, toX);
	}

	private void touch(int action, int x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		// The event goes back to the pool once the view has handled it, so each touch obtains a
		// fresh one.
		event.recycle();
	}

	/** Counts the page bitmaps drawn on it. */
	private static final class Frame extends Canvas {
		int pages;
		boolean atOrigin = true;
		Bitmap last;

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// More than one bitmap in a frame means two pages are on screen, which counts as still
			// moving.
			pages++;
			last = bitmap;
			// One bitmap drawn away from (0, 0) marks the whole frame as moving.
			atOrigin &= left == 0 && top == 0;
		}
	}

	/**
	 * Starts the reader as a host does, with the animation type, on the test book opened behind
	 * the licence check, and shows page 1.
	 */
	private void open() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setAnimationType(type);
		ReaderActivity activity = TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()),
				Book.BookType.EPUB);
		// Starting on page 1 leaves page 0 behind it, so a backward turn has somewhere to go.
		PageIndexService.setCurrentPageIndex(1);
		// More than three pages are required, so page 2 still has a following page during the
		// forward turns.
		assertTrue("pages: " + PageIndexService.getTotalPageNum(), PageIndexService.getTotalPageNum() > 3);
		ReaderService.Instance().getReaderServiceFinal().loadCache(1);

		view = (ReadAreaView) activity.getReadAreaInterface();
		// Prepares pages 0, 1 and 2, both neighbours of page 1, so image() finds a bitmap for
		// every page the turns reach.
		for (int page = 0; page < 3; page++) {
			view.preparePage(page);
		}
		Size size = ConfigServiceHandler.Instance().getScreenSize();
		width = size.width;
		// Every tap and drag touches at three quarters of the height, e.g. y 1440 on a 1920 high
		// screen.
		y = size.height * 3 / 4;
	}
}
