/*
 * Keeps an LRU cache of laid-out pages keyed by one int that packs block and page index. On a miss
 * it fills a pooled page through the paint service, and evicted pages go back to the pool.
 */
package com.misaza.reader.service.text;

import android.support.v4.util.LruCache;
import android.util.Log;

public class TextPageLruCacheManager extends LruCache<Integer, TextPage> {
	private static final String TAG = "tpl";
	private PagePaintService pagePaintService;
	public TextPageLruCacheManager(int maxSize, PagePaintService pagePaintService) {
		super(maxSize);
		this.pagePaintService = pagePaintService;
	}
	@Override
	protected TextPage create(Integer key) {
		TextPage textPage = TextPage.obtain();
		textPage.giveBackForData();
		// key = blockIndex * 100000 + pageIndex
		int blockIndex = key / 100000;
		// Decoding example: key 300042 gives block 300042 / 100000 = 3 and page 300042 - 300000 =
		// 42, so page indexes must stay below 100000.
		int pageIndex = key - (blockIndex * 100000);
		textPage.pageIndexHandle.blockIndex = blockIndex;
		textPage.pageIndexHandle.pageIndex = pageIndex;
		int preparePageByPageIndex = pagePaintService.preparePageByPageIndex(textPage.pageIndexHandle, textPage);
		// A negative result means there is no such page; returning null makes get() return null
		// and nothing is cached.
		if(preparePageByPageIndex < 0){
			textPage = null;
		}
		return textPage;
	}
	@Override
	protected void entryRemoved(boolean evicted, Integer key, TextPage oldValue,TextPage newValue) {
		Log.d(TAG, "key :  " + key + oldValue + " textPage cache entryRemoved : " + evicted);
		// Only evicted pages are returned to the pool; pages removed by remove() or replaced by
		// put() are not given back here.
		if(evicted){
			oldValue.giveBack();
		}
	}

}
