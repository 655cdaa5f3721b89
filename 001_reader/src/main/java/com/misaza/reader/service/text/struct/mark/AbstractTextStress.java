/*
 * Base for a highlighted range fixed by two Positions, which are copied at construction, so later
 * changes to the caller's objects do not move it. Its start and end areas on a page are found by
 * matching each position's number against the currentNumber of the page's element areas. A
 * position that lies before or after the page is clamped to the page's first or last area.
 */
package com.misaza.reader.service.text.struct.mark;

import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;

public abstract class AbstractTextStress extends AbstractTextStressBase {
    protected final AbstractReadPaintService abstractReadPaintService;
    private final Position startPosition;
    private final Position endPosition;

    protected AbstractTextStress(AbstractReadPaintService abstractReadPaintService, Position startPosition, Position endPosition) {
        this.abstractReadPaintService = abstractReadPaintService;
        this.startPosition = new Position(startPosition);
        this.endPosition = new Position(endPosition);
    }

    @Override
    public final boolean isEmpty() {
        // A range built from two positions is never empty.
        return false;
    }

    @Override
    public final Position getStartPosition() {
        return startPosition;
    }

    @Override
    public final Position getEndPosition() {
        return endPosition;
    }

    @Override
    public final ElementArea getStartArea(TextPage textPage) {
        return position(textPage, startPosition);
    }

    @Override
    public final ElementArea getEndArea(TextPage textPage) {
        return position(textPage, endPosition);
    }

    /**
     * Relies on area numbers rising through the lines and within each line. Returns null for a
     * page with no lines, or when a position between the first and last areas matches no area's
     * number exactly.
     */
    private ElementArea position(TextPage textPage, Position position) {
        final int textLineAreaListCount = textPage.textLineList.size();
        if (textLineAreaListCount == 0) {
            return null;
        }
        final long positionId = position.currentNumber();
        final TextLine firstTextLine = textPage.textLineList.get(0);
        if (!firstTextLine.textElementAreaList.isEmpty()) {
            final ElementArea firstTextElementArea = firstTextLine.textElementAreaList.get(0);
            // A position before the page's first area maps to that area, so a range that begins on
            // an earlier page is drawn from the top of this one.
            if (positionId < firstTextElementArea.currentNumber()) {
                return firstTextElementArea;
            }
        }
        final TextLine lastTextLine = textPage.textLineList.get(textLineAreaListCount - 1);
        final int lastTextElementAreaCount = lastTextLine.textElementAreaList.size();
        if (lastTextElementAreaCount > 0) {
            final ElementArea lastTextElementArea = lastTextLine.textElementAreaList.get(lastTextElementAreaCount - 1);
            // A position at or after the last area maps to that area, so a range that ends beyond
            // the page runs to its end.
            if (positionId >= lastTextElementArea.currentNumber()) {
                return lastTextElementArea;
            }
        }
        for (int lineIndex = 0; lineIndex < textLineAreaListCount; lineIndex++) {
            final TextLine textLine = textPage.textLineList.get(lineIndex);
            final int textElementAreaListCount = textLine.textElementAreaList.size();
            if (textElementAreaListCount == 0) {
                continue;
            }
            // Lines that end before the position are skipped; the first line that reaches it is
            // the one searched.
            if (positionId > textLine.textElementAreaList.get(textElementAreaListCount - 1).currentNumber()) {
                continue;
            }

            int s = 0;
            int e = textElementAreaListCount;
            // t 对于太小的数组，二分法没有遍历来的实际
            // t 如果中心点刚好和当前位置一致，则不必再遍历
            if (textElementAreaListCount > 4) {
                // A single probe at the middle halves the scan. With 10 areas the center is 5: a
                // larger position scans indexes 5..9 and a smaller one scans 0..4.
                final int center = textElementAreaListCount / 2;
                final ElementArea te = textLine.textElementAreaList.get(center);
                final Long id = te.currentNumber();
                if (positionId == id) {
                    return te;
                }
                if (positionId > id) {
                    s = center;
                } else {
                    e = center;
                }
            }

            // Linear scan for an exact match; a miss here moves on to the later lines.
            for (int i = s; i < e; i++) {
                final ElementArea elementArea = textLine.textElementAreaList.get(i);
                if (positionId == elementArea.currentNumber()) {
                    return elementArea;
                }
            }
        }
        return null;
    }
}
