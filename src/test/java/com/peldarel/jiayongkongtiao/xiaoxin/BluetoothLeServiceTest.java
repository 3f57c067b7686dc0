/*
 * Drives the app's BLE service against an AirConditionerUnit under Robolectric, where delayed work
 * runs only when a test idles the main looper. Each test saves one linked unit at a fixed address
 * and resets the shared static Config fields first, so values left by an earlier test cannot
 * satisfy an assertion. One test connects, writes a query frame, checks the two acks and the
 * decoded values in Config, then disconnects. The other drops the link, checks the timed
 * reconnect, then switches the adapter off and on through state-change broadcasts.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.protocol.SendDataInit;
import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AirConditionerUnit;

/** The BLE link: frames decoded into Config with their ack, drop and reconnect, Bluetooth off and on. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    /**
     * The same address is given to the unit and saved as the linked device, so connecting to it
     * reaches that unit.
     */
    private static final String ADDRESS = "C8:2E:47:00:00:01";
    private final Context app = RuntimeEnvironment.getApplication();
    private AirConditionerUnit unit;

    @Before
    public void setUp() {
        // Powering the unit on is what lets it accept a link; an unpowered unit only advertises.
        unit = new AirConditionerUnit(ADDRESS, "客厅空调");
        unit.powerOn();
        Map<String, String> saved = new HashMap<>();
        saved.put("DEVICE_NAME", "客厅空调");
        saved.put("DEVICE_ADDRESS", ADDRESS);
        Utils.saveLinkedDeviceInfo(app, "linkedDevices", Collections.singletonList(saved));
        // Index 0 selects the single entry just saved.
        Config.linkedDeviceId = 0;
        Config.isConnected = false;
        Config.isDiscovered = false;
        Config.faultCode = "00";
        // This starting value differs from the 25.5 the first test expects, so a pass there shows
        // the value was decoded during that test.
        Config.airIndoorTemperature = 1111.1;
        idle(0); // the application binds the service
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then. idle(0) runs
     * only what is already due, so delayed reconnects and timeouts fire only through a non-zero
     * wait.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sets the shadow adapter's enabled flag before any broadcast, so receivers already see the
     * final adapter state. Each state is then broadcast in the order given, with an idle after
     * each so every step is handled before the next arrives.
     */
    private void bluetooth(boolean on, int... states) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        for (int state : states) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle(0);
        }
    }

    @Test
    public void queryAnswersAreDecodedAndAcknowledged() {
        // Records EXTRA_ACK from every data-available broadcast in arrival order; one type-5 query
        // is expected to yield "0xA0" and then "0xA1".
        final List<String> acks = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                acks.add(intent.getStringExtra("com.ble.EXTRA_ACK"));
            }
        }, new IntentFilter("com.ble.ACTION_DATA_AVAILABLE"));
        // Indoor 25.5 and outdoor 30; fault 0x35 is expected to come back in Config as "E5".
        unit.setRoomTemperature(25.5, 30);
        unit.setFault(0x35);
        BluetoothLeService service = BaseApplication.mBluetoothLeService;
        service.connect(app, ADDRESS);
        // One second lets the connect and service discovery finish; characteristicControl can only
        // be written after discovery.
        idle(1000);
        assertTrue(Config.isDiscovered);

        BluetoothLeService.characteristicControl.setValue(SendDataInit.initSendDataType5());
        service.writeCharacteristic(BluetoothLeService.characteristicControl);
        // idle(0) is enough for the unit's answer to be delivered and decoded.
        idle(0);
        assertEquals(Arrays.asList("0xA0", "0xA1"), acks);
        assertEquals(25.5, Config.airIndoorTemperature, 0);
        assertEquals(30.0, Config.airOutdoorTemperature, 0);
        // Mode and cooling set point are not set by this test, so these values come from the
        // unit's own starting state.
        assertEquals(Config.ModeType.COOL, Config.airRunningMode);
        assertEquals(26.0, Config.airTemperatureCool, 0);
        assertEquals("E5", Config.faultCode);

        // Disconnecting also clears isDiscovered and the static characteristic, so nothing can
        // write through a stale link.
        service.disconnect();
        idle(0);
        assertFalse(unit.connected());
        assertFalse(Config.isDiscovered);
        assertNull(BluetoothLeService.characteristicControl);
    }

    @Test
    public void dropReconnectsAfterThreeSecondsAndBluetoothOffOnIsFollowed() {
        // The screen is used as the connecting context, and the Bluetooth-off prompt is expected
        // to show on it.
        NightSleepActivity screen = Robolectric.buildActivity(NightSleepActivity.class).setup().get();
        BaseApplication.mBluetoothLeService.connect(screen, ADDRESS);
        idle(1000);
        assertTrue(Config.isConnected);

        unit.dropLink();
        // At 2.9 s after the drop the link is still down; after 300 ms more it is back, so the
        // reconnect delay lies between 2.9 and 3.2 s.
        idle(2900);
        assertFalse(Config.isConnected);
        assertFalse(unit.connected());
        idle(300);
        assertTrue(unit.connected());
        assertTrue(Config.isConnected);

        // Off: the link goes, the prompt shows, and nothing reconnects while it is off.
        bluetooth(false, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.dialog_message_open_ble),
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        // Five seconds is longer than the reconnect delay, so a reconnect would have happened by
        // now unless it is held back while Bluetooth is off.
        idle(5000);
        assertFalse(unit.connected());

        // On: the prompt goes and the screen connects again.
        bluetooth(true, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
        assertFalse(prompt.isShowing());
        idle(1000);
        assertTrue(unit.connected());
        assertTrue(Config.isConnected);
    }
}
