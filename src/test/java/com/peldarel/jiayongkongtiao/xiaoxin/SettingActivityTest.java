/*
 * Robolectric tests of SettingActivity's list and of the screens its rows start. open builds the
 * activity from an intent carrying HAS_READ_OUTDOOR_TEMP and a device name. row maps list row i to
 * child i + 1, skipping the header. openRow clicks a row, checks which activity class was started
 * and builds that activity from the intent. Config.isConnected, isDiscovered and faultCode are
 * static state the list reads when it is built; they are reset before each test and changed
 * between builds within a test.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The settings rows and the screens rows 1-3 open: colour, instructions, customer service. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Static Config values persist between tests in the same JVM, so each test starts from a
     * connected, discovered unit with faultCode "00".
     */
    @Before
    public void setUp() {
        Config.isConnected = true;
        Config.isDiscovered = true;
        Config.faultCode = "00";
    }

    private static SettingActivity open(boolean hasReadTemp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("HAS_READ_OUTDOOR_TEMP", hasReadTemp).putExtra("DEVICE_NAME", "客厅空调");
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static View row(Activity setting, int i) {
        // getChildAt only returns laid-out children, so this lookup relies on all six rows fitting
        // on screen.
        return ((ListView) setting.findViewById(R.id.setting_list_view)).getChildAt(i + 1);
    }

    private static <T extends Activity> T openRow(int i, Class<T> screen) {
        SettingActivity setting = open(false);
        row(setting, i).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertRowsEnabled(Activity setting, boolean... enabled) {
        for (int i = 0; i < enabled.length; i++) {
            assertEquals("row " + i, enabled[i], row(setting, i).isEnabled());
        }
    }

    @Test
    public void rowsFollowTheUnitState() {
        SettingActivity setting = open(false);
        String[] rows = setting.getResources().getStringArray(R.array.setting_list_content);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) row(setting, i).findViewById(R.id.setting_item_text)).getText());
        }
        // With a connection, no outdoor reading taken and faultCode "00", all six rows are
        // enabled.
        assertRowsEnabled(setting, true, true, true, true, true, true);
        // Row 0 asks the control screen to read the outdoor temperature.
        row(setting, 0).performClick();
        // Row 0 finishes with result code 1007 instead of starting an activity.
        assertEquals(1007, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());

        // These builds show the enable rules. Row 0 is off when HAS_READ_OUTDOOR_TEMP is true or
        // the unit is disconnected, and row 4 is off when faultCode is "E5". Rows 1, 2, 3 and 5
        // stay on in every case.
        assertRowsEnabled(open(true), false, true, true, true, true, true);
        Config.faultCode = "E5";
        assertRowsEnabled(open(false), true, true, true, true, false, true);
        Config.isConnected = false;
        setting = open(false);
        assertRowsEnabled(setting, false, true, true, true, false, true);
        // The list hands the disabled row 0's view on to row 2, which is always enabled.
        ListView list = setting.findViewById(R.id.setting_list_view);
        // Passing row 0's disabled view as convertView checks that the adapter sets the enabled
        // state on reuse instead of keeping the recycled one.
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(2, row(setting, 0), list).isEnabled());
    }

    @Test
    public void colourTileStoresThemeForEveryScreen() {
        SurfaceColorActivity colours = openRow(1, SurfaceColorActivity.class);
        RecyclerView grid = colours.findViewById(R.id.surface_color_recycler_view);
        // The grid has five colour tiles; tile 3 stores theme "1".
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.surface_color_item).performClick();
        assertEquals("1", Utils.getSelectedTheme(colours));
        Intent control = shadowOf(colours).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        // The flags are masked, so the intent may carry other flags besides
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, control.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The next screen takes the orange theme.
        SettingActivity setting = open(false);
        // A SettingActivity built after the tap reads the stored theme during setup, so its
        // toolbar takes theme_1_primary.
        assertEquals(ContextCompat.getColor(setting, R.color.theme_1_primary),
                ((ColorDrawable) setting.findViewById(R.id.tool_bar).getBackground()).getColor());
    }

    @Test
    public void instructionsShow() {
        AppInstructionActivity help = openRow(2, AppInstructionActivity.class);
        assertEquals("使用说明", ((TextView) help.findViewById(R.id.toolbar_title_text)).getText());
        ArrayList<View> found = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(found,
                help.getString(R.string.app_instruction_content), View.FIND_VIEWS_WITH_TEXT);
        // The instructions text must sit in a view that is shown, not merely present in the
        // hierarchy; get(0) throws if no view holds the text.
        assertTrue(found.get(0).isShown());
    }

    @Test
    public void hotlineTapDials() {
        CustomerServiceActivity service = openRow(3, CustomerServiceActivity.class);
        TextView number = service.findViewById(R.id.customer_service_phone_text);
        assertEquals("400-000-0000", number.getText().toString());
        // Without the call permission the tap asks for it; granted, the tap dials.
        number.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        // Drains whatever the first tap started, so the next getNextStartedActivity returns only
        // the call intent.
        shadowOf(service).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        number.performClick();
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call URI uses the number as displayed, dashes included.
        assertEquals(Uri.parse("tel:400-000-0000"), call.getData());
    }
}
