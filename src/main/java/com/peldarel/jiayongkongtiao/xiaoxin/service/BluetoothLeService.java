/*
 * Connects to the unit over GATT in a fixed order. initialize fetches the adapter, and connect
 * opens the link. The connected callback starts service discovery. Discovery stores the control
 * and rename characteristics in static fields, enables notification on the control one, then sets
 * Config.isDiscovered and broadcasts. Writes and reads go straight to the single current
 * BluetoothGatt. A disconnect clears the flag and both static characteristics, so other code must
 * wait for ACTION_GATT_SERVICES_DISCOVERED before using them.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.protocol.AnalyticDataUtil;
import com.peldarel.jiayongkongtiao.xiaoxin.protocol.ProtocolConstants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;

import java.util.Arrays;
import java.util.UUID;

/**
 * The BLE link to the unit. Bound once by BaseApplication; screens reach it through
 * BaseApplication.mBluetoothLeService. Every GATT event is passed on as a "com.ble." broadcast,
 * and every frame the unit notifies is decoded into Config before ACTION_DATA_AVAILABLE goes out.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public final static String ACTION_GATT_CONNECTED = "com.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.ble.ACTION_DATA_AVAILABLE";
    /**
     * The value is the command byte as "0x" plus two uppercase hex digits; a command byte of 10
     * gives "0x0A".
     */
    public final static String EXTRA_ACK = "com.ble.EXTRA_ACK";

    //通知描述符
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //控制特征值（0000ff01）
    public static BluetoothGattCharacteristic characteristicControl;
    //改名特征值（0000ee01）
    public static BluetoothGattCharacteristic characteristicRename;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The one live link; connect replaces it, and each method below returns silently while it is
     * null.
     */
    private BluetoothGatt mBluetoothGatt;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Hands out the service object itself, which works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The callbacks may run on a binder thread; they only send broadcasts and update Config.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // The characteristics are not usable yet; discovery finishes in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only the discovered flag is kept here; the screens set Config.isConnected
                // themselves from the broadcast, and connect clears it.
                Config.isDiscovered = false;
                // Cleared so callers testing for null do not write through characteristics of a
                // link that is gone.
                characteristicControl = null;
                characteristicRename = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast and leaves isDiscovered false.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (Config.DEBUG_FLAG_D) Log.d(TAG, "onServicesDiscovered status:" + status);
                return;
            }
            // getService returns null when the unit lacks that service; both are checked below.
            BluetoothGattService controlService = gatt.getService(UUID.fromString(ProtocolConstants.UUID_SERVICE_CONTROL));
            BluetoothGattService renameService = gatt.getService(UUID.fromString(ProtocolConstants.UUID_SERVICE_RENAME));
            if (controlService != null) {
                characteristicControl = controlService.getCharacteristic(
                        UUID.fromString(ProtocolConstants.UUID_CHARACTERISTIC_CONTROL));
            }
            if (renameService != null) {
                characteristicRename = renameService.getCharacteristic(
                        UUID.fromString(ProtocolConstants.UUID_CHARACTERISTIC_RENAME));
            }
            // Both are required. If only one is found, it stays in its static field, but
            // isDiscovered stays false and nothing is broadcast.
            if (characteristicControl == null || characteristicRename == null) {
                if (Config.DEBUG_FLAG_D) Log.d(TAG, "onServicesDiscovered: characteristic not found");
                return;
            }
            // The unit answers every command on the control characteristic.
            setCharacteristicNotification(characteristicControl, true);
            // The descriptor write queued just above completes asynchronously, so this flag and
            // broadcast may come before the unit has enabled notifications.
            Config.isDiscovered = true;
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from any other characteristic are ignored.
            if (UUID.fromString(ProtocolConstants.UUID_CHARACTERISTIC_CONTROL).equals(characteristic.getUuid())) {
                analyticData(characteristic.getValue());
            }
        }
    };

    /**
     * Decodes one frame (STX, command, payload, ETX) into Config by its command byte and announces
     * it with the command as EXTRA_ACK, e.g. "0xAF".
     */
    private void analyticData(byte[] data) {
        // Frames shorter than three bytes are dropped without a broadcast.
        if (data == null || data.length < 3) {
            return;
        }
        StringBuilder sb = new StringBuilder(data.length);
        for (byte byteChar : data) {
            sb.append(String.format("%02X ", byteChar));
        }
        if (Config.DEBUG_FLAG_D) Log.d(TAG, "receivedData:" + sb.toString());

        // Strips STX, command and the trailing ETX. For a 5-byte frame, the payload is bytes 2 and
        // 3; for a 3-byte frame, it is empty.
        byte[] payload = Arrays.copyOfRange(data, 2, data.length - 1);
        switch (data[1]) {
            case ProtocolConstants.CMD_3_MAIN_NIGHT_SLEEP:
            case ProtocolConstants.CMD_3_TIMER_OPEN:
            case ProtocolConstants.CMD_3_TIME_TEMP_COOL:
            case ProtocolConstants.CMD_3_TIME_TEMP_HOT:
                // These four commands get the whole frame, not the payload.
                AnalyticDataUtil.analyticReceivedData3(data);
                break;
            case ProtocolConstants.CMD_6:
                AnalyticDataUtil.analyticReceivedData6(payload);
                break;
            case ProtocolConstants.CMD_8:
                AnalyticDataUtil.analyticReceivedData8(payload);
                break;
            case ProtocolConstants.CMD_A6:
                AnalyticDataUtil.analyticReceivedDataA6(payload);
                break;
            // Commands not listed, known or not, update nothing in Config but still produce the
            // broadcast below.
            default:
                // CMD_AF（配对应答）: only the ack
                break;
        }
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        // Masking with 0xFF yields the unsigned value, so byte -1 becomes 255 and prints as
        // "0xFF".
        intent.putExtra(EXTRA_ACK, String.format("0x%02X", data[1] & 0xFF));
        sendBroadcast(intent);
    }

    /**
     * These broadcasts carry no extras; only ACTION_DATA_AVAILABLE has EXTRA_ACK.
     */
    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Must return true before connect and the other calls do anything, since they all return
     * quietly while the adapter is null. The manager is cached, but the adapter is fetched again
     * on every call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean bluetoothAdapterIsEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Opens a new GATT link to the address; an earlier one is closed first. Config.isConnected is
     * false until the result arrives as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
     */
    public void connect(Context context, String address) {
        // No broadcast follows this early return, so the caller gets no connection event.
        if (mBluetoothAdapter == null || address == null) {
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "connect: adapter or address is null");
            return;
        }
        // Reset first, so the flag reads false for the whole attempt.
        Config.isConnected = false;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Closing the old client releases it; its callbacks stop, and only the new link reports
        // through mGattCallback.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        if (Config.DEBUG_FLAG_D) Log.d(TAG, "connect:" + address);
        // autoConnect false makes one direct attempt; its result arrives in
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Keeps the BluetoothGatt object; the resulting state change arrives through the callback,
        // and the object is closed only on the next connect.
        mBluetoothGatt.disconnect();
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The caller sets the characteristic's value first; the boolean returned here is not
        // passed back.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Turns notification on or off locally and, where the characteristic has the 00002902
     * descriptor, on the unit too.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The local switch only routes notifications to onCharacteristicChanged; the unit starts
        // sending them once the descriptor write below reaches it.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // Asynchronous; only one GATT operation runs at a time, so a write issued right after
            // may not go through.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }
}
