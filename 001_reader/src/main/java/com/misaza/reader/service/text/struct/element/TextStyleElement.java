/*
 * Wraps a TextStyle as a text element and recycles instances through a synchronized pool of up to
 * 650. Callers obtain one, init it with a style, and later clear and giveBack it. obtain does not
 * clear, so a reused instance keeps its old style until init runs.
 */
package com.misaza.reader.service.text.struct.element;

import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.entry.TextStyle;

public class TextStyleElement extends TextElement {
    public final static int TextStyleElementCacheSize = 650;
    private static final Pools.SynchronizedPool<TextStyleElement> TextStyleElementPool = new Pools.SynchronizedPool<>(TextStyleElementCacheSize);

    public static TextStyleElement obtain() {
        TextStyleElement textStyleElement = TextStyleElementPool.acquire();
        if (textStyleElement == null)
            return new TextStyleElement();
        else
            return textStyleElement;
    }

    /**
     * When the pool is full, the instance is simply not kept. Releasing an instance that is
     * already pooled makes the support library throw IllegalStateException.
     */
    public void giveBack() {
        TextStyleElementPool.release(this);
    }

    public TextStyle textStyle;

    public void init(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public void clear() {
        textStyle = null;
    }
}
