/*
 * Lays out one reader page. It takes a page index, looks up where that page and the next one
 * start, and turns the elements in between into TextLines of positioned ElementAreas inside the
 * given TextPage. buildTextLineToPage walks paragraph by paragraph and calls
 * processTextLineInternal once per line. When an element would overflow the line,
 * nextRowHeadHandler, rowTailHandler and englishTailHandler are tried in turn to pick the break
 * point. Full lines are then justified by space/handWordSpace. Last, arrangeTextPage spreads the
 * leftover height over the lines and shifts every area from text-area coordinates to screen
 * coordinates. Paragraphs come from the LRU cache, while widths, head/tail character lists and the
 * read-area config come from singletons; the row counters and the static TestPageIndex only steer
 * trace logging.
 */
package com.misaza.reader.service.text;

import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.image.ImageSizeService;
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
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;
import com.misaza.reader.service.text.style.StyleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An instance keeps its model and paragraph cache for its whole life. Each call to
 * preparePageByPageIndex appends lines to the TextPage passed in and resets the row counters
 * below, so the counters describe only the page most recently built.
 */
public class TextPageService {

    private final String TAG = "tps";
    /**
     * Read only to find the last paragraph when the last page has no following page position to
     * end at.
     */
    private TextModel textModel;

    /**
     * Maps a paragraph index to its TextParagraphService. A null result makes
     * preparePageByPageIndex stop early, leaving the page without lines.
     */
    private TextParagraphServiceLruCacheManager lruCache;
    /**
     * Defaults to true. It gates the cutoff and logging in buildTextLineToPage and the
     * null-position logs, while most per-line trace logs check only TestPageIndex and rowIndex.
     */
    private boolean debug = true;
    /**
     * Static, so setDebug on any instance changes it for all of them. Trace logging runs for the
     * page whose index equals this value; at -1 it matches only a page index of -1.
     */
    public static int TestPageIndex = -1;

    /**
     * Counts lines built on the current page and is reset to 0 at the start of each page; it is
     * compared with debugRowIndex to decide whether trace logs print.
     */
    private int rowIndex = 0;
    /**
     * Set to -1 for every page, so the check rowIndex > debugRowIndex holds for every row and all
     * trace logs of the test page print.
     */
    private int debugRowIndex;

    public TextPageService(TextModel textModel,
                           TextParagraphServiceLruCacheManager lruCache) {
        this.textModel = textModel;
        this.lruCache = lruCache;
    }

    /**
     * Returns -1 only when PageService has no start position for pageIndex. Every other path
     * returns 0, including the early exits when a start or end paragraph is missing from the
     * cache, where the page is left without lines. The TextPage is expected to arrive with empty
     * textLineList, because lines are only appended.
     */
    public int preparePageByPageIndex(TextPage textPage, int pageIndex) {

        // 获取位置信息
        PageService pageService = PageService.Instance();
        Position startPosition = pageService.getPage(pageIndex);
        // The page ends where the next page begins, so the end is taken as the start position of
        // pageIndex + 1.
        Position endEndPosition = pageService.getPage(pageIndex + 1);

        if (startPosition == null) {
            if (debug) {
                Log.d(TAG,
                        pageIndex + " " + "startPosition is null");
            }
            return -1;
        }

        // On the last page there is no following page, so the end becomes the last element of the
        // last paragraph. Example: 12 paragraphs and the last one has 30 elements, so the end is
        // paragraph 11, element 29.
        if (pageIndex + 1 == PageIndexService.getTotalPageNum()
                && endEndPosition == null) {
            int paragraphsCount = textModel.getParagraphsCount();
            if (paragraphsCount > 0) {
                TextParagraphService textParagraphService = lruCache.get(paragraphsCount - 1);
                endEndPosition = new ElementPosition(textParagraphService,
                        textParagraphService.getParagraphElementCount() - 1);

            }
        }

        // 设置开始位置
        TextParagraphService startTextParagraphService = lruCache.get(startPosition
                .getParagraphIndex());
        if (startTextParagraphService == null) {
            if (debug) {
                Log.d(TAG,
                        " pageIndex : " + pageIndex + " startPosition.getParagraphIndex(): " + startPosition.getParagraphIndex() + " " + "TextParagraphService is null");
            }
            return 0;
        }
        // The start is written into the page's existing wordPositionStart object rather than
        // replacing it, and it is bound to the cached paragraph so the position can later move
        // across paragraphs.
        ElementPosition elementPosition = new ElementPosition(
                startTextParagraphService, startPosition.getElementIndex());
        textPage.wordPositionStart.setPosition(elementPosition);

        // 设置结束位置
        TextParagraphService endTextParagraphService = lruCache.get(endEndPosition
                .getParagraphIndex());
        if (endTextParagraphService == null) {
            if (debug) {
                Log.d(TAG,
                        " pageIndex : " + pageIndex + " endPosition.getParagraphIndex(): " + endEndPosition.getParagraphIndex() + " " + "TextParagraphService is null");
            }
            return 0;
        }
        // This end position is later taken over by buildTextLineToPage as its moving cursor, so
        // after layout textWordPositionEnd holds where layout actually stopped rather than the
        // target read here.
        ElementPosition endPosition = new ElementPosition(
                endTextParagraphService, endEndPosition.getElementIndex());
        textPage.textWordPositionEnd.setPosition(endPosition);

        // 将内容写入页中
        prepareWillPaintPage(textPage, pageIndex);

        // 字符间距调整
        space(textPage.textLineList, textPage, pageIndex);

        // 预留空余空间
        arrangeTextPage(textPage);

        // The steps above must run in that order. space() measures each full line's leftover room
        // against readWidth, so it must see areas still in text-area coordinates, before
        // arrangeTextPage adds the side margin and the vertical offsets.
        return 0;
    }

    /**
     * Justifies only lines flagged isFull. A paragraph's last line and any line that ended early
     * keep their natural spacing. The count argument passed on is not read by handWordSpace, which
     * uses the line's own chineseWordCount.
     */
    void space(ArrayList<TextLine> pageTextLineList, TextPage textPage, int pageIndex) {

        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance()
                .getReadAreaConfig();

        int count = pageTextLineList.size();

        for (int i = 0; i < count; i++) {

            TextLine textLine = pageTextLineList.get(i);
            if (!textLine.isFull) {
                continue;
            }
            handWordSpace(pageIndex, textLine.chineseWordCount, textLine,
                    readAreaConfig);
        }
    }

    /**
     * The lock is on this instance and covers only line building; the justification and
     * arrangement steps in preparePageByPageIndex run outside it.
     */
    private synchronized void prepareWillPaintPage(TextPage textPage,
                                                   Integer pageIndex) {

        // 当Page有数据时往页面中写入数据
        buildTextLineToPage(textPage, textPage.wordPositionStart,
                textPage.textWordPositionEnd, pageIndex);
    }

    /**
     * 从开始位置起逐行排版，直到结束位置，将文本行写入 TextPage
     */
    private void buildTextLineToPage(TextPage textPage,
                                     ElementPosition startElementPosition,
                                     ElementPosition endElementPosition,
                                     Integer pageIndex) {
        // This copy keeps the page's target end, because endElementPosition is the page's own
        // textWordPositionEnd object. It is reset to the start and then used as the moving cursor,
        // so when this method returns it holds where layout actually stopped. pageEndNumber is the
        // target number that isPageOver compares the cursor against.
        ElementPosition pageEndPosition = new ElementPosition(endElementPosition);
        endElementPosition.setPosition(startElementPosition);
        Long pageEndNumber = pageEndPosition.currentNumber;
        // 判断是否最后一页
        if (endElementPosition.isEndOfParagraph() && !endElementPosition.nextParagraph()) {
            // The start already sits at the end of the last paragraph, so the page gets no lines.
            return;
        }

        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance()
                .getReadAreaConfig();
        // 离上边缘距离
        int upDownSpace = readAreaConfig.upDownSpace;
        // 阅读文字区域高度
        int heightOver = readAreaConfig.readHeight;
        // Never read after this assignment.
        Integer lastUnfullLineStartElementIndex = 0;

        int layOutElementStartIndex = 0;
        // Only labels lines in trace logs, and it is reset to 5 below, so the labels start at 5.
        int lineIndex = 0;
        if (TestPageIndex == pageIndex) {
            Log.d(TAG, TAG);
        }
        debugRowIndex = -1;
        rowIndex = 0;
        lineIndex = 5;
        // One pass per paragraph. It ends when the cursor reaches the target end, when the cursor
        // stops inside a paragraph, or when there is no next paragraph.
        for (; ; ) {
            // A line is laid out from the cursor's element index. On the first paragraph that is
            // the page's start element; on later ones it is wherever nextParagraph left the
            // cursor.
            layOutElementStartIndex = endElementPosition.getElementIndex();
            // Checked before any layout, so a page whose start equals its end gets no lines.
            if (isPageOver(pageEndNumber, endElementPosition)) {
                break;
            }

            // 段落对应的元素个数
            TextParagraphService textParagraphService = endElementPosition
                    .getTextParagraphService();

            int paragraphAmountElements = textParagraphService
                    .getParagraphElementCount();

            // The paragraph's style element (element 0, or element 1 after a leading control
            // element) gives font size, indent, margins and alignment for every line of this
            // paragraph.
            TextStyleElement tse = parserDataForStyle(textParagraphService);
            // Each iteration builds one line that starts where the previous line stopped, until
            // the paragraph's elements are used up or the page end is reached.
            while (layOutElementStartIndex < paragraphAmountElements) {

                // 排版当前一行
                TextLine textLine = processTextLineInternal(
                        upDownSpace, textPage, textParagraphService, pageEndPosition,
                        layOutElementStartIndex, tse, readAreaConfig, pageIndex);
                // Where the next line must start. The break handlers may set this before or after
                // the overflowing element, so elements can move back to the next line or be pulled
                // onto this one.
                layOutElementStartIndex = textLine.nextTexLineStartElementIndex;
                if (TestPageIndex == pageIndex) {
                    if (debug) {
                        if (rowIndex > debugRowIndex) {
                            // heightOver only feeds the trace log and does not affect layout.
                            heightOver -= textLine.bottomY - upDownSpace;
                            String lineText = textLine.getText();

                            Log.d(TAG, "pageIndex = " + pageIndex + " lineIndex :" + lineIndex++ + " heightOver = " + heightOver
                                    + " leftY = " + upDownSpace + "  " + lineText + "   paragraphIndex = " + textParagraphService.paragraphIndex + " elementIndex = " + layOutElementStartIndex);
                        }
                    }
                }
                rowIndex++;
                // The next line's top is this line's bottom. processTextLineInternal adds
                // lineSpace to it, so lines stack with that gap.
                upDownSpace = textLine.bottomY;

                // With debug on, a line whose bottom passes 2100 stops layout here. The method
                // logs the start and target positions and returns before this line is added or the
                // cursor moves. With debug off no such cutoff applies.
                if (upDownSpace > 2100 && debug) {
                    Log.d(TAG, " leftY > 2000 " + "info: pageIndex = " + pageIndex);
                    Log.d(TAG, " startParagraphIndex : " + startElementPosition.paragraphIndex + " startElementIndex : " + startElementPosition.elementIndex);
                    Log.d(TAG, " endParagraphIndex : " + pageEndPosition.paragraphIndex + " endElementIndex : " + pageEndPosition.elementIndex);
                    return;
                }

                // Moves the cursor within the current paragraph, so isPageOver compares the
                // position right after this line with the target.
                endElementPosition.moveTo(layOutElementStartIndex);
                // The line is added after the cursor moves, so a line that reaches the page end is
                // still kept on this page.
                textPage.textLineList.add(textLine);
                if (isPageOver(pageEndNumber, endElementPosition)) {
                    break;
                }
            }
            if (isPageOver(pageEndNumber, endElementPosition)) {
                break;
            }

            // 段尾时进入下一段，否则结束
            if (endElementPosition.isEndOfParagraph()) {
                // nextParagraph returns false when there is no further paragraph, which ends the
                // page at the end of the book.
                boolean isOver = endElementPosition.nextParagraph();
                if (!isOver) {
                    break;
                }
            } else {
                // The cursor is not at the paragraph's end after all its lines, so layout stops
                // here instead of jumping to the next paragraph and skipping the remaining
                // elements.
                break;
            }

            // Checked again after stepping into the next paragraph, because the target may be that
            // paragraph's first element (the element-0 case in isPageOver).
            if (isPageOver(pageEndNumber, endElementPosition)) {
                break;
            }

        }

    }

    /**
     * 换行操作
     *
     * @param topY           当前行顶端Y坐标
     * @param textParagraph  文本段
     * @param startIndex     段内开始填写的元素索引
     * @param tse            样式
     * @param readAreaConfig 文本设置
     * @return 当前被填满的新的文本行
     */
    private TextLine processTextLineInternal(int topY,
                                             TextPage textPage, TextParagraphService textParagraph,
                                             ElementPosition endElementPosition, int startIndex,
                                             TextStyleElement tse, ReadAreaConfig readAreaConfig, int pageIndex) {
        // Each line's top is lineSpace below the previous line's bottom. Example: previous bottom
        // 300 and lineSpace 20 give a top of 320.
        topY = topY + readAreaConfig.lineSpace;
        TextLine textLine = TextLine.obtain();
        // Cleared before it is filled, so nothing from whatever object obtain() returned carries
        // into this line.
        textLine.clear();
        textLine.setTextParagraphService(textParagraph);
        // Boxed Integer, so comparisons with the page end use intValue(); a plain == would compare
        // references.
        Integer currentElementIndex = startIndex;

        // leftX is the pen position measured from the left edge of the text area. Break checks
        // compare against readWidth, and arrangeTextPage later adds the screen side margin.
        int leftX = 0;
        int rightX = readAreaConfig.readWidth;
        int elementHeight = 0;
        int paragraphAmountElements = textParagraph
                .getParagraphElementCount();

        // 通过段处理一行
        TextStyle textStyle = tse.textStyle;

        // 获取字体大小
        int textSize = getFontSize(textStyle);
        // Half-leading. Example: lineHeight resolves to 60 with textSize 40, so addHeight is 10.
        // Text is drawn 10 lower, and bottomY gets another 10 after layout, so the line occupies
        // 60.
        int addHeight = 0;
        // 行高大于字体大小时，多出部分上下平分
        if (textStyle != null) {
            // The background colour comes only from the paragraph's style, whichever words follow.
            textLine.backgroundColor = textStyle.backgroundColor;
            if (textStyle.lineHeight != null) {
                int height = getAttributeValue(textStyle.lineHeight, textSize);
                if (height > textSize) {
                    addHeight = (height - textSize) / 2;
                }
            }
        }

        // 首行的前续距离
        textLine.topY = topY;

        // Kept outside the block so the full-width image branch can take it back off when the
        // image opens the page.
        int topMargin = 0;
        // Only a line that starts at element 0, 1 or 2 gets first-line treatment: the indent and
        // the spacing between paragraphs.
        if ((startIndex == 0 || startIndex == 1 || startIndex == 2)
                && tse != null && textStyle != null) {
            // 首行缩进处理
            int textIndentWidth = getAttributeValue(textStyle.textIndent,
                    textSize);
            // Only whether textIndent resolves to non-zero matters. The indent is always two
            // characters plus two word spaces. Example: textSize 40 and wordSpace 4 give 88 on the
            // left.
            if (textIndentWidth != 0) {
                leftX += textSize * 2 + readAreaConfig.wordSpace * 2;
                rightX -= (textSize * 2 + readAreaConfig.wordSpace * 2);
            }

            // 段前间距操作
            topMargin = getAttributeValue(textStyle.marginTop, textSize);
            // 段后间距处理
            TextParagraphService per = textParagraph.previous();
            int bottomMargin = 0;
            // Element 1 of the previous paragraph is read as its style element to get that
            // paragraph's bottom margin.
            if (per != null) {
                TextElement tmpTe = per.getElement(1);
                if (tmpTe != null && tmpTe instanceof TextStyleElement) {
                    TextStyleElement tmpTes = (TextStyleElement) tmpTe;
                    if (tmpTes.textStyle != null) {
                        bottomMargin = getAttributeValue(
                                tmpTes.textStyle.marginBottom, textSize);
                    }
                }
            }
            // When this paragraph opens with a control element of type 8, the line is pulled up by
            // the previous paragraph's bottom margin. Otherwise it is pushed down by this
            // paragraph's own top margin.
            boolean topControl = false;
            TextElement topTe = textParagraph.getElement(0);
            if (topTe instanceof TextControlElement
                    && ((TextControlElement) topTe).type == 8) {
                topControl = true;
            }
            if (topControl) {
                topY -= bottomMargin;
            } else {
                topY += topMargin;
            }

        }
        // 正式开始摆放
        int marginLeft = getAttributeValue(textStyle.marginLeft, textSize);
        // The glyph area starts below the half-leading, while topY keeps the line's outer top.
        int textAreaTopY = topY
                + addHeight;
        textLine.realTopY = textAreaTopY;
        // marginLeft moves the start of every line of the paragraph. Break checks still compare
        // with readWidth, so this narrows the line only from the left.
        leftX += marginLeft;
        rightX -= marginLeft;
        // Starts at the paragraph font size and grows to the tallest word or inline image placed,
        // which sets this line's bottom.
        int elementTextHeight = textSize;
        // Outer key is a font size and inner key a character code, giving that character's width.
        // A missing size or code falls back to the font size.
        Map<Integer, Map<Integer, Integer>> mapSize = ReaderService.Instance()
                .getCharWidthMap();
        // Counts wide characters placed on this line. It becomes chineseWordCount when the line is
        // full, which handWordSpace uses as slots for spreading leftover width.
        int pageNowChineseWordCount = 0;
        // Declared outside the loop, so it keeps the last computed word width across iterations;
        // the fallback branch for other element types reads that value.
        int elementTextWidth = 0;
        boolean isChinese = true;

        if(TestPageIndex == pageIndex){
            if(rowIndex > debugRowIndex) {
                Log.d(TAG, " line start height : " + (readAreaConfig.readHeight - textAreaTopY - readAreaConfig.upDownSpace));
            }
        }
        // The line's own area list. The break handlers below add to it and remove from it
        // directly.
        List<ElementArea> list = textLine.textElementAreaList;
        // Control elements fall through the empty branch below without taking space; the index
        // simply advances past them.
        while (currentElementIndex < paragraphAmountElements) {
            // The page's end element falls inside this line. The line stops there, and if less
            // than three characters' width remains (leftX + 3 × textSize > readWidth) it is marked
            // full and may get a trailing "-". Example: readWidth 1000 and textSize 40 trigger
            // this once leftX passes 880.
            if (endElementPosition.getParagraphIndex() == textParagraph.paragraphIndex
                    && endElementPosition.getElementIndex() == currentElementIndex.intValue()) {
                // 设置行右边际以此确定换行的位置
                if (leftX + textSize * 3 > readAreaConfig.readWidth) {
                    textLine.chineseWordCount = pageNowChineseWordCount;
                    textLine.isFull = true;

                    TextElement textElement1 = null;
                    // Looks for the first word element at or after the page end; that word begins
                    // the next page.
                    for (int i = currentElementIndex; i < paragraphAmountElements; i++) {

                        TextElement element = textParagraph.getElement(i);
                        if (element instanceof TextWordElement) {
                            textElement1 = element;
                            break;
                        }
                    }
                    TextWordElement word = (TextWordElement) textElement1;

                    if (word != null) {

                        int textAreaSize = list.size();
                        // Nothing is placed on this line yet, so there is nothing to attach a "-"
                        // to.
                        if (textAreaSize == 0) {
                            break;
                        }
                        ElementArea lastElementArea = list.get(textAreaSize - 1);

                        // 判断是否可在行尾追加字符“-”
                        boolean lastWordChinese = false;
                        byte[] bWord = word.wordBytes;

                        // Word bytes shorter than 3 mark the next page's first word as narrow;
                        // only a narrow word can continue after a "-".
                        if (bWord.length < 3) {
                            lastWordChinese = false;
                        } else {
                            lastWordChinese = true;
                        }

                        if (lastElementArea.textElement instanceof TextWordElement) {
                            TextWordElement lastWordTws = (TextWordElement) lastElementArea.textElement;

                            // A "-" is added only when both the last placed area and the next word
                            // are narrow, and neither is a space, comma or period.
                            if (!lastWordChinese) {
                                if (lastWordChinese
                                        || lastElementArea.isChinese) {// 英文不能标在行尾
                                    break;
                                }

                                if (" ".equals(lastWordTws.strElement)
                                        || " ".equals(word.strElement)) {
                                    break;
                                }
                                if (",".equals(lastWordTws.strElement)
                                        || ",".equals(word.strElement)) {
                                    break;
                                }
                                if (".".equals(lastWordTws.strElement)
                                        || ".".equals(word.strElement)) {
                                    break;
                                }

                                int nWidth = 0;
                                String hyphen = "-";
                                TextWordElement hyphenWord = TextWordElement
                                        .obtain();
                                // The "-" word borrows the last word's style element, so it is
                                // drawn in the same style.
                                hyphenWord.init(hyphen, null,
                                        lastWordTws.textStyleElement);
                                // Hyphen width is read from the char-width map for the last word's
                                // font size under key 45. It falls back to the font size when that
                                // size or key is missing.
                                int mapSizeTmp = lastWordTws.textStyleElement.textStyle.fontSize;

                                Map<Integer, Integer> mapSizeRun = mapSize
                                        .get(mapSizeTmp);
                                nWidth = mapSizeRun != null && mapSizeRun.get(45) != null ? mapSizeRun
                                        .get(45) : mapSizeTmp;
                                // The "-" starts where the last area ends and overhangs to the
                                // right; it is not checked against readWidth.
                                int leftXStart = lastElementArea.XEnd;
                                int rightXStart = leftXStart + nWidth;

                                ElementArea wordElementArea = ElementArea
                                        .obtain();
                                // The "-" area carries the page end's element index, which is
                                // where the next page starts.
                                wordElementArea.setElementAreaValue(
                                        lastWordTws.textStyleElement.textStyle,
                                        textParagraph.paragraphIndex,
                                        currentElementIndex, hyphenWord, leftXStart,
                                        rightXStart, textAreaTopY, textAreaTopY
                                                + elementTextHeight, 0);
                                wordElementArea.isChinese = false;
                                list.add(wordElementArea);
                            }

                        }
                    }
                }
                // The page end is reached, so the line stops whether or not a "-" was added.
                break;
            }

            TextElement currentElement = textParagraph
                    .getElement(currentElementIndex);

            // An image either fills a line of its own (when the paragraph has no words) or is
            // placed inline like a wide character.
            if (currentElement instanceof TextImageElement) {
                TextImageElement ImageElement = ((TextImageElement) currentElement);
                // 读取图片尺寸
                Size imageSize = ImageSizeService.getImageSize(ImageElement.fileName);
                // With no known size the image is consumed and an empty line of text height is
                // returned, so layout moves past it.
                if (imageSize == null) {
                    textLine.nextTexLineStartElementIndex = currentElementIndex + 1;
                    textLine.bottomY = textAreaTopY + elementTextHeight;
                    return textLine;
                }
                // 判断本段落是否存在文字类型的元素
                boolean fullImageWithder = true;
                // Scans the whole paragraph, not just this line. A paragraph with no word elements
                // at all treats its image as a full-width block.
                int elementAmount = textParagraph.getParagraphElementCount();
                for (int e = 0; e < elementAmount; e++) {
                    if (textParagraph.getElement(e) instanceof TextWordElement) {
                        fullImageWithder = false;
                        break;
                    }
                }

                int imageWidth = imageSize.width;
                int imageHeght = imageSize.height;
                ElementArea wordElementArea = ElementArea.obtain();
                wordElementArea.clear();
                if (fullImageWithder) {

                    // 页首行为图片时去掉段前距离
                    if (textPage.textLineList.size() == 0) {
                        // An image on the page's first line loses the paragraph's top margin.
                        textAreaTopY = textAreaTopY - topMargin;
                    }
                    // Centred within readWidth. Example: readWidth 1000 and image width 600 give
                    // left 200. arrangeTextPage recentres single-image lines against screenWidth
                    // later.
                    int left = (readAreaConfig.readWidth - (imageSize.width)) / 2;
                    wordElementArea.setElementAreaValue(null,
                            textParagraph.paragraphIndex,
                            currentElementIndex, ImageElement, left, left + imageWidth,
                            textAreaTopY, textAreaTopY + imageHeght, 0);
                    textLine.nextTexLineStartElementIndex = currentElementIndex + 1;
                    list.add(wordElementArea);
                    textLine.bottomY = textAreaTopY + imageSize.height;
                    // Returns early, so the half-leading, bottom margin, alignment and realBottomY
                    // handling at the end of this method do not apply to this line.
                    return textLine;
                }
                // Style sizes override the file's size. A given width or height resolves against
                // textSize and is raised to at least textSize. If only one is given, the other
                // copies it, and the height ends at least textSize. Example: width 20 with
                // textSize 40 and no height gives a 40 × 40 image.
                TextStyleElement imageStyle = ImageElement.textStyleElement;
                if (imageStyle != null) {
                    TextStyle style = imageStyle.textStyle;
                    if (style != null) {
                        TextStyle.Size widthSize = style.width;
                        TextStyle.Size heightSize = style.heigt;
                        if (widthSize != null) {
                            imageWidth = getAttributeValue(widthSize, textSize);
                            imageWidth = (imageWidth < textSize) ? textSize : imageWidth;
                            imageHeght = (heightSize == null) ? imageWidth
                                    : imageHeght;
                        }
                        if (heightSize != null) {
                            imageHeght = getAttributeValue(heightSize, textSize);
                            imageHeght = (imageHeght < textSize) ? textSize
                                    : imageHeght;
                            imageWidth = (widthSize == null) ? imageHeght
                                    : imageWidth;
                        }
                        imageHeght = (imageHeght < textSize) ? textSize
                                : imageHeght;
                    }
                }

                // An inline image wider than the remaining room ends the line without being
                // consumed, so it starts the next line. On a line with nothing placed yet it is
                // placed anyway, as it would fit no better on the next.
                if (leftX + imageWidth >= readAreaConfig.readWidth && !list.isEmpty()) {
                    textLine.isFull = true;
                    textLine.chineseWordCount = pageNowChineseWordCount;
                    break;
                }
                wordElementArea.setElementAreaValue(null,
                        textParagraph.paragraphIndex,
                        currentElementIndex, ImageElement, leftX, leftX + imageWidth,
                        textAreaTopY, textAreaTopY + imageHeght, 0);
                list.add(wordElementArea);

                leftX += imageWidth;
                // A tall inline image raises the whole line's height, so words placed later on
                // this line get taller areas.
                elementTextHeight = Math.max(elementTextHeight, imageHeght);
                textLine.bottomY = textAreaTopY + elementTextHeight;
            } else if (currentElement instanceof TextControlElement) {

            } else if (currentElement instanceof TextWordElement) {

                TextWordElement wordElement = (TextWordElement) currentElement;

                // Alignment and size come from the word's own style, which may differ from the
                // paragraph style tse.
                TextStyle.VerticalAlign align = wordElement.textStyleElement.textStyle.verticalAlign;
                elementHeight = wordElement.textStyleElement.textStyle.fontSize;
                // A word font size of 0 takes the paragraph size and is written back into the
                // word's style, so later reads, such as makeElementAreaToTextLine, see the
                // resolved size.
                elementHeight = (elementHeight == 0) ? textSize
                        : elementHeight;
                wordElement.textStyleElement.textStyle.fontSize = elementHeight;
                int textAreaBottomY = textAreaTopY;

                // Super moves the glyph area up by half of textSize, and Sub moves it down as much.
                if (align == TextStyle.VerticalAlign.Super) {
                    textAreaBottomY = textAreaBottomY - textSize / 2;
                } else if (align == TextStyle.VerticalAlign.Sub) {
                    textAreaBottomY = textAreaBottomY + textSize / 2;
                }

                Map<Integer, Integer> mapSizeRun = mapSize
                        .get(elementHeight);

                byte[] bWord = wordElement.wordBytes;

                // Narrow word: its width comes from the table by character code, or equals its
                // font size when the size or the code is missing.
                if (bWord.length < 3) {
                    elementTextWidth = mapSizeRun == null ? elementHeight
                            : mapSizeRun.get((int) wordElement.charElement) == null ? elementHeight
                            : mapSizeRun
                            .get((int) wordElement.charElement);
                    isChinese = false;
                } else {
                    // Wide only when the second and third bytes both have the high bit set; its
                    // width is the font size plus wordSpace. In the other case elementTextWidth is
                    // not reassigned, so the area keeps the width last computed on this line (0 if
                    // none).
                    if((bWord[1] & 0x80) == 0x80 && (bWord[2] & 0x80) == 0x80) {
                        elementTextWidth = elementHeight + readAreaConfig.wordSpace;
                        pageNowChineseWordCount++;
                        isChinese = true;
                    }else{
                        isChinese = false;
                        Log.d(TAG,"************found 4 bytes word ************");
                    }
                }
                rightX -= elementTextWidth;
                int leftXStart = leftX;
                int rightXStart = leftXStart + elementTextWidth;
                // The line's height is the running maximum, so a larger word raises bottomY for
                // the whole line.
                elementTextHeight = Math.max(elementTextHeight, elementHeight);
                textLine.textMaxHeight = elementTextHeight;
                textLine.bottomY = textAreaTopY + elementTextHeight;
                if(TestPageIndex == pageIndex){
                    if(rowIndex > debugRowIndex) {
                        Log.d(TAG, wordElement.strElement + " currentElementIndex = " + currentElementIndex + "  textSize = " + elementHeight + " wordWidth = " + elementTextWidth + " startX : " + (readAreaConfig.readWidth - leftXStart));
                    }
                }
                // The word would pass the right edge. Example: readWidth 1000, leftX 980 and width
                // 44 give 1024, so the line breaks. The overflowing word is not placed unless a
                // handler adds it. The head handler runs first, then the tail handler, and the
                // English handler only when both return false.
                if (leftXStart + elementTextWidth > readAreaConfig.readWidth) {
                    textLine.isFull = true;
                    textLine.chineseWordCount = pageNowChineseWordCount;
                    // Pulls a forbidden line-head character (and one following) onto this line as
                    // overhang instead of letting it start the next line.
                    boolean result = nextRowHeadHandler(currentElementIndex, textLine, textParagraph, textPage);
                    if (result) {
                        if(TestPageIndex == pageIndex){
                            if(rowIndex > debugRowIndex) {
                                Log.d(TAG, " nextRowHeadHandler ");
                            }
                        }
                        // The next line's start is taken through currentElementIndex because the
                        // end of this method overwrites nextTexLineStartElementIndex with it. A
                        // handler's index takes effect only when copied here.
                        currentElementIndex = textLine.nextTexLineStartElementIndex;
                    }

                    boolean rowTailResult = false;
                    if (!result) {
                        if(TestPageIndex == pageIndex){
                            if(rowIndex > debugRowIndex) {
                                Log.d(TAG, " result ");
                            }
                        }
                        // Pushes trailing characters that may not end a line down to the next
                        // line.
                        rowTailResult = rowTailHandler(currentElementIndex,
                                textLine, textPage);
                        if (rowTailResult) {
                            currentElementIndex = textLine.nextTexLineStartElementIndex;
                        }
                    }
                    if (!result && !rowTailResult) {
                        if(TestPageIndex == pageIndex){
                            if(rowIndex > debugRowIndex){
                                Log.d(TAG, " result == false && rowTailResult == false ");
                            }
                        }
                        // When this returns false, currentElementIndex still points at the
                        // overflowing word, so the next line starts with it.
                        if(englishTailHandler(wordElement.strElement, leftXStart,
                                currentElementIndex, textLine, textParagraph,
                                textPage, pageIndex)){
                            currentElementIndex = textLine.nextTexLineStartElementIndex;
                        }


                    }

                    break;
                }

                ElementArea wordElementArea = ElementArea.obtain();
                wordElementArea.clear();
                wordElementArea.isChinese = isChinese;
                // Areas use the shifted glyph top for super and sub script, and the running line
                // height, so a word placed after a taller one gets the taller box.
                wordElementArea.setElementAreaValue(
                        wordElement.textStyleElement.textStyle,
                        textParagraph.paragraphIndex,
                        currentElementIndex, currentElement, leftXStart,
                        rightXStart, textAreaBottomY, textAreaBottomY
                                + elementTextHeight, 0);
                list.add(wordElementArea);
                leftX += elementTextWidth;

            } else {
                // Any other element type only matters at the page end. The line is marked full if
                // one more of the last width plus wordSpace would not fit.
                if (endElementPosition.getParagraphIndex() == textParagraph.paragraphIndex
                        && endElementPosition.getElementIndex() == currentElementIndex.intValue()) {
                    // 设置行右边际以此确定换行的位置
                    if (leftX + elementTextWidth + readAreaConfig.wordSpace >= readAreaConfig.readWidth) {
                        textLine.isFull = true;
                        textLine.chineseWordCount = pageNowChineseWordCount;
                    }
                    break;
                }
            }

            currentElementIndex++;

        }
        // textMaxHeight 和 bottomY 都未设置，此情况应对于后续扩展控件处理(如图片，但不通用)
        if (textLine.bottomY == 0) {
            textLine.bottomY = textAreaTopY + textSize; // 布局时, 以 textSize 作为行距
        }

        // realBottomY is the glyph bottom before the lower half-leading is added.
        textLine.realBottomY = textLine.bottomY;
        textLine.bottomY += addHeight;

        // 段后处理
        if (currentElementIndex >= paragraphAmountElements) {
            // The paragraph ran out on this line, so its bottom margin is added below, pushing the
            // next paragraph's first line down.
            if (textStyle != null) {
                int marginBottom = getAttributeValue(textStyle.marginBottom, textSize);
                textLine.bottomY += marginBottom;
            }
        }

        // Full width is the reference for centring.
        rightX = readAreaConfig.readWidth;
        // 处理居中布局
        if (tse != null && tse.textStyle != null) {

            // Centring repacks the areas edge to edge from the computed start, so the indent, the
            // marginLeft and any gap between areas are dropped. Example: readWidth 1000 and areas
            // 600 wide in total start at 200.
            if (tse.textStyle.myAlignmentType == TextStyle.TextAlignment.ALIGN_CENTER) {

                // 修改居中布局对齐效果
                int totalLineWordWidth = 0;
                for (int aIndex = 0; aIndex < list.size(); aIndex++) {
                    ElementArea elementArea = list
                            .get(aIndex);
                    totalLineWordWidth = totalLineWordWidth
                            + (elementArea.XEnd - elementArea.XStart);
                }
                // 该行居中时的起始位置
                int lineMiddlePosition = (rightX - totalLineWordWidth) / 2;
                int elementArea_Width_ = 0;
                for (int aIndex = 0; aIndex < list.size(); aIndex++) {
                    ElementArea elementArea = list
                            .get(aIndex);
                    elementArea_Width_ = elementArea.XEnd - elementArea.XStart;
                    elementArea.XStart = lineMiddlePosition;
                    elementArea.XEnd = elementArea.XStart
                            + elementArea_Width_;

                    lineMiddlePosition = elementArea.XEnd;
                }
            }
            // Right alignment is only flagged here; arrangeTextPage moves the areas once the
            // screen width and margin are applied.
            if (tse.textStyle.myAlignmentType == TextStyle.TextAlignment.ALIGN_RIGHT) {
                textLine.textAlignment = TextStyle.TextAlignment.ALIGN_RIGHT;
            }

        }

        // The handler cases above leave currentElementIndex at the next line's start, and the
        // page-end case leaves it at the end element, so every path that reaches here hands the
        // caller the correct restart point.
        textLine.nextTexLineStartElementIndex = currentElementIndex;
        return textLine;
    }


    /**
     * Moves a trailing forbidden line-tail character, and one more before it, to the next line.
     * The line must hold at least one area, and its areas must map to consecutive elements ending
     * at currentWordIndex - 1.
     */
    boolean rowTailHandler(Integer currentWordIndex, TextLine textLine,
                           TextPage textPage) {
        // 行尾为不可置于行尾的字符时，将其（最多两个）移到下一行
        List<ElementArea> list = textLine.textElementAreaList;
        // At least one area must be on the line, because the last one is read unconditionally.
        int size = list.size();
        boolean result = false;
        ElementArea eleaArea = list.get(size - 1);
        ElementArea eleaArea2 = size > 1 ? list.get(size - 2) : null;
        if (eleaArea.textElement instanceof TextWordElement) {
            TextWordElement wordElement = (TextWordElement) eleaArea.textElement;
            // The second-to-last area is checked only when the last area already matched, so at
            // most the last two characters move.
            result = isTail(wordElement.strElement);
            if (result) {
                list.remove(eleaArea);
                // Example: overflow at element 20, and areas for elements 18 and 19 are both tail
                // characters. Both are removed and the next line starts at 18.
                int nextResetIndex = currentWordIndex - 1;
                if (eleaArea2 != null && eleaArea2.textElement instanceof TextWordElement) {
                    wordElement = (TextWordElement) eleaArea2.textElement;
                    if (isTail(wordElement.strElement)) {
                        list.remove(eleaArea2);
                        nextResetIndex--;
                    }
                }
                textLine.nextTexLineStartElementIndex = nextResetIndex;
            }
        }
        return result;
    }

    /**
     * Places a forbidden line-head character at the overflow point, and one more right after it if
     * it too is a head character, past the line's right edge. Returns whether any was placed. The
     * element at currentElementIndex must be a word element, and the line must already hold an
     * area.
     */
    private boolean nextRowHeadHandler(int currentElementIndex,
                                       TextLine textLine, TextParagraphService textParagraph,
                                       TextPage textPage) {
        // 判断是否需要在本行追加符号字符
        boolean result;
        // The element is cast without a check; the caller calls this only for word elements.
        TextElement element = textParagraph.getElement(currentElementIndex);

        TextWordElement checkingWordElement = (TextWordElement) element;
        result = isHead(checkingWordElement.strElement);
        if (result) {
            TextWordElement element2 = null;
            if ((currentElementIndex + 1) < textParagraph
                    .getParagraphElementCount()) {
                TextElement nextElement = textParagraph.getElement(currentElementIndex + 1);
                if (nextElement instanceof TextWordElement) {
                    TextWordElement nextWordElement = (TextWordElement) nextElement;
                    if (isHead(nextWordElement.strElement)) {
                        element2 = nextWordElement;
                    }
                }
            }

            List<ElementArea> list = textLine.textElementAreaList;
            // The pulled characters are laid end to end after the last area, overhanging
            // readWidth.
            ElementArea elementArea = list.get(list.size() - 1);
            int leftXStart = elementArea.XEnd;
            // Post-increment: the area gets the original index and the local index moves past it.
            ElementArea elementArea1 = makeElementAreaToTextLine(
                    leftXStart, currentElementIndex++,
                    (TextWordElement) element, textLine, textParagraph);
            if (element2 != null) {

                if (element2.textStyleElement == null) {
                    Log.d(TAG, TAG);
                }
                if (element2.textStyleElement.textStyle == null) {
                    Log.d(TAG, TAG);
                }

                int rightXStart = elementArea1.XEnd;
                makeElementAreaToTextLine(rightXStart,
                        currentElementIndex++, element2, textLine,
                        textParagraph);

            }
            // Example: overflow at 30, and elements 30 and 31 are both head characters. Both are
            // placed and the next line starts at 32.
            textLine.nextTexLineStartElementIndex = currentElementIndex;
        }
        return result;
    }

    /**
     * 行尾为英文字符时确定换行位置，避免把英文单词拆开
     */
    boolean englishTailHandler(String wordText, int leftXStart,
                               Integer currentElementIndex, TextLine textLine,
                               TextParagraphService textParagraph, TextPage textPage, int pageIndex) {

        // 行尾为空格时，跳过该空格换行
        if (" ".equals(wordText) || " ".equals(wordText)) {
            textLine.nextTexLineStartElementIndex = currentElementIndex + 1;
            if (TestPageIndex == pageIndex) {
                if (rowIndex > debugRowIndex) {
                    Log.d(TAG, " AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA ");
                }
            }
            return true;
        }

        // 判断是否为段尾
        if (textParagraph.getParagraphElementCount() == currentElementIndex + 1) {
            if (TestPageIndex == pageIndex) {
                if (rowIndex > debugRowIndex) {
                    Log.d(TAG, " AAAAAAAAAAAAAAAAAAAAYYYYYYYYYYYYYYYYYYY ");
                }
            }
            textLine.nextTexLineStartElementIndex = currentElementIndex;
            return true;
        }
        // A word whose text encodes to 3 bytes is treated as a wide character, which may start a
        // line, so the break falls right before it.
        if (wordText.getBytes().length == 3) {

            if (TestPageIndex == pageIndex) {
                if (rowIndex > debugRowIndex) {
                    Log.d(TAG, " AAAAAAAAAAAAAAAAAAXXXXXXXXXXXXXXXXXXXXX ");
                }
            }
            textLine.nextTexLineStartElementIndex = currentElementIndex;
            return true;
        }

        List<ElementArea> list = textLine.textElementAreaList;
        int size = list.size();
        ElementArea lastArea = list.get(size - 1);
        // A narrow character after a wide one, or after an image, can wrap without splitting a
        // word.
        if ((lastArea.isChinese || lastArea.textElement instanceof TextImageElement)
                && wordText.getBytes().length < 3) {
            if (TestPageIndex == pageIndex) {
                if (rowIndex > debugRowIndex) {
                    Log.d(TAG, " AAAAAAAAAAAAAAAAAAYYYYYYYYYYYYYYYYYYYYY  ");
                }
            }
            textLine.nextTexLineStartElementIndex = currentElementIndex;
            return true;
        }

        // 存在英文，需要回溯以查找出单词的临界点(应对中文和英文不可在边拆分情况)
        int times = 1;
        List<ElementArea> listAreaTmp = new ArrayList<ElementArea>();
        for (int i = size - 1; i > size - 5; i--) {
            ElementArea previouseElementArea = list.get(i - 1);
            ElementArea currentElementArea = list.get(i);
            listAreaTmp.add(currentElementArea);
            if (previouseElementArea.isChinese && !currentElementArea.isChinese) {
                textLine.nextTexLineStartElementIndex = currentElementIndex - times;
                // listAreaTmp may contain an area that lies before the boundary, but removeAll on
                // the line keeps that area because it is checked first at the boundary and only
                // added afterwards.
                list.removeAll(listAreaTmp);
                listAreaTmp.clear();
                if (TestPageIndex == pageIndex) {
                    if (rowIndex > debugRowIndex) {
                        Log.d(TAG, " BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB ");
                    }
                }
                return true;
            }
            listAreaTmp.add(previouseElementArea);
            times++;
        }
        // The last four areas are cast to word elements, so this path expects words only; images
        // and wide characters were handled above.
        ElementArea areaLast = list.get(size - 1);
        ElementArea areaLast1 = list.get(size - 2);
        ElementArea areaLast2 = list.get(size - 3);
        ElementArea areaLast3 = list.get(size - 4);

        TextWordElement tLast = (TextWordElement) areaLast.textElement;
        TextWordElement tLast1 = (TextWordElement) areaLast1.textElement;
        TextWordElement tLast2 = (TextWordElement) areaLast2.textElement;
        TextWordElement tLast3 = (TextWordElement) areaLast3.textElement;

        // Looks back through the last four areas for the nearest space or head character. Areas
        // after it move down, a space found there is dropped too, and a head character stays.
        // Example: the third area from the end is a space, so the last two areas and the space are
        // removed, and the next line starts two elements before the overflow.
        boolean headFlagLast = this.isHead(tLast.strElement);
        if (!headFlagLast && !" ".equals(tLast.strElement) && !" ".equals(tLast.strElement)) {
            boolean headFlagLast1 = this.isHead(tLast1.strElement);
            if (!headFlagLast1 && !" ".equals(tLast1.strElement) && !" ".equals(tLast1.strElement)) {
                boolean headFlagLast2 = this.isHead(tLast2.strElement);
                if (!headFlagLast2 && !" ".equals(tLast2.strElement) && !" ".equals(tLast2.strElement)) {
                    boolean headFlagLast3 = this.isHead(tLast3.strElement);
                    if (!headFlagLast3 && !" ".equals(tLast3.strElement) && !" ".equals(tLast3.strElement)) {
                        // No break point within four characters and the overflowing word is a
                        // single byte: instead of moving the word down, up to three of its
                        // characters are squeezed onto this line as overhang, or the last
                        // character is swapped for a separator.
                        if (wordText.getBytes().length == 1) {
                            int elementCount = textParagraph
                                    .getParagraphElementCount();

                            TextWordElement preTe = (TextWordElement) areaLast.textElement;
                            TextStyleElement previousTes = preTe.textStyleElement;

                            TextWordElement word = TextWordElement
                                    .obtain();
                            word.clear();
                            // A fresh word element copies the overflowing text with the last
                            // word's link and style element, so the squeezed character draws in
                            // the same style.
                            word.init(wordText, preTe.hyperlink,
                                    previousTes);

                            // The gap between the last two areas is reused as spacing for the
                            // characters squeezed onto the line.
                            int space0 = areaLast.XStart
                                    - areaLast1.XEnd; // 空白空间
                            leftXStart += space0;
                            int elementIndex = currentElementIndex;
                            if (elementIndex + 1 >= elementCount) {
                                makeElementAreaToTextLine(leftXStart, elementIndex, word, textLine,
                                        textParagraph);
                                elementIndex++;
                                textLine.nextTexLineStartElementIndex = elementIndex;
                                if (TestPageIndex == pageIndex) {
                                    if (rowIndex > debugRowIndex) {
                                        Log.d(TAG, " GGGGGGGGGGGGGGGGGGGGGGGGGGGGGG ");
                                    }
                                }
                                return true;
                            }
                            elementIndex++;
                            TextElement element = textParagraph.getElement(elementIndex);
                            // The element after the overflow is not a word, so nothing is squeezed
                            // and the overflowing character starts the next line.
                            if (!(element instanceof TextWordElement)) {
                                elementIndex--;
                                textLine.nextTexLineStartElementIndex = elementIndex;
                                if (TestPageIndex == pageIndex) {
                                    if (rowIndex > debugRowIndex) {
                                        Log.d(TAG, " zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz ");
                                    }
                                }
                                return true;
                            }
                            TextWordElement wordElement = (TextWordElement) element;
                            // The word after the overflow ends the paragraph, so both characters
                            // are placed here and the next line starts after the paragraph's last
                            // element.
                            if (elementIndex + 1 >= elementCount) {
                                ElementArea elementArea0 = makeElementAreaToTextLine(leftXStart,
                                        currentElementIndex, word, textLine, textParagraph);
                                makeElementAreaToTextLine(elementArea0.XEnd + space0, elementIndex,
                                        wordElement, textLine, textParagraph);
                                elementIndex++;
                                textLine.nextTexLineStartElementIndex = elementIndex;
                                if (TestPageIndex == pageIndex) {
                                    if (rowIndex > debugRowIndex) {
                                        Log.d(TAG, " HHHHHHHHHHHHHHHHHHHHHHHHH ");
                                    }
                                }
                                return true;
                            }
                            elementIndex++;
                            element = textParagraph.getElement(elementIndex);
                            // A non-word element two after the overflow: only the overflowing
                            // character is placed, and the next line starts at the element right
                            // after it.
                            if (!(element instanceof TextWordElement)) {
                                makeElementAreaToTextLine(leftXStart, currentElementIndex, word,
                                        textLine, textParagraph);
                                elementIndex--;
                                textLine.nextTexLineStartElementIndex = elementIndex;
                                if (TestPageIndex == pageIndex) {
                                    if (rowIndex > debugRowIndex) {
                                        Log.d(TAG, " yyyyyyyyyyyyyyyyyyyyyyyyyyyy ");
                                    }
                                }
                                return true;
                            }
                            TextWordElement wordElement2 = (TextWordElement) element;
                            // The overflowing character plus the next two finish the paragraph, so
                            // all three are placed and the next line starts after the paragraph's
                            // last element.
                            if (elementIndex + 1 >= elementCount) {
                                ElementArea elementArea0 = makeElementAreaToTextLine(leftXStart,
                                        currentElementIndex, word, textLine, textParagraph);
                                elementArea0 = makeElementAreaToTextLine(elementArea0.XEnd + space0,
                                        elementIndex - 1, wordElement, textLine, textParagraph);
                                makeElementAreaToTextLine(elementArea0.XEnd + space0, elementIndex,
                                        wordElement2, textLine, textParagraph);
                                elementIndex++;
                                textLine.nextTexLineStartElementIndex = elementIndex;
                                if (TestPageIndex == pageIndex) {
                                    if (rowIndex > debugRowIndex) {
                                        Log.d(TAG, " IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII ");
                                    }
                                }
                                return true;
                            }
                            if (!" ".equals(wordElement.strElement)
                                    && !" ".equals(wordElement.strElement)) {
                                // The character after the overflow encodes to 3 bytes (wide), so
                                // only the overflowing character is added and the wide one starts
                                // the next line.
                                if (wordElement.strElement.getBytes().length == 3) {
                                    makeElementAreaToTextLine(leftXStart, currentElementIndex, word,
                                            textLine, textParagraph);
                                    textLine.nextTexLineStartElementIndex = currentElementIndex + 1;
                                    if (TestPageIndex == pageIndex) {
                                        if (rowIndex > debugRowIndex) {
                                            Log.d(TAG, " KKKKKKKKKKKKKKKKKKKKKKKKKKK ");
                                        }
                                    }
                                    return true;
                                }
                                // 行尾字符移到下一行，原位置换为分隔符
                                int previousIndex = currentElementIndex - 1;
                                // The last placed character and the overflowing one move down. In
                                // place of the last character's area a separator from makeWordSep
                                // is drawn, which assumes areaLast is element currentElementIndex
                                // - 1.
                                textLine.nextTexLineStartElementIndex = previousIndex;
                                TextWordElement sepWord = TextWordElement.makeWordSep(previousTes);
                                makeElementAreaToTextLine(areaLast.XStart, previousIndex, sepWord,
                                        textLine, textParagraph);
                                list.remove(areaLast);
                                if (TestPageIndex == pageIndex) {
                                    if (rowIndex > debugRowIndex) {
                                        Log.d(TAG, " PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP ");
                                    }
                                }
                                return true;
                            }
                            // 行尾多放一个英文字符
                            makeElementAreaToTextLine(leftXStart, currentElementIndex, word,
                                    textLine, textParagraph);
                            // The character after the overflow is a space, so the overflowing
                            // character is placed, the space is skipped, and the next line starts
                            // two elements on.
                            textLine.nextTexLineStartElementIndex = currentElementIndex + 2;
                            if (TestPageIndex == pageIndex) {
                                if (rowIndex > debugRowIndex) {
                                    Log.d(TAG, " JJJJJJJJJJJJJJJJJJJJJJJJJJJJJ ");
                                }
                            }
                            return true;
                        }
                        // A word whose text is neither 1 nor 3 bytes gets no special handling
                        // here; the caller starts the next line with it.
                        return false;
                    }
                    if (!headFlagLast3) {
                        list.remove(areaLast3);
                    }
                    list.remove(areaLast2);
                    list.remove(areaLast1);
                    list.remove(areaLast);
                    textLine.nextTexLineStartElementIndex = currentElementIndex - 3;
                    if (TestPageIndex == pageIndex) {
                        if (rowIndex > debugRowIndex) {
                            Log.d(TAG, " FFFFFFFFFFFFFFFFFFFFFFFFFFFF ");
                        }
                    }
                    return true;
                }
                if (!headFlagLast2) {
                    list.remove(areaLast2);
                }
                list.remove(areaLast1);
                list.remove(areaLast);
                textLine.nextTexLineStartElementIndex = currentElementIndex - 2;
                if (TestPageIndex == pageIndex) {
                    if (rowIndex > debugRowIndex) {
                        Log.d(TAG, " EEEEEEEEEEEEEEEEEEEEEEEEEEE ");
                    }
                }
                return true;
            }
            if (!headFlagLast1) {
                list.remove(areaLast1);
            }
            list.remove(areaLast);
            textLine.nextTexLineStartElementIndex = currentElementIndex - 1;
            if (TestPageIndex == pageIndex) {
                if (rowIndex > debugRowIndex) {
                    Log.d(TAG, " DDDDDDDDDDDDDDDDDDDDDDDDDDDDDD ");
                }
            }
            return true;
        }
        if (!headFlagLast) {
            list.remove(areaLast);
        }
        if (TestPageIndex == pageIndex) {
            if (rowIndex > debugRowIndex) {
                Log.d(TAG, " CCCCCCCCCCCCCCCCCCCCCC ");
            }
        }
        textLine.nextTexLineStartElementIndex = currentElementIndex;
        return true;
    }

    /**
     * Adds an area for a word at the given x and returns it. The top is the line's realTopY, so no
     * super or sub script shift applies. A 3-byte word is as wide as its font size, without the
     * wordSpace the main loop adds, and it raises chineseWordCount. Other words take their width
     * from the table or from the font size.
     */
    private ElementArea makeElementAreaToTextLine(int leftXStart,
                                                  Integer currentElementIndex, TextWordElement wordElement,
                                                  TextLine textLine, TextParagraphService textParagraph) {
        List<ElementArea> list = textLine.textElementAreaList;
        int textAreaTopY = textLine.realTopY;

        if (wordElement == null) {
            Log.d(TAG, TAG);
        }
        if (wordElement.textStyleElement == null) {
            Log.d(TAG, TAG);
        }
        if (wordElement.textStyleElement.textStyle == null) {
            Log.d(TAG, TAG);
        }

        int nTextSize = wordElement.textStyleElement.textStyle.fontSize;
        Map<Integer, Map<Integer, Integer>> mapSize = ReaderService
                .Instance().getCharWidthMap();
        Map<Integer, Integer> mapSizeRun = mapSize.get(nTextSize);

        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance()
                .getReadAreaConfig();
        ElementArea eleArea = ElementArea.obtain();
        eleArea.clear();
        boolean isChinese = false;
        byte[] bWord = wordElement.wordBytes;

        if (bWord.length == 3) {
            isChinese = true;
        } else {
            isChinese = false;
        }
        eleArea.isChinese = isChinese;
        int nWidth = 0;
        if (isChinese) {
            nWidth = nTextSize;
            textLine.chineseWordCount++;
        } else {
            nWidth = mapSizeRun == null || mapSizeRun
                    .get((int) wordElement.charElement) == null ? nTextSize
                    : mapSizeRun.get((int) wordElement.charElement);
        }

        // The area's height uses the line's running maximum, so an added larger character raises
        // textMaxHeight for areas added after it, not before.
        textLine.textMaxHeight = Math.max(textLine.textMaxHeight, nTextSize);
        eleArea.setElementAreaValue(wordElement.textStyleElement.textStyle,
                textParagraph.paragraphIndex,
                currentElementIndex++, wordElement, leftXStart, leftXStart
                        + nWidth, textAreaTopY, textAreaTopY
                        + textLine.textMaxHeight, 0);
        list.add(eleArea);

        return eleArea;
    }

    /**
     * Spreads the line's leftover width over its gaps. A slot is each gap between wide characters
     * plus each space-separated gap in the text. The quotient goes to every slot and the remainder
     * goes one pixel at a time to the first slots.
     */
    private void handWordSpace(int pageIndex, int chineseWordCount,
                               TextLine textLine,
                               ReadAreaConfig readAreaConfig) {

        List<ElementArea> textElementAreaList = textLine.textElementAreaList;

        int textElementAreaListSize = textElementAreaList.size();
        // With one area or none there is no gap to widen.
        if (textElementAreaListSize <= 1) {
            return;
        }
        ElementArea eleArea = textLine.textElementAreaList
                .get(textElementAreaListSize - 1);

        // Leftover room right of the last area. It is negative when a break handler let characters
        // overhang, and then the line is compressed instead.
        int areaLenthGrigion = readAreaConfig.readWidth - eleArea.XEnd;

        int splitAmount = textLine.chineseWordCount == 0 ? 0 : textLine.chineseWordCount - 1;
        String[] spellStrings = textLine.getText().split(" ");
        // split() returns an empty array only when the text is made of spaces alone, and then
        // spaces add no slots; trailing empty pieces are dropped, so a trailing space adds none.
        if (spellStrings.length == 0) {

        } else {
            splitAmount += spellStrings.length - 1;
        }
        if (splitAmount == 0) {
            return;
        } else {
            // Java's % keeps the sign of the leftover. Example: leftover -7 over 2 slots gives gap
            // -3 and remainder -1, and totalDebouche is negated so the extra pixel also
            // compresses.
            int gap = areaLenthGrigion / splitAmount;
            int debouch = (areaLenthGrigion % splitAmount);
            int totalDebouche = 0;
            int onceCount = 0;
            int presentNub = 0;
            // A narrow space counts its slot before it is shifted, so it shifts along with the
            // text after it; a wide character counts its slot after it is shifted. Example:
            // leftover 25 with three wide characters gives 2 slots, gap 12 and remainder 1, so the
            // shifts are 0, 13 and 25 and the last area ends at readWidth.
            for (ElementArea elementArea : textElementAreaList) {
                if (elementArea.textElement instanceof TextWordElement) {
                    if (" ".equals(((TextWordElement) elementArea.textElement).strElement) &&
                            !elementArea.isChinese) {
                        presentNub++;
                        onceCount++;
                        // onceCount is capped at the remainder's size, so at most that many extra
                        // pixels accumulate.
                        if (onceCount > Math.abs(debouch)) {
                            onceCount = Math.abs(debouch);
                        }
                    }
                }
                totalDebouche = onceCount;

                if (debouch < 0) {
                    totalDebouche = -onceCount;
                }

                elementArea.XStart += (presentNub * gap + totalDebouche);
                elementArea.XEnd += (presentNub * gap + totalDebouche);
                if (elementArea.isChinese) {
                    presentNub++;
                    onceCount++;
                    if (onceCount > Math.abs(debouch)) {
                        onceCount = Math.abs(debouch);
                    }
                }
            }

        }

    }

    /**
     * Returns 0 for a missing size or a size of 0 or below; otherwise StyleService converts the
     * unit, using defaultSize (the font size) as the base for relative units.
     */
    private int getAttributeValue(TextStyle.Size size, int defaultSize) {
        int value = 0;
        if (size != null) {
            if (size.size > 0) {
                value = StyleService.getValueBySizeUnit(size, defaultSize);
            }
        }
        return value;
    }

    private int getFontSize(TextStyle textStyle) {
        // With no style the layout uses a font size of 40.
        return (textStyle == null) ? 40 : textStyle.fontSize;
    }

    /**
     * 处理段对应的标签及样式
     *
     * @param textParagraph
     * @return 段的样式元素
     */
    private TextStyleElement parserDataForStyle(
            TextParagraphService textParagraph) {

        TextStyleElement tse = null;
        TextControlElement tce = null;
        if (textParagraph == null) {
            return tse;
        }
        TextElement topTe = null;
        int topIndex = 0;
        topTe = textParagraph.getElement(topIndex);
        if (topTe instanceof TextControlElement) {
            tce = (TextControlElement) topTe;
            topIndex = 1;
        }
        topTe = textParagraph.getElement(topIndex);
        if (StyleService.isStyleElement(topTe)) {
            tse = (TextStyleElement) topTe;
        }

        // 处理布局变换
        parserDataForStyle(tse, tce);
        return tse;
    }

    /**
     * Resolves a font size of 0 in place. A control element's type picks the size from
     * StyleService, scaled from the configured text size; without one the configured text size is
     * used. Because the style object itself changes, every later line of the paragraph sees the
     * resolved size.
     */
    private TextStyleElement parserDataForStyle(TextStyleElement tse,

                                                TextControlElement tce) {

        if (tse.textStyle.fontSize == 0) {
            if (tce != null) {
                ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance()
                        .getReadAreaConfig();
                int newTextSize = StyleService.getTextSize(tce.type,
                        readAreaConfig.textSize);
                tse.textStyle.fontSize = newTextSize;
            } else {
                ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance()
                        .getReadAreaConfig();
                tse.textStyle.fontSize = readAreaConfig.textSize;
            }
        }
        return tse;
    }

    /**
     * 处理整页的最后位置等，布局
     */
    private void arrangeTextPage(TextPage textPage) {

        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance()
                .getReadAreaConfig();

        ArrayList<TextLine> pageTextLineList = textPage.textLineList;

        // Leftover page height is spread as extra space below each line. Example: 45 left over
        // across 15 lines gives 3, so line i moves down 3 × i. A ratio strictly between 0.5 and 1
        // rounds up to 1. More than 200 left over, or no lines, leaves spacing unchanged.
        int extraLineSpace = 0;
        int pageLineSize = pageTextLineList.size();
        if (pageLineSize > 0) {
            TextLine textLine = pageTextLineList.get(pageLineSize - 1);
            int bottomYMax = readAreaConfig.readHeight;
            bottomYMax += readAreaConfig.upDownSpace;

            if (textLine.bottomY < bottomYMax) {
                float remainArea = bottomYMax - textLine.bottomY;
                if (remainArea <= 200) {
                    float amplifyParam = remainArea / pageLineSize;
                    if (amplifyParam > 0.5 && amplifyParam < 1) {
                        extraLineSpace = 1;
                    } else {
                        extraLineSpace = (int) amplifyParam;
                    }
                }
            }
        }

        int leftXRigthX = readAreaConfig.leftRigthSpace;
        // Every area moves up by half the line spacing.
        int lineGridion = (readAreaConfig.lineSpace / 2);
        for (int lineIndex = 0; lineIndex < pageLineSize; lineIndex++) {
            TextLine textLine = null;
            textLine = pageTextLineList.get(lineIndex);
            List<ElementArea> textAreaList = textLine.textElementAreaList;
            int totalArea = textAreaList.size();

            if (totalArea == 0) {
                continue;
            }

            // A line holding only an image is centred on the whole screen width and gets no side
            // margin.
            if (totalArea == 1) {
                // 图片处理
                ElementArea earea = textAreaList.get(0);
                TextElement tde = earea.textElement;
                if (tde instanceof TextImageElement) {
                    // 算居中位置
                    int currentAreaTotal = (earea.XEnd - earea.XStart);
                    earea.XStart = (readAreaConfig.screenWidth - currentAreaTotal) / 2;
                    earea.XEnd = earea.XStart + currentAreaTotal;
                    earea.YStart = earea.YStart + extraLineSpace * lineIndex - lineGridion;
                    earea.YEnd = earea.YEnd + extraLineSpace * lineIndex - lineGridion;

                    continue;
                }
            }
            // 原始文字处理
            if (textLine.textAlignment == TextStyle.TextAlignment.ALIGN_RIGHT) {

                // Right-aligned lines are shifted so the last area ends leftRigthSpace from the
                // screen's right edge.
                int lastIndex = totalArea - 1;
                ElementArea earea = textAreaList.get(lastIndex);
                int offsetX = readAreaConfig.screenWidth - earea.XEnd;
                offsetX = offsetX - leftXRigthX;
                for (ElementArea earea_ : textAreaList) {
                    earea_.XStart += offsetX;
                    earea_.XEnd += offsetX;
                    earea_.YStart += (extraLineSpace * lineIndex - lineGridion);
                    earea_.YEnd += (extraLineSpace * lineIndex - lineGridion);
                }

            } else {
                // Left and centred lines get the side margin added, turning text-area x values
                // into screen x values.
                for (ElementArea earea_ : textAreaList) {
                    earea_.XStart += leftXRigthX;
                    earea_.XEnd += leftXRigthX;
                    earea_.YStart += (extraLineSpace * lineIndex - lineGridion);
                    earea_.YEnd += (extraLineSpace * lineIndex - lineGridion);
                }
            }

        }

    }

    /**
     * Ends the page when the cursor's number equals the target. It also counts as ended when the
     * cursor is at element 0 and the target is exactly two above it. pageEndNumber must be non-null,
     * because the comparison unboxes it.
     */
    private boolean isPageOver(Long pageEndNumber, ElementPosition elementPosition) {

        long current = elementPosition.currentNumber();
        if (pageEndNumber == current) {
            return true;
        }
        boolean fixFlag = false;

        if ((elementPosition.getElementIndex() == 0)) {
            if (pageEndNumber == current + 2) {
                fixFlag = true;
            }
        }

        return fixFlag;
    }

    /**
     * Exact match against the configured list of characters that may not end a line. The entries
     * must be non-null; a null str just finds no match.
     */
    private boolean isTail(String str) {
        List<String> tail = ReaderService.Instance()
                .getTailCharList();
        int size = tail.size();
        for (int i = 0; i < size; i++) {
            if (tail.get(i).equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match against the configured list of characters that may not start a line.
     */
    private boolean isHead(String str) {
        List<String> head = ReaderService.Instance()
                .getHeadCharList();
        int size = head.size();
        for (int i = 0; i < size; i++) {
            if (head.get(i).equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets debug only for this instance, but TestPageIndex is static, so the traced page changes
     * for every instance.
     */
    public void setDebug(boolean debug,int testPageIndex) {
        this.debug = debug;
        TestPageIndex = testPageIndex;
    }
}
