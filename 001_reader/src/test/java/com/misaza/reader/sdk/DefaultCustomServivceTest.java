/*
 * Checks that DefaultCustomServivce.getImageSize scales a bitmap by the smaller of the two
 * view-to-bitmap ratios, and never by more than 1.
 */
package com.misaza.reader.sdk;

import static org.junit.Assert.assertEquals;

import com.app.base.common.util.Size;

import org.junit.Test;

public class DefaultCustomServivceTest {

    /**
     * Both dimensions are compared as one "WxH" string, so a failure shows the whole size at once.
     */
    private static void assertSize(int width, int height, Size size) {
        assertEquals(width + "x" + height, size.width + "x" + size.height);
    }

    @Test
    public void imagesShrinkToTheViewKeepingTheirRatioAndNeverGrow() {
        DefaultCustomServivce service = new DefaultCustomServivce();
        // 800x600 in a 400x400 view: min(400/800, 400/600) = 0.5, which gives 400x300.
        assertSize(400, 300, service.getImageSize(800, 600, 400, 400));
        // min(400/300, 400/900) = 0.444. The height becomes 400 and the width 300*0.444 = 133.3,
        // truncated to 133.
        assertSize(133, 400, service.getImageSize(300, 900, 400, 400));
        // The height ratio 400/4000 = 0.1 beats the width ratio 0.5, so 1000x4000 becomes 100x400.
        assertSize(100, 400, service.getImageSize(1000, 4000, 500, 400));
        // A bitmap smaller than the view keeps its own size; the scale is capped at 1.
        assertSize(100, 50, service.getImageSize(100, 50, 400, 400));
    }
}
