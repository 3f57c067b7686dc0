/*
 * Smoke test that builds every activity listed in SCREENS, each with its one optional extra, in
 * two passes: first in the default theme, then after saving theme choice 3. For each screen it
 * takes the toolbar, or else the first child of the content view, and compares that view's
 * background colour with the theme's primary colour. Screens that have a toolbar must also show a
 * non-empty title. One saved unit and the Config name and index are set first for the screens that
 * read them.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every screen opens with the views it looks up, in the default theme and in the one tile 3 stores. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each row is {activity class, extra key or null, extra value}. Values go through the
     * Serializable putExtra overload, so Strings and the Config.ModeType constants must be
     * Serializable.
     */
    private static final Object[][] SCREENS = {
            {MainActivity.class, null, null},
            {DeviceSearchListActivity.class, "preActivity", "DeviceLinkedListActivity"},
            {DeviceLinkedListActivity.class, "preActivity", "DeviceControlActivity"},
            {DeviceControlActivity.class, "ACTIVITY_NAME", "ACTIVITY_LINKEDLIST"},
            {SettingActivity.class, "DEVICE_NAME", "客厅"},
            {NightSleepActivity.class, null, null},
            {RenameDeviceActivity.class, null, null},
            {TimerActivity.class, "DEVICE_NAME", "客厅"},
            {AddTimerActivity.class, null, null},
            {TimeTempListActivity.class, "DEVICE_MODE", Config.ModeType.HOT},
            {TimeTempActivity.class, "DEVICE_MODE", Config.ModeType.COOL},
            {SurfaceColorActivity.class, null, null},
            {AppInstructionActivity.class, null, null},
            {CustomerServiceActivity.class, null, null},
            {VersionUpdateActivity.class, null, null},
    };

    @Test
    public void everyScreenOpensInDefaultAndChosenTheme() {
        Application app = RuntimeEnvironment.getApplication();
        List<Map<String, String>> units = new ArrayList<>();
        Map<String, String> unit = new HashMap<>();
        unit.put("DEVICE_NAME", "客厅");
        unit.put("DEVICE_ADDRESS", "C8:2E:47:00:00:01");
        units.add(unit);
        Utils.saveLinkedDeviceInfo(app, "linkedDevices", units);
        Config.linkedDeviceId = 0;
        Config.DEVICE_NAME = "客厅";

        // Indexed by pass: the default primary for pass 0 and theme_1_primary for pass 1. Saving
        // choice 3 gives that colour, matching SettingActivityTest, where tile 3 stores theme "1".
        int[] primary = {R.color.theme_default_primary, R.color.theme_1_primary};
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                // The choice stays saved in the application's storage for the rest of the test, so
                // it is saved once before pass 1 rather than per screen.
                Utils.saveSelectedTheme(app, 3);
            }
            for (Object[] s : SCREENS) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
                Intent intent = new Intent(app, cls);
                if (s[1] != null) {
                    intent.putExtra((String) s[1], (Serializable) s[2]);
                }
                Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
                View bar = screen.findViewById(R.id.tool_bar);
                // A screen without R.id.tool_bar is checked on its root content child instead.
                // That view also needs a ColorDrawable background, or the cast below throws.
                if (bar == null) {
                    bar = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                } else {
                    // Each message starts with the class name, so a failure names the screen.
                    assertTrue(cls.getSimpleName(), bar instanceof Toolbar);
                    CharSequence title = ((TextView) screen.findViewById(R.id.toolbar_title_text)).getText();
                    assertTrue(cls.getSimpleName() + " title", title.length() > 0);
                }
                assertEquals(cls.getSimpleName() + " theme " + pass, app.getColor(primary[pass]),
                        ((ColorDrawable) bar.getBackground()).getColor());
            }
        }
    }
}
