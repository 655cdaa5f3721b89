/*
 * Checks that ReadAreaConfig.initReaderAreaConfig sizes the read area from the screen size on
 * ConfigServiceHandler less the margins, takes the text size from the config, and records the key
 * for that combination.
 */
package com.misaza.reader.service.configservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.base.common.util.Size;
import com.misaza.reader.sdk.TextSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadAreaConfigTest {

    @Test
    public void currentReadAreaIsTheScreenLessTheMarginsForTheCurrentTextSize() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigCoreService config = new ConfigCoreService("area", context);
        // The left-right margin is applied on both sides, so it counts twice against the width.
        config.setLeftRigthSpace(30);
        config.setTextSize(TextSize.large2);
        // The screen size must be on the handler before initReaderAreaConfig runs, since the area
        // is derived from it.
        ConfigServiceHandler.Instance().setScreenSize(new Size(1080, 1920));

        ReadAreaConfig.initReaderAreaConfig(context, 2.75f);

        ReadAreaConfig area = ConfigServiceHandler.Instance().getReadAreaConfig();
        // The key is "width*height_lineSpace_textSize", so 20 is the line space in effect and 65
        // is the large2 text size.
        assertEquals("1080*1920_20_65", ConfigServiceHandler.currentReadAreaConfigKey);
        // 1080 - 2*30 = 1020.
        assertEquals(1080 - 2 * 30, area.getReadWidth());
        // The up-down margin was never set here, and a margin of 50 on each side gives 1920 - 100
        // = 1820.
        assertEquals(1920 - 2 * 50, area.getReadHeight());
        assertEquals(65, area.getTextSize());
        // The area reports 2 even though 2.75 was passed to initReaderAreaConfig.
        assertEquals(2f, area.getDensity(), 0f);
    }
}
