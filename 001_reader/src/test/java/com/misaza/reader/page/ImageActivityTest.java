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
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.engine.NativeEngine;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

import java.io.File;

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
		File file = ReaderStarter.writeEpub(folder.getRoot(),
				ReaderStarter.png(10, 10, 0xCC3333), ReaderStarter.png(30, 20, 0x33CC33));
		ReaderActivity reader = ReaderStarter.open(file, "Picture book");
		BookModel bookModel = ReaderService.Instance().bookModel;
		// Behind the licence check: the engine stand-in's parse registers the book's images.
		assertEquals(0, NativeEngine.parseBehindLicenceCheck(bookModel,
				ConfigServiceHandler.Instance().getReadAreaConfigMap(), ReaderService.getCharWidthMap(),
				file.getPath(), bookModel.bookEntity.times.toString(), "ePub", "book",
				PathService.getDataPathInfo(reader).tempDirectory(), ReaderService.ParserStatus.All.getValue()));
		assertEquals(2, bookModel.getImagePathList().size());

		Bundle extras = new Bundle();
		extras.putString(ImageActivity.CurrentImagePathKey, bookModel.getImagePathList().get(1));
		extras.putString(ImageActivity.ImageTitleKey, "Picture book");
		new PageStarterService(reader).nextPage(ImageActivity.class, extras);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

		AndroidAppService res = new AndroidAppService(viewer);
		assertEquals("2 / 2", ((TextView) viewer.findViewById(res.getIdResource("pageNum"))).getText().toString());
		assertEquals("Picture book", ((TextView) viewer.findViewById(res.getIdResource("imageBookName"))).getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(res.getIdResource("readerImagePreview"));
		assertEquals(1, pager.getCurrentItem());
		boolean shown = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
			shown |= bitmap.getWidth() == 30 && bitmap.getHeight() == 20;
		}
		assertTrue(shown);

		viewer.findViewById(res.getIdResource("imageClose")).performClick();
		assertTrue(viewer.isFinishing());
	}
}
