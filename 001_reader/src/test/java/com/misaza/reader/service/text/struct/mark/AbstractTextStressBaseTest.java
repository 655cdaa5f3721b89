package com.misaza.reader.service.text.struct.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks how a stress mark is drawn over a page and when it counts as touching the page.
 * twoLinePage builds a page by hand with fixed element boxes, and stress builds a mark from
 * paragraph 0 to a given end. A RecordingCanvas under a PaintService logs every round rect and
 * line with its colour, so the draw order and coordinates can be compared as strings.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractTextStressBaseTest {

    /** Keeps the round rects and lines drawn on it, with their paint colours. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Entries are kept in draw order, with coordinates truncated to int and the ARGB colour as
         * unpadded hex.
         */
        final List<String> drawn = new ArrayList<>();

        /**
         * Records only; super is not called, so nothing is drawn.
         */
        @Override
        public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
            drawn.add("fill " + (int) r.left + "," + (int) r.top + "," + (int) r.right + "," + (int) r.bottom + " #" + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            drawn.add("line " + (int) x0 + "," + (int) y0 + "," + (int) x1 + "," + (int) y1 + " #" + Integer.toHexString(paint.getColor()));
        }
    }

    /**
     * Page from (0,2) to (1,0) with paragraph 0's elements 2..6 on a line at y 100..140 and 7..10
     * on a line at y 160..200, each element 18 px wide with 2 px between elements.
     */
    private static TextPage twoLinePage() {
        TextPage page = new TextPage();
        page.wordPositionStart.setPosition(0, 2);
        // The end is paragraph 1's first element, which is past every element laid out. A mark
        // starting there does not touch the page, as the second test shows.
        page.textWordPositionEnd.setPosition(1, 0);
        page.textLineList.add(line(2, 6, 100));
        page.textLineList.add(line(7, 10, 160));
        return page;
    }

    private static TextLine line(int first, int last, int top) {
        TextLine line = new TextLine();
        for (int e = first; e <= last; e++) {
            ElementArea area = new ElementArea();
            // Element first + i spans 40 + 20i to 58 + 20i; for example, element 4 on the first
            // line spans 80 to 98.
            int x = 40 + 20 * (e - first);
            area.setElementAreaValue(null, 0, e, null, x, x + 18, top, top + 40, 0);
            line.textElementAreaList.add(area);
        }
        return line;
    }

    private static TextStress stress(int startElement, int endParagraph, int endElement) {
        Stress stress = new Stress();
        stress.stressType = Stress.StressType.Stress;
        stress.textStart = new Position(0, startElement);
        stress.textEnd = new Position(endParagraph, endElement);
        return new TextStress(null, stress);
    }

    @Test
    public void aMarkOverTwoLinesIsFilledOrUnderlinedRowByRow() {
        TextPage page = twoLinePage();
        // Elements 4 to 8 of paragraph 0: 4 to 6 on the first line (x 80 to 138) and 7 to 8 on the
        // second (x 40 to 78).
        TextStress mark = stress(4, 0, 8);
        RecordingCanvas canvas = new RecordingCanvas();
        PaintService paintService = new PaintService(canvas, new ReadAreaConfig(), null);
        // The fill gets alpha 128 and is expected as argb(128, ...). The line colour gets no alpha
        // and is expected to be opaque.
        paintService.setFillColor(new ColorService(0x3366cc), 128);
        paintService.setLineColor(new ColorService(0xff0000));

        // As the expected list shows, mode 2 gives one fill per row and mode 3 one underline per
        // row.
        mark.hull(page).draw(paintService, 2);
        mark.hull(page).draw(paintService, 3);

        String fill = Integer.toHexString(Color.argb(128, 0x33, 0x66, 0xcc));
        String line = Integer.toHexString(Color.rgb(0xff, 0, 0));
        List<String> expected = new ArrayList<>();
        // Each row's box runs from its first to its last marked element, at full line height.
        expected.add("fill 80,100,138,140 #" + fill);
        expected.add("fill 40,160,78,200 #" + fill);
        // Underlines lie along each row's bottom edge, at y 140 and 200.
        expected.add("line 80,140,138,140 #" + line);
        expected.add("line 40,200,78,200 #" + line);
        assertEquals(expected, canvas.drawn);
    }

    @Test
    public void aMarkIntersectsAPageOnlyWhereTheyShareAnElement() {
        TextPage page = twoLinePage();

        assertTrue(stress(4, 0, 8).intersects(page));
        // Ends on element 2, the page's first element, so the end is inclusive and the mark
        // touches the page.
        assertTrue(stress(0, 0, 2).intersects(page));
        // Ends on element 1, just before the page's start at (0,2).
        assertFalse(stress(0, 0, 1).intersects(page));
        assertFalse(new TextSelection(null).intersects(page));
        Stress nextPage = new Stress();
        nextPage.textStart = new Position(1, 0);
        // Starts at the page's end position (1,0), so it touches no element of the page.
        assertFalse(new TextStress(null, nextPage).intersects(page));
    }
}
