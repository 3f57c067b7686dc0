package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomDeleteListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The cooling or heating list by the unit's mode; entries added on TimeTempActivity with
 * the temperature held up to the mode's top, at most four, swiped open and deleted; sent to the unit.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTempListActivityTest extends ConnectedScreen {

    private TimeTempListActivity openList() {
        return open(control, R.id.device_control_time_temp_btn, TimeTempListActivity.class, new Intent[1]);
    }

    /** Add button, then TimeTempActivity: hour wheel from 06 up by hours rows, temp_up held if hold, done. */
    private void add(TimeTempListActivity list, int hours, boolean hold) throws InterruptedException {
        Intent[] request = new Intent[1];
        TimeTempActivity add = open(list, R.id.toolbar_right_button, TimeTempActivity.class, request);
        turn(add, R.id.add_time_temp_hour_picker, hours);
        if (hold) {
            // Steps 0.5 every 150 ms while held; held well past the top, where it has to stop.
            View up = add.findViewById(R.id.temp_up);
            long t = SystemClock.uptimeMillis();
            up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                idle(0);
            }
            up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
            Thread.sleep(300);
            idle(0);
        }
        add.findViewById(R.id.toolbar_right_text).performClick();
        deliver(list, request[0], add);
    }

    /** The unit's slot i of a list: open entry at hour:00 and temperature. */
    private void assertSlot(int command, int i, int hour, double temperature) {
        int time = hour * 60;
        assertArrayEquals(new byte[]{(byte) time, (byte) (time >> 8 | 0x08), (byte) ((temperature - 10) * 2 + 20)},
                Arrays.copyOfRange(unit.list(command), i * 3, i * 3 + 3));
    }

    @Test
    public void listsByModeAddsWithinRangeDeletesAndLimits() throws InterruptedException {
        TimeTempListActivity cool = openList();
        assertEquals("制冷定时温度", text(cool, R.id.toolbar_title_text));
        add(cool, 2, true);
        assertSlot(0xA4, 0, 8, 32.0);
        for (int i = 1; i < 4; i++) {
            add(cool, i, false);
            assertSlot(0xA4, i, 6 + i, 25.0);
        }
        cool.findViewById(R.id.toolbar_right_button).performClick();
        assertNull(shadowOf(cool).getNextStartedActivityForResult());
        assertEquals("最多只能添加4个定时温度", toast());
        CustomDeleteListView list = cool.findViewById(R.id.time_temp_list_view);
        swipeDelete(list, 0);
        assertEquals(3, rows(list));
        assertSlot(0xA4, 0, 7, 25.0);
        assertEquals((byte) 0xFF, unit.list(0xA4)[9]);
        cool.finish();

        control.findViewById(R.id.device_control_mode_hot_btn).performClick();
        idle(1000);
        TimeTempListActivity hot = openList();
        assertEquals("制热定时温度", text(hot, R.id.toolbar_title_text));
        assertEquals(0, rows((CustomDeleteListView) hot.findViewById(R.id.time_temp_list_view)));
        add(hot, 0, true);
        assertSlot(0xA5, 0, 6, 30.0);
        assertSlot(0xA4, 0, 7, 25.0);
    }
}
