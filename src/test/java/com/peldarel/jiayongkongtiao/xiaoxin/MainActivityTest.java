/*
 * Robolectric tests of the launch screen. Each test builds MainActivity, runs a second of
 * main-looper time so a delayed start can fire, and reads the next started activity to see where
 * it went. Saved linked-device info in the application's storage decides between the search screen
 * and the saved-unit grid. The first test also checks that the application's static BLE service
 * field is set.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The splash opens the search screen without saved units and the grid with them, and the
 * application has bound the BLE service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent splashTarget() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling 1000 ms of looper time runs only work posted for up to one second ahead; if the
        // splash started its next screen later than that, getNextStartedActivity would return
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSavedUnitsOpensSearch() {
        Intent next = splashTarget();
        assertEquals(DeviceSearchListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MainActivity", next.getStringExtra("preActivity"));
        assertNotNull(BaseApplication.mBluetoothLeService);
    }

    @Test
    public void withSavedUnitOpensGrid() {
        List<Map<String, String>> devices = new ArrayList<>();
        devices.add(Collections.singletonMap("DEVICE_ADDRESS", "AA:BB:CC:DD:EE:01"));
        // A single saved map holding only DEVICE_ADDRESS, under the key linkedDevices, is enough
        // to count as a saved unit. It has to be stored before splashTarget builds the activity.
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", devices);
        Intent next = splashTarget();
        assertEquals(DeviceLinkedListActivity.class.getName(), next.getComponent().getClassName());
    }
}
