/*
 * Holds one laid-out page: its lines, its stresses and the element positions where it starts and
 * ends. Instances come from a shared SynchronizedPool of up to 20 through obtain and go back
 * through giveBack. giveBackForData also releases each TextLine to its own pool. The cursor
 * methods set one end of the page and reset the other, and clear the lines, so the page has to be
 * rebuilt after them.
 */
package com.misaza.reader.service.text;

import android.support.v4.util.Pools;

import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 文本页<br>
 * TextPage
 *
 */
public final class TextPage {
	public static final int TextPageCacheSize = 20;

	/**
	 * Pages are pooled here and line objects are pooled elsewhere. When the pool is full, release
	 * returns false and the page is left to the garbage collector.
	 */
	private final static Pools.SynchronizedPool<TextPage> textPagePool = new Pools.SynchronizedPool(TextPageCacheSize);

	public  static TextPage obtain() {

		TextPage textPage = textPagePool.acquire();
		// On an empty pool a new page is made, so obtain never returns null.
		return (textPage == null) ? new TextPage() : textPage;
	}

	
	public void giveBack() {
		textPagePool.release(this);
	}

	
	/**
	 * Adds the same TextLine and stress objects to this page's lists without clearing them first,
	 * so both pages refer to shared lines afterward.
	 */
	public void copyFrom( TextPage textPage) {
		for ( TextLine textLine : textPage.textLineList){
			this.textLineList.add(textLine);
		}
		for( AbstractTextStressBase base : textPage.stressList) {
			this.stressList.add(base);
		}
		this.wordPositionStart.setPosition(textPage.wordPositionStart);
		this.textWordPositionEnd.setPosition(textPage.textWordPositionEnd);
	}

	
	/**
	 * Each line is cleared and returned to its pool before the list is emptied, so the lines must
	 * not be used through this page afterward.
	 */
	public void giveBackForData() {
		for (TextLine line : textLineList) {
			line.clear();
			line.giveBack();
		}
		reset();
	}
	
	public void addStress() {
	}

	public final ElementPosition wordPositionStart = new ElementPosition();
	public final ElementPosition textWordPositionEnd = new ElementPosition();
	public final ArrayList<TextLine> textLineList = new ArrayList();
	public final LinkedList<AbstractTextStressBase> stressList = new LinkedList();

	public void clear() {
		textLineList.clear();
		stressList.clear();
	}

	public void reset() {
		wordPositionStart.reset();
		textWordPositionEnd.reset();
		clear();
	}

	public void moveStartCursor( TextParagraphService paragraphCursor) {
		wordPositionStart.setTextParagraphService(paragraphCursor);
		textWordPositionEnd.reset();
		textLineList.clear();
	}

	/**
	 * A start with no position set is first seeded from the end position, so the moves below have
	 * a paragraph context.
	 */
	public void moveStartCursor(int paragraphIndex, int elementIndex) {
		if (wordPositionStart.isNULL()) {
			wordPositionStart.setPosition(textWordPositionEnd);
		}
		wordPositionStart.moveToParagraph(paragraphIndex);
		wordPositionStart.moveTo(elementIndex);
		textWordPositionEnd.reset();
		textLineList.clear();
	}

	/**
	 * Element 0 of a paragraph after the first means the page ends at the end of the previous
	 * paragraph. Example: (5, 0) ends at the last element of paragraph 4, while (0, 0) stays at
	 * element 0 of paragraph 0.
	 */
	public void moveEndCursor(int paragraphIndex, int elementIndex) {
		if (textWordPositionEnd.isNULL()) {
			textWordPositionEnd.setPosition(wordPositionStart);
		}
		textWordPositionEnd.moveToParagraph(paragraphIndex);
		if (paragraphIndex > 0 && elementIndex == 0) {
			textWordPositionEnd.previousParagraph();
			textWordPositionEnd.moveToParagraphEnd();
		} else {
			textWordPositionEnd.moveTo(elementIndex);
		}
		// The start is cleared because it has to be recomputed backward from the new end.
		wordPositionStart.reset();
		textLineList.clear();
	}
	

}
