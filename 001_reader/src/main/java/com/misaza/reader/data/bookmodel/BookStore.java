/*
 * Declares the persistence operations for books, per-user reading positions, Stress records and
 * StressStyle entries. A book can be found by id or by path. Reading history is looked up by book
 * and user, with separate store and update calls for new and existing records.
 */
package com.misaza.reader.data.bookmodel;

import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.bookservice.StressStyle;

import java.util.List;

public interface BookStore {
    void saveBook(BookEntity book);

    int countBook();

    BookEntity.BookReadHistory getBookReadHistory(String bookId, String userId);

    void storeBookReadHistory(BookEntity.BookReadHistory history);

    void updateBookReadHistory(BookEntity.BookReadHistory history);

    BookEntity getBookByBookId(String bookId);

    BookEntity getBookByPath(String path);

    String getCoverUrl(BookEntity book);

    String getDescription(BookEntity book);

    /**
     * Takes the paragraph index as a String, unlike the Integer indices used elsewhere in this
     * interface.
     */
    List<Stress> loadRemoteStress(String userId, String bookId, String paragraphIndex, String dataType);

    List<Stress> loadStresses(StressQueryParameter parameter);

    int loadStressCount(StressQueryParameter parameter);

    void saveStress(Stress stress);

    void saveStresses(List<Stress> stresses);

    void deleteStress(Stress stress);

    void updateStressComment(Stress stress);

    StressStyle getStressStyle(String userId, int styleId);

    List<StressStyle> stressStyles();

    void saveStressStyle(StressStyle style);

    StressStyle getDefaultStressStyleByDataType(String dataType, Integer userId);

    void setDefaultStressStyleByStyleId(String userId, Integer paragraphIndex, Integer elementIndex);
}
