package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomDeleteListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * On/off timers added on AddTimerActivity's wheels, at most four, swiped open and deleted;
 * each change reaches the unit, whose list the next timer screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest extends ConnectedScreen {

    /** Add button, then AddTimerActivity: hour wheel from 06 up by hours rows, "on", done. */
    private void add(TimerActivity timers, int hours) {
        Intent[] request = new Intent[1];
        AddTimerActivity add = open(timers, R.id.toolbar_right_button, AddTimerActivity.class, request);
        turn(add, R.id.add_timer_hour_picker, hours);
        add.findViewById(R.id.add_time_tab_open_btn).performClick();
        add.findViewById(R.id.toolbar_right_text).performClick();
        deliver(timers, request[0], add);
    }

    /** The unit's slot i: an on, valid, non-repeating timer at hour:00. */
    private void assertSlot(int i, int hour) {
        int time = hour * 60;
        assertArrayEquals(new byte[]{0, (byte) time, (byte) (time >> 8 | 0x18)},
                Arrays.copyOfRange(unit.list(0xA3), i * 3, i * 3 + 3));
    }

    @Test
    public void addsUpToFourSwipesAndDeletes() {
        TimerActivity timers = open(control, R.id.device_control_timer_btn, TimerActivity.class, new Intent[1]);
        for (int i = 0; i < 4; i++) {
            add(timers, i);
            assertSlot(i, 6 + i);
        }
        timers.findViewById(R.id.toolbar_right_button).performClick();
        assertNull(shadowOf(timers).getNextStartedActivityForResult());
        assertEquals("最多只能添加4个定时", toast());

        CustomDeleteListView list = timers.findViewById(R.id.timer_list_view);
        int width = list.getRightViewWidth();
        assertEquals(80, width);
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);
        float y = row.getY() + row.getHeight() / 2f;
        // Less than half the delete width slides back, more opens it.
        drag(list, 300, y, -width * 0.4f, 0);
        assertFalse(list.isShow(1));
        assertEquals(0, row.getScrollX());
        drag(list, 300, y, -width * 0.6f, 0);
        assertTrue(list.isShow(1));
        assertEquals(width, row.getScrollX());
        // A tap on the open row only closes it; no editor opens.
        row.findViewById(R.id.timer_item_rl).performClick();
        assertFalse(list.getShowState());
        assertNull(shadowOf(timers).getNextStartedActivityForResult());

        swipeDelete(list, 1);
        assertEquals(3, rows(list));
        assertSlot(1, 8);
        assertEquals((byte) 0xFF, unit.list(0xA3)[9]);

        timers.finish();
        TimerActivity again = open(control, R.id.device_control_timer_btn, TimerActivity.class, new Intent[1]);
        CustomDeleteListView shown = again.findViewById(R.id.timer_list_view);
        assertEquals(3, rows(shown));
        assertEquals("09:00", ((TextView) shown.getChildAt(shown.getHeaderViewsCount() + 2)
                .findViewById(R.id.timer_item_time_text)).getText().toString());
    }

    /** A tap on the 自定义 row keeps the timer's days and lights them; the timer is saved with exactly those lit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the row
    public void customRowSavesTheDaysItLights() {
        TimerActivity timers = open(control, R.id.device_control_timer_btn, TimerActivity.class, new Intent[1]);
        Intent[] request = new Intent[1];
        AddTimerActivity add = open(timers, R.id.toolbar_right_button, AddTimerActivity.class, request);
        ExpandableListView frequency = add.findViewById(R.id.add_timer_expandable_list);
        frequency.expandGroup(0);
        idle(500);
        frequency.performItemClick(frequency.getChildAt(3), 3, frequency.getItemIdAtPosition(3));
        idle(500);
        int[] days = {R.id.add_timer_third_item_monday, R.id.add_timer_third_item_tuesday,
                R.id.add_timer_third_item_wednesday, R.id.add_timer_third_item_thursday,
                R.id.add_timer_third_item_friday, R.id.add_timer_third_item_saturday,
                R.id.add_timer_third_item_sunday};
        add.findViewById(days[6]).performClick();
        assertEquals(0xC0, lit(add, days)); // a new timer has no days: 周日 from the tap alone
        for (int i = 0; i < 5; i++) {
            add.findViewById(days[i]).performClick();
        }
        int lit = lit(add, days);
        assertEquals(0xDF, lit);
        add.findViewById(R.id.toolbar_right_text).performClick();
        deliver(timers, request[0], add);
        assertEquals((byte) lit, unit.list(0xA3)[0]);

        // The six-day repeat text leaves the row's switch whole, and the switch turns it off.
        CustomDeleteListView list = timers.findViewById(R.id.timer_list_view);
        View timerSwitch = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.timer_item_switch);
        assertTrue(timerSwitch.getRight() <= ((View) timerSwitch.getParent()).getWidth());
        timerSwitch.performClick();
        idle(1000);
        assertEquals(0, unit.list(0xA3)[2] & 0x10);
    }

    /** The repeat bit and one bit a lit day button, as the unit's 0xA3 slot byte 0 has them. */
    private static int lit(AddTimerActivity add, int[] days) {
        int lit = 0x80;
        for (int i = 0; i < days.length; i++) {
            lit |= add.findViewById(days[i]).isSelected() ? 1 << i : 0;
        }
        return lit;
    }
}
