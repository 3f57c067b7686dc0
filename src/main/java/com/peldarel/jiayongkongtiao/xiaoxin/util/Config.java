/*
 * Holds app-wide mutable state in public static fields: the selected device, the air conditioner's
 * last known mode, set temperatures, wind and feature flags, timer lists and connection status.
 * Every class reads and writes the same values directly, with no synchronization.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;

import java.util.ArrayList;
import java.util.List;

public class Config {

	public static int linkedDeviceId = 0;  //选中设备的列表id
	public static String DEVICE_NAME;
	public static String DEVICE_MAC_ADDR;
	public static List<TimerTemBean> TIMER_TEMPERATURE_COOL = new ArrayList<TimerTemBean>();
	public static List<TimerTemBean> TIMER_TEMPERATURE_HOT = new ArrayList<TimerTemBean>();
	public static List<TimerBean> TIMER_OPEN = new ArrayList<TimerBean>();
	public static NightSleepBean NIGHT_SLEEP = null;
	public enum ModeType{ COOL, HOT, WIND, AUTO, DEHUM}
	public static ModeType airRunningMode = ModeType.AUTO;
	/**
	 * Each default of 25 lies inside its mode's range in Constants: cool 18–32, hot 10–30 and auto
	 * 18–30.
	 */
	public static double airTemperatureCool = 25.0, airTemperatureHot = 25.0, airTemperatureAuto = 25;
	public static boolean airWindAuto = true;
	public static int airWindValue = 1;
	public static boolean airWindQuiet = false;
	/**
	 * Constants.OUTDOOR_INDOOR_TEMP_DEFAULT serves as the no-reading value.
	 */
	public static double airIndoorTemperature = Constants.OUTDOOR_INDOOR_TEMP_DEFAULT,
			airOutdoorTemperature = Constants.OUTDOOR_INDOOR_TEMP_DEFAULT;
	public static boolean airVerticalWind = false;
	public static boolean airSpeedRunningState = false;
	public static boolean airNightSleep = false;
	public static boolean airMildewRunning = false;
	public static boolean airRunningState = false;
	public static String faultCode = "00";	//故障代码
	public static List<Integer> inSituSetting = new ArrayList<Integer>();
	/**
	 * Boxed so that null is a third state apart from true and false. It starts as null.
	 */
	public static Boolean isNeedUpdate = null;
	public static boolean isConnected = false;
	public static boolean isDiscovered = false;
	/**
	 * Gates the Log.d calls in BleUtil. While false, those calls log nothing.
	 */
	public static boolean DEBUG_FLAG_D = false;
	public static boolean isRunningForeground = false;
	public static boolean outdoorMute = false;
	public static boolean strongsRunning = false; //强力
	public static boolean powerSaveRunning = false; //节电
	public static boolean speedRunning = false; //快速
	public static boolean comfortAirWind = false; //舒适送风
	public static boolean isSwitchOff = false;
}
