/*
 * Records the screen rectangle of one laid-out text element and ties it to a paragraph and element
 * index through Position. Instances come from a synchronized pool of up to 16000. Callers obtain
 * one, fill it with setElementAreaValue and test touches with contains. TextLine.clear later
 * clears each area and gives it back.
 */
package com.misaza.reader.service.text.struct.entity;

import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.service.text.struct.element.TextElement;

/**
 * 段落下的文本元素的一个在文本域区间
 */
public final class ElementArea extends Position {
    static private final Pools.SynchronizedPool<ElementArea> elementAreaPool = new Pools.SynchronizedPool<>(16000);

    public static ElementArea obtain() {
        ElementArea elementArea = elementAreaPool.acquire();

        if (elementArea == null)
            return new ElementArea();
        else
            return elementArea;
    }

    public void giveBack() {
        elementAreaPool.release(this);
    }

    public TextStyle textStyle = null;//段落的样式

    public int XStart;
    public int XEnd;
    public int YStart;
    public int YEnd;
    public boolean isChinese;
    public TextElement textElement;
    public int columnIndex;

    /**
     * Starts at paragraph 0, element 0, with currentNumber 0, until setElementAreaValue assigns
     * the real indexes.
     */
    public ElementArea() {
        super(0, 0);
    }

    /**
     * Drops only the style and element references. Coordinates, indexes, isChinese and columnIndex
     * stay until they are next assigned.
     */
    public void clear() {
        textStyle=null;
        textElement=null;
    }

    /**
     * paragraphIndex and elementIndex become the Position's indexes. Position.compareTo and
     * accepts match on these two fields.
     */
    public void setElementAreaValue(TextStyle paragraphTextStyle, int paragraphIndex, int elementIndex, TextElement textElement, int xStart, int xEnd, int YStart, int YEnd, int columnIndex) {
        super.setPosition(paragraphIndex, elementIndex);
        this.textStyle = paragraphTextStyle;
        XStart = xStart;
        XEnd = xEnd;
        this.YStart = YStart;
        this.YEnd = YEnd;
        this.columnIndex = columnIndex;
        this.textElement = textElement;
    }

    /***
     * @param x
     * @param y
     * @return 是否包区域的位置
     */
    public boolean contains(int x, int y) {
        // All four edges are inclusive, so an area spanning x 10..20 contains x 20 but not x 21.
        return y >= YStart && y <= YEnd && x >= XStart && x <= XEnd;
    }

}
