/*
 * Declares the mark operations offered to outside callers: loading marks, adding or removing them
 * in memory and on pages, cloud save and delete, and bookmarks on the current page.
 */
package com.misaza.reader.service.stress;

import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.sdk.BookStressQuery;

import java.util.List;

public interface StressExternalService {

    BookStress loadStress(long noteId);
    
    List<BookStress> loadLocalStresses(BookStressQuery query);
    
    void addStressToMemoryAndAllPage(BookStress stress);

    void deleteStressFromMemoryAndAllPage(BookStress stress);

    void saveCloudStress(BookStress stress);

    Long deleteCloudStress(BookStress stress);
    
    boolean isExistBookMarkFromCurrentPage();
    
    List<BookStress> deleteBookMarkFromMemeory();
    
    BookStress addBookMark();
}
