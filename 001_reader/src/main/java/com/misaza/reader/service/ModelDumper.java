/*
 * Writes the text model's page layout and paragraph contents to System.err and the Android log, as
 * debug output. printPageIndex walks the page starts from PageService until getPage returns null.
 * dumpPageIndex pairs each page start with the next page's start and prints the words in between,
 * one line per paragraph. dumpData and dump run the same steps: they visit every paragraph and log
 * each element by its type. Every method that reads paragraphs builds its own
 * TextParagraphServiceLruCacheManager, so no cache is shared between calls.
 */
package com.misaza.reader.service;

import android.util.Log;

import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;

public class ModelDumper {
	
	public static void printPageIndex(TextModel model) {
		PageService ps = PageService.Instance();
		// Page numbers count up from 0, and the null page that follows the last one is what ends
		// the loop.
		for (int pn = 0; pn >= 0; pn++) {
			Position pos = ps.getPage(pn);
			if (pos == null) {
				System.err.println(" break !!!! ");
				break;
		 	}
			if (pos.getElementIndex() == 2) {
				Log.d("", "ccc");
			}
			Log.d("aaa", " paragraphIndex = " + pos.getParagraphIndex() + " eleIndex = " + pos.getElementIndex());
		}
	}
	
	
	public static void dumpPageIndex(TextModel model) {
		PageService ps = PageService.Instance();
		// The cache is created fresh on each call, so paragraph services loaded here stay local to
		// this dump.
		TextParagraphServiceLruCacheManager cacheManager = new TextParagraphServiceLruCacheManager(model);
		for (int pn = 0; pn >= 0; pn++) {
			Position pos = ps.getPage(pn);
			// 下一页的起始位置用来判断本页的结束
			Position nextPos = ps.getPage(pn + 1);
			// The loop stops once the following page is missing, so the last page is never
			// printed. For pn > 0, pos was already the previous iteration's non-null nextPos.
			if (nextPos == null) {
				System.err.println(" break !!!! ");
				break;
		 	}
			
			System.err.println("#################### page-> " + pn + 
					" " + 
					"start : " +
					"paragraphIndex-> " + pos.getParagraphIndex() + " " + 
					"elementIndex->" + pos.getElementIndex());
		
			// The end is inclusive because the next page can start partway through a paragraph,
			// and that paragraph's leading elements belong to this page.
			for (int pi = pos.getParagraphIndex(); pi <= nextPos.getParagraphIndex(); pi++) {
				TextParagraphService service = cacheManager.get(pi);
				int paragraphElementCount = service.getParagraphElementCount();
				// In the last paragraph, output stops before the next page's start element. For
				// example, if the next page starts at paragraph 5, element 3, then elements 0 to 2
				// of paragraph 5 are printed here; a start at element 0 prints only an empty line.
				if (pi == nextPos.getParagraphIndex()) {
					paragraphElementCount = nextPos.getElementIndex();
				}
				// The first paragraph begins at the page's start element and later ones begin at
				// 0. For example, a page starting at paragraph 4, element 7 prints paragraph 4
				// from element 7.
				for (int elementIndex = pi == pos.getParagraphIndex() ? pos.getElementIndex() : 0; elementIndex < paragraphElementCount; elementIndex++) {
					if (elementIndex > service.getParagraphElementCount()) {
						System.err.println("service.getElement = " + elementIndex + " p = " + pi);
					}
					TextElement element = service.getElement(elementIndex);
					// word
					if (element instanceof TextWordElement) {
						// Only word elements are printed, each followed by its element index;
						// controls, styles and images are skipped here.
						System.err.print(((TextWordElement)element).getCharWord() + " " + elementIndex);
					}
				}
				// Ends the output line for this paragraph, including when it contributed no words.
				System.err.println();
			}
		}
		System.err.println("结束");
	}
	
	
	public static void dumpData(TextModel model) {
	
		System.err.println("+++ MODEL DUMP +++");
		if (model == null) {
			System.err.println("MODEL IS NULL");
			return;
		}
		
		TextParagraphServiceLruCacheManager cacheManager = new TextParagraphServiceLruCacheManager(model);
		System.err.println(
				"PARAGRAPHS: " + model.getParagraphsCount());	
		int paragraphIndex = 0;
		// The paragraph count is read from the model again on every pass.
		for (paragraphIndex = 0; paragraphIndex < model.getParagraphsCount(); paragraphIndex++) {
			if (paragraphIndex == 2588) {
				Log.d("www", "  a");
			}
			TextParagraphService service = cacheManager.get(paragraphIndex);
			Log.d("www", "----------"  + "paragraph index : " + paragraphIndex);
			int paragraphElementCount = service.getParagraphElementCount();
			// Type checks run in order, word first; an element that matches none of the four types
			// logs nothing.
			for (int elementIndex = 0; elementIndex < paragraphElementCount; elementIndex++) {
				TextElement element = service.getElement(elementIndex);
				// word
				if (element instanceof TextWordElement) {
					TextWordElement word = (TextWordElement) element;
					Log.d("www", "TextWordElement = " + word.getCharWord() + 
							"element index : " + elementIndex);
				}
				// control
				else if (element instanceof TextControlElement) {
					TextControlElement control = (TextControlElement) element;
					// The control's type value is logged as it is stored, with no lookup.
					Log.d("www","TextControlElement = " + control.type + 
							"element index : " + elementIndex);
				}
				// style
				else if (element instanceof TextStyleElement) {
					// Style elements carry no logged detail beyond their position.
					Log.d("www", "TextStyleElement = " + 
							"element index : " + elementIndex);
				}
				// image
				else if (element instanceof TextImageElement) {
					TextImageElement image = (TextImageElement) element;
					Log.d("www", "TextImageElement = " + image.fileName + 
							"element index : " + elementIndex);
				}
			}
		}
		
		System.err.println("--- MODEL DUMP ---");
	
	}
	
	
	/**
	 * Repeats dumpData step for step, with the same output.
	 */
	public static void dump(TextModel model) {
	
		System.err.println("+++ MODEL DUMP +++");
		if (model == null) {
			System.err.println("MODEL IS NULL");
			return;
		}
		
		TextParagraphServiceLruCacheManager cacheManager = new TextParagraphServiceLruCacheManager(model);
		System.err.println(
				"PARAGRAPHS: " + model.getParagraphsCount());	
		int paragraphIndex = 0;
		for (paragraphIndex = 0; paragraphIndex < model.getParagraphsCount(); paragraphIndex++) {
			if (paragraphIndex == 2588) {
				Log.d("www", "  a");
			}
			TextParagraphService service = cacheManager.get(paragraphIndex);
			Log.d("www", "----------"  + "paragraph index : " + paragraphIndex);
			int paragraphElementCount = service.getParagraphElementCount();
			for (int elementIndex = 0; elementIndex < paragraphElementCount; elementIndex++) {
				TextElement element = service.getElement(elementIndex);
				// word
				if (element instanceof TextWordElement) {
					TextWordElement word = (TextWordElement) element;
					Log.d("www", "TextWordElement = " + word.getCharWord() + 
							"element index : " + elementIndex);
				}
				// control
				else if (element instanceof TextControlElement) {
					TextControlElement control = (TextControlElement) element;
					Log.d("www","TextControlElement = " + control.type + 
							"element index : " + elementIndex);
				}
				// style
				else if (element instanceof TextStyleElement) {
					Log.d("www", "TextStyleElement = " + 
							"element index : " + elementIndex);
				}
				// image
				else if (element instanceof TextImageElement) {
					TextImageElement image = (TextImageElement) element;
					Log.d("www", "TextImageElement = " + image.fileName + 
							"element index : " + elementIndex);
				}
			}
		}
		
		System.err.println("--- MODEL DUMP ---");
	
	}
}
