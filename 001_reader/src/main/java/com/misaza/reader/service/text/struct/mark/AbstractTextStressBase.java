/*
 * Subclasses supply the span's positions, its areas on a page and its colours. The two concrete
 * methods use these to decide whether a page needs the mark at all and to collect the areas its
 * hull covers.
 */
package com.misaza.reader.service.text.struct.mark;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A marked span of text (a stress or the selection) from its start position to its end position,
 * both included.
 */
public abstract class AbstractTextStressBase {

    public abstract boolean isEmpty();

    public abstract Position getStartPosition();

    public abstract Position getEndPosition();

    public abstract ElementArea getStartArea(TextPage textPage);

    public abstract ElementArea getEndArea(TextPage textPage);

    public abstract ColorService getBackgroundColor();

    public abstract ColorService getForegroundColor();

    public abstract Stress getStress();

    /**
     * Whether the span shares an element with the page. The page runs from its start position up
     * to, not including, its end position, where the next page starts. An empty span intersects
     * no page.
     */
    public boolean intersects(TextPage textPage) {
        if (isEmpty()) {
            return false;
        }
        long start = getStartPosition().currentNumber();
        long end = getEndPosition().currentNumber();
        // For example, with a page from 100 up to 200, the span 50..100 intersects it because 100
        // >= 100, while the span 200..250 does not because 200 < 200 is false.
        return start < textPage.textWordPositionEnd.currentNumber()
                && end >= textPage.wordPositionStart.currentNumber();
    }

    /**
     * The outline over the areas of the page's elements from the start area to the end area, both
     * included. Without a start or end area on the page the hull is empty.
     */
    public Hull hull(TextPage textPage) {
        List<ElementArea> areas = new ArrayList<>();
        ElementArea startArea = getStartArea(textPage);
        ElementArea endArea = getEndArea(textPage);
        // Both areas are needed; if either is missing from the page, the list stays empty.
        if (startArea != null && endArea != null) {
            long start = startArea.currentNumber();
            long end = endArea.currentNumber();
            // Scans every area of the page and keeps, in line order, those whose number falls in
            // start..end inclusive.
            for (TextLine textLine : textPage.textLineList) {
                for (ElementArea area : textLine.textElementAreaList) {
                    long number = area.currentNumber();
                    if (number >= start && number <= end) {
                        areas.add(area);
                    }
                }
            }
        }
        return HullUtil.hull(areas);
    }
}
