/*
 * Opens the EPUB, then runs one full parse for all layouts so the model lists both pictures. It
 * starts ImageActivity on the second picture with a title and checks the counter, title and pager
 * position, that a bitmap of that picture's size is shown, and that the close button finishes the
 * viewer.
 */
package com.misaza.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.PageStarterService;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.engine.TestBooks;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsTheChosenPictureOfTheBookWithItsNumberAndClosesOnTheButton() throws Exception {
		ReaderActivity reader = TestBooks.startReader(TestBooks.writeEpub(folder.getRoot()), Book.BookType.EPUB);
		BookModel bookModel = ReaderService.Instance().bookModel;
		// Behind the licence check: the engine stand-in's parse registers the book's images.
		TestBooks.parse(reader, bookModel, ConfigServiceHandler.Instance().getReadAreaConfigMap(),
				ReaderService.ParserStatus.All);
		assertEquals(0, bookModel.getResult());
		// There are two images, one from each chapter.
		assertEquals(2, bookModel.getImagePathList().size());

		Bundle extras = new Bundle();
		// Index 1 is the second picture, so the viewer should show "2 / 2" and pager item 1.
		extras.putString(ImageActivity.CurrentImagePathKey, bookModel.getImagePathList().get(1));
		extras.putString(ImageActivity.ImageTitleKey, "Picture book");
		new PageStarterService(reader).nextPage(ImageActivity.class, extras);
		// The viewer is built from the intent PageStarterService fired, because Robolectric only
		// records started activities.
		Intent intent = shadowOf(reader).getNextStartedActivity();
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

		AndroidAppService res = new AndroidAppService(viewer);
		assertEquals("2 / 2", ((TextView) viewer.findViewById(res.getIdResource("pageNum"))).getText().toString());
		assertEquals("Picture book", ((TextView) viewer.findViewById(res.getIdResource("imageBookName"))).getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(res.getIdResource("readerImagePreview"));
		assertEquals(1, pager.getCurrentItem());
		boolean shown = false;
		// The pager may hold neighbouring pages as children too, so it is enough for any child to
		// show a bitmap of the second picture's size.
		for (int i = 0; i < pager.getChildCount(); i++) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
			shown |= bitmap.getWidth() == TestBooks.SECOND_PICTURE_WIDTH && bitmap.getHeight() == TestBooks.SECOND_PICTURE_HEIGHT;
		}
		assertTrue(shown);

		viewer.findViewById(res.getIdResource("imageClose")).performClick();
		assertTrue(viewer.isFinishing());
	}
}
