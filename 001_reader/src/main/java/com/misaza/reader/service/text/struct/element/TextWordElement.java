/*
 * Represents one character of paragraph text, or a string-based separator, as a pooled text
 * element. Instances come from a synchronized pool of up to 25000. Callers obtain one, clear it,
 * init it, and giveBack it when done. The char-array init ties the element to a slot in the
 * paragraph data. From that slot it derives charElement, strElement and wordBytes. The String init
 * detaches the element from the data by setting offset to -1.
 */
package com.misaza.reader.service.text.struct.element;

import android.support.v4.util.Pools;

import com.misaza.reader.service.text.struct.mark.TextHyperlink;

public final class TextWordElement extends TextElement {
    public final static int TextWordElementCacheSize = 25000;

    private static final Pools.SynchronizedPool<TextWordElement> TextWordElementPool = new Pools.SynchronizedPool<TextWordElement>(TextWordElementCacheSize);

    public static TextWordElement obtain() {
        TextWordElement textWordElement = TextWordElementPool.acquire();
        if (textWordElement == null)
            return new TextWordElement();
        else
            return textWordElement;
    }

    public void giveBack(){
        TextWordElementPool.release(this);
    }

    /**
     * The separator has offset -1, so getCharWord returns null and TextLine.getText leaves it out.
     */
    public static TextWordElement makeWordSep(TextStyleElement textStyleElement) {
        TextWordElement result = TextWordElement.obtain();
        result.clear();
        result.init("-",null,textStyleElement);
        return result;
    }

    /**
     * Every word of a run carries the run's total length.
     * charElement changes only when offset >= 0; otherwise it keeps its previous value. wordBytes
     * uses the platform default charset.
     */
    public void init(char data[], int offset, int length, int paragraphOffset, TextHyperlink hyperlink, TextStyleElement textStyleElement) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.myParagraphOffset = paragraphOffset;
        // offset must be inside data; an index past the end throws here.
        if(getCharWord()!=null)
            this.charElement=getCharWord();
        strElement = String.valueOf(charElement);
        wordBytes=strElement.getBytes();
        this.hyperlink = hyperlink;
        this.textStyleElement = textStyleElement;
    }

    public void init(String s, TextHyperlink hyperlink, TextStyleElement textStyleElement) {
        // A null string leaves every field as it was. An empty string makes charAt(0) throw.
        if(s==null)
            return;
        data=null;
        // An offset of -1 marks the element as not backed by paragraph data, so getCharWord
        // returns null.
        offset = -1;
        length = 0;
        myParagraphOffset = -1;
        charElement=s.charAt(0);
        strElement = s;
        wordBytes = strElement.getBytes();
        this.hyperlink = hyperlink;
        this.textStyleElement = textStyleElement;
    }

    /**
     * Offset, length, charElement and the paragraph offset are not reset; they keep their old
     * values until the next init.
     */
    public void clear() {
        hyperlink = null;
        textStyleElement = null;
        data = null;
        wordBytes = null;
        strElement = null;
    }

    /**
     * Boxes the character so that null can report an element that has no backing data.
     */
    public Character getCharWord() {
        if (offset < 0) {
            return null;
        }
        return data[offset];
    }

    public int getParagraphOffset() {
        return myParagraphOffset;
    }

    public int offset;
    public int length;
    public TextHyperlink hyperlink;
    public TextStyleElement textStyleElement;
    public char[] data;
    public char charElement;
    public byte[] wordBytes;
    public String strElement;
    private int myParagraphOffset;
}
