package com.misaza.reader.service.text.style;

import static org.junit.Assert.assertEquals;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.data.textmodel.entry.TextStyle.SizeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleServiceTest {

    private static int px(float size, SizeUnit unit, int base) {
        return StyleService.getValueBySizeUnit(new TextStyle.Size(size, unit), base);
    }

    @Test
    public void relativeUnitsFollowTheBaseSizeAndAbsoluteUnitsDoNot() {
        assertEquals(60, px(1.5f, SizeUnit.EM_100, 40));
        assertEquals(60, px(150, SizeUnit.PERCENT, 40));
        assertEquals(20, px(1, SizeUnit.EX_100, 40));
        assertEquals(13, px(13, SizeUnit.PIXEL, 40));
        assertEquals(16, px(12, SizeUnit.POINT, 40));
        assertEquals(96, px(2.54f, SizeUnit.CM, 0));
        assertEquals(16, px(1, SizeUnit.PC, 0));
    }

    @Test
    public void aStyleFontSizeIsInPixelsAndARelativeOneIsLeftToTheLayout() {
        TextStyle absolute = new TextStyle();
        absolute.init("n:12\u0001");
        TextStyle relative = new TextStyle();
        relative.init("n:1.5\u0002");

        assertEquals(16, absolute.fontSize);
        assertEquals(0, relative.fontSize);
    }

    @Test
    public void aBackgroundImageKeepsItsArchivePathAndEntry() {
        TextStyle style = new TextStyle();
        style.init("5:/books/a.epub:images/bg.png");

        assertEquals("/books/a.epub:images/bg.png", style.backgroundImage);
    }

    @Test
    public void headingsWithoutAFontSizeGrowWithTheirLevel() {
        assertEquals(80, StyleService.getTextSize((short) TextType.H1, 40));
        assertEquals(60, StyleService.getTextSize((short) TextType.H2, 40));
        assertEquals(27, StyleService.getTextSize((short) TextType.H6, 40));
        assertEquals(40, StyleService.getTextSize((short) TextType.PARAGRAPH, 40));
    }
}
