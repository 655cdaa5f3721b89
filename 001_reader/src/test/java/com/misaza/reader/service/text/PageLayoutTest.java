package com.misaza.reader.service.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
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
}
