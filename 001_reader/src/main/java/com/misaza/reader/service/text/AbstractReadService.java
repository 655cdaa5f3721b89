/*
 * Base for the text service that the reading area drives. It keeps the owning ReaderService and
 * the current paint service, and leaves page layout, painting, page-turn checks and touch handling
 * to subclasses. paint and preparePage receive a paint service and a page index, while
 * paintTextPage draws a given TextPage instead of one found by index.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;

import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.paint.PaintService;

/**
 * What the reading area asks of the text service: painting and preparing pages, page turns and
 * the finger gestures. The paint service is the one of the page being painted; paint and
 * preparePage set it.
 */
public abstract class AbstractReadService {
    public final ReaderService readerService;
    /**
     * The constructor does not set this, so getPaintService returns null until setPaintService has
     * been called.
     */
    private PaintService paintService;

    protected AbstractReadService(ReaderService readerService) {
        this.readerService = readerService;
    }

    public PaintService getPaintService() {
        return paintService;
    }

    public void setPaintService(PaintService paintService) {
        this.paintService = paintService;
    }

    /**
     * The full width of the page in pixels, margins included.
     */
    public int getContextWidth() {
        // Read from the global ConfigServiceHandler on every call, so it follows changes to the
        // read area.
        return ConfigServiceHandler.Instance().getReadAreaConfig().screenWidth;
    }

    /**
     * Called when a turn to the page with this index has finished, or was cancelled when the
     * index is the current one.
     */
    public abstract void onScrollingFinished(int pageIndex);

    /**
     * Lays out the page with this index without drawing it.
     */
    public abstract void preparePage(PaintService paintService, int pageIndex);

    public abstract void paint(PaintService paintService, int pageIndex);

    /**
     * Takes the page itself, so a caller that already has a TextPage can draw it without an index
     * lookup.
     */
    public abstract void paintTextPage(PaintService paintService, TextPage textPage);

    /**
     * Whether the page with this index can be turned to.
     */
    public abstract boolean canScroll(int pageIndex);

    public abstract void onFingerPress(Point point);

    public abstract void onFingerMove(Point point);

    public abstract void onFingerRelease(Point point);

    public abstract void onFingerSingleTap(Point point);

    /**
     * Returns true when the long press was used.
     */
    public abstract boolean onFingerLongPress(Point point);

    public abstract void onFingerReleaseAfterLongPress(Point point);

    public abstract void onFingerEventCancelled();
}
