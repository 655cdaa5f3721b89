/*
 * Defines seven text-size steps with values 40 to 70 in steps of 5. Each converts to and from its
 * int and to a second numeric string scale that runs the other way.
 */
package com.misaza.reader.sdk;

/**
 * 文字大小
 */
public enum TextSize {
    small_3(40),
    small_2(45),
    small_1(50),

    middle(55),

    large1(60),
    large2(65),
    large3(70);

    private TextSize(int textSize) {
        this.value = textSize;
    }

    private int value;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The scale is reversed: small_3 (40) gives "16" and large3 (70) gives "4". Every constant has
     * a case, so the empty string is never returned for a non-null size, and a null size throws
     * NullPointerException at the switch.
     */
    public static String toNumber(TextSize size) {
        int result = 0;
        switch (size) {
            case small_3:
                result = 16;
                break;
            case small_2:
                result = 14;
                break;
            case small_1:
                result = 12;
                break;
            case middle:
                result = 10;
                break;
            case large1:
                result = 8;
                break;
            case large2:
                result = 6;
                break;
            case large3:
                result = 4;
                break;
        }

        return result == 0 ? "" : (result + "");
    }

    /**
     * Only exact codes match; 52 or any other unlisted int gives middle.
     */
    public static TextSize valueOf(int value) {
        switch (value) {
            case 40:
                return small_3;
            case 45:
                return small_2;
            case 50:
                return small_1;
            case 55:
                return middle;
            case 60:
                return TextSize.large1;
            case 65:
                return TextSize.large2;
            case 70:
                return TextSize.large3;
            default:
                return middle;
        }
    }

}
