/*
 * Holds an image placed in the text: its path, file name, cover flag, and the style element in
 * effect where the image appears.
 */
package com.misaza.reader.service.text.struct.element;

public final class TextImageElement extends TextElement {

    public final String path;
    public final String fileName;
    public final boolean isCover;
    public TextStyleElement textStyleElement;

    public TextImageElement(String path, String fileName, boolean isCover,TextStyleElement textStyleElement) {
        this.path = path;
        this.fileName = fileName;
        this.isCover = isCover;
        this.textStyleElement=textStyleElement;
    }
}
