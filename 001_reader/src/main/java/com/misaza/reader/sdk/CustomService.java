package com.misaza.reader.sdk;

import com.app.base.common.util.Size;

/**
 * 自定义服务
 */
public interface CustomService {
    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    String getCurrentTime();

    /**
     * 设置背景图片大小
     *
     * @param bitWidth   原始图片宽度
     * @param bitHeight  原始图片高度
     * @param viewWidth  view的宽度
     * @param viewHeight view的高度
     * @return 图片大小
     */
    Size getImageSize(float bitWidth, float bitHeight, float viewWidth, float viewHeight);

}
