/*
 * Stand-in for the air-conditioning unit's Bluetooth LE side: the peripheral the app scans for
 * (advertising the maker flag and its name), connects to (service 000000ff with characteristic
 * 0000ff01 for frames, service 000000ee with 0000ee01 for the name) and talks to. It runs on
 * Robolectric's Bluetooth shadows, keeps the unit's state from the frames the app writes and
 * answers each frame from that state on 0000ff01, in the frames the app's protocol package reads.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class AirConditionerUnit {

    private static final UUID SERVICE_CONTROL = UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb");
    private static final UUID CHAR_CONTROL = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_RENAME = UUID.fromString("000000ee-0000-1000-8000-00805f9b34fb");
    private static final UUID CHAR_RENAME = UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final long CONNECT_MS = 100;

    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService controlService;
    private final BluetoothGattService renameService;
    private final BluetoothGattCharacteristic control;

    // The unit's state.
    private byte[] nameBytes;
    private final byte[] airDetails = {
            0x30,       // off, cool
            52, 40, 50, // cool 26.0, heat 20.0, auto 25.0 °C
            0x01,       // fan auto
            0x00,       // no functions
            (byte) 0xFF, (byte) 0xFF}; // no indoor / outdoor reading
    private byte[] nightStop = filled(4);
    private final Map<Integer, byte[]> lists = new HashMap<>();
    private int fault;

    // The link.
    private final List<byte[]> writes = new ArrayList<>();
    private BluetoothGatt gatt;
    private boolean connected;

    public AirConditionerUnit(String address, String name) {
        this.address = address;
        this.nameBytes = name.getBytes(StandardCharsets.UTF_8);
        lists.put(0xA3, filled(12));
        lists.put(0xA4, filled(12));
        lists.put(0xA5, filled(12));

        control = characteristic(CHAR_CONTROL);
        controlService = new BluetoothGattService(SERVICE_CONTROL, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlService.addCharacteristic(control);
        renameService = new BluetoothGattService(SERVICE_RENAME, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        renameService.addCharacteristic(characteristic(CHAR_RENAME));
    }

    /** BLE on, adapter enabled, and every GATT connect to this address reaches this unit. */
    public void powerOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Hands every registered LE scan callback this device and its scan record. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name());
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** The link drops: the app gets a disconnection. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The fault byte reported with 0xA1 after a query; 0 = no fault. */
    public void setFault(int faultByte) {
        fault = faultByte & 0xFF;
    }

    public void setRoomTemperature(double indoor, double outdoor) {
        airDetails[6] = (byte) (Math.round(indoor * 2) + 64);
        airDetails[7] = (byte) (Math.round(outdoor * 2) + 64);
    }

    public byte[] airDetails() {
        return airDetails.clone();
    }

    public byte[] nightStop() {
        return nightStop.clone();
    }

    /** The stored list answered with 0xA3 (on/off timers), 0xA4 (cool) or 0xA5 (heat). */
    public byte[] list(int command) {
        return lists.get(command).clone();
    }

    /** The name as the unit keeps it, without the space padding the app adds. */
    public String name() {
        return new String(nameBytes, StandardCharsets.UTF_8).replaceAll(" +$", "");
    }

    /** Every value the app wrote to 0000ff01 or 0000ee01 while connected, in order. */
    public List<byte[]> writes() {
        return Collections.unmodifiableList(writes);
    }

    public boolean connected() {
        return connected;
    }

    // ---- the link ----

    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(controlService);
        shadowGatt.addDiscoverableService(renameService);
        for (BluetoothGattService service : Arrays.asList(controlService, renameService)) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadowGatt.allowCharacteristicNotification(c);
            }
        }
        shadowGatt.setGattCallback(new Link(newGatt, shadowGatt.getGattCallback()));
        gatt = newGatt;
        connected = false;
        // A connection takes a moment, as on a device, and needs the phone's Bluetooth on.
        main.postDelayed(() -> {
            if (!shadowGatt.isClosed() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                shadowGatt.notifyConnection(address);
            }
        }, CONNECT_MS);
    }

    /** Sits between the shadow and the app's callback to see what the app does on the link. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback app) {
            this.linkGatt = linkGatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (linkGatt == gatt) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (linkGatt == gatt && connected) {
                take(c.getUuid(), c.getValue().clone());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }
    }

    // ---- the unit ----

    private void take(UUID characteristic, byte[] value) {
        writes.add(value);
        if (CHAR_RENAME.equals(characteristic)) {
            nameBytes = value;
            send(0xA6, nameBytes);
            return;
        }
        if (value.length < 3 || value[0] != STX || value[value.length - 1] != ETX) {
            return;
        }
        byte[] payload = Arrays.copyOfRange(value, 2, value.length - 1);
        switch (value[1] & 0xFF) {
            case 0x03: // main settings (15 bytes); the 9-byte special settings get no answer
                if (payload.length == 15) {
                    takeSettings(payload);
                    sendStatus();
                }
                break;
            case 0xB4: // query
                sendStatus();
                if (fault != 0) {
                    send(0xA1, new byte[] {(byte) fault});
                }
                break;
            case 0xB7:
                send(0xA3, lists.get(0xA3));
                break;
            case 0xB8:
                send(0xA4, lists.get(0xA4));
                break;
            case 0xB9:
                send(0xA5, lists.get(0xA5));
                break;
            case 0xB2:
                lists.put(0xA3, Arrays.copyOf(payload, 12));
                send(0xA3, lists.get(0xA3));
                break;
            case 0xB1:
                lists.put(0xA4, Arrays.copyOf(payload, 12));
                send(0xA4, lists.get(0xA4));
                break;
            case 0xB6:
                lists.put(0xA5, Arrays.copyOf(payload, 12));
                send(0xA5, lists.get(0xA5));
                break;
            case 0xB3: // night stop, FF FF FF FF = off
                nightStop = Arrays.copyOf(payload, 4);
                boolean on = !Arrays.equals(nightStop, filled(4));
                airDetails[5] = (byte) (on ? airDetails[5] | 0x40 : airDetails[5] & ~0x40);
                sendStatus();
                break;
            case 0xBF: // pairing
                send(0xAF, new byte[] {0x00});
                break;
            default: // 0xB0 clock, 0xB5, 0xBA: taken without an answer
                break;
        }
    }

    /** A main frame changes the air details as initSendDataType1_N encodes them. */
    private void takeSettings(byte[] p) {
        airDetails[0] = p[0];
        switch (p[0] & 0xF0) {
            case 0x30:
                airDetails[1] = p[1];
                break;
            case 0x40:
                airDetails[2] = p[1];
                break;
            case 0x00:
                airDetails[3] = p[1];
                break;
            default: // dry and fan modes carry no set temperature
                break;
        }
        int fan = airDetails[4] & ~0x23;
        int speed = (p[3] >> 4) & 0x0F;
        if (speed == 0x0A) {
            fan |= 0x01;
        } else if (speed == 0x0B) {
            fan |= 0x02;
        } else if (speed >= 3 && speed <= 7) {
            fan = (fan & ~0x1C) | ((speed - 3) << 2);
        }
        if ((p[3] & 0x0F) == 0x0F) {
            fan |= 0x20;
        }
        airDetails[4] = (byte) fan;

        int functions = airDetails[5] & 0x40;
        if ((p[8] & 0x01) != 0) functions |= 0x01;
        if ((p[8] & 0x20) != 0) functions |= 0x02;
        if ((p[11] & 0x02) != 0) functions |= 0x04;
        if ((p[11] & 0x04) != 0) functions |= 0x08;
        if ((p[11] & 0x80) != 0) functions |= 0x10;
        if ((p[12] & 0x01) != 0) functions |= 0x20;
        airDetails[5] = (byte) functions;
    }

    /** 0xA0: night stop (4 bytes) and air details (8 bytes). */
    private void sendStatus() {
        byte[] status = new byte[12];
        System.arraycopy(nightStop, 0, status, 0, 4);
        System.arraycopy(airDetails, 0, status, 4, 8);
        send(0xA0, status);
    }

    /** Notifies STX, command, payload, ETX on 0000ff01, later on the main looper. */
    private void send(int command, byte[] payload) {
        final byte[] frame = new byte[payload.length + 3];
        frame[0] = STX;
        frame[1] = (byte) command;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        frame[frame.length - 1] = ETX;
        final BluetoothGatt linkGatt = gatt;
        main.post(() -> {
            if (linkGatt != gatt || !connected) {
                return;
            }
            control.setValue(frame);
            shadowOf(linkGatt).getGattCallback().onCharacteristicChanged(linkGatt, control, frame);
        });
    }

    private byte[] scanRecord() {
        byte[] name = name().getBytes(StandardCharsets.UTF_8);
        byte[] flag = Constants.PELDAREL_FLAG.getBytes(StandardCharsets.US_ASCII);
        int length = 3 + 2 + name.length + 2 + flag.length;
        ByteBuffer record = ByteBuffer.allocate(Math.max(62, length));
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);                 // flags
        record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);      // complete local name
        record.put((byte) (flag.length + 1)).put((byte) 0xFF).put(flag);      // manufacturer data
        return record.array();
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(NOTIFY_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static byte[] filled(int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) 0xFF);
        return bytes;
    }
}
