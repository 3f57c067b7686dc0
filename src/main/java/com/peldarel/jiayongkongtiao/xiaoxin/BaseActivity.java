/*
 * Base screen for the BLE app. Each instance tracks itself in ActivitiesManager and registers a
 * broadcast receiver in onCreate for the service's GATT actions and Bluetooth state changes,
 * dropping it in onDestroy. Each broadcast first reaches the GattUpdateReceiver hook, then
 * GattConnectAuto3s. GattConnectAuto3s records the connection state in Config and, after a
 * disconnect, schedules one delayed reconnect through baseHandler. The reconnect targets the
 * stored linked device at index Config.linkedDeviceId, so that index must be set before a
 * disconnect arrives.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

public class BaseActivity extends AppCompatActivity {

    public Dialog openBleDialog;

    /**
     * Copy of the application's static service reference, refreshed in onCreate and onResume; null
     * until the application's service binding completes.
     */
    public BluetoothLeService mBluetoothLeService;
    public Handler baseHandler = new Handler();
    /**
     * Runs once per post and does not repost itself, so a further attempt happens only when
     * another disconnect broadcast schedules it. With two stored devices and linkedDeviceId 1 the
     * size check passes and it connects to entry 1; with linkedDeviceId 2 the attempt is skipped.
     */
    public Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if(!Config.isConnected){
                Log.d("BaseActivity", "connectRunnable 每隔3秒钟进行主动连接");
                if(Utils.getLinkedDeviceInfo(BaseActivity.this,"linkedDevices").size()> Config.linkedDeviceId

                        ){
                    if (BaseApplication.getInstance().mBluetoothLeService != null) {

                        BaseApplication.getInstance().mBluetoothLeService.connect(BaseActivity.this, Utils.getLinkedDeviceInfo(BaseActivity.this,"linkedDevices").get(Config.linkedDeviceId).get("DEVICE_ADDRESS"));
                    }
                    baseHandler.removeCallbacks(connectRunnable);
                }
            }
        }
    };
    /**
     * Disconnects only while Config.isConnected is false, then clears any pending post of itself;
     * like connectRunnable, it does not reschedule.
     */
    public Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if(!Config.isConnected){
                Log.d("BaseActivity", "disconnectRunnable 每隔1秒钟进行主动断开");
                if (BaseApplication.getInstance().mBluetoothLeService != null) {
                    BaseApplication.getInstance().mBluetoothLeService.disconnect();
                }
                baseHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        ActivitiesManager.getInstance().addActivity(this);
        mBluetoothLeService = BaseApplication.mBluetoothLeService;
        //判断是否打开蓝牙
        openBleDialog = Utils.showOpenBleDialog(this);
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active while the
        // activity is stopped, not only while it is visible.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    protected void onResume() {
        mBluetoothLeService = BaseApplication.mBluetoothLeService;

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattUpdateReceiver);
        // Cancels a pending reconnect so it cannot fire after this activity is gone.
        baseHandler.removeCallbacks(connectRunnable);
        ActivitiesManager.getInstance().moveActivity(this);
    }

    /**
     * The subclass hook sees each intent before GattConnectAuto3s updates Config, so inside
     * GattUpdateReceiver Config.isConnected still holds the previous state.
     */
    public BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            GattUpdateReceiver(intent);
            GattConnectAuto3s(intent);

        }
    };

    /**
     * Empty hook for subclasses; it receives every action in the filter, including the data and
     * ack actions that the base class ignores.
     */
    public void GattUpdateReceiver(Intent intent){
    }

    public void GattConnectAuto3s(Intent intent){
        Log.d("BaseActivity", "GattConnectAuto3s");
        final String action = intent.getAction();
        if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
            Config.isConnected=true;
            baseHandler.removeCallbacks(connectRunnable);
        } else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d("BaseActivity", "ACTION_GATT_DISCONNECTED");
            Config.isConnected=false;
            // Removing before posting keeps at most one reconnect pending, so a burst of
            // disconnect broadcasts still yields a single attempt after CONNECT_AFTER_TIME.
            baseHandler.removeCallbacks(connectRunnable);
            baseHandler.postDelayed(connectRunnable, Constants.CONNECT_AFTER_TIME);

        } else if ("com.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Config.isDiscovered=true;
            baseHandler.removeCallbacks(connectRunnable);
        }
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.ble.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.ble.EXTRA_ACK");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Requires the application's service to be bound; the field is null before onServiceConnected
     * and again after onServiceDisconnected.
     */
    public void disConnect(){
        BaseApplication.getInstance().mBluetoothLeService.disconnect();

    }

}
