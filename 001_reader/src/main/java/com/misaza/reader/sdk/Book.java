/*
 * Describes a book the host app hands to the reader: its id, name, local file path and format.
 * Java serialization can write and read it.
 */
package com.misaza.reader.sdk;

import java.io.Serializable;

/**
 * 图书：宿主应用交给阅读器的一本书（id、书名、本地路径、类型）。
 */
public class Book implements Serializable {

    /**
     * Fixed at 1 so that serialized copies stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    public String id;

    public String bookName;

    public String path;

    public BookType bookType;

    public enum BookType {
        EPUB,
        TXT
    }

    /**
     * Maps a stored type name, such as the "ePub" of BookEntity.type, to its BookType, ignoring
     * case; any other name, null included, gives null.
     */
    public static BookType toBookType(String type) {
        // Checks every format in declaration order, so "txt", "TXT" and "Txt" all give TXT.
        for (BookType bookType : BookType.values()) {
            if (bookType.name().equalsIgnoreCase(type)) {
                return bookType;
            }
        }
        return null;
    }
}
