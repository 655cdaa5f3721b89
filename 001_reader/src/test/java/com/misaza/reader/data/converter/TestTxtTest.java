/*
 * Converts GBK plain-text novels to EPUB with TestTxt, then reads the result back with epublib to
 * check the title, the table of contents and the chapter XHTML.
 */
package com.misaza.reader.data.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

public class TestTxtTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gbkTextIsSplitAtChapterHeadingsIntoEpubSections() throws IOException {
        // The file name and the first line of the text are the same, so the title checked below
        // matches either way.
        File txt = new File(folder.getRoot(), "小说.txt");
        String text = "小说\r\n作者：张三\r\n\r\n第一章 出门\r\n　　他出门了。\r\n第二章 回家\r\n　　他回家了。\r\n";
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // Written as GBK bytes, so the converter has to read that charset for the Chinese text
            // to come out right.
            out.write(text.getBytes("GBK"));
        }
        // A first conversion into its own folder, whose result is not checked.
        new TestTxt().txtToEpub(txt.getPath(), folder.newFolder("first").getPath() + "/");
        // a second book converted in the same process gets the template once, too
        String outDir = folder.newFolder("out").getPath() + "/";
        String epubPath = new TestTxt().txtToEpub(txt.getPath(), outDir);

        Book book;
        try (InputStream in = new FileInputStream(epubPath)) {
            book = new EpubReader().readEpub(in);
        }
        assertEquals("小说", book.getTitle());
        // the lines before the first heading form a section of their own
        List<TOCReference> toc = book.getTableOfContents().getTocReferences();
        // Three entries: the leading lines plus the two chapter headings.
        assertEquals(3, toc.size());
        assertEquals("开始", toc.get(0).getTitle());
        assertEquals("第一章 出门", toc.get(1).getTitle());
        assertEquals("第二章 回家", toc.get(2).getTitle());
        String chapter = new String(toc.get(2).getResource().getData(), StandardCharsets.UTF_8);
        // Each chapter file begins with the XML declaration and an XHTML html element.
        assertTrue(chapter, chapter.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>"));
        // There is exactly one body element, because its first and last index coincide.
        assertEquals(chapter, chapter.indexOf("<body>"), chapter.lastIndexOf("<body>"));
        // The heading becomes an h1, and the full-width-space indent of the paragraph line is
        // gone.
        assertTrue(chapter, chapter.contains("<body>\n<h1>第二章 回家</h1>\n<p>他回家了。</p>\n</body></html>"));
        // the section files are removed once the EPUB is written
        assertEquals(1, new File(outDir).list().length);
    }

    @Test
    public void aContentsBlockWithSpacerLinesNamesEverySection() throws IOException {
        File txt = new File(folder.getRoot(), "书.txt");
        // A contents block lists the three chapter headings, separated by lines of spaces, before
        // the chapters repeat those headings with one line of text each.
        String text = "书\r\n目录\r\n第一章\r\n  \r\n第二章\r\n  \r\n第三章\r\n"
                + "第一章\r\n一。\r\n第二章\r\n二。\r\n第三章\r\n三。\r\n";
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.getBytes("GBK"));
        }
        String epubPath = new TestTxt().txtToEpub(txt.getPath(), folder.newFolder("out").getPath() + "/");

        Book book;
        try (InputStream in = new FileInputStream(epubPath)) {
            book = new EpubReader().readEpub(in);
        }
        List<TOCReference> toc = book.getTableOfContents().getTocReferences();
        // Four entries, the last of them named for the third chapter.
        assertEquals(4, toc.size());
        assertEquals("第三章", toc.get(3).getTitle());
    }
}
