/*
 * Numbers the page-turn animations 1 to 4, so a choice can be stored as an int and turned back
 * into a constant with valueOf(int).
 */
package com.misaza.reader.sdk;

/**
 * 动画类型
 */
public enum AnimationType {
    NoneAnimation(1),//无动画
    CurlAnimation(2),//仿真动画
    SlideAnimation(3),//滑动动画
    ScrollAnimation(4);//上下滑动动画

    private int value;

    AnimationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Overloads the enum's built-in valueOf(String). Any int outside 1 to 4, such as 0, yields
     * CurlAnimation instead of throwing.
     */
    public static AnimationType valueOf(int value) {
        switch (value) {
            case 1:
                return NoneAnimation;
            case 2:
                return CurlAnimation;
            case 3:
                return SlideAnimation;
            case 4:
                return ScrollAnimation;
            default:
                return CurlAnimation;
        }
    }
}
