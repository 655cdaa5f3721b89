package com.misaza.reader.sdk;

/**
 * 应用于反馈的实体类
 */
public class FeedBack {

    /** 应用于反馈的用户 ID  **/
    public String userId;
    /** 应用于反馈的书籍 ID **/
    public String bookId;
    /** 应用于反馈的用户联系方式 **/
    public String contact;
    /** 应用于反馈的内容 **/
    public String content;

}
