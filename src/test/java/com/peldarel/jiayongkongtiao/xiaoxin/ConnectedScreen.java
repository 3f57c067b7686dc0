package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AirConditionerUnit;

/**
 * Start of the timer, timed-temperature and night stop tests: a saved unit and the control screen
 * connected to it, plus the touches those screens take.
 */
public abstract class ConnectedScreen {

    AirConditionerUnit unit;
    DeviceControlActivity control;

    @Before
    public void connect() {
        unit = new AirConditionerUnit("C8:2E:47:00:00:01", "客厅空调");
        unit.powerOn();
        Map<String, String> saved = new HashMap<>();
        saved.put("DEVICE_NAME", "客厅空调");
        saved.put("DEVICE_ADDRESS", "C8:2E:47:00:00:01");
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", Collections.singletonList(saved));
        Config.linkedDeviceId = 0;
        Config.airNightSleep = false;
        idle(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("ACTIVITY_NAME", "ACTIVITY_LINKEDLIST");
        control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        idle(5000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the button on from and starts the screen it asked for; the screen's request is returned in request. */
    static <T extends Activity> T open(Activity from, int buttonId, Class<T> type, Intent[] request) {
        from.findViewById(buttonId).performClick();
        request[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, request[0]).setup().get();
    }

    /** Hands the finished screen's result to the screen that opened it. */
    static void deliver(Activity to, Intent request, Activity from) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(1000);
    }

    /** Down at (x, y), one move by (dx, dy), up there: all at one time, so it is no fling. */
    static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(500);
    }

    /** Turns a wheel (LoopView) by rows items: a drag up by rows item heights. */
    static void turn(Activity screen, int wheelId, int rows) {
        View wheel = screen.findViewById(wheelId);
        float row = 40 * wheel.getResources().getDisplayMetrics().scaledDensity;
        drag(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0, -rows * row);
    }

    /** Slides a row of the list open and taps where its delete view shows. */
    static void swipeDelete(CustomDeleteListView list, int position) {
        View row = list.getChildAt(list.getHeaderViewsCount() + position);
        float y = row.getY() + row.getHeight() / 2f;
        drag(list, 300, y, -list.getRightViewWidth(), 0);
        drag(list, list.getWidth() - list.getRightViewWidth() / 2f, y, 0, 0);
    }

    static int rows(CustomDeleteListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
