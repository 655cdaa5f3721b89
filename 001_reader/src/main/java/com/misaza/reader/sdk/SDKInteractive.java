package com.misaza.reader.sdk;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Host app callbacks. The implementing class is named by its class path through
 * ReaderSDK.setSDKInteractiveClassPath.
 */
public interface SDKInteractive {
    /**
     * 分享
     *
     * @param shareEntity 分享处理实体类
     * @param activity activity
     */
    void share(ShareEntity shareEntity, Activity activity);

    /**
     * 字体切换
     */
    void typefaceSwitch(Activity activity);

    /**
     * 工具条
     */
    void toolsBar(RelativeLayout belowLayout,Activity activity);

    /**
     * 反馈
     */
    void feedback(FeedBack feedBack);

    /**
     * 书籍解密
     *
     * @param path 加密书籍的文件路径
     * @param outPath 解密后的书籍写入的路径
     */
    void decrypt(String path,String outPath);

}
