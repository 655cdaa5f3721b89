/*
 * Writes UTF-16BE char blocks where CharBlockCachedStorage looks for them, then reads paragraphs
 * through TextPlainModel and blocks through the storage directly.
 */
package com.misaza.reader.data.textmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.misaza.reader.service.font.FontManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CharBlockCachedStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two bytes per char, so char offsets double into the byte offsets the model takes.
     */
    private void writeBlock(int index, String chars) throws IOException {
        String name = CharBlockCachedStorage.makeFileName(folder.getRoot().getPath(), ".book", "story", index);
        try (FileOutputStream out = new FileOutputStream(name)) {
            out.write(chars.getBytes(StandardCharsets.UTF_16BE));
        }
    }

    private static String text(TextParagraph paragraph) {
        TextParagraph.ParagraphDataInfo info = paragraph.iterator();
        // A paragraph's text is the slice between its start and end offsets in the block's char
        // data.
        return new String(info.getTextData(), info.getTextOffsetStart(), info.getTextOffsetEnd() - info.getTextOffsetStart());
    }

    @Test
    public void paragraphsReadTheirBlockAndAMissingBlockIsNullUntilWritten() throws IOException {
        writeBlock(0, "Hello\u4e16\u754cWorld");
        writeBlock(1, "Next");
        // paragraph 1 starts at char 7 of block 0 (byte offset 14); paragraph 2 opens block 1
        TextPlainModel model = new TextPlainModel("id", "book", 3, new int[] { 0, 0, 1 }, new int[] { 0, 14, 0 },
                folder.getRoot().getPath(), "1700000000000", "story", 2, new FontManager());
        // The first paragraph stops where the second begins, so it holds only the seven chars
        // before World.
        assertEquals("Hello\u4e16\u754c", text(model.createTextParagraph(0)));
        assertEquals("World", text(model.createTextParagraph(1)));
        // Paragraph 2 starts at offset 0 of block 1 and runs to the block's end.
        assertEquals("Next", text(model.createTextParagraph(2)));

        CharBlockCachedStorage storage = new CharBlockCachedStorage(folder.getRoot().getPath(), "1700000000000", "story", 2);
        // Block 2 is not on disk yet, so loading it gives null.
        assertNull(storage.loadBlockDataByIndex(2));
        // a block the parser writes later is found by the same storage
        writeBlock(2, "Late");
        // The earlier miss was not remembered, so the same storage reads the new file.
        assertEquals("Late", new String(storage.loadBlockDataByIndex(2)));
    }
}
