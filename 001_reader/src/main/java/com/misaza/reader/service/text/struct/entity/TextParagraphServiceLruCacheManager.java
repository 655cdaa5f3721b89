/*
 * Caches paragraph services by paragraph index, building a missing one from the pool on its first
 * get and handing evicted ones back to the pool.
 */
package com.misaza.reader.service.text.struct.entity;

import android.support.v4.util.LruCache;

import com.misaza.reader.data.textmodel.TextModel;

public final class TextParagraphServiceLruCacheManager extends LruCache<Integer, TextParagraphService> {
    @SuppressWarnings("unused")
    private static final String TAG = "tpsl";
    private final TextModel textModel;

    public TextParagraphServiceLruCacheManager(TextModel textModel) {
        // Capacity is 495, five below the pool size.
        super(TextParagraphService.TextParagraphServiceCacheSize - 5);
        this.textModel = textModel;
    }

    @Override
    protected TextParagraphService create(Integer key) {
        TextParagraphService paragraphService = TextParagraphService.obtain();
        paragraphService.clear();
        // An index past the last paragraph yields null, which LruCache does not store, so get
        // returns null.
        if (key >= textModel.getParagraphsCount()) {
            return null;
        }
        paragraphService.init(this, textModel, key);
        return paragraphService;
    }

    @Override
    protected void entryRemoved(boolean evicted, Integer key, TextParagraphService oldValue, TextParagraphService newValue) {
        // Only evictions return the instance to the pool; remove or replacement by put leave it
        // alone.
        if (!evicted) {
            return;
        }
        oldValue.giveBack();
    }
}
