package com.misaza.reader.service.text.struct.entity;

import android.util.Log;

import com.misaza.reader.data.textmodel.TextParagraph;
import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.data.textmodel.entry.ImageEntry;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.mark.TextHyperlink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 读取段落构建
 */
public final class ParagraphProcessor {
    private static final String TAG = ParagraphProcessor.class.getSimpleName();

    public ParagraphProcessor(TextParagraph paragraph, int paragraphIndex, ArrayList<TextElement> paragraphElementList) {
        myParagraph = paragraph;
        paragraphAllElementList = paragraphElementList;
        myOffset = 0;
        this.paragraphIndex = paragraphIndex;
    }

    // 段落数据读取
    void readParagraphDataBuildTextElement() {

        TextParagraph.ParagraphDataInfo paragraphDataInfo = myParagraph.iterator();
        int startOffset = paragraphDataInfo.getTextOffsetStart();
        int charDataEndOffset = paragraphDataInfo.getTextOffsetEnd();
        char[] data = paragraphDataInfo.getTextData();

        TextStyleElement textStyleElement = null;

        int textControlElementStartOffset = startOffset + 1;// 跳过段落头的第一个字符，读取段落控制元素
        TextControlElement styleControlTextElement = TextControlElement.createTextControlElement((short) (byte) data[textControlElementStartOffset++]);
        paragraphAllElementList.add(styleControlTextElement);

        while (textControlElementStartOffset < charDataEndOffset) {
            if (data.length == textControlElementStartOffset)// 数据结束
                break;
            switch ((byte) data[textControlElementStartOffset++]) {
                case TextParagraph.Entry.CONTROL:
                    // 控制标志
                    textControlElementStartOffset = parserControl(textControlElementStartOffset, data, null);
                    break;
                case TextParagraph.Entry.TEXT:
                    int tlen = data[textControlElementStartOffset++] / 2;
                    processTextEntry(data, textControlElementStartOffset, tlen, null, textStyleElement);
                    textControlElementStartOffset += tlen;
                    break;
                case TextParagraph.Entry.IMAGE:
                    textControlElementStartOffset++;
                    short length = (short) data[textControlElementStartOffset++];
                    length = (short) (length / 2);
                    String imageInfo = new String(data, textControlElementStartOffset, length);
                    textControlElementStartOffset += length;
                    String[] pathAndFileName = imageInfo.split(":");
                    if (pathAndFileName.length != 2)
                        break;
                    ImageEntry imageEntry = new ImageEntry(pathAndFileName[0], pathAndFileName[1], false);
                    paragraphAllElementList.add(new TextImageElement(imageEntry.path, imageEntry.fileName, imageEntry.isCover, textStyleElement));
                    break;
                case TextParagraph.Entry.STYLE_CSS:
                    // 样式标志
                    int textStyleArraySize = (short) data[textControlElementStartOffset++];
                    textStyleArraySize = textStyleArraySize / 2;
                    TextStyle textStyle = TextStyle.obtain();
                    textStyle.init(data, textControlElementStartOffset, textStyleArraySize);
                    TextStyleElement newTextStyleElement = TextStyleElement.obtain();
                    newTextStyleElement.init(textStyle);
                    paragraphAllElementList.add(newTextStyleElement);
                    textStyleElement = newTextStyleElement;
                    textControlElementStartOffset += textStyleArraySize;
                    break;
                default:
                    break;
            }
        }
    }

    /***
     *
     * @param startOffset 控制数据的开始位置
     * @param chars
     * @param hyperlink
     * @return 解析结束后的位置
     */
    private int parserControl(int startOffset, char[] chars, TextHyperlink hyperlink) {
        do {
            short kind = (short) chars[startOffset++];
            TextControlElement textControlElement = TextControlElement.createTextControlElement(kind);
            paragraphAllElementList.add(textControlElement);
            switch (kind) {
                case 0x08:
                    return startOffset;
                case 0x20:
                    return parser(startOffset, chars, null);
                case 0x19:
                case 0x14:
                case 0x13:
                    startOffset++;
                    return parser(startOffset, chars, hyperlink);
                case TextType.HYPERLINK:
                    //链接
                    Map<Integer, Integer> datamap = new HashMap<Integer, Integer>();
                    char wordch = chars[startOffset++];
                    while (wordch == '\u0001') {
                        char charkey = chars[startOffset++];
                        char charvalue = chars[startOffset++];
                        wordch = chars[startOffset++];
                        datamap.put((int) charkey, (int) charvalue);
                    }
                    Integer number = datamap.get(TextHyperlink.NUMBER);
                    if (number == null) {
                        Log.d(TAG, "number == null dataOffset = " + startOffset);
                        number = -1;
                    }
                    Integer hyperlinkType = datamap.get(TextHyperlink.HYPERLINKTYPE);
                    if (hyperlinkType == null) {
                        Log.d(TAG, "number == null dataOffset = " + startOffset);
                        hyperlinkType = -1;
                    }
                    return parser(startOffset, chars, new TextHyperlink(hyperlinkType, number));
                default:
                    break;
            }
        } while (true);
    }

    //文字元素，图片，样式处理※内部（外部）链接是文字元素的容器
    private int parser(int startOffset, char[] chars, TextHyperlink hyperlink) {
        TextStyleElement textStyleElement = null;
        do {
            char wordch = chars[startOffset++];
            switch (wordch) {
                case TextParagraph.Entry.STYLE_CSS:
                    // 样式标志
                    TextStyle textStyle = TextStyle.obtain();
                    int length = (short) chars[startOffset++];
                    length = length / 2;
                    textStyle.init(chars,startOffset,length) ;
                    textStyleElement = TextStyleElement.obtain();
                    textStyleElement.init(textStyle);
                    paragraphAllElementList.add(textStyleElement);
                    startOffset += length;
                    break;
                case TextParagraph.Entry.TEXT:
                    // 文本
                    int tlen = chars[startOffset++] / 2;
                    processTextEntry(chars, startOffset,tlen,hyperlink,textStyleElement) ;
                    startOffset += tlen;
                    break;
                case TextParagraph.Entry.IMAGE:
                    //图片
                    startOffset++;
                    short imageInfoLength = (short) chars[startOffset++];
                    imageInfoLength = (short) (imageInfoLength / 2);
                    String imageInfo = new String(chars, startOffset, imageInfoLength);
                    startOffset += imageInfoLength;
                    String[] pathAndFileName = imageInfo.split(":");
                    if (pathAndFileName.length != 2)
                        break;
                    ImageEntry imageEntry = new ImageEntry(pathAndFileName[0], pathAndFileName[1], false);
                    paragraphAllElementList.add(new TextImageElement(imageEntry.path, imageEntry.fileName, imageEntry.isCover, textStyleElement));
                    break;
                case TextParagraph.Entry.CONTROL:
                    startOffset = parserControl(startOffset, chars, hyperlink);
                    break;
                case TextParagraph.Entry.CONTROL_OVER:
                    //结束，返回下一个位置
                    startOffset++;
                    return startOffset;
            }
        } while (true);
    }

    private void processTextEntry(char[] chars, int startOffset, int tlen, TextHyperlink hyperlink, TextStyleElement textStyleElement) {
        if (tlen == 0) {
            return;
        }
        for (int i = 0; i < tlen; i++) {
            TextWordElement wordElement =TextWordElement.obtain();
            wordElement.clear();
            wordElement.init(chars, startOffset+i, tlen, myOffset+i, hyperlink, textStyleElement);
            paragraphAllElementList.add(wordElement);
        }
        myOffset += tlen;
    }

    private int  myOffset;
    private int paragraphIndex;
    private final TextParagraph myParagraph;
    private final ArrayList<TextElement> paragraphAllElementList;//一个文本段落
}
