/*
 * Lets the user pick a time and a target temperature for one timer entry, and returns it to the
 * caller as a TimerTemBean result. onCreate reads an optional bean and the device mode from the
 * launching intent. initData then binds the pickers and the temperature display, and initView
 * wires the toolbar's done button, which writes the bean back into that same intent. The
 * temperature lives in the temp field and is mirrored in two text views. Holding the up or down
 * button starts a background thread that steps temp, while a main-thread handler redraws it;
 * getTemp reads the display back, so setTemp must have run first.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;
import com.peldarel.jiayongkongtiao.xiaoxin.view.LoopView;

public class TimeTempActivity extends AppCompatActivity implements View.OnTouchListener {


    private static final String TAG = "TimeTempActivity";

    private String deviceName = null;

    /**
     * Defaults used when no bean is passed: the pickers start at 06:00 and the display at 25.0.
     */
    private int hour = 6;
    private int minute = 0;
    private double temp = 25;
    LoopView hourPv;
    LoopView minutePv;
    private CustomTextView tempIntText;
    private CustomTextView tempDecText;
    private ImageButton tempUp;
    private ImageButton tempDown;
    private Config.ModeType mode;
    /**
     * These bounds are used by the stepping thread and are only assigned when the intent carries
     * DEVICE_MODE; HOT picks the heating constants and every other mode picks the cooling ones.
     */
    private double minTemp ;//制冷18 ，制热10
    private double maxTemp ;//制冷32 ，制热30

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.new_activity_time_temp);

        Intent myIntent = this.getIntent();
        if (myIntent.getExtras() != null) {

            // Bean values are read before initData runs, so the pickers and display open on the
            // entry being edited.
            if (myIntent.getExtras().containsKey("EXTRA_TIMER_TEMP_BEAN")) {
                TimerTemBean bean = (TimerTemBean) myIntent.getSerializableExtra("EXTRA_TIMER_TEMP_BEAN");
                this.hour = bean.getHour();
                this.minute = bean.getMinute();
                this.temp = bean.getTimerTemTemperature();
                if (Config.DEBUG_FLAG_D) {
                    Log.d(TAG, "hour:" + hour + "minute:" + minute + "temp:" + temp);
                }
            }
            if (myIntent.getExtras().containsKey("DEVICE_MODE")) {
                this.mode = (Config.ModeType) myIntent.getSerializableExtra("DEVICE_MODE");
                if (mode == Config.ModeType.HOT) {

                    minTemp = Constants.TEMP_HOT_MIN;
                    maxTemp = Constants.TEMP_HOT_MAX;
                }else {
                    minTemp = Constants.TEMP_COOL_MIN;
                    maxTemp = Constants.TEMP_COOL_MAX;
                }
            }

        }
            initData();
            initView();


    }



    /**
     * The handler is created with the activity, on the main thread. The stepping thread sends it
     * an empty message after each step, so only the main thread touches the text views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTemp(temp);
        }
    };

    private void initData() {

        Intent intent = getIntent();
        this.deviceName = intent.getStringExtra("DEVICE_NAME");



        hourPv = (LoopView) findViewById(R.id.add_time_temp_hour_picker);
        minutePv = (LoopView) findViewById(R.id.add_time_temp_minute_picker);
        tempIntText = (CustomTextView) findViewById(R.id.temp_int_text);
        tempDecText = (CustomTextView) findViewById(R.id.temp_dec_text);
        Typeface fontLarge = BaseApplication.getInstance().largeFont;
        tempIntText.setTypeface(fontLarge);
        tempDecText.setTypeface(fontLarge);

        tempUp = (ImageButton) findViewById(R.id.temp_up);
        tempDown = (ImageButton) findViewById(R.id.temp_down);

        tempUp.setOnTouchListener(this);
        tempDown.setOnTouchListener(this);

        // 设置是否循环播放
        hourPv.setCyclic(true);
        // The done button stores getCurrentItem() directly as the hour, so the picker index is the
        // value that gets saved.
        hourPv.setArrayList(Utils.dataList(0, 24));
        // 设置初始位置
        hourPv.setCurrentItem(hour);

        // 设置是否循环播放
        minutePv.setCyclic(true);
        minutePv.setArrayList(Utils.dataList(0, 60));

        // 设置初始位置
        minutePv.setCurrentItem(minute);
        // This initial draw is required because getTemp parses the text views, not the field.
        setTemp(temp);

    }

    //设置右上角ActionBar
    private void initView() {


        // 获取 Toolbar实例，作为ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        //定时功能
        title.setText(getString(R.string.add_time_temp_toolbar_title));

        // 模拟一个回退按钮
        toolbar.setNavigationIcon(R.drawable.back_icon);

        setSupportActionBar(toolbar);
        CustomTextView addButton = (CustomTextView) findViewById(R.id.toolbar_right_text);
        addButton.setText(getString(R.string.add_timer_toolbar_right_button));
        addButton.setVisibility(View.VISIBLE);

        //右上角完成按钮监听。
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = getIntent();
                // Picker indices are read only at confirmation; scrolling alone changes nothing.
                hour = hourPv.getCurrentItem();
                minute = minutePv.getCurrentItem();

                // When editing, the deserialized copy of the passed bean is updated and put back
                // under the same key; when adding, a fresh bean is built. Either way the entry is
                // marked open, and the launching intent itself is returned as the result data.
                if (intent.getExtras() != null && intent.getExtras().containsKey("EXTRA_TIMER_TEMP_BEAN")) {
                    TimerTemBean bean = (TimerTemBean) intent.getSerializableExtra("EXTRA_TIMER_TEMP_BEAN");
                    bean.setHour(hour);
                    bean.setMinute(minute);
                    bean.setTimerTemTemperature(temp);
                    bean.setOpen(true);
                    intent.putExtra("EXTRA_TIMER_TEMP_BEAN", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    TimerTemBean bean = new TimerTemBean();
                    bean.setHour(hour);
                    bean.setMinute(minute);
                    bean.setTimerTemTemperature(temp);
                    bean.setOpen(true);
                    intent.putExtra("EXTRA_TIMER_TEMP_BEAN", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

//设置返回键
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar navigation icon arrives as android.R.id.home; returning true consumes every menu
    // item.
    if (item.getItemId() == android.R.id.home) {
        onBackPressed();
    }
    return true;
}


    /**
     * ACTION_DOWN sets one direction flag and clears the other, so only one direction steps at a
     * time.
     */
    boolean upPressedFlg;//+
    boolean downPressedFlg;//-

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each press starts a new thread that steps temp by 0.5 every 150 ms until pressedFlg is
        // cleared on ACTION_UP or ACTION_CANCEL.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.temp_up) {
                upPressedFlg = true;
                downPressedFlg = false;
            }
            if (view.getId() == R.id.temp_down) {
                downPressedFlg = true;
                upPressedFlg = false;
            }
            if (view.getId() == R.id.temp_up || view.getId() == R.id.temp_down) {
                pressedFlg = true;
            } else {
                pressedFlg = false;
            }

            // Steps start from the value shown at the press; the thread then keeps to the field.
            temp = getTemp();
            Thread t = new Thread() {
                @Override
                public void run() {
                    while (pressedFlg) {
                        if (downPressedFlg ) {
                            if (Config.DEBUG_FLAG_D) {
                                Log.d(TAG, "temp:" + (temp - 0.5));
                            }
                            pressedFlg = true;
                            // The limit is checked before stepping. With the cooling minimum at 18
                            // and temp at 18.5, one step gives 18.0; after that minTemp < temp is
                            // false and the value stays put.
                            if (minTemp < temp) {
                                temp -= 0.5;
                            }
                        }
                        if (upPressedFlg ) {
                            if (Config.DEBUG_FLAG_D) {
                                Log.d(TAG, "temp:" + (temp + 0.5));
                            }
                            pressedFlg = true;
                            if (temp < maxTemp ) {
                                temp += 0.5;
                            }
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The message is sent even after a bound is reached, so the display is
                        // simply redrawn with the same value.
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            t.start();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (view.getId() == R.id.temp_up) {
                upPressedFlg = false;
            }
            if (view.getId() == R.id.temp_down) {
                downPressedFlg = false;
            }
            pressedFlg = false;
        }


        // Returning false leaves the event unconsumed, so the button still handles it itself.
        return false;
    }

    /**
     * Declared volatile so the loop in the stepping thread sees the UI thread clearing it.
     */
    private volatile boolean pressedFlg;

    /*添加数据的时候设置当前显示温度*/
    private void setTemp(Double temp) {
        // The split assumes a two-digit integer part and at least four characters. For example,
        // 25.5 gives "25.5", so the integer view gets "25" and the decimal view gets ".5",
        // including the point.
        String tempVal = String.valueOf(temp);
        String tempIntVal = tempVal.substring(0, 2);
        String tempDecVal = tempVal.substring(2, 4);
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "setShowTemp " + " tempDecVal = " + tempDecVal + "\n tempVal = " + tempVal + "\n tempDecVal = " + tempDecVal);
        }
        tempIntText.setText(tempIntVal);
        tempDecText.setText(tempDecVal);
    }

    /*读取当前显示的温度*/
    private double getTemp() {
        // Rebuilds the number by concatenation: "25" + ".5" parses as 25.5.
        return Double.parseDouble(tempIntText.getText().toString() + tempDecText.getText().toString());
    }


}
