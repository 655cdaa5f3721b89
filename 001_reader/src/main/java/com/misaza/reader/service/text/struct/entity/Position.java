/*
 * Names a place in the text by paragraph and element index, and keeps a derived key,
 * currentNumber, computed as paragraphIndex × 100000 + elementIndex. Both setPosition methods
 * recompute that key. Code that writes the index fields directly must call caleNumber to keep it
 * current. equals and the compareTo overloads look only at the two indexes, never at
 * currentNumber.
 */
package com.misaza.reader.service.text.struct.entity;

/**
 * @description: 文本位置 1.每次调用 caleNumber()计算当前paragraphIndex，eleIndex通过paragraphIndex与eleIndex组成currentNumber
 */
public class Position {
    public int paragraphIndex;//段落的射影
    public int elementIndex;
    /**
     * A boxed Long, so two keys compare by value only through equals or unboxing, not ==.
     */
    public Long currentNumber;

    public Position(int paragraphIndex, int eleIndex) {
        setPosition(paragraphIndex, eleIndex);
    }

    public Position(Position p) {
        setPosition(p);
    }

    public void setPosition(int paragraphIndex, int elementIndex) {
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        caleNumber();
    }

    public void setPosition(Position p) {
        setPosition(p.paragraphIndex, p.elementIndex);
    }

    public void caleNumber() {
        currentNumber = caleNumber(paragraphIndex, elementIndex);
    }

    public static Long caleNumber(int paragraphIndex, int elementIndex) {
        // The long literal makes the multiply run in long arithmetic. For example, paragraph 3,
        // element 42 gives 300042. The key orders like compareTo only while element indexes stay
        // within 0..99999.
        return paragraphIndex * 100000l + elementIndex;
    }

    public Long currentNumber() {
        return currentNumber;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public final boolean accepts(ElementArea area) {
        // True when the area has the same paragraph and element index, which setElementAreaValue
        // takes from its paragraph and element arguments.
        return compareTo(area) == 0;
    }

    @Override
    public final boolean equals(Object position) {
        if (position == this) {
            return true;
        }
        // Any Position subclass with the same two indexes counts as equal, so an ElementArea can
        // equal an ElementPosition.
        if (!(position instanceof Position)) {
            return false;
        }
        final Position otherPosition = (Position) position;
        return paragraphIndex == otherPosition.paragraphIndex && elementIndex == otherPosition.elementIndex;
    }

    public final int compareTo(Position p) {
        if (paragraphIndex != p.paragraphIndex) {
            return paragraphIndex < p.paragraphIndex ? -1 : 1;
        }
        if (elementIndex < p.elementIndex) {
            return -1;
        }
        if (elementIndex > p.elementIndex) {
            return 1;
        }
        return 0;
    }

    public final int compareTo(ElementArea p) {
        // Paragraphs decide first, then elements: (2, 90) sorts before (3, 0).
        if (paragraphIndex != p.getParagraphIndex()) {
            return paragraphIndex < p.getParagraphIndex() ? -1 : 1;
        }
        if (elementIndex < p.getElementIndex()) {
            return -1;
        }
        if (elementIndex > p.elementIndex) {
            return 1;
        }
        return 0;
    }

    public final int compareTo(ElementPosition p) {
        // For an ElementPosition this reads the service's index, which is 0 when it has no
        // service.
        int index = p.getParagraphIndex();
        if (paragraphIndex != index) {
            return paragraphIndex < index ? -1 : 1;
        }
        if (elementIndex < p.getElementIndex()) {
            return -1;
        }
        if (elementIndex > p.elementIndex) {
            return 1;
        }
        return 0;
    }

    public String toString() {
        return getClass().getSimpleName() + " [" + paragraphIndex + "," + elementIndex + "," + "]";
    }
}
