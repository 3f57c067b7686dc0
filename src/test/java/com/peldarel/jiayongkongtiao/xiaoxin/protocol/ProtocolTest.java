/*
 * Pins the byte layout of the air-conditioner protocol. SendDataInit builds framed commands from
 * the static Config fields, ProtocolUtil computes check values, and AnalyticDataUtil parses
 * received frames back into Config. Encoder tests set Config, build a frame and compare bytes,
 * reading payload positions through p; decoder tests feed a frame and then read Config. Every test
 * reads and writes the same static Config, so reset puts a known state in place before each one.
 * Times travel as minutes of the day, split into a low byte and a high part.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.protocol;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config.ModeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The encoders and decoders as their comments describe them. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Before
    public void reset() {
        // Only these fields are reset; the timer lists, the auto temperature, the fault code and
        // the settings list keep whatever earlier tests left in them.
        Config.airRunningMode = ModeType.COOL;
        Config.airRunningState = true;
        Config.airTemperatureCool = 26.0;
        Config.airTemperatureHot = 30.0;
        Config.airWindAuto = Config.airWindQuiet = Config.airVerticalWind = false;
        Config.airWindValue = 3;
        Config.comfortAirWind = Config.powerSaveRunning = Config.outdoorMute = false;
        Config.strongsRunning = Config.airMildewRunning = Config.speedRunning = false;
        Config.isSwitchOff = Config.airNightSleep = false;
        // decodeStatus starts from this null, so the decoder has to build the night bean itself
        // when a frame carries a time.
        Config.NIGHT_SLEEP = null;
        // The name test depends on this null to show that a name frame is ignored until a name
        // exists.
        Config.DEVICE_NAME = null;
    }

    /**
     * Lets byte values above 0x7F be written as ints; the cast keeps the low eight bits, so 0xB4
     * becomes (byte) -76.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /** Payload byte i of a framed command (after STX and the command byte). */
    private static int p(byte[] frame, int i) {
        // The 0xFF mask reads the byte unsigned, so 0xC5 compares as 197 rather than -59.
        return frame[2 + i] & 0xFF;
    }

    @Test
    public void framingAndFixedCommands() {
        // Fixed commands are STX 2, a command byte, an optional payload and ETX 3; among these
        // four, only 0xB4 carries a payload, a repeat of itself.
        assertArrayEquals(b(2, 0xB4, 0xB4, 3), SendDataInit.initSendDataType5());
        assertArrayEquals(b(2, 0xBF, 3), SendDataInit.initSendDataTypeBF());
        assertArrayEquals(b(2, 0xB5, 3), SendDataInit.initSendDataType7());
        assertArrayEquals(b(2, 0xBA, 3), SendDataInit.initSendDataType4BA());
        // The timer query is at least 18 bytes, with 0xB7 0x34 at indices 1..2 and 0x35 ETX at
        // 16..17; the bytes between are not pinned.
        byte[] q = SendDataInit.initSendDataType4TimerOpen();
        assertArrayEquals(b(0xB7, 0x34), Arrays.copyOfRange(q, 1, 3));
        assertArrayEquals(b(0x35, 3), Arrays.copyOfRange(q, 16, 18));
        assertEquals((byte) 0xB8, SendDataInit.initSendDataType4TimeTempCool()[1]);
        assertEquals((byte) 0xB9, SendDataInit.initSendDataType4TimerTempHot()[1]);
        // 13:45 = 825 = 0x339, weekday 3, 30 s
        assertArrayEquals(b(2, 0xB0, 0x39, 0x1B, 30, 3),
                SendDataInit.initSendDataType4SystemTime(new int[]{13, 45, 30, 3}));
        // 0x80 + 0x90 = 0x110, and only the low byte 0x10 is returned.
        assertEquals(0x10, ProtocolUtil.initCheckSum(b(0x80, 0x90)));
        assertEquals(0x3FC0, ProtocolUtil.getCheckSum(0x1FF));
        assertArrayEquals(b(2, 3), ProtocolUtil.getValidData(b(9, 2, 3, 7, 8, 9)));
    }

    @Test
    public void mainFrame() {
        // With the reset state, the payload opens with 0x31 (mode 3 in the high nibble, on in bit
        // 0), then 52 and 0x50.
        byte[] f = SendDataInit.initSendDataType1_N();
        // cool on, (26 - 10) / 0.5 + 20, speed 3 without swing
        assertArrayEquals(b(2, 3, 0x31, 52, 0, 0x50), Arrays.copyOfRange(f, 0, 6));
        assertEquals(0xC5, p(f, 10));

        Config.airRunningMode = ModeType.HOT;
        Config.airVerticalWind = true;
        Config.airWindQuiet = true;
        Config.strongsRunning = Config.outdoorMute = Config.airMildewRunning = true;
        Config.powerSaveRunning = Config.speedRunning = Config.isSwitchOff = true;
        f = SendDataInit.initSendDataType1_N();
        // Heat on gives 0x41, and (30 - 10) / 0.5 + 20 = 60; 0xBF puts quiet's 0xB in the high
        // nibble in place of speed 3 and swing 0xF in the low nibble.
        assertArrayEquals(b(0x41, 60, 0, 0xBF), Arrays.copyOfRange(f, 2, 6));
        // Payload byte 8 here is 0x21; fan mode below keeps only 0x01 of it.
        assertEquals(0x21, p(f, 8));
        // Of byte 11, 0x40 belongs to switch-off, as the repeat encode two lines down shows; byte
        // 12 carries 1.
        assertEquals(0x80 | 0x40 | 0x04, p(f, 11));
        assertEquals(1, p(f, 12));
        assertEquals(0x80 | 0x04, p(SendDataInit.initSendDataType1_N(), 11)); // switch-off is one-shot

        // fan mode: fixed temperature, mute / power save / comfort dropped
        Config.airRunningMode = ModeType.WIND;
        // State off clears bit 0, so fan mode encodes as 0x60.
        Config.airRunningState = false;
        Config.comfortAirWind = true;
        f = SendDataInit.initSendDataType1_N();
        assertArrayEquals(b(0x60, 50, 0, 0xAF), Arrays.copyOfRange(f, 2, 6)); // comfort: auto speed
        // In fan mode byte 8 drops to 0x01, and byte 11 keeps only 0x80, losing 0x04.
        assertEquals(0x01, p(f, 8));
        assertEquals(0x80, p(f, 11));

        // dry mode: fixed 192 and auto speed even with a speed chosen
        Config.airRunningMode = ModeType.DEHUM;
        Config.comfortAirWind = Config.airVerticalWind = Config.airWindQuiet = false;
        f = SendDataInit.initSendDataType1_N();
        // Dry mode off gives 0x20, code 192 and speed nibble 0xA with no swing nibble.
        assertArrayEquals(b(0x20, 192, 0, 0xA0), Arrays.copyOfRange(f, 2, 6));

        // check bytes over every set temperature and speed, masked second byte included
        Config.airRunningMode = ModeType.COOL;
        int masked = 0;
        // t runs from 18 to 32 in half steps, 29 values, times 5 speeds, so 145 frames are
        // checked.
        for (double t = 18; t <= 32; t += 0.5) {
            for (int w = 1; w <= 5; w++) {
                Config.airTemperatureCool = t;
                Config.airWindValue = w;
                f = SendDataInit.initSendDataType1_N();
                int sum = 0;
                // Byte 13 must equal the low byte of payload bytes 0 to 12 added together.
                for (int i = 0; i < 13; i++) sum += p(f, i);
                assertEquals(sum & 0xFF, p(f, 13));
                // The added 3 is frame[1], the command byte, so raw sums the command and payload
                // bytes 0 to 13.
                int raw = (sum + p(f, 13) + 3) & 0xFF;
                // When raw would be 2, 3, 6 or 0x15, the sent byte is raw & 2 instead; 2 and 3 are
                // the same values as STX and ETX.
                boolean mask = raw == 2 || raw == 3 || raw == 6 || raw == 0x15;
                if (mask) masked++;
                assertEquals(mask ? raw & 2 : raw, p(f, 14));
            }
        }
        // Shows the masking branch was reached at least once in the sweep.
        assertTrue(masked > 0);
    }

    @Test
    public void specialListAndNightFrames() {
        // For arguments 0, 0, payload bytes 0..6 are fixed, and byte 7 is their sum 418 = 0x1A2,
        // low byte 0xA2.
        byte[] s = SendDataInit.initSendDataType1_S(0, 0);
        assertArrayEquals(b(0x11, 0xDA, 0x27, 0, 0x84, 0x0C, 0), Arrays.copyOfRange(s, 2, 9));
        int sum = 0x11 + 0xDA + 0x27 + 0x84 + 0x0C;
        assertEquals(sum & 0xFF, p(s, 7));
        // First argument 6 changes byte 5 to 0x81 and byte 6 to 2, while 7, 2 leaves byte 6 at 0.
        s = SendDataInit.initSendDataType1_S(6, 0);
        assertEquals(0x81, p(s, 5));
        assertEquals(2, p(s, 6));
        assertEquals(0, p(SendDataInit.initSendDataType1_S(7, 2), 6));

        TimerBean t = new TimerBean(7, 30, true, true, true);
        t.setTimerWeek01(true);
        Config.TIMER_OPEN = new ArrayList<>(Arrays.asList(t));
        // One timer fills three payload bytes and the other nine are 0xFF, twelve in all; 7:30 is
        // 450 = 0x1C2, which shows up as 0xC2.
        assertArrayEquals(b(2, 0xB2, 0x81, 0xC2, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 3),
                SendDataInit.initSendDataType2TimerOpen());

        Config.TIMER_TEMPERATURE_COOL = new ArrayList<>(Arrays.asList(tem(23, 59, 26.0, true)));
        // 23:59 is 1439 = 0x59F, so the low byte is 0x9F and the high part is 0x05; open adds
        // 0x08, giving 0x0D here and 0x05 for the closed heat timer. The temperature code is twice
        // the degrees: 52 for 26.0 and 36 for 18.0.
        assertArrayEquals(b(0xB1, 0x9F, 0x0D, 52, 0xFF),
                Arrays.copyOfRange(SendDataInit.initSendDataType2TimerTempCool(), 1, 6));
        Config.TIMER_TEMPERATURE_HOT = new ArrayList<>(Arrays.asList(tem(23, 59, 18.0, false)));
        assertArrayEquals(b(0xB6, 0x9F, 0x05, 36, 0xFF),
                Arrays.copyOfRange(SendDataInit.initSendDataType2TimerTempHot(), 1, 6));

        // 22:30 is 1350 = 0x546 and 6:00 is 360 = 0x168, each sent low byte first; while
        // airNightSleep is false all four bytes are 0xFF.
        Config.NIGHT_SLEEP = new NightSleepBean(22, 30, 6, 0);
        assertArrayEquals(b(2, 0xB3, 0xFF, 0xFF, 0xFF, 0xFF, 3), SendDataInit.initSendDataType2NightSleep());
        Config.airNightSleep = true;
        assertArrayEquals(b(2, 0xB3, 0x46, 0x05, 0x68, 0x01, 3), SendDataInit.initSendDataType2NightSleep());
    }

    private static TimerTemBean tem(int h, int m, double c, boolean open) {
        TimerTemBean t = new TimerTemBean();
        t.setHour(h);
        t.setMinute(m);
        t.setTimerTemTemperature(c);
        t.setOpen(open);
        return t;
    }

    @Test
    public void decodeStatus() {
        // night 22:30-06:00; cool on 26.0, hot code 0 (clamp 10), auto code 100 (clamp 30); speed 3 + swing;
        // strong, mute, power save, mildew, speed, night stop; indoor 8.0, outdoor none
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA0, 0x46, 0x05, 0x68, 0x01,
                0x31, 52, 0, 100, 0x28, 0x7B, 0x50, 0xFF, 3));
        assertEquals(30, Config.NIGHT_SLEEP.getStartMinute());
        assertEquals(6, Config.NIGHT_SLEEP.getEndHour());
        assertTrue(Config.airRunningState && Config.airRunningMode == ModeType.COOL);
        assertEquals(26.0, Config.airTemperatureCool, 0);
        assertEquals(10.0, Config.airTemperatureHot, 0);
        assertEquals(30.0, Config.airTemperatureAuto, 0);
        assertTrue(Config.airVerticalWind);
        assertFalse(Config.airWindAuto);
        assertEquals(3, Config.airWindValue);
        assertTrue(Config.strongsRunning && Config.outdoorMute && Config.powerSaveRunning
                && Config.airMildewRunning && Config.speedRunning && Config.airNightSleep);
        assertFalse(Config.comfortAirWind);
        assertEquals(8.0, Config.airIndoorTemperature, 0);
        assertEquals(1111.1, Config.airOutdoorTemperature, 0);

        // night FF x4 keeps the stored time; unknown mode nibble keeps the mode; cool clamps at 32;
        // fan mode leaves mute untouched
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA0, 0xFF, 0xFF, 0xFF, 0xFF,
                0x50, 100, 40, 40, 0x01, 0x00, 0xFF, 0x40, 3));
        assertEquals(22, Config.NIGHT_SLEEP.getStartHour());
        assertEquals(ModeType.COOL, Config.airRunningMode);
        assertFalse(Config.airRunningState);
        assertEquals(32.0, Config.airTemperatureCool, 0);
        assertTrue(Config.airWindAuto);
        assertEquals(1111.1, Config.airIndoorTemperature, 0);
        assertEquals(0.0, Config.airOutdoorTemperature, 0);
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA0, 0xFF, 0xFF, 0xFF, 0xFF,
                0x60, 40, 40, 40, 0x00, 0x02, 0x50, 0x50, 3));
        assertEquals(ModeType.WIND, Config.airRunningMode);
        assertFalse(Config.outdoorMute);           // mute bit not read in fan mode

        // 2047 selects the default of its own time only: start 20:00 with end 00:16, then
        // start 22:30 with end 06:00
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA0, 0xFF, 0x07, 0x10, 0x00,
                0x31, 52, 40, 40, 0x01, 0, 0xFF, 0xFF, 3));
        assertEquals(20, Config.NIGHT_SLEEP.getStartHour());
        assertEquals(0, Config.NIGHT_SLEEP.getEndHour());
        assertEquals(16, Config.NIGHT_SLEEP.getEndMinute());
        // Start 0x546 = 22:30, and end 0x7FF falls back to 06:00.
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA0, 0x46, 0x05, 0xFF, 0x07,
                0x31, 52, 40, 40, 0x01, 0, 0xFF, 0xFF, 3));
        assertEquals(22, Config.NIGHT_SLEEP.getStartHour());
        assertEquals(6, Config.NIGHT_SLEEP.getEndHour());
        assertEquals(0, Config.NIGHT_SLEEP.getEndMinute());
    }

    @Test
    public void decodeLists() {
        // Twelve payload bytes hold four three-byte slots; the two set slots come back as two
        // beans and the two 0xFF slots are dropped.
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA3, 0x81, 0xC2, 0x19, 0x3E, 0x1E, 0x00,
                0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 3));
        assertEquals(2, Config.TIMER_OPEN.size());
        TimerBean t = Config.TIMER_OPEN.get(0);
        assertTrue(t.isTimerWeek01() && t.isFrequency() && t.isPowerOn() && t.isValid());
        assertFalse(t.isTimerWeek02() || t.isTimerWeek07());
        assertEquals(7, t.getHour());
        assertEquals(30, t.getMinute());
        t = Config.TIMER_OPEN.get(1);
        assertTrue(t.isTimerWeek02() && t.isTimerWeek06() && !t.isFrequency() && !t.isPowerOn() && !t.isValid());
        // Position is the slot index, 1 for the second slot.
        assertEquals(1, t.getPosition());
        assertEquals(30, t.getMinute());

        // 0x9F with 0x0D gives 0x59F = 1439 = 23:59 with open bit 0x08 set, and 52 / 2 = 26.0.
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA4, 0x9F, 0x0D, 52,
                0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 3));
        TimerTemBean c = Config.TIMER_TEMPERATURE_COOL.get(0);
        assertEquals(1, Config.TIMER_TEMPERATURE_COOL.size());
        assertEquals(23, c.getHour());
        assertEquals(59, c.getMinute());
        assertEquals(26.0, c.getTimerTemTemperature(), 0);
        assertTrue(c.isOpen());
        // 0x1E with 0x00 is minute 30 of the day with no open bit, and 36 / 2 = 18.0.
        AnalyticDataUtil.analyticReceivedData3(b(2, 0xA5, 0x1E, 0x00, 36,
                0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 3));
        TimerTemBean h = Config.TIMER_TEMPERATURE_HOT.get(0);
        assertEquals(30, h.getMinute());
        assertEquals(18.0, h.getTimerTemTemperature(), 0);
        assertFalse(h.isOpen());

        // An empty slot before a set one is skipped in each of the three lists.
        for (int command : new int[]{0xA3, 0xA4, 0xA5}) {
            AnalyticDataUtil.analyticReceivedData3(b(2, command, 0xFF, 0xFF, 0xFF, 0x1E, 0x00, 36,
                    0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 3));
        }
        assertEquals(1, Config.TIMER_OPEN.size());
        assertEquals(1, Config.TIMER_TEMPERATURE_COOL.size());
        assertEquals(30, Config.TIMER_TEMPERATURE_HOT.get(0).getMinute());
    }

    @Test
    public void decodeFaultSettingsAndName() {
        // The test pins 0x35 to "E5" and 0xF5 to "5".
        AnalyticDataUtil.analyticReceivedData6(b(0x35, 0, 0, 0));
        assertEquals("E5", Config.faultCode);
        AnalyticDataUtil.analyticReceivedData6(b(0xF5));
        assertEquals("5", Config.faultCode);

        // Two bytes fill ten values: 0xFF, 0x7F has fifteen set bits, while 0xC0, 0x01 has only
        // three, which yield the single 7.
        AnalyticDataUtil.analyticReceivedData8(b(0xFF, 0x7F));
        assertEquals(Arrays.asList(3, 1, 1, 1, 1, 7, 7, 1, 1, 1), Config.inSituSetting);
        AnalyticDataUtil.analyticReceivedData8(b(0xC0, 0x01));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 7, 0, 0, 0, 0), Config.inSituSetting);

        // A name frame is taken only once a name exists, and trailing spaces are cut, so "New "
        // becomes "New".
        AnalyticDataUtil.analyticReceivedDataA6("New ".getBytes());
        assertNull(Config.DEVICE_NAME);            // no name yet: stays empty
        Config.DEVICE_NAME = "Old";
        AnalyticDataUtil.analyticReceivedDataA6("New ".getBytes());
        assertEquals("New", Config.DEVICE_NAME);
    }
}
