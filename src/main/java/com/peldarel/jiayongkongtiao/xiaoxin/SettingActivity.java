/*
 * Shows a list of setting entries from the setting_list_content string array and sends each tap to
 * another screen or back to the caller. initData reads HAS_READ_OUTDOOR_TEMP and DEVICE_NAME from
 * the launching intent. initView builds an anonymous BaseAdapter whose getView enables or greys
 * out rows 0 and 4 from those values and the shared Config connection, discovery and fault-code
 * flags. GattUpdateReceiver updates Config.isConnected, and on GATT connect or disconnect calls
 * notifyDataSetChanged so those rows are checked again. Row 4 opens RenameDeviceActivity for a
 * result, and onActivityResult passes RENAME_RESULT_CODE on by finishing this screen too.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置操作界面
 *
 */
public class SettingActivity extends BaseActivity {

	/** TAG */
	private static final String TAG = "SettingActivity";

	/**
	 * Copied from the HAS_READ_OUTDOOR_TEMP extra; when true the first row is shown disabled.
	 */
	private boolean hasReadTem = false;
	/**
	 * Forwarded to RenameDeviceActivity as its DEVICE_NAME extra.
	 */
	private String deviceName = null;

	// 列表对象
	private ListView mListView;

	// 列表中显示的数据
	private String[] mSettingListStr;

	// 子项的布局实现
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setSelectedTheme(this);
		setContentView(R.layout.activity_setting);
		initData();
		initView();
	}

	/**
	 * 初始化数值
	 */
	private void initData() {

		// 获取数据
		Intent intent = getIntent();
		if (intent != null) {

			// Missing extras give false and null.
			hasReadTem = intent.getBooleanExtra("HAS_READ_OUTDOOR_TEMP", false);
			deviceName = intent.getStringExtra("DEVICE_NAME");

		}

	}

	/**
	 * view初始化
	 */
	private void initView() {

		// 添加ToolBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		// 不显示app默认名
		toolbar.setTitle("");
		CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
		title.setText(getString(R.string.setting_toolbar_title));
		toolbar.setNavigationIcon(R.drawable.back_icon);
		setSupportActionBar(toolbar);
		// 检索到列表
		mListView = (ListView) findViewById(R.id.setting_list_view);
		// Clicks are handled by listeners on each row view using the position given to getView, so
		// this header does not shift the position numbers tested in the click switch.
		mListView.addHeaderView(new ViewStub(this));
		// 显示的数据
		mSettingListStr = getResources().getStringArray(R.array.setting_list_content);

		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		Map<String, String> listItem;

		for (int i = 0, dataLength = mSettingListStr.length; i < dataLength; i++) {
			listItem = new HashMap<String, String>();
			listItem.put("head", mSettingListStr[i]);
			listItems.add(listItem);
		}

		mAdapter = new BaseAdapter() {
			// A single holder field is shared by all getView calls; each call assigns it before
			// use, so no call reads another row's views through it.
			ViewHolder holder;

			@Override
			public int getCount() {
				return mSettingListStr != null ? mSettingListStr.length : 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// New rows inflate and cache their child views in a ViewHolder stored as the tag;
				// recycled rows read that holder back instead.
				if (convertView == null) {
					convertView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.setting_item_layout, null);
					holder = new ViewHolder();
					holder.settingTitle = (CustomTextView) convertView.findViewById(R.id.setting_item_text);
					holder.settingImage = (ImageView) convertView.findViewById(R.id.setting_item_image);
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.settingTitle.setText(mSettingListStr[position]);

				// Row 0 is disabled once the temperature has been read, or while the device is not
				// both connected and discovered. A disabled view does not perform its click, so
				// taps on it do nothing.
				if (position == 0) {
					if (hasReadTem || !Config.isConnected || !Config.isDiscovered) {
						convertView.setEnabled(false);
						holder.settingTitle.setTextColor(getResources().getColor(R.color.switch_off_track_color));
						holder.settingImage.setImageResource(R.drawable.turn_to_next_d);
					}
					else {
						holder.settingTitle.setTextColor(getResources().getColor(R.color.white));
						convertView.setEnabled(true);
						holder.settingImage.setImageResource(R.drawable.turn_to_next);
					}
				}
				else if (position == 4) {
					// Row 4 also needs Config.faultCode to be exactly "00"; any other value,
					// including null, greys it out.
					if (!Config.isConnected || !Config.isDiscovered || !"00".equals(Config.faultCode)) {
						convertView.setEnabled(false);
						holder.settingTitle.setTextColor(ColorStateList.valueOf(getResources().getColor(
								R.color.switch_off_track_color)));
						holder.settingImage.setImageResource(R.drawable.turn_to_next_d);
					}
					else {
						convertView.setEnabled(true);
						holder.settingTitle.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
						holder.settingImage.setImageResource(R.drawable.turn_to_next);
					}
				}
				else {
					// The other rows are always enabled; a view recycled from row 0 or 4 is reset.
					convertView.setEnabled(true);
					holder.settingTitle.setTextColor(getResources().getColor(R.color.white));
					holder.settingImage.setImageResource(R.drawable.turn_to_next);
				}

				// A new listener is attached on every bind so it captures this call's position,
				// and a recycled view does not keep the listener of the row it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						switch (position) {

						case 0:
								// Row 0 opens no screen: it hands OUTDOOR_TEMP_REQUEST_CODE back
								// as the result code and closes this screen.
								setResult(Constants.OUTDOOR_TEMP_REQUEST_CODE);
								finish();

							break;
						case 1:
							intent = new Intent();
							intent.setClass(SettingActivity.this, SurfaceColorActivity.class);
							startActivity(intent);
							break;
						case 2:
							intent = new Intent();
							intent.setClass(SettingActivity.this, AppInstructionActivity.class);
							startActivity(intent);
							break;
						case 3:
							intent = new Intent();
							intent.setClass(SettingActivity.this, CustomerServiceActivity.class);
							startActivity(intent);
							break;
						case 4:
							intent = new Intent();
							intent.putExtra("DEVICE_NAME", deviceName);
							intent.setClass(SettingActivity.this, RenameDeviceActivity.class);
							// Started for a result so onActivityResult can react when the rename
							// screen finishes.
							startActivityForResult(intent, Constants.RENAME_REQUEST_CODE);

							break;
						case 5:
							// 无网络时提示，不进入版本更新界面
							if (Constants.NETWORK_NONE == Utils.getNetWorkState(SettingActivity.this)) {
								Utils.showToast(SettingActivity.this, R.string.ver_up_net_error);
							} else {
								intent = new Intent();
								intent.setClass(SettingActivity.this, VersionUpdateActivity.class);
								startActivity(intent);
							}
							break;
						default:
							break;

						}
					}
				});

				return convertView;
			}
		};

		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 若从名称界面返回
		if (Constants.RENAME_REQUEST_CODE == requestCode && Constants.RENAME_RESULT_CODE == resultCode) {
			// 若从名称界面返回，空调也返回初始界面
			setResult(Constants.RENAME_RESULT_CODE);
			// The rename screen's cancel button and any confirm that passes validation both set
			// RENAME_RESULT_CODE, so either one closes this screen too and passes the same code to
			// its caller.
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The toolbar arrow acts like back; every menu event is reported as handled.
			onBackPressed();
		}
		return true;
	}

	@Override
	public void GattUpdateReceiver(Intent intent) {
		super.GattUpdateReceiver(intent);

		final String action = intent.getAction();
        // 蓝牙开关状态变化
        if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {

            final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    // Adapter off only clears the flag and drops the link; no dialog is shown and
                    // the list is not refreshed here.
                    Config.isConnected = false;

                    mBluetoothLeService.disconnect();


                    break;
                case BluetoothAdapter.STATE_ON:
                    // Reconnects to the device stored at Config.linkedDeviceId in linkedDevices.
                    String  mDeviceAddress = Utils.getLinkedDeviceInfo(SettingActivity.this, "linkedDevices")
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

		// 蓝牙连接
		if ("com.ble.ACTION_GATT_CONNECTED".equals(action)) {
							Config.isConnected = true;
							if (Config.DEBUG_FLAG_D) {
								Log.d(TAG, "Setting     ACTION_GATT_CONNECTED");
							}
			// Rebinding lets rows 0 and 4 become enabled, provided Config.isDiscovered is also
			// true.
			mAdapter.notifyDataSetChanged();
		}
		else if ("com.ble.ACTION_GATT_DISCONNECTED".equals(action)) {

					// This runs before the flag is cleared, so the toast appears only when a link
					// that was up drops while the adapter is on; repeated disconnect broadcasts do
					// not repeat it.
					if (Config.isConnected && mBluetoothLeService.bluetoothAdapterIsEnabled()) {
						Utils.showToast(this, R.string.connect_failed_toast);

					}
					Config.isConnected = false;
					if (Config.DEBUG_FLAG_D) {
						Log.d(TAG, "Setting     ACTION_GATT_DISCONNECTED");

					}
					// Rebinding greys out rows 0 and 4 now that the connection is gone.
					mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Child views of one row, kept in the row view's tag so a recycled row needs no findViewById.
	 */
	private class ViewHolder {
		public CustomTextView settingTitle;
		public ImageView settingImage;
	}
}
