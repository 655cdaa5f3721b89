/*
 * Describes one page theme as public fields: a background value and fill mode, text, catalogue,
 * time and page-number colours held as strings, the theme's source and its night or day mode. Each
 * nested enum carries a fixed int code, read with getValue. Each also has a valueOf(int) that
 * turns a stored code back into a constant and falls back to a default instead of throwing on an
 * unknown code.
 */
package com.misaza.reader.sdk;

/**
 * 页面样式
 */
public class PageStyle {

    /**
     * 样式名称
     */
    public String styleName;
    /**
     * 背景值  图片路径（例如，一个水印图片路径或一个颜色）
     * 颜色配置格式:   #255,12,45
     */
    public String backgroundValue;
    /**
     * 背景填充模式 这个参照BackgroundFillMode类。
     */
    public BackgroundFillMode backgroundFillMode;
    /**
     * 样式类型  这个参照Source类
     */
    public Source source;
    /**
     * 文字颜色
     * 颜色配置格式:   #255,12,45
     */
    public String textColor;
    /**
     * 目录颜色
     * 颜色配置格式:   #255,12,45
     */
    public String catalogColor;
    /**
     * 时间颜色
     * 颜色配置格式:   #255,12,45
     */
    public String timeColor;
    /**
     * 页码颜色
     * 颜色配置格式:   #255,12,45
     */
    public String pageNumberColor;
    /**
     * 主题的白天夜晚模式
     */
    public NightDayMode nightDayMode;


    /**
     * 这个背景填充类型定义了页的背景的填充类型
     */
    public static enum BackgroundFillMode {
        backgroundColor(1),// 背景填充类型为单色
        tileMirror(2),//镜像
        fullscreen(3);// 全屏

        private int value;

        private BackgroundFillMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 to 3 gives backgroundColor, so an unknown stored mode shows as a
         * plain colour fill.
         */
        public static BackgroundFillMode valueOf(int value) {
            switch (value) {
                case 1:
                    return backgroundColor;
                case 2:
                    return tileMirror;
                case 3:
                    return fullscreen;
                default:
                    return backgroundColor;
            }
        }
    }

    /**
     * 来源类型: 开发者或这用户
     */
    public static enum Source {

        DEVELOPER(1),
        USER(2);

        private int value;

        private Source(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes other than 1 and 2, for example 0, map to DEVELOPER.
         */
        public static Source valueOf(int value) {
            switch (value) {
                case 1:
                    return DEVELOPER;
                case 2:
                    return USER;
                default:
                    return DEVELOPER;
            }
        }
    }

    /**
     *
     * 主题的白天夜晚模式
     *
     */
    public static enum NightDayMode {
        /**
         * none has code 0, and valueOf(int) also returns none for every code except 1 and 2, so
         * unset and unknown modes cannot be told apart.
         */
        none(0),
        night(1),
        day(2);

        private int value;

        private NightDayMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NightDayMode valueOf(int value) {
            switch (value) {
                case 1:
                    return night;
                case 2:
                    return day;
                default:
                    return none;
            }
        }
    }
}
