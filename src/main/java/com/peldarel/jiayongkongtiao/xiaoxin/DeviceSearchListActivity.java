/*
 * Lists Bluetooth LE devices found by scanning and pairs with the one the user taps. Scan results
 * flow from BleUtil through mBTUtilListener into the adapter. A tap stops scanning, arms
 * runnableTimeout and asks mBluetoothLeService to connect. Broadcasts then arrive in
 * GattUpdateReceiver: services discovered starts the runnable loop that writes the pairing command
 * each second, and a "0xAF" ACK saves the device and moves on to DeviceLinkedListActivity.
 * Disconnects and timeouts both end in popupDialog, and the static Config.isConnected flag plus
 * the two handler callbacks are the state these paths share.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peldarel.jiayongkongtiao.xiaoxin.adapter.DeviceListAdapter;
import com.peldarel.jiayongkongtiao.xiaoxin.protocol.SendDataInit;
import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.BleUtil;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.CustomDialog;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSearchListActivity extends BaseActivity {

    private static final String TAG = "DeviceSearchList";

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    private CustomTextView mToolbarTitleText;
    private CustomTextView mToolbarScanText;
    private RelativeLayout mToolbarScanRL;
    private BleUtil bleUtil;
    private DeviceListAdapter mLeDeviceListAdapter;
    /**
     * True from onCreate until the first invalidateMenu call that finds scanning idle, so that
     * first idle state shows no empty-list toast.
     */
    private boolean createFlg;
    private Dialog loadDialog;

    /**
     * Device last tapped in the list. The services-discovered toast reads it, the ACK branch saves
     * it, and popupDialog shows the failure dialog only when it is non-null.
     */
    private BluetoothDevice connectedDevice = null;
    /**
     * Connection-failure dialog built by popupDialog; onResume dismisses it and drops the
     * connection.
     */
    private CustomDialog dialog = null;
    private SharedPreferences sp;
    private CustomDialog customDialog;
    private CustomDialog.Builder dialogBuilder;
    private String preActivity = "";
    /**
     * Set on the first pause and never cleared here, so after any pause invalidateMenu stops
     * showing the empty-list toast.
     */
    private boolean hasPause = false;

    /**
     * Queues runnable and runnableTimeout; both are removed on pause, on disconnect and when the
     * ACK arrives.
     */
    private Handler mHandler = new Handler();
    /**
     * Number of pairing writes sent since the last service discovery; runnable stops once it
     * reaches 10.
     */
    private int pairCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setSelectedTheme(this);

        setContentView(R.layout.activity_device_search_list);

        Intent preIntent = getIntent();
        Bundle preBundle = preIntent.getExtras();
        // preActivity stays "" when the extra is absent, and initToolbar compares it to decide
        // whether to show a back icon.
        if(preBundle != null && preBundle.containsKey("preActivity")) {
            preActivity = preIntent.getStringExtra("preActivity");
        }

        // The listener is registered before any scan starts so that the first results reach the
        // adapter.
        bleUtil = BleUtil.getInstance();
        bleUtil.setContext(this);
        bleUtil.setBTUtilListener(mBTUtilListener);
        // On API 23 and later location is a runtime permission; when coarse location is missing,
        // both coarse and fine are requested with request code 1.
        if (VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
        // Set before initToolbar and initView, so the invalidateMenu call at the end of onCreate
        // consumes it without toasting.
        createFlg = true;
        initToolbar();
        initView();

        // The same preferences file holds the "hasAgreeRuler" licence flag that onResume checks.
        sp = getSharedPreferences("peldarel_sharepreference", MODE_PRIVATE);

        loadDialog = Utils.createLoadingDialog(this, null);

        if(!bleUtil.isBtAdapterEnable() && !openBleDialog.isShowing()) {
            openBleDialog.show();
        }

        // Runs after the views exist, because it toggles mToolbarScanText and mToolbarScanRL.
        invalidateMenu();
    }

    @Override
    public void GattConnectAuto3s(Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }

        if(null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            mBluetoothLeService.disconnect();
        }

        // Defaults to true, so a missing key counts as agreed; only a stored false brings up the
        // licence dialog.
        boolean hasAgree = sp.getBoolean("hasAgreeRuler", true);
        if(!hasAgree) {
            // Shows the licence only when it is not already showing, so repeated resumes don't
            // stack dialogs.
            if(customDialog == null
                    || (customDialog != null && !customDialog.isShowing())) {
                showLicenceInfo();
            }

        } else {
            if(bleUtil.isBtAdapterEnable()) {
                bleUtil.scanLeDevice(true);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        hasPause = true;

        bleUtil.scanLeDevice(false);

        mHandler.removeCallbacks(runnableTimeout);
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);
        final String action = intent.getAction();

        if(action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            if(loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            // Defaults to 0 when the extra is absent; that value matches no case below, so nothing
            // happens.
            final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch(btState) {
                case BluetoothAdapter.STATE_ON:
                    mLeDeviceListAdapter.setBleEnable(true);
                    // Restarts scanning once the adapter is fully on, then refreshes the toolbar
                    // to show the progress view.
                    bleUtil.scanLeDevice(true);
                    invalidateMenu();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    bleUtil.scanLeDevice(false);
                    mLeDeviceListAdapter.setBleEnable(false);
                    if(!openBleDialog.isShowing()) {
                        // A fresh dialog is built each time the adapter turns off, replacing the
                        // earlier instance.
                        openBleDialog = Utils.showOpenBleDialog(this);
                        openBleDialog.show();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    if(openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }
                    break;
            }
        }
        if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
            // write() and runnable both read this static flag. The timeout is cancelled because
            // the link exists now, but pairing waits for service discovery.
            Config.isConnected = true;
            mHandler.removeCallbacks(runnableTimeout);

            if(Config.DEBUG_FLAG_D) Log.d(TAG, "BluetoothLeService.ACTION_GATT_CONNECTED");
        } else if ("com.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            if(Config.DEBUG_FLAG_D) Log.d(TAG, "BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");

            if(connectedDevice != null) Utils.showToast(this, R.string.paired_start_toast);

            // The first run is posted rather than called directly. When this runs on the handler's
            // thread, the pairCount reset below happens before that first run.
            mHandler.post(runnable);

            pairCount = 0;

        } else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
            if(Config.DEBUG_FLAG_D) Log.d(TAG, "BluetoothLeService.ACTION_GATT_DISCONNECTED");

            if(loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }


            // Must be cleared before popupDialog, which shows the failure dialog only while not
            // connected.
            Config.isConnected = false;

            mHandler.removeCallbacks(runnableTimeout);
            mHandler.removeCallbacks(runnable);

            popupDialog();

        } else if ("com.ble.ACTION_DATA_AVAILABLE".equals(action)) {
            // Only this ACK value ends pairing: it stops the write loop and the timeout, stores
            // the device and leaves this screen.
            if("0xAF".equals(intent.getStringExtra("com.ble.EXTRA_ACK"))) {

                if(Config.DEBUG_FLAG_D) Log.d(TAG, "0xAF");

                if(loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }

                mHandler.removeCallbacks(runnable);
                mHandler.removeCallbacks(runnableTimeout);
                addSharedPreferences(connectedDevice);

                Utils.showToast(this, R.string.paired_success_toast);

                gotoLinkedActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mBluetoothLeService != null) {
            if(Config.DEBUG_FLAG_D) Log.d(TAG, "蓝牙服务不为空，手动断开！");
            mBluetoothLeService.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles a tapped device. Scanning stops first; nothing more happens when the adapter is off
     * or mBluetoothLeService is null. Otherwise the loading dialog appears, the device is
     * remembered, the timeout is armed and the connect starts.
     */
    private DeviceListAdapter.onItemClickListener mListener = new DeviceListAdapter.onItemClickListener() {
        @Override
        public void onItemClick(BluetoothDevice device) {
            bleUtil.scanLeDevice(false);
            if(bleUtil.isBtAdapterEnable()) {

                if(Config.DEBUG_FLAG_D) Log.d(TAG, "mBluetoothLeService != null:" + (mBluetoothLeService != null));
                if(mBluetoothLeService != null) {

                    if(loadDialog != null && !loadDialog.isShowing()) {

                        loadDialog.show();

                    } else {
                        loadDialog = Utils.createLoadingDialog(DeviceSearchListActivity
                                .this, null);
                    }
                    // Set before connecting so that the broadcasts and popupDialog refer to this
                    // device.
                    connectedDevice = device;
                    // If no GATT-connected broadcast cancels it first, runnableTimeout shows the
                    // failure dialog and disconnects.
                    mHandler.postDelayed(runnableTimeout, Constants.CONNECT_TIME_OUT);
                    mBluetoothLeService.connect(DeviceSearchListActivity.this, device
                            .getAddress());
                }
            }
        }
    };

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.index_recycler_view);
        //设置布局管理器
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built with mListener, so row taps enter the connect flow above.
        mLeDeviceListAdapter = new DeviceListAdapter(this, mListener, Constants.DEVICE_TYPE_SCANNED);
        mRecyclerView.setAdapter(mLeDeviceListAdapter);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(com.peldarel.jiayongkongtiao.xiaoxin.R
                .id.tool_bar);
        mToolbar.setTitle("");
        // Only a screen opened from DeviceLinkedListActivity gets a back icon;
        // onOptionsItemSelected maps that home button to back.
        if(preActivity.equals("DeviceLinkedListActivity"))
            mToolbar.setNavigationIcon(R.drawable.back_icon);

        mToolbarTitleText = (CustomTextView) findViewById(R.id.toolbar_title_text);
        mToolbarTitleText.setText(R.string.toolbar_title_device);

        mToolbarScanText = (CustomTextView) findViewById(R.id.toolbar_right_text);
        mToolbarScanText.setText(R.string.menu_scan);
        // When Bluetooth is on, a tap repeats the permission check from onCreate and starts a
        // scan. When it is off, the tap prompts the user to enable Bluetooth.
        mToolbarScanText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(bleUtil.isBtAdapterEnable()) {

                    if (VERSION.SDK_INT >= VERSION_CODES.M) {
                        Log.d(TAG, "检测权限是否被开启"
                                + checkSelfPermission(
                                Manifest.permission.ACCESS_COARSE_LOCATION));
                        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission
                                            .ACCESS_COARSE_LOCATION},
                                    1);
                            requestPermissions(new String[]{Manifest.permission
                                            .ACCESS_FINE_LOCATION},
                                    1);
                        }
                    }
                    bleUtil.scanLeDevice(true);
                    invalidateMenu();
                } else {
                    if(!openBleDialog.isShowing()) {
                        openBleDialog.show();
                    }
                }
            }

        });

        // Progress view that invalidateMenu swaps with the scan text while a scan runs.
        mToolbarScanRL = (RelativeLayout) findViewById(R.id.refresh_progress);

        setSupportActionBar(mToolbar);
    }

    /**
     * Shows the scan text when idle or when Bluetooth is off, and the progress view while
     * bleUtil.mScanning is true. Example: onCreate calls it with createFlg true, so there is no
     * toast and the flag is cleared. A later scan stop before any pause calls showEmptyToast.
     */
    public void invalidateMenu() {
        if (bleUtil.isBtAdapterEnable()) {
            if (!bleUtil.mScanning) { // Not ranging
                if(!hasPause && !createFlg) {
                    mLeDeviceListAdapter.showEmptyToast();
                }
                createFlg = false;
                mToolbarScanText.setVisibility(View.VISIBLE);
                mToolbarScanRL.setVisibility(View.GONE);
            } else { // Ranging
                mToolbarScanText.setVisibility(View.GONE);
                mToolbarScanRL.setVisibility(View.VISIBLE);
            }
        } else { // No bluetooth
            mToolbarScanText.setVisibility(View.VISIBLE);
            mToolbarScanRL.setVisibility(View.GONE);
        }
    }

    /**
     * Scan start and stop only refresh the toolbar; each batch of found devices is passed to the
     * adapter first, then the toolbar is refreshed.
     */
    private BleUtil.BTUtilListener mBTUtilListener = new BleUtil.BTUtilListener() {
        @Override
        public void onLeScanStart() {
            invalidateMenu();
        }

        @Override
        public void onLeScanStop() {
            invalidateMenu();
        }

        @Override
        public void onLeScanDevices(List<BluetoothDevice> listDevice) {
            mLeDeviceListAdapter.addDevice(listDevice);
            invalidateMenu();
        }
    };

    /**
     * Shows license.html from the app assets in a WebView dialog. Agreeing stores true and starts
     * scanning, or prompts for Bluetooth if it is off. Disagreeing stores false and ends the
     * process, so the next onResume shows the dialog again.
     */
    private void showLicenceInfo() {
        final SharedPreferences sp = getSharedPreferences("peldarel_sharepreference",
                MODE_PRIVATE);
        dialogBuilder = new CustomDialog.Builder(this, 0);
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/license.html");
        customDialog = dialogBuilder
                .setContentView(webView).setPositiveButton(getResources()
                        .getString(R
                        .string.dialog_agree), new DialogInterface
                        .OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // commit writes synchronously, so the flag is saved before scanning
                        // begins.
                        sp.edit().putBoolean("hasAgreeRuler", true).commit();
                        if(bleUtil.isBtAdapterEnable()) {
                            bleUtil.scanLeDevice(true);
                        } else {
                            if(!openBleDialog.isShowing()) {
                                openBleDialog = Utils.showOpenBleDialog(DeviceSearchListActivity
                                        .this);
                                openBleDialog.show();
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R
                .string.dialog_disagree), new DialogInterface
                .OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sp.edit().putBoolean("hasAgreeRuler", false).commit();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create();

        WindowManager windowManager = getWindowManager();
        Window dialogWindow = customDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes 80% of the display height; for example, a 1920 px display gives 1536
        // px.
        lp.height = (int) (display.getHeight() * 0.80);
        dialogWindow.setAttributes(lp);

        customDialog.show();
    }

    /**
     * Leaves for the linked-device list only while the adapter is enabled; otherwise the user
     * stays here. CLEAR_TOP drops activities above an existing DeviceLinkedListActivity, and
     * finish removes this screen.
     */
    private void gotoLinkedActivity() {
        if(Config.DEBUG_FLAG_D) Log.d(TAG, "test");
        if(bleUtil.isBtAdapterEnable()) {
            Intent intent = new Intent(this, DeviceLinkedListActivity.class);
            intent.putExtra("preActivity", "DeviceSearchListActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Appends a map of DEVICE_NAME and DEVICE_ADDRESS to the stored "linkedDevices" list, unless
     * Utils.isContainDevice finds that address already there. An empty name, or the literal
     * "null", becomes a fixed placeholder. Example: with nothing stored, a new one-entry list is
     * saved.
     */
    private void addSharedPreferences(BluetoothDevice mCurDevice) {
        List<Map<String, String>> datas = Utils.getLinkedDeviceInfo(this, "linkedDevices");
        if(datas == null || datas.size() == 0) {
            if(datas == null) {
                datas = new ArrayList<>();
            }
            Map<String, String> oneLinkedDevice = new HashMap<>();
            if(TextUtils.isEmpty(mCurDevice.getName()) || "null".equals(mCurDevice.getName())) {
                oneLinkedDevice.put("DEVICE_NAME", "未命名");
            } else {
                oneLinkedDevice.put("DEVICE_NAME", mCurDevice.getName());
            }
            oneLinkedDevice.put("DEVICE_ADDRESS", mCurDevice.getAddress());
            datas.add(oneLinkedDevice);
            Utils.saveLinkedDeviceInfo(this, "linkedDevices", datas);
        } else if(!Utils.isContainDevice(datas, mCurDevice.getAddress())) {
            Map<String, String> map = new HashMap<>();
            if(TextUtils.isEmpty(mCurDevice.getName()) || "null".equals(mCurDevice.getName())) {
                map.put("DEVICE_NAME", "未命名");
            } else {
                map.put("DEVICE_NAME", mCurDevice.getName());
            }
            map.put("DEVICE_ADDRESS", mCurDevice.getAddress());
            datas.add(map);

            Utils.saveLinkedDeviceInfo(this, "linkedDevices", datas);
        }
    }

    /**
     * Refuses with a toast while disconnected and the adapter is on, and only logs when
     * characteristicControl is null. Otherwise it sets the value and writes it, then enables
     * notification and issues a read when those property bits are set.
     */
    private void write(byte[] values) {

        if (!Config.isConnected
                && mBluetoothLeService.bluetoothAdapterIsEnabled()) {
            if(Config.DEBUG_FLAG_D) Log.d(TAG, "DeviceControlActivity write 连接断开，设定失败！");
            Utils.showToast(this, R.string.set_failed_toast);
            return;
        }

        if (BluetoothLeService.characteristicControl == null) {
            if(Config.DEBUG_FLAG_D) Log.d(TAG, "蓝牙服务为空");
        } else {
            int charaProp = BluetoothLeService.characteristicControl
                    .getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                BluetoothLeService.characteristicControl
                        .setValue(values);
                mBluetoothLeService
                        .writeCharacteristic(BluetoothLeService.characteristicControl);

            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(
                        BluetoothLeService.characteristicControl, true);
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                mBluetoothLeService
                        .readCharacteristic(BluetoothLeService.characteristicControl);
            }
        }
    }

    /**
     * Shared by the disconnect broadcast and runnableTimeout. The failure dialog appears only when
     * the link is down, the service exists, the adapter is on, no failure dialog is showing and a
     * device has been tapped.
     */
    private void popupDialog() {

        if(loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }

        if(!Config.isConnected && mBluetoothLeService != null &&
                mBluetoothLeService.bluetoothAdapterIsEnabled()) {

            if (null == dialog || !dialog.isShowing()) {
                if(connectedDevice != null) {

                    dialog = new CustomDialog.Builder(this, 1)
                                .setMessage(getResources().getString(R
                                .string.dialog_connect_fail), true).setNegativeButton
                                (getResources().getString(R.string
                                .dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                    dialog.show();

                    mHandler.removeCallbacks(runnableTimeout);
                    // If this produces another disconnect broadcast, the isShowing check above
                    // keeps a second dialog from opening.
                    mBluetoothLeService.disconnect();
                }
            }
        }
    }

    /**
     * Pairing loop. Each run while connected and discovered sends one command and reschedules
     * itself one second later. Example: runs one to ten raise pairCount from 0 to 10, and the
     * eleventh run stops the loop, cancels the timeout and resets the count. If either flag is
     * false, the run does nothing and is not rescheduled.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if(Config.DEBUG_FLAG_D) Log.d(TAG, "postDelayed():pairCount" + pairCount);
            if (pairCount >= 10) {
                mHandler.removeCallbacks(this);
                mHandler.removeCallbacks(runnableTimeout);
                pairCount = 0;

            } else if (Config.isConnected && Config.isDiscovered) {
                pairCount++;
                //发送蓝牙配对指令
                write(SendDataInit.initSendDataTypeBF());
                mHandler.postDelayed(this, 1000L);
                if(Config.DEBUG_FLAG_D) Log.d(TAG, "postDelayed(oneSecendRun, 1000);");
            }
        }
    };

    /**
     * Armed at each tap with Constants.CONNECT_TIME_OUT; when it fires, it goes through the same
     * failure path as a disconnect.
     */
    Runnable runnableTimeout = new Runnable() {
        @Override
        public void run() {
            popupDialog();

        }
    };

}
