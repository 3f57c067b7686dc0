package com.peldarel.jiayongkongtiao.xiaoxin;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.protocol.SendDataInit;
import com.peldarel.jiayongkongtiao.xiaoxin.service.BluetoothLeService;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 空调控制界面. Connects to the saved unit at Config.linkedDeviceId, shows its state from Config
 * and sends every change as the main frame. The reconnect after a drop comes from BaseActivity.
 */
public class DeviceControlActivity extends BaseActivity {

    private static final String TAG = "DeviceControlActivity";

    private Dialog loadingDialog;
    private Handler mHandler = new Handler();

    /**
     * Frames waiting to be written. They go out one at a time, Constants.SEND_AFTER_TIME apart,
     * because the link takes only one write at a time.
     */
    private List<byte[]> sendList = new ArrayList<>();
    private boolean isSending = false;

    /** The name shown; a different Config.DEVICE_NAME is a new name from the unit. */
    private String deviceName;
    /** Set once settings row 0 returned; later settings opens show that row disabled. */
    private boolean hasReadOutdoorTemp = false;

    private CustomTextView titleText, tempText, indoorTempText, outdoorTempText, faultText;
    private Button powerBtn, tempUpBtn, tempDownBtn, fanBtn, swingBtn, nightSleepBtn;
    /** Indexed by Config.ModeType.ordinal(): COOL, HOT, WIND, AUTO, DEHUM. */
    private Button[] modeBtns;
    private Button strongBtn, outdoorMuteBtn, comfortWindBtn, powerSaveBtn, mildewBtn, speedBtn;
    private int onColor, offColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_device_control);
        initData();
        initView();
        updateView();
        connectDevice();
    }

    /**
     * Takes the chosen saved unit and the values stored for it.
     */
    private void initData() {
        Map<String, String> device = Utils.getLinkedDeviceInfo(this, "linkedDevices").get(Config.linkedDeviceId);
        Config.DEVICE_NAME = device.get("DEVICE_NAME");
        Config.DEVICE_MAC_ADDR = device.get("DEVICE_ADDRESS");
        deviceName = Config.DEVICE_NAME;
        Config.NIGHT_SLEEP = Utils.getNightSleepTime(this);
        // 0 means no fan speed was stored for this unit.
        int volNo = Utils.getVolType(this);
        if (volNo != 0) {
            Config.airWindValue = volNo;
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        titleText = (CustomTextView) findViewById(R.id.toolbar_title_text);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);

        tempText = (CustomTextView) findViewById(R.id.device_control_temp_text);
        indoorTempText = (CustomTextView) findViewById(R.id.device_control_indoor_temp_text);
        outdoorTempText = (CustomTextView) findViewById(R.id.device_control_outdoor_temp_text);
        faultText = (CustomTextView) findViewById(R.id.device_control_fault_text);
        powerBtn = findButton(R.id.device_control_power_btn);
        tempUpBtn = findButton(R.id.device_control_temp_up_btn);
        tempDownBtn = findButton(R.id.device_control_temp_down_btn);
        modeBtns = new Button[]{findButton(R.id.device_control_mode_cool_btn),
                findButton(R.id.device_control_mode_hot_btn), findButton(R.id.device_control_mode_wind_btn),
                findButton(R.id.device_control_mode_auto_btn), findButton(R.id.device_control_mode_dehum_btn)};
        fanBtn = findButton(R.id.device_control_fan_btn);
        swingBtn = findButton(R.id.device_control_swing_btn);
        strongBtn = findButton(R.id.device_control_strong_btn);
        outdoorMuteBtn = findButton(R.id.device_control_outdoor_mute_btn);
        comfortWindBtn = findButton(R.id.device_control_comfort_wind_btn);
        powerSaveBtn = findButton(R.id.device_control_power_save_btn);
        mildewBtn = findButton(R.id.device_control_mildew_btn);
        speedBtn = findButton(R.id.device_control_speed_btn);
        findButton(R.id.device_control_timer_btn);
        findButton(R.id.device_control_time_temp_btn);
        nightSleepBtn = findButton(R.id.device_control_night_sleep_btn);

        // On: the theme's primary colour; off: the dark row colour of the other screens.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        onColor = typedValue.data;
        offColor = getResources().getColor(R.color.layout_row_bg);

        loadingDialog = Utils.createLoadingDialog(this, getString(R.string.device_control_connecting));
    }

    private Button findButton(int id) {
        Button button = (Button) findViewById(id);
        Typeface font = BaseApplication.getInstance().font;
        button.setTypeface(font);
        return button;
    }

    /**
     * Connects with the loading dialog. The dialog ends with ACTION_GATT_SERVICES_DISCOVERED or,
     * after Constants.CONNECT_TIME_OUT, with connect_failed_toast.
     */
    private void connectDevice() {
        // A link left by an earlier screen is not this one: changes are refused until this
        // connect is up. The service closes any earlier link when it connects.
        Config.isConnected = false;
        Config.isDiscovered = false;
        if (mBluetoothLeService != null && !mBluetoothLeService.bluetoothAdapterIsEnabled()) {
            if (!openBleDialog.isShowing()) {
                openBleDialog = Utils.showOpenBleDialog(this);
                openBleDialog.show();
            }
            return;
        }
        loadingDialog.show();
        mHandler.postDelayed(connectTimeOutRunnable, Constants.CONNECT_TIME_OUT);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(this, Config.DEVICE_MAC_ADDR);
        }
    }

    private Runnable connectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Utils.showToast(DeviceControlActivity.this, R.string.connect_failed_toast);
        }
    };

    /**
     * Runs every Constants.MAIN_REFRESH_TIME while connected; a disconnect stops it and the next
     * service discovery starts it again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (Config.isConnected) {
                query();
                mHandler.postDelayed(this, Constants.MAIN_REFRESH_TIME);
            }
        }
    };

    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if (sendList.isEmpty()) {
                isSending = false;
                return;
            }
            isSending = true;
            write(sendList.remove(0));
            mHandler.postDelayed(this, Constants.SEND_AFTER_TIME);
        }
    };

    /** Hides the outdoor temperature Constants.DISAPPEAR_TIME after it was asked for. */
    private Runnable outdoorTempRunnable = new Runnable() {
        @Override
        public void run() {
            outdoorTempText.setVisibility(View.GONE);
        }
    };

    /**
     * After discovery: the unit's clock, its state, its timers and both timed-temperature lists.
     */
    private void syncDevice() {
        send(SendDataInit.initSendDataType4SystemTime(Utils.getSystemTime()));
        query();
        send(SendDataInit.initSendDataType4TimerOpen());
        send(SendDataInit.initSendDataType4TimeTempCool());
        send(SendDataInit.initSendDataType4TimerTempHot());
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.postDelayed(refreshRunnable, Constants.MAIN_REFRESH_TIME);
    }

    /**
     * The unit answers 0xA0 and, only while it has a fault, 0xA1; so the fault code is cleared
     * before each query and a fault that has gone no longer shows.
     */
    private void query() {
        Config.faultCode = "00";
        send(SendDataInit.initSendDataType5());
    }

    private void send(byte[] bytes) {
        sendList.add(bytes);
        if (!isSending) {
            sendRunnable.run();
        }
    }

    private void write(byte[] bytes) {
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "DeviceControlActivity write mConnected:" + Config.isConnected);
        }
        // Notification on the control characteristic is already on since discovery, so only the
        // write itself goes to the link.
        if (mBluetoothLeService != null && BluetoothLeService.characteristicControl != null) {
            int charaProp = BluetoothLeService.characteristicControl.getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                BluetoothLeService.characteristicControl.setValue(bytes);
                mBluetoothLeService.writeCharacteristic(BluetoothLeService.characteristicControl);
            }
        } else {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "蓝牙服务为空");
            }
        }
    }

    /**
     * Redraws everything from Config.
     */
    private void updateView() {
        // A new name from the unit (0xA6) is shown and saved for this unit.
        if (Config.DEVICE_NAME != null && !Config.DEVICE_NAME.equals(deviceName)) {
            deviceName = Config.DEVICE_NAME;
            Utils.updateLinkedDeviceName(this, deviceName);
        }
        titleText.setText(deviceName);

        Config.ModeType mode = Config.airRunningMode;
        boolean isWind = Config.ModeType.WIND == mode;
        boolean isDehum = Config.ModeType.DEHUM == mode;

        powerBtn.setText(getString(R.string.device_control_power, onOff(Config.airRunningState)));
        showState(powerBtn, Config.airRunningState, true);
        for (int i = 0; i < modeBtns.length; i++) {
            showState(modeBtns[i], mode.ordinal() == i, true);
        }

        // Fan and dry modes have no set temperature.
        double temperature = 0;
        switch (mode) {
            case COOL:
                temperature = Config.airTemperatureCool;
                break;
            case HOT:
                temperature = Config.airTemperatureHot;
                break;
            case AUTO:
                temperature = Config.airTemperatureAuto;
                break;
            default:
                break;
        }
        tempText.setText(isWind || isDehum ? getString(R.string.device_control_none) : temperatureText(temperature));
        showState(tempUpBtn, false, !isWind && !isDehum);
        showState(tempDownBtn, false, !isWind && !isDehum);

        // In dry mode or with comfort wind the main frame always sends the auto fan speed.
        String fan;
        if (isDehum || Config.comfortAirWind || Config.airWindAuto) {
            fan = getString(R.string.device_control_fan_auto);
        } else if (Config.airWindQuiet) {
            fan = getString(R.string.device_control_fan_quiet);
        } else {
            fan = getString(R.string.device_control_fan_level, Config.airWindValue);
        }
        fanBtn.setText(getString(R.string.device_control_fan, fan));
        showState(fanBtn, false, !isDehum && !Config.comfortAirWind);
        swingBtn.setText(getString(R.string.device_control_swing, onOff(Config.airVerticalWind)));
        showState(swingBtn, Config.airVerticalWind, true);

        // The functions the main frame drops in the current mode are shown disabled.
        showState(strongBtn, Config.strongsRunning, true);
        showState(outdoorMuteBtn, Config.outdoorMute, !isWind && !isDehum);
        showState(comfortWindBtn, Config.comfortAirWind, !isWind);
        showState(powerSaveBtn, Config.powerSaveRunning, !isWind);
        showState(mildewBtn, Config.airMildewRunning, true);
        showState(speedBtn, Config.speedRunning, true);

        String nightSleep = getString(R.string.device_control_off);
        if (Config.airNightSleep && Config.NIGHT_SLEEP != null) {
            NightSleepBean bean = Config.NIGHT_SLEEP;
            nightSleep = Utils.int2TimeString(bean.getStartHour()) + ":" + Utils.int2TimeString(bean.getStartMinute())
                    + "-" + Utils.int2TimeString(bean.getEndHour()) + ":" + Utils.int2TimeString(bean.getEndMinute());
        }
        nightSleepBtn.setText(getString(R.string.device_control_night_sleep, nightSleep));
        showState(nightSleepBtn, Config.airNightSleep, true);

        indoorTempText.setText(getString(R.string.device_control_indoor_temp, roomTemperatureText(Config.airIndoorTemperature)));
        outdoorTempText.setText(getString(R.string.device_control_outdoor_temp, roomTemperatureText(Config.airOutdoorTemperature)));
        if ("00".equals(Config.faultCode)) {
            faultText.setVisibility(View.GONE);
        } else {
            faultText.setText(getString(R.string.device_control_fault, Config.faultCode));
            faultText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On: primary colour and selected text colour; off: the dark row colour. A control that does
     * nothing in the current mode is disabled and faded.
     */
    private void showState(View view, boolean on, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
        view.setSelected(on && enabled);
        view.setBackgroundColor(on && enabled ? onColor : offColor);
    }

    private String onOff(boolean on) {
        return getString(on ? R.string.device_control_on : R.string.device_control_off);
    }

    private String temperatureText(double temperature) {
        return String.valueOf(temperature) + getString(R.string.temp_symbol);
    }

    private String roomTemperatureText(double temperature) {
        return temperature == Constants.OUTDOOR_INDOOR_TEMP_DEFAULT
                ? getString(R.string.device_control_none) : temperatureText(temperature);
    }

    /**
     * onClick of every button in activity_device_control. The four screens open in any state;
     * a control changes Config and sends the main frame only while connected.
     */
    public void onButtonClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.device_control_setting_text:
                intent = new Intent(this, SettingActivity.class);
                intent.putExtra("HAS_READ_OUTDOOR_TEMP", hasReadOutdoorTemp);
                intent.putExtra("DEVICE_NAME", Config.DEVICE_NAME);
                startActivityForResult(intent, Constants.OUTDOOR_TEMP_REQUEST_CODE);
                return;
            case R.id.device_control_timer_btn:
                intent = new Intent(this, TimerActivity.class);
                intent.putExtra("DEVICE_NAME", Config.DEVICE_NAME);
                startActivity(intent);
                return;
            case R.id.device_control_time_temp_btn:
                // Read back as a Config.ModeType: HOT shows the heating list, any other the cooling.
                intent = new Intent(this, TimeTempListActivity.class);
                intent.putExtra("DEVICE_MODE", Config.airRunningMode);
                startActivityForResult(intent, Constants.TIME_TEMP_INTENT_REQUEST_CODE);
                return;
            case R.id.device_control_night_sleep_btn:
                startActivityForResult(new Intent(this, NightSleepActivity.class),
                        Constants.NIGHT_SLEEP_INTENT_REQUEST_CODE);
                return;
            default:
                break;
        }
        if (!Config.isConnected) {
            Utils.showToast(this, R.string.set_failed_toast);
            return;
        }
        switch (view.getId()) {
            case R.id.device_control_power_btn:
                Config.airRunningState = !Config.airRunningState;
                // One-shot: the next main frame carries the switch-off bit, then it clears.
                if (!Config.airRunningState) {
                    Config.isSwitchOff = true;
                }
                break;
            case R.id.device_control_mode_cool_btn:
                Config.airRunningMode = Config.ModeType.COOL;
                break;
            case R.id.device_control_mode_hot_btn:
                Config.airRunningMode = Config.ModeType.HOT;
                break;
            case R.id.device_control_mode_wind_btn:
                Config.airRunningMode = Config.ModeType.WIND;
                break;
            case R.id.device_control_mode_auto_btn:
                Config.airRunningMode = Config.ModeType.AUTO;
                break;
            case R.id.device_control_mode_dehum_btn:
                Config.airRunningMode = Config.ModeType.DEHUM;
                break;
            case R.id.device_control_temp_up_btn:
                if (!changeTemperature(0.5)) {
                    return;
                }
                break;
            case R.id.device_control_temp_down_btn:
                if (!changeTemperature(-0.5)) {
                    return;
                }
                break;
            case R.id.device_control_fan_btn:
                // auto -> quiet -> 1 ... 5 -> auto
                if (Config.airWindAuto) {
                    Config.airWindAuto = false;
                    Config.airWindQuiet = true;
                } else if (Config.airWindQuiet) {
                    Config.airWindQuiet = false;
                    Config.airWindValue = 1;
                } else if (Config.airWindValue < 5) {
                    Config.airWindValue++;
                } else {
                    Config.airWindAuto = true;
                }
                Utils.saveVolType(this);
                break;
            case R.id.device_control_swing_btn:
                Config.airVerticalWind = !Config.airVerticalWind;
                break;
            case R.id.device_control_strong_btn:
                Config.strongsRunning = !Config.strongsRunning;
                break;
            case R.id.device_control_outdoor_mute_btn:
                Config.outdoorMute = !Config.outdoorMute;
                break;
            case R.id.device_control_comfort_wind_btn:
                Config.comfortAirWind = !Config.comfortAirWind;
                break;
            case R.id.device_control_power_save_btn:
                Config.powerSaveRunning = !Config.powerSaveRunning;
                break;
            case R.id.device_control_mildew_btn:
                Config.airMildewRunning = !Config.airMildewRunning;
                break;
            case R.id.device_control_speed_btn:
                Config.speedRunning = !Config.speedRunning;
                break;
            default:
                return;
        }
        send(SendDataInit.initSendDataType1_N());
        updateView();
    }

    /**
     * Moves the set temperature of the current mode by step within its Constants.TEMP_* range.
     *
     * @return false when nothing changed (at a limit, or a mode without set temperature)
     */
    private boolean changeTemperature(double step) {
        switch (Config.airRunningMode) {
            case COOL:
                double cool = Math.min(Constants.TEMP_COOL_MAX, Math.max(Constants.TEMP_COOL_MIN, Config.airTemperatureCool + step));
                if (cool == Config.airTemperatureCool) {
                    return false;
                }
                Config.airTemperatureCool = cool;
                return true;
            case HOT:
                double hot = Math.min(Constants.TEMP_HOT_MAX, Math.max(Constants.TEMP_HOT_MIN, Config.airTemperatureHot + step));
                if (hot == Config.airTemperatureHot) {
                    return false;
                }
                Config.airTemperatureHot = hot;
                return true;
            case AUTO:
                double auto = Math.min(Constants.TEMP_AUTO_MAX, Math.max(Constants.TEMP_AUTO_MIN, Config.airTemperatureAuto + step));
                if (auto == Config.airTemperatureAuto) {
                    return false;
                }
                Config.airTemperatureAuto = auto;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.NIGHT_SLEEP_INTENT_REQUEST_CODE == requestCode
                && Constants.NIGHT_SLEEP_INTENT_RESULT_CODE == resultCode) {
            // Confirm brings the times, cancel only the 1001; NightSleepActivity has already set
            // Config.airNightSleep either way.
            if (!Config.isConnected) {
                Utils.showToast(this, R.string.set_failed_toast);
                return;
            }
            if (data != null && data.hasExtra("NIGHT_SLEEP_RESULT")) {
                Config.NIGHT_SLEEP = (NightSleepBean) data.getSerializableExtra("NIGHT_SLEEP_RESULT");
                Utils.saveNightSleepTime(this);
            }
            send(SendDataInit.initSendDataType2NightSleep());
            updateView();
        } else if (Constants.TIME_TEMP_INTENT_REQUEST_CODE == requestCode
                && Constants.TIME_TEMP_INTENT_RESULT_CODE == resultCode) {
            updateView();
        } else if (Constants.OUTDOOR_TEMP_REQUEST_CODE == requestCode
                && Constants.OUTDOOR_TEMP_REQUEST_CODE == resultCode) {
            // Settings row 0: ask the unit and show the outdoor temperature for a while.
            hasReadOutdoorTemp = true;
            query();
            outdoorTempText.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(outdoorTempRunnable);
            mHandler.postDelayed(outdoorTempRunnable, Constants.DISAPPEAR_TIME);
        } else if (Constants.OUTDOOR_TEMP_REQUEST_CODE == requestCode
                && Constants.RENAME_RESULT_CODE == resultCode) {
            // Returned from rename: back to the saved-unit grid.
            goBack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Disconnects and opens the saved-unit grid, which skips its update check for this caller.
     */
    private void goBack() {
        // Cleared first, so the disconnect broadcast shows no connection-failed toast.
        Config.isConnected = false;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
        Intent intent = new Intent(this, DeviceLinkedListActivity.class);
        intent.putExtra("preActivity", "DeviceControlActivity");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing of this screen runs on after it: no writes, no refresh (BaseActivity drops the
        // reconnect).
        mHandler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);
        final String action = intent.getAction();
        // Reacts to the adapter being switched off or on while this screen is open.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                case BluetoothAdapter.STATE_OFF:
                    // Cleared before disconnecting, so the disconnect broadcast shows no toast.
                    Config.isConnected = false;
                    mBluetoothLeService.disconnect();
                    if (!openBleDialog.isShowing()) {
                        openBleDialog = Utils.showOpenBleDialog(DeviceControlActivity.this);
                        openBleDialog.show();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    if (openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.connect(DeviceControlActivity.this, Config.DEVICE_MAC_ADDR);
                    }
                    break;
                default:
                    break;
            }
        }
        if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "GattUpdateReceiver()   ACTION_GATT_CONNECTED");
            }
            Config.isConnected = true;
        } else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "GattUpdateReceiver()   ACTION_GATT_DISCONNECTED");
            }
            // The toast appears only for an unexpected drop: the link was up and the adapter is
            // still enabled.
            if (Config.isConnected && mBluetoothLeService.bluetoothAdapterIsEnabled()) {
                Utils.showToast(this, R.string.connect_failed_toast);
            }
            Config.isConnected = false;
            // Frames for the lost link are dropped; the refresh stops by itself.
            sendList.clear();
        } else if ("com.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "GattUpdateReceiver()   ACTION_GATT_SERVICES_DISCOVERED");
            }
            mHandler.removeCallbacks(connectTimeOutRunnable);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            syncDevice();
        } else if ("com.ble.ACTION_DATA_AVAILABLE".equals(action)) {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "GattUpdateReceiver()   ACTION_DATA_AVAILABLE:" + intent.getStringExtra("com.ble.EXTRA_ACK"));
            }
            updateView();
        }
    }
}
