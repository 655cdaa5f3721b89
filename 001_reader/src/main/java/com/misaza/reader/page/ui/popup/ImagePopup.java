/*
 * Displays a book image in a panel. show_ reads the image from the zip archive named by the tapped
 * element and decodes it into the ImageView. hide_ clears the view and lets the page draw the
 * image again. The caller sets elementArea before showing, and a tap on the image closes the panel
 * through the reader service.
 */
package com.misaza.reader.page.ui.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a book image over the page. The page leaves that image out while the panel is open; a
 * tap on the image closes the panel.
 */
public class ImagePopup extends PopupPanel implements View.OnClickListener {

	public static final String ID = "ImagePopup";

	/**
	 * Set by the caller before show_; only an image element fills the view.
	 */
	public ElementArea elementArea;

	private AndroidAppService androidAppService;

	private ImageView imageView;
	private int image_panel_imageId;

	public ImagePopup(ReaderService readerService, ReaderActivity activity) {
		super(ID, readerService, activity);
		androidAppService = new AndroidAppService(activity);
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		if (!inflateWindow(activity, rootView, androidAppService, "image_panel", "image_window")) {
			return;
		}

		image_panel_imageId = androidAppService.getIdResource("image_panel_image");
		imageView = (ImageView) myWindow.findViewById(image_panel_imageId);
		setupButton(image_panel_imageId);
	}

	@Override
	public void show_() {
		super.show_();
		// For a null area or a non-image element, the view stays as hide_ left it, empty.
		if (elementArea != null && elementArea.textElement instanceof TextImageElement) {
			TextImageElement imageElement = (TextImageElement) elementArea.textElement;
			// path names the archive, and fileName names the entry inside it.
			imageView.setImageBitmap(getBitmap(imageElement.path, imageElement.fileName));
		}
	}

	/**
	 * The page draws the image again once the panel is gone.
	 */
	@Override
	public void hide_() {
		super.hide_();
		if (imageView != null) {
			// Drops the decoded bitmap so the view no longer holds it.
			imageView.setImageBitmap(null);
		}
		// Repaints only when an image path was recorded, so closing without one costs no redraw.
		if (readerService.getCurrentShowImagePath() != null) {
			readerService.setCurrentShowImagePath(null);
			readerService.getContentReadInterface().repaint();
		}
	}

	/**
	 * Null when the entry cannot be opened or decoded.
	 */
	private Bitmap getBitmap(String zipFilePath, String extractFilePath) {
		PhysicalFileService physicalFileService = new PhysicalFileService(zipFilePath);
		ZipEntryFileService zipEntryFileService = new ZipEntryFileService(physicalFileService, extractFilePath);
		InputStream is = null;
		// A failure to open is logged, and is then null, giving null.
		try {
			is = zipEntryFileService.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is == null) {
			return null;
		}
		// decodeStream gives null for data it cannot decode.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void update() {
	}

	@Override
	public void onClick(View view) {
		// The image itself serves as the close button.
		if(view.getId() == image_panel_imageId) {
			readerService.hideActivePopup();
		}
	}

	@Override
	public void init() {
		createControlPanel(readerActivity, rootView);
	}
}
