package com.misaza.reader.service.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.TextLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPageOfAHeadingAndTextFitsTheReadAreaWithTheHeadingTwiceAsHigh() throws Exception {
        ReaderServiceFinal text = SmallBook.open(folder.getRoot(),
                new int[]{TextType.H1, TextType.PARAGRAPH},
                "Title", "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。");

        TextPage page = SmallBook.layOut(text);

        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        int lines = 0;
        for (TextLine line : page.textLineList) {
            for (ElementArea area : line.textElementAreaList) {
                assertTrue(area + " inside", area.XStart >= config.leftRigthSpace
                        && area.XEnd <= config.screenWidth - config.leftRigthSpace
                        && area.YStart >= config.upDownSpace
                        && area.YEnd <= config.upDownSpace + config.readHeight);
                int height = area.getParagraphIndex() == 0 ? 2 * config.textSize : config.textSize;
                assertEquals(area + " height", height, area.YEnd - area.YStart);
            }
            lines += line.textElementAreaList.isEmpty() ? 0 : 1;
        }
        assertTrue("the text wraps", lines >= 4);
    }

    @Test
    public void aLetterThatOverflowsALineIsLaidOutOnce() throws Exception {
        ReadAreaConfig config = SmallBook.readArea();
        int fit = config.readWidth / new MeasureTextService().measure(config.textSize, "x");
        String line = new String(new char[fit]).replace('\0', 'x');

        // The letter after the first line comes before a Chinese character, then before a style.
        TextPage page = SmallBook.layOut(SmallBook.open(folder.getRoot(), new int[]{TextType.PARAGRAPH, TextType.PARAGRAPH},
                line + "x中xx", line + "xx" + SmallBook.style("") + "xx"));

        int areas = 0;
        for (TextLine textLine : page.textLineList) {
            areas += textLine.textElementAreaList.size();
        }
        assertEquals(2 * fit + 8, areas);
    }

    @Test
    public void textInAFontSizeWithNoMeasuredWidthsLaysOutOnBothSidesOfAPageBreak() throws Exception {
        String letters = new String(new char[100]).replace('\0', 'a');
        ReaderServiceFinal text = SmallBook.open(folder.getRoot(), new int[]{TextType.PARAGRAPH},
                SmallBook.style("n:8\u0000") + letters);
        // Letters of 8 px have no measured widths and take 8 px each. Page 1 starts two letters
        // before the end of the first line (the letters are elements 3 on).
        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        PageService.Instance().setPage(ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey(), 1, 0, 3 + config.readWidth / 8 - 2);
        PageIndexService.setTotalPageNum(2);

        assertEquals(letters, text(SmallBook.layOut(text, 0)) + text(SmallBook.layOut(text, 1)));
    }

    @Test
    public void aPictureWiderThanTheLineTakesALineOfItsOwnAndTheTextGoesOn() throws Exception {
        TextPage page = SmallBook.layOut(SmallBook.open(folder.getRoot(), new int[]{TextType.PARAGRAPH},
                "ab" + SmallBook.picture(1000, 100) + "cd"));

        assertNotNull(picture(page));
        assertEquals("abcd", text(page));
    }

    @Test
    public void aPointLowOnAPictureInALineOfTextFindsThePicture() throws Exception {
        ReaderServiceFinal text = SmallBook.open(folder.getRoot(), new int[]{TextType.PARAGRAPH},
                "a" + SmallBook.picture(100, 200) + "b");
        ElementArea picture = picture(SmallBook.layOut(text));

        assertSame(picture, text.findElementFromPoint(new Point((picture.XStart + picture.XEnd) / 2, picture.YEnd - 1)));
    }

    private static String text(TextPage page) {
        StringBuilder text = new StringBuilder();
        for (TextLine line : page.textLineList) {
            text.append(line.getText());
        }
        return text.toString();
    }

    private static ElementArea picture(TextPage page) {
        for (TextLine line : page.textLineList) {
            for (ElementArea area : line.textElementAreaList) {
                if (area.textElement instanceof TextImageElement) {
                    return area;
                }
            }
        }
        return null;
    }
}
