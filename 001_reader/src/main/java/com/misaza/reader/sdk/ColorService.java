/*
 * Holds an opaque RGB colour as three channel values from 0 to 255 and converts it to and from
 * packed ints and Android colour ints. The fields are final, and equals and hashCode both go by
 * the three channels, so equal colours hash alike. getAverageColor builds one by averaging a small
 * corner block of a bitmap.
 */
package com.misaza.reader.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 颜色的表示方法
 */
public final class ColorService {
    public final short Red;
    public final short Green;
    public final short Blue;

    public ColorService(int red, int green, int blue) {
        // Only the low 8 bits of each argument are kept, so 300 becomes 44 and -1 becomes 255.
        Red = (short) (red & 0xFF);
        Green = (short) (green & 0xFF);
        Blue = (short) (blue & 0xFF);
    }

    public ColorService(int rgb) {
        Red = (short) ((rgb >> 16) & 0xFF);
        Green = (short) ((rgb >> 8) & 0xFF);
        Blue = (short) (rgb & 0xFF);
    }

    public int intValue() {
        return (Red << 16) + (Green << 8) + Blue;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ColorService)) {
            return false;
        }
        ColorService color = (ColorService) obj;
        return color.Red == Red && color.Green == Green && color.Blue == Blue;
    }

    @Override
    public int hashCode() {
        return intValue();
    }

    public static int rgba(ColorService color, int a) {
        if (color != null) {
            return Color.argb(a, color.Red, color.Green, color.Blue);
        } else {
            return Color.argb(a, 0, 0, 0);
        }
    }

    public static int rgb(ColorService color) {
        if (color != null) {
            return Color.rgb(color.Red, color.Green, color.Blue);
        }
        // A null colour gives 0, which as an Android colour int is fully transparent, whereas
        // Color.rgb sets alpha to 255.
        return 0;
    }

    public static ColorService getAverageColor(Bitmap bitmap) {
        // only the top-left 7x7 pixels are sampled
        int width = Math.min(bitmap.getWidth(), 7);
        int height = Math.min(bitmap.getHeight(), 7);

        long r = 0;
        long g = 0;
        long b = 0;
        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height; ++j) {
                int rgb = bitmap.getPixel(i, j);
                // Each channel is summed while still in its shifted position, so the red total
                // stays a multiple of 0x10000 until the shift after the division.
                r += rgb & 0xFF0000;
                g += rgb & 0xFF00;
                b += rgb & 0xFF;
            }
        }
        // A zero-width or zero-height bitmap makes this divisor zero, and the long division throws
        // ArithmeticException. Example: 49 pure red pixels sum to 49 * 0xFF0000, divide to
        // 0xFF0000 and shift down to 255.
        r = r / (width * height);
        g = g / (width * height);
        b = b / (width * height);
        return new ColorService((int) ((r >> 16) & 0xFF),
                (int) ((g >> 8) & 0xFF),
                (int) (b & 0xFF));
    }
}
