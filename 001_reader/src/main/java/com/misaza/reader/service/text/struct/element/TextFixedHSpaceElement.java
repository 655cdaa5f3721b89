/*
 * Makes fixed-width horizontal space elements. Lengths 0 to 19 each share one cached instance,
 * created on first use. Longer lengths get a new element on every call.
 */
package com.misaza.reader.service.text.struct.element;

public class TextFixedHSpaceElement extends TextElement {

    public static TextElement getElement(short length) {
        // A negative length passes this test and makes the array index throw.
        if (length < ourCollection.length) {
            TextElement element = ourCollection[length];
            if (element == null) {
                element = new TextFixedHSpaceElement(length);
                ourCollection[length] = element;
            }
            return element;
        } else {
            return new TextFixedHSpaceElement(length);
        }
    }

    private TextFixedHSpaceElement(short length) {
        this.length = length;
    }

    private static final TextElement[] ourCollection = new TextElement[20];
    public final short length;
}
