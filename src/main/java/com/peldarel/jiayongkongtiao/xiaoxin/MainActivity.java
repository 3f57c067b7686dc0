/*
 * Splash screen that chooses where the app starts. After JUMP_TIME it reads the stored
 * "linkedDevices" list: a non-empty list opens DeviceLinkedListActivity, anything else opens
 * DeviceSearchListActivity. Both get preActivity "MainActivity", and the splash then finishes
 * itself.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private Handler mHandler;
    private Runnable mRunnable;

    private static final String TAG = "MainActivity";
    /**
     * Splash delay in milliseconds, passed to postDelayed.
     */
    private static final int JUMP_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_main);

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {

                Intent intent;

                //判断当前有没有连接上的设备
                List<Map<String, String>> datas = Utils.getLinkedDeviceInfo(MainActivity.this,
                        "linkedDevices");
                if (datas !=null && datas.size() > 0) {

                    intent = new Intent(MainActivity.this, DeviceLinkedListActivity.class);
                    intent.putExtra("preActivity", "MainActivity");

                    if(Config.DEBUG_FLAG_D) Log.d(TAG, "run: hasLinkedDevices");

                } else {

                    intent = new Intent(MainActivity.this, DeviceSearchListActivity.class);
                    intent.putExtra("preActivity", "MainActivity");

                    if(Config.DEBUG_FLAG_D) Log.d(TAG, "run: noLinkedDevices");
                }

                startActivity(intent);
                finish();
            }
        };

        mHandler.postDelayed(mRunnable, JUMP_TIME);
    }

    @Override
    public void onBackPressed() {

        // Cancels the pending jump first, so backing out of the splash does not open the next
        // screen afterwards.
        mHandler.removeCallbacks(mRunnable);

        super.onBackPressed();
    }
}
