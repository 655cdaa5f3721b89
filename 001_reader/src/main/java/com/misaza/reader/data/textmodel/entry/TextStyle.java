/*
 * Holds the display style of a run of text (colors, background image, alignment, font flags and
 * box sizes) and fills it from a compact "key:value;key:value" string or from typed setters. Each
 * entry's key is one character whose char code matches a Style constant's value, and parserStyle
 * sends it by range to the alignment, font flag, color/image or size handlers. Instances are
 * shared through a pool: obtain() takes one and giveBack() returns it. A pooled instance keeps its
 * old values, so init(char[],...) clears first, while init(String) and the setters lay new values
 * over what is already there. Size objects, once created, are overwritten in place rather than
 * reallocated.
 */
package com.misaza.reader.data.textmodel.entry;

import android.support.v4.util.Pools;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.text.style.StyleService;

public final class TextStyle{

    /**
     * Returns a free pooled instance if there is one, otherwise a new one. A pooled instance is
     * not cleared here, so it still holds its last values until init(char[],...) or clear() resets
     * it.
     */
    public static TextStyle obtain(){
        TextStyle textStyle = TextStylePool.acquire();
        if(textStyle == null) return new TextStyle();
        else return textStyle;
    }

    /**
     * The pool is synchronized, so all threads can share it. It keeps at most 650 released
     * instances, and a release beyond that keeps nothing.
     */
    private static final Pools.SynchronizedPool<TextStyle> TextStylePool = new Pools.SynchronizedPool<>(650);

    /**
     * A number with its unit. Instances stay attached to their TextStyle: initFeatureValue
     * overwrites them in place and clear zeroes them.
     */
    public static class Size{
        public float size;
        public SizeUnit unit;

        public Size(float size, SizeUnit sizeUnit) {
            this.size = size;
            this.unit = sizeUnit;
        }

        @Override
        public String toString() {
            return size + "." + unit;
        }
    }

    public ColorService color;
    public ColorService backgroundColor;
    public String backgroundImage;
    public TextAlignment myAlignmentType;
    public VerticalAlign verticalAlign;
    public boolean fontBold;
    public boolean fontItalic;
    public boolean fontUnderLine;
    /**
     * The Size fields stay null until their property is first set. After a clear they hold size 0,
     * so a non-null Size does not prove the current style set it.
     */
    public Size width = null;
    public Size heigt = null;
    public Size padding =  null;
    public Size paddingLeft;
    public Size paddingTop;
    public Size paddingRight;
    public Size paddingBottom;
    public Size margin;
    public Size marginLeft;
    public Size marginTop;
    public Size marginRight;
    public Size marginBottom;
    /**
     * Already converted to an int by StyleService.getValueBySizeUnit, unlike the other sizes,
     * which keep their unit.
     */
    public int fontSize = 0;
    public Size textIndent;
    public Size lineHeight;

    /**
     * Returns this instance to the pool without clearing it. The caller must stop using it,
     * because obtain may hand it to another user.
     */
    public void giveBack(){
        TextStylePool.release(this);
    }

    public void init(char[] data, int offset, int length){
        // Clearing first makes a reused pooled instance start from defaults, so only the
        // properties in this string end up set.
        clear();
        String str = null;
        try{
            str = new String(data, offset, length);
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        // The caught exception leaves str null, so a bad offset or length gives a cleared style
        // rather than an exception.
        if(str == null) return;
        parserStyle(str);
    }

    /**
     * Unlike init(char[],...), this does not clear first, so the properties in this string are
     * laid over the instance's current values.
     */
    public void init(String style){
        parserStyle(style);
    }

    private void parserStyle(String style){
        // Entries are split on ';' and each key from its value on ':'. An entry with no value
        // part, such as an empty piece between two ';', is skipped.
        String[] propertyList = style.split(";");
        for(int i = 0; i < propertyList.length; i++){
            String[] keyAndValue = propertyList[i].split(":");
            if(keyAndValue.length < 2) continue;
            // Only the key's first character counts, and its char code picks the branch: code 0 is
            // ALIGNMENT, code 4 is VERTICALALIGN, other codes below '2' are the font flags, '3' to
            // 'c' are the string properties, and 'd' (100) upward are the sizes.
            char styleKey = keyAndValue[0].charAt(0);
            if (styleKey == Style.ALIGNMENT.getValue()) {
                // The value's first char code goes through getTextAlignment: codes 1 to 5 give
                // ALIGN_LEFT to ALIGN_LINESTART, and any other code, including the digit '1' (code
                // 49), gives ALIGN_UNDEFINED.
                myAlignmentType = TextAlignment.getTextAlignment(keyAndValue[1].charAt(0));
            } else if (styleKey == Style.VERTICALALIGN.getValue()) {
                verticalAlign = VerticalAlign.getVerticalAlign(keyAndValue[1].charAt(0));
            } else if(styleKey < '2'){ //Boolean
                // The key code is used directly as the Style ordinal, so codes 1, 2 and 3 set
                // bold, italic and underline. The flag is true whenever the value's first
                // character has a code other than 0.
                initFontBooleanValue(styleKey, keyAndValue[1].charAt(0) > 0);
            } else if (styleKey > '2' && styleKey < 'd'){
                String value = keyAndValue[1];
                // Maps the key code onto the Style ordinal. For example '3' (51) gives 51 - 50 + 4
                // = 5, which is TEXT_COLOR, whose value is also 51; '4' and '5' give
                // BACKGROUND_COLOR and BACKGROUND_IMAGE.
                Style part = Style.values()[styleKey - '2' + 4];
                if(part == Style.BACKGROUND_IMAGE){
                    // A value containing ':' splits into more parts; the value is then all of
                    // the entry after the key's ':'.
                    if(keyAndValue.length >= 3){
                        backgroundImage = propertyList[i].substring(propertyList[i].indexOf(':') + 1);
                    } else {
                        backgroundImage = value;
                    }
                } else {
                    // Only the two color styles act in initFontStringValue, so other keys in this
                    // range change nothing.
                    initFontStringValue(part, value);
                }
            } else { //Size Unit
                // A size value is a number followed by one character whose code is the SizeUnit
                // ordinal. For example, "12.5" followed by the char with code 1 gives 12.5 in
                // POINT.
                String sizeUnit = keyAndValue[1];
                char unitCode = sizeUnit.charAt(sizeUnit.length() - 1);
                String sizeData = sizeUnit.substring(0, sizeUnit.length() - 1);
                sizeData.trim();
                float size = 0;
                // A number that fails to parse leaves size at 0, and the entry is still applied
                // with that 0.
                try{
                    size = Float.parseFloat(sizeData);
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
                SizeUnit[] units = SizeUnit.values();
                // Unit codes of 12 or more match no SizeUnit, so the whole entry is ignored.
                if(unitCode < units.length){
                    // Subtracting 100 here and adding 8 in initFeatureValue turns key code 100
                    // ('d') into ordinal 8, PADDING, so each key's code equals its Style value;
                    // for example 'o' (111) gives ordinal 19, TEXT_INDENT.
                    initFeatureValue(styleKey - 100, size, units[unitCode]);
                }
            }
        }

    }

    /**
     * Parses a '#'-prefixed hex color into color or backgroundColor. A null value, or one without
     * '#', leaves the field unchanged, and any other Style is ignored.
     */
    private void initFontStringValue(Style part, String value){
        switch (part){
            case TEXT_COLOR:
                if(value != null && value.startsWith("#")){
                    String colorStr = value.substring(1);
                    // Three digits are doubled first, so "#abc" becomes "aabbcc" and parses to
                    // 0xAABBCC, which is 11189196; no alpha byte is added.
                    if(colorStr.length() == 3){
                        colorStr = simpleToAllColorValue(colorStr);
                    }
                    // Integer.parseInt throws NumberFormatException, which is not caught here, for
                    // non-hex digits or for values above 7fffffff, such as eight digits starting
                    // with 8 to f.
                    int rgba = Integer.parseInt(colorStr, 16);
                    color = new ColorService(rgba);
                }
                break;
            case BACKGROUND_COLOR:
                if(value != null && value.startsWith("#")){
                    String colorStr = value.substring(1);
                    if(colorStr.length() == 3){
                        colorStr = simpleToAllColorValue(colorStr);
                    }
                    int rgba = Integer.parseInt(colorStr, 16);
                    backgroundColor = new ColorService(rgba);
                }
                break;
            default:
                break;
        }
    }

    // Expands a short hex color such as "abc" to "aabbcc".
    private String simpleToAllColorValue(String srcStr){
        StringBuffer colorStr = new StringBuffer();
        // Reads exactly three characters, so the caller must pass a string of length 3.
        for(int i = 0; i < 3; i++){
            char digit = srcStr.charAt(i);
            colorStr.append(digit);
            colorStr.append(digit);
        }
        return colorStr.toString();
    }

    /**
     * arrayIndex is the Style ordinal. Only BOLD, TALIC and DECORATION (ordinals 1 to 3) change
     * anything.
     */
    private void initFontBooleanValue(int arrayIndex, boolean value){
        Style part = Style.values()[arrayIndex];
        switch (part){
            //设置字体样式
            case BOLD:
                fontBold = value;
                break;
            case TALIC:
                fontItalic = value;
                break;
            case DECORATION:
                fontUnderLine = value;
                break;
            default:
                break;
        }
    }

    /**
     * arrayIndex counts from PADDING, so 0 is PADDING and 14 is HEIGHT. Each Size field is created
     * once and afterwards overwritten in place, which lets pooled instances reuse it.
     */
    private void initFeatureValue(int arrayIndex, float size, SizeUnit sizeUnit){
        Style part = Style.values()[arrayIndex + 8];
        switch (part){
            case WIDTH:
                if(width == null){
                    width = new Size(size, sizeUnit);
                } else {
                    width.size = size;
                    width.unit = sizeUnit;
                }
                break;
            case HEIGHT:
                if(heigt == null){
                    heigt = new Size(size, sizeUnit);
                } else {
                    heigt.size = size;
                    heigt.unit = sizeUnit;
                }
                break;
            //设置Padding
            case PADDING:
                if (padding == null) {
                    padding = new Size(size, sizeUnit);
                } else {
                    padding.size = size;
                    padding.unit = sizeUnit;
                }
                break;
            case PADDING_LEFT:
                if (paddingLeft == null) {
                    paddingLeft = new Size(size, sizeUnit);
                } else {
                    paddingLeft.size = size;
                    paddingLeft.unit = sizeUnit;
                }
                break;
            case PADDING_TOP:
                if (paddingTop == null) {
                    paddingTop = new Size(size, sizeUnit);
                } else {
                    paddingTop.size = size;
                    paddingTop.unit = sizeUnit;
                }
                break;
            case PADDING_RIGHT:
                if (paddingRight == null) {
                    paddingRight = new Size(size, sizeUnit);
                } else {
                    paddingRight.size = size;
                    paddingRight.unit = sizeUnit;
                }
                break;
            case PADDING_BOTTOM:
                if (paddingBottom == null) {
                    paddingBottom = new Size(size, sizeUnit);
                } else {
                    paddingBottom.size = size;
                    paddingBottom.unit = sizeUnit;
                }
                break;
            //设置margin
            case MARGIN:
                if (margin == null) {
                    margin = new Size(size, sizeUnit);
                } else {
                    margin.size = size;
                    margin.unit = sizeUnit;
                }
                break;
            case MARGIN_LEFT:
                if (marginLeft == null) {
                    marginLeft = new Size(size, sizeUnit);
                } else {
                    marginLeft.size = size;
                    marginLeft.unit = sizeUnit;
                }
                break;
            case MARGIN_TOP:
                if (marginTop == null) {
                    marginTop = new Size(size, sizeUnit);
                } else {
                    marginTop.size = size;
                    marginTop.unit = sizeUnit;
                }
                break;
            case MARGIN_RIGHT:
                if (marginRight == null) {
                    marginRight = new Size(size, sizeUnit);
                } else {
                    marginRight.size = size;
                    marginRight.unit = sizeUnit;
                }
                break;
            case MARGIN_BOTTOM:
                if (marginBottom == null) {
                    marginBottom = new Size(size, sizeUnit);
                } else {
                    marginBottom.size = size;
                    marginBottom.unit = sizeUnit;
                }
                break;
            //设置字体、与字体相关的
            case FONT_SIZE:
                // Font size alone is converted at once, and its unit is not kept.
                fontSize = StyleService.getValueBySizeUnit(size, sizeUnit, 0);
                break;
            case TEXT_INDENT:
                if(textIndent == null){
                    textIndent = new Size(size, sizeUnit);
                } else {
                    textIndent.size = size;
                    textIndent.unit = sizeUnit;
                }
                break;
            case LINE_HEIGHT:
                if(lineHeight == null){
                    lineHeight = new Size(size, sizeUnit);
                } else {
                    lineHeight.size = size;
                    lineHeight.unit = sizeUnit;
                }
                break;
            default:
                break;
        }
    }

    /**
     * code is the Style ordinal, and only 0 to 4 act here; codes for other styles are ignored.
     */
    public void setIntValue(int code, int value){
        Style part = Style.values()[code];
        switch (part){
            //设置字体样式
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
                // Unlike parserStyle, this indexes TextAlignment by ordinal, so value must be 0 to
                // 5, where 0 gives ALIGN_UNDEFINED.
                myAlignmentType = TextAlignment.values()[value];
                break;
            case VERTICALALIGN:
                // Codes outside 0 to 11 fall back to VerticalAlign_UNDEFINED.
                verticalAlign = VerticalAlign.getVerticalAlign(value);
                break;
            default:
                break;
        }
    }

    /**
     * code is the same key code as in parserStyle: 51, 52 and 53 ('3' to '5') select text color,
     * background color and background image.
     */
    public void setStringValue(int code, String value){
        Style part = Style.values()[code - '2' + 4];
        switch (part){
            case TEXT_COLOR:
            case BACKGROUND_COLOR:
                initFontStringValue(part, value);
                break;
            case BACKGROUND_IMAGE:
                // The value is taken as given, so a ':' inside it needs no special handling here.
                backgroundImage = value;
                break;
            default:
                break;
        }
    }

    public void setSizeUnitValue(int code, float size, int unitCode){
        // code is the style key, as in parserStyle: 'd' (100) is PADDING. -1 means no unit, and
        // the call changes nothing.
        if(unitCode == -1) return;
        // SizeUnit is indexed by ordinal, so unitCode must be 0 to 11; parserStyle instead ignores
        // unknown unit codes.
        initFeatureValue(code - 100, size, SizeUnit.values()[unitCode]);
    }

    public final void setAlignmentType(TextAlignment alignmentType){
        myAlignmentType = alignmentType;
    }

    public final TextAlignment getAlignmentType(){
        return myAlignmentType;
    }

    public final void setVerticalAlignCode(VerticalAlign verticalAlign){
        this.verticalAlign = verticalAlign;
    }

    public final VerticalAlign getVerticalAlignCode(){
        return verticalAlign;
    }

    public ColorService getColor(){
        return color;
    }

    public ColorService getBackgroundColor(){
        return backgroundColor;
    }

    /**
     * Resets flags, colors and alignments to their defaults but keeps any Size objects, zeroing
     * only their size and leaving their unit, so a later initFeatureValue fills them without
     * allocating.
     */
    public void clear(){
        color = null;
        backgroundColor = null;
        backgroundImage = null;
        myAlignmentType = TextAlignment.ALIGN_UNDEFINED;
        verticalAlign = VerticalAlign.VerticalAlign_UNDEFINED;
        fontBold = false;
        fontItalic = false;
        fontUnderLine = false;
        if(padding != null) padding.size = 0;
        if(paddingLeft != null) paddingLeft.size = 0;
        if(paddingTop != null) paddingTop.size = 0;
        if(paddingRight != null) paddingRight.size = 0;
        if(paddingBottom != null) paddingBottom.size = 0;
        if(margin != null) margin.size = 0;
        if(marginLeft != null) marginLeft.size = 0;
        if(marginTop != null) marginTop.size = 0;
        if(marginRight != null) marginRight.size = 0;
        if(marginBottom != null) marginBottom.size = 0;
        if(width != null) width.size = 0;
        if(heigt != null) heigt.size = 0;
        fontSize = 0;
        if(textIndent != null) textIndent.size = 0;
        if(lineHeight != null) lineHeight.size = 0;
    }

    /**
     * Each value equals the constant's ordinal, which setIntValue relies on when it indexes
     * values() directly.
     */
    public enum TextAlignment{
        ALIGN_UNDEFINED(0),
        ALIGN_LEFT(1),
        ALIGN_RIGHT(2),
        ALIGN_CENTER(3),
        ALIGN_JUSTIFY(4),
        ALIGN_LINESTART(5);

        private int value;

        TextAlignment(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Code 0 and any unknown code both give ALIGN_UNDEFINED.
         */
        public static TextAlignment getTextAlignment(int code){
            switch (code){
                case 1:
                    return ALIGN_LEFT;
                case 2:
                    return ALIGN_RIGHT;
                case 3:
                    return ALIGN_CENTER;
                case 4:
                    return ALIGN_JUSTIFY;
                case 5:
                    return ALIGN_LINESTART;
                default:
                    return ALIGN_UNDEFINED;
            }
        }
    }

    /**
     * Each value equals the constant's ordinal; getVerticalAlign maps 0 to 11 and returns
     * VerticalAlign_UNDEFINED for anything else.
     */
    public enum VerticalAlign{
        VerticalAlign_UNDEFINED(0),

        Baseline(1),
        Sub(2),
        Super(3),
        Top(4),//align object to top of row
        TextTop(5),//align object to top of row text
        Middle(6),
        Bottom(7),
        TextBottom(8),//align object to bottom of row text
        Length(9),
        Percent(10),
        Inherit(11);

        private int value;

        VerticalAlign(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VerticalAlign getVerticalAlign(int code){
            switch (code){
                case 0:
                    return VerticalAlign_UNDEFINED;
                case 1:
                    return Baseline;
                case 2:
                    return Sub;
                case 3:
                    return Super;
                case 4:
                    return Top;
                case 5:
                    return TextTop;
                case 6:
                    return Middle;
                case 7:
                    return Bottom;
                case 8:
                    return TextBottom;
                case 9:
                    return Length;
                case 10:
                    return Percent;
                case 11:
                    return Inherit;
                default:
                    return VerticalAlign_UNDEFINED;
            }
        }
    }

    /**
     * The ordinal is the unit code carried by style strings and by setSizeUnitValue, so the order
     * of the constants must not change.
     */
    public enum SizeUnit {
        PIXEL(0),
        POINT(1),
        EM_100(2),
        REM_100(3),
        EX_100(4),
        PERCENT(5),
        IN(6),//inches
        CM(7),
        MM(8),
        Q(9),
        PC(10),
        CH(11);

        private int value;

        SizeUnit(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value is the char code of a style key. The parsers reach constants by ordinal with
     * fixed offsets: ordinal = key for 0 to 4, key - 46 for 51 to 53, and key - 92 from 100.
     * Inserting or reordering constants therefore shifts every mapping.
     */
    public enum Style {
        ALIGNMENT(0),
        BOLD(1),
        TALIC(2),
        DECORATION(3),

        VERTICALALIGN(4),

        TEXT_COLOR(51),
        BACKGROUND_COLOR(52),
        BACKGROUND_IMAGE(53),

        PADDING(100),
        PADDING_LEFT(101),
        PADDING_TOP(102),
        PADDING_RIGHT(103),
        PADDING_BOTTOM(104),

        MARGIN(105),
        MARGIN_LEFT(106),
        MARGIN_TOP(107),
        MARGIN_RIGHT(108),
        MARGIN_BOTTOM(109),

        FONT_SIZE(110),
        TEXT_INDENT(111),
        LINE_HEIGHT(112),

        WIDTH(113),
        HEIGHT(114);

        private int value;

        Style(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
