/*
 * Checks that ZipEntryFileService reads one entry from a zip opened through PhysicalFileService. A
 * present entry yields its bytes, a missing entry yields null, and a missing archive throws
 * IOException.
 */
package com.misaza.reader.service.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipEntryFileServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entryIsReadFromTheArchiveAndAMissingEntryGivesNull() throws IOException {
        File epub = new File(folder.getRoot(), "book.epub");
        byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
        // try-with-resources closes the ZipOutputStream, which writes the zip directory; without
        // it the archive could not be read back.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            zip.putNextEntry(new ZipEntry("OEBPS/images/a.png"));
            zip.write(image);
        }
        // One PhysicalFileService serves both entry lookups below.
        PhysicalFileService archive = new PhysicalFileService(epub.getPath());

        // The entry is found by its full path inside the archive.
        InputStream stream = new ZipEntryFileService(archive, "OEBPS/images/a.png").getInputStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the entry.
        for (int b; (b = stream.read()) >= 0; ) {
            read.write(b);
        }
        assertArrayEquals(image, read.toByteArray());

        // A missing entry gives null rather than an exception.
        assertNull(new ZipEntryFileService(archive, "OEBPS/images/b.png").getInputStream());
        try {
            // A missing archive throws IOException, unlike a missing entry inside an existing one.
            new ZipEntryFileService(new PhysicalFileService(folder.getRoot() + "/none.epub"), "a.png").getInputStream();
            fail();
        } catch (IOException expected) {
        }
    }
}
