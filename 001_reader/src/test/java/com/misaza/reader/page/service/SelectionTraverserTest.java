/*
 * Lays out a two-paragraph book through SmallBook and runs TextBuildTraverser and
 * WordCountTraverser over the same start and end areas. It checks that both include the end
 * element, that paragraphs are joined by a newline in the built text, and that counting this way
 * leaves the service's own selected-word count at zero.
 */
package com.misaza.reader.page.service;

import static org.junit.Assert.assertEquals;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.SmallBook;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.TextLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTraverserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Finds the area by paragraph and element index on the laid-out page and throws AssertionError
     * naming both, so an element the layout dropped fails clearly.
     */
    private static ElementArea area(TextPage page, int paragraph, int element) {
        for (TextLine line : page.textLineList) {
            for (ElementArea area : line.textElementAreaList) {
                if (area.getParagraphIndex() == paragraph && area.getElementIndex() == element) {
                    return area;
                }
            }
        }
        throw new AssertionError("no element " + paragraph + "," + element);
    }

    @Test
    public void aSelectionOverTwoParagraphsGivesItsTextAndCountWithItsEndIncluded() throws Exception {
        ReaderServiceFinal text = SmallBook.open(folder.getRoot(),
                new int[]{TextType.PARAGRAPH, TextType.PARAGRAPH}, "Hello", "世界你好");
        TextPage page = SmallBook.layOut(text);
        // elements 0 and 1 of each paragraph are its kind and its style; the chars follow
        ElementArea start = area(page, 0, 4);
        // With chars from element 2 on, start is the second "l" of "Hello" (H 2, e 3, l 4) and end
        // is the second char of the other paragraph (element 3).
        ElementArea end = area(page, 1, 3);

        TextBuildTraverser builder = new TextBuildTraverser(text);
        builder.traverse(start, end);
        WordCountTraverser counter = new WordCountTraverser(text);
        counter.traverse(start, end);

        // Elements 4 to 6 give "llo", the paragraph break adds the newline, and elements 2 and 3
        // give the two chars; the count of 5 covers those five chars and not the newline.
        assertEquals("llo\n世界", builder.getText());
        assertEquals(5, counter.getCount());
        // The traversers keep their results to themselves; the service's selected-word count stays
        // at 0.
        assertEquals(0, text.getCountOfSelectedWords());
    }
}
