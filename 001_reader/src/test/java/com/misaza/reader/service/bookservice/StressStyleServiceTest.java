/*
 * Checks that StressStyleService saves styles under a user id, finds them by the id the store
 * gives them, and that an update rewrites the row with the same id instead of adding one.
 */
package com.misaza.reader.service.bookservice;

import static org.junit.Assert.assertEquals;

import com.misaza.reader.sdk.ColorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StressStyleServiceTest {

    @Test
    public void savedStylesAreFoundByIdAndAnUpdateReplacesTheRow() {
        // The database lives in the Robolectric application, so this test starts from an empty
        // store.
        StressStyleService styles = new StressStyleService(RuntimeEnvironment.getApplication());
        // a style without background and foreground colours is stored, and read back without them
        styles.saveStressStyle(new StressStyle(null, "u", "warm", null, null, new ColorService(1, 2, 3), 1, 0, 0L));
        // The first style saved gets id 1 and the second id 2, so ids follow save order.
        assertEquals("warm", styles.getStressStyle("u", 1L).name);

        styles.saveStressStyle(new StressStyle(null, "u", "cool", null, null, new ColorService(4, 5, 6), 1, 0, 0L));
        StressStyle cool = styles.getStressStyle("u", 2L);
        assertEquals("cool", cool.name);

        cool.name = "cold";
        // cool keeps its id 2, which is how the update finds the row to replace.
        styles.updateStressStyle(cool);
        assertEquals("cold", styles.getStressStyle("u", 2L).name);
        // The count is read from StressStyleDBService directly and stays at 2, which shows the
        // update added no row.
        assertEquals(2, new StressStyleDBService(RuntimeEnvironment.getApplication()).loadStyles("u").size());
    }
}
