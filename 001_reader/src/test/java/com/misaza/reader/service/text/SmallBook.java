/*
 * Tests call open to get a text service over their own paragraphs, then layOut to get a prepared
 * page. Open first calls readArea to rebuild the shared read-area config, measures char widths for
 * each paragraph kind's size, and creates a reader. It then resets the static page table to one
 * page starting at (0,0) and gives the reader a model that writeModel builds over a single block
 * file. The read area, char-width map, page table and image sizes are static and shared between
 * tests, so each open resets the pages. The markers that picture and style put into a text are
 * split out again by writeModel.
 */
package com.misaza.reader.service.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.app.base.common.util.Size;
import com.misaza.reader.data.textmodel.CharBlockCachedStorage;
import com.misaza.reader.data.textmodel.TextParagraph;
import com.misaza.reader.data.textmodel.TextPlainModel;
import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.image.ImageSizeService;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.style.StyleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the reader's text service over a small book of its own, written as one block file
 * in the paragraph encoding the reader decodes, on a 480x800 screen,
 * with the whole book as page 0.
 */
public final class SmallBook {
    /** Marks an entry other than text inside a paragraph's text. */
    private static final String ENTRY = "\uFFFF";

    private SmallBook() {
    }

    /** Put in a text: an inline picture of this natural size. */
    public static String picture(int width, int height) {
        // The size is part of the name, so two pictures of the same size share one name and one
        // registered size.
        String entry = "picture-" + width + "x" + height;
        ImageSizeService.setImageSize(entry, width, height);
        // The layout is marker, entry tag, body, marker. writeModel treats the first char after a
        // marker as the tag; here the body is "small:" plus the registered name.
        return ENTRY + (char) TextParagraph.Entry.IMAGE + "small:" + entry + ENTRY;
    }

    /** Put in a text: a style (TextStyle's grammar) for the text after it. */
    public static String style(String style) {
        // Same layout as picture, with the style string as the body.
        return ENTRY + (char) TextParagraph.Entry.STYLE_CSS + style + ENTRY;
    }

    /**
     * kinds are the paragraphs' TextType codes (PARAGRAPH, H1...); every paragraph has an empty
     * style, and its text may hold pictures and styles (see picture and style). An empty
     * paragraph is added at the end, since a book's last element is never laid out.
     */
    public static ReaderServiceFinal open(File dir, int[] kinds, String... texts) throws IOException {
        // readArea must come first. It sets up the config whose base text size each kind's size is
        // derived from.
        int textSize = readArea().textSize;
        for (int kind : kinds) {
            // Widths are kept per size, so a repeated kind just measures again. A size that no
            // kind uses, such as a style's own font size, gets no widths.
            measureChars(StyleService.getTextSize((short) kind, textSize));
        }

        // The activity is only built, not set up, and the SDK parameters are empty.
        ReaderService reader = new ReaderService(Robolectric.buildActivity(ReaderActivity.class).get(),
                new SDKParameterInfo(), null, null);
        // The page table is static. A previous test's pages are cleared, and page 0 is set to
        // start at paragraph 0, element 0 under the current read-area key.
        PageService.Instance().clear();
        PageService.Instance().setPage(ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey(), 0, 0, 0);
        // With one page in total, the whole book is page 0 unless a test sets more pages after
        // open.
        PageIndexService.setTotalPageNum(1);
        PageIndexService.setCurrentPageIndex(0);
        reader.readerServiceFinal.textModel(writeModel(dir, kinds, texts));
        return reader.readerServiceFinal;
    }

    /** The read area of the small screen, set up as the reader sets it up before a book opens. */
    public static ReadAreaConfig readArea() {
        Context context = RuntimeEnvironment.getApplication();
        new ConfigCoreService("small-book", context);
        ReaderDeveloperService.getInstance().init();
        ConfigServiceHandler.Instance().setScreenSize(new Size(480, 800));
        ReadAreaConfig.initReaderAreaConfig(context, 1f);
        // Returns the handler's current config, the same object that layout later reads through
        // ConfigServiceHandler.
        return ConfigServiceHandler.Instance().getReadAreaConfig();
    }

    /** Page 0, laid out by the reader as it is before painting. */
    public static TextPage layOut(ReaderServiceFinal text) {
        return layOut(text, 0);
    }

    /** The page at this index, laid out by the reader as it is before painting. */
    public static TextPage layOut(ReaderServiceFinal text, int pageIndex) {
        // preparePage paints through a PaintService, so it needs a canvas of the screen size set
        // in readArea.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        text.preparePage(new PaintService(canvas, ConfigServiceHandler.Instance().getReadAreaConfig(), ReaderService.getTypeface()), pageIndex);
        return text.getPage(pageIndex);
    }

    /** The char widths of one text size, as ReaderActivity measures them before a book opens. */
    private static void measureChars(int size) {
        Map<Integer, Integer> widths = new HashMap<>();
        MeasureTextService measure = new MeasureTextService();
        // Only codes 32 to 253 are measured, so other chars, Chinese ones included, get no entry
        // in the map.
        for (int c = 32; c < 254; c++) {
            widths.put(c, measure.measure(size, String.valueOf((char) c)));
        }
        // Replaces any earlier map stored for this size in the reader's static map.
        ReaderService.getCharWidthMap().put(size, widths);
    }

    private static TextPlainModel writeModel(File dir, int[] kinds, String[] texts) throws IOException {
        // One paragraph per kind, plus the empty closing paragraph.
        int count = kinds.length + 1;
        // blocks stays all 0, since every paragraph sits in the one block file written below.
        int[] blocks = new int[count];
        int[] offsets = new int[count];
        StringBuilder block = new StringBuilder();
        for (int p = 0; p < count; p++) {
            // Offsets count bytes, and every char is written as two bytes. For example, after one
            // paragraph "ab" (4 header chars, then tag, length and 2 chars of text), the closing
            // paragraph starts at 2 * 8 = 16.
            offsets[p] = 2 * block.length();
            block.append((char) 0).append((char) (p < kinds.length ? kinds[p] : TextType.PARAGRAPH));
            block.append((char) TextParagraph.Entry.STYLE_CSS).append((char) 0);
            // split with -1 keeps empty pieces. Even pieces are therefore always text (possibly
            // empty) and odd pieces always entries, even when a text starts or ends with a marker.
            // For example, "ab" + picture + "cd" gives "ab", the image entry, "cd".
            String[] parts = p < kinds.length ? texts[p].split(ENTRY, -1) : new String[0];
            for (int k = 0; k < parts.length; k++) {
                char tag = k % 2 == 0 ? (char) TextParagraph.Entry.TEXT : parts[k].charAt(0);
                String body = k % 2 == 0 ? parts[k] : parts[k].substring(1);
                block.append(tag);
                // Only image entries get an extra 0 char between the tag and the length.
                if (tag == TextParagraph.Entry.IMAGE) {
                    block.append((char) 0);
                }
                // The length char counts bytes, two per body char.
                block.append((char) (2 * body.length())).append(body);
            }
        }
        OutputStream out = new FileOutputStream(CharBlockCachedStorage.makeFileName(dir.getPath(), ".book", "small", 0));
        try {
            // UTF-16BE writes each char as exactly two bytes, which is what the offsets and
            // lengths above assume.
            out.write(block.toString().getBytes("UTF-16BE"));
        } finally {
            out.close();
        }
        return new TextPlainModel("small", "book", count, blocks, offsets, dir.getPath(), "0", "small", 1, null);
    }
}
