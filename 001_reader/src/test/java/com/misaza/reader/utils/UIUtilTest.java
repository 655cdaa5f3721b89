package com.misaza.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Checks two ways that UIUtil code crosses threads. In the first, an executor shows a progress
 * dialog, runs a task off the main looper, and then runs its post-action on the main looper. In
 * the second, an error raised on a background thread shows as a toast only once the main looper
 * runs. The tests idle the main looper by hand, since work posted to it runs only then.
 */
@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

    /** Runs the main looper until the list has the size, while other threads do their part. */
    private static void idleUntil(List<?> list, int size) throws InterruptedException {
        // Gives up after 10 s, so a task that never finishes makes the next assertion fail instead
        // of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            // Each round runs what is queued on the main looper, then sleeps 10 ms so the
            // background thread can go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String thread() {
        // Tells where an event ran by comparing the calling thread's looper with the main looper.
        return Looper.myLooper() == Looper.getMainLooper() ? "ui" : "background";
    }

    @Test
    public void theTaskRunsInTheBackgroundUnderItsMessageThenThePostactionOnTheUiThread() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Synchronized, since the task adds from another thread while the test thread reads the
        // size.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        UIUtil.createExecutor(activity, "加载图书...").execute(
                () -> events.add("task " + thread()),
                () -> events.add("post " + thread()));
        // The dialog is already showing when execute returns, before any idle.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载图书...", shadowOf(dialog).getMessage().toString());
        // The post event needs the main looper to run, so both events arrive only through
        // idleUntil.
        idleUntil(events, 2);

        assertEquals(Arrays.asList("task background", "post ui"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anErrorFromABackgroundThreadIsShownOnTheUiThreadWithItsArgument() throws InterruptedException {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread thread = new Thread(() -> UIMessageUtil.showErrorMessage(activity, "fileNotFound", "/books/a.epub"));
        thread.start();
        thread.join();
        // Nothing is shown yet, because the toast waits on the main looper.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();

        // The message for the key "fileNotFound" is followed by the path argument.
        assertEquals("文件不存在：/books/a.epub", ShadowToast.getTextOfLatestToast());
    }
}
