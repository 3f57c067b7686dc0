/*
 * Exercises DeviceControlActivity against a powered AirConditionerUnit saved as linked device 0.
 * open() starts the screen as if it came from the linked list, and most tests then idle 5 s for
 * the connection and the first sync to finish. The checks go both ways: the frames and state bytes
 * the unit received, and the texts and selections shown on screen. Further tests cover a change
 * refused while the link is down, the connect timeout on an unknown address, the results handed
 * back from the settings and night stop screens, and leaving back to the grid.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AirConditionerUnit;

/**
 * The control screen and the outdoor temperature, with the night stop result, the refused
 * change while disconnected, the connect timeout and back to the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    private static final String ADDRESS = "C8:2E:47:00:00:01";
    private AirConditionerUnit unit;
    private DeviceControlActivity control;

    @Before
    public void setUp() {
        // Powered so that it accepts the link the screen opens.
        unit = new AirConditionerUnit(ADDRESS, "客厅空调");
        unit.powerOn();
        List<Map<String, String>> devices = new ArrayList<>();
        Map<String, String> saved = new HashMap<>();
        saved.put("DEVICE_NAME", "客厅空调");
        saved.put("DEVICE_ADDRESS", ADDRESS);
        devices.add(saved);
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", devices);
        // Resetting these static values keeps the fault text and night stop state from carrying
        // over between tests.
        Config.linkedDeviceId = 0;
        Config.faultCode = "00";
        Config.airNightSleep = false;
        // The application binds the BLE service first.
        idle(0);
    }

    /**
     * The ACTIVITY_NAME extra marks the screen as opened from the linked list, the route the grid
     * uses.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("ACTIVITY_NAME", "ACTIVITY_LINKEDLIST");
        control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each click is followed by a one-second idle so the write and the unit's answer are handled
     * before anything is checked.
     */
    private void click(int id) {
        control.findViewById(id).performClick();
        idle(1000);
    }

    private String text(int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the most recent toast; it assumes a toast has been shown and that its view
     * is a TextView.
     */
    private String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Connect, sync, show; then controls reach the unit and come back on the screen. */
    @Test
    public void connectsSyncsShowsAndControls() {
        unit.setRoomTemperature(25.5, 30);
        open();
        idle(5000);
        // By 5 s the connecting dialog has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(unit.connected());
        // One write at a time: clock, query, on/off timers, cooling and heating lists.
        int[] sync = {0xB0, 0xB4, 0xB7, 0xB8, 0xB9};
        // Exactly five writes are expected. Byte 1 of each is masked with 0xFF because Java bytes
        // are signed: 0xB0 read raw is -80, and the mask turns it back into 176 so it equals the
        // int 0xB0.
        assertEquals(sync.length, unit.writes().size());
        for (int i = 0; i < sync.length; i++) {
            assertEquals(sync[i], unit.writes().get(i)[1] & 0xFF);
        }
        assertEquals("客厅空调", text(R.id.toolbar_title_text));
        // Before any click the screen shows power off, a 26.0 set point in cooling mode and the
        // indoor 25.5 reported by the unit.
        assertEquals("电源：关", text(R.id.device_control_power_btn));
        assertEquals("26.0℃", text(R.id.device_control_temp_text));
        assertEquals("室内温度：25.5℃", text(R.id.device_control_indoor_temp_text));
        assertTrue(control.findViewById(R.id.device_control_mode_cool_btn).isSelected());

        click(R.id.device_control_power_btn);
        click(R.id.device_control_temp_up_btn);
        click(R.id.device_control_fan_btn);
        click(R.id.device_control_strong_btn);
        // Each click idles 1 s, so airDetails already holds all four changes; the masks isolate
        // the bits under test, so other bits in bytes 4 and 5 do not affect the checks.
        byte[] air = unit.airDetails();
        assertEquals(0x31, air[0]);             // on, cool
        assertEquals(53, air[1]);               // 26.5 °C
        assertEquals(0x02, air[4] & 0x03);      // fan quiet
        assertEquals(0x01, air[5] & 0x01);      // strong
        assertEquals("电源：开", text(R.id.device_control_power_btn));
        assertEquals("26.5℃", text(R.id.device_control_temp_text));
        assertEquals("风量：静音", text(R.id.device_control_fan_btn));
        assertTrue(control.findViewById(R.id.device_control_strong_btn).isSelected());

        // Fan mode: no set temperature, outdoor mute is not sent.
        click(R.id.device_control_mode_wind_btn);
        // Only byte 0 changes from the 0x31 checked above; the set point shows "--" and its button
        // and outdoor mute are disabled in this mode.
        assertEquals(0x61, unit.airDetails()[0]);
        assertEquals("--", text(R.id.device_control_temp_text));
        assertFalse(control.findViewById(R.id.device_control_temp_up_btn).isEnabled());
        assertFalse(control.findViewById(R.id.device_control_outdoor_mute_btn).isEnabled());

        // A fault after a query shows, and goes when the unit no longer reports it.
        unit.setFault(0x35);
        // Sixteen seconds of idling gives the screen time to query again and pick up the fault;
        // the same wait after clearing it hides the fault line.
        idle(16000);
        assertEquals("故障代码：E5", text(R.id.device_control_fault_text));
        unit.setFault(0);
        idle(16000);
        assertEquals(View.GONE, control.findViewById(R.id.device_control_fault_text).getVisibility());
    }

    /** A dropped link refuses changes with a toast; BaseActivity reconnects and syncs again. */
    @Test
    public void disconnectedChangeIsRefused() {
        open();
        idle(5000);
        unit.dropLink();
        idle(0);
        // Counting the writes made before the refused click makes index written the first write
        // after the reconnect.
        int written = unit.writes().size();
        click(R.id.device_control_power_btn);
        assertEquals("连接已断开，设置失败", lastToast());
        // 0x30 is byte 0 as it was before the click, so the refused power change never reached the
        // unit.
        assertEquals(0x30, unit.airDetails()[0]);
        // Three seconds covers the reconnect delay and five more cover the sync, which starts
        // again with the clock frame 0xB0.
        idle(3000 + 5000);
        assertTrue(unit.connected());
        assertEquals(0xB0, unit.writes().get(written)[1] & 0xFF);
    }

    /** No unit answers: the wait ends after 10 s with the connect-failed toast. */
    @Test
    public void connectTimesOut() {
        // Points the saved entry at an address no unit uses, so the connection never completes.
        List<Map<String, String>> devices = Utils.getLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices");
        devices.get(0).put("DEVICE_ADDRESS", "C8:2E:47:00:00:09");
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", devices);
        open();
        idle(9000);
        // At 9 s the wait dialog is still up; one more second closes it and shows the failure
        // toast, so the limit falls between 9 and 10 s.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接失败，请重试", lastToast());
    }

    /** Settings row 0 (1007), the night stop screen (1000/1001), the timed-temperature mode, back. */
    @Test
    public void screensResultsAndBack() {
        unit.setRoomTemperature(24, 30);
        open();
        idle(5000);

        // Before any outdoor reading the settings request carries HAS_READ_OUTDOOR_TEMP false,
        // along with the unit's name.
        click(R.id.device_control_setting_text);
        Intent settings = shadowOf(control).getNextStartedActivity();
        assertFalse(settings.getBooleanExtra("HAS_READ_OUTDOOR_TEMP", true));
        assertEquals("客厅空调", settings.getStringExtra("DEVICE_NAME"));
        // Result code 1007 makes the screen show the outdoor temperature, here 30.0 from the unit,
        // and hide it again within 15 s.
        shadowOf(control).receiveResult(settings, 1007, null);
        idle(1000);
        View outdoor = control.findViewById(R.id.device_control_outdoor_temp_text);
        assertEquals(View.VISIBLE, outdoor.getVisibility());
        assertEquals("室外温度：30.0℃", text(R.id.device_control_outdoor_temp_text));
        idle(15000);
        assertEquals(View.GONE, outdoor.getVisibility());
        click(R.id.device_control_setting_text);
        // After one reading the flag sent to settings is true.
        assertTrue(shadowOf(control).getNextStartedActivity().getBooleanExtra("HAS_READ_OUTDOOR_TEMP", false));

        // Night stop 22:30-07:00 set on its own screen reaches the unit and is kept for the unit.
        click(R.id.device_control_night_sleep_btn);
        Intent nightIntent = shadowOf(control).getNextStartedActivity();
        NightSleepActivity night = Robolectric.buildActivity(NightSleepActivity.class, nightIntent).setup().get();
        ((LoopView) night.findViewById(R.id.loop_hour)).setCurrentItem(22);
        ((LoopView) night.findViewById(R.id.loop_min)).setCurrentItem(30);
        ((LoopView) night.findViewById(R.id.loop_hour_end)).setCurrentItem(7);
        ((LoopView) night.findViewById(R.id.loop_min_end)).setCurrentItem(0);
        night.findViewById(R.id.night_sleep_confirm_button).performClick();
        // Hands the night stop screen's result back by hand; Robolectric does not pass it on by
        // itself.
        shadowOf(control).receiveResult(nightIntent, shadowOf(night).getResultCode(), shadowOf(night).getResultIntent());
        idle(1000);
        // The unit must hold exactly these four bytes after the result.
        assertArrayEquals(new byte[]{0x46, 0x05, (byte) 0xA4, 0x01}, unit.nightStop());
        // The start hour is also stored for the unit and read back through Utils.
        assertEquals(22, Utils.getNightSleepTime(control).getStartHour());
        assertEquals("夜间停机：22:30-07:00", text(R.id.device_control_night_sleep_btn));

        click(R.id.device_control_time_temp_btn);
        // The timed-temperature screen is given the current mode, still cooling here.
        assertEquals(Config.ModeType.COOL, shadowOf(control).getNextStartedActivity().getSerializableExtra("DEVICE_MODE"));

        // Going back starts the grid with preActivity "DeviceControlActivity", finishes this
        // screen and drops the link to the unit.
        control.onBackPressed();
        idle(0);
        Intent grid = shadowOf(control).getNextStartedActivity();
        assertEquals(DeviceLinkedListActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("DeviceControlActivity", grid.getStringExtra("preActivity"));
        assertTrue(control.isFinishing());
        assertFalse(unit.connected());
    }
}
