/*
 * Checks how ColorService averages a bitmap and how its static rgb and rgba helpers turn a
 * ColorService, or null, into an Android colour int.
 */
package com.misaza.reader.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorServiceTest {

    @Test
    public void averageColorSamplesOnlyTheTopLeftSevenBySeven() {
        // The bitmap is larger than the sampled square, so white pixels surround the 7x7 corner
        // that the average reads.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                // Even (x + y) makes a checkerboard. Red is (25*10 + 24*30) / 49 = 970 / 49 =
                // 19.8, and the expected 19 shows the average is truncated, not rounded. Green
                // gives 29 and blue gives 39 the same way.
                bitmap.setPixel(x, y, (x + y) % 2 == 0 ? Color.rgb(10, 20, 30) : Color.rgb(30, 40, 50));
            }
        }
        // 25 cells of (10,20,30) and 24 of (30,40,50); the white outside is never read
        assertEquals(new ColorService(19, 29, 39), ColorService.getAverageColor(bitmap));
    }

    @Test
    public void nullColorFallsBackToOpaqueBlackOrTransparent() {
        // A null colour keeps the alpha it is given on black, while rgb(null) gives 0, which is
        // fully transparent.
        assertEquals(Color.argb(128, 0, 0, 0), ColorService.rgba(null, 128));
        assertEquals(0, ColorService.rgb(null));
        // The int constructor takes ARGB hex channels, so 0x10, 0x20 and 0x30 come back as 16, 32
        // and 48.
        assertEquals(Color.rgb(16, 32, 48), ColorService.rgb(new ColorService(0xFF102030)));
    }
}
