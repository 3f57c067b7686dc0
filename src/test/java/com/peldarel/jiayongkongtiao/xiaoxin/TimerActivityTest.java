package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomDeleteListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AirConditionerUnit;

/**
 * Job 7: on/off timers from the control screen: added on AddTimerActivity's wheels, at most four,
 * a swipe shows the delete view and a tap on it deletes; every change reaches the unit, whose list
 * the next timer screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private static final String ADDRESS = "C8:2E:47:00:00:01";
    private AirConditionerUnit unit;
    private DeviceControlActivity control;

    @Before
    public void setUp() {
        unit = new AirConditionerUnit(ADDRESS, "客厅空调");
        unit.powerOn();
        Map<String, String> saved = new HashMap<>();
        saved.put("DEVICE_NAME", "客厅空调");
        saved.put("DEVICE_ADDRESS", ADDRESS);
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", Collections.singletonList(saved));
        Config.linkedDeviceId = 0;
        Config.airNightSleep = false;
        idle(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("ACTIVITY_NAME", "ACTIVITY_LINKEDLIST");
        control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        idle(5000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Down at (x, y), one move by (dx, dy), up there: all at one time, so no fling. */
    static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(500);
    }

    private TimerActivity openTimers() {
        shadowOf(control).clearNextStartedActivities();
        control.findViewById(R.id.device_control_timer_btn).performClick();
        return Robolectric.buildActivity(TimerActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
    }

    /** Add button, then on AddTimerActivity: hour wheel up by hours rows from 06, "on", done. */
    private void add(TimerActivity timers, int hours) {
        timers.findViewById(R.id.toolbar_right_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(timers).getNextStartedActivityForResult();
        AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class, request.intent).setup().get();
        View hourWheel = add.findViewById(R.id.add_timer_hour_picker);
        float row = 40 * add.getResources().getDisplayMetrics().scaledDensity;
        drag(hourWheel, hourWheel.getWidth() / 2f, hourWheel.getHeight() / 2f, 0, -hours * row);
        add.findViewById(R.id.add_time_tab_open_btn).performClick();
        add.findViewById(R.id.toolbar_right_text).performClick();
        shadowOf(timers).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle(1000);
    }

    /** Slot bytes of an on, valid, non-repeating timer at hour:00. */
    private static byte[] slot(int hour) {
        int time = hour * 60;
        return new byte[]{0, (byte) time, (byte) (time >> 8 | 0x18)};
    }

    @Test
    public void addsUpToFourSwipesAndDeletes() {
        TimerActivity timers = openTimers();
        for (int i = 0; i < 4; i++) {
            add(timers, i);
        }
        byte[] stored = unit.list(0xA3);
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(slot(6 + i), java.util.Arrays.copyOfRange(stored, i * 3, i * 3 + 3));
        }
        // A fifth is refused before AddTimerActivity opens.
        timers.findViewById(R.id.toolbar_right_button).performClick();
        assertNull(shadowOf(timers).getNextStartedActivityForResult());
        assertEquals("最多只能添加4个定时", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        CustomDeleteListView list = timers.findViewById(R.id.timer_list_view);
        int width = list.getRightViewWidth();
        assertEquals(80, width);
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);
        float y = row.getY() + row.getHeight() / 2f;
        // Less than half the delete width slides back; more opens it.
        drag(list, 300, y, -width * 0.4f, 0);
        assertFalse(list.isShow(1));
        assertEquals(0, row.getScrollX());
        drag(list, 300, y, -width * 0.6f, 0);
        assertTrue(list.isShow(1));
        assertEquals(width, row.getScrollX());
        assertTrue(list.getShowState());
        // A tap on the row now only closes it; no editor opens.
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.timer_item_rl).performClick();
        assertFalse(list.isShow(1));
        assertNull(shadowOf(timers).getNextStartedActivityForResult());
        // Open again and tap where the delete view shows: the 07:00 timer goes, here and on the unit.
        drag(list, 300, y, -width, 0);
        drag(list, list.getWidth() - width / 2f, y, 0, 0);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertArrayEquals(slot(8), java.util.Arrays.copyOfRange(unit.list(0xA3), 3, 6));
        assertEquals((byte) 0xFF, unit.list(0xA3)[9]);

        // The next timer screen shows the unit's list.
        timers.finish();
        TimerActivity again = openTimers();
        idle(1000);
        CustomDeleteListView shown = again.findViewById(R.id.timer_list_view);
        assertEquals(3, shown.getAdapter().getCount() - shown.getHeaderViewsCount());
        assertEquals("09:00", ((TextView) shown.getChildAt(shown.getHeaderViewsCount() + 2)
                .findViewById(R.id.timer_item_time_text)).getText().toString());
    }
}
