/*
 * Checks that host calls to ReaderSDK take effect on a reader started through TestBooks:
 * brightness, exit, typeface, sharing and an action URI arriving in a new intent. The host
 * callbacks are named to the SDK by class name, so they are public static nested classes that
 * record what they receive in static fields. Those fields outlive a single test, so tests compare
 * against values read beforehand or overwritten in the same test.
 */
package com.misaza.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.FeedBack;
import com.misaza.reader.sdk.ReaderEvent;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKInteractive;
import com.misaza.reader.sdk.ShareEntity;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.TextLine;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs a host starts through ReaderSDK around an open reader, and an action started by an
 * outside intent.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The host's exit callback, named to the SDK by class path. */
	public static class HostEvent implements ReaderEvent {
		/**
		 * The counter is static so the test can read it without holding the instance the SDK
		 * calls. It keeps counting across tests.
		 */
		static int exits;

		public void exit() {
			exits++;
		}
	}

	/** The host's share callback, named to the SDK by class path. */
	public static class HostShare implements SDKInteractive {
		/**
		 * The last entity passed to share() is kept here; it is only read after the tap that
		 * should set it.
		 */
		static ShareEntity shared;

		public void share(ShareEntity shareEntity, Activity activity) {
			shared = shareEntity;
		}

		/**
		 * These callbacks are not exercised by these tests and do nothing.
		 */
		public void typefaceSwitch(Activity activity) {
		}

		public void toolsBar(RelativeLayout belowLayout, Activity activity) {
		}

		public void feedback(FeedBack feedBack) {
		}

		public void decrypt(String path, String outPath) {
		}
	}

	private File book() throws Exception {
		return TestBooks.writeEpub(folder.getRoot());
	}

	@Test
	public void theBrightnessSetBeforeTheStartIsTheWindowsAtOpen() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setScreenBrightness(45);
		ReaderActivity reader = TestBooks.startReader(book(), Book.BookType.EPUB);
		// Brightness 45 given to the SDK before the start shows up as 0.45 in the window
		// attributes of the opened reader.
		assertEquals(0.45f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void exitClosesTheReaderAndTellsTheHost() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setReaderEventClassPath(HostEvent.class.getName());
		ReaderActivity reader = TestBooks.startReader(book(), Book.BookType.EPUB);
		// The count is read first because exits is static and may already be non-zero from another
		// test.
		int before = HostEvent.exits;

		ReaderSDK.getInstance().exit();

		assertTrue(reader.isFinishing());
		assertEquals(before + 1, HostEvent.exits);
	}

	@Test
	public void aRunningTypefaceIsSavedForTheBookAndUsedAtItsNextOpen() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setDefaultTypeface(Typeface.MONOSPACE);
		File file = book();
		ReaderActivity reader = TestBooks.openBehindLicenceCheck(file, Book.BookType.EPUB, "b1");
		assertSame(Typeface.MONOSPACE, ReaderService.getTypeface());

		ReaderSDK.getInstance().setRunningTypeFace("yahei.ttf");
		assertNotSame(Typeface.MONOSPACE, ReaderService.getTypeface());
		// The key joins the app id and user id from initSDK with the book id "b1".
		assertEquals("yahei.ttf", new SharedPreferenceService(reader).getValue("app-user-b1", (String) null));

		// The next open of the book takes the saved typeface over the host's default.
		ReaderSDK.getInstance().setDefaultTypeface(Typeface.MONOSPACE);
		// The same book id is used, so this start finds the typeface stored under "app-user-b1"
		// and takes it over the default set again just above.
		TestBooks.startReader(file, Book.BookType.EPUB, "b1");
		assertNotSame(Typeface.MONOSPACE, ReaderService.getTypeface());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theShareButtonHandsTheSelectionToTheHostAndIsGoneWhenSharingIsOff() throws Exception {
		TestBooks.initSDK();
		ReaderSDK.getInstance().setSDKInteractiveClassPath(HostShare.class.getName());
		ReaderSDK.getInstance().setShareEnable(true);
		ReaderActivity reader = TestBooks.openBehindLicenceCheck(book(), Book.BookType.EPUB);
		ReaderServiceFinal text = ReaderService.Instance().getReaderServiceFinal();
		TextWordElement word = null;
		ElementArea area = null;
		// The loop scans every line of the current page; the word == null test keeps the first
		// word element found and ignores later ones.
		for (TextLine line : text.getPage(PageIndexService.getCurrentPageIndex()).textLineList) {
			for (ElementArea a : line.textElementAreaList) {
				if (word == null && a.textElement instanceof TextWordElement) {
					area = a;
					word = (TextWordElement) a.textElement;
				}
			}
		}
		// Long-pressing at the integer centre of that word's area selects it, which brings up the
		// selection panel with the share button.
		text.onFingerLongPress(new Point((area.XStart + area.XEnd) / 2, (area.YStart + area.YEnd) / 2));
		shadowOf(Looper.getMainLooper()).idle();
		TestBooks.tapOnScreen(reader, shareButton(reader));

		ShareEntity shared = HostShare.shared;
		// The shared content must be exactly the selected word's characters, and the user and book
		// fields must come from initSDK and the opened book.
		assertEquals(String.valueOf(word.getCharWord()), shared.shareContent);
		assertEquals("user", shared.userId);
		assertEquals("User Name", shared.userName);
		assertEquals(ReaderService.Instance().bookModel.bookEntity.bookId, shared.bookId);
		assertEquals("two-chapters.epub", shared.bookName);

		ReaderSDK.getInstance().setShareEnable(false);
		// A fresh reader is started after sharing is turned off; its share button must be GONE,
		// not just disabled.
		assertEquals(View.GONE, shareButton(TestBooks.startReader(book(), Book.BookType.EPUB)).getVisibility());
	}

	private static View shareButton(ReaderActivity reader) {
		// The id is looked up by resource name in the reader's own package.
		return reader.findViewById(reader.getResources().getIdentifier("selection_panel_shared", "id", reader.getPackageName()));
	}

	@Test
	public void aViewIntentWithAnActionUriRunsThatAction() throws Exception {
		ReaderActivity reader = TestBooks.startReader(book(), Book.BookType.EPUB);

		// The URI uses the scheme fbreader-action with the action name menuShowPanel, delivered as
		// if the activity were already running.
		reader.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fbreader-action:menuShowPanel")));

		assertEquals("MenuPopup", ReaderService.Instance().getActivePopup().getId());
	}
}
