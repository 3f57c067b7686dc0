/*
 * Shows the saved on/off timers for the connected air conditioner, lets the user add, edit, switch
 * and swipe-delete them, and sends every change over Bluetooth LE. On start, initData copies the
 * shared Config.TIMER_OPEN list into two lists, and initView binds one of them to a
 * swipe-to-delete list. Each edit changes both lists at the same index, so they must stay the same
 * size and order. updateConfigDataAndWrite then refreshes the list, publishes the send list back
 * to Config.TIMER_OPEN and writes a frame through the inherited BluetoothLeService.
 * GattUpdateReceiver keeps Config.isConnected current, and every edit path checks that flag first.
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
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.protocol.SendDataInit;
import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomDeleteListView;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimerActivity extends BaseActivity {

    private static final String TAG = "TimerActivity";
    private String deviceName;
    private CustomDeleteListView timerListView;
    private TimerAdapter timerAdapter;
    /**
     * Rows shown by timerAdapter; during night sleep these copies are all shown as switched off.
     */
    private List<TimerBean> dataList;
    /**
     * Copy kept index-aligned with dataList, whose reference becomes Config.TIMER_OPEN on every
     * write.
     */
    private List<TimerBean> dataListSend;
    private String receivedAck;
    /**
     * Index of the row being added or edited, read back in onActivityResult; -1 until a row is
     * chosen.
     */
    private int updatePosition;
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    public TimerActivity() {
        timerListView = null;
        timerAdapter = null;
        dataList = new ArrayList<>();
        dataListSend = new ArrayList<>();
        updatePosition = -1;
        deviceName = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_timer);
        initData();
        initView();
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "TimerActivity  onCreate  mConnected:" + Config.isConnected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills both lists from Config.TIMER_OPEN and reads the device name from the launching intent.
     */
    private void initData() {
        dataList = new ArrayList<>();
        dataListSend = new ArrayList<>();
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "timerBean.isValid() = ");
        }
        //get deviceName data
        deviceName = getIntent().getStringExtra("DEVICE_NAME");

        // deep-copy Config.TIMER_OPEN into two independent lists via serialization
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        try {
            ObjectOutputStream stream = new ObjectOutputStream(byteout);
            stream.writeObject(Config.TIMER_OPEN);
            ByteArrayInputStream bytein = new ByteArrayInputStream(byteout.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bytein);
            // Reading from a serialized copy gives beans that do not share instances with
            // Config.TIMER_OPEN, so toggling a row does not change the shared list until a write
            // publishes it.
            dataList = (ArrayList<TimerBean>) in.readObject();

            ObjectOutputStream stream1 = new ObjectOutputStream(byteout);
            stream1.writeObject(Config.TIMER_OPEN);
            ByteArrayInputStream byteinSend = new ByteArrayInputStream(byteout.toByteArray());
            ObjectInputStream inSend = new ObjectInputStream(byteinSend);
            dataListSend = (ArrayList<TimerBean>) inSend.readObject();

            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "dataList.size() = " + dataList.size()
                        + "\n dataListSend.size() = " + dataListSend.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // While night sleep is on, only the displayed list is marked invalid; dataListSend keeps
        // the stored flags.
        if (Config.airNightSleep) {
            for (TimerBean bean : dataList) {
                bean.setValid(false);
            }
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        title.setText(getString(R.string.timer_toolbar_title));
        //Set Back Icon in Toolbar
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);
        ImageButton mAddButton = (ImageButton) findViewById(R.id.toolbar_right_button);
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setClickable(true);
        mAddButton.setImageResource(R.drawable.add_timer_icon);

        mAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //limit 4 addTimer
                if (dataList.size() >= Constants.TIMER_LIST_MAX) {
                    showRemindInfo();
                } else {
                    timerListView.hiddenRightAll();
                    // A new timer goes after the last row, e.g. with 3 timers updatePosition
                    // becomes 3.
                    updatePosition = dataList.size();
                    Intent intent = new Intent(TimerActivity.this, AddTimerActivity.class);
                    startActivityForResult(intent, Constants.ADD_TIMER_INTENT_REQUEST_CODE);
                }
            }
        });

        timerListView = (CustomDeleteListView) findViewById(R.id.timer_list_view);
        //if timerListView is empty,timer_empty_text_view displays,instead of timerListView
        timerListView.setEmptyView(findViewById(R.id.timer_empty_text_view));
        // An empty header is added before setAdapter, as ListView expects headers to be added
        // first.
        timerListView.addHeaderView(new ViewStub(this));
        timerAdapter = new TimerAdapter(this, timerListView.getRightViewWidth(), dataList);

        timerAdapter.setOnRightItemClickListener(new TimerAdapter.onRightItemClickListener() {

            @Override
            public void onRightItemClick(View v, int position) {
                timerListView.hiddenRightAll();
                // Removal happens only while connected, so the screen never drifts from what the
                // device was last sent.
                if (Config.isConnected) {
                    // Both lists lose the same index, e.g. deleting row 1 of 3 leaves two rows in
                    // each list, still aligned.
                    dataList.remove(position);
                    if (Config.DEBUG_FLAG_D) {
                        Log.d(TAG, "onRightItemClick  dataList.size() = " + dataList.size()
                                + "dataListSend.size() = " + dataListSend.size());
                    }
                    dataListSend.remove(position);
                    updateConfigDataAndWrite();
                } else {
                    Utils.showToast(TimerActivity.this, R.string.set_failed_toast);
                }
            }

            @Override
            public void onSwitchClick(boolean isOpen, int position) {
                if (Config.isConnected) {
                    // The switch changes both copies so the shown state and the published list
                    // agree.
                    dataList.get(position).setValid(isOpen);
                    dataListSend.get(position).setValid(isOpen);
                    if (Config.DEBUG_FLAG_D) {
                        Log.d(TAG, "onSwitchClick  dataList.size() = " + dataList.size()
                                + "Config.TIMER_OPEN.size() = " + Config.TIMER_OPEN.size());
                    }
                    updateConfigDataAndWrite();
                } else {
                    Utils.showToast(TimerActivity.this, R.string.set_failed_toast);
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                if (Config.DEBUG_FLAG_D) {
                    Log.d(TAG, "timerListView.getShowState() = " + timerListView.getShowState());
                }
                // A tap on a row with its delete panel open just closes the panel instead of
                // opening the editor.
                if (timerListView.isShow(position)) {
                    timerListView.hiddenRightAll();
                } else {
                    if (Config.DEBUG_FLAG_D) {
                        Log.d(TAG, "setOnItemClickListener: tempListView.mIsShown:" + timerListView.arr[position]);
                    }
                    timerListView.hiddenRightAll();
                    Intent intent = new Intent(TimerActivity.this, AddTimerActivity.class);
                    updatePosition = position;
                    // The current bean is passed to the editor so it opens with the existing
                    // values.
                    intent.putExtra("ADD_TIMER", dataList.get(updatePosition));
                    startActivityForResult(intent, Constants.UPDATE_TIMER_INTENT_REQUEST_CODE);
                }
            }

            @Override
            public boolean isRightShow(int position) {
                // hide all right views if this row's right view is shown
                boolean flg = timerListView.arr[position];
                if (timerListView.arr[position]) {
                    timerListView.hiddenRightAll();
                }
                return flg;
            }
        });
        timerListView.setAdapter(timerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while disconnected are dropped with a failure toast, and neither
        // list is changed.
        if (Config.isConnected) {
            if (Constants.ADD_TIMER_INTENT_RESULT_CODE == resultCode) {
                TimerBean timerBean = (TimerBean) data.getSerializableExtra("ADD_TIMER_RESULT_KEY");
                if (Constants.ADD_TIMER_INTENT_REQUEST_CODE == requestCode) {
                    // The new timer is numbered by its index, e.g. with 2 existing timers it gets
                    // position 2.
                    timerBean.setPosition(dataList.size());
                    dataList.add(timerBean);
                    // When the send list is already full, a failure toast is shown and the method
                    // returns before any write.
                    if (dataListSend.size() >= Constants.TIMER_LIST_MAX) {
                        Utils.showToast(TimerActivity.this, R.string.set_failed_toast);
                        return;
                    } else {
                        dataListSend.add(timerBean);
                    }
                } else if (Constants.UPDATE_TIMER_INTENT_REQUEST_CODE == requestCode) {
                    // An edit replaces the row in place: the old bean is removed and the result is
                    // inserted at the same index in both lists, so the same bean object sits in
                    // both.
                    dataList.remove(updatePosition);
                    dataListSend.remove(updatePosition);
                    timerBean.setPosition(updatePosition);
                    dataList.add(updatePosition, timerBean);
                    dataListSend.add(updatePosition, timerBean);
                }
                updateConfigDataAndWrite();
            }
        } else {
            Utils.showToast(TimerActivity.this, R.string.set_failed_toast);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow acts like the system back key; every item reports handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    /*
     * list of timer's count is upper limit
     */
    private void showRemindInfo() {
        Utils.showToast(this, R.string.timer_add_remind_text);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's reference to the BLE service inherited from BaseActivity.
        mBluetoothLeService = null;
    }

    /**
     * Callers change the lists first and then call this, so the refresh and the frame reflect the
     * edit.
     */
    private void updateConfigDataAndWrite() {
        timerAdapter.notifyDataSetChanged();
        // Config.TIMER_OPEN now refers to dataListSend itself, so later changes to dataListSend
        // also change the shared list.
        Config.TIMER_OPEN = dataListSend;
        if (Config.airNightSleep) {
            // Any timer change ends night sleep, before the frame is built.
            Config.airNightSleep = false;
        }
        write(SendDataInit.initSendDataType2TimerOpen());
    }

    /**
     * Writes the frame to the control characteristic and enables notifications when it supports
     * them; with no service or characteristic it only logs.
     */
    private void write(byte[] bytes) {
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "TimerActivity  write  mConnected:" + Config.isConnected);
        }
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "write(byte[] bytes mBluetoothLeService:" + mBluetoothLeService);
        }
        if (mBluetoothLeService != null && BluetoothLeService.characteristicControl != null) {

            final int charaProp = BluetoothLeService.characteristicControl.getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                BluetoothLeService.characteristicControl.setValue(bytes);
                mBluetoothLeService.writeCharacteristic(BluetoothLeService.characteristicControl);
            }
            // Notification is enabled after each write only when the characteristic's properties
            // include NOTIFY.
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(
                        BluetoothLeService.characteristicControl, true);
            }
        } else {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "蓝牙服务为空" + Config.isConnected);
            }
        }
    }


    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);
        final String action = intent.getAction();
        String mDeviceAddress = null;
        if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    // The flag is cleared here so the later GATT disconnect event finds it false
                    // and shows no connection-failed toast.
                    Config.isConnected = false;
                    mBluetoothLeService.disconnect();
                    // The open-Bluetooth dialog is created only if it is not already showing,
                    // which avoids stacking dialogs.
                    if (!openBleDialog.isShowing()) {
                        openBleDialog = Utils.showOpenBleDialog(TimerActivity.this);
                        openBleDialog.show();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    if (openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }

                    break;
                case BluetoothAdapter.STATE_ON:
                    // On power-up the device at index Config.linkedDeviceId of the stored
                    // linkedDevices list is reconnected by its DEVICE_ADDRESS.
                    List<Map<String, String>> linkedDeviceMap = Utils.getLinkedDeviceInfo(this, "linkedDevices");
                    Map<String, String> temMap = linkedDeviceMap.get(Config.linkedDeviceId);
                    mDeviceAddress = temMap.get("DEVICE_ADDRESS");
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.connect(TimerActivity.this, mDeviceAddress);
                    }
                    break;
                default:

                    break;
            }
        }
        if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "TimerActivity    GattUpdateReceiver()   ACTION_GATT_CONNECTED:");
            }
            Config.isConnected = true;

        } else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "TimerActivity    GattUpdateReceiver()   ACTION_GATT_DISCONNECTED:");
            }
            // The failure toast appears only for an unexpected drop: the link was up and the
            // adapter is still on.
            if (Config.isConnected && mBluetoothLeService.bluetoothAdapterIsEnabled()) {
                Utils.showToast(TimerActivity.this, R.string.connect_failed_toast);
            }
            Config.isConnected = false;

        } else if ("com.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "TimerActivity    GattUpdateReceiver()   ACTION_GATT_SERVICES_DISCOVERED:");
            }

        } else if ("com.ble.ACTION_DATA_AVAILABLE".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "TimerActivity    GattUpdateReceiver()   ACTION_DATA_AVAILABLE:");
            }
        }
    }

}
