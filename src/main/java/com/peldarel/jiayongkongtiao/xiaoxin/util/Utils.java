/*
 * Static helpers for a device-control app: they persist per-device records, keep the chosen theme,
 * read the clock, show toasts and dialogs, and convert device names and hex strings to bytes.
 * Device records are a list of string maps, stored as one JSON array string in the
 * "devices_sharedpreference" file. The per-device setters reload that whole list, change the entry
 * at index Config.linkedDeviceId, and write the whole list back under "linkedDevices". Shared
 * state comes from Config's static fields: the selected index, the night-sleep bean, the wind
 * value and the foreground flag. changeDeviceName pads names with spaces, and checkDeviceName
 * strips that padding whenever records are loaded.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarel.jiayongkongtiao.xiaoxin.BaseActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.DeviceControlActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.DeviceSearchListActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.R;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.view.MyToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName Utils
 * @Description 工具类
 */
public class Utils {
    /**
     * Log tag, used only by the debug output in getVolType.
     */
    private static final String TAG = "Utils";

    /**
     * Each map becomes one JSONObject of string pairs, and the whole array replaces whatever
     * string was stored under fileName. An empty list stores "[]".
     */
    public static void saveLinkedDeviceInfo(Context context, String fileName, List<Map<String, String>> infoList) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < infoList.size(); i++) {
            Map<String, String> itemMap = infoList.get(i);
            Iterator<Map.Entry<String, String>> iterator = itemMap.entrySet().iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mJsonArray.put(object);
        }

        SharedPreferences sp = context.getSharedPreferences("devices_sharedpreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(fileName, mJsonArray.toString());
        // commit writes synchronously, so a getLinkedDeviceInfo call made right after this one
        // sees the new list.
        editor.commit();
    }

    /**
     * Reverses saveLinkedDeviceInfo. A missing or empty stored string gives an empty list, and a
     * parse error keeps only the entries read before it.
     */
    public static List<Map<String, String>> getLinkedDeviceInfo(Context context, String fileName) {
        List<Map<String, String>> deviceInfoList = new ArrayList<Map<String, String>>();
        String result = context.getSharedPreferences("devices_sharedpreference", Context.MODE_PRIVATE)
                .getString(fileName, "");
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObject = array.getJSONObject(i);
                    Map<String, String> itemMap = new HashMap<>();
                    JSONArray names = itemObject.names();
                    if (names != null) {
                        for (int j = 0; j < names.length(); j++) {
                            String name = names.getString(j);
                            // getString turns non-string JSON values into their string form, so
                            // every value in the map is a String.
                            String value = itemObject.getString(name);
                            if ("DEVICE_NAME".equals(name)){
                                // Names stored with changeDeviceName padding come back without
                                // their trailing spaces here, so callers see the name as the user
                                // typed it.
                                value = checkDeviceName(value);
                            }
                            itemMap.put(name, value);
                        }
                    }
                    deviceInfoList.add(itemMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceInfoList;
    }

    /**
     * The whole list is scanned and entries are matched on their DEVICE_ADDRESS value, so a
     * duplicate address still gives true. addressStr must be non-null, because equals is called on
     * it.
     */
    public static boolean isContainDevice(List<Map<String, String>> deviceInfoList, String addressStr) {
        boolean isContained = false;
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (addressStr.equals(deviceInfoList.get(i).get("DEVICE_ADDRESS"))) {
                isContained = true;
            }
        }
        return isContained;
    }

    public static void updateLinkedDeviceInfo(Context context, List<Map<String, String>> deviceInfoList) {
        SharedPreferences sp = context.getSharedPreferences("devices_sharedpreference", Context.MODE_PRIVATE);
        sp.edit().clear();
        // The given list replaces the stored "linkedDevices" array as a whole.
        Utils.saveLinkedDeviceInfo(context, "linkedDevices", deviceInfoList);
    }

    /**
     * Config.linkedDeviceId is used as an index into the stored list. If it is outside the list,
     * the loop finds nothing and nothing is saved.
     */
    public static void updateLinkedDeviceName(Context context, String deviceNameStr) {
        List<Map<String, String>> infoList = getLinkedDeviceInfo(context, "linkedDevices");
        SharedPreferences sp = context.getSharedPreferences("devices_sharedpreference", Context.MODE_PRIVATE);
        for (int i = 0; i < infoList.size(); i++) {
            if (Config.linkedDeviceId == i) {
                infoList.get(i).put("DEVICE_NAME", deviceNameStr);
                sp.edit().clear();
                Utils.saveLinkedDeviceInfo(context, "linkedDevices", infoList);
                break;
            }
        }
    }

    /**
     * Nothing is shown unless Config.isRunningForeground is set. The toast sits a quarter of the
     * screen height below the top, so a 1920-pixel display places it 480 pixels down.
     */
    public static void showToast(Context mContext, int resId) {
        if (Config.isRunningForeground) {
            MyToast mToast = MyToast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT);
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int height = manager.getDefaultDisplay().getHeight();
            mToast.setGravity(Gravity.TOP, 0, (height / 4));
            mToast.show();
        }
    }

    /**
     * The hour, minute and second use the device's default time zone, while the weekday from
     * getSystemWeek is taken in GMT+8.
     */
    public static int[] getSystemTime() {
        // 获取当前系统时间
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        // The 24-hour "HH:mm:ss" format always yields three numeric parts, so indexes 0 to 2 are
        // safe. For example, "14:05:09" gives h=14, m=5, s=9.
        String[] str = formatter.format(curDate).split(":");
        int h = Integer.parseInt(str[0]);
        int m = Integer.parseInt(str[1]);
        int s = Integer.parseInt(str[2]);
        int w = getSystemWeek();
        // Order is {hour, minute, second, weekday}, and the weekday uses getSystemWeek's
        // numbering.
        return new int[]{h, m, s, w};
    }

    /**
     * Maps Calendar's weekday to Monday=0 through Sunday=6.
     */
    public static int getSystemWeek() {
        int w;
        Calendar c = Calendar.getInstance();
        // Setting the zone after getInstance makes the Calendar recompute its fields, so the
        // weekday is the one in GMT+8, not the one in the device zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                w = 0;
                break;
            case Calendar.TUESDAY:
                w = 1;
                break;
            case Calendar.WEDNESDAY:
                w = 2;
                break;
            case Calendar.THURSDAY:
                w = 3;
                break;
            case Calendar.FRIDAY:
                w = 4;
                break;
            case Calendar.SATURDAY:
                w = 5;
                break;
            case Calendar.SUNDAY:
                w = 6;
                break;
            default:
                // Calendar yields only the seven weekdays, so 7 is never returned in practice.
                w = 7;
                break;
        }
        return w;
    }

    /**
     * x and y must be screen coordinates, the same space as getLocationOnScreen. Both edges count
     * as inside: a view at left 100 with measured width 50 accepts x from 100 to 150. A null view
     * gives false.
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        boolean isPointView = false;
        if(null != view){
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                isPointView = true;
            }
        }
        return isPointView;
    }

    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(final Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated root is only a holder. The dialog gets the inner dialog_view layout as its
        // content view further down.
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.progress_bar_msg);// 提示文字
        tipTextView.setText(msg);// 设置加载信息


        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        // With setCancelable(false), touches outside the dialog do not close it, and the key
        // listener decides what Back does.
        loadingDialog.setCancelable(false);// 点击Back键是否能返回
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean status = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //连接设备过程中才断开连接
                    if (context instanceof DeviceControlActivity || context instanceof DeviceSearchListActivity) {
                        dialog.dismiss();
                        ((BaseActivity) context).disConnect();
                    }
                    // Back is consumed on every screen, so elsewhere it does nothing while the
                    // dialog is showing. Other keys return false and go on to normal handling.
                    status = true;
                }
                return status;
            }
        });
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }

    public static Dialog showOpenBleDialog(final Context context) {
        final CustomDialog.Builder dialog = new CustomDialog.Builder(context, 1);
        dialog.setMessage(context.getResources().getString(R.string.dialog_message_open_ble), false);
        dialog.setPositiveButton(context.getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before the system Bluetooth settings screen opens on top
                // of the app.
                dialogInterface.dismiss();
                Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                context.startActivity(enableBtIntent);
            }
        }).setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The toast appears only if the app is in the foreground, because showToast checks
                // that flag.
                Utils.showToast(context, R.string.toast_not_open_ble);
            }
        });
        return dialog.create();
    }

    /**
     * The theme is kept in a second preferences file, under a key that has the same name as the
     * device list key but is separate from it. Picker positions are stored as different codes:
     * 0→"3", 1→"0", 2→"4", 3→"1", 4→"2". Any other id writes nothing.
     */
    public static void saveSelectedTheme(Context context, int selectedId) {
        SharedPreferences sf = context.getSharedPreferences("peldarel_sharepreference", Context.MODE_PRIVATE);
        switch (selectedId) {
            case 0:
                sf.edit().putString("linkedDevices", String.valueOf(3)).commit();
                break;
            case 1:
                sf.edit().putString("linkedDevices", String.valueOf(0)).commit();
                break;
            case 2:
                sf.edit().putString("linkedDevices", String.valueOf(4)).commit();
                break;
            case 3:
                sf.edit().putString("linkedDevices", String.valueOf(1)).commit();
                break;
            case 4:
                sf.edit().putString("linkedDevices", String.valueOf(2)).commit();
                break;
        }
    }

    public static String getSelectedTheme(Context context) {
        SharedPreferences sf = context.getSharedPreferences("peldarel_sharepreference", Context.MODE_PRIVATE);
        // "3" is the default, so a fresh install gets DefaultSurfaceAppTheme.
        return sf.getString("linkedDevices", "3");
    }

    /**
     * Must run before the activity inflates its views, because setTheme affects only views
     * inflated after it. An unknown stored code leaves the current theme as it is.
     */
    public static void setSelectedTheme(Context context) {
        switch (getSelectedTheme(context)) {
            case "0":
                context.setTheme(R.style.SurfaceAppTheme0);
                break;
            case "1":
                context.setTheme(R.style.SurfaceAppTheme1);
                break;
            case "2":
                context.setTheme(R.style.SurfaceAppTheme2);
                break;
            case "3":
                context.setTheme(R.style.DefaultSurfaceAppTheme);
                break;
            case "4":
                context.setTheme(R.style.SurfaceAppTheme4);
                break;
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Pads single digits with a leading zero for clock display, so 7 becomes "07" and 12 stays
     * "12".
     */
    public static String int2TimeString(int timeInt){
        String timeStr = "";
        if (timeInt < 10) {
            timeStr = "0" + String.valueOf(timeInt);
        } else {
            timeStr = String.valueOf(timeInt);
        }
        return timeStr;
    }

    public static void saveNightSleepTime(Context mContext) {
        // Saves the bean currently held in Config. If none is set, nothing is written.
        NightSleepBean nightSleepBean = Config.NIGHT_SLEEP;
        if (null != nightSleepBean) {
            int startHour = nightSleepBean.getStartHour();
            int startMinute = nightSleepBean.getStartMinute();
            int endHour = nightSleepBean.getEndHour();
            int endMinute = nightSleepBean.getEndMinute();
            List<Map<String, String>> infoList = getLinkedDeviceInfo(mContext, "linkedDevices");
            SharedPreferences sp = mContext.getSharedPreferences("devices_sharedpreference", Context.MODE_PRIVATE);
            for (int i = 0; i < infoList.size(); i++) {
                if (Config.linkedDeviceId == i) {
                    // Values are stored as decimal strings, because every record value is a
                    // String. getNightSleepTime parses them back.
                    infoList.get(i).put("nightSleepStartHour", String.valueOf(startHour));
                    infoList.get(i).put("nightSleepStartMinute", String.valueOf(startMinute));
                    infoList.get(i).put("nightSleepEndHour", String.valueOf(endHour));
                    infoList.get(i).put("nightSleepEndMinute", String.valueOf(endMinute));
                    sp.edit().clear();
                    Utils.saveLinkedDeviceInfo(mContext, "linkedDevices", infoList);
                }
            }
        }
    }

    public static void saveVolType(Context mContext) {
        List<Map<String, String>> infoList = getLinkedDeviceInfo(mContext, "linkedDevices");
        SharedPreferences sp = mContext.getSharedPreferences("devices_sharedpreference", Context.MODE_PRIVATE);
        for (int i = 0; i < infoList.size(); i++) {
            if (Config.linkedDeviceId == i) {
                // The current Config.airWindValue is stored as "volNo" on the selected device's
                // record.
                infoList.get(i).put("volNo", String.valueOf(Config.airWindValue));
                sp.edit().clear();
                Utils.saveLinkedDeviceInfo(mContext, "linkedDevices", infoList);
                break;
            }
        }
    }

    /**
     * A field that is absent or empty falls back to its own default constant, so the result may
     * mix saved and default values. If Config.linkedDeviceId matches no entry, the result is a
     * fresh bean with no setter called. A non-numeric stored value makes parseInt throw.
     */
    public static NightSleepBean getNightSleepTime(Context mContext) {
        List<Map<String, String>> infoList = getLinkedDeviceInfo(mContext, "linkedDevices");
        NightSleepBean nightSleepBean = new NightSleepBean();
        for (int i = 0, size = infoList.size(); i < size; i++) {
            if (Config.linkedDeviceId == i) {
                if (!TextUtils.isEmpty(infoList.get(i).get("nightSleepStartHour"))) {
                    nightSleepBean.setStartHour(Integer.parseInt(infoList.get(i).get("nightSleepStartHour")));
                } else {
                    nightSleepBean.setStartHour(Constants.NIGHT_SLEEP_DEFAULT_START_HOUR);
                }
                if (!TextUtils.isEmpty(infoList.get(i).get("nightSleepStartMinute"))) {
                    nightSleepBean.setStartMinute(Integer.parseInt(infoList.get(i).get("nightSleepStartMinute")));
                } else {
                    nightSleepBean.setStartMinute(Constants.NIGHT_SLEEP_DEFAULT_MINUTE);
                }
                if (!TextUtils.isEmpty(infoList.get(i).get("nightSleepEndHour"))) {
                    nightSleepBean.setEndHour(Integer.parseInt(infoList.get(i).get("nightSleepEndHour")));
                } else {
                    nightSleepBean.setEndHour(Constants.NIGHT_SLEEP_DEFAULT_END_HOUR);
                }
                if (!TextUtils.isEmpty(infoList.get(i).get("nightSleepEndMinute"))) {
                    nightSleepBean.setEndMinute(Integer.parseInt(infoList.get(i).get("nightSleepEndMinute")));
                } else {
                    nightSleepBean.setEndMinute(Constants.NIGHT_SLEEP_DEFAULT_MINUTE);
                }
            }
        }
        return nightSleepBean;
    }

    /**
     * Returns 0 when no entry matches Config.linkedDeviceId or when "volNo" is absent or empty.
     */
    public static int getVolType(Context mContext) {
        int volNo = 0;
        List<Map<String, String>> infoList = getLinkedDeviceInfo(mContext, "linkedDevices");
        for (int i = 0, size = infoList.size(); i < size; i++) {
            if(Config.DEBUG_FLAG_D){
                Log.d(TAG, "getNightSleepTime    Config.linkedDeviceId == i  " + volNo);
            }
            if (Config.linkedDeviceId == i) {
                if (!TextUtils.isEmpty(infoList.get(i).get("volNo"))) {
                    volNo = Integer.parseInt(infoList.get(i).get("volNo"));
                } else {
                    volNo = 0;
                }
            }
        }
        return volNo;
    }

    /**
     * Builds zero-padded labels for numbers from startNum to startNum+numCount-1. For example,
     * dataList(0, 3) gives ["00", "01", "02"]. The list from Arrays.asList has a fixed size, so
     * add and remove calls on it fail.
     */
    public static List<String> dataList(int startNum, int numCount) {
        String[] dataStr = new String[numCount];
        for (int i = startNum; i < startNum + numCount; i++) {
            dataStr[i - startNum] = Utils.int2TimeString(i);
        }
        return Arrays.asList(dataStr);
    }

    /**
     * Each pair of hex digits becomes one byte, worked out from each digit's position in the
     * alphabet string. For example, "4F" gives 4*16+15=79. With an odd length the last digit is
     * ignored. The bytes are decoded with the platform default charset.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * @return 1 for Wi-Fi, 0 for mobile, -1 for other or no connection
     */
    public static int getNetWorkState(Context context) {

        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        int netState = Constants.NETWORK_NONE;
        // getActiveNetworkInfo returns null when there is no default network, and isConnected
        // rules out a network that is still connecting. Connected types other than Wi-Fi and
        // mobile keep NETWORK_NONE.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netState = Constants.NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netState = Constants.NETWORK_MOBILE;
            }
        }
        return netState;

    }

    /**
     * Names whose UTF-8 form is 4 or 8 bytes lose up to three trailing spaces. Names of any other
     * length come back unchanged. If the encoding step throws, the result is "".
     */
    public static String checkDeviceName(String deviceName){
        String resultStr = "";
        try {
            byte[] sour = deviceName.getBytes("utf-8");
            int length = sour.length;
            byte[] resultSour = new byte[length];
            System.arraycopy(sour, 0, resultSour, 0, length);
            switch (length) {
                case 8:
                case 4:
                    // strip the trailing space padding added by changeDeviceName
                    for(int i = length - 1; i > length - 4; i--){
                        if(32 == sour[i]) {
                            resultSour = new byte[i];
                            System.arraycopy(sour, 0, resultSour, 0, i);
                        } else {
                            break;
                        }
                    }
                    resultStr = new String(resultSour);
                    break;
                default:
                    resultStr = deviceName;
                    break;
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Pads the UTF-8 bytes with spaces so that 1 to 3 bytes become 4 and 7 bytes become 8. For
     * example, "abc" becomes "abc " and "a" becomes "a   ". Other lengths are returned as an
     * unchanged copy. checkDeviceName reverses this padding when the name is read back.
     */
    public static byte[] changeDeviceName(String deviceName){
        byte[] resultSour = null;
        try {
            byte space = 32;
            byte[] sour = deviceName.getBytes("utf-8");
            int length = sour.length;
            resultSour = new byte[length];
            System.arraycopy(sour, 0, resultSour, 0, length);
            switch (length) {
                case 7:
                case 3:
                    resultSour = new byte[length + 1];
                    System.arraycopy(sour, 0, resultSour, 0, length);
                    resultSour[length] = space;
                    break;
                case 2:
                    resultSour = new byte[length + 2];
                    System.arraycopy(sour, 0, resultSour, 0, length);
                    resultSour[length] = space;
                    resultSour[length + 1] = space;
                    break;
                case 1:
                    resultSour = new byte[length + 3];
                    System.arraycopy(sour, 0, resultSour, 0, length);
                    resultSour[length] = space;
                    resultSour[length + 1] = space;
                    resultSour[length + 2] = space;
                    break;
                default:
                    break;
            }
        }catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultSour;
    }

    public static boolean isConSpeCharacters(String str){
        // Every character that is a CJK ideograph in the U+4E00 to U+9FA5 range, an ASCII letter,
        // a digit, '-', '_' or whitespace is removed. The pattern can match any one of these on
        // its own. The result is true only if some other character is left: "a-b!" gives true and
        // "ab_1" gives false. An empty string gives false.
        str = str.replaceAll("[\u4E00-\u9FA5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "");
        return str.length()==0 ? false : true;
    }

    /**
     * Reports whether the text starts with '[', which marks a JSON array. str must be non-null and
     * non-empty, because substring(0, 1) throws on an empty string.
     */
    public static boolean isVerUpJson(String str) {
        boolean isVerUpJson = false;
        char[] strChar = str.substring(0, 1).toCharArray();
        if (strChar[0] == '[') {
            isVerUpJson = true;
        }
        return isVerUpJson;
    }
}
