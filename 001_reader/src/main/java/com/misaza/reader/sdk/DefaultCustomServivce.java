/*
 * Supplies the default CustomService. It gives the clock as text in the DateFormatService.HH_mm
 * pattern and shrinks an image to fit a view while keeping its aspect ratio.
 */
package com.misaza.reader.sdk;

import com.app.base.common.util.Size;
import com.java.common.service.DateFormatService;

/**
 * 客户定制服务类
 */
public class DefaultCustomServivce implements CustomService {

    @Override
    public String getCurrentTime() {
        return DateFormatService.formatDate(DateFormatService.HH_mm);
    }

    @Override
    public Size getImageSize(float bitWidth, float bitHeight, float viewWidth, float viewHeight) {

        float imageWidth = bitWidth;
        float imageHeight = bitHeight;

        if (imageWidth > viewWidth) {
            float bi = imageWidth / viewWidth;
            imageHeight = (int) (imageHeight / bi);
            imageWidth = viewWidth;
        }

        if (imageHeight > viewHeight) {
            float bi = imageHeight / viewHeight;
            imageHeight = viewHeight;
            imageWidth = (int) (imageWidth / bi);
        }

        return new Size((int) imageWidth, (int) imageHeight);
    }

}
