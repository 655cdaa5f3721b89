/*
 * Base helpers for column geometry and word drawing, reading the two-column flag and margins from
 * ConfigServiceHandler and forwarding text output to the active PaintService.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;

import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;

abstract class AbstractReaderTextService extends AbstractReadService {

    AbstractReaderTextService(ReaderService readerService) {
        super(readerService);
    }


    /**
     * Returns -1 outside two-column view. Otherwise it returns 0 when x is at or left of half the
     * computed width, else 1. For example, with width 1000, x = 500 gives 0 and x = 501 gives 1.
     */
    protected int getColumnIndex(int x) {
        ConfigServiceHandler config = ConfigServiceHandler.Instance();
        if (!config.isTwoColumnView()) {
            return -1;
        }
        int left = ConfigServiceHandler.Instance().getLeftRigthSpace();
        int right = ConfigServiceHandler.Instance().getLeftRigthSpace();
        int width = getContextWidth() + left - right;
        if (x * 2 <= width) {
            return 0;
        }
        return 1;
    }

    public int getTextColumnWidth() {
        // Width left for one column of text: margins, plus the gap in two-column view, are removed
        // and the rest is halved. With width 1080, margins of 40 and a gap of 20, two columns give
        // (1080 - 40 - 20 - 40) / 2 = 490, and one column gives 1000; integer division drops an
        // odd pixel.
        PaintService paintService = getPaintService();
        ReadAreaConfig config = paintService.getReadAreaConfig();
        int width = getContextWidth();
        int left = config.leftRigthSpace;
        int right = config.leftRigthSpace;
        boolean twoColumnView = ConfigServiceHandler.Instance().isTwoColumnView();
        if (twoColumnView) {
            return (width - left - config.columnSpace - right) / 2;
        } else {
            return width - left - right;
        }
    }

    final void drawWord(Point point, ElementArea elementArea, TextWordElement wordElement) {
        // Turns the word's characters into a String and draws it at the given point with the
        // current painter.
        PaintService paintService = getPaintService();
        drawString(paintService, point, String.valueOf(wordElement.charElement));
    }

    private final void drawString(PaintService paint, Point point, char[] chars, int length) {
        paint.drawString(point, chars, length);
    }

    public final void drawString(PaintService paint, Point point, String str) {
        paint.drawString(point, str);
    }
}
