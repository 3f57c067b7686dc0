/*
 * Checks the search screen, DeviceSearchListActivity, with units that advertise into the shadow
 * Bluetooth adapter. A scan counts as running while the adapter holds any LE scan callback. The
 * licence test first clears the stored agreement: declining ends the process, agreeing stores the
 * flag and starts a scan. Other tests check the 10 s scan end, that only new flagged units are
 * listed, that tapping one pairs, saves it and opens the grid, and that a unit that never links
 * ends in the connect-fail dialog after about 10 s.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.protocol.SendDataInit;
import com.peldarel.jiayongkongtiao.xiaoxin.util.BleUtil;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AirConditionerUnit;

/** Licence, scan and pairing on the search screen, against the stand-in unit. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchListActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AirConditionerUnit unit;
    private DeviceSearchListActivity search;

    @Before
    public void setUp() {
        unit = new AirConditionerUnit("C8:2E:47:00:00:01", "客厅空调");
        unit.powerOn();
        Config.isConnected = false;
        Config.isDiscovered = false;
        // Clearing mScanning lets each test start a fresh scan.
        BleUtil.getInstance().mScanning = false; // the singleton outlives a test
        idle(0); // the application binds the BLE service
    }

    private ActivityController<DeviceSearchListActivity> open() {
        return open("MainActivity");
    }

    private ActivityController<DeviceSearchListActivity> open(String preActivity) {
        Intent intent = new Intent(app, DeviceSearchListActivity.class).putExtra("preActivity", preActivity);
        // setup() runs the screen through create, start and resume; the controller is returned so
        // a test can destroy the screen later.
        ActivityController<DeviceSearchListActivity> controller = Robolectric.buildActivity(DeviceSearchListActivity.class, intent).setup();
        search = controller.get();
        return controller;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RecyclerView list() {
        RecyclerView list = search.findViewById(R.id.index_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private boolean scanning() {
        // True while the adapter has at least one LE scan callback registered.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Clicks a button on the latest dialog, then runs what the click queued.
     */
    private static void press(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle(0);
    }

    @Test
    public void licenceDisagreeEndsTheProcessAgreeScans() {
        // commit() writes synchronously, so the screen built next already sees the licence as not
        // agreed.
        app.getSharedPreferences("peldarel_sharepreference", Context.MODE_PRIVATE)
                .edit().putBoolean("hasAgreeRuler", false).commit();
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scanning());
        press(R.id.negativeButton);
        // Declining is checked through ShadowProcess, which records that the process was killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A second screen is built after the first one has ended the process; agreeing here stores
        // hasAgreeRuler true and starts the scan.
        Robolectric.buildActivity(DeviceSearchListActivity.class,
                new Intent(app, DeviceSearchListActivity.class).putExtra("preActivity", "MainActivity")).setup();
        press(R.id.positiveButton);
        assertTrue(app.getSharedPreferences("peldarel_sharepreference", Context.MODE_PRIVATE)
                .getBoolean("hasAgreeRuler", false));
        assertTrue(scanning());
    }

    @Test
    public void scanListsOnlyNewFlaggedUnits() {
        open();
        assertTrue(scanning());
        assertEquals(View.VISIBLE, search.findViewById(R.id.refresh_progress).getVisibility());
        // The scan stops by 10 s; with nothing found the refresh text shows and the not-found
        // toast appears.
        idle(10000);
        assertFalse(scanning());
        assertEquals(View.VISIBLE, search.findViewById(R.id.toolbar_right_text).getVisibility());
        assertEquals(app.getString(R.string.toast_not_find_ble), toast());

        // A saved unit and a device without the flag are left out.
        AirConditionerUnit saved = new AirConditionerUnit("C8:2E:47:00:00:02", "卧室空调");
        Map<String, String> entry = new HashMap<>();
        entry.put("DEVICE_NAME", "卧室空调");
        entry.put("DEVICE_ADDRESS", "C8:2E:47:00:00:02");
        // Saving the second unit first makes it a known unit, so its advert is expected to be left
        // out.
        Utils.saveLinkedDeviceInfo(app, "linkedDevices", new ArrayList<>(Collections.singletonList(entry)));
        search.findViewById(R.id.toolbar_right_text).performClick();
        assertTrue(scanning());
        saved.advertise();
        // A scan record built by hand and padded with zeros to 62 bytes, without the flag that the
        // listed units carry.
        byte[] other = Arrays.copyOf(new byte[] {6, (byte) 0xFF, 'O', 'T', 'H', 'E', 'R'}, 62);
        // The callbacks are copied first, so a callback that changes the adapter's list cannot
        // disturb this loop.
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:2E:47:00:00:03"), -50, other);
        }
        unit.advertise();
        idle(0);
        RecyclerView list = list();
        // Of three adverts only the new flagged unit …01 is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("客厅空调", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void tapPairsSavesAndOpensGridThenAnUnreachableUnitFails() {
        ActivityController<DeviceSearchListActivity> first = open();
        unit.advertise();
        idle(0);
        // Tapping the name opens the pairing dialog; after 2 s the unit holds exactly one write,
        // the BF frame, and is saved as the only linked device.
        list().getChildAt(0).findViewById(R.id.device_name).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(2000);
        assertEquals(1, unit.writes().size());
        assertTrue(Arrays.equals(SendDataInit.initSendDataTypeBF(), unit.writes().get(0)));
        List<Map<String, String>> saved = Utils.getLinkedDeviceInfo(app, "linkedDevices");
        assertEquals(1, saved.size());
        assertEquals("客厅空调", saved.get(0).get("DEVICE_NAME"));
        assertEquals("C8:2E:47:00:00:01", saved.get(0).get("DEVICE_ADDRESS"));
        assertEquals(app.getString(R.string.paired_success_toast), toast());
        Intent grid = shadowOf(search).getNextStartedActivity();
        assertEquals(DeviceLinkedListActivity.class.getName(), grid.getComponent().getClassName());
        // On success the screen starts the grid and finishes.
        assertTrue(search.isFinishing());

        // The grid's add tile: a new search screen, where a unit that never links still fails.
        first.destroy();
        open("DeviceLinkedListActivity");
        unreachableFails();
    }

    @Test
    public void unitThatNeverAnswersFailsAfterTenSeconds() {
        open();
        unreachableFails();
        // A failed pairing leaves the saved list empty.
        assertTrue(Utils.getLinkedDeviceInfo(app, "linkedDevices").isEmpty());
    }

    /**
     * The new search screen has seen no other advert, so row 0 is this unpowered unit. At 9.9 s
     * the dialog still shows; at 10.1 s the latest dialog shows the connect-fail message.
     */
    private void unreachableFails() {
        new AirConditionerUnit("C8:2E:47:00:00:04", "无响应").advertise(); // not powered: no link
        idle(0);
        list().getChildAt(0).findViewById(R.id.device_name).performClick();
        idle(9900);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(200);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.dialog_connect_fail), message.getText().toString());
    }
}
