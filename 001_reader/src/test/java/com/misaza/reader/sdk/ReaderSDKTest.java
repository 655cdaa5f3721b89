/*
 * Drives ReaderSDK the way a host app would and then reads back what the reader sees. Each setter
 * is checked by rebuilding the per-user ConfigCoreService through reopen, so the values are shown
 * to outlive the SDK call and to be kept per user id. Further tests cover host classes given by
 * class name, which the reader instantiates itself, and startReader, which checks a local file
 * exists and then starts ReaderActivity with the ids and the book as intent extras.
 */
package com.misaza.reader.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.app.base.common.util.Size;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReaderSDKTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * userName is fixed, since only the app id, app key and user id vary between tests.
     */
    private static SDKParameterInfo parameters(String appId, String appKey, String userId) {
        SDKParameterInfo info = new SDKParameterInfo();
        info.appId = appId;
        info.appKey = appKey;
        info.userId = userId;
        info.userName = "name";
        return info;
    }

    /**
     * initSDK acts on the shared singleton, so every test starts by configuring it for its own
     * user id.
     */
    private static ReaderSDK init(String userId) {
        ReaderSDK.getInstance().initSDK(ReaderApplication.getContext(), parameters("app", "key", userId));
        return ReaderSDK.getInstance();
    }

    /**
     * What the reader reads back when it opens for this user: ReaderActivity installs a fresh
     * ConfigCoreService for the user, and the values come from config.db.
     */
    private static ConfigServiceHandler reopen(String userId) {
        ConfigCoreService.setConfigCoreService(new ConfigCoreService(userId, ReaderApplication.getContext()));
        return ConfigServiceHandler.Instance();
    }

    /**
     * A complete day style with a colour background, with every colour given as "#R,G,B" in
     * decimal.
     */
    private static PageStyle style(String name) {
        PageStyle style = new PageStyle();
        style.styleName = name;
        style.backgroundFillMode = PageStyle.BackgroundFillMode.backgroundColor;
        style.backgroundValue = "#250,250,240";
        style.source = PageStyle.Source.DEVELOPER;
        style.nightDayMode = PageStyle.NightDayMode.day;
        style.textColor = style.catalogColor = style.pageNumberColor = style.timeColor = "#0,0,0";
        return style;
    }

    @Test
    public void initRefusesBlankIdsAndKeepsTheEarlierConfiguration() {
        ReaderSDK sdk = init("kept");
        // Each bad set has exactly one blank field: an app id of a single space, a null app key,
        // or an empty user id.
        for (SDKParameterInfo bad : Arrays.asList(parameters(" ", "key", "other"),
                parameters("app", null, "other"), parameters("app", "key", ""))) {
            assertThrows(RuntimeException.class, () -> sdk.initSDK(ReaderApplication.getContext(), bad));
        }
        // The SDK is still bound to "kept" after the refused calls, so this write lands under that
        // user.
        sdk.setScreenBrightness(33);
        assertEquals(33, reopen("kept").getScreenBrightness().intValue());
        // "other" was never written, so it reads 70, the value a user with no stored brightness
        // gets.
        assertEquals(70, reopen("other").getScreenBrightness().intValue());
    }

    @Test
    public void numberSettingsAreReadBackForThatUser() {
        ReaderSDK sdk = init("numbers");
        sdk.setScreenBrightness(40);
        sdk.setLeftRightSpace(12);
        sdk.setUpDownSpace(34);
        // Every setter runs before reopen, and each getter below reads what the reopened config
        // loads for this user.
        sdk.setTextSize(TextSize.small_1);
        sdk.setLineSpacing(LineSpace.large);
        sdk.setAnimationType(AnimationType.NoneAnimation);
        sdk.setAnimationSpeed(7);
        sdk.setAnimationSpeedFactor(2.5f);
        sdk.setStressLineThickness(3);
        sdk.setStressLineColor(new ColorService(1, 2, 3));
        sdk.setStressColor(new ColorService(4, 5, 6));

        ConfigServiceHandler config = reopen("numbers");
        assertEquals(40, config.getScreenBrightness().intValue());
        assertEquals(12, config.getLeftRigthSpace());
        assertEquals(34, config.getUpDownSpace());
        assertEquals(TextSize.small_1, config.getTextSize());
        // The line space comes back as the int value of the LineSpace, not as the enum.
        assertEquals(LineSpace.large.getValue(), config.getLineSpace());
        assertEquals(AnimationType.NoneAnimation, config.getAnimationType());
        assertEquals(7, config.getAnimationSpeed());
        // A delta of 0 requires the float to be stored and read back exactly.
        assertEquals(2.5f, config.getAnimationSpeedFactor(), 0f);
        assertEquals(3, config.getStressLineThickness().intValue());
        assertEquals(new ColorService(1, 2, 3), config.getStressLineColor());
        assertEquals(new ColorService(4, 5, 6), config.getStressColor());
    }

    @Test
    public void switchesAreReadBackForThatUser() {
        ReaderSDK sdk = init("switches");
        // setHideCatalog takes no argument; it only turns the catalog off.
        sdk.setHideCatalog();
        sdk.setShowTime(true);
        sdk.setShowPageNumber(true);
        sdk.setShowBattery(true);
        sdk.setTypefaceSwitchEnable(true);
        sdk.setShareEnable(true);
        sdk.setDecrypt(true);

        ConfigServiceHandler config = reopen("switches");
        assertFalse(config.isShowCatalog());
        assertTrue(config.isShowTime());
        assertTrue(config.isShowPageNumber());
        assertTrue(config.isShowBattery());
        assertTrue(config.isEnableTypefaceSwitch());
        assertTrue(config.isEnableShare());
        assertTrue(config.isDecrypt());
    }

    @Test
    public void pageStylesAreReadBackForThatUser() {
        ReaderSDK sdk = init("styles");
        sdk.setPageStyle(Arrays.asList(style("day"), style("night")));
        // With no current style chosen, the first style in the list becomes current.
        assertEquals("day", reopen("styles").getCurrentPageStyle().styleName);

        // Choosing a style by name alone is enough; the saved list is not resent.
        sdk.setCurrentPageStyle("night");
        assertEquals("night", reopen("styles").getCurrentPageStyle().styleName);
    }

    /**
     * The reader creates its own instance from the class name, so the count is kept in a static
     * field where the test can read it.
     */
    public static class HostEvent implements ReaderEvent {
        static int exits;

        @Override
        public void exit() {
            exits++;
        }
    }

    /**
     * Returns fixed values, so the test can tell them apart from the DefaultCustomServivce
     * results.
     */
    public static class HostCustomService implements CustomService {
        @Override
        public String getCurrentTime() {
            return "host time";
        }

        @Override
        public Size getImageSize(float bitWidth, float bitHeight, float viewWidth, float viewHeight) {
            return new Size(1, 1);
        }
    }

    @Test
    public void hostClassesAndDefaultTypefaceReachTheReader() {
        ReaderSDK sdk = init("host");
        // Only class names are handed over here. Both classes are public, static and have a
        // no-argument constructor, which is what the reader needs to build them from a name.
        sdk.setReaderEventClassPath(HostEvent.class.getName());
        sdk.setCustomServiceClassPath(HostCustomService.class.getName());
        sdk.setDefaultTypeface(Typeface.MONOSPACE);

        // The services are set up for this user the way ReaderActivity sets them up, before
        // ReaderDeveloperService.init is called.
        reopen("host");
        ReaderDeveloperService developer = ReaderDeveloperService.getInstance();
        developer.init();
        // exits is static and shared by every HostEvent, so the test checks for one more call, not
        // for an absolute count.
        int before = HostEvent.exits;
        developer.exit();
        assertEquals(before + 1, HostEvent.exits);
        assertEquals("host time", developer.getCurrentTime());
        // assertSame requires the very Typeface object the host passed.
        assertSame(Typeface.MONOSPACE, ReaderService.getTypeface());
    }

    @Test
    public void startReaderRefusesAMissingLocalFileAndOtherwiseStartsTheReader() throws Exception {
        ReaderSDK sdk = init("starter");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Book book = new Book();
        book.id = "b1";
        book.bookName = "Book";
        book.bookType = Book.BookType.EPUB;
        // The path points into the temporary folder but no file is created, so the local-file
        // check must fail.
        book.path = new File(folder.getRoot(), "missing.epub").getPath();
        assertThrows(RuntimeException.class, () -> sdk.startReader(host, book, ReaderSDK.FilePathType.Local_File));

        // newFile creates an empty file; its existence is enough to pass the check.
        book.path = folder.newFile("book.epub").getPath();
        sdk.startReader(host, book, ReaderSDK.FilePathType.Local_File);
        // Robolectric records the started intent without launching the activity, so its extras can
        // be checked directly.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("app", extras.getString(SDKParameterInfo.appIdKey));
        assertEquals("key", extras.getString(SDKParameterInfo.appKeyKey));
        assertEquals("starter", extras.getString(SDKParameterInfo.userIdKey));
        // The Book travels as a Serializable extra; only its path is compared.
        assertEquals(book.path, ((Book) extras.getSerializable(ReaderSDK.BOOK_KEY)).path);
        assertEquals(ReaderSDK.FilePathType.Local_File.getValue(), extras.getInt(ReaderSDK.FILE_PATH_TYPE_KEY));

        // a reader started without a book closes again
        Intent noBook = new Intent(intent).putExtra(ReaderSDK.BOOK_KEY, "b1");
        assertTrue(Robolectric.buildActivity(ReaderActivity.class, noBook).create().get().isFinishing());
    }
}
