/*
 * Checks that ConfigCoreService turns a host's PageStyle list into ReaderPageStyle objects with
 * parsed colours, keeps a picture background as its value, and replaces the whole list on each
 * setPageStyle. It also checks that a switch never stored reads false for a user.
 */
package com.misaza.reader.service.configservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigCoreServiceTest {

    /**
     * The catalog, page number and time colours are fixed and distinct, so each parsed field can
     * be told apart from the others.
     */
    private static PageStyle style(String name, PageStyle.BackgroundFillMode mode, String background, String text) {
        PageStyle style = new PageStyle();
        style.styleName = name;
        style.backgroundFillMode = mode;
        style.backgroundValue = background;
        style.source = PageStyle.Source.DEVELOPER;
        style.nightDayMode = PageStyle.NightDayMode.day;
        style.textColor = text;
        style.catalogColor = "#1,2,3";
        style.pageNumberColor = "#10,20,30";
        style.timeColor = "#40,50,60";
        return style;
    }

    @Test
    public void pageStyleColoursAreReadAsDecimalRgb() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigCoreService config = new ConfigCoreService("colours", context);
        config.setPageStyle(Arrays.asList(
                style("day", PageStyle.BackgroundFillMode.backgroundColor, "#255,12,45", "#0,0,255"),
                style("paper", PageStyle.BackgroundFillMode.tileMirror, "paper.png", "#60,70,80")));

        // the first style becomes current; every colour string is "#R,G,B" in decimal
        ReaderPageStyle day = config.getCurrentPageStyle();
        assertEquals("day", day.styleName);
        // "#255,12,45" gives 255, 12 and 45, so each channel is read as a decimal number, not as
        // hex.
        assertEquals(new ColorService(255, 12, 45), day.backgroundColorService);
        assertEquals(new ColorService(0, 0, 255), day.textColorService);
        assertEquals(new ColorService(1, 2, 3), day.catalogColorService);
        assertEquals(new ColorService(10, 20, 30), day.pageNumberColorService);
        assertEquals(new ColorService(40, 50, 60), day.timeColorService);

        // a picture background is not read as a colour
        config.setCurrentPageStyle("paper");
        ReaderPageStyle paper = config.getCurrentPageStyle();
        // For a tiled picture background no colour is parsed; backgroundValue keeps the string as
        // given.
        assertNull(paper.backgroundColorService);
        assertEquals("paper.png", paper.backgroundValue);
        assertEquals(new ColorService(60, 70, 80), paper.textColorService);

        // a new set of styles replaces the listed ones
        assertEquals(2, config.getPageStyles().size());
        config.setPageStyle(Arrays.asList(style("night", PageStyle.BackgroundFillMode.backgroundColor, "#0,0,0", "#9,9,9")));
        // One style in, one style out: the new list replaces the old one rather than being added
        // to it.
        assertEquals(1, config.getPageStyles().size());
        assertEquals("night", config.getPageStyles().get(0).styleName);
    }

    @Test
    public void aSwitchNeverStoredReadsFalse() {
        // no row: the stored string is null
        ConfigCoreService config = new ConfigCoreService("unset", RuntimeEnvironment.getApplication());
        // Both read false rather than failing when no value is stored.
        assertFalse(config.isShowBattery());
        assertFalse(config.isDecrypt());
    }
}
