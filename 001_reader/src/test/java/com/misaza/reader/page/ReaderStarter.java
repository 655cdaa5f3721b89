package com.misaza.reader.page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKParameterInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: a small EPUB, and the reader opened on it the way a host opens it.
 */
final class ReaderStarter {

	private ReaderStarter() {
	}

	/**
	 * An EPUB with one chapter that shows each picture, stored as OEBPS/images/pictureN.png.
	 */
	static File writeEpub(File dir, byte[]... pictures) throws IOException {
		nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.domain.Book();
		book.getMetadata().addTitle("Pictures");
		StringBuilder html = new StringBuilder("<html><body><p>Text</p>");
		for (int i = 0; i < pictures.length; i++) {
			book.addResource(new Resource(pictures[i], "images/picture" + i + ".png"));
			html.append("<p><img src=\"images/picture" + i + ".png\"/></p>");
		}
		html.append("</body></html>");
		book.addSection("Chapter", new Resource(html.toString().getBytes("UTF-8"), "chapter.xhtml"));
		File file = new File(dir, "pictures.epub");
		OutputStream out = new FileOutputStream(file);
		try {
			new EpubWriter().write(book, out);
		} finally {
			out.close();
		}
		return file;
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Starts the reader through ReaderSDK and waits until the open has ended, which for every
	 * book is the licence refusal: the book model exists, with nothing parsed into it.
	 */
	static ReaderActivity open(File file, String bookName) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SDKParameterInfo parameters = new SDKParameterInfo();
		parameters.appId = "app";
		parameters.appKey = "key";
		parameters.userId = "user";
		ReaderSDK.getInstance().initSDK(host, parameters);
		Book book = new Book();
		book.id = "book-" + System.nanoTime();
		book.bookName = bookName;
		book.path = file.getPath();
		book.bookType = Book.BookType.EPUB;
		ReaderSDK.getInstance().startReader(host, book, ReaderSDK.FilePathType.Local_File);
		Intent intent = shadowOf(host).getNextStartedActivity();
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		waitUntil(() -> "Auth fail......".equals(ShadowToast.getTextOfLatestToast()));
		return reader;
	}

	/**
	 * Runs the main looper until the condition holds, while background threads do their part.
	 */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
