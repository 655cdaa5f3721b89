package com.misaza.reader.page.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.base.common.util.Size;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.engine.NativeEngine;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

/**
 * Page turns by tap and drag through ReadAreaView, for every animation type, on a book opened
 * behind the licence check and started on page 1.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AnimationProviderTest {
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
		this.animated = type != AnimationType.NoneAnimation;
	}

	@Test
	public void aTapOnTheRightHalfEndsOnTheNextPageAndOneOnTheLeftHalfOnThePreviousOne() throws Exception {
		open();
		assertTurn(2, () -> tap(width * 5 / 6));
		assertTurn(1, () -> tap(width / 6));
	}

	/** Without an animation a drag does nothing. */
	@Test
	public void aDragFarEnoughTurnsThePageAndAShortOneLeavesIt() throws Exception {
		open();
		assertTurn(animated ? 2 : 1, () -> drag(width * 5 / 6, width / 6));
		assertTurn(animated ? 2 : 1, () -> drag(width / 6, width / 6 + width / 16));
		assertTurn(1, () -> drag(width / 6, width * 5 / 6));
	}

	/**
	 * Runs the touches, then draws frames until one shows a single page at rest: the animation
	 * (none with NoneAnimation) has to end on page, showing the image the view held for page
	 * before (with NoneAnimation the current image is redrawn instead).
	 */
	private void assertTurn(int page, Runnable touches) throws Exception {
		Bitmap image = image(page);
		touches.run();
		for (int moving = 0; moving < 100; moving++) {
			Frame frame = new Frame();
			view.draw(frame);
			if (frame.pages == 1 && frame.atOrigin) {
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
		event.recycle();
	}

	/** Counts the page bitmaps drawn on it. */
	private static final class Frame extends Canvas {
		int pages;
		boolean atOrigin = true;
		Bitmap last;

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			pages++;
			last = bitmap;
			atOrigin &= left == 0 && top == 0;
		}
	}

	/**
	 * Starts the reader as a host does, with a day page style and the animation type, on a book of
	 * a few pages. Its open ends at the licence check; behind the check the test does what the
	 * reader does on a successful parse, and shows page 1.
	 */
	private void open() throws Exception {
		File file = new File(folder.getRoot(), "pages.epub");
		writeEpub(file);
		SDKParameterInfo parameters = new SDKParameterInfo();
		parameters.appId = "app";
		parameters.appKey = "key";
		parameters.userId = "user";
		ReaderSDK sdk = ReaderSDK.getInstance();
		sdk.initSDK(ReaderApplication.getContext(), parameters);
		PageStyle style = new PageStyle();
		style.styleName = "day";
		style.backgroundFillMode = PageStyle.BackgroundFillMode.backgroundColor;
		style.backgroundValue = "#250,250,240";
		style.source = PageStyle.Source.DEVELOPER;
		style.nightDayMode = PageStyle.NightDayMode.day;
		style.textColor = style.catalogColor = style.pageNumberColor = style.timeColor = "#0,0,0";
		sdk.setPageStyle(Arrays.asList(style));
		sdk.setAnimationType(type);
		Book book = new Book();
		book.id = "pages";
		book.bookName = "Pages";
		book.path = file.getPath();
		book.bookType = Book.BookType.EPUB;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.startReader(host, book, ReaderSDK.FilePathType.Local_File);
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class,
				shadowOf(host).getNextStartedActivity()).create();
		// The open runs on a thread behind a progress dialog that is closed when it ends.
		controller.start();
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int wait = 0; progress.isShowing() && wait < 1000; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ReaderActivity activity = controller.get();

		ReaderService reader = ReaderService.Instance();
		BookModel model = reader.bookModel;
		assertEquals("refused by the licence check", 20, model.getResult());
		String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		Map<String, ReadAreaConfig> areas = new HashMap<String, ReadAreaConfig>();
		areas.put(key, ConfigServiceHandler.Instance().getReadAreaConfig());
		assertEquals(0, NativeEngine.parseBehindLicenceCheck(model, areas, ReaderService.getCharWidthMap(),
				model.bookEntity.path, model.bookEntity.times.toString(), model.bookEntity.type, "book",
				PathService.getDataPathInfo(activity).tempDirectory(), 0));
		PageService.Instance().getPage(model, key);
		reader.readerServiceFinal.textModel(model.getTextModel());
		PageIndexService.setCurrentPageIndex(1);
		PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
		assertTrue("pages: " + PageIndexService.getTotalPageNum(), PageIndexService.getTotalPageNum() > 3);
		reader.getReaderServiceFinal().loadCache(1);

		view = (ReadAreaView) activity.getReadAreaInterface();
		for (int page = 0; page < 3; page++) {
			view.preparePage(page);
		}
		Size size = ConfigServiceHandler.Instance().getScreenSize();
		width = size.width;
		y = size.height * 3 / 4;
	}

	private static void writeEpub(File file) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><title>One</title></head><body>");
		for (int i = 0; i < 60; i++) {
			html.append("<p>Paragraph ").append(i)
					.append(": the quick brown fox jumps over the lazy dog, again and again and again.</p>");
		}
		html.append("</body></html>");
		nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
		epub.addSection("One", new Resource(html.toString().getBytes(StandardCharsets.UTF_8), "one.html"));
		OutputStream out = new FileOutputStream(file);
		try {
			new EpubWriter().write(epub, out);
		} finally {
			out.close();
		}
	}
}
