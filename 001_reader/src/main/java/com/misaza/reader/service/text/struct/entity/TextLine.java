/*
 * One laid-out line of a paragraph. It holds the ElementArea entries in line order, vertical
 * metrics, fill and paragraph-end flags, and the paragraph service the line belongs to. Lines come
 * from a synchronized pool of up to 440. Each line is filled after obtain and cleared before
 * giveBack, because clear returns every held area to its own pool and empties the list. getText
 * rebuilds the line's characters from its word areas. The two point getters report where the line
 * starts and ends.
 */
package com.misaza.reader.service.text.struct.entity;

import android.graphics.Point;
import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 文本行的一些长度信息
 */
public final class TextLine {
    public TextLine() {

    }

    public TextLine(TextParagraphService paragraphService) {
        setTextParagraphService(paragraphService);
    }

    public static TextLine obtain() {
        TextLine textLine = TextLinePool.acquire();
        if (textLine == null) {
            return new TextLine();
        } else
            return textLine;
    }

    public void giveBack() {
        TextLinePool.release(this);
    }

    public void clear() {
        // topY, textMaxHeight, backgroundColor and textAlignment are not reset, so they survive a
        // trip through the pool until reassigned.
        bottomY = 0;
        realBottomY = 0;
        realTopY = 0;
        isParagraphOver = false;
        isFull = false;
        chineseWordCount = 0;
        textParagraphService = null;
        nextTexLineStartElementIndex = -1;
        // Each area goes back to its pool here, so no other holder may keep using these areas
        // after the line is cleared.
        for (ElementArea elementArea : textElementAreaList) {
            elementArea.clear();
            elementArea.giveBack();
        }
        textElementAreaList.clear();
    }

    public void setTextParagraphService(TextParagraphService paragraphService) {
        this.textParagraphService = paragraphService;
    }

    public boolean isEndOfParagraph() {
        // 段落的最后一行
        int size = textElementAreaList.size();
        return textElementAreaList.get(size - 1).elementIndex == textParagraphService.getParagraphElementCount();
    }

    /**
     * Returns the shared point field, which the next call to either point getter overwrites. Null
     * on an empty line. The start is the first area's start and the end the last area's end.
     */
    public Point getTextLineStartPoint() {
        if (textElementAreaList.isEmpty())
            return null;
        ElementArea area = textElementAreaList.get(0);
        point.x = area.XStart;
        point.y = area.YStart;
        return point;
    }

    public Point getTextLineEndPoint() {
        if (textElementAreaList.isEmpty())
            return null;
        ElementArea area = textElementAreaList.get(textElementAreaList.size() - 1);
        point.x = area.XEnd;
        point.y = area.YEnd;
        return point;
    }

    public String getText() {
        // Only word areas backed by paragraph data add a character. Separators from the String
        // init and image areas are skipped, so the areas 'a', '-', image, 'b' give "ab".
        StringBuffer stringBuffer = new StringBuffer();
        for (ElementArea area : textElementAreaList) {
            if (area.textElement instanceof TextWordElement) {
                TextWordElement wordElement = (TextWordElement) area.textElement;
                Character word = wordElement.getCharWord();
                if (word == null) {
                    continue;
                } else {
                    stringBuffer.append(word);
                }
            } else if (area.textElement instanceof TextImageElement) {
                continue;
            }else
                continue;
        }
        return stringBuffer.toString();
    }

    public ColorService backgroundColor;
    public TextStyle.TextAlignment textAlignment;
    public TextParagraphService textParagraphService;
    /**
     * -1 means the next line's start is not set; clear puts it back to -1.
     */
    public int nextTexLineStartElementIndex = -1;
    public int bottomY = 0;// 文本行结束的底部y坐标
    public int topY = 0;// 文本行开始部y坐标
    public int realBottomY = 0;//文本行真实底部y坐标
    public int realTopY = 0;//文本行真实顶部y坐标
    public int textMaxHeight = 0;//文本行的最大高度
    public final List<ElementArea> textElementAreaList = new ArrayList<>(20);
    public boolean isParagraphOver = false;// 文本段落是否结束
    public boolean isFull = false;// 文本行内容是否满
    public int chineseWordCount = 0;
    private final Point point = new Point(-1, -1);

    private final static Pools.SynchronizedPool<TextLine> TextLinePool = new Pools.SynchronizedPool<>(440);
}
