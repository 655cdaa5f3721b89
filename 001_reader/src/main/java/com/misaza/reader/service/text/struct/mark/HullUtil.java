/*
 * Turns a set of element areas into one drawable outline. Each area becomes a Rect; areas in
 * column 0 go to one group and all other columns to a second group. Each group becomes a
 * HorizontalConvexHull, and the two are joined with a UnionHull only when both groups have areas.
 */
package com.misaza.reader.service.text.struct.mark;

import android.graphics.Rect;

import com.misaza.reader.service.text.paint.HorizontalConvexHull;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.paint.UnionHull;
import com.misaza.reader.service.text.struct.entity.ElementArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class HullUtil {
    static Hull hull(final ElementArea[] elementAreas) {
        return hull(Arrays.asList(elementAreas));
    }

    static Hull hull(final List<ElementArea> selectionElementAreas) {
        final List<Rect> left = new ArrayList<>(selectionElementAreas.size());
        final List<Rect> right = new ArrayList<>(selectionElementAreas.size());
        for (final ElementArea sea : selectionElementAreas) {
            final Rect rect = new Rect(sea.XStart, sea.YStart, sea.XEnd, sea.YEnd);
            if (sea.columnIndex == 0) {
                left.add(rect);
            } else {
                right.add(rect);
            }
        }
        // An empty input also ends here and yields a hull over an empty list.
        if (left.isEmpty()) {
            return new HorizontalConvexHull(right);
        }
        if (right.isEmpty()) {
            return new HorizontalConvexHull(left);
        }
        return new UnionHull(
                new HorizontalConvexHull(left),
                new HorizontalConvexHull(right)
        );
    }
}
