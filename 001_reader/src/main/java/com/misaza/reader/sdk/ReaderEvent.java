package com.misaza.reader.sdk;

/**
 * 阅读器事件处理接口
 */
public interface ReaderEvent {
    /**
     * 退出
     */
    void exit();
}
