/*
 * Maps the integer codes 0, 1 and 2 to the refresh directions TOP, BOTTOM and BOTH by scanning the
 * constants on each lookup.
 */
package com.misaza.reader.page.ui.swipyrefreshlayout;

public enum SwipyRefreshLayoutDirection {

    TOP(0),

    BOTTOM(1),

    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        // Any code without a matching constant, for example 5 or -1, falls back to BOTH.
        return BOTH;
    }
}
