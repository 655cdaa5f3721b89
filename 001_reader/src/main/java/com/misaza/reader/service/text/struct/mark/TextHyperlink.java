/*
 * Holds a hyperlink's type and number, beside two public static Integer values, 1 and 2.
 */
package com.misaza.reader.service.text.struct.mark;

public class TextHyperlink {
    public static Integer NUMBER = 1;
    public static Integer HYPERLINKTYPE = 2;
    public final int type;
    public final int number;

    public TextHyperlink(int type, int number) {
        this.type = type;
        this.number = number;
    }
}
