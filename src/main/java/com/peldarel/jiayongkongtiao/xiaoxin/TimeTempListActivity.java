/*
 * Shows the heating or cooling list of timed-temperature entries and lets the user add, edit,
 * toggle and delete them, pushing each change to the connected device over Bluetooth LE. initData
 * points dataList at the shared list in Config for the current mode, so edits here change that
 * list directly. Adding and editing go through TimeTempActivity via startActivityForResult. The
 * result handler and the delete and switch handlers all end in updateConfigDataAndWrite, which
 * sends the whole list for the mode and refreshes the adapter. Changes are accepted only while
 * Config.isConnected is true, and GattUpdateReceiver keeps that flag current from adapter and GATT
 * broadcasts.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.peldarel.jiayongkongtiao.xiaoxin.adapter.TimerAdapter;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;
import com.peldarel.jiayongkongtiao.xiaoxin.protocol.SendDataInit;
import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomDeleteListView;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//接受forResult

public class TimeTempListActivity extends BaseActivity {

    private CustomDeleteListView tempListView = null;
    private TimerAdapter tempAdapter = null;
    /**
     * initData replaces this with the same list object held in Config, so the adapter and Config
     * share one list.
     */
    private List<TimerTemBean> dataList = new ArrayList<>();

    private static final String TAG = "TimeTempListActivity";
    private Config.ModeType mode;
    // 80 表示尚未选中任何条目
    private int modifyPosition = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_time_temp_list);

        initData();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {

        // Any mode other than HOT, including a missing extra (null), selects the cooling list.
        mode = (Config.ModeType) getIntent().getSerializableExtra("DEVICE_MODE");
        if (Config.ModeType.HOT == mode) {
            dataList = Config.TIMER_TEMPERATURE_HOT;
        } else {
            dataList = Config.TIMER_TEMPERATURE_COOL;
        }

    }

    private void initView() {


        // 获取 Toolbar实例，作为ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        //标题栏
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        //定时功能
        if (Config.ModeType.HOT == mode) {
            title.setText(getString(R.string.time_temp_toolbar_title_hot) + getString(R.string.time_temp_toolbar_title));
        } else {
            title.setText(getString(R.string.time_temp_toolbar_title_cool) + getString(R.string.time_temp_toolbar_title));
        }

        // 模拟一个回退按钮
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);
        ImageButton addButton = (ImageButton) findViewById(R.id.toolbar_right_button);
        addButton.setVisibility(View.VISIBLE);
        addButton.setClickable(true);
        addButton.setImageResource(R.drawable.add_timer_icon);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button refuses at TIMER_LIST_MAX entries with a reminder toast;
                // onActivityResult checks the cap again before appending.
                if (dataList.size() >= Constants.TIMER_LIST_MAX) {
                    showRemindInfo();
                } else {
                    // Any swiped-open delete panes are closed before the editor opens.
                    tempListView.hiddenRightAll();
                    Intent intent = new Intent(TimeTempListActivity.this, TimeTempActivity.class);
                    intent.putExtra("DEVICE_MODE", mode);
                    startActivityForResult(intent, Constants.REQUEST_CODE_TIMER_TEMP_ADD);
                }
            }

        });

        // 获取ListView对象
        tempListView = (CustomDeleteListView) findViewById(R.id.time_temp_list_view);
        // The empty view shows while the adapter has no entries; the ViewStub adds an empty header
        // row above the list.
        tempListView.setEmptyView(  findViewById(R.id.time_temp_empty_text_view));
        tempListView.addHeaderView(new ViewStub(this));

        // The adapter gets the list itself and the swipe-pane width, so notifyDataSetChanged after
        // each edit redraws straight from dataList.
        tempAdapter = new TimerAdapter(TimeTempListActivity.this, tempListView.getRightViewWidth(),
                dataList, true);

        // 删除列表项操作。
        tempAdapter.setOnRightItemClickListener(new TimerAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                tempListView.hiddenRightAll();

                // Deletes only while connected, so the list and the device stay in step; otherwise
                // nothing is removed and a failure toast shows.
                if (Config.isConnected) {
                    dataList.remove(position);
                    updateConfigDataAndWrite();

                } else {
                    Utils.showToast(TimeTempListActivity.this, R.string.set_failed_toast);
                }

            }

            @Override
            public void onSwitchClick(boolean isOpen, int position) {
                if (Config.isConnected) {
                    // The toggle changes the shared bean in place, and then the whole list is
                    // resent.
                    dataList.get(position).setOpen(isOpen);
                    if (Config.DEBUG_FLAG_D) {
                        Log.d(TAG, "onSwitchClick");
                    }
                    updateConfigDataAndWrite();
                } else {
                    Utils.showToast(TimeTempListActivity.this, R.string.set_failed_toast);
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                // Remembered so onActivityResult knows which entry the editor is returning.
                modifyPosition = position;
                // Tapping a row whose delete pane is showing just closes the pane instead of
                // opening the editor.
                if (tempListView.isShow(position)) {
                    tempListView.hiddenRightAll();
                } else {
                    if (Config.DEBUG_FLAG_D) {
                        Log.d(TAG, "setOnItemClickListener: tempListView.mIsShown:"+ tempListView.arr[position]);
                    }
                    tempListView.hiddenRightAll();
                    Intent timerTemp = new Intent(TimeTempListActivity.this, TimeTempActivity.class);
                    timerTemp.putExtra("EXTRA_TIMER_TEMP_BEAN", dataList.get(modifyPosition));
                    timerTemp.putExtra("DEVICE_MODE", mode);
                    startActivityForResult(timerTemp, Constants.REQUEST_CODE_TIMER_TEMP_MODIFY);
                }
            }

            @Override
            public boolean isRightShow(int position) {
                // Reports whether the pane was showing and, if so, closes all panes, so the caller
                // sees the state from before the close.
                boolean flg = tempListView.arr[position];
                if (tempListView.arr[position]) {
                    tempListView.hiddenRightAll();
                }
                return flg;
            }
        });
        tempListView.setAdapter(tempAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {


            // The result code is set before onBackPressed so it is delivered when the activity
            // finishes.
            setResult(Constants.TIME_TEMP_INTENT_RESULT_CODE);
            onBackPressed();
        }

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the reference dropped, write() logs and returns instead of using the service.
        mBluetoothLeService = null;
    }

    private void updateConfigDataAndWrite() {
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "updateConfigDataAndWrite");
        }
        // The assignment stores the same list object back into Config. The payload that
        // SendDataInit builds for the mode is then written, and the adapter is redrawn.
        if (Config.isConnected) {

            if (Config.ModeType.HOT == mode) {
                Config.TIMER_TEMPERATURE_HOT = dataList;
                write(SendDataInit.initSendDataType2TimerTempHot());
            } else {
                Config.TIMER_TEMPERATURE_COOL = dataList;
                write(SendDataInit.initSendDataType2TimerTempCool());
            }

            tempAdapter.notifyDataSetChanged();

        } else {
            Utils.showToast(this, R.string.set_failed_toast);
        }

    }


    /**
     * Sends a raw payload on the control characteristic held statically by BluetoothLeService; if
     * the service or the characteristic is null, it only logs.
     */
    private void write(byte[] value) {
        if (mBluetoothLeService != null && BluetoothLeService.characteristicControl != null) {
            int charaProp = BluetoothLeService.characteristicControl.getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {

                BluetoothLeService.characteristicControl.setValue(value);
                mBluetoothLeService.writeCharacteristic(BluetoothLeService.characteristicControl);
            }
            // When the characteristic supports notify, notifications are enabled after every write
            // so the device's replies can be received.
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(BluetoothLeService.characteristicControl, true);
            }

        } else {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "蓝牙服务为空");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When disconnected, any returned entry is dropped with a toast before the result code is
        // even checked.
        if (!Config.isConnected) {
            Utils.showToast(this, R.string.set_failed_toast);
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_TIMER_TEMP_MODIFY) {

                TimerTemBean timerTemBean = (TimerTemBean) data.getSerializableExtra("EXTRA_TIMER_TEMP_BEAN");
                // Skipped while the sentinel is still set. Otherwise the returned values are
                // copied field by field into the existing bean, so its position in the shared list
                // stays the same, and the entry is switched on again.
                if (modifyPosition != 80) {

                    dataList.get(modifyPosition).setHour(timerTemBean.getHour());
                    dataList.get(modifyPosition).setMinute(timerTemBean.getMinute());
                    dataList.get(modifyPosition).setTimerTemTemperature(timerTemBean.getTimerTemTemperature());
                    dataList.get(modifyPosition).setOpen(true);
                    updateConfigDataAndWrite();
                }

            } else if (requestCode == Constants.REQUEST_CODE_TIMER_TEMP_ADD) {
                TimerTemBean timerTemBean = (TimerTemBean) data.getSerializableExtra("EXTRA_TIMER_TEMP_BEAN");
                if (dataList.size() < Constants.TIMER_LIST_MAX) {
                    // Appended at the end; if the list is already full, a failure toast shows
                    // instead.
                    dataList.add(dataList.size(), timerTemBean);
                    updateConfigDataAndWrite();
                } else {
                    Utils.showToast(TimeTempListActivity.this, R.string.set_failed_toast);
                }
            }

        }


    }

    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);
        final String action = intent.getAction();
        // Adapter state broadcast: STATE_OFF marks the link down, disconnects and shows the
        // enable-Bluetooth dialog if it isn't already showing. STATE_TURNING_ON dismisses the
        // dialog, and STATE_ON reconnects to the saved device.
        if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    Config.isConnected = false;
                    mBluetoothLeService.disconnect();
                    if (!openBleDialog.isShowing()) {
                        openBleDialog = Utils.showOpenBleDialog(TimeTempListActivity.this);
                        openBleDialog.show();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    if (openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    List<Map<String, String>> linkedDevice = Utils.getLinkedDeviceInfo(this, "linkedDevices");
                    // Config.linkedDeviceId is an index into the saved device list, and that
                    // entry's DEVICE_ADDRESS is used to reconnect.
                    Map<String, String> deviceMessage = linkedDevice.get(Config.linkedDeviceId);
                    String mDeviceAddress = deviceMessage.get("DEVICE_ADDRESS");
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.connect(this, mDeviceAddress);
                    }
                    break;
                default:
                    break;
            }
        }
        // The GATT connect and disconnect broadcasts keep Config.isConnected current for every
        // check in this class.
        if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
            //连接成功
            Config.isConnected = true;
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "rename connect:true");
            }
        } else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
            //连接失败或者断开
            if (Config.isConnected && mBluetoothLeService.bluetoothAdapterIsEnabled()) {
                Utils.showToast(this, R.string.connect_failed_toast);
            }
            Config.isConnected = false;
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "rename connect:false");
            }
        } else if ("com.ble.ACTION_DATA_AVAILABLE".equals(action)) {
        }


    }

    private void showRemindInfo() {
        Utils.showToast(this, R.string.time_temp_add_remind_text);
    }

}
