/*
 * Drives the reader end to end inside Robolectric. A local mark server is started on port 8080.
 * The SDK is initialised with ids from system properties, a day page style and middle line spacing
 * are set, and the book path from a property is opened. The Intent that startReader fires from the
 * bare host activity is used to build ReaderActivity. The main looper is then pumped until a toast
 * appears or two minutes pass. The decor view is drawn into a bitmap, written as PNG, and the last
 * toast is printed; the server is stopped whatever happens.
 */
package com.misaza.reader.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.misaza.markserver.MarkServer;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKParameterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The start: a host app's part, with Robolectric as the host. It initialises the SDK with the app
 * ids given on the command line, gives the settings a host gives before opening, opens the book
 * file given on the command line, waits for the open to end, writes what the reader screen shows
 * to a PNG file and prints what the reader reported. The mark server stand-in runs beside it on
 * the reader's default address. Run it as the README says (-Dreader.appId, -Dreader.appKey,
 * -Dreader.userId, -Dreader.book, -Dreader.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostExample {

	@Test
	public void openTheBook() throws Exception {
		// Started before the SDK is set up and stopped in the finally block, so the port is freed
		// even when opening throws.
		MarkServer markServer = new MarkServer(8080);
		markServer.start();
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			SDKParameterInfo parameters = new SDKParameterInfo();
			parameters.appId = System.getProperty("reader.appId");
			parameters.appKey = System.getProperty("reader.appKey");
			parameters.userId = System.getProperty("reader.userId");
			ReaderSDK readerSDK = ReaderSDK.getInstance();
			readerSDK.initSDK(host, parameters);

			PageStyle day = new PageStyle();
			day.styleName = "day";
			day.backgroundFillMode = PageStyle.BackgroundFillMode.backgroundColor;
			day.backgroundValue = "#250,248,235";
			day.source = PageStyle.Source.DEVELOPER;
			day.nightDayMode = PageStyle.NightDayMode.day;
			day.textColor = "#30,30,30";
			day.catalogColor = day.pageNumberColor = day.timeColor = "#120,120,120";
			readerSDK.setPageStyle(Arrays.asList(day));
			readerSDK.setCurrentPageStyle("day");
			readerSDK.setLineSpacing(LineSpace.middle);

			String path = System.getProperty("reader.book");
			Book book = new Book();
			book.path = path;
			// The path doubles as the book id, so opening the same file again gives the same id.
			book.id = path;
			// The name is the text after the last slash: "/sdcard/a.txt" gives "a.txt". A path
			// with no slash gives lastIndexOf -1, so the whole path is used.
			book.bookName = path.substring(path.lastIndexOf('/') + 1);
			// Any extension other than .txt, in any letter case, is opened as EPUB.
			book.bookType = path.toLowerCase().endsWith(".txt") ? Book.BookType.TXT : Book.BookType.EPUB;
			readerSDK.startReader(host, book, ReaderSDK.FilePathType.Local_File);

			// Under Robolectric the started activity is only recorded on the host's shadow and is
			// not launched; null means startReader started nothing.
			Intent intent = shadowOf(host).getNextStartedActivity();
			if (intent == null) {
				System.out.println("the reader did not start");
				return;
			}
			ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
			// The first toast is taken as the sign that opening has ended; the 120000 ms deadline
			// caps the wait when none comes.
			long end = System.currentTimeMillis() + 120000;
			while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
				// Runs the tasks queued on the main thread; the sleep gives background work time
				// to post more.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// One last pass, so that tasks posted together with the toast have run before the
			// screen is drawn.
			shadowOf(Looper.getMainLooper()).idle();

			View screen = reader.getWindow().getDecorView();
			// The size comes from the decor view that setup() has already laid out.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			String png = System.getProperty("reader.png", "reader.png");
			OutputStream out = new FileOutputStream(png);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen written to " + png);
			System.out.println("the reader reported: " + ShadowToast.getTextOfLatestToast());
		} finally {
			markServer.stop();
		}
	}
}
