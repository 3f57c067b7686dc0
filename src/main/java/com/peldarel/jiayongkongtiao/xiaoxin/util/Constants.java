/*
 * Gathers fixed values shared by the app: delays and timeouts in milliseconds, per-mode
 * temperature limits, the advertising marker that BleUtil matches, SharedPreferences file names
 * and keys, Intent extra keys, and request and result codes for Activity results. Nothing here
 * changes at run time. Classes refer to these names instead of repeating the literals.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

public class Constants {

    //屏幕默认的跳转时间 ms
    public static final int JUMP_TIME = 100;
    /**
     * The delays in this block are in milliseconds, so 1000 is one second and MAIN_REFRESH_TIME at
     * 16000 is sixteen seconds.
     */
    public static final int SEND_AFTER_TIME = 1000;
    public static final int SEND_AFTER_TIME_800 = 1000;
    public static final int CONNECT_AFTER_TIME = 3000;
    public static final int MAIN_REFRESH_TIME = 16000;
    // 后台返回环境温度消失的时间
    public static final int DISAPPEAR_TIME = 15000;

    public static final int CONNECT_TIME_OUT = 10000;
    /**
     * Half of CONNECT_TIME_OUT: 5000 ms against 10000 ms.
     */
    public static final int DUMMY_CONNECT_TIME = 5000;
    
    //指示文本消失的时间ms
    public static final int TSP_DISAPPEAR_TIME = 15000;

    //连接设备的限制个数
    public static final int MAX_LINKED_DEVICES = 4;
    /**
     * Each mode has a closed range: cool allows 18.0 to 32.0, hot 10.0 to 30.0 and auto 18.0 to
     * 30.0. The 25.0 defaults in Config fall inside all three.
     */
    public static final double TEMP_COOL_MAX = 32.0;
    public static final double TEMP_COOL_MIN = 18.0;
    public static final double TEMP_HOT_MAX = 30.0;
    public static final double TEMP_HOT_MIN = 10.0;
    public static final double TEMP_AUTO_MAX = 30.0;
    public static final double TEMP_AUTO_MIN = 18.0;
    /**
     * The indoor and outdoor temperatures in Config hold it while there is no reading.
     */
    public static final double OUTDOOR_INDOOR_TEMP_DEFAULT = 1111.1;
    /**
     * BleUtil.parseAdvData compares this string exactly with the data of a 0xFF advertising
     * structure. Its 11 characters make that structure's length byte 0x0C.
     */
    public static final String PELDAREL_FLAG = "DAIKINCHINA";
    
    // 夜间睡眠预约时间选择Activity 默认时间
    public static final int NIGHT_SLEEP_DEFAULT_START_HOUR = 20;
    /**
     * With a start hour of 20 and an end hour of 6, the default sleep window crosses midnight.
     */
    public static final int NIGHT_SLEEP_DEFAULT_END_HOUR = 6;
    public static final int NIGHT_SLEEP_DEFAULT_MINUTE = 0;
    
    // 消息
    public static final int NETWORK_MOBILE = 0; // 移动网络
    /**
     * Using -1 for no network keeps it apart from the two connected kinds, 0 and 1.
     */
    public static final int NETWORK_WIFI = 1; // WIFI
    public static final int NETWORK_NONE = -1; // 无网络

    public static final int DEVICE_TYPE_SCANNED = 0; // 设备类型-未连接设备
    /**
     * Distinct values that separate scanned devices from linked ones.
     */
    public static final int DEVICE_TYPE_LINKED = 1; // 设备类型-已连接设备
    
    // 长按反复执行类的标志
    public static final int LONG_TOUCH_WHAT = 0x04;
    /**
     * These what values, 0x02 to 0x05 together with LONG_TOUCH_WHAT, all differ, so a receiver can
     * tell the messages apart by value.
     */
    public static final int MILDEW_WHAT = 0x02;
    public static final int SPEED_WHAT = 0x03;
    // 室外温度读取的标志
    public static final int OUTDOOR_TEMP_READING_WHAT = 0x05;
    
    /**
     * Names of two separate SharedPreferences files, one for general settings and one for devices.
     */
    public final static String SHARED_PREFERENCE_FILE = "peldarel_sharepreference";
    public final static String SHARED_PREFERENCE_DEVICES_FILE = "devices_sharedpreference";
    public final static String DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public final static String DEVICE_LINKED = "DEVICE_LINKED";
    
    
    // 普通SHARED_PREFERENCE的KEY
    public final static String ACTIVITY_NAME = "ACTIVITY_NAME";

    // 注意，以下是共享节点
    public final static String LINKED_DEVICES_SF = "linkedDevices";
    public final static String VOL_NO_SF = "volNo";
    public final static String NIGHT_SLEEP_START_HOUR_SF = "nightSleepStartHour";
    public final static String NIGHT_SLEEP_START_MINUTE_SF = "nightSleepStartMinute";
    public final static String NIGHT_SLEEP_END_HOUR_SF = "nightSleepEndHour";
    public final static String NIGHT_SLEEP_END_MINUTE_SF = "nightSleepEndMinute";
    public final static String SELECTED_THEME_SF = "linkedDevices";
    /**
     * The five theme values are stored as the strings "0" to "4", not as ints.
     */
    public final static String SHARED_PREFERENCE_THEME_0 = "0";
    public final static String SHARED_PREFERENCE_THEME_1 = "1";
    public final static String SHARED_PREFERENCE_THEME_2 = "2";
    public final static String SHARED_PREFERENCE_THEME_3 = "3";
    public final static String SHARED_PREFERENCE_THEME_4 = "4";
    // 室外温度
    public static final String KEY_READ_OUTDOOR_TEMP = "HAS_READ_OUTDOOR_TEMP";
    
    
    // 普通EXTRA_KEY
    public final static String HAS_AGREE_RULER_SF = "hasAgreeRuler"; // 是否已经阅读过软件使用规约
    public final static String DEVICE_NAME = "DEVICE_NAME";
    public final static String DEVICE_MODE = "DEVICE_MODE";
    public final static String DEVICE_TEM = "DEVICE_TEM";
    
    
    public final static String START_PHONE_INTENT_ACTION = "android.intent.action.CALL";
    
    // 夜间睡眠预约
    public static final int NIGHT_SLEEP_INTENT_REQUEST_CODE = 1000;
    /**
     * The request and result codes from 1000 to 1009 in this area are all distinct, so a result
     * handler can match them by value without overlap.
     */
    public static final int NIGHT_SLEEP_INTENT_RESULT_CODE = 1001;
    public static final String NIGHT_SLEEP_RESULT_KEY = "NIGHT_SLEEP_RESULT";
    // 定时开关/添加定时
    public static final int ADD_TIMER_INTENT_REQUEST_CODE = 1002;
    public static final int UPDATE_TIMER_INTENT_REQUEST_CODE = 1003;
    public static final int ADD_TIMER_INTENT_RESULT_CODE = 1004;
    public static final String ADD_TIMER_RESULT_KEY = "ADD_TIMER_RESULT_KEY";
    // 定时温度
    public static final int TIME_TEMP_INTENT_REQUEST_CODE = 1005;
    public static final int TIME_TEMP_INTENT_RESULT_CODE = 1006;
    public static final int OUTDOOR_TEMP_REQUEST_CODE = 1007;
    
    // 重命名
    public static final int RENAME_REQUEST_CODE = 1008;
    public static final int RENAME_RESULT_CODE = 1009;
    
    // 定时温度BEAN
    public static final String EXTRA_TIMER_TEMP_BEAN = "EXTRA_TIMER_TEMP_BEAN";
    public static final String EXTRA_TIMER_TEMP_POSITION = "EXTRA_TIMER_TEMP_POSITION";
    /** 定时温度请求码 */
    public static final int REQUEST_CODE_TIMER_TEMP_MODIFY = 0x0;
    /** 定时温度添加请求码 */
    public static final int REQUEST_CODE_TIMER_TEMP_ADD = 0x1;
    
    /**
     * Upper limit on the number of timer entries, the same count of four as MAX_LINKED_DEVICES.
     */
    public static final int TIMER_LIST_MAX = 4;
    
    public static final String ADD_TIMER_KEY = "ADD_TIMER";
    public static final String TIMER_FREQUENCY_KEY = "TIMER_FREQUENCY";
    /**
     * Frequency values are strings, used with TIMER_FREQUENCY_KEY.
     */
    public static final String TIMER_FREQUENCY_KEY_0 = "0";
    public static final String TIMER_FREQUENCY_KEY_1 = "1";
    public static final String TIMER_FREQUENCY_KEY_2 = "2";
    
    // ActivityLinkedList
    public static final String ACTIVITY_LINKEDLIST = "ACTIVITY_LINKEDLIST";

   
}
