/*
 * Checks that PluginService picks a format plugin by file extension, with only EPUB handled.
 */
package com.misaza.reader.data.format;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.format.oeb.OEBNativePlugin;
import com.misaza.reader.service.file.filetype.FileType;

import org.junit.Test;

public class PluginServiceTest {

    @Test
    public void epubFilesGetTheOneNativePluginAndOtherFilesNone() {
        // A minimal DataPaths that supplies just a temp directory.
        DataPaths paths = new DataPaths() {
            @Override
            public String tempDirectory() {
                return "/tmp";
            }
        };
        PluginService service = PluginService.Instance(paths);
        FormatPlugin plugin = service.getPlugin("/books/a.epub");
        // ReaderService casts it to BuiltinFormatPlugin to cancel a parse
        assertTrue(plugin instanceof OEBNativePlugin);
        assertSame(FileType.EPUB, plugin.supportedFileType());
        // A second Instance call and an upper-case extension still give the very same plugin
        // object.
        assertSame(plugin, PluginService.Instance(paths).getPlugin("/books/B.EPUB"));

        assertNull(service.getPlugin("/books/a.txt"));
        // A path whose last segment is just epub, with no dot, is not treated as an EPUB.
        assertNull(service.getPlugin("/books/epub"));
    }
}
