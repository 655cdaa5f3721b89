/*
 * Holds the parsed style of a text run (text and background colors, background image, horizontal
 * and vertical alignment, bold, italic and underline flags, and sized box and font measures) and
 * fills it from a compact encoded string or from typed setters. Instances are recycled through a
 * shared synchronized pool: obtain() hands out a pooled or new object, giveBack() returns it, and
 * a recycled object keeps its old values until clear() or init(char[], int, int) runs. The string
 * form is a ';'-separated list of key:value pairs whose key is a single character whose code is a
 * Style value. parserStyle picks a branch by that code and routes to initFontBooleanValue,
 * initFontStringValue or initFeatureValue. The typed setters take the same codes and write the
 * same fields.
 */
package com.misaza.reader.service.style;

import android.support.v4.util.Pools;

import com.misaza.reader.sdk.ColorHandler;

/**
 * 文字样式
 *
 */

public final class TextStyle {
    /**
     * Within this class, set only from a '#'-prefixed hex value; it stays null when no valid color
     * was given.
     */
    public ColorHandler color;//颜色
    public ColorHandler backgroundColor;//背景颜色
    public String backgroundImage;//背景图片

    public TextAlignment myAlignmentType;//对齐方式
    public VerticalAlign verticalAlign;//textStyle的，垂直对齐方式
    public boolean fontBold, fontItalic, fontUnderLine;//粗体,斜体,下划线

    /**
     * Each measure stays null until its first assignment; later assignments and clear() change the
     * same Size object in place rather than replacing it.
     */
    public Size width = null, heigt = null, padding = null, paddingLeft, paddingTop, paddingRight,
            paddingBottom, margin, marginLeft, marginTop, marginRight, marginBottom, fontSize, textIndent, lineHeight;

    public TextStyle() {
    }

    /**
     * Holds at most 650 idle instances; acquire returns null when it is empty, and an instance
     * released while it is full is simply not kept. It is synchronized, so styles can be obtained
     * and given back from different threads.
     */
    private static final Pools.SynchronizedPool<TextStyle> TextStylePool = new Pools.SynchronizedPool<TextStyle>(650);

    /**
     * A pooled instance comes back exactly as it was given back, with no clear(), so callers must
     * call clear() or init(char[], int, int) before reading it.
     */
    public static TextStyle obtain() {
        TextStyle textStyle = TextStylePool.acquire();
        if (textStyle == null) {
            return new TextStyle();
        }
        return textStyle;
    }

    /**
     * The caller must stop using this object afterwards, because a later obtain() can hand the
     * same instance to someone else; releasing an instance that is already in the pool makes the
     * pool throw IllegalStateException.
     */
    public void giveBack() {
        TextStylePool.release(this);
    }

    /**
     * Each code equals its constant's ordinal and matches the alignment code used in the encoded
     * string and in setIntValue.
     */
    public enum TextAlignment {
        ALIGN_UNDEFINED(0),//未知
        ALIGN_LEFT(1),//左对齐
        ALIGN_RIGHT(2),//右对齐
        ALIGN_CENTER(3),//中居
        ALIGN_JUSTIFY(4),
        ALIGN_LINESTART(5);//行开头对齐
        private int value;

        TextAlignment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes share the default branch with 0, so any value outside 0-5 yields
         * ALIGN_UNDEFINED instead of an exception.
         */
        public static TextAlignment getTextAlignment(int value) {
            switch (value) {
                default:
                case 0:
                    return TextStyle.TextAlignment.ALIGN_UNDEFINED;
                case 1:
                    return TextStyle.TextAlignment.ALIGN_LEFT;
                case 2:
                    return TextStyle.TextAlignment.ALIGN_RIGHT;
                case 3:
                    return TextStyle.TextAlignment.ALIGN_CENTER;
                case 4:
                    return TextStyle.TextAlignment.ALIGN_JUSTIFY;
                case 5:
                    return TextStyle.TextAlignment.ALIGN_LINESTART;

            }
        }
    }

    /**
     * As with TextAlignment, each code here equals its constant's ordinal.
     */
    public enum VerticalAlign {
        VerticalAlign_UNDEFINED(0),
        Baseline(1),
        Sub(2),
        Super(3),
        Top(4),
        TextTop(5),
        Middle(6),
        Bottom(7),
        TextBottom(8),
        Length(9),
        Percent(10),
        Inherit(11);
        private int value;
        VerticalAlign(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code outside 0-11 falls through to VerticalAlign_UNDEFINED.
         */
        public static VerticalAlign getVerticalAlign(int  value) {
            switch (value){
                default:
                case 0:
                    return TextStyle.VerticalAlign.VerticalAlign_UNDEFINED;
                case 1:
                    return TextStyle.VerticalAlign.Baseline;
                case 2:
                    return TextStyle.VerticalAlign.Sub;
                case 3:
                    return TextStyle.VerticalAlign.Super;
                case 4:
                    return TextStyle.VerticalAlign.Top;
                case 5:
                    return TextStyle.VerticalAlign.TextTop;
                case 6:
                    return TextStyle.VerticalAlign.Middle;
                case 7:
                    return TextStyle.VerticalAlign.Bottom;
                case 8:
                    return TextStyle.VerticalAlign.TextBottom;
                case 9:
                    return TextStyle.VerticalAlign.Length;
                case 10:
                    return TextStyle.VerticalAlign.Percent;
                case 11:
                    return TextStyle.VerticalAlign.Inherit;

            }
        }
    }

    /**
     * The value is the key code in the encoded string, but the parsing code indexes Style.values()
     * by ordinal. Its offsets depend on this order: ordinals 0-4 equal their codes, codes 51-53
     * sit at ordinals 5-7, and codes 100-114 sit at ordinals 8-22. Reordering or inserting
     * constants breaks those mappings.
     */
    public enum Style {
        ALIGNMENT(0), BOLD(1), TALIC(2), DECORATION(3), VERTICALALIGN(4),//int类型
        TEXT_COLOR(51), BACKGROUND_COLOR(52), BACKGROUND_IMAGE(53),//string
        //sizeUnit
        PADDING(100), PADDING_LEFT(101), PADDING_TOP(102), PADDING_RIGHT(103), PADDING_BOTTOM(104),
        MARGIN(105), MARGIN_LEFT(106), MARGIN_TOP(107), MARGIN_RIGHT(108), MARGIN_BOTTOM(109),

        FONT_SIZE(110), TEXT_INDENT(111), LINE_HEIGHT(112),
        WIDTH(113), HEIGHT(114),
        ;
        private int value;

        Style(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Pairs a number with its unit; no conversion between units happens here.
     */
    public static class Size {
        public float size;
        public SizeUnit unit;

        public Size(float size, SizeUnit unit) {
            this.size = size;
            this.unit = unit;
        }

        @Override
        public String toString() {
            // Size 12 with EM_100 prints as "12.0.EM_100".
            return size + "." + unit;
        }
    }

    /**
     * In the encoded string, the unit is the code of the value's last character, used as an index
     * into values(); each code here equals its ordinal.
     */
    public enum SizeUnit {
        PIXEL(0),//px
        POINT(1), // pt Точки
        EM_100(2),// em
        REM_100(3),  // rem - Корневой em
        EX_100(4), // ex - х-высота шрифта
        PERCENT(5), // % Процент
        IN(6), // in Дюйм = 2,54 сантиметра
        CM(7), // Сантиметры см
        MM(8),// миллиметры мм
        Q(9),
        PC(10),  //Пики По, 1 пика = 12 пунктов
        CH(11); // Цифра ch (нуль) небольшая величина для особых случаев
        private int value;

        SizeUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void init(char[] csChar, int start, int len) {
        // Clearing first means a pooled object never carries old values into the new style.
        clear();
        String jsonStr = null;
        try {
            jsonStr = new String(csChar, start, len);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();

        }
        // When the constructor throws the caught StringIndexOutOfBoundsException, jsonStr stays
        // null and the style is left cleared.
        if (jsonStr == null) return;
        parserStyle(jsonStr);
    }

    public void init(String jsonStr) {
        // Unlike the char[] overload, this one does not clear, so the pairs are applied on top of
        // whatever the object already holds.
        parserStyle(jsonStr);
    }

    private void parserStyle(String jsonStr) {
        // An empty piece, such as the one after a trailing ';', splits into one element and is
        // skipped by the length check below, as is any piece without a colon.
        String[] styles = jsonStr.split(";");
        for (int i = 0; i < styles.length; i++) {
            String[] properties = styles[i].split(":");
            if (properties.length < 2) continue;
            String key = properties[0];
            // The first character is read as its numeric code, not as a digit: code 1 is BOLD, '3'
            // (code 51) is TEXT_COLOR and 'd' (code 100) is PADDING.
            int keyFirstChar = key.charAt(0);
            if (keyFirstChar == Style.ALIGNMENT.getValue()) {//是对齐样式
                String value = properties[1];
                // The value is likewise the code of its first character, so a character with code
                // 3 gives ALIGN_CENTER.
                int alignmentCode = value.charAt(0);
                setAlignmentType(TextAlignment.getTextAlignment(alignmentCode));
                continue;
            } else if (keyFirstChar == Style.VERTICALALIGN.getValue()) {//行的垂直对齐方式
                String value = properties[1];
                int verticalAlignCode = value.charAt(0);
                setVerticalAlignCode(VerticalAlign.getVerticalAlign(verticalAlignCode));
                continue;
            } else if (keyFirstChar < '2') {//是bold和tallic
                String value = properties[1];
                int c = value.charAt(0);
                initFontBooleanValue(keyFirstChar, c > 0);
                continue;
            } else if (keyFirstChar > '2' && keyFirstChar < 'd') {//是颜色，背景色,背景图片
                String value = properties[1];
                // For codes 51-99, the offset maps 51, 52 and 53 to ordinals 5, 6 and 7, that is
                // TEXT_COLOR, BACKGROUND_COLOR and BACKGROUND_IMAGE.
                Style style = Style.values()[keyFirstChar - 50 + 4];
                // The image path may contain colons, so it is taken whole from after the key's
                // colon rather than from the split pieces.
                if (style == Style.BACKGROUND_IMAGE) {//是背景图片，防止有冒号;
                    // key contains no colon, so key.length() is the index of the piece's first
                    // colon.
                    backgroundImage = styles[i].substring(key.length() + 1);
                    continue;
                }
                initFontStringValue(style, value);
                continue;
            }
            //是padding/margin，width/heigt，textIndent，fontSize，lineHeight等（数字的属性）
            String value = properties[1];
            // The last character's code is the SizeUnit ordinal and the rest is the number: "12"
            // followed by a character with code 2 gives size 12.0 and unit EM_100.
            int unitindex = value.charAt(value.length() - 1);//sizeUnit的枚举索引
            value = value.substring(0, value.length() - 1);
            value.trim();
            float size = 0;
            try {
                size = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                size = 0.0f;
            }
            SizeUnit[] values = SizeUnit.values();
            // A unit code past the last SizeUnit skips the pair, so values[unitindex] stays in
            // range.
            if (unitindex >= values.length) {
                continue;
            }
            SizeUnit unit = values[unitindex];
            // Subtracting 100 turns the key into an offset from PADDING; for example, 'n' (code
            // 110) gives 10.
            initFeatureValue(keyFirstChar - 100, size, unit);
        }
    }

    private void initFontStringValue(Style style, String value) {
        // Only the two color styles are handled; a null value or one without a leading '#' leaves
        // the field untouched.
        switch (style) {
            case TEXT_COLOR:
                if (value != null && value.startsWith("#")) {
                    value = value.substring(1);
                    if (value.length() == 3) {//提供简写的16进制颜色值#FFF
                        value = simpleToAllColorValue(value);
                    }
                    try {
                        // Parsing as a long accepts eight hex digits above Integer.MAX_VALUE, and
                        // the int cast keeps the low 32 bits. So "80FF0000" becomes the int
                        // 0x80FF0000 with its top byte intact, while "FF0000" gives 0x00FF0000.
                        int colorValue = (int) Long.parseLong(value, 16);
                        color = new ColorHandler(colorValue);
                    } catch (NumberFormatException e) {
                        // Malformed hex leaves the color unchanged, like a value without '#'.
                        e.printStackTrace();
                    }
                }
                break;
            case BACKGROUND_COLOR:
                if (value != null && value.startsWith("#")) {
                    value = value.substring(1);
                    if (value.length() == 3) {//提供简写的16进制颜色值#FFF
                        value = simpleToAllColorValue(value);
                    }
                    try {
                        int colorValue = (int) Long.parseLong(value, 16);
                        backgroundColor = new ColorHandler(colorValue);
                    } catch (NumberFormatException e) {
                        // Malformed hex leaves the color unchanged, like a value without '#'.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Expands shorthand by doubling each of the first three characters, so "F0A" becomes "FF00AA";
     * callers pass only strings of length 3.
     */
    private String simpleToAllColorValue(String simpleColorValue) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            char c = simpleColorValue.charAt(i);
            sb.append(c);
            sb.append(c);
        }
        return sb.toString();
    }

    private void initFontBooleanValue(int keyChar, boolean booleanValue) {
        // keyChar is used directly as an ordinal, which matches the code only for codes 1-3; any
        // other style falls out of the switch unchanged.
        Style style = Style.values()[keyChar];
        switch (style) {
            case BOLD:
                fontBold = booleanValue;
                break;
            case TALIC:
                fontItalic = booleanValue;
                break;
            case DECORATION:
                fontUnderLine = booleanValue;
                break;
        }
    }

    // keyValue 是相对于 PADDING 的偏移
    private void initFeatureValue(int keyValue, float size, SizeUnit unit) {
        // Adding 8, the ordinal of PADDING, turns the offset back into an ordinal: offset 0 is
        // PADDING, 10 is FONT_SIZE (ordinal 18), 13 is WIDTH and 14 is HEIGHT.
        Style style = Style.values()[keyValue + 8];
        switch (style) {
            case WIDTH:
                // Each case updates an existing Size instead of allocating, so a pooled style
                // creates each Size at most once, and anyone holding one of these Size objects
                // sees later changes.
                if (width == null) {
                    width = new Size(size, unit);
                } else {
                    width.size = size;
                    width.unit = unit;
                }
                break;
            case HEIGHT:
                if (heigt == null) {
                    heigt = new Size(size, unit);
                } else {
                    heigt.size = size;
                    heigt.unit = unit;
                }
                break;
            case PADDING:
                if (padding == null) {
                    padding = new Size(size, unit);
                } else {
                    padding.size = size;
                    padding.unit = unit;
                }
                break;
            case PADDING_LEFT:
                if (paddingLeft == null) {
                    paddingLeft = new Size(size, unit);
                } else {
                    paddingLeft.size = size;
                    paddingLeft.unit = unit;
                }
                break;
            case PADDING_TOP:
                if (paddingTop == null) {
                    paddingTop = new Size(size, unit);
                } else {
                    paddingTop.size = size;
                    paddingTop.unit = unit;
                }
                break;
            case PADDING_RIGHT:
                if (paddingRight == null) {
                    paddingRight = new Size(size, unit);
                } else {
                    paddingRight.size = size;
                    paddingRight.unit = unit;
                }
                break;
            case PADDING_BOTTOM:
                if (paddingBottom == null) {
                    paddingBottom = new Size(size, unit);
                } else {
                    paddingBottom.size = size;
                    paddingBottom.unit = unit;
                }
                break;
            case MARGIN:
                if (margin == null) {
                    margin = new Size(size, unit);
                } else {
                    margin.size = size;
                    margin.unit = unit;
                }
                break;
            case MARGIN_LEFT:
                if (marginLeft == null) {
                    marginLeft = new Size(size, unit);
                } else {
                    marginLeft.size = size;
                    marginLeft.unit = unit;
                }
                break;
            case MARGIN_TOP:
                if (marginTop == null) {
                    marginTop = new Size(size, unit);
                } else {
                    marginTop.size = size;
                    marginTop.unit = unit;
                }
                break;
            case MARGIN_RIGHT:
                if (marginRight == null) {
                    marginRight = new Size(size, unit);
                } else {
                    marginRight.size = size;
                    marginRight.unit = unit;
                }
                break;
            case MARGIN_BOTTOM:
                if (marginBottom == null) {
                    marginBottom = new Size(size, unit);
                } else {
                    marginBottom.size = size;
                    marginBottom.unit = unit;
                }
                break;
            case FONT_SIZE:
                if (fontSize == null) {
                    fontSize = new Size(size, unit);
                } else {
                    fontSize.size = size;
                    fontSize.unit = unit;
                }
                break;
            case TEXT_INDENT:
                if (textIndent == null) {
                    textIndent = new Size(size, unit);
                } else {
                    textIndent.size = size;
                    textIndent.unit = unit;
                }
                break;
            case LINE_HEIGHT:
                if (lineHeight == null) {
                    lineHeight = new Size(size, unit);
                } else {
                    lineHeight.size = size;
                    lineHeight.unit = unit;
                }
                break;
        }
    }



    public void setIntValue(int key, int value) {
        // key is used as an ordinal, which equals the code for the codes 0-4 handled here; the
        // flags become true for any value above zero.
        Style style = Style.values()[key];
        switch (style) {
            case BOLD:
                fontBold = value > 0;
                break;
            case TALIC:
                fontItalic = value > 0;
                break;
            case DECORATION:
                fontUnderLine = value > 0;
                break;
            case ALIGNMENT:
                // This indexes values() directly, so unlike getTextAlignment, an alignment value
                // outside 0-5 throws ArrayIndexOutOfBoundsException.
                TextAlignment textAlignment = TextAlignment.values()[value];
                setAlignmentType(textAlignment);
                break;
            case VERTICALALIGN:
                // This goes through getVerticalAlign, so out-of-range codes become
                // VerticalAlign_UNDEFINED.
                VerticalAlign verticalAlignCode = VerticalAlign.getVerticalAlign(value);
                setVerticalAlignCode(verticalAlignCode);
                break;
        }
    }

    public void setStringValue(int key, String str) {
        // Uses the same mapping of codes 51-53 to ordinals 5-7 as parserStyle. Colors go through
        // the same '#' hex parsing, while the image path is stored as given, including null.
        Style style = Style.values()[key - 50 + 4];
        switch (style) {
            case TEXT_COLOR:
            case BACKGROUND_COLOR:
                initFontStringValue(style, str);
                break;
            case BACKGROUND_IMAGE:
                backgroundImage = str;
                break;
        }
    }

    public void setSizeUnitValue(int key, float size, int unit) {
        // unit is a SizeUnit ordinal; -1 marks no unit and leaves the style unchanged.
        if (unit == -1) return;//非法的unit
        SizeUnit sizeUnit = SizeUnit.values()[unit];
        // The key uses the same codes as in parserStyle, so 113 maps to WIDTH.
        initFeatureValue(key - 100, size, sizeUnit);

    }

    public final void setAlignmentType(TextAlignment value) {
        myAlignmentType = value;
    }

    public final TextAlignment getAlignmentType() {
        return myAlignmentType;
    }

    public final void setVerticalAlignCode(VerticalAlign verticalAlignCode) {
        verticalAlign = verticalAlignCode;
    }

    public final VerticalAlign getVerticalAlignCode() {
        return verticalAlign;
    }

    public ColorHandler getColor() {
        return color;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public ColorHandler getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 清除数据
     */
    public void clear() {
        color = null;
        backgroundColor = null;
        backgroundImage = null;
        // Alignments reset to their UNDEFINED constants rather than null; a freshly constructed
        // style still has null here until clear() or a setter runs.
        myAlignmentType = TextAlignment.ALIGN_UNDEFINED;
        verticalAlign = VerticalAlign.VerticalAlign_UNDEFINED;
        fontBold = fontItalic = fontUnderLine = false;
        // Only the size is zeroed: each existing Size keeps its previous unit and stays non-null,
        // so after clear() a null measure means it has never been set on this object.
        if (padding != null) padding.size = 0;
        if (paddingLeft != null) paddingLeft.size = 0;
        if (paddingTop != null) paddingTop.size = 0;
        if (paddingRight != null) paddingRight.size = 0;
        if (paddingBottom != null) paddingBottom.size = 0;
        if (margin != null) margin.size = 0;
        if (marginLeft != null) marginLeft.size = 0;
        if (marginTop != null) marginTop.size = 0;
        if (marginRight != null) marginRight.size = 0;
        if (marginBottom != null) marginBottom.size = 0;
        if (width != null) width.size = 0;
        if (heigt != null) heigt.size = 0;
        if (fontSize != null) fontSize.size = 0;
        if (textIndent != null) textIndent.size = 0;
        if (lineHeight != null) lineHeight.size = 0;
    }


}
