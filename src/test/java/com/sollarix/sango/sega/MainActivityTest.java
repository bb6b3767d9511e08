/*
 * Drives MainActivity under Robolectric and judges it only by the log: UnityPlayer messages land
 * under tag Unity, the event-report SDK's calls under A8CSDK and the A8 SDK's under A8SDK. Before
 * each test, start puts a signed-in account (uid 42, token tk, user bob) in system properties and
 * sets up a fresh activity; clearSettings removes those keys and a8.bindType afterwards. The log
 * helpers count or fetch lines by tag, and handle registers fake apps so that camera, pick and
 * crop intents resolve. The photo tests must call getNextStartedActivityForResult and
 * receiveResult in the same order the activity starts its intents.
 */
package com.sollarix.sango.sega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.sollarix.sdk.A8SDK;
import com.sollarix.sdk.SDKCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The runner reads the app's manifest, so the application object is ArmyApplication and its
 * lifecycle callbacks run, as the first test asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so that tests can pause, stop, restart or destroy the same activity
     * later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Each test has its own files dir; FileProvider keeps the first one it saw in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is static, hence get(null); setAccessible lets the reflective read succeed
        // whatever the field's access.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A8SDK reads these properties each time A8Login runs, so every test starts with account
        // 42 unless it clears a8.uid first.
        System.setProperty("a8.uid", "42");
        System.setProperty("a8.token", "tk");
        System.setProperty("a8.userName", "bob");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * System properties last for the whole JVM, so without this a key set or cleared in one test
     * would carry into the next; clearing an unset key does nothing.
     */
    @After
    public void clearSettings() {
        for (String key : new String[]{"a8.uid", "a8.token", "a8.userName", "a8.bindType"}) {
            System.clearProperty(key);
        }
    }

    /**
     * Messages come back in the order they were logged, for this test only.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Counts exact matches, for when a message must appear a set number of times rather than
     * merely last.
     */
    private static int unity(String line) {
        return Collections.frequency(logs("Unity"), line);
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under the tag, since get(-1) is
     * called.
     */
    private static String lastLog(String tag) {
        List<String> lines = logs(tag);
        return lines.get(lines.size() - 1);
    }

    /**
     * The action string doubles as the fake component's class name, which keeps each registration
     * distinct. Without a registration the intent finds no app; photoFailuresAreNamed depends on
     * that for its first takePhoto.
     */
    private void handle(String action, String type) throws Exception {
        ComponentName app = new ComponentName("com.example.app", action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The capture intent carries no MIME type, so its filter must have none, or it would not
        // match.
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void appTellsUnityWhenItComesToTheFrontAndGoesToTheBack() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ArmyApplication);
        String front = "SDKSystemMessage _OnApplicationFocus \"\"";
        String back = "SDKSystemMessage _OnApplicationBack \"\"";
        assertEquals(1, unity(front));

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        assertEquals(1, unity(front));
        assertEquals(0, unity(back));
        second.pause().stop();
        assertEquals(1, unity(back));

        controller.restart().start();
        assertEquals(2, unity(front));
    }

    @Test
    public void startInitialisesBothSdks() {
        assertEquals(1, unity("SDKSystemMessage _log \"CSDK Init Success:gameId=10005,channelId=android_zyfc_hw\""));
        assertEquals(1, unity("SDKSystemMessage _log \"A8SDK Init Code=0;desc=init success\""));
    }

    @Test
    public void deviceInfoIsTheDeviceIdElseAndroidId() {
        // The first call runs with no ANDROID_ID set, and its output is not checked.
        activity.getDirveInfo();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        activity.getDirveInfo();
        assertEquals("SDKSystemMessage _driverInfo \"a1b2c3\"", lastLog("Unity"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864001");
        // The device-id path is checked on a freshly set-up activity, after the permission and the
        // id are in place.
        MainActivity another = Robolectric.buildActivity(MainActivity.class).setup().get();
        another.getDirveInfo();
        assertEquals("SDKSystemMessage _driverInfo \"864001\"", lastLog("Unity"));
    }

    @Test
    public void loginStoresTheUserAndLogoutOrACancelledLoginClearsIt() {
        activity.login();
        assertEquals(1, unity("SDKSystemMessage _log \"login......\""));
        assertEquals("SDKSystemMessage _login \"{\"LoinResult\":\"1\",\"msg\":\"\",\"uid\":\"42\",\"token\":\"tk\"}\"", lastLog("Unity"));
        activity.extendInfoSubmit("", "", "", "", "", "", "onLogin");
        assertEquals("onLogin {\"uid\":\"42\",\"uname\":\"bob\",\"ext\":\"Login\"}", lastLog("A8CSDK"));

        activity.logout();
        assertEquals("SDKSystemMessage _logout \"A8SDK Logout Success\"", lastLog("Unity"));
        activity.extendInfoSubmit("", "", "", "", "", "", "onLogin");
        assertEquals("onLogin {\"uid\":\"\",\"uname\":\"\",\"ext\":\"Login\"}", lastLog("A8CSDK"));

        // Clearing a8.uid makes A8Login call onCancel. The last Unity line then stays the
        // "login......" log, so a cancel is expected to send nothing further and to clear the
        // stored user.
        activity.login();
        System.clearProperty("a8.uid");
        activity.login();
        assertEquals("SDKSystemMessage _log \"login......\"", lastLog("Unity"));
        activity.extendInfoSubmit("", "", "", "", "", "", "onLogin");
        assertEquals("onLogin {\"uid\":\"\",\"uname\":\"\",\"ext\":\"Login\"}", lastLog("A8CSDK"));
    }

    @Test
    public void bindUserReportsTheBoundType() {
        // A8BindUser parses this with Integer.parseInt, so it must be a number; 2 is reported as
        // ThirdType=2.
        System.setProperty("a8.bindType", "2");
        activity.bindUser();
        assertEquals("SDKSystemMessage _log \"A8SDK Bind Success!ThirdType=2\"", lastLog("Unity"));
    }

    @Test
    public void roleReportsReachTheEventReportSdk() {
        activity.extendInfoSubmit("r1", "Liu", "3", "0", "s9", "North", "createRole");
        assertEquals("onCreateRole {\"serverId\":\"s9\",\"serverName\":\"North\",\"roleId\":\"r1\",\"roleName\":\"Liu\",\"roleLevel\":\"3\",\"ext\":\"CreateRole\"}",
                lastLog("A8CSDK"));
        activity.extendInfoSubmit("r1", "Liu", "4", "0", "s9", "North", "enterServer");
        assertEquals("onEnterGame {\"serverId\":\"s9\",\"serverName\":\"North\",\"roleId\":\"r1\",\"roleName\":\"Liu\",\"roleLevel\":\"4\",\"ext\":\"EnterGmae\"}",
                lastLog("A8CSDK"));
        activity.extendInfoSubmit("r1", "Liu", "5", "0", "s9", "North", "levelUp");
        // levelUp is expected to report through onEnterGame, the same as enterServer.
        assertTrue(lastLog("A8CSDK").startsWith("onEnterGame"));
        activity.extendInfoSubmit("r1", "Liu", "5", "0", "s9", "North", "dance");
        assertEquals("SDKSystemMessage _log \"extendInfoSubmit error type:dance\"", lastLog("Unity"));
    }

    @Test
    public void isInstallPakTellsWhetherThePackageIsInstalled() {
        // Under Robolectric the app's own package counts as installed, and any other name does
        // not.
        activity.IsInstallPak("com.sollarix.sango.sega");
        assertEquals("SDKSystemMessage _isInstallPak \"true\"", lastLog("Unity"));
        activity.IsInstallPak("com.example.absent");
        assertEquals("SDKSystemMessage _isInstallPak \"false\"", lastLog("Unity"));
    }

    @Test
    public void payReportsAndPaysAndEchoesTheResult() throws Exception {
        // Logging in first sets the stored uid, which A8Pay logs as accounts=42.
        activity.login();
        activity.pay("r1", "Liu", "3", "0", "s9", "North", "o77", 600, "g1", "Gems", "60 gems", 1, "pack", "x1");
        // The event report gets the price divided by 100 (600 becomes 6), while A8Pay gets 600
        // unchanged.
        assertTrue(logs("A8CSDK").contains("onPay {\"orderId\":\"o77\",\"price\":6,\"count\":1,\"goodsId\":\"g1\",\"goodsName\":\"Gems\",\"title\":\"60 gems\",\"ext\":\"x1\"}"));
        assertTrue(lastLog("A8SDK").startsWith("A8Pay accounts=42 price=600 goodsId=g1"));
        // A8Pay always answers -1 and unpaid, and the Unity message is code|message|cpParam, with
        // x1 as the last argument.
        assertEquals("SDKSystemMessage _pay \"-1|unpaid|x1\"", lastLog("Unity"));

        Field callback = A8SDK.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((SDKCallback) callback.get(A8SDK.getInstance(activity))).onPayResult(0, "ok");
        assertEquals("SDKSystemMessage _pay \"1|ok|x1\"", lastLog("Unity"));
    }

    @Test
    public void shareAndInviteReachTheA8Sdk() {
        activity.FBShare(1, "won", "{}");
        // The JSON argument "{}" is expected to arrive at the A8 SDK as null.
        assertEquals("FBShare type=1 report=won json=null", lastLog("A8SDK"));
        assertEquals("SDKSystemMessage _share \"true\"", lastLog("Unity"));
        activity.FBInvite("https://example.com/join", "icon.png");
        assertEquals("FBInvite link=https://example.com/join image=icon.png", lastLog("A8SDK"));
    }

    @Test
    public void clipboardTextGoesBackOnce() {
        String answer = "SDKSystemMessage _getTextFromClipboard \"\"";
        activity.getTextFromClipboard();
        assertEquals(1, unity(answer));

        activity.copyTextToClipboard("abc");
        activity.getTextFromClipboard();
        assertEquals("SDKSystemMessage _getTextFromClipboard \"abc\"", lastLog("Unity"));
        // An empty clipboard is reported once, and the count staying at 1 shows the later read
        // sent "abc", not another empty answer.
        assertEquals(1, unity(answer));
    }

    @Test
    public void takePhotoCropsTheCapture() throws Exception {
        handle("android.media.action.IMAGE_CAPTURE", null);
        handle("com.android.camera.action.CROP", "image/*");
        ShadowActivity shadow = shadowOf(activity);
        activity.takePhoto();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must write into a FileProvider uri under external_files, which is why start
        // clears the provider's cache for each test's files dir.
        assertEquals("content://com.sollarix.sango.sega.fileprovider/external_files/photo_raw.jpg", output.toString());

        // No camera writes the file here, so the test creates it; without it the result takes the
        // CannotFound path shown in photoFailuresAreNamed.
        assertTrue(new File(activity.getExternalFilesDir(null), "photo_raw.jpg").createNewFile());
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(output, crop.getData());
        int granted = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking checks that both grant bits are set, whatever other flags the intent has.
        assertEquals(granted, crop.getFlags() & granted);

        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("UI_TakePhotoOrPick takePhoto_success \"\"", lastLog("Unity"));
    }

    @Test
    public void pickPhotoCropsThePickedImage() throws Exception {
        handle(Intent.ACTION_PICK, "image/*");
        handle("com.android.camera.action.CROP", "image/*");
        ShadowActivity shadow = shadowOf(activity);
        activity.pickPhoto();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());

        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("UI_TakePhotoOrPick takePhoto_success \"\"", lastLog("Unity"));
    }

    @Test
    public void photoFailuresAreNamed() throws Exception {
        // The failure name is the quoted message that follows this prefix.
        String failed = "UI_TakePhotoOrPick takePhoto_failed ";
        activity.takePhoto();
        assertEquals(failed + "\"TakePhoto_AppNotFound_Camera\"", lastLog("Unity"));

        handle("android.media.action.IMAGE_CAPTURE", null);
        handle(Intent.ACTION_PICK, "image/*");
        handle("com.android.camera.action.CROP", "image/*");
        ShadowActivity shadow = shadowOf(activity);
        activity.takePhoto();
        // The capture reports OK, but photo_raw.jpg was never created, so this result is expected
        // to fail with CannotFound.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(failed + "\"TakePhoto_CannotFound\"", lastLog("Unity"));

        activity.pickPhoto();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // A pick result without data is expected to give PickedNotFound.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(failed + "\"TakePhoto_PickedNotFound\"", lastLog("Unity"));

        activity.pickPhoto();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A cancelled crop is expected to report CropFailed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(failed + "\"TakePhoto_CropFailed\"", lastLog("Unity"));
    }

    @Test
    public void obbDownloadAndReturnToTheForegroundReachTheCanvas() {
        // 40001 used as both request and result code is expected to signal that the OBB download
        // finished.
        activity.onActivityResult(40001, 40001, null);
        assertEquals("Canvas FinishOBBDownload \"\"", lastLog("Unity"));

        String foreground = "Canvas OBB_OnForceground \"\"";
        controller.pause().stop().restart();
        // With no running task listed, a restart is expected to send no foreground message.
        assertEquals(0, unity(foreground));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Once MainActivity is listed as the top activity of a running task, exactly one restart
        // is expected to send the message.
        controller.start().resume().pause().stop().restart();
        assertEquals(1, unity(foreground));
    }

    @Test
    public void backAndDestroyReachTheSdks() {
        // A back press is expected to reach the event-report SDK as onExit, and destroying the
        // activity to reach the A8 SDK as onDestroy.
        activity.onBackPressed();
        assertEquals("onExit", lastLog("A8CSDK"));
        controller.pause().stop().destroy();
        assertEquals("onDestroy", lastLog("A8SDK"));
    }
}
