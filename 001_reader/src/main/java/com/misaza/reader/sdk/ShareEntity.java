package com.misaza.reader.sdk;

/**
 * 工具条回调 --分享
 *
 */
public class ShareEntity {
    //分享内容
    public String shareContent;
    //用户ID
    public String userId;
    //用户名称
    public String userName;
    //书籍ID
    public String bookId;
    //书籍名称
    public String bookName;
}
