/*
 * Checks Utils helpers that run against Robolectric's application context: device-name padding and
 * unpadding, the check for disallowed characters, the saved list of linked units, and the stored
 * theme code. Robolectric gives each test a fresh application, so preferences start empty. The
 * static Config.linkedDeviceId carries over between tests, which is why it is set back to 0.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules under rename, the saved-unit list and the colour choice.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String padded(String name) {
        // Decodes the padded bytes back to text so that padding cases compare as strings.
        return new String(Utils.changeDeviceName(name), StandardCharsets.UTF_8);
    }

    @Test
    public void namePaddingRoundTrip() {
        // 1, 2, 3 bytes pad to 4 and 7 bytes to 8 with spaces; reading back strips them.
        String[][] cases = {{"A", "A   "}, {"AB", "AB  "}, {"空", "空 "}, {"空调A", "空调A "}, {"A B", "A B "}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], padded(c[0]));
            assertEquals(c[0], Utils.checkDeviceName(c[1]));
        }
        // Other lengths pass both ways unchanged.
        for (String name : new String[]{"ABCD", "空调", "空调AB", "ABCDEFGHI"}) {
            // ABCD is 4 bytes, 空调 6, 空调AB 8 and ABCDEFGHI 9, so none of them is padded.
            assertArrayEquals(name, name.getBytes(StandardCharsets.UTF_8), Utils.changeDeviceName(name));
            assertEquals(name, Utils.checkDeviceName(name));
        }
        // A 4- or 8-byte name that ends in a space loses only the trailing spaces.
        assertEquals("AB C", Utils.checkDeviceName("AB C"));
        // 空调 plus two spaces is 6 + 2 = 8 bytes, so both spaces are removed.
        assertEquals("空调", Utils.checkDeviceName("空调  "));
    }

    @Test
    public void forbiddenCharacters() {
        // Letters, Chinese, a digit, hyphen, underscore and space all pass, and the empty string
        // has nothing to flag.
        assertFalse(Utils.isConSpeCharacters("客厅空调-1_b C"));
        assertFalse(Utils.isConSpeCharacters(""));
        assertTrue(Utils.isConSpeCharacters("a@b"));
        assertTrue(Utils.isConSpeCharacters("空调！"));
        // The full-width ！ and the ASCII dot are both caught.
        assertTrue(Utils.isConSpeCharacters("空调."));
    }

    private static Map<String, String> unit(String name, String address) {
        Map<String, String> m = new HashMap<>();
        m.put("DEVICE_NAME", name);
        m.put("DEVICE_ADDRESS", address);
        return m;
    }

    @Test
    public void savedUnitList() {
        // A key with nothing saved yields an empty list, not null.
        assertTrue(Utils.getLinkedDeviceInfo(context, "linkedDevices").isEmpty());
        List<Map<String, String>> units = new ArrayList<>();
        units.add(unit("客厅", "C8:2E:47:00:00:01"));
        // This name is saved padded as "卧 " and read back without the space.
        units.add(unit(padded("卧"), "C8:2E:47:00:00:02"));
        Utils.saveLinkedDeviceInfo(context, "linkedDevices", units);

        List<Map<String, String>> read = Utils.getLinkedDeviceInfo(context, "linkedDevices");
        assertEquals(2, read.size());
        assertEquals("C8:2E:47:00:00:01", read.get(0).get("DEVICE_ADDRESS"));
        assertEquals("卧", read.get(1).get("DEVICE_NAME"));
        // Lookup matches on DEVICE_ADDRESS.
        assertTrue(Utils.isContainDevice(read, "C8:2E:47:00:00:02"));
        assertFalse(Utils.isContainDevice(read, "C8:2E:47:00:00:03"));

        // The unit's new name goes to the entry at Config.linkedDeviceId only.
        Config.linkedDeviceId = 1;
        Utils.updateLinkedDeviceName(context, "书房");
        read = Utils.getLinkedDeviceInfo(context, "linkedDevices");
        assertEquals("客厅", read.get(0).get("DEVICE_NAME"));
        assertEquals("书房", read.get(1).get("DEVICE_NAME"));
        assertEquals("C8:2E:47:00:00:02", read.get(1).get("DEVICE_ADDRESS"));
        // Index 2 is past the two entries, so the saved list stays equal to the one read before.
        Config.linkedDeviceId = 2;
        Utils.updateLinkedDeviceName(context, "餐厅");
        assertEquals(read, Utils.getLinkedDeviceInfo(context, "linkedDevices"));
        // Config is static, so the id is set back to 0 for the tests that follow.
        Config.linkedDeviceId = 0;
    }

    @Test
    public void themeCodeOfEachColourTile() {
        // Before any save the code is "3", the same code tile 0 stores.
        assertEquals("3", Utils.getSelectedTheme(context));
        String[] codes = {"3", "0", "4", "1", "2"};
        for (int tile = 0; tile < codes.length; tile++) {
            Utils.saveSelectedTheme(context, tile);
            assertEquals(codes[tile], Utils.getSelectedTheme(context));
        }
        // Tile 5 is past the five codes and leaves "2", the code tile 4 stored.
        Utils.saveSelectedTheme(context, 5);
        assertEquals("2", Utils.getSelectedTheme(context));
    }
}
