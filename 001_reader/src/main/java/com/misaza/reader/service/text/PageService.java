/*
 * Keeps per-layout pagination and a chapter catalog in memory, and turns reading positions into
 * page indexes and chapters. Each pagination is stored under a label, the current read-area config
 * key, so different layout settings keep separate page tables. setPage records where each page
 * starts, and getPageIndexByPosition and getPage read that table back for the current label.
 * setCatalog and getCatalog map start positions to Catalog entries in the same range-lookup style.
 * gotoPosition and gotoPage turn a position or index into a page switch through ReaderService and
 * PageIndexService.
 */
package com.misaza.reader.service.text;

import android.content.Context;

import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageService {
    /**
     * Eagerly created singleton, so all callers of Instance() share the same pagination and
     * catalog maps.
     */
    private static final PageService pageService = new PageService();

    public static PageService Instance() {
        return  pageService;
    }

    /**
     * Declared native, so its body is supplied through JNI rather than in Java.
     */
    public native int getPage(BookModel bookModel,String label);
    /**
     * Label to (page index to start Position); the inner LinkedHashMap keeps insertion order,
     * which the range scan in getPageIndexByPosition relies on.
     */
    private Map<String,Map<Integer,Position>> pagesIndexMap = new HashMap<>();
    /**
     * Label to (position number to page index): the reverse of pagesIndexMap, filled by setPage.
     */
    private Map<String,Map<Long,Integer>> paragraphElementToPagesIndex= new HashMap<>();
    /**
     * The range lookup in getCatalog assumes entries were inserted in ascending position order.
     */
    private Map<Long,Catalog> positionCatalogMap = new LinkedHashMap<>(); // key 是目录 位置 开始位置 规则： 目录位置小于等于 键是目录的Catalog
    private Map<Catalog,Long> catalogPositionMap = new LinkedHashMap<>() ; // key 是目录 需要跳转 的位置

    /**
     * Pages of one label must be added in ascending start order, because lookups treat the next
     * inserted entry as the next page. Setting the same page index again replaces its Position but
     * keeps its original slot in the order.
     */
    public void setPage(String label, Integer pageIndex,  Integer paragraphIndex, Integer elementIdx){
        Map<Integer,Position> pageIndexPositionMap =pagesIndexMap.get(label);
        if (pageIndexPositionMap == null){
            pageIndexPositionMap = new LinkedHashMap<>();
            pagesIndexMap.put(label,pageIndexPositionMap);
        }

        // currentNumber, derived by Position from paragraph and element index, is the single
        // number used for every comparison and as the reverse-map key.
        Position position = new Position(paragraphIndex,elementIdx);
        pageIndexPositionMap.put(pageIndex,position);

        Map<Long,Integer> paragraphElement =paragraphElementToPagesIndex.get(label);
        if (paragraphElement == null){
            paragraphElement = new LinkedHashMap<>();
            paragraphElementToPagesIndex.put(label,paragraphElement);
        }
        paragraphElement.put(position.currentNumber,pageIndex);



    }

    /**
     * 获取在全文排版中的页数。
     */
    public int getPageIndexByPosition(Long location) {
        // Uses the pagination of whichever read-area config is active now.
        String label = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        return getPageIndexByPosition(label,location);
    }

    /**
     * 获取在全文排版中的页数。
     */
    public Integer getPageIndexByPosition(String label,Long location) {
        // With no pagination stored for the label yet, the answer is page 0.
        Map<Integer,Position> pageList = pagesIndexMap.get(label);
        if (pageList == null) return 0;
        // This is a linear scan over consecutive page starts. It returns the page whose start <=
        // location < the next page's start. Example: with starts 0, 120 and 300 for pages 0, 1 and
        // 2, location 150 gives 1, and 350 gives 2.
        Object[] pageIndexPositions = pageList.entrySet().toArray();
        // 有问题应该匹配最接近就可以了，但是找到的没问题
        for ( int i=0 ; i < pageIndexPositions.length ; i++) {
            Map.Entry<Integer,Position> pageIndexPositionEntry = (Map.Entry<Integer, Position>) pageIndexPositions[i];
            Position position = pageIndexPositionEntry.getValue();
            // The last entry has no successor, so a location at or past the last start is on the
            // last page. A location before the first start returns 0.
            if (i + 1 == pageIndexPositions.length) {
                if (location >= position.currentNumber) {
                    return pageIndexPositionEntry.getKey();
                }
                break;
            }
            Long currentPosition = position.currentNumber;
            Long nextPosition = ((Map.Entry<Integer, Position>) pageIndexPositions[i + 1]).getValue().currentNumber;
            if (location >= currentPosition && location < nextPosition) {
                return pageIndexPositionEntry.getKey();
            }
        }
        return 0;
    }


    public void storeToDB (Context context) {
    }

    /**
     * Returns null when the current label has no pagination or the index was never set.
     */
    public Position getPage(int pageIndex) {
        String label = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        Map<Integer,Position> pageIndexMap = pagesIndexMap.get(label);
        if (pageIndexMap == null) {
            return null;
        }
        return pageIndexMap.get(pageIndex);

    }

    /**
     * The count is the number of distinct page indexes stored for the current label, so it is 0
     * before pagination.
     */
    public int getTotalPageCount () {
        String label = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        Map<Integer,Position> pageIndexMap = pagesIndexMap.get(label);
        if (pageIndexMap == null) {
            return 0;
        }
        return pageIndexMap.size();
    }

    public final synchronized void gotoPosition( Position position) {
        if (position == null) {
            return ;
        }
        // getPageIndexByPosition falls back to page 0 when nothing matches, so an unknown position
        // goes to the first page.
        Integer pageIndex = getPageIndexByPosition(position.currentNumber);
        if (pageIndex == null) {
            return;
        }
        gotoPage(pageIndex);
    }

    /**
     * Synchronized together with gotoPosition so two page switches cannot interleave. The page
     * state is reset before the new index is recorded, and the repaint is requested only after
     * that.
     */
    public final synchronized void gotoPage( int pageIndex ) {
        ReaderService.Instance().resetPage();
        PageIndexService.setCurrentPageIndex(pageIndex);
        ReaderService.Instance().getContentReadInterface().repaint();
    }



    /**
     * Fills both directions at once so chapter-to-position and position-to-chapter lookups stay in
     * step.
     */
    public void setCatalog(Long position, Catalog catalog) {
        catalogPositionMap.put(catalog,position);
        positionCatalogMap.put(position,catalog);
    }

    /**
     * Returns null when the page has no stored start position.
     */
    public Catalog getCatalog(int page) {
        Position pagePosition = getPage(page);
        return getCatalog(pagePosition);
    }

    public Catalog getCatalog (Position position) {
        if (position == null) {
            return null;
        }
        // Same range scan as the page lookup. Example: with chapters starting at 0, 500 and 900,
        // position 600 gives the chapter at 500 and 1000 gives the one at 900.
        Object[] positionKeys = positionCatalogMap.keySet().toArray();
        long currentPosition = position.currentNumber;
        // A position before the first chapter start has no chapter. An empty catalog skips both
        // this check and the loop and ends with null.
        if (positionKeys.length > 0 && currentPosition < (Long) positionKeys[0]) {
            return null;
        }
        int lastIndex = positionKeys.length - 1;
        for ( int i=0 ; i < positionKeys.length ; ++i) {
            Long key = (Long) positionKeys[i];
            // The last chapter has no upper bound, so anything not matched earlier belongs to it.
            if (i == lastIndex) {
                return positionCatalogMap.get(key);
            }
            Long nextKey = (Long) positionKeys[i + 1] ;
            if (currentPosition >= key && currentPosition < nextKey) {
                return positionCatalogMap.get(key);
            }
        }
        return null ;
    }

    /**
     * Drops pagination for every label and the whole catalog, not just the current label's
     * entries.
     */
    public void clear(){
        pagesIndexMap.clear();
        paragraphElementToPagesIndex.clear();
        clearCatalog();
    }


    public void clearCatalog() {
        catalogPositionMap.clear();
        positionCatalogMap.clear();
    }
}
