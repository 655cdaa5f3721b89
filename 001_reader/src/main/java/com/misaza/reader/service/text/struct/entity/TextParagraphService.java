/*
 * Turns one paragraph of a TextModel into a list of TextElements and lets callers step to
 * neighbouring paragraphs. Instances are pooled: obtain reuses a released instance when one
 * exists, the LRU cache manager clears it and calls init, and init records the model and index and
 * fills the element list. Lookups of other paragraphs go back through that manager, so paragraphs
 * are built on demand and shared while they stay cached. The manager returns an instance to the
 * pool when the cache evicts it.
 */
package com.misaza.reader.service.text.struct.entity;

import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.TextParagraph;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;

import java.util.ArrayList;

public final class TextParagraphService {
    @SuppressWarnings("unused")
    private static final String TAG = "TextParagraphService";
    public static final int TextParagraphServiceCacheSize = 500;
    /**
     * Holds released instances for reuse, up to 500; a release beyond that capacity leaves the
     * instance to be dropped.
     */
    private static final Pools.SynchronizedPool<TextParagraphService> textParagraphServicePool = new Pools.SynchronizedPool<>(TextParagraphServiceCacheSize);
    private TextParagraphServiceLruCacheManager cursorManager;
    /**
     * Owned elements; clear returns word and style elements to their pools before emptying the
     * list.
     */
    private final ArrayList<TextElement> paragraphElementList = new ArrayList<>();
    public int paragraphIndex;
    public TextModel textModel;

    private static final char[] SPACE_ARRAY = new char[]{' '};

    public static TextParagraphService obtain() {
        TextParagraphService textParagraphService = textParagraphServicePool.acquire();
        if (textParagraphService == null) {
            return new TextParagraphService();
        } else {
            return textParagraphService;
        }
    }

    public void giveBack() {
        TextParagraphService.textParagraphServicePool.release(this);
    }

    public void init(TextParagraphServiceLruCacheManager cursorManager, TextModel textModel, int paragraphIndex) {
        this.cursorManager = cursorManager;
        this.textModel = textModel;
        this.paragraphIndex = paragraphIndex;
        fill();
    }

    private void fill() {
        TextParagraph textParagraph = textModel.createTextParagraph(paragraphIndex);
        ParagraphProcessor paragraphProcessor = new ParagraphProcessor(textParagraph, paragraphIndex, paragraphElementList);
        paragraphProcessor.readParagraphDataBuildTextElement();
    }

    /**
     * Returns each word element, and each style element together with its TextStyle, to their
     * pools, then empties the list; other element kinds are only removed from the list.
     */
    void clear() {
        int count = getParagraphElementCount();
        for (int i = 0; i < count; i++) {
            TextElement te = getElement(i);
            if (te instanceof TextWordElement) {
                TextWordElement twe = (TextWordElement) te;
                twe.clear();
                twe.giveBack();
            }
            if (te instanceof TextStyleElement) {
                TextStyleElement tse = (TextStyleElement) te;
                tse.textStyle.giveBack();
                tse.clear();
                tse.giveBack();
            }
        }
        this.paragraphElementList.clear();
    }

    public boolean isFirst() {
        return paragraphIndex == 0;
    }

    public boolean isLast() {
        // With 10 paragraphs, index 9 gives 9 + 1 = 10 >= 10 and is last.
        return paragraphIndex + 1 >= textModel.getParagraphsCount();
    }

    public int getParagraphElementCount() {
        return paragraphElementList.size();
    }

    public TextParagraphService previous() {
        // Goes through the LRU manager, which builds the neighbour on a cache miss; returns null
        // at the first paragraph.
        return isFirst() ? null : cursorManager.get(paragraphIndex - 1);
    }

    public TextParagraphService next() {
        return isLast() ? null : cursorManager.get(paragraphIndex + 1);
    }

    public TextParagraphService otherTextParagraphService(int other) {
        // Indexes outside 0..count-1 get null before the manager is asked.
        return other < 0 || other >= textModel.getParagraphsCount() ? null : cursorManager.get(other);
    }

    public TextElement getElement(int index) {
        return paragraphElementList.get(index);
    }

    public TextParagraph getParagraph() {
        // Asks the model for the paragraph again on each call rather than keeping the one fill
        // used.
        return textModel.createTextParagraph(paragraphIndex);
    }

    @Override
    public String toString() {
        return "TextParagraphService [" + paragraphIndex + " (0.." +  paragraphElementList.size() + ")]";
    }
}
