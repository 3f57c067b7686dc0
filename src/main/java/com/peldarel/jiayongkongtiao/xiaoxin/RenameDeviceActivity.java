/*
 * Lets the user enter a new name for the linked device and sends it over Bluetooth LE. initData
 * copies the current name from Config.DEVICE_NAME and initView shows it above an edit box. The
 * confirm button checks the new name's GB2312 byte length, then emptiness, then forbidden
 * characters. Only when Config.isConnected is true is the name turned into command bytes by
 * Utils.changeDeviceName and passed to write, which puts them on the service's rename
 * characteristic. Cancel, and any confirm that passes validation, finish with RENAME_RESULT_CODE.
 * GattUpdateReceiver keeps the shared Config.isConnected and isDiscovered flags in step with
 * adapter and GATT broadcasts.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.io.UnsupportedEncodingException;

/**
 * 重命名的界面
 */
public class RenameDeviceActivity extends BaseActivity {
    /** TAG */
    private static final String TAG = "RenameDeviceActivity";

    /**
     * Filled from Config.DEVICE_NAME by initData and shown as the current name.
     */
    private String deviceOldName = null;
    private EditText editName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_rename_device);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 写入命令
     * @param value 新名称的命令数据
     */
    private void write(byte[] value) {
        // There are three outcomes. With no service the call only logs. When not connected while
        // the adapter is on, a failure toast is shown and nothing is sent. Otherwise the bytes go
        // to characteristicRename, if the service holds one.
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "write start");
        }
        // 蓝牙服务为空
        if (mBluetoothLeService == null) {
            if (Config.DEBUG_FLAG_D)
                Log.d(TAG, "蓝牙服务为空");
        }// 蓝牙服务断开联接的状态，及蓝牙的打开状态
        else {
            // The toast needs both conditions; with the adapter off, the code falls through to the
            // write branch.
            if (!Config.isConnected && mBluetoothLeService.bluetoothAdapterIsEnabled()) {

                Utils.showToast(this, R.string.set_failed_toast);

            }

            else {

                if (Config.DEBUG_FLAG_D)
                        Log.d(TAG, "write mBluetoothLeService.characteristicRename:"
                                + mBluetoothLeService.characteristicRename);

                // With no rename characteristic on the service, nothing is sent and no message is
                // shown.
                if (mBluetoothLeService.characteristicRename != null) {
                        int charaProp = mBluetoothLeService.characteristicRename.getProperties();
                        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            if (Config.DEBUG_FLAG_D) {
                                Log.d(TAG, "write 如果该char可写:");
                            }
                            // 对蓝牙命令赋值
                            mBluetoothLeService.characteristicRename.setValue(value);

                            // 写入蓝盒的命令
                            mBluetoothLeService.writeCharacteristic(mBluetoothLeService.characteristicRename);
                        }

                        // After the write is issued, notifications are turned on when the
                        // properties read before the write include PROPERTY_NOTIFY, and a read is
                        // requested when they include PROPERTY_READ.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {

                            mBluetoothLeService.setCharacteristicNotification(mBluetoothLeService.characteristicRename,
                                    true);
                        }
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {

                            mBluetoothLeService.readCharacteristic(mBluetoothLeService.characteristicRename);
                        }
                }

            }
        }

    }

    /**
     * 获取初始化信息
     */
    private void initData() {
        deviceOldName = Config.DEVICE_NAME;
    }

    /**
     * view初始化
     */
    private void initView() {
        // 添加ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        title.setText(getString(R.string.rename_device_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);

        Button cancelBtn = (Button) findViewById(R.id.rename_device_cancel_button);
        Button confirmBtn = (Button) findViewById(R.id.rename_device_confirm_button);
        // 当前名称
        CustomTextView oldNameText = (CustomTextView) findViewById(R.id.rename_device_old_name_tx);
        oldNameText.setText(deviceOldName);
        // 编辑框
        editName = (EditText) findViewById(R.id.rename_device_edit_new_name);


        // 字体
        Typeface font = BaseApplication.getInstance().font;
        cancelBtn.setTypeface(font);
        confirmBtn.setTypeface(font);
        editName.setTypeface(font);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * 该活动中，button点击事件的监听
     *
     * @param v
     */
    public void onButtonClick(View v)
    {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rename_device_cancel_button:
                // 通过设置resultCode告诉SettingActivity重命名界面的取消按键被点击了，重命名模式退出
                setResult(Constants.RENAME_RESULT_CODE);
                finish();
                break;
            case R.id.rename_device_confirm_button:

                // 检查是否字节大于8，否则不让提交
                int byteLength = 0;
                try {
                    // Length is measured in GB2312 bytes, not characters: a Chinese character
                    // takes two bytes and an ASCII character one. So "ABCDEFGH" (8 bytes) passes,
                    // while five Chinese characters (10 bytes) are refused.
                    byteLength = editName.getText().toString().getBytes("gb2312").length;
                } catch (UnsupportedEncodingException e) {
                    // If the charset were unavailable, byteLength would stay 0 and the length
                    // check would pass.
                    e.printStackTrace();
                }
                // The length check comes first; an empty name measures 0 bytes, passes it and is
                // caught by the emptiness check below.
                if (byteLength > 8) {
                    Utils.showToast(this, R.string.toast_rename_to_long);
                }
                // 检查是否空,否则不让提交
                else if (TextUtils.isEmpty(editName.getText())) {
                    Utils.showToast(this, R.string.rename_empty_toast_text);
                }
                // 检查是否存在禁止输入的字符,否则不让提交
                else if (Utils.isConSpeCharacters(editName.getText().toString())) {
                    Utils.showToast(this, R.string.toast_rename_con_spe_characters);
                }
                else {

                    // Connection is checked only after validation, so an invalid name is reported
                    // even when disconnected. A disconnected confirm sends nothing and leaves with
                    // the failure toast and the usual result code.
                    if (!Config.isConnected) {
                        Utils.showToast(this, R.string.toast_setting_fail);
                        setResult(Constants.RENAME_RESULT_CODE);
                        finish();
                        return;
                    }

                    // 给蓝盒发送命令
                    byte data[] = Utils.changeDeviceName(editName.getText().toString());
                    // write is reached only with Config.isConnected true, so its not-connected
                    // toast branch cannot fire on this path.
                    write(data);

                    // write returns nothing, so this toast confirms only that the command was
                    // handed over, not that the device accepted it.
                    Utils.showToast(this, R.string.com_send_toast);

                    // With this code set, SettingActivity's onActivityResult finishes that screen
                    // as well.
                    setResult(Constants.RENAME_RESULT_CODE);
                    finish();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);

        final String action = intent.getAction();
        // 蓝牙开关状态变化
        if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {

            final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                // Adapter off clears the flag, drops the link and shows the open-Bluetooth prompt
                // unless one is already visible.
                case BluetoothAdapter.STATE_OFF:
                    Config.isConnected = false;

                    mBluetoothLeService.disconnect();

                    if (!openBleDialog.isShowing()) {
                        openBleDialog = Utils.showOpenBleDialog(RenameDeviceActivity.this);
                        openBleDialog.show();
                    }

                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    if (openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    // The address of the device at Config.linkedDeviceId in the stored
                    // linkedDevices list is used to reconnect once the adapter is on.
                    String  mDeviceAddress = Utils.getLinkedDeviceInfo(RenameDeviceActivity.this, "linkedDevices")
                            .get(Config.linkedDeviceId)
                            .get("DEVICE_ADDRESS");

                    // 连接蓝牙
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.connect(this, mDeviceAddress);
                    }
                    break;

                default:
                    break;
            }
        }
        else if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
            // The confirm handler uses this flag to decide whether to send at all.
            Config.isConnected = true;
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "rename connect:true");
            }

        }
        else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {

            // The flag is cleared first, so the check below reduces to whether the adapter is
            // still on: a dropped link is reported, but a link lost because Bluetooth was switched
            // off is not.
            Config.isConnected = false;

            if (!Config.isConnected && mBluetoothLeService.bluetoothAdapterIsEnabled()) {
                Utils.showToast(this, R.string.connect_failed_toast);

            }

        }
        else if ("com.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // SettingActivity needs this flag, together with isConnected, to enable its first and
            // fifth rows.
            Config.isDiscovered = true;
        }


    }

}
