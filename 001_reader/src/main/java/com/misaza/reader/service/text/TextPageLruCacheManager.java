/*
 * Caches built pages by page index in an LRU cache. On a miss the page is laid out through
 * PagePaintService, and pages evicted for size go back to the TextPage pool.
 */
package com.misaza.reader.service.text;

import android.support.v4.util.LruCache;

public class TextPageLruCacheManager extends LruCache<Integer,TextPage> {
    private static final String TAG = "tpl";
    private PagePaintService pagePaintService ;
    public TextPageLruCacheManager(int maxSize,PagePaintService pagePaintService) {
        super(maxSize);
        this.pagePaintService = pagePaintService;
    }



    @Override
    protected TextPage create(Integer key) {
        TextPage textPage = TextPage.obtain();
        // Clears any lines and positions a pooled page still holds before it is laid out again.
        textPage.giveBackForData();
        int status = pagePaintService.preparePageByPageIndex(textPage, key);
        // A negative status stores nothing, so get returns null for that index.
        if (status < 0) return null;
        return textPage;
    }

    @Override
    protected void entryRemoved(boolean evicted, Integer key, TextPage oldValue, TextPage newValue) {
        // Only size evictions return the page to the pool. Removals and replacements leave the old
        // page with the caller.
        if (evicted) {
            oldValue.giveBack();
        }
    }
}
