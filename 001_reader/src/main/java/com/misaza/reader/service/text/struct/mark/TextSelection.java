/*
 * Tracks the user's text selection as two element areas, left and right, plus the handle being
 * dragged. initSelectionParameter starts the selection on one area. expandTo then moves whichever
 * end is vertically closer to the touch, or collapses both ends onto the touched area, and asks
 * for a repaint. Start and end are exposed both as areas and as ElementPositions built through the
 * paint service's paragraph lookup. Colours come from the configuration service.
 */
package com.misaza.reader.service.text.struct.mark;

import android.graphics.Point;
import android.util.Log;

import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;

public class TextSelection extends AbstractTextStressBase {
    private final String TAG = "tsl";
    private final AbstractReadPaintService readPaintService;
    /**
     * Left end of the selection; null means there is no selection, and both ends are set and
     * cleared together.
     */
    private ElementArea leftPosition;
    private ElementArea rightPosition;
    private AbstractReadPaintService.Which cursorInMovementWhich = null;
    /**
     * Starts at (-1, -1) and is overwritten in place by setCursorInMovement; clear does not reset
     * it.
     */
    private final Point cursorInMovementPoint = new Point(-1, -1);

    public TextSelection(AbstractReadPaintService readPaintService) {
        this.readPaintService = readPaintService;
    }

    @Override
    public boolean isEmpty() {
        return leftPosition == null;
    }

    public void setCursorInMovement(AbstractReadPaintService.Which cursorInMovementWhich, Point cursorInMovement) {
        this.cursorInMovementWhich = cursorInMovementWhich;
        // Copies the coordinates, so later changes to the caller's Point do not affect this one.
        this.cursorInMovementPoint.x = cursorInMovement.x;
        this.cursorInMovementPoint.y = cursorInMovement.y;
    }

    public AbstractReadPaintService.Which getCursorInMovement() {
        return cursorInMovementWhich;
    }

    public Point getCursorInMovementPoint() {
        // Returns the held Point itself, not a copy.
        return cursorInMovementPoint;
    }

    public boolean initSelectionParameter(ElementArea init, Point touchPoint) {
        // Clearing first drops any drag state before both ends are placed on the same area.
        this.clear();
        leftPosition = init;
        rightPosition = init;
        return true;
    }

    public boolean clear() {
        if (isEmpty()) {
            // False tells the caller there was nothing to clear.
            return false;
        }
        stop();
        leftPosition = null;
        rightPosition = null;
        cursorInMovementWhich = null;
        return true;
    }

    public void stop() {
        cursorInMovementWhich = null;
    }

    public void expandTo(TextPage textPage, Point newPosition, Point leftPoint, Point rightPoint) {
        if (isEmpty()) {
            return;
        }
        final int textLineAreaListCount = textPage.textLineList.size();
        if (textLineAreaListCount <= 0) {
            return;
        }
        ElementArea elementArea = readPaintService.findElementFromPoint(newPosition);
        if (elementArea == null) {
            Log.d(TAG, "elementArea == null");
            return;
        }
        // The vertical distance to each handle point decides which end moves; on a tie the right
        // end moves.
        int leftDistance = Math.abs(newPosition.y - leftPoint.y);
        int rightDistance = Math.abs(newPosition.y - rightPoint.y);

        TextStyle textStyle = elementArea.textStyle;
        if (textStyle == null) {
            return;
        }
        // Height of one selected line plus the cursor image: with font size 40, line space 10 and
        // cursor height 30 this is 80.
        int selectionHeight = textStyle.fontSize + ConfigServiceHandler.Instance().getLineSpace()
                + readPaintService.readerService.cursorAbove.getHeight();
        // When the handles are within that height of each other and the right handle is at or left
        // of the left one, the ends have crossed on one line. For example, left (100,200) and
        // right (90,260) give 60 <= 80 and 90 <= 100, so both ends collapse to the touched area.
        if (rightPoint.y - leftPoint.y <= selectionHeight && rightPoint.x <= leftPoint.x) {
            leftPosition = elementArea;
            rightPosition = elementArea;
            readPaintService.readerService.getContentReadInterface().repaint();
            return;
        }

        if (leftDistance < rightDistance) {
            leftPosition = elementArea;
        } else {
            rightPosition = elementArea;
        }
        readPaintService.readerService.getContentReadInterface().repaint();
    }

    public void clearPrePoint() {

    }

    @Override
    public ElementPosition getStartPosition() {
        if (isEmpty()) {
            return null;
        }
        // Looks up the left area's paragraph through the paint service and pairs it with that
        // area's element index.
        final TextParagraphService textParagraphService = readPaintService.getTextParagraphService(leftPosition.getParagraphIndex());
        return new ElementPosition(textParagraphService, leftPosition.getElementIndex());
    }

    @Override
    public ElementPosition getEndPosition() {
        if (isEmpty()) {
            return null;
        }
        final TextParagraphService textParagraphService = readPaintService.getTextParagraphService(rightPosition.getParagraphIndex());
        return new ElementPosition(textParagraphService, rightPosition.getElementIndex());
    }

    @Override
    public ElementArea getStartArea(TextPage textPage) {
        if (isEmpty()) {
            return null;
        }
        return leftPosition;
    }

    @Override
    public ElementArea getEndArea(TextPage textPage) {
        if (isEmpty()) {
            return null;
        }
        return rightPosition;
    }

    @Override
    public ColorService getBackgroundColor() {
        return ConfigServiceHandler.Instance().getSelectionBackgroundColor();
    }

    @Override
    public ColorService getForegroundColor() {
        return ConfigServiceHandler.Instance().getSelectionForegroundColor();
    }

    @Override
    public Stress getStress() {
        // Builds a new Stress on each call, so the returned object is not shared between callers.
        final Stress stress = new Stress();
        stress.stressType = Stress.StressType.Stress;
        return stress;
    }
}
