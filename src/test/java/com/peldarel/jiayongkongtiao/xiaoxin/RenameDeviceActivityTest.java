/*
 * End-to-end Robolectric test of renaming a saved unit. A powered-on AirConditionerUnit and a
 * saved entry with the same address let DeviceControlActivity connect. Its settings link starts
 * SettingActivity, and a list row there starts RenameDeviceActivity; each started intent is
 * rebuilt into the next activity by hand. Refused names must neither finish the screen nor write
 * to the unit. An accepted name is written, and the unit's answer updates Config.DEVICE_NAME, the
 * toolbar title and the saved list, while result code 1009 is passed back through settings.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AirConditionerUnit;

/** Rename from the control screen's settings; the unit's answer renames the saved unit. */
@RunWith(RobolectricTestRunner.class)
public class RenameDeviceActivityTest {

    /**
     * Advances main-looper time so that work posted within that span runs; idle(0) runs only what
     * is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void checksNameAndUnitAnswerRenames() {
        AirConditionerUnit unit = new AirConditionerUnit("C8:2E:47:00:00:01", "客厅空调");
        unit.powerOn();
        Map<String, String> saved = new HashMap<>();
        saved.put("DEVICE_NAME", "客厅空调");
        saved.put("DEVICE_ADDRESS", "C8:2E:47:00:00:01");
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", Collections.singletonList(saved));
        // linkedDeviceId 0 selects the single saved entry. Both Config values are set before the
        // control screen is built, so its setup reads them.
        Config.linkedDeviceId = 0;
        Config.faultCode = "00";
        idle(0);
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent().putExtra("ACTIVITY_NAME", "ACTIVITY_LINKEDLIST")).setup().get();
        // Five seconds of looper time give the control screen's connection steps room to run
        // before the settings link is clicked.
        idle(5000);
        control.findViewById(R.id.device_control_setting_text).performClick();
        Intent settingIntent = shadowOf(control).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        ((ListView) setting.findViewById(R.id.setting_list_view)).getChildAt(5).performClick();
        Intent renameIntent = shadowOf(setting).getNextStartedActivity();
        RenameDeviceActivity rename = Robolectric.buildActivity(RenameDeviceActivity.class, renameIntent).setup().get();

        EditText edit = rename.findViewById(R.id.rename_device_edit_new_name);
        String[] refused = {"卧室空调A", "", "卧室*"};
        // Toasts are paired with the refused names by index: too long for "卧室空调A", empty for "",
        // special character for "卧室*".
        int[] toasts = {R.string.toast_rename_to_long, R.string.rename_empty_toast_text,
                R.string.toast_rename_con_spe_characters};
        // Counting the unit's writes before the loop lets the later check prove that no refused
        // name reached the unit.
        int written = unit.writes().size();
        for (int i = 0; i < refused.length; i++) {
            edit.setText(refused[i]);
            rename.findViewById(R.id.rename_device_confirm_button).performClick();
            assertEquals(rename.getString(toasts[i]), toast());
            assertFalse(rename.isFinishing());
        }
        assertEquals(written, unit.writes().size());

        edit.setText("卧室");
        rename.findViewById(R.id.rename_device_confirm_button).performClick();
        // One second of looper time lets the write and the unit's answer be handled before the
        // assertions run.
        idle(1000);
        assertEquals(rename.getString(R.string.com_send_toast), toast());
        assertEquals(1009, shadowOf(rename).getResultCode());
        assertEquals("卧室", unit.name());
        // Results are not forwarded automatically here, so the rename result is handed to settings
        // by hand; settings then finishes with the same code 1009.
        shadowOf(setting).receiveResult(renameIntent, 1009, null);
        assertEquals(1009, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());
        // The unit's 0xA6 answer renamed it in the app and in the saved list.
        assertEquals("卧室", Config.DEVICE_NAME);
        assertEquals("卧室", ((TextView) control.findViewById(R.id.toolbar_title_text)).getText().toString());
        assertEquals("卧室", Utils.getLinkedDeviceInfo(control, "linkedDevices").get(0).get("DEVICE_NAME"));
    }
}
