/*
 * Static page counters shared across the process: the current index starts at 1 and the total at
 * 0. Next and previous are just current plus or minus one with no bounds, so canScroll compares
 * them against the total and zero.
 */
package com.misaza.reader.service.text;

public final class PageIndexService {
    private static int current = 1;
    private static int totalPageNum = 0;

    public static int getNext() {
        return current + 1;
    }

    public static int getPrevious() {
        return current - 1;
    }

    public static int getCurrentPageIndex() {
        return current;
    }

    public static void setCurrentPageIndex(int index) {
        current = index;
    }

    public static void setTotalPageNum(int num) {
        totalPageNum = num;
    }

    public static int getTotalPageNum() {
        return totalPageNum;
    }
}
