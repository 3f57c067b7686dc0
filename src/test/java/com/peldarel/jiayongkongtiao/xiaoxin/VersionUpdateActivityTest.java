/*
 * Robolectric tests of VersionUpdateActivity and of the saved-unit grid's automatic check, each
 * against an UpdateServer that the test starts and tearDown stops. The update work runs off the
 * main thread, so await alternates real sleeps with main-looper time until a condition holds;
 * dialogs and toasts are read back through Robolectric's shadows. The cases cover an installed
 * version that is current, a newer version downloaded and handed to the installer, a download that
 * cannot be written, no server or no network, and when DeviceLinkedListActivity checks by itself.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AirConditionerUnit;
import standin.UpdateServer;

/** Version update from the settings screen and the saved-unit grid's automatic check. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateActivityTest {

    /**
     * Only tests that start a server set this; it stays null in the test without one, which is why
     * tearDown checks for null.
     */
    private UpdateServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until done, giving the update threads time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep and 200 ms looper time, about 5 s of wall time
        // and 20 s of looper time, before the final assert fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static boolean asksToUpdate() {
        // The check's loading dialog, which has no message view, may still be the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the message view, not just the latest dialog, keeps await waiting past the
        // loading dialog.
        return dialog != null && dialog.isShowing() && isUpdateQuestion(dialog);
    }

    private static boolean isUpdateQuestion(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(R.id.message);
        return message != null && "发现新版本，是否更新？".equals(message.getText().toString());
    }

    /** Opens the update screen against a server with a newer version and waits for its question. */
    private VersionUpdateActivity askedToUpdate(byte[] apk) throws Exception {
        // Server version code 2, named "2.0", is newer than the installed one, which
        // upToDateShowsInstalledVersion shows as 1.0 (1).
        server = UpdateServer.start(2, "2.0", apk);
        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        await(VersionUpdateActivityTest::asksToUpdate);
        // A short real sleep and then a full idle let remaining work from the check reach the main
        // looper and run before the caller counts dialogs or clicks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void upToDateShowsInstalledVersion() throws Exception {
        server = UpdateServer.start(1, "1.0", new byte[10]);
        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.version_update_message_text);
        await(() -> message.getText().length() > 0);
        assertEquals("已是最新版本\n当前版本：1.0（1）", message.getText().toString());
    }

    @Test
    public void newerVersionDownloadsAndStartsInstaller() throws Exception {
        byte[] apk = new byte[5000];
        // A non-zero last byte makes the later content comparison catch a truncated file.
        apk[4999] = 7;
        VersionUpdateActivity screen = askedToUpdate(apk);
        // The version file is read once and the question asked once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(VersionUpdateActivityTest::isUpdateQuestion).count());

        // Without the storage permission the confirm asks for it and the dialog stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The storage permission is asserted at index 1, so the request carries at least two
        // permissions, with storage write second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
        // Drains anything the first confirm started, so the later wait only sees the installer
        // intent.
        shadowOf(screen).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer receives a URI whose authority is com.peldarel rather than a bare file
        // path.
        assertEquals("com.peldarel", installer.getData().getAuthority());
        File file = new File(Environment.getExternalStorageDirectory() + "/APK/", "xiaoxin.apk");
        // The download is saved as APK/xiaoxin.apk under external storage, and its bytes must
        // equal exactly what the server served.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Starting the installer also ends the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void downloadThatCannotBeSavedFails() throws Exception {
        // A file stands where the download folder would be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "APK").createNewFile());
        // The permission is granted up front, so confirm goes straight to the download, which
        // cannot be saved because a plain file already stands at the APK path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VersionUpdateActivity screen = askedToUpdate(new byte[10]);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(screen::isFinishing);
        // A save failure shows err_check_network_fail, the same toast as a network failure, and
        // finishes without starting the installer.
        assertEquals(screen.getString(R.string.err_check_network_fail), toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noServerOrNoNetworkGivesToast() throws Exception {
        // No server is running, so the check fails, toasts err_check_ver_fail and finishes the
        // screen.
        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.err_check_ver_fail), toast());

        // Settings row 5 without a network: toast, no update screen.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ListView) setting.findViewById(R.id.setting_list_view)).getChildAt(6).performClick();
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals(setting.getString(R.string.ver_up_net_error), toast());
    }

    @Test
    public void gridChecksUnlessBackFromControl() throws Exception {
        // The grid needs a Bluetooth LE host.
        new AirConditionerUnit("C8:2E:47:00:00:01", "客厅空调").powerOn();
        server = UpdateServer.start(2, "2.0", new byte[10]);
        Robolectric.buildActivity(DeviceLinkedListActivity.class,
                new Intent().putExtra("preActivity", "DeviceControlActivity")).setup().get();
        // Half a second of real time plus two seconds of looper time form a bounded window; if no
        // request reaches the server within it, the test treats that as no check made.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(server.requests().isEmpty());

        Robolectric.buildActivity(DeviceLinkedListActivity.class,
                new Intent().putExtra("preActivity", "MainActivity")).setup().get();
        await(VersionUpdateActivityTest::asksToUpdate);

        // An intent without extras is not from the control screen either.
        int checks = server.requests().size();
        // Built without an intent, so preActivity is absent. The grid still checks, and the
        // server's request count must rise past the earlier total.
        Robolectric.buildActivity(DeviceLinkedListActivity.class).setup();
        await(() -> server.requests().size() > checks);
    }
}
