/*
 * Checks that registered image sizes are scaled down to fit the read area with their aspect ratio
 * kept, that a size which already fits comes back unchanged, and that a path never registered
 * gives null. The config service, screen size, read area and developer service are all set up
 * before any size is registered.
 */
package com.misaza.reader.service.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.app.base.common.util.Size;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeServiceTest {

    @Test
    public void registeredImagesAreShrunkIntoTheReadAreaKeepingTheirShape() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigCoreService.setConfigCoreService(new ConfigCoreService("images", context));
        ConfigServiceHandler.Instance().setScreenSize(new Size(1080, 1920));
        ReadAreaConfig.initReaderAreaConfig(context, 2f);
        ReaderDeveloperService.getInstance().init();
        // the read area is the screen less the default margins of 50: 980 x 1820
        ImageSizeService.setImageSize("OEBPS/wide.png", 1960, 1000);
        ImageSizeService.setImageSize("OEBPS/tall.png", 500, 3640);
        ImageSizeService.setImageSize("OEBPS/small.png", 300, 200);

        // The width limits this one: 980 / 1960 = 1/2, so 1960x1000 becomes 980x500.
        Size wide = ImageSizeService.getImageSize("OEBPS/wide.png");
        assertEquals(980, wide.width);
        assertEquals(500, wide.height);
        // The height limits this one: 1820 / 3640 = 1/2, so 500x3640 becomes 250x1820.
        Size tall = ImageSizeService.getImageSize("OEBPS/tall.png");
        assertEquals(250, tall.width);
        assertEquals(1820, tall.height);
        // At 300x200 it fits both ways, so it is not enlarged.
        Size small = ImageSizeService.getImageSize("OEBPS/small.png");
        assertEquals(300, small.width);
        assertEquals(200, small.height);
        assertNull(ImageSizeService.getImageSize("OEBPS/unknown.png"));
    }
}
