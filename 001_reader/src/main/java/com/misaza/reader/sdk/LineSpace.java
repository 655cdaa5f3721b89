/*
 * Holds three preset line spacings, each carrying the number of pixels added above a line.
 * valueOf(int) turns a stored pixel count back into its preset.
 */
package com.misaza.reader.sdk;

/**
 * 行间距（每行上方增加的像素）
 */
public enum LineSpace {
    small(10),
    middle(20),
    large(30);

    /**
     * The pixel count given in the constant's declaration, e.g. 30 for large.
     */
    private int value;

    LineSpace(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Overloads the enum's built-in valueOf(String); any number other than 10, 20 or 30 yields
     * middle.
     */
    public static LineSpace valueOf(int value) {
        switch (value) {
            case 10:
                return small;
            case 20:
                return middle;
            case 30:
                return large;
            default:
                return middle;
        }
    }
}
