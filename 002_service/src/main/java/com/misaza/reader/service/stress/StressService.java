/*
 * Declares the mark operations used inside the reader: loading by id, in-memory and page updates,
 * cloud save, load and delete, local load, and collecting marks between two positions.
 */
package com.misaza.reader.service.stress;

import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.util.LinkedList;

public interface StressService {

    BookStress loadStress(long noteId);
    
    TextStress loadTextStress(long noteId);
    
    void addStressToMemoryAndAllPage(BookStress stress);

    void deleteStressFromMemoryAndAllPage(BookStress stress);

    void saveCloudStress(BookStress stress);

    Long deleteCloudStress(BookStress stress);
    
    void findStress(long start, long end, LinkedList<AbstractTextStressBase> stressList);
    
    void loadCloudStress();
    
    void loadLocalStress();
}
