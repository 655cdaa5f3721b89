/*
 * Returns one shared control element per control-type value, keyed by its low byte. The first
 * request for a value builds the element and stores it in a 256-slot static table, and later
 * requests return that same instance.
 */
package com.misaza.reader.service.text.struct.element;

public class TextControlElement extends TextElement {

    public static TextControlElement createTextControlElement(short controlType) {
        TextControlElement textControlElement;
        // Only the low byte picks the slot, so a type of 0x0108 finds the element cached for 0x08.
        textControlElement = myControlElementArray[controlType & 0xFF];
        if (textControlElement != null) {
            return textControlElement;
        }
        textControlElement = new TextControlElement(controlType);
        myControlElementArray[controlType & 0xFF] = textControlElement;
        return textControlElement;
    }

    public final short type;

    protected TextControlElement(short type) {
        this.type = type;
    }

    private static final TextControlElement[] myControlElementArray = new TextControlElement[256];
}
