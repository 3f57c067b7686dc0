/*
 * Lets the user pick a sleep-mode start and end time on four wheels and hands the choice back to
 * the calling screen. onCreate runs initData, which takes the four time fields from the shared
 * Config.NIGHT_SLEEP bean or from Constants defaults, and then initView, which positions the
 * wheels at those values. On confirm the wheel positions are read back and refused if start equals
 * end. Otherwise they are packed into a NightSleepBean returned as the NIGHT_SLEEP_RESULT extra.
 * Config.airNightSleep is set true on a confirmed save and false on cancel, and GattUpdateReceiver
 * reacts to the Bluetooth adapter being switched off or on.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;
import com.peldarel.jiayongkongtiao.xiaoxin.view.LoopView;


/**
 * 睡眠模式时间设置 界面
 */
public class NightSleepActivity extends BaseActivity {

    /** TAG */
    private static final String TAG = "NightSleepActivity";

    /** 开始时间 - 小时 */
    private LoopView loopHour = null;

    /** 开始时间 - 分钟 */
    private LoopView loopMin = null;

    /** 结束时间 - 小时 */
    private LoopView loopHourEnd = null;

    /** 结束时间 - 分钟 */
    private LoopView loopMinEnd = null;

    /** 睡眠模式开始时间 - 小时 */
    private int hourStart = 0;

    /** 睡眠模式结束时间 - 小时 */
    private int hourEnd = 0;

    /** 睡眠模式开始时间 - 分钟 */
    private int minuteStart = 0;

    /** 睡眠模式结束时间 - 分钟 */
    private int minuteEnd = 0;

    /**
     * 传递回空调主页面的Bean
     */
    private NightSleepBean nightSleepBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_night_sleep);
        // initData must run before initView, because the wheels are positioned from the fields it
        // fills.
        initData();
        initView();
    }

    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);
        // Only adapter on/off broadcasts are handled here, after the base class has seen the
        // intent.
        if (intent.getAction() == BluetoothAdapter.ACTION_STATE_CHANGED) {
            final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    // Adapter off: the shared connection flag is cleared, the GATT link is dropped
                    // and the user is asked to turn Bluetooth on again; a dialog that is already
                    // visible is kept rather than stacked with a second one.
                    Config.isConnected = false;
                    mBluetoothLeService.disconnect();
                    if (!openBleDialog.isShowing()) {
                        openBleDialog = Utils.showOpenBleDialog(NightSleepActivity.this);
                        openBleDialog.show();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    // Once the adapter starts turning on, the open-Bluetooth prompt is closed.
                    if (openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    // The address comes from the stored linkedDevices list at index
                    // Config.linkedDeviceId, so the screen reconnects to the same device once the
                    // adapter is on.
                    String mDeviceAddress = Utils.getLinkedDeviceInfo(NightSleepActivity.this, "linkedDevices")
                            .get(Config.linkedDeviceId).get("DEVICE_ADDRESS");

                    // 连接蓝牙
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.connect(this, mDeviceAddress);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 获取初始化信息
     */
    private void initData() {

        // A null bean means no sleep times are stored, so both times fall back to defaults; start
        // and end share the same default minute.
        nightSleepBean = Config.NIGHT_SLEEP;

        if (nightSleepBean == null) {
            hourStart = Constants.NIGHT_SLEEP_DEFAULT_START_HOUR;
            minuteStart = Constants.NIGHT_SLEEP_DEFAULT_MINUTE;

            hourEnd = Constants.NIGHT_SLEEP_DEFAULT_END_HOUR;
            minuteEnd = Constants.NIGHT_SLEEP_DEFAULT_MINUTE;
        } else {
            hourStart = nightSleepBean.getStartHour();
            minuteStart = nightSleepBean.getStartMinute();

            hourEnd = nightSleepBean.getEndHour();
            minuteEnd = nightSleepBean.getEndMinute();
        }

        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "hourStart = " + hourStart + "\n minuteStart = " + minuteStart + "\n hourEnd = " + hourEnd + "\n minuteEnd = " + minuteEnd);
        }
    }

    /**
     * view初始化
     */
    private void initView() {
        // 添加ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        title.setText(getString(R.string.night_sleep_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);

        // button初始化
        Button cancelBtn = (Button) findViewById(R.id.night_sleep_cancel_button);
        Button confirmBtn = (Button) findViewById(R.id.night_sleep_confirm_button);
        Typeface font = BaseApplication.getInstance().font;
        cancelBtn.setTypeface(font);
        confirmBtn.setTypeface(font);

        // 开始时间 - 小时
        loopHour = (LoopView) findViewById(R.id.loop_hour);
        loopHour.setCyclic(true);
        // The stored hour is passed as the wheel index, and the confirm handler reads
        // getCurrentItem back as the hour, so the list order and this index mapping must stay in
        // step.
        loopHour.setArrayList(Utils.dataList(0, 24));
        loopHour.setCurrentItem(hourStart);

        // 开始时间 - 分钟
        loopMin = (LoopView) findViewById(R.id.loop_min);
        loopMin.setCyclic(true);
        // Minutes use the same index-as-value mapping as the hours.
        loopMin.setArrayList(Utils.dataList(0, 60));
        loopMin.setCurrentItem(minuteStart);

        // 结束时间 - 小时
        loopHourEnd = (LoopView) findViewById(R.id.loop_hour_end);
        loopHourEnd.setCyclic(true);
        loopHourEnd.setArrayList(Utils.dataList(0, 24));
        loopHourEnd.setCurrentItem(hourEnd);

        // 结束时间 - 分钟
        loopMinEnd = (LoopView) findViewById(R.id.loop_min_end);
        loopMinEnd.setCyclic(true);
        loopMinEnd.setArrayList(Utils.dataList(0, 60));
        loopMinEnd.setCurrentItem(minuteEnd);
    }

    /**
     * 该活动中，button点击事件的监听
     *
     * @param view
     */
    public void onButtonClick(View view) {
        int viewId = view.getId();
        Intent intent = new Intent();
        switch (viewId) {
            // 该取消按键，跟原生系统中的后退按键是一样的功能
            case R.id.night_sleep_cancel_button:

                // 蓝牙关闭时，直接返回上级界面
                if (!mBluetoothLeService.bluetoothAdapterIsEnabled()) {
                    finish();
                    return;
                }

                // Otherwise cancel switches sleep mode off and returns the result code without a
                // data intent, so the caller receives no bean.
                Config.airNightSleep = false;
                setResult(Constants.NIGHT_SLEEP_INTENT_RESULT_CODE);
                finish();
                break;

            case R.id.night_sleep_confirm_button:

                // Confirm with the adapter off shows a failure toast and leaves without a result,
                // so nothing is saved.
                if (!mBluetoothLeService.bluetoothAdapterIsEnabled()) {
                    Utils.showToast(this, R.string.toast_setting_fail);
                    // 销毁界面
                    // 返回回到了上级界面
                    finish();
                    return;
                }

                // 开始时间与结束时间不同时才保存
                if (getCurrentData()) {

                    // The bean is built from the four wheel indices in the order start hour, start
                    // minute, end hour, end minute.
                    nightSleepBean = new NightSleepBean(loopHour.getCurrentItem(),
                            loopMin.getCurrentItem(),
                            loopHourEnd.getCurrentItem(),
                            loopMinEnd.getCurrentItem());

                    // 空调运行状态为睡眠模式
                    Config.airNightSleep = true;

                    // The bean goes back in the result intent under NIGHT_SLEEP_RESULT, together
                    // with NIGHT_SLEEP_INTENT_RESULT_CODE.
                    intent.putExtra("NIGHT_SLEEP_RESULT", nightSleepBean);
                    setResult(Constants.NIGHT_SLEEP_INTENT_RESULT_CODE, intent);

                    // 销毁界面
                    finish();
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow acts like the back key; returning true for every item marks each menu
        // event as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * 获取当前设置的睡眠模式下的时间值
     *
     * @return 如果返回false，则不作处理，如果返回true则设置睡眠模式时间，并且外层方法保存并返回睡眠模式时间
     */
    private boolean getCurrentData() {
        // Only exact equality is refused. For example, 22:00 to 22:00 shows the reminder, while
        // 23:00 to 07:00 is accepted, because an end before the start is not checked.
        if (loopHour.getCurrentItem() ==loopHourEnd.getCurrentItem()
                && loopMin.getCurrentItem() == loopMinEnd.getCurrentItem()) {

            showRemindInfo();
            return false;
        } else {

            // This also stores a bean in the field, which the confirm handler then replaces with
            // one built from the same wheel values.
            nightSleepBean = new NightSleepBean(loopHour.getCurrentItem(), loopMin.getCurrentItem(),
                    loopHourEnd.getCurrentItem(), loopMinEnd.getCurrentItem());

        }
        return true;
    }

    /**
     * 显示 设置开始时间和结束时间相同时，设置无效的友好提示
     */
    private void showRemindInfo() {
        Utils.showToast(this, R.string.night_sleep_remind_text);
    }
}
