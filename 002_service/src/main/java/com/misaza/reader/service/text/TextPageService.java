/*
 * Lays out one page of parsed book content as a list of TextLines, each holding positioned
 * ElementAreas for words and images. preparePageByPageIndex turns a page index into start and end
 * element positions from ParseFinishData. It then runs three steps in a fixed order:
 * buildTextLineToPage walks paragraphs and calls processTextLineInternal once per line, space
 * justifies full lines, and arrangeTextPage adds margins and spreads leftover height. Line
 * breaking calls nextRowHeadHandler, rowTailHandler and englishTailHandler. The positions, page
 * handle, row counter and image size are instance fields reused on every call, and only
 * prepareWillPaintPage is synchronized.
 */
package com.misaza.reader.service.text;

import android.graphics.Typeface;
import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.data.ParseFinishData;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.style.StyleService;
import com.misaza.reader.service.style.TextStyle;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;

import java.util.ArrayList;
import java.util.List;

public class TextPageService
{
	/**
	 * Static, so one value is shared by every instance; when it equals the page being built and
	 * debug is on, per-line layout logs are written.
	 */
	public static int TestPageIndex = -1;
    private final String TAG = "tps";
    private boolean debug = true;

	/**
	 * Sets both the instance debug flag and the shared static page index in one call.
	 */
	public void setDebug(boolean debug, int pageIndex)
	{
		this.debug = debug;
		TestPageIndex = pageIndex;
	}
	/**
	 * Fetched from the read service on each call rather than cached, so every lookup uses whatever
	 * parse result the service currently holds.
	 */
	private ParseFinishData getParseFinishData()
	{
		return abstractReadService.getParseFinishData();
	}

    private StyleService styleService;
    private AbstractReadService abstractReadService;
    private MeasureTextService measureTextService;

    /**
     * The StyleService is created once, from the ReadAreaConfig that the read service holds at
     * construction time.
     */
    public TextPageService(AbstractReadService abstractReadService)
    {
    	ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
    	styleService = new StyleService(readAreaConfig);
    	this.abstractReadService = abstractReadService;
    	this.measureTextService = new MeasureTextService();
        imageSize = new Size();
    }
    /**
     * Scratch positions overwritten by every preparePageByPageIndex call; they only carry values
     * between the lookups inside one call.
     */
    private Position startPosition = new Position();
    private Position endPosition = new Position();

    /**
     * Reused handle; the caller's handle is copied into it so getNextPage can advance this copy
     * without touching the caller's object.
     */
    private PageIndexHandle nextPageIndexHandle = new PageIndexHandle(0, 0);
    /**
     * Returns -1 when both indices are negative, when the start position lookup fails, or when
     * there are no blocks. Otherwise it returns 0, including the early exits where a paragraph
     * service is null and no lines are built. The page's lines are added to textPage.textLineList.
     */
    public int preparePageByPageIndex(PageIndexHandle pageIndexHandle, TextPage textPage)
	{
		// A handle is rejected only when both indices are negative; one negative index alone still
		// goes to the lookup.
		if(pageIndexHandle.blockIndex < 0 && pageIndexHandle.pageIndex < 0) {
			return -1;
		}
		// Positions come back packed into a long, and a negative value means the lookup failed;
		// fromNumber unpacks it into block, paragraph and element indices.
		long tmpResut = getParseFinishData().getPositionByPageIndex(pageIndexHandle);
		if(tmpResut < 0) {
			if(debug) {
				Log.d(TAG, pageIndexHandle.blockIndex + " " + pageIndexHandle.pageIndex+ " startPosition is null");
			}
			return -1;
		}
		startPosition.fromNumber(tmpResut);
		nextPageIndexHandle.blockIndex = pageIndexHandle.blockIndex;
		nextPageIndexHandle.pageIndex = pageIndexHandle.pageIndex;
		
		boolean result = abstractReadService.getParseFinishData().getNextPage(nextPageIndexHandle);
		if(result == false)
		{
			// no next page: the page ends at the last element of the last non-empty block
            int blockCount = getParseFinishData().getBlockCount();
			if(blockCount == 0) {
				return -1;
			}
			// Scans backward from the last block for one that has paragraphs, and takes its last
			// paragraph as the end of the final page.
			int paragraphIndex = -1;
            int tempBlockIndex = blockCount - 1;
			while(tempBlockIndex >= 0) {
                int paragraphCount = getParseFinishData().getParagraphCountInBlock(tempBlockIndex);
				if(paragraphCount != 0) {
                    paragraphIndex = paragraphCount - 1;
					break;
				}
				tempBlockIndex--;
			}
			endPosition.setPosition(tempBlockIndex, paragraphIndex, 0);
            TextParagraphService textParagraphService = abstractReadService.getTextParagraphService(endPosition);
            // Element count minus one is the index of the paragraph's last element; the position
            // is set twice because the paragraph service is looked up from the position first.
            int elementCount = textParagraphService.getParagraphElementCount() - 1;
            endPosition.setPosition(tempBlockIndex, paragraphIndex, elementCount);
		}
		else
		{
			// The start of the next page serves as this page's end marker, and isPageOver stops
			// the layout when the cursor reaches it.
			long tmpNumber= getParseFinishData().getPositionByPageIndex(nextPageIndexHandle);
			endPosition.fromNumber(tmpNumber);
		}
		
		TextParagraphService textParagraphService = abstractReadService.getTextParagraphService(startPosition);
		if(textParagraphService == null) {
			if(debug)
			{

			}
			return 0;
		}
		textPage.wordPositionStart.setTextParagraphService(textParagraphService);
		textPage.wordPositionStart.setPosition(startPosition.getBlockIndex(), startPosition.getParagraphIndex(), startPosition.getElementIndex());
		textParagraphService = abstractReadService.getTextParagraphService(endPosition);
		if(textParagraphService == null) {
			return 0;
		}
		textPage.textWordPositionEnd.setTextParagraphService(textParagraphService);
		textPage.textWordPositionEnd.setPosition(endPosition.getBlockIndex(), endPosition.getParagraphIndex(), endPosition.getElementIndex());
		// Justification in space measures the leftover as readWidth minus XEnd, so it must run
		// while X values are still relative to the reading area, before arrangeTextPage adds the
		// left margin.
		prepareWillPaintPage(textPage, pageIndexHandle.pageIndex);

		space(textPage.textLineList, textPage,  pageIndexHandle.pageIndex);

		arrangeTextPage(textPage);

		return 0;
	}

	/**
	 * Only lines marked isFull are justified, so a paragraph's last, shorter line stays
	 * left-aligned.
	 */
	private void space(ArrayList<TextLine> textLineList, TextPage textPage, int pageIndex)
	{
		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		int size = textLineList.size();
		for(int index = 0; index < size; index++)
		{
			TextLine textLine = textLineList.get(index);
			if(textLine.isFull)
			{
                handWordSpace(pageIndex, textLine.chineseWordCount, textLine, readAreaConfig);
			}
		}
	}
	
	private synchronized void prepareWillPaintPage(TextPage textPage, Integer pageIndex)
	{
		this.buildTextLineToPage(textPage, textPage.wordPositionStart, textPage.textWordPositionEnd, pageIndex);
	}

	/**
	 * Counts the lines built on the current page; it is compared with debugRowIndex, which is
	 * reset to -1, so every row passes the debug gate.
	 */
	private int rowIndex = 0;

	private int debugRowIndex;

	private Size imageSize;
	/**
	 * endPosition is textPage.textWordPositionEnd. It is copied into pageEnd as the target and
	 * then reset to the start to serve as a moving cursor, so after return it holds where layout
	 * stopped. leftY starts at the top margin, and each line's bottomY becomes the next line's
	 * leftY.
	 */
	private void buildTextLineToPage(TextPage textPage, ElementPosition startPosition, ElementPosition endPosition, Integer pageIndex)
	{
		ElementPosition pageEnd = new ElementPosition(endPosition);
		endPosition.setPosition(startPosition);
		Long pageEndNumber = pageEnd.currentNumber();
		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		int leftY = readAreaConfig.upDownSpace;
		int heightOver = readAreaConfig.readHeight;

		TextLine textLine = null;
		Integer elementIndex = 0;

		// lineIndex only numbers the debug log lines.
		int lineIndex = 5;
        debugRowIndex = -1;
		rowIndex = 0;
		do
		{
			elementIndex = endPosition.getElementIndex();
			// Checked before each paragraph, so a page end at a paragraph's first element builds
			// nothing more.
			if(isPageOver(pageEndNumber,endPosition)) {
				return;
			}
			TextParagraphService textParagraphService = endPosition.getTextParagraphService();
			int paragraphElementCount = textParagraphService.getParagraphElementCount();
			// The paragraph style comes from the first one or two elements; see
			// parserDataForStyle.
			TextStyleElement paragraphStyleElement = parserDataForStyle(textParagraphService);
			while(elementIndex < paragraphElementCount)
			{
				textLine = processTextLineInternal(leftY, textPage, textParagraphService, pageEnd,
                        elementIndex, paragraphStyleElement, readAreaConfig, pageIndex);
				// processTextLineInternal reports where the next line starts, and this loop
				// continues from there until the paragraph's element count is reached.
				elementIndex = textLine.nextTexLineStartElementIndex;

				if(TestPageIndex == pageIndex && debug && rowIndex > debugRowIndex)
				{
					int lineHeight = textLine.bottomY - leftY;
					heightOver = heightOver - lineHeight;
					Log.d(TAG, "pageIndex = " + pageIndex +" lineIndex :" +lineIndex++ +  " heightOver = " + heightOver +" leftY = " + leftY + "  " + textLine.getText() + "   paragraphIndex = " + textParagraphService.paragraphIndex + " elementIndex = " + elementIndex);
				}
				rowIndex++;
				leftY = textLine.bottomY;
				// While debug is on (its default), a line whose bottom passes 2100 logs the page
				// bounds and ends the page before the line is added or the cursor moves; with
				// debug off this check never fires.
				if(leftY > 2100 && debug) {
                    Log.d(TAG, " leftY > 2000 info: pageIndex = " + pageIndex);
                    Log.d(TAG, " startParagraphIndex : " + startPosition.getParagraphIndex() + " startElementIndex : " + startPosition.getElementIndex());
                    Log.d(TAG, " endParagraphIndex : " + pageEnd.getParagraphIndex() + " endElementIndex : " + pageEnd.getElementIndex());
                    return;
				}
				// The cursor must move before the page-over test, which compares the cursor's
				// packed number against the page end.
				endPosition.setElementIndex(elementIndex);

				textPage.textLineList.add(textLine);

				boolean isPageOver = isPageOver(pageEndNumber,endPosition);
				if(isPageOver)
				{
					return;
				}
			}
			boolean isPageOver = isPageOver(pageEndNumber,endPosition);
			if(isPageOver)
			{
				return;
			}
			// At a paragraph end, moves to the next paragraph, or to paragraph 0 of the next
			// block. Past the last block the page simply ends.
			boolean nextParagraph = endPosition.isEndOfParagraph();
			if(nextParagraph) {
                int paragraphCount = getParseFinishData().getParagraphCountInBlock(endPosition.getBlockIndex());
                if(endPosition.getParagraphIndex() + 1 >= paragraphCount) {
                    int blockCount = getParseFinishData().getBlockCount();
                    if(endPosition.getBlockIndex() + 1 >= blockCount) {
                        return;
                    }
                    endPosition.setBlockIndex(endPosition.getBlockIndex() + 1);
                    endPosition.setParagraphIndex(0);
                }
                else {
                    endPosition.setParagraphIndex(endPosition.getParagraphIndex() + 1);
                }

			}
			// The element index is zeroed before the lookup so the service found is for the new
			// paragraph, and zeroed again after binding the service so the next pass starts at its
			// first element.
			endPosition.setElementIndex(0);
            TextParagraphService service = abstractReadService.getTextParagraphService(endPosition);
            endPosition.setTextParagraphService(service);
			endPosition.setElementIndex(0);

		} while(!isPageOver(pageEndNumber,endPosition));

	}

	/**
	 * Builds one line starting at lineStartElementIndex. X values are relative to the reading area
	 * (0 to readWidth), while Y values are absolute, starting from leftY plus lineSpace. A null
	 * paragraphStyleElement, or one without a textStyle, lays the line out with no paragraph style.
	 */
	private TextLine processTextLineInternal(int leftY, TextPage textPage, TextParagraphService textParagraphService, ElementPosition pageEnd, int lineStartElementIndex,
                TextStyleElement paragraphStyleElement, ReadAreaConfig readAreaConfig, int pageIndex)
	{
		// The first half of the line spacing goes above the line; topY records the position after
		// it.
		leftY += readAreaConfig.lineSpace;
		// TextLine comes from a pool, so clear is required to drop areas and flags left by an
		// earlier use.
		TextLine textLine = TextLine.obtain();
		textLine.clear();
		
		textLine.setTextParagraphService(textParagraphService);
		int elementIndex = lineStartElementIndex;
		
		int startX =  0;
		int overWidth = readAreaConfig.readWidth;


		int newHeight = 0;
		int wordWidth = 0;
		int paragraphElementCount = textParagraphService.getParagraphElementCount();
		
		TextStyle textStyle = paragraphStyleElement != null ? paragraphStyleElement.textStyle : null;
		// getFontSize returns 40 for a null style, so the config text size is used only when a
		// style's font size resolves to 0.
		int paragraphFontSize = getFontSize(textStyle);
		if(paragraphFontSize == 0)
		{
			paragraphFontSize = readAreaConfig.textSize;
		}
        int lineSpace = 0;
		if(textStyle != null)
		{
			textLine.backgroundColor = textStyle.backgroundColor;

			// Any line height above the font size is split evenly above and below. For example,
			// font 40 and line height 60 leave a space of 20, so 10 goes above here and 10 is
			// added to bottomY at the end.
			if(textStyle.lineHeight != null)
			{
                int lineHeight = getAttributeValue(textStyle.lineHeight, paragraphFontSize);
				if(lineHeight > paragraphFontSize)
				{
					int space = lineHeight - paragraphFontSize;
					lineSpace  = space / 2;
				}
			}
		}

		textLine.topY = leftY;
		int marginTop = 0;
		// A line starting at element 0, 1 or 2 is treated as the paragraph's first line, which
		// gets the indent and top margin.
		if((lineStartElementIndex == 0 || lineStartElementIndex == 1 || lineStartElementIndex == 2) &&
				paragraphStyleElement != null && textStyle != null) {

				// The indent value only switches the indent on; its width is always two font sizes
				// plus two word spaces. With font 40 and wordSpace 4, both startX and the
				// remaining width shift by 88.
				int textIndent = getAttributeValue(textStyle.textIndent, paragraphFontSize);
				if(textIndent != 0)
				{
					startX += (paragraphFontSize * 2) + (readAreaConfig.wordSpace * 2);
					overWidth -=(paragraphFontSize * 2) + (readAreaConfig.wordSpace * 2);
				}
				marginTop = getAttributeValue(textStyle.marginTop,paragraphFontSize);
			 int marginBottom = 0;
				boolean isBR = false;
				TextElement firstElement = textParagraphService.getElement(0);
				if(firstElement instanceof TextControlElement)
				{
					TextControlElement controlElement = (TextControlElement) firstElement;
					if(controlElement.type == 8)
					{
						isBR = true;
					}
				}
				// When the paragraph's first element is a control of type 8, the top margin is
				// skipped; marginBottom here is 0, so leftY does not change.
				if(isBR) {
					leftY -= marginBottom;
				}
				else {
					leftY += marginTop;
				}
		}
		// The left margin moves the start of every line in the paragraph, not only the first.
		int margnLeft = textStyle != null ? getAttributeValue(textStyle.marginLeft, paragraphFontSize) : 0;
		leftY += lineSpace;
		textLine.realTopY = leftY;
		startX += margnLeft;
		overWidth -= margnLeft;
		// The line height starts at the paragraph font size and grows with larger words or images
		// through Math.max.
		newHeight = paragraphFontSize;
		int chineseWordCount = 0;

		boolean isStart = true;
        if (TestPageIndex == pageIndex &&  rowIndex > debugRowIndex)
        {
            int lineHeight = readAreaConfig.readHeight - leftY - readAreaConfig.upDownSpace;
            Log.d("tps", " line start height : " + lineHeight);
        }
		// This aliases the line's own list, so each add places the area directly into the
		// TextLine.
		List<ElementArea> elementAreaList = textLine.textElementAreaList;
		do
		{
			// When the element reaches the page end inside this paragraph, the line always stops
			// here. The hyphen step below runs only when less than three font sizes of width
			// remain.
			if(pageEnd.getBlockIndex() == textParagraphService.blockIndex) {
				if(pageEnd.getParagraphIndex() == textParagraphService.paragraphIndex) {
					int pageEndElementIndex = pageEnd.getElementIndex();
					if(pageEndElementIndex == elementIndex)
					{
						// last line of the page: append a hyphen when an english word is split here
						if(startX + paragraphFontSize * 3 > readAreaConfig.readWidth)
						{
							textLine.chineseWordCount = chineseWordCount;
							textLine.isFull = true;
							TextWordElement nextTextWordElement = null;

							// Finds the first word at or after the page end; without one, or with
							// an empty line, no hyphen is added.
							for( int tempIndex = elementIndex; tempIndex < paragraphElementCount; tempIndex++) {
								TextElement textElement = textParagraphService.getElement(tempIndex);
								if(textElement instanceof TextWordElement) {
									nextTextWordElement = (TextWordElement) textElement;
									break;
								}
							}
							if(nextTextWordElement == null) {
									break;
							}
							int size = elementAreaList.size();
							if(size == 0) {
								break;
							}
							boolean isChinese = false;
							ElementArea lastArea = elementAreaList.get(size - 1);
							byte []  wordData = nextTextWordElement.wordBytes;
							// A word of three or more bytes counts as Chinese here, which
							// suppresses the hyphen.
							if (wordData.length  < 3) {
							}
							else {
								isChinese = true;
							}
							boolean isTextWord = lastArea.textElement instanceof TextWordElement;
							if(!isTextWord){
								break;
							}
							TextWordElement  lastElement = (TextWordElement)lastArea.textElement;

							// The hyphen is added only between two non-Chinese words, when neither
							// is a space, comma or period. It is measured with the last word's
							// font size and placed right after that word's XEnd.
							if(!isChinese && !lastArea.isChinese && !" ".equals(lastElement.strElement) && !" ".equals(nextTextWordElement.strElement)
									&& !",".equals(lastElement.strElement) && !",".equals(nextTextWordElement.strElement)
									&& !".".equals(lastElement.strElement) && !".".equals(nextTextWordElement.strElement)
									) {
								ElementArea area = ElementArea.obtain();
								TextWordElement wordElement = TextWordElement.obtain();
								wordElement.init("-", null, lastElement.textStyleElement);
								int fontsize = styleService.getValueBySizeUnit(lastElement.textStyleElement.textStyle.fontSize, readAreaConfig.textSize);
								int xStart = lastArea.XEnd;
								int xEnd = xStart + getCharWidth(fontsize, wordElement.strElement);
								area.setElementAreaValue(lastElement.textStyleElement.textStyle, textParagraphService.blockIndex, textParagraphService.paragraphIndex,
										elementIndex, wordElement, xStart, xEnd, leftY, leftY + newHeight, 0);
								area.isChinese = false;
								elementAreaList.add(area);
							}
						}
						 break;
					}
				}
			}
			TextElement element = textParagraphService.getElement(elementIndex);
			if(element instanceof TextImageElement)
			{
				TextImageElement imageElement = (TextImageElement) element;
                // Fills the shared imageSize field with the thumbnail's size.
                getParseFinishData().getImageThumbnailSize(imageElement.blockIndex, imageElement.imageIndex, imageSize);
				if(imageSize == null) {
					textLine.nextTexLineStartElementIndex = ++elementIndex;
					textLine.bottomY = leftY + newHeight;
					return textLine;
				}


				// only stays true when the paragraph holds no word element at all, whatever the
				// position of the image.
				boolean only = true;

				int elementCountTemp = textParagraphService.getParagraphElementCount();
				for(int index = 0; index < elementCountTemp; index++)
				{
					TextElement tempElement = textParagraphService.getElement(index);
					if(tempElement instanceof TextWordElement ) {
						only = false;
						break;
					}
				}

				int bitmapW = imageSize.width;
				int bitmapH = imageSize.height;

				ElementArea area = ElementArea.obtain();
				area.clear();
				// On the first line of the page the top margin is removed again, so the image
				// starts at the line's top.
				if(only){
					// paragraph holds only images: center the image on its own line
					if(textPage.textLineList.size() == 0) {
						leftY -= marginTop;
					}
					// Centered within the reading width using the thumbnail's size, not any styled
					// size. For example, readWidth 1000 and an image 600 wide give left 200.
					int left =  (readAreaConfig.readWidth - imageSize.width) / 2;

					area.setElementAreaValue(null, textParagraphService.blockIndex, textParagraphService.paragraphIndex,
                            elementIndex, imageElement, left, left + bitmapW, leftY, leftY + bitmapH, 0);

					textLine.nextTexLineStartElementIndex = ++elementIndex;
					elementAreaList.add(area);
					textLine.bottomY = leftY + imageSize.height;
                    return textLine;
				}
				// A styled width or height is resolved against the paragraph font size and never
				// goes below it. A missing dimension copies the other, so width 20 with font 40
				// and no height becomes a 40 by 40 box.
				TextStyleElement textStyleElement = imageElement.textStyleElement;
				if(textStyleElement != null && textStyleElement.textStyle != null)
				{
					TextStyle.Size width = textStyleElement.textStyle.width;
					TextStyle.Size height = textStyleElement.textStyle.heigt;
					if (width != null) {
						bitmapW = getAttributeValue(width, paragraphFontSize);
						if(bitmapW < paragraphFontSize) {
							bitmapW  = paragraphFontSize;
						}
						if (height == null) {
							bitmapH = bitmapW;
						}
					}
					if (height != null) {
						bitmapH = getAttributeValue(height, paragraphFontSize);
						if(bitmapH < paragraphFontSize) {
							bitmapH = paragraphFontSize;
						}
						if (width == null) {
							bitmapW = bitmapH;
						}
					}
					if(bitmapH < paragraphFontSize) {
						bitmapH = paragraphFontSize;
					}
				}
				// An image that does not fit ends the line without being consumed, so it starts
				// the next line. On an empty line it is placed anyway, as no line would fit it.
				if(startX + bitmapW >= readAreaConfig.readWidth && elementAreaList.size() > 0) {
					textLine.isFull = true;
					textLine.chineseWordCount = chineseWordCount;
					break;
				}
				area.setElementAreaValue(null, textParagraphService.blockIndex, textParagraphService.paragraphIndex,
                        elementIndex, imageElement, startX, startX + bitmapW, leftY, leftY + bitmapH, 0);

				elementAreaList.add(area);
				startX += bitmapW;
				// A tall image raises the line height, which also stretches later word areas on
				// the same line.
				newHeight = Math.max(newHeight, bitmapH);
				textLine.bottomY = leftY + newHeight;
			}
			else if(element instanceof TextControlElement)
			{
				
			}
			else if(element instanceof TextWordElement)
			{
				// This dereferences textStyleElement.textStyle, so every word element needs a
				// style element that holds a style.
				TextWordElement textWordElement = (TextWordElement) element;
			 	TextStyle.VerticalAlign verticalAlign = textWordElement.textStyleElement.textStyle.verticalAlign;
                int textSize = styleService.getValueBySizeUnit(textWordElement.textStyleElement.textStyle.fontSize, readAreaConfig.textSize);
				if(textSize == 0)
				{
					textSize = paragraphFontSize;
				}
				int Y = leftY;
				// Superscript and subscript both move up by half the paragraph font size, for
				// example 20 px for font 40.
				if(verticalAlign == TextStyle.VerticalAlign.Super || verticalAlign == TextStyle.VerticalAlign.Sub)
				{
					Y -= (paragraphFontSize / 2);
				}

				boolean isChinese = false;
				byte []  wordData = textWordElement.wordBytes;
				// Words under three bytes are measured with the current typeface. A three-byte
				// sequence whose last two bytes have the high bit set gets the fixed width
				// textSize plus wordSpace and is counted for justification.
				if (wordData.length  < 3) {
                    wordWidth = getCharWidth(textSize, textWordElement.strElement);
				}
				else {
					// three-byte UTF-8 sequence: treat as a full-width character
					if ((wordData[1] & 0x80) == 128  && (wordData[2] & 0x80) == 128 ) {
						wordWidth = textSize + readAreaConfig.wordSpace;
						chineseWordCount++;
						isChinese = true;
					}
					else {
						Log.d("tps","************found 4 bytes word ************");
					}
				}
				overWidth -= wordWidth;
				newHeight = Math.max(newHeight, textSize);
                textLine.textMaxHeight = newHeight;
				textLine.bottomY = leftY + newHeight;
				
				// The overflowing word is not placed. The head handler runs first, then the tail
				// handler, then the English handler. Each one that succeeds sets
				// nextTexLineStartElementIndex, which is copied into elementIndex because that
				// field is set again from elementIndex after the loop.
				if(startX + wordWidth > readAreaConfig.readWidth)
				{
					
					textLine.isFull = true;
					textLine.chineseWordCount = chineseWordCount;
					boolean result = nextRowHeadHandler(elementIndex, textLine, textParagraphService, textPage);
					if(result) {
						if (TestPageIndex == pageIndex && rowIndex > debugRowIndex)
						{
							Log.d("tps"," nextRowHeadHandler ");
						}
						elementIndex = textLine.nextTexLineStartElementIndex;
					}
					boolean rowTailResult = false;
					if(!result) {
						if (TestPageIndex == pageIndex && rowIndex > debugRowIndex)
						{
							Log.d("tps"," result ");
						}
						rowTailResult = rowTailHandler(elementIndex, textLine, textPage);
						if(rowTailResult) {
							elementIndex = textLine.nextTexLineStartElementIndex;
						}
					}
					if(!result && !rowTailResult)
					{
						if (TestPageIndex == pageIndex && rowIndex > debugRowIndex)
						{
							Log.d("tps"," result == false && rowTailResult == false ");
						}
						boolean handled = englishTailHandler(textWordElement.strElement, startX, elementIndex, textLine,
								textParagraphService, textPage, pageIndex);
						if(handled) {
							elementIndex = textLine.nextTexLineStartElementIndex;
						}
					}
					break;
				}
				ElementArea area = ElementArea.obtain();
				area.clear();
				area.isChinese = isChinese;
				// Logged for every placed word, whatever the debug setting.
				Log.d("pageIndex37", textWordElement.strElement + " textSize = " + textSize + " wordWidth = " + wordWidth + " startX : " + startX);
				area.setElementAreaValue(textWordElement.textStyleElement.textStyle, textParagraphService.blockIndex, textParagraphService.paragraphIndex,
							elementIndex, element, startX, startX + wordWidth, Y, Y + newHeight,  0);
				 elementAreaList.add(area);
				 startX += wordWidth;
			}
			else
			{
				// Neither an image, a control nor a word: at the page end in this paragraph the
				// line stops, and it is marked full when less than one word plus a word space of
				// width remains.
				if(pageEnd.getParagraphIndex() == textParagraphService.paragraphIndex) {
					int pageEndElementIndex = pageEnd.getElementIndex();
					if(pageEndElementIndex == elementIndex)
					{
						if(startX + wordWidth + readAreaConfig.wordSpace >= readAreaConfig.readWidth)
						{
							textLine.isFull = true;
							textLine.chineseWordCount = chineseWordCount;
						}
						break;
					}
				}
			}
			// Reaching the paragraph's element count also ends the line.
			elementIndex++;
			if(elementIndex >= paragraphElementCount) {
				break;
			}

		} while(true);
		// A line with no word or image has bottomY still 0, so it gets one paragraph font size of
		// height.
		if(textLine.bottomY == 0) {
			textLine.bottomY = leftY + paragraphFontSize;
		}
		// realBottomY excludes the lower half of the line spacing and any bottom margin, which are
		// added next.
		textLine.realBottomY = textLine.bottomY;
		textLine.bottomY += lineSpace;
		// The bottom margin is added only when this line ends the paragraph.
		if(elementIndex >= paragraphElementCount) {
			if(textStyle != null) {
                int marginBottom = getAttributeValue(textStyle.marginBottom, paragraphFontSize);
				textLine.bottomY += marginBottom;
			}
		}

		List<ElementArea> list = elementAreaList;
        int width = readAreaConfig.readWidth;
		// Centering packs the areas side by side from (readWidth minus total width) / 2, which
		// drops any indent and margin offsets. For example, readWidth 1000 and a total of 400
		// start the line at 300.
		if(paragraphStyleElement != null && paragraphStyleElement.textStyle != null)
		{
			if(paragraphStyleElement.textStyle.myAlignmentType == TextStyle.TextAlignment.ALIGN_CENTER) {
				int textLineWidth = 0;
				for(int i = 0; i < list.size(); i++) {
					ElementArea ea = list.get(i);
					textLineWidth += (ea.XEnd - ea.XStart);
				}
				startX = (width - textLineWidth) / 2;
				for(int i = 0; i < list.size(); i++) {
					ElementArea ea = list.get(i);
					int w = ea.XEnd - ea.XStart;
					ea.XStart = startX;
					ea.XEnd = startX + w;
					startX = ea.XEnd;
				}
			}
			// Right alignment is only flagged here; arrangeTextPage moves the areas once the
			// screen width and margins are applied.
			if(paragraphStyleElement.textStyle.myAlignmentType == TextStyle.TextAlignment.ALIGN_RIGHT) {
				textLine.textAlignment = TextStyle.TextAlignment.ALIGN_RIGHT;
			}
		}
		textLine.nextTexLineStartElementIndex = elementIndex;

		return textLine;
	}
	/**
	 * The typeface is read and set on the shared measurer on every call, so a font change takes
	 * effect on the next measurement.
	 */
	private int getCharWidth(int textSize, String data)
	{
		Typeface typeface = abstractReadService.getCurrentTypeFace();
		measureTextService.setTypeface(typeface);
		int width = measureTextService.measure(textSize, data);
		return width;
	}
	/**
	 * Returns false when the line holds fewer than two areas. elementIndex is a local copy, so the
	 * result reaches the caller only through textLine.nextTexLineStartElementIndex. Returns true
	 * when the last one or two areas were moved to the next line.
	 */
	boolean rowTailHandler(Integer elementIndex, TextLine textLine, TextPage page)
	{

		List<ElementArea>  elementAreaList = textLine.textElementAreaList;
		int size = elementAreaList.size();
		if(size < 2) {
			return false;
		}
		// elementIndex is the overflowing element. Removing the last area moves the restart back
		// one element, for example from 12 to 11, and removing a second tail area moves it to 10.
		ElementArea elementAreaFirst = elementAreaList.get(size - 1);
		ElementArea elementAreaSecond = elementAreaList.get(size - 2);
		boolean isTextWord = elementAreaFirst.textElement instanceof TextWordElement;
		if(!isTextWord){
			return false;
		}
		TextWordElement textWordElement =  (TextWordElement)elementAreaFirst.textElement;
		String word = textWordElement.strElement;
		boolean isTail = this.isTail(word);
		if(isTail) {
			// a character that must not end a line moves to the next line
			elementAreaList.remove(elementAreaFirst);
			elementIndex--;
			boolean isTextElementSecond = elementAreaSecond.textElement instanceof TextWordElement;
			if(isTextElementSecond) {

				textWordElement =  (TextWordElement)elementAreaSecond.textElement;
				word = textWordElement.strElement;
				boolean result = this.isTail(word);
				if(result) {
					elementAreaList.remove(elementAreaSecond);
					elementIndex--;
				}
			}
			textLine.nextTexLineStartElementIndex = elementIndex;
		}
		return isTail;
	
	}
	
	
	/**
	 * Called only from the word branch, so the cast holds. It needs at least one area on the line,
	 * because its last area's XEnd is where the pulled word starts.
	 */
	private boolean nextRowHeadHandler(Integer elementIndex, TextLine textLine, TextParagraphService textParagraphService,
                                       TextPage page)
	{
		TextElement element = textParagraphService.getElement(elementIndex);
		TextWordElement textWordElement =  (TextWordElement)element;
		boolean result = isHead(textWordElement.strElement);
		if(!result) {
			return result;
		}

		TextWordElement secondTextWordElement = null;
		// Only one following character is checked, so at most two head characters are pulled onto
		// the line.
		if((elementIndex + 1) < textParagraphService.getParagraphElementCount())
		{
			element = textParagraphService.getElement(elementIndex + 1);
			if(element instanceof TextWordElement) {
				TextWordElement nextWordElement =  (TextWordElement)element;
				boolean isHeadChar = isHead(nextWordElement.strElement);
				if(isHeadChar) {
					secondTextWordElement = nextWordElement;
				}
			}
		}

		List<ElementArea> elementAreaList = textLine.textElementAreaList;
		ElementArea elementArea = elementAreaList.get(elementAreaList.size() - 1);

		// characters that must not start a line are pulled back onto this line
		elementArea = makeElementAreaToTextLine(elementArea.XEnd, elementIndex++ , textWordElement, textLine, textParagraphService);
		if(secondTextWordElement != null) {
			if(secondTextWordElement.textStyleElement == null) {
				Log.d(TAG, "tps");
			}
			if(secondTextWordElement.textStyleElement.textStyle == null) {
				Log.d(TAG, "tps");
			}
			elementArea = makeElementAreaToTextLine(elementArea.XEnd, elementIndex++ , secondTextWordElement, textLine, textParagraphService);
		}
		textLine.nextTexLineStartElementIndex = elementIndex;
		return true;
	}

	/**
	 * Decides where an overflowing word breaks and returns true once nextTexLineStartElementIndex
	 * is set. It reads up to the last five areas, and returns false when fewer than four areas end
	 * the line or one of the last four is not a word.
	 */
	boolean englishTailHandler(String word, int startX, Integer elementIndex,
		TextLine textLine, TextParagraphService textParagraphService, TextPage page, int pageNumber) {

		// A space that overflows is dropped, and the next line starts after it.
		if(" ".equals(word) || " ".equals(word)) {
			textLine.nextTexLineStartElementIndex = ++elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA ");
			}
			return true;
		}
		int paragraphElementCount = textParagraphService.getParagraphElementCount();
		// When the overflowing word is the paragraph's last element, it simply wraps to the next
		// line.
		if(paragraphElementCount == (elementIndex + 1)) {
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " AAAAAAAAAAAAAAAAAAAAYYYYYYYYYYYYYYYYYYY ");
			}
			textLine.nextTexLineStartElementIndex = elementIndex;
			return true;
		}
		// getBytes uses the platform charset (UTF-8 on Android), so a three-byte word is one CJK
		// character, which wraps alone.
		if (word.getBytes().length == 3) {
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " AAAAAAAAAAAAAAAAAAXXXXXXXXXXXXXXXXXXXXX ");
			}
			textLine.nextTexLineStartElementIndex = elementIndex;
			return true;
		}
		List<ElementArea>  elementAreaList = textLine.textElementAreaList;
		int size = elementAreaList.size();
		ElementArea elementAreaFirst = elementAreaList.get(size - 1);
		if(elementAreaFirst.isChinese && word.getBytes().length < 3) {
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " AAAAAAAAAAAAAAAAAAYYYYYYYYYYYYYYYYYYYYY  ");
			}
			textLine.nextTexLineStartElementIndex = elementIndex;
			return true;
		}

		// look back over the last few areas for a chinese/english boundary to break at
		List<ElementArea> tempList = new ArrayList<ElementArea>();
        int index = size - 1;
        int eIndex = 1;
        int finalIndex = Math.max(size - 5, 0);
        while(index > finalIndex) {
        	ElementArea leftArea = elementAreaList.get(index - 1);
            ElementArea rightArea = elementAreaList.get(index);
            tempList.add(rightArea);
            if(leftArea.isChinese && !rightArea.isChinese) {
				elementIndex -= eIndex;
				textLine.nextTexLineStartElementIndex = elementIndex;
				elementAreaList.removeAll(tempList);
				tempList.clear();
				if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
				{
					Log.d("tps", " BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB ");
				}
				return true;
			}
			// The left area is added too, so a later match also removes it; areas added twice are
			// harmless because removeAll removes by membership.
			tempList.add(leftArea);
            index--;
            eIndex++;
		}

		// The rules below read the last four areas as words.
		for(int i = size - 4; i < size; i++) {
			if(i < 0 || !(elementAreaList.get(i).textElement instanceof TextWordElement)) {
				return false;
			}
		}
		ElementArea elementAreaSecond = elementAreaList.get(size - 2);
		ElementArea elementAreaThree= elementAreaList.get(size - 3);
		ElementArea elementAreaFour = elementAreaList.get(size - 4);
		TextWordElement firstWordElement =  (TextWordElement)elementAreaFirst.textElement;
		TextWordElement secondWordElement =  (TextWordElement)elementAreaSecond.textElement;
		TextWordElement threeWordElement =  (TextWordElement)elementAreaThree.textElement;
		TextWordElement fourWordElement =  (TextWordElement)elementAreaFour.textElement;

		// Checks the last four areas from the end. A head character is kept on the line, while a
		// space is removed, and the areas after it are removed too. The restart moves back by one
		// less than the areas checked, so a removed space is not laid out again.
		boolean isPunctuation = isHead(firstWordElement.strElement);
		if(isPunctuation || " ".equals(firstWordElement.strElement) || " ".equals(firstWordElement.strElement)) {

			if(!isPunctuation) {
				elementAreaList.remove(elementAreaFirst);
			}
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " CCCCCCCCCCCCCCCCCCCCCC ");
			}
			textLine.nextTexLineStartElementIndex = elementIndex;
			return true;
		}

		isPunctuation = isHead(secondWordElement.strElement);
		if(isPunctuation || " ".equals(secondWordElement.strElement) || " ".equals(secondWordElement.strElement)) {
			if(!isPunctuation) {
				elementAreaList.remove(elementAreaSecond);
			}
			elementAreaList.remove(elementAreaFirst);
			elementIndex--;
			textLine.nextTexLineStartElementIndex = elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " DDDDDDDDDDDDDDDDDDDDDDDDDDDDDD ");
			}
			return true;
	  	}
		isPunctuation = isHead(threeWordElement.strElement);
		if(isPunctuation || " ".equals(threeWordElement.strElement) || " ".equals(threeWordElement.strElement)) {
			if(!isPunctuation) {
				elementAreaList.remove(elementAreaThree);
			}
			elementAreaList.remove(elementAreaSecond);
			elementAreaList.remove(elementAreaFirst);
			elementIndex -= 2;
			textLine.nextTexLineStartElementIndex = elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " EEEEEEEEEEEEEEEEEEEEEEEEEEE ");
			}
			return true;
		}

		isPunctuation = isHead(fourWordElement.strElement);
		if(isPunctuation || " ".equals(fourWordElement.strElement) || " ".equals(fourWordElement.strElement)) {
			if(!isPunctuation) {
				elementAreaList.remove(elementAreaFour);
			}
			elementAreaList.remove(elementAreaThree);
			elementAreaList.remove(elementAreaSecond);
			elementAreaList.remove(elementAreaFirst);
			elementIndex -= 3;
			textLine.nextTexLineStartElementIndex = elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " FFFFFFFFFFFFFFFFFFFFFFFFFFFF ");
			}
			return true;
		}
		// The rest runs only for a one-byte overflowing word; otherwise the caller falls back to
		// wrapping the whole word.
		if(word.getBytes().length != 1) {
			return false;
		}

		// A copy of the overflowing word takes the last area's style and hyperlink, and the gap
		// between the last two areas is reused as spacing for any words appended after it.
		TextStyleElement textStyleElement =  ((TextWordElement)elementAreaFirst.textElement).textStyleElement;
		
		TextWordElement textWordElementLast = TextWordElement.obtain();
		textWordElementLast.clear();
		textWordElementLast.init(word, ((TextWordElement)elementAreaFirst.textElement).hyperlink, textStyleElement);
		int wodSpace = elementAreaFirst.XStart - elementAreaSecond.XEnd;
		startX += wodSpace;
		// When the overflowing word ends the paragraph, it is appended past the line width so no
		// line holds it alone.
		if((elementIndex + 1 ) >= paragraphElementCount)
		{
			makeElementAreaToTextLine(startX, elementIndex, textWordElementLast, textLine, textParagraphService);
			textLine.nextTexLineStartElementIndex = ++elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " GGGGGGGGGGGGGGGGGGGGGGGGGGGGGG ");
			}
			return true;
		}
		TextElement element = textParagraphService.getElement(elementIndex + 1);
		if(!(element instanceof TextWordElement)) {
			textLine.nextTexLineStartElementIndex = elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz ");
			}
			return true;
		}
		TextWordElement  nextElementFirst = (TextWordElement)element;
		// When only the overflowing word and one more word remain, both are appended and the
		// paragraph ends on this line.
		if((elementIndex + 2) >= paragraphElementCount)
		{
			ElementArea elementArea = makeElementAreaToTextLine(startX, elementIndex, textWordElementLast, textLine, textParagraphService);
			elementArea = makeElementAreaToTextLine(elementArea.XEnd + wodSpace, elementIndex + 1, nextElementFirst, textLine, textParagraphService);
			textLine.nextTexLineStartElementIndex = elementIndex + 2;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " HHHHHHHHHHHHHHHHHHHHHHHHH ");
			}
			return true;
		} 
		element = textParagraphService.getElement(elementIndex + 2);
		if(!(element instanceof TextWordElement)) {
			textLine.nextTexLineStartElementIndex = elementIndex + 1;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " yyyyyyyyyyyyyyyyyyyyyyyyyyyy ");
			}
			return true;
		}
		TextWordElement  nextElementSecond  = (TextWordElement)element;
		// When exactly three words remain, all are appended, each spaced by the same gap.
		if((elementIndex + 3) >= paragraphElementCount)
		{
			
			ElementArea elementArea = makeElementAreaToTextLine(startX, elementIndex, textWordElementLast, textLine, textParagraphService);
			
			elementArea = makeElementAreaToTextLine(elementArea.XEnd + wodSpace, elementIndex + 1, nextElementFirst, textLine, textParagraphService);
			elementArea = makeElementAreaToTextLine(elementArea.XEnd + wodSpace, elementIndex + 2, nextElementSecond, textLine, textParagraphService);
			
			textLine.nextTexLineStartElementIndex = elementIndex + 3;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII ");
			}
			return true;
		}
		// When a space follows, the word is appended and the next line starts after the space, two
		// elements on.
		if(" ".equals(nextElementFirst.strElement) || " ".equals(nextElementFirst.strElement)) {
			makeElementAreaToTextLine(startX, elementIndex++, textWordElementLast, textLine, textParagraphService);
			textLine.nextTexLineStartElementIndex = ++elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " JJJJJJJJJJJJJJJJJJJJJJJJJJJJJ ");
			}
			return true;
		}
		byte[] wordByte = nextElementFirst.strElement.getBytes();
		if(wordByte.length == 3) {
			makeElementAreaToTextLine(startX, elementIndex, textWordElementLast, textLine, textParagraphService);
			textLine.nextTexLineStartElementIndex = elementIndex;
			if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
			{
				Log.d("tps", " KKKKKKKKKKKKKKKKKKKKKKKKKKK ");
			}
			return true;
		}
		
		// The last area is swapped for a word separator at the same XStart, and the next line
		// starts one element back, at the element of the removed area.
		elementIndex--;
		textLine.nextTexLineStartElementIndex = elementIndex;
		TextWordElement wordSep = TextWordElement.makeWordSep(textStyleElement);
		makeElementAreaToTextLine(elementAreaFirst.XStart, elementIndex, wordSep, textLine, textParagraphService);
		elementAreaList.remove(elementAreaFirst);
		if (TestPageIndex == pageNumber &&  rowIndex > debugRowIndex)
		{
			Log.d("tps", " PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP ");
		}
		return true;

	}
	
	/**
	 * Places a word at startX on the line's realTopY, so vertical alignment is not applied. A
	 * three-byte word gets width textSize, without the word space the main loop adds. Each call
	 * raises the line's textMaxHeight and Chinese count as needed.
	 */
	private ElementArea makeElementAreaToTextLine(int startX, int elementIndex, TextWordElement textWordElement, TextLine textLine, TextParagraphService textParagraphService)
	{
		List<ElementArea> elementAreaList = textLine.textElementAreaList;
		int Y = textLine.realTopY;
		if(textWordElement == null) {
			Log.d("tps", "tps");
		}
		// The null checks only log; the word and its style are still dereferenced, so both must be
		// non-null.
		if(textWordElement.textStyleElement == null) {
			Log.d("tps", "tps");
		}
		if(textWordElement.textStyleElement.textStyle == null) {
			Log.d("tps", "tps");
		}
		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		int textSize = styleService.getValueBySizeUnit(textWordElement.textStyleElement.textStyle.fontSize, readAreaConfig.textSize);
		ElementArea area = ElementArea.obtain();

		area.clear();
		byte[] wordByte = textWordElement.wordBytes;
		area.isChinese = wordByte.length == 3;
		int wordWidth = 0;
		if(area.isChinese) {
			wordWidth = textSize;
			textLine.chineseWordCount++;
		}
		else {
            wordWidth = getCharWidth(textSize, textWordElement.strElement);
		}
		textLine.textMaxHeight = Math.max(textLine.textMaxHeight, textSize);
			area.setElementAreaValue(textWordElement.textStyleElement.textStyle, textParagraphService.blockIndex, textParagraphService.paragraphIndex,
						elementIndex++, textWordElement, startX, startX + wordWidth, Y, Y + textLine.textMaxHeight, 0);
			elementAreaList.add(area);

		return area;
	}

    /**
     * The leftover is readWidth minus the last area's XEnd. It can be negative when handlers
     * placed words past the width, in which case mod is negative too and areas are pulled left.
     * Gaps are the Chinese count minus one plus the number of space-separated pieces minus one.
     */
    private void handWordSpace(int pageIndex, int chineseWordCount, TextLine textLine, ReadAreaConfig readAreaConfig) {
		int size = textLine.textElementAreaList.size();
		if(size <= 1) {
			return;
		}
		ElementArea area = textLine.textElementAreaList.get( size - 1);
		int lineRemainder = readAreaConfig.readWidth - area.XEnd;
		int needCount = 0;
		if(textLine.chineseWordCount != 0) {
			needCount = textLine.chineseWordCount - 1;
		}
		String text = textLine.getText();
		// split drops trailing empty strings, so spaces at the end of the line add no gaps.
		String [] array = text.split(" ");
		if(array.length != 0) {
			needCount += array.length - 1;
		}

		if(needCount == 0) {
			return;
		}
		// spread the remaining width over the gaps between words
		int value = lineRemainder / needCount;
		int mod = lineRemainder % needCount ;
		int extraPixels = 0;
		int gapCount = 0;
		for(ElementArea ea : textLine.textElementAreaList) {
			// A space opens its gap before it moves, so the space itself shifts, while a Chinese
			// character opens its gap after it moves, so the element that follows it shifts.
			if(ea.textElement instanceof  TextWordElement) {
					TextWordElement wordElement = (TextWordElement) ea.textElement;
					if( " ".equals(wordElement.strElement) && !ea.isChinese) {
						gapCount++;
						extraPixels++;
						if(extraPixels > Math.abs(mod) ){
							extraPixels = Math.abs(mod);
						}
					}
			}
			int signedExtra = extraPixels;
			if(mod < 0) {
				signedExtra = -extraPixels;
			}
			ea.XStart += gapCount * value + signedExtra;
			ea.XEnd += gapCount * value  + signedExtra;
			if(ea.isChinese)
			{
				gapCount++;
				extraPixels++;
				if(extraPixels > Math.abs(mod) ) {
					extraPixels = Math.abs(mod);
				}
			}
		}

	}
	/**
	 * A null size, or one that is 0 or negative, gives 0; otherwise it is resolved by StyleService
	 * against fontSize.
	 */
	private int getAttributeValue(TextStyle.Size size, int fontSize)
	{ 
		if(size != null && size.size > 0.0f)
		{
            return styleService.getValueBySizeUnit(size, fontSize);
    	}
		return 0;
	}
	
	/**
	 * A null style gives the fixed size 40 instead of the configured text size.
	 */
	private int getFontSize(TextStyle textStyle)
	{
		if(textStyle == null)
		{
            return 40;
		}
		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		int textSize = styleService.getValueBySizeUnit(textStyle.fontSize, readAreaConfig.textSize);
		return textSize;
	}
	
	/**
	 * Skips one leading control element and returns a style element found at index 0 or 1, or
	 * null. This calls getElement(0) without checking that the paragraph has elements.
	 */
	private TextStyleElement parserDataForStyle(TextParagraphService service)
	{
		if(service == null)
		{
			return null;
		}
		TextControlElement textControlElement = null;
		TextStyleElement textStyleElement = null;
		int tempElementIndex = 0;
		TextElement element = service.getElement(tempElementIndex);
		if(element instanceof TextControlElement)
		{
			textControlElement = (TextControlElement)element;
			tempElementIndex++;
		}
		element = service.getElement(tempElementIndex);
		if(styleService.isStyleElement(element)) 
		{
			textStyleElement = (TextStyleElement) element;
		}
		return textStyleElement;
	}
	
	
	private void arrangeTextPage(TextPage textPage)
	{
		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		ArrayList<TextLine> textLineList = textPage.textLineList;
		int repairY = 0;
		int lineSize = textLineList.size();
		if(lineSize > 0) {
			TextLine textLineLast = textLineList.get(lineSize - 1);
			int expectY = readAreaConfig.upDownSpace + readAreaConfig.readHeight;
			if(textLineLast.bottomY < expectY) {
				float space = expectY - textLineLast.bottomY;
					if(space <=200){
						float r = space / lineSize;
						if(r > 0.5 && r < 1.0f) {
							repairY = 1;
						}
						else {
							repairY = (int)r;
						}
					}

			}
		}
		int left = readAreaConfig.leftRigthSpace;
		// Every area also moves up by half the line spacing.
		int half= readAreaConfig.lineSpace / 2;
		for(int index = 0; index < lineSize; index++)
		{
			TextLine line = textLineList.get(index);
			List<ElementArea> textElementAreaList = line.textElementAreaList;
			int size = textElementAreaList.size();
			if(size == 0){
				continue;
			}

			// A line holding a single image is centered on the full screen width, not the reading
			// width, and gets no left margin.
			if(size == 1) {
				ElementArea elementArea = textElementAreaList.get(0);
				if(elementArea.textElement instanceof TextImageElement) {
					int wordWidth = elementArea.XEnd - elementArea.XStart;
					int left2 = (readAreaConfig.screenWidth - wordWidth) / 2;
					elementArea.XStart = left2;
					elementArea.XEnd = elementArea.XStart + wordWidth;
					elementArea.YStart += (repairY * index) - half;
					elementArea.YEnd += (repairY * index) - half;

					continue;
				}
			}
			// Moves the whole line so that its last area ends at screenWidth minus the side
			// margin.
			if(line.textAlignment == TextStyle.TextAlignment.ALIGN_RIGHT){
				Log.d("ALIGN_RIGHT", "textElementAreaList.size : " + size);
				for(ElementArea elementArea : textElementAreaList) {
					Log.d("ALIGN_RIGHT", "elementArea.XStart :  " + elementArea.XStart);

				}
				ElementArea endElementArea = textElementAreaList.get(size - 1);
				int space = readAreaConfig.screenWidth - endElementArea.XEnd - left;
				for(ElementArea elementArea : textElementAreaList) {
					elementArea.XStart += space;
					elementArea.XEnd += space;
					elementArea.YStart += (repairY * index) - half;
					elementArea.YEnd += (repairY * index) - half;
				}

				continue;
			}
			// Other lines only gain the side margin, turning reading-area X values into screen X
			// values.
			for(ElementArea elementArea : textElementAreaList) {
				elementArea.XStart += left;
				elementArea.XEnd += left;
				elementArea.YStart += (repairY * index) - half;
				elementArea.YEnd += (repairY * index) - half;
			}
		}
	}

	/**
	 * The page is over when the cursor's packed number equals the page end. At element 0, a page
	 * end whose number is exactly 2 above the cursor's also counts.
	 */
	private boolean isPageOver(Long pageEnd, ElementPosition endPosition)
	{
		if(pageEnd.longValue() == endPosition.currentNumber()) {
			return true;
		}
		if(endPosition.getElementIndex() == 0) {
			if(pageEnd.longValue() == endPosition.currentNumber() + 2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Exact string match against the read service's list of characters that must not end a line;
	 * an empty list matches nothing.
	 */
	private boolean isTail(String tailChar)
	{
		List<String> tailCharList = abstractReadService.getTailCharList();
		int size = tailCharList.size();
		for(int index = 0; index < size; index++)
		{
			String t = tailCharList.get(index);
			if(t.equals(tailChar)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Exact string match against the read service's list of characters that must not start a line;
	 * the English handler also uses it to find break points.
	 */
	private boolean isHead(String headChar)
	{
		List<String> headCharList = abstractReadService.getHeadCharList();
		int size = headCharList.size();
		for(int index = 0; index < size; index++)
		{
			String t = headCharList.get(index);
			if(t.equals(headChar))
			{
				return true;
			}
		}
		
		return false;
	}
}
