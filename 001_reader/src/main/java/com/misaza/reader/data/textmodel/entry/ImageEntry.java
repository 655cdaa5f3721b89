/*
 * Immutable record of one image: its path, its file name and whether it is the cover, all set once
 * in the constructor.
 */
package com.misaza.reader.data.textmodel.entry;

public final class ImageEntry {
    public final String path;
    public final String fileName;
    public final boolean isCover;

    public ImageEntry(String path, String fileName, boolean cover) {
        this.path = path;
        this.fileName = fileName;
        isCover = cover;
    }
}
