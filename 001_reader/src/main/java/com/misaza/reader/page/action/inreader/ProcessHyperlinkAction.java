/*
 * Reacts to a tap on an ElementArea passed as the first argument. A word element carrying an
 * internal hyperlink moves reading to the page that the book model maps the link number to. An
 * image element stores its path as the image to show, repaints the read area and opens the image
 * panel for that area. isEnabled is forced to true.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.mark.TextHyperlink;

public class ProcessHyperlinkAction extends InReaderAction {

	public ProcessHyperlinkAction(ReaderActivity readActivity, ReaderService readerService) {
		
		super(readActivity, readerService);
	}
	
	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	public void run(Object... objects)  {

		if (objects.length == 0) {
			return;
		}
		// The cast assumes the first argument is an ElementArea; any other type throws
		// ClassCastException.
		ElementArea area = (ElementArea) objects[0];
		TextElement textElement = area.textElement;
		if (textElement instanceof TextWordElement) {
			TextWordElement wordElement = (TextWordElement) textElement;
			if (wordElement.hyperlink != null) {
				TextHyperlink hyperlink = wordElement.hyperlink;
				switch (hyperlink.type) {
				// internal link: jump to the page of the numbered target
				case TextType.INTERNAL_HYPERLINK:
					int index = hyperlink.number;
					Integer pageIndex = ReaderService.Instance().bookModel.getNumberPageIndex(index);
					// A link number with no known page leaves the current page unchanged.
					if (pageIndex == null) {
						break;
					} else {
						// The target page is prepared before it becomes current, and the repaint
						// comes last. The code uses the ReaderService.Instance() singleton rather
						// than the service given to the constructor.
						ReaderService.Instance().getContentReadInterface().preparePage(pageIndex);
						PageIndexService.setCurrentPageIndex(pageIndex);
						ReaderService.Instance().getContentReadInterface().repaint();
							
					}
					break;
				default:
					break;
				}
			}
		}
		
		if (textElement instanceof TextImageElement) {
			TextImageElement imageElement = (TextImageElement) textElement;
			// The path is set on the shared service instance before the repaint and before the
			// panel opens.
			ReaderService.Instance().setCurrentShowImagePath(imageElement.path);
			ReaderService.Instance().getReadAreaInterface().repaint();
			
			baseActivity.showImagePanel(area);
		}
	}
}
