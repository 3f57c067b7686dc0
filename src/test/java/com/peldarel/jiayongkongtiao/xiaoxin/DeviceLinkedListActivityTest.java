/*
 * Checks the grid of saved units in DeviceLinkedListActivity. open(saved) writes that many
 * entries, named 空调0, 空调1 and so on, into shared storage, then starts the grid as if coming back
 * from the control screen. Each idle lays the RecyclerView out at 720 by 1280, since view holders
 * exist only after layout, and tile and name read them by adapter position. The tests cover the
 * trailing add tile, which appears only below four units, opening a unit, the search or the
 * Bluetooth prompt, and deleting through long press, the delete icon and a confirm dialog.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AirConditionerUnit;

/**
 * The grid of saved units with the add tile, opening a unit or the search, and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkedListActivityTest {

    private DeviceLinkedListActivity grid;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Only the unit at address …01 is powered; with two or more entries saved, that address
        // belongs to entry 1.
        new AirConditionerUnit("C8:2E:47:00:00:01", "客厅空调").powerOn();
        Config.linkedDeviceId = 0;
    }

    private void open(int saved) {
        List<Map<String, String>> devices = new ArrayList<>();
        for (int i = 0; i < saved; i++) {
            Map<String, String> unit = new HashMap<>();
            unit.put("DEVICE_NAME", "空调" + i);
            // The address ends in a single digit, so this holds only while saved stays below 10;
            // the tests use at most 4.
            unit.put("DEVICE_ADDRESS", "C8:2E:47:00:00:0" + i);
            devices.add(unit);
        }
        Utils.saveLinkedDeviceInfo(RuntimeEnvironment.getApplication(), "linkedDevices", devices);
        // Back from the control screen: the grid skips its update check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLinkedListActivity.class)
                .putExtra("preActivity", "DeviceControlActivity");
        // Each call builds a new grid and replaces grid and list, so checks after a second open
        // read the new screen.
        grid = Robolectric.buildActivity(DeviceLinkedListActivity.class, intent).setup().get();
        list = (RecyclerView) grid.findViewById(R.id.linked_device_recycler_view);
        idle();
    }

    /**
     * Runs the main-looper tasks already due without moving the clock, then measures and lays out
     * the list so its view holders exist.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has no laid-out holder, so
     * this fails on a position outside the list.
     */
    private View tile(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.commodity_exchange);
    }

    /**
     * Returns null when the name view is hidden, as it is on the add tile.
     */
    private String name(int position) {
        TextView name = (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.device_name);
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : null;
    }

    @Test
    public void gridShowsSavedUnitsAndAddTileUpToFour() {
        open(2);
        // Two saved units give three items, the last being the add tile with no name; four saved
        // give four items and no add tile.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("空调0", name(0));
        assertEquals("空调1", name(1));
        assertNull(name(2));
        open(4);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("空调3", name(3));
    }

    @Test
    public void tapOpensUnitOrSearchAndAsksForBluetoothWhenOff() {
        open(2);
        // With two saved, position 2 is the add tile, which opens the search screen.
        tile(2).performClick();
        Intent search = shadowOf(grid).getNextStartedActivity();
        assertEquals(DeviceSearchListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("DeviceLinkedListActivity", search.getStringExtra("preActivity"));

        tile(1).performClick();
        Intent control = shadowOf(grid).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("ACTIVITY_LINKEDLIST", control.getStringExtra("ACTIVITY_NAME"));
        // Tapping a unit stores its position in Config.linkedDeviceId before the control screen
        // starts, and the grid finishes.
        assertEquals(1, Config.linkedDeviceId);
        assertTrue(grid.isFinishing());

        open(1);
        // With the adapter disabled, a tap starts nothing and shows the grid's Bluetooth dialog
        // instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tile(0).performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(grid.openBleDialog.isShowing());
    }

    @Test
    public void longPressThenDeleteIconAndConfirmDeletes() {
        open(3);
        View del = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.device_del);
        // performLongClick returning true shows the long press was consumed, and the row's delete
        // icon then shows.
        assertTrue(tile(1).performLongClick());
        assertEquals(View.VISIBLE, del.getVisibility());
        // While the icon shows, a tap only leaves delete mode.
        tile(1).performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
        idle();

        tile(1).performLongClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.device_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Cancelling closes the dialog and leaves all three entries saved.
        confirm.findViewById(R.id.negativeButton).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(3, Utils.getLinkedDeviceInfo(grid, "linkedDevices").size());
        idle();

        tile(1).performLongClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.device_del).performClick();
        // Confirming removes entry 1: 空调0 and 空调2 remain, and the grid shows them plus the add
        // tile, so three items.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
        List<Map<String, String>> saved = Utils.getLinkedDeviceInfo(grid, "linkedDevices");
        assertEquals(2, saved.size());
        assertEquals("空调0", saved.get(0).get("DEVICE_NAME"));
        assertEquals("空调2", saved.get(1).get("DEVICE_NAME"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("空调2", name(1));
    }
}
