/*
 * Robolectric tests of the night-stop time screen, opened from the connected control screen
 * through the inherited open helper. The one-element request array is filled by open and later
 * handed to deliver, which feeds the night screen's result back to the control screen.
 * Config.NIGHT_SLEEP seeds the wheels. Config.airNightSleep is the shared on/off flag: confirm
 * sets it and cancel clears it.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Night stop times set on the wheels come back to the control screen; a start equal to the
 * end is refused; cancel turns night stop off.
 */
@RunWith(RobolectricTestRunner.class)
public class NightSleepActivityTest extends ConnectedScreen {

    private NightSleepActivity openNight(Intent[] request) {
        return open(control, R.id.device_control_night_sleep_btn, NightSleepActivity.class, request);
    }

    @Test
    public void wheelsSetTheTimeEqualIsRefused() {
        // Seeding start and end as 8:00 and 8:00 makes the first confirm hit the equal-times
        // refusal, so the screen must stay open.
        Config.NIGHT_SLEEP = new NightSleepBean(8, 0, 8, 0);
        Intent[] request = new Intent[1];
        NightSleepActivity night = openNight(request);
        night.findViewById(R.id.night_sleep_confirm_button).performClick();
        assertEquals("开始时间与结束时间不能相同", toast());
        assertFalse(night.isFinishing());

        // The wheels go round: 8 back by 9 is 23.
        turn(night, R.id.loop_hour, -9);
        turn(night, R.id.loop_min, 30);
        // The start minute goes from 0 to 30 and the end hour from 8 to 9. Together with the
        // wrapped start hour of 23, the result carries 23:30 to 09:00 under result code 1001.
        turn(night, R.id.loop_hour_end, 1);
        night.findViewById(R.id.night_sleep_confirm_button).performClick();
        assertTrue(night.isFinishing());
        assertEquals(1001, shadowOf(night).getResultCode());
        NightSleepBean time = (NightSleepBean) shadowOf(night).getResultIntent().getSerializableExtra("NIGHT_SLEEP_RESULT");
        assertArrayEquals(new int[]{23, 30, 9, 0},
                new int[]{time.getStartHour(), time.getStartMinute(), time.getEndHour(), time.getEndMinute()});
        assertTrue(Config.airNightSleep);
        // Delivering the recorded request with the night screen's result updates the control
        // button's text, with hours zero-padded as 09.
        deliver(control, request[0], night);
        assertEquals("夜间停机：23:30-09:00", text(control, R.id.device_control_night_sleep_btn));
    }

    @Test
    public void cancelTurnsItOff() {
        Config.airNightSleep = true;
        NightSleepActivity night = openNight(new Intent[1]);
        night.findViewById(R.id.night_sleep_cancel_button).performClick();
        assertTrue(night.isFinishing());
        assertEquals(1001, shadowOf(night).getResultCode());
        // Cancel returns the same result code as confirm but no data intent; in this test only the
        // cleared airNightSleep flag tells the two apart.
        assertNull(shadowOf(night).getResultIntent());
        assertFalse(Config.airNightSleep);
    }
}
