/*
 * A cursor over the text. It pairs Position's paragraph and element indexes with the
 * TextParagraphService of the current paragraph, which supplies element counts, elements and
 * neighbouring paragraphs. Element moves stay inside one paragraph. Paragraph moves follow the
 * service's next and previous links, or jump through otherTextParagraphService. After a paragraph
 * move, the paragraphIndex field is copied from the new service, so the two stay in step. isNULL
 * reports a cursor with no service: the paragraph moves then return without change, while
 * getElement and isStartOfBook need a service.
 */
package com.misaza.reader.service.text.struct.entity;

import com.misaza.reader.service.text.struct.element.TextElement;

/**
 * @description: 文本元素位置 1.文本段落指向2.段落的文本元素指向
 */
public final class ElementPosition extends Position {

    public ElementPosition() {
        super(0, 0);
    }

    public ElementPosition(ElementPosition p) {
        // The copy shares the same service reference as p.
        super(p);
        this.textParagraphService = p.textParagraphService;
    }

    public ElementPosition(TextParagraphService paragraphService, int elementIndex) {
        // The paragraph index is read from the service, so the service must be non-null.
        super(paragraphService.paragraphIndex, elementIndex);
        this.textParagraphService = paragraphService;
    }

    public ElementPosition(TextParagraphService paragraphService) {
        super(paragraphService.paragraphIndex, 0);
        this.textParagraphService = paragraphService;
    }

    public void setPosition(ElementPosition p) {
        // A source with no service leaves this cursor unchanged. Otherwise the paragraph index
        // comes from the source's service, not from its paragraphIndex field.
        if (p.textParagraphService == null) return;
        textParagraphService = p.textParagraphService;
        super.setPosition(textParagraphService.paragraphIndex, p.elementIndex);
    }

    public void setTextParagraphService(TextParagraphService service) {
        textParagraphService = service;
        // A null service throws here. The element index is reset to 0.
        super.setPosition(textParagraphService.paragraphIndex, 0);
    }

    public boolean isStartOfParagraph() {
        return elementIndex == 0;
    }

    public boolean isStartOfBook() {
        return isStartOfParagraph() && textParagraphService.isFirst();
    }

    public boolean isEndOfParagraph() {
        if (textParagraphService == null) return false;
        // An empty paragraph counts as ended at element 0. Otherwise the end is one past the last
        // element, for example index 5 in a 5-element paragraph.
        if (elementIndex == 0 && textParagraphService.getParagraphElementCount() == 0)
            return true;
        return elementIndex >= textParagraphService.getParagraphElementCount();
    }

    public boolean isEndOfText() {
        return isEndOfParagraph() && textParagraphService.isLast();
    }

    public int getParagraphIndex() {
        // Reads the index from the service rather than from the field, and gives 0 for a cursor
        // with no service.
        return textParagraphService != null ? textParagraphService.paragraphIndex : 0;
    }

    public TextElement getElement() {
        return textParagraphService.getElement(elementIndex);
    }

    public TextParagraphService getTextParagraphService() {
        return textParagraphService;
    }

    // 精细移动2.段落里面的索引移动3.在整书中移动
    public void nextWord() {// 当前位置下
        // No bounds check, and currentNumber is not recomputed; callers test isEndOfParagraph and
        // call caleNumber when they need the key.
        ++elementIndex;
    }

    public void previousWord() {// 上一节点
        --elementIndex;
    }

    public boolean nextParagraph() {// 移动到下TextParagraphService段落的段落那里
        // Stays put and returns false at the last paragraph or with no service. Otherwise it lands
        // on element 0 of the next paragraph with currentNumber refreshed.
        if (isNULL() || textParagraphService.isLast())
            return false;
        textParagraphService = textParagraphService.next();
        paragraphIndex = textParagraphService.paragraphIndex;
        moveToParagraphStart();
        caleNumber();
        return true;
    }

    public boolean previousParagraph() {
        if (isNULL() || textParagraphService.isFirst())
            return false;
        textParagraphService = textParagraphService.previous();
        paragraphIndex = textParagraphService.paragraphIndex;
        moveToParagraphStart();
        caleNumber();
        return true;
    }

    public void moveToParagraphStart() {
        if (textParagraphService != null)
            elementIndex = 0;
    }

    public void moveToParagraphEnd() {
        if (!isNULL())
            elementIndex = textParagraphService.getParagraphElementCount();
    }

    //段落的位置索引
    public void moveToParagraph(int paragraphIndex) {
        // The parameter shadows the field, which is set from the new service. The target is
        // clamped into 0..count-1, so 50 in a 10-paragraph model goes to paragraph 9.
        if (isNULL() || paragraphIndex == textParagraphService.paragraphIndex)
            return;
        paragraphIndex = Math.max(0, Math.min(paragraphIndex, textParagraphService.textModel.getParagraphsCount() - 1));
        textParagraphService = textParagraphService.otherTextParagraphService(paragraphIndex);
        this.paragraphIndex = textParagraphService.paragraphIndex;
        moveToParagraphStart();
        caleNumber();
    }

    public void moveTo(Position position) {
        // If the paragraph already matches, moveToParagraph does nothing and only the element
        // index is applied.
        moveToParagraph(position.getParagraphIndex());
        moveTo(position.getElementIndex());
    }

    public void moveTo(int elementindex) {
        if (isNULL())
            return;
        if (elementindex == 0) {
            elementIndex = 0;
            super.caleNumber();
            return;
        }
        // Clamps into 0..count: in a 10-element paragraph, 12 gives 10 and -3 gives 0.
        elementindex = Math.max(0, elementindex);
        int count = textParagraphService.getParagraphElementCount();
        if (elementindex > count) {
            elementIndex = count;
        } else
            elementIndex = elementindex;
        super.caleNumber();
    }

    public void reset() {
        // Afterwards isNULL is true, while the paragraphIndex and currentNumber fields keep their
        // old values.
        textParagraphService = null;
        elementIndex = 0;
    }

    public boolean isNULL() {
        return textParagraphService == null;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + textParagraphService + "," + elementIndex + ")";
    }

    private TextParagraphService textParagraphService;
}
