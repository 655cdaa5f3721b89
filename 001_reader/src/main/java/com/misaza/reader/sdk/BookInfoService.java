/*
 * Reads book metadata and cover images through native methods. The static block loads the BaseData
 * library once, when the class is initialised, so the four native methods are bound before any
 * call. The public methods are thin wrappers: init, clear and getCoverInputStream always pass
 * "ePub", while getBookInfo lets the caller choose the extension. The cover location comes back
 * from native code as a string and is opened as an entry of an archive through PhysicalFileService
 * and ZipEntryFileService.
 */
package com.misaza.reader.sdk;

import android.util.Log;

import com.misaza.reader.data.PathService;
import com.misaza.reader.data.format.PluginService;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;

import java.io.IOException;
import java.io.InputStream;

public class BookInfoService {

    static {
        System.loadLibrary("BaseData");
    }

    public void init(String filePath){
        this.init(filePath, "ePub");
    }

    public void clear(){
        this.clear("ePub");
    }

    /**
     * Hands the application's data path info to PluginService before calling native getBook. The
     * Book's own path field names the file, and the native int result is returned unchanged.
     */
    public int getBookInfo(Book book, String fileExtension){
        Log.d("ccc","aaaaaaaaaaaaa22222222222");
        PluginService.Instance(PathService.getDataPathInfo(ReaderApplication.getContext()));
        Log.d("ccc","aaaaaaaaaaaaa11111111");
        return this.getBook(book, book.path, fileExtension);
    }

    /**
     * Returns null in three cases: native code gives no path, splitting on ':' does not give
     * exactly two parts (a path with a further colon gives three), or opening the entry throws
     * IOException, which is only printed.
     */
    public InputStream getCoverInputStream(String filePath){
        String result = this.getBookCoverPath(filePath, "ePub");
        if(result == null || "".equals(result))
            return null;

        // result has the form "<archive path>:<entry name>"
        String[] parts = result.split(":");
        if(parts.length != 2)
            return null;

        String physicalFile = parts[0];
        String infoFile = parts[1];

        PhysicalFileService service = new PhysicalFileService(physicalFile);
        ZipEntryFileService entryService = new ZipEntryFileService(service, infoFile);
        InputStream inputStream = null;
        try {
            inputStream = entryService.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private native void init(String filePath, String fileExtension);

    private native void clear(String fileExtension);

    private native String getBookCoverPath(String filePath, String fileExtension);

    private native int getBook(Book book, String filePath, String fileExtension);

}
