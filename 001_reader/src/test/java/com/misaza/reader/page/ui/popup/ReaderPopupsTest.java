/*
 * Drives the reader screen the way a user would: long presses, taps and middle taps go to the page
 * view as MotionEvents, panel buttons are tapped where they show through TestBooks.tapOnScreen or
 * clicked directly, and the main looper is drained after every step. Most assertions read
 * ReaderService's active popup, together with ReaderServiceFinal's selection and mark memory. open
 * has to run first in every test: it clears Host's static fields, initialises the SDK with Host as
 * the callback class and opens the test EPUB, so a callback recorded in one test cannot show up in
 * the next.
 */
package com.misaza.reader.page.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.FeedBack;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKInteractive;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.sdk.ShareEntity;
import com.misaza.reader.sdk.TextSize;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The popups and tool actions of the reader screen, driven by touches on the page and clicks on
 * the popups' buttons of a book opened behind the licence check. The selection panel's buttons
 * are tapped where they show on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPopupsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Robolectric qualifiers for a 360 by 640 dp screen at xxhdpi, used by the tests that tap
	 * selection-panel buttons at their place on the screen.
	 */
	private static final String PHONE = "w360dp-h640dp-xxhdpi";

	private ReaderActivity reader;
	private ReaderService readerService;

	/** The host app's callbacks, named to the SDK by class path. */
	public static class Host implements SDKInteractive {
		/**
		 * The test never holds a Host instance, so the callbacks record into static fields, which
		 * open clears before each test.
		 */
		static FeedBack feedBack;
		static Activity typefaceSwitched;
		static View toolsBarView;

		public void share(ShareEntity shareEntity, Activity activity) {
		}

		public void typefaceSwitch(Activity activity) {
			typefaceSwitched = activity;
		}

		public void toolsBar(RelativeLayout belowLayout, Activity activity) {
			// A plain TextView added to the given layout, so the menu test can check that the
			// layout sits inside menu_tools_bar.
			toolsBarView = new TextView(activity);
			belowLayout.addView(toolsBarView);
		}

		public void feedback(FeedBack feedBack) {
			Host.feedBack = feedBack;
		}

		public void decrypt(String path, String outPath) {
		}
	}

	@Test
	@Config(qualifiers = PHONE)
	public void longPressShowsTheSelectionPanelWhoseCopyPutsTheTextOnTheClipboard() throws Exception {
		open(false);
		Point word = words().get(10);
		// Read before the long press; a single long press is expected to select just this one
		// character, which the clipboard check compares with.
		String character = character(word);

		longPress(word);
		assertShown("SelectionPopup");
		assertFalse(finalService().isSelectionEmpty());

		tap("selection_panel_copy");
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(character, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// Copying is expected to drop the selection and close the panel, leaving no active popup.
		assertTrue(finalService().isSelectionEmpty());
		assertNull(readerService.getActivePopup());

		// The tool action "selectionClear" drops a selection and closes its panel as well.
		longPress(word);
		assertFalse(finalService().isSelectionEmpty());
		// Runs the action by name through ActionService; the looper drain lets its UI work finish
		// before the checks.
		ActionService.runAction("selectionClear");
		idle();
		assertTrue(finalService().isSelectionEmpty());
		assertNull(readerService.getActivePopup());
		// The panel's own show status is checked as well, since no active popup alone does not
		// prove its window was hidden.
		assertFalse(readerService.getPopupById("SelectionPopup").getShowStatus());
	}

	@Test
	@Config(qualifiers = PHONE)
	public void underlineAndHighlightAreSavedAndATapOnOneOffersItsDeletion() throws Exception {
		open(false);
		List<Point> words = words();
		Point underlined = words.get(10);
		// Taken from the other end of the page, so the underline and the highlight cover different
		// characters and memory holds two marks.
		Point highlighted = words.get(words.size() - 10);

		longPress(underlined);
		tap("selection_panel_line");
		longPress(highlighted);
		tap("selection_panel_stress");
		assertEquals(2, finalService().textStressMemorySize());
		assertEquals(Stress.StressType.StressLine, stressAt(underlined).getStress().stressType);
		assertEquals(Stress.StressType.Stress, stressAt(highlighted).getStress().stressType);
		assertTrue(finalService().isSelectionEmpty());

		// A plain tap on a marked character is expected to open the delete popup for that mark
		// instead of turning the page.
		tap(underlined);
		assertShown("SelectionDeletePopup");
		click("selection_delete_button");
		assertNull(readerService.getActivePopup());
		// Deleting removes only the tapped mark, so one remains and the highlight is still found.
		assertEquals(1, finalService().textStressMemorySize());
		assertNull(stressAt(underlined));
		assertNotNull(stressAt(highlighted));
	}

	@Test
	@Config(qualifiers = PHONE)
	public void theNoteAndCorrectionButtonsOpenTheEditorWhoseTextIsSavedAndANoteShownOnATap() throws Exception {
		open(false);
		Point word = words().get(10);
		String character = character(word);

		longPress(word);
		tap("selection_panel_StressNote");
		// CommonPublishId is the editor popup shared by notes and corrections; its quote field
		// shows the selected character.
		assertShown("CommonPublishId");
		assertEquals(character, ((TextView) view("common_publish_quote")).getText().toString());
		((EditText) view("common_publish_content")).setText("一条笔记");
		click("common_publish_submit");
		assertNull(readerService.getActivePopup());
		assertTrue(finalService().isSelectionEmpty());
		Stress note = stressAt(word).getStress();
		assertEquals(Stress.StressType.StressNote, note.stressType);
		assertEquals("一条笔记", note.commentContent);

		tap(word);
		assertShown("NoteShowPopup");
		assertEquals("一条笔记", ((TextView) view("note_content")).getText().toString());

		Point other = words().get(20);
		// The first tap on another character closes the note popup; the long press then selects
		// that character.
		tap(other); // closes the note
		longPress(other);
		tap("selection_panel_checkerror");
		assertShown("CommonPublishId");
		assertEquals(character(other), ((TextView) view("common_publish_quote")).getText().toString());
		((EditText) view("common_publish_content")).setText("错字");
		click("common_publish_submit");
		// The correction is saved through the same editor, with stressType correct and the typed
		// text as its comment.
		Stress correction = stressAt(other).getStress();
		assertEquals(Stress.StressType.correct, correction.stressType);
		assertEquals("错字", correction.commentContent);
	}

	@Test
	public void theMiddleTapOpensTheMenuWhoseEntriesReachTheirPages() throws Exception {
		open(false);
		// A middle tap with no popup open is expected to open the menu.
		middleTap();
		assertShown("MenuPopup");
		// The host's tool bar sits in the menu.
		assertSame(view("menu_tools_bar"), Host.toolsBarView.getParent());

		click("menu_catalog");
		assertNull(readerService.getActivePopup());
		assertTrue(drawerOpen());
		assertEquals("Chapter One", ((Catalog) ((ListView) view("drawerList")).getAdapter().getItem(0)).getTitle());
		// The back key goes straight to the activity and closes the drawer before the next entry
		// opens it again.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(drawerOpen());
		// The notes and bookmark pages list the marks of the book, none yet.
		for (String entry : new String[] {"menu_note", "menu_bookmark"}) {
			middleTap();
			click(entry);
			assertTrue(entry, drawerOpen());
			// Both lists are expected empty, because this test made no marks.
			assertEquals(entry, 0, ((ListView) view("drawerList")).getAdapter().getCount());
			reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}

		middleTap();
		click("menu_word");
		assertShown("WordPopup");
		// Typeface switching is off unless the host enables it.
		assertEquals(View.GONE, view("word_typeface").getVisibility());

		// A middle tap while the word panel shows closes it; the next one opens the menu again.
		middleTap(); // closes the word panel
		middleTap();
		click("menu_feedback");
		assertShown("FeedBackPopup");
		((EditText) view("feedback_contact")).setText("mail@example.org");
		((EditText) view("feedback_content")).setText("好书");
		click("feedback_submit");
		assertNull(readerService.getActivePopup());
		// "user" is the userId passed to initSDK in open, carried through to the feedback the host
		// receives.
		assertEquals("user", Host.feedBack.userId);
		assertEquals(readerService.bookModel.bookEntity.bookId, Host.feedBack.bookId);
		assertEquals("mail@example.org", Host.feedBack.contact);
		assertEquals("好书", Host.feedBack.content);
	}

	@Test
	public void fontSizeStepsStoreTheNextTextSizeAndLayTheBookOutAgain() throws Exception {
		// true enables typeface switching, so word_typeface is visible and its click reaches Host.
		open(true);
		middleTap();
		click("menu_word");
		int pages = PageIndexService.getTotalPageNum();

		// The book opens at small_3; one step up to small_2 makes larger text and more pages, and
		// the word panel stays open for the next step.
		click("word_increase");
		assertEquals(TextSize.small_2, ConfigCoreService.Instance().getTextSize());
		assertTrue(PageIndexService.getTotalPageNum() > pages);
		assertShown("WordPopup");

		click("word_decrease");
		assertEquals(TextSize.small_3, ConfigCoreService.Instance().getTextSize());
		// Stepping back to small_3 restores the original page count, e.g. 12 pages, then more at
		// small_2, then 12 again.
		assertEquals(pages, PageIndexService.getTotalPageNum());
		// small_3 is the smallest size: a further step changes nothing.
		click("word_decrease");
		assertEquals(TextSize.small_3, ConfigCoreService.Instance().getTextSize());

		click("word_typeface");
		assertSame(reader, Host.typefaceSwitched);
		// The typeface click hands the activity to the host and closes the word panel.
		assertNull(readerService.getActivePopup());
	}

	// ---- helpers

	private void open(boolean typefaceSwitch) throws Exception {
		Host.feedBack = null;
		Host.typefaceSwitched = null;
		Host.toolsBarView = null;
		SDKParameterInfo parameters = new SDKParameterInfo();
		parameters.appId = "app";
		parameters.appKey = "key";
		parameters.userId = "user";
		ReaderSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), parameters);
		ReaderSDK.getInstance().setSDKInteractiveClassPath(Host.class.getName());
		ReaderSDK.getInstance().setTypefaceSwitchEnable(typefaceSwitch);
		reader = TestBooks.openBehindLicenceCheck(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		readerService = ReaderService.Instance();
	}

	private ReaderServiceFinal finalService() {
		return readerService.getReaderServiceFinal();
	}

	/**
	 * The centres of the current page's characters, links and blanks left out. (Areas are pooled
	 * and reused when the page is laid out again, so points are kept, not areas.)
	 */
	private List<Point> words() {
		TextPage page = finalService().getPage(PageIndexService.getCurrentPageIndex());
		List<Point> words = new ArrayList<Point>();
		for (TextLine line : page.textLineList) {
			for (ElementArea area : line.textElementAreaList) {
				if (area.textElement instanceof TextWordElement) {
					TextWordElement word = (TextWordElement) area.textElement;
					if (word.hyperlink == null && word.getCharWord() != null
							&& !Character.isWhitespace(word.getCharWord())) {
						words.add(centre(area));
					}
				}
			}
		}
		return words;
	}

	private String character(Point point) {
		// Maps the point back to its element; the cast holds for points taken from words(), which
		// keeps word elements only.
		return String.valueOf(((TextWordElement) finalService().findElementFromPoint(point).textElement).getCharWord());
	}

	private AbstractTextStressBase stressAt(Point point) {
		// Returns null when no mark covers the point, which the deletion test relies on.
		return finalService().findStress(point, finalService().findElementFromPoint(point));
	}

	private static Point centre(ElementArea area) {
		// Integer centre of the area, rounded down like the other centre points.
		return new Point((area.XStart + area.XEnd) / 2, (area.YStart + area.YEnd) / 2);
	}

	private void touch(int action, Point point) {
		View page = (View) readerService.getContentReadInterface();
		long now = SystemClock.uptimeMillis();
		// Goes through dispatchTouchEvent so the view's whole touch path runs, as it does for a
		// real finger.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point.x, point.y, 0));
	}

	private void tap(Point point) {
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
		idle();
	}

	/** A tap in the middle third of the page, above the first line. */
	private void middleTap() {
		ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
		// y 1 lies above the first line, x is half the read width, e.g. (540, 1) for a read width
		// of 1080.
		tap(new Point(config.readWidth / 2, 1));
	}

	private void longPress(Point point) {
		touch(MotionEvent.ACTION_DOWN, point);
		// Moves the main looper's clock past the long-press timeout plus 50 ms, so the view's
		// pending long-press runs while the finger is still down; the up event then ends the
		// gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(MotionEvent.ACTION_UP, point);
		idle();
	}

	private View view(String idName) {
		// Looks the id up by name in the app's package; an unknown name gives id 0 and
		// findViewById then returns null.
		return reader.findViewById(reader.getResources().getIdentifier(idName, "id", reader.getPackageName()));
	}

	/** A tap on the button where it shows on the screen. */
	private void tap(String idName) {
		TestBooks.tapOnScreen(reader, view(idName));
	}

	private void click(String idName) {
		// performClick returns true only when a click listener ran, so the assert fails for a
		// button with no handler.
		assertTrue(idName, view(idName).performClick());
		idle();
	}

	/**
	 * Whether the drawer is open once its slide has ended. Robolectric lays the window out but
	 * does not draw it, and the drawer slides as it is drawn, so the frames are drawn here.
	 */
	private boolean drawerOpen() {
		View window = reader.getWindow().getDecorView();
		// An off-screen bitmap the size of the decor view to draw the frames into.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifty frames 20 ms apart, one simulated second, enough for the drawer's slide to finish.
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			window.draw(canvas);
		}
		return ((DrawerLayout) view("drawer_layout")).isDrawerOpen(view("navigation_drawer"));
	}

	/** The popup is the active one and its window is visible. */
	private void assertShown(String id) {
		// The popup has to be the active one, carry the expected id and report itself shown; any
		// of the three failing names the popup.
		AbstractPopupPanel popup = readerService.getActivePopup();
		assertNotNull(id, popup);
		assertEquals(id, popup.getId());
		assertTrue(id, popup.getShowStatus());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
