/*
 * Scans for Bluetooth LE devices for a fixed period and reports only those whose advertising data
 * carries Constants.PELDAREL_FLAG. Callers first call setContext with an Activity, which builds
 * the device list and looks up the adapter, and setBTUtilListener, because starting and stopping a
 * scan call the listener directly. scanLeDevice(true) clears the list, starts the platform scan
 * and posts scanRunnable to stop it after SCAN_PERIOD. Each scan result is moved to the UI thread,
 * filtered by parseAdvData and appended to listDevice, which is then handed to the listener.
 * getInstance offers one shared, lazily created instance.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BleUtil {
    
    /**
     * Scan length in milliseconds: 10000 gives a ten-second scan before scanRunnable stops it.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final String TAG = "BleUtil";

    private List<BluetoothDevice> listDevice;
    private BluetoothManager manager;
    private BluetoothAdapter mBtAdapter;
    private static BleUtil mInstance;
    private Context mContext;
    private BluetoothGatt mGatt;
    /**
     * Set true by startScan and false on every stop path, so callers can read whether a scan is
     * under way.
     */
    public boolean mScanning;
    private BTUtilListener mListener;
 
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A device is reported many times during one scan, so this skips devices
                    // already in the list, as compared by BluetoothDevice.equals.
                    if (!listDevice.contains(device)) {
                         /*这里解析广播包，如果看到广播包是Daikinchina的设备就是待连接的设备*/
                        StringBuilder sb = new StringBuilder(scanRecord.length);
                        for (byte byteChar : scanRecord) {
                            sb.append(String.format("%02X ", byteChar));
                        }
                        if (Config.DEBUG_FLAG_D) Log.d(TAG, "scanRecord:" + sb.toString());
                        // Only devices whose advertising data carries PELDAREL_FLAG are kept. The
                        // listener receives the same list instance every time, not a copy.
                        if (parseAdvData(scanRecord)) {
                            listDevice.add(device);
                            mListener.onLeScanDevices(listDevice);
                            if (Config.DEBUG_FLAG_D) Log.d(TAG, "device:" + device.toString());
                        }
                    }
                }
            });
        }
    };

    public static BleUtil getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (mInstance == null) {
            mInstance = new BleUtil();
        }
        return mInstance;
    }

    public BleUtil() {

    }

    public void setContext(Context context) {
        this.mContext = context;
        init();
    }

    public void init() {

        // Replaces the list with an empty one, so calling init again drops every device found so
        // far.
        this.listDevice = new ArrayList<BluetoothDevice>();
        // Without BLE support this shows a toast and finishes the Activity, but it still goes on
        // to look up the adapter. mBtAdapter stays unset when no BluetoothManager is returned.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Utils.showToast(mContext, R.string.toast_ble_un_support);
            ((Activity)mContext).finish();
        }

        manager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBtAdapter = manager.getAdapter();
        }

        
    }
    public boolean isBtAdapterEnable() {
        // Requires init to have found an adapter first.
        return mBtAdapter.isEnabled();
    }

    /**
     * Walks AD structures laid out as [length][type][data]; length counts the type byte. Returns
     * true at the first 0xFF structure whose data equals PELDAREL_FLAG. Example: 0C FF followed by
     * the 11 ASCII bytes of "DAIKINCHINA", where 0x0C = 1 type byte + 11 characters.
     */
    private boolean parseAdvData(byte[] advData) {
        boolean checkFlag = false;
        // Byte order has no effect here, since only single bytes are read.
        ByteBuffer buffer = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);
        // More than two bytes must remain: a length byte, a type byte and at least one more.
        // Shorter tails are ignored.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            // A zero length marks the padding that fills the rest of the record.
            if (length == 0x00) break;
            // length is a signed byte, so values above 127 read as negative and end parsing. A
            // length that runs past the end also stops parsing, which keeps the array copies below
            // in bounds.
            if (length < 0 || length > buffer.remaining()) break;

            // The absolute get peeks at the type without moving the position, so the position
            // stays on the type byte and length covers both the type and the data.
            byte type = buffer.get(buffer.position());
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "    buffer.position() :" +buffer.position());
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "    length :" +length);
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "    type :" +type);

            switch (type) {
                case 0x09:
                    byte[] sb1 = new byte[length];
                    // Reads type plus data, then rewinds, so the shared advance at the bottom of
                    // the loop skips this structure exactly once. sbEnd1 drops the type byte.
                    buffer.get(sb1, 0, length);
                    byte[] sbEnd1 = new byte[length-1];
                    buffer.position(buffer.position() - length);
                    System.arraycopy(sb1, 1, sbEnd1, 0, length-1);
                    String localName = new String(sbEnd1);
                    if (Config.DEBUG_FLAG_D) Log.d(TAG, "String localName:" + localName);
                    break;
                case (byte) 0xFF: // 自定义区分标识
                    byte[] sb = new byte[length];
                    buffer.get(sb, 0, length);
                    buffer.position(buffer.position() - length);
                    byte[] sbEnd = new byte[length-1];
                    System.arraycopy(sb, 1, sbEnd, 0, length-1);
                    // The string is built with the platform default charset. The comparison below
                    // is exact and case-sensitive, so any extra or different byte fails the match.
                    String flagStr = new String(sbEnd);
                    if (Config.DEBUG_FLAG_D) Log.d(TAG, "String 11111区分:" + new String(sbEnd));
                    if (Constants.PELDAREL_FLAG.equals(flagStr)) {
                        checkFlag = true;
                        return checkFlag;
                    }
                    break;
                default:
                    //Skip this AD type
                    break;
            }
            // This is always true at this point, because lengths of zero or less broke out above.
            // It moves past the type and data to the next length byte.
            if (length > 0 ) {
                buffer.position(buffer.position() + length);
            }
        }
        return checkFlag;
    }

    /**
     * Bound to the Looper of the thread that constructs BleUtil, and scanRunnable runs there. That
     * thread must have a Looper.
     */
    private Handler mHandler = new Handler();

    public void scanLeDevice(final boolean enable) {
        // Cancels any pending timed stop, so a repeated start gets a full SCAN_PERIOD and is not
        // cut short by an earlier timer.
        mHandler.removeCallbacks(scanRunnable);
        // When the adapter is off, a request to start falls through to the stop branch, so the
        // listener gets onLeScanStop instead of onLeScanStart.
        if (enable && isBtAdapterEnable()) {
            mHandler.postDelayed(scanRunnable, SCAN_PERIOD);
            startScan();
        } else {
            mScanning = false;
            stopScan();
        }
       
    }

    private Runnable scanRunnable = new Runnable() {

        @Override
        public void run() {
            mScanning = false;
            stopScan();
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "run: stop");
        }
        
    };

    private void startScan() {
        // The listener was handed this same list instance, so its copy from an earlier scan is
        // emptied too.
        listDevice.clear();
        mScanning = true;
        mBtAdapter.startLeScan(mLeScanCallback);
        mListener.onLeScanStart();
    }

    private void stopScan() {
        mScanning = false;
        mBtAdapter.stopLeScan(mLeScanCallback);
        mListener.onLeScanStop();
    }

    public interface BTUtilListener {
        /**
         * Called on the UI thread with the shared, growing list each time a new matching device is
         * added.
         */
        void onLeScanDevices(List<BluetoothDevice> listDevice);
        void onLeScanStart();
        void onLeScanStop();
    }

    public void setBTUtilListener(BTUtilListener mListener) {
        this.mListener = mListener;
    }

}
