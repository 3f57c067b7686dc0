/*
 * Screen that lists stored linked devices in a two-column grid. From it the user opens the control
 * screen for one device, goes to the search screen to add one, or triggers a disconnect on
 * deletion. Unless it was reached from the control screen, it starts an app update check, and
 * downloadFinish hands a downloaded APK to the system installer. It replaces the base
 * auto-reconnect with a no-op and uses the base receiver hook only to close the Bluetooth prompt
 * once the adapter starts turning on.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.adapter.DeviceListAdapter;
import com.peldarel.jiayongkongtiao.xiaoxin.util.AppUpdateManager;
import com.peldarel.jiayongkongtiao.xiaoxin.util.BleUtil;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DeviceLinkedListActivity extends BaseActivity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };


    private GridLayoutManager mGridLayoutManager;
    private RecyclerView linkedDeviceRecyclerView;
    private DeviceListAdapter mLeDeviceListAdapter;

    private List<Map<String, String>>linkedDevices = null;
    private BleUtil bleUtil = null;

    /**
     * Name of the launching screen, taken from the "preActivity" extra; it stays empty when the
     * extra is absent, which counts as not coming from DeviceControlActivity.
     */
    private String preActivity="";

    private Toolbar mToolbar;
    private TextView mToolbarTitleText;

    private AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it registers the GATT receiver and creates
        // openBleDialog, which the click handlers and GattUpdateReceiver read.
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_device_linked_list);
        if(getIntent()!=null) {
            if (getIntent().hasExtra("preActivity")) {
                preActivity = getIntent().getStringExtra("preActivity");
            }
        }
        // The update check runs only when the screen was not opened from DeviceControlActivity,
        // including when the extra is missing.
        if(!"DeviceControlActivity".equals(preActivity)){
            appUpdateManager = new AppUpdateManager(this);
            appUpdateManager.initData();
            appUpdateManager.checkAppVersion();
        }

        // Read once here and handed to the adapter, so the grid reflects the stored list as of
        // onCreate.
        linkedDevices=Utils.getLinkedDeviceInfo(this,"linkedDevices");
        bleUtil = BleUtil.getInstance();
        bleUtil.setContext(this);
        initToolbar();
        initView();
    }



    /**
     * No-op override, so this screen neither schedules reconnects nor updates Config.isConnected
     * or Config.isDiscovered from broadcasts.
     */
    @Override
    public void GattConnectAuto3s(Intent intent) {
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
        // appUpdateManager stays null when the screen came from DeviceControlActivity, hence the
        // check.
        if(appUpdateManager!=null){
            appUpdateManager.initData();
        }
    }


    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        mToolbarTitleText = (TextView) findViewById(R.id.toolbar_title_text);
        mToolbarTitleText.setText(getResources().getString(R.string.toolbar_title_device_list));
        setSupportActionBar(mToolbar);
    }

    private void initView() {
        linkedDeviceRecyclerView = (RecyclerView)findViewById(R.id.linked_device_recycler_view);
        // A span count of 2 lays out the devices two per row.
        mGridLayoutManager = new GridLayoutManager(this, 2);
        linkedDeviceRecyclerView.setLayoutManager(mGridLayoutManager);
        linkedDeviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLeDeviceListAdapter = new DeviceListAdapter(this,mListener,linkedDevices , Constants.DEVICE_TYPE_LINKED);
        linkedDeviceRecyclerView.setAdapter(mLeDeviceListAdapter);
    }

    /**
     * The field initialiser runs before onCreate, so mListener is already set when initView passes
     * it to the adapter.
     */
    private DeviceListAdapter.onLinkedItemClickListener mListener = new DeviceListAdapter.onLinkedItemClickListener() {
        @Override
        public void onLinkedItemClick(int i) {
            if(bleUtil.isBtAdapterEnable()){
                Intent intent = new Intent(DeviceLinkedListActivity.this,DeviceControlActivity.class);
                // Grid position i becomes the index BaseActivity's connectRunnable uses to look up
                // the device address, so positions must match the order of the stored list; finish
                // then removes this screen from the back stack.
                Config.linkedDeviceId=i;
                intent.putExtra("ACTIVITY_NAME","ACTIVITY_LINKEDLIST");
                startActivity(intent);
                finish();
            }else {
                // With Bluetooth off, a new prompt is created and shown only if the current one is
                // not already on screen, so dialogs do not stack.
                if(openBleDialog!=null){
                    if(!openBleDialog.isShowing()){
                        openBleDialog=Utils.showOpenBleDialog(DeviceLinkedListActivity.this);
                        openBleDialog.show();
                    }
                }
            }
        }

        @Override
        public void onAddItemClick() {
            if(bleUtil.isBtAdapterEnable()){
                Intent intent = new Intent(DeviceLinkedListActivity.this,DeviceSearchListActivity.class);
                intent.putExtra("preActivity","DeviceLinkedListActivity");
                startActivity(intent);
            }else {
                if(!openBleDialog.isShowing()){
                    openBleDialog=Utils.showOpenBleDialog(DeviceLinkedListActivity.this);
                    openBleDialog.show();
                }
            }
        }

        @Override
        public void onDelItemClick() {
            // Uses the reference copied from BaseApplication in onCreate and onResume, which is
            // null until the service binds.
            if(mBluetoothLeService!=null){
                mBluetoothLeService.disconnect();
            }
        }
    };

    @Override
    public void GattUpdateReceiver(Intent intent) {
        super.GattUpdateReceiver(intent);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // 获取系统蓝牙服务状态
            final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                // Only the turning-on state closes the prompt; turning off leaves it as it is.
                case BluetoothAdapter.STATE_TURNING_ON:
                    if (openBleDialog.isShowing()) {
                        openBleDialog.dismiss();
                    }
                    break;
            }
        }
    }

    public void downloadFinish(String name , String apkName){
        File file = new File(name,apkName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
            Uri apkUri = FileProvider.getUriForFile(DeviceLinkedListActivity.this, "com.peldarel", file);//在AndroidManifest中的android:authorities值
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // NEW_TASK lets the installer run in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The process ends right after the installer is launched, so nothing after this line runs
        // and no lifecycle callbacks such as onDestroy are delivered.
        android.os.Process.killProcess(android.os.Process.myPid());   //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
    }

}
