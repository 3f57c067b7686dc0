/*
 * Decodes received device frames into shared static fields of Config: the sleep window and
 * schedules, the fault code, on-site settings, the running status and the device name. Each public
 * method handles one response type and returns nothing, so callers read the results from Config
 * after the call. analyticReceivedData3 dispatches on the command byte, and for the night-sleep
 * reply it hands the trailing eight payload bytes to analyticAirDetails. Each call overwrites what
 * earlier calls stored, except the fields that some branches deliberately leave unchanged.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.NightSleepBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import java.util.ArrayList;

public class AnalyticDataUtil {

	private static final String TAG = "AnalyticDataUtil";

	/**
	 * Reads the command code at index 1 and treats the bytes from index 2 up to, but not
	 * including, the last byte as payload. Frames shorter than 15 bytes give a payload under 12
	 * bytes and are ignored, so no Config field changes.
	 */
	public static void analyticReceivedData3(byte[] receivedData) {
		if (null == receivedData || receivedData.length < 4) {
			return;
		}
		// Kept as a signed byte value so it matches the byte-cast constants: 0xA0 arrives as -96
		// and equals CMD_3_MAIN_NIGHT_SLEEP.
		int cmd = receivedData[1];
		byte[] result03 = new byte[receivedData.length - 3];
		System.arraycopy(receivedData, 2, result03, 0, receivedData.length - 3);
		if (result03.length < 12) {
			return;
		}
		switch (cmd) {
            case ProtocolConstants.CMD_3_MAIN_NIGHT_SLEEP:
                byte[] nightSleepData = new byte[4];
                System.arraycopy(result03, 0, nightSleepData, 0, 4);
                // Four 0xFF bytes mean no sleep window was sent, so Config.NIGHT_SLEEP keeps what
                // it held before; the air details below are still decoded.
                if (nightSleepData[0] != (byte) 0xFF || nightSleepData[1] != (byte) 0xFF
                        || nightSleepData[2] != (byte) 0xFF || nightSleepData[3] != (byte) 0xFF) {
                    Config.NIGHT_SLEEP = new NightSleepBean();
                    // Minutes since midnight in 11 bits: the whole first byte, plus the low three
                    // bits of the second byte as bits 8 to 10. For example, 0x68 and 0x01 give 256
                    // + 104 = 360, which is hour 6, minute 0. The value 2047, with all eleven bits
                    // set, selects the default start time instead.
                    int startTime = (nightSleepData[1] & 0x7) << 8 & 0xFF00 | nightSleepData[0] & 0xFF;
                    if (startTime != 2047) {
                        int startMinute = startTime % 60;
                        int startHour = (startTime - startMinute) / 60;
                        Config.NIGHT_SLEEP.setStartHour(startHour);
                        Config.NIGHT_SLEEP.setStartMinute(startMinute);
                    } else {
                        Config.NIGHT_SLEEP.setStartHour(Constants.NIGHT_SLEEP_DEFAULT_START_HOUR);
                        Config.NIGHT_SLEEP.setStartMinute(Constants.NIGHT_SLEEP_DEFAULT_MINUTE);
                    }

                    int endTime = (nightSleepData[3] & 0x7) << 8 & 0xFF00 | nightSleepData[2] & 0xFF;
                    // The same all-ones value selects the 06:00 default for the end time.
                    if (endTime != 2047) {
                        int endMinute = endTime % 60;
                        int endHour = (endTime - endMinute) / 60;
                        Config.NIGHT_SLEEP.setEndHour(endHour);
                        Config.NIGHT_SLEEP.setEndMinute(endMinute);
                    } else {
                        Config.NIGHT_SLEEP.setEndHour(Constants.NIGHT_SLEEP_DEFAULT_END_HOUR);
                        Config.NIGHT_SLEEP.setEndMinute(Constants.NIGHT_SLEEP_DEFAULT_MINUTE);
                    }
                }

                // Payload bytes 4 to 11 carry the running status and are decoded on every
                // night-sleep reply.
                byte[] airDetailsData = new byte[8];
                System.arraycopy(result03, 4, airDetailsData, 0, 8);
                analyticAirDetails(airDetailsData);
                break;

            case ProtocolConstants.CMD_3_TIMER_OPEN:
                byte[] timeOpenData = new byte[12];
                System.arraycopy(result03, 0, timeOpenData, 0, 12);
                // Each reply builds a new list to replace the old one, so slots cleared on the
                // device disappear from Config.TIMER_OPEN.
                Config.TIMER_OPEN = new ArrayList<TimerBean>();
                for (int i = 0; i < 4; i++) {
                    byte[] oneTimeData = new byte[3];
                    System.arraycopy(timeOpenData, i * 3, oneTimeData, 0, 3);
                    // An all-0xFF slot is empty and is skipped, so the list holds between 0 and 4
                    // beans.
                    if (oneTimeData[0] == (byte) 0xFF && oneTimeData[1] == (byte) 0xFF && oneTimeData[2] == (byte) 0xFF) {
                        continue;
                    }
                    TimerBean timerBean = new TimerBean();
                    // In the first byte, bits 0 to 6 are the per-day flags and bit 7 is the repeat
                    // flag; flags whose bit is clear stay at the bean's default of false.
                    if ((oneTimeData[0] & 0x1) == 1) {
                        timerBean.setTimerWeek01(true);
                    }
                    if ((oneTimeData[0] & 0x2) >> 1 == 1) {
                        timerBean.setTimerWeek02(true);
                    }
                    if ((oneTimeData[0] & 0x4) >> 2 == 1) {
                        timerBean.setTimerWeek03(true);
                    }
                    if ((oneTimeData[0] & 0x8) >> 3 == 1) {
                        timerBean.setTimerWeek04(true);
                    }
                    if ((oneTimeData[0] & 0x10) >> 4 == 1) {
                        timerBean.setTimerWeek05(true);
                    }
                    if ((oneTimeData[0] & 0x20) >> 5 == 1) {
                        timerBean.setTimerWeek06(true);
                    }
                    if ((oneTimeData[0] & 0x40) >> 6 == 1) {
                        timerBean.setTimerWeek07(true);
                    }
                    if ((oneTimeData[0] & 0x80) >> 7 == 1) {
                        timerBean.setFrequency(true);
                    }
                    // Uses the same 11-bit minutes-of-day layout, here from the second byte plus
                    // the low three bits of the third. Second byte 0xE0 with third byte 0x1C gives
                    // 1024 + 224 = 1248, which is 20:48. Bits 3 and 4 of 0x1C also make it a valid
                    // power-on timer.
                    int time = oneTimeData[1] & 0xFF | ((oneTimeData[2] & 0x7) << 8) & 0xFF00;
                    int minute = time % 60;
                    int hour = (time - minute) / 60;
                    timerBean.setHour(hour);
                    timerBean.setMinute(minute);
                    boolean isPowerOn;
                    if ((oneTimeData[2] & 0x8) == 0x8) {
                        isPowerOn = true;
                    } else {
                        isPowerOn = false;
                    }
                    timerBean.setPowerOn(isPowerOn);
                    timerBean.setValid((oneTimeData[2] & 0x10) == 0x10);
                    timerBean.setPosition(i);
                    Config.TIMER_OPEN.add(timerBean);
                }
                break;

            case ProtocolConstants.CMD_3_TIME_TEMP_COOL:
                byte[] timeCoolData = new byte[12];
                System.arraycopy(result03, 0, timeCoolData, 0, 12);
                // Uses the same four 3-byte slots as the power timers, but the time sits in the
                // first two bytes and the third byte is a set temperature.
                Config.TIMER_TEMPERATURE_COOL = new ArrayList<TimerTemBean>();
                for (int i = 0; i < 4; i++) {
                    byte[] oneTimeData = new byte[3];
                    System.arraycopy(timeCoolData, i * 3, oneTimeData, 0, 3);
                    if (oneTimeData[0] == (byte) 0xFF && oneTimeData[1] == (byte) 0xFF && oneTimeData[2] == (byte) 0xFF) {
                        continue;
                    }
                    TimerTemBean timerTemBean = new TimerTemBean();
                    // Minutes since midnight from the first byte plus bits 0 to 2 of the second
                    // byte.
                    int time = (oneTimeData[0] & 0xFF) | (((oneTimeData[1] & 0x7) << 8) & 0xFF00);
                    int minute = time % 60;
                    int hour = (time - minute) / 60;
                    boolean isOpen;
                    // The second byte is shifted as a signed value, so a set bit anywhere in bits
                    // 3 to 7 makes the slot open; only second-byte values 0x00 to 0x07 read as
                    // closed.
                    if ((oneTimeData[1] >> 3) == 0) {
                        isOpen = false;
                    } else {
                        isOpen = true;
                    }
                    // Each raw step is 0.5 degrees and raw 20 means 10.0, so raw 50 gives (50 -
                    // 20) * 0.5 + 10.0 = 25.0.
                    double temperature = (oneTimeData[2] - 20) * 0.5 + 10.0;
                    timerTemBean.setHour(hour);
                    timerTemBean.setMinute(minute);
                    timerTemBean.setTimerTemTemperature(temperature);
                    timerTemBean.setOpen(isOpen);
                    Config.TIMER_TEMPERATURE_COOL.add(timerTemBean);
                }
                break;

            // Decoded exactly like the cooling schedule; only the target list,
            // Config.TIMER_TEMPERATURE_HOT, differs.
            case ProtocolConstants.CMD_3_TIME_TEMP_HOT:
                byte[] timeHotData = new byte[12];
                System.arraycopy(result03, 0, timeHotData, 0, 12);
                Config.TIMER_TEMPERATURE_HOT = new ArrayList<TimerTemBean>();
                for (int i = 0; i < 4; i++) {
                    byte[] oneTimeData = new byte[3];
                    System.arraycopy(timeHotData, i * 3, oneTimeData, 0, 3);
                    if (oneTimeData[0] == (byte) 0xFF && oneTimeData[1] == (byte) 0xFF && oneTimeData[2] == (byte) 0xFF) {
                        continue;
                    }
                    TimerTemBean timerTemBean = new TimerTemBean();
                    int time = (oneTimeData[0] & 0xFF) | (((oneTimeData[1] & 0x7) << 8) & 0xFF00);
                    int minute = time % 60;
                    int hour = (time - minute) / 60;
                    boolean isOpen;
                    if ((oneTimeData[1] >> 3) == 0) {
                        isOpen = false;
                    } else {
                        isOpen = true;
                    }
                    double temperature = (oneTimeData[2] - 20) * 0.5 + 10.0;
                    timerTemBean.setHour(hour);
                    timerTemBean.setMinute(minute);
                    timerTemBean.setTimerTemTemperature(temperature);
                    timerTemBean.setOpen(isOpen);
                    Config.TIMER_TEMPERATURE_HOT.add(timerTemBean);
                }
                break;
            // Any other command code leaves Config untouched.
            default:
                break;
		}
	}

	/**
	 * Reads only the first byte, so the array must hold at least one. The high nibble picks the
	 * fault letter and the low nibble is kept as one hex digit: 0x35 gives "E" plus "5", stored as
	 * "E5". A high nibble of 0 or of 0xB to 0xF matches no case, so the stored code is the bare
	 * digit.
	 */
	public static void analyticReceivedData6(byte[] receivedData) {
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "蓝牙故障" + String.format("%02X ", receivedData[0]));
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "蓝牙故障  (int) bytes[0] = " + (int) receivedData[0]);
		// Shifting and then masking with 0xF yields 0 to 15 even for a negative byte. The low
		// nibble comes next from %02X, which prints the byte as two unsigned hex digits, so
		// substring(1) is its second digit.
		int codeInt = (receivedData[0] >> 4) & 0xF;
		//故障码后一位
		String decStr = String.format("%02X", receivedData[0]).substring(1);
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "蓝牙故障后一位：" + decStr);
		//故障码前一位
		String intStr = "";
		switch (codeInt) {
		case 0x1:
			intStr = "A";
			break;
		case 0x2:
			intStr = "C";
			break;
		case 0x3:
			intStr = "E";
			break;
		case 0x4:
			intStr = "H";
			break;
		case 0x5:
			intStr = "F";
			break;
		case 0x6:
			intStr = "J";
			break;
		case 0x7:
			intStr = "L";
			break;
		case 0x8:
			intStr = "P";
			break;
		case 0x9:
			intStr = "U";
			break;
		case 0xA:
			intStr = "M";
			break;
		}
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "蓝牙故障前一位：" + intStr);
		Config.faultCode = intStr + decStr;
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "Config.faultCode = faultCode" + Config.faultCode);
	}

	/**
	 * Rebuilds Config.inSituSetting from the first two bytes as ten small integers at fixed
	 * indices; clearing first keeps each add at its intended index. Index 0 is two bits (0 to 3),
	 * index 5 is three bits and index 6 is three bits (0 to 7); all the others are single bits.
	 */
	public static void analyticReceivedData8(byte[] receivedData) {
		Config.inSituSetting.clear();
		Config.inSituSetting.add(0, receivedData[0] & 0x03);
		Config.inSituSetting.add(1, (receivedData[0] & 0x04) >> 2);
		Config.inSituSetting.add(2, (receivedData[0] & 0x08) >> 3);
		Config.inSituSetting.add(3, (receivedData[0] & 0x10) >> 4);
		Config.inSituSetting.add(4, (receivedData[0] & 0x20) >> 5);
		// Index 5 spans both bytes: bits 6 and 7 of the first byte become bits 0 and 1, and bit 0
		// of the second byte becomes bit 2. First byte 0xC0 with second byte 0x01 gives 3 | 4 = 7.
		int mode = (receivedData[0] & 0xC0) >> 6 | ((receivedData[1] & 0x01) << 2);
		Config.inSituSetting.add(5, mode);
		Config.inSituSetting.add(6, (receivedData[1] & 0x0E) >> 1);
		Config.inSituSetting.add(7, (receivedData[1] & 0x10) >> 4);
		Config.inSituSetting.add(8, (receivedData[1] & 0x20) >> 5);
		Config.inSituSetting.add(9, (receivedData[1] & 0x40) >> 6);
        for (int i = 0; i < Config.inSituSetting.size(); i++) {
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "i :" + i + " = " + String.valueOf(Config.inSituSetting.get(i)));
        }
	}

	/**
	 * Expects an 8-byte status block. The mode is decoded first because the outdoor-mute,
	 * comfort-wind, power-save and fan updates below read it.
	 */
	public static void analyticAirDetails(byte[] receivedData) {
		boolean runningState;
		if ((receivedData[0] & 0x1) == 1) {
			runningState = true;
		} else {
			runningState = false;
		}
		Config.airRunningState = runningState;

		// A high nibble of 0, 2, 3, 4 or 6 sets the mode; any other nibble leaves
		// Config.airRunningMode at its previous value.
		if ((receivedData[0] & 0xF0) == 0) {
			Config.airRunningMode = Config.ModeType.AUTO;
		}
		if ((receivedData[0] & 0xF0) == 0x20) {
			Config.airRunningMode = Config.ModeType.DEHUM;
		}
		if ((receivedData[0] & 0xF0) == 0x30) {
			Config.airRunningMode = Config.ModeType.COOL;
		}
		if ((receivedData[0] & 0xF0) == 0x40) {
			Config.airRunningMode = Config.ModeType.HOT;
		}
		if ((receivedData[0] & 0xF0) == 0x60) {
			Config.airRunningMode = Config.ModeType.WIND;
		}

		// Each set point uses raw 20 = 10.0 degrees in 0.5-degree steps and is clamped to its
		// mode's range. Byte 1 is the cooling set point, byte 3 the auto set point and byte 2 the
		// heating set point.
		double temCool = (receivedData[1] - 20) * 0.5 + 10.0;
		if (temCool > Constants.TEMP_COOL_MAX) {
			temCool = Constants.TEMP_COOL_MAX;
		} else if (temCool < Constants.TEMP_COOL_MIN) {
			temCool = Constants.TEMP_COOL_MIN;
		}
		Config.airTemperatureCool = temCool;
		double temAuto = (receivedData[3] - 20) * 0.5 + 10.0;
		if (temAuto > Constants.TEMP_AUTO_MAX) {
			temAuto = Constants.TEMP_AUTO_MAX;
		} else if (temAuto < Constants.TEMP_AUTO_MIN) {
			temAuto = Constants.TEMP_AUTO_MIN;
		}
		Config.airTemperatureAuto = temAuto;
		double temHot = (receivedData[2] - 20) * 0.5 + 10.0;
		if (temHot > Constants.TEMP_HOT_MAX) {
			temHot = Constants.TEMP_HOT_MAX;
		} else if (temHot < Constants.TEMP_HOT_MIN) {
			temHot = Constants.TEMP_HOT_MIN;
		}
		Config.airTemperatureHot = temHot;

		// Bit 5 of byte 4; bits 0 to 4 of the same byte hold the fan settings decoded at the end.
		Config.airVerticalWind = ((receivedData[4] & 0x20) >> 5) == 1;
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "bytes[5] = " + (int) receivedData[5]);
		if ((receivedData[5] & 0x01) == 1) {
			Config.strongsRunning = true;
		} else {
			Config.strongsRunning = false;
		}
		// In dehumidify and fan-only modes the mute bit is ignored and the previous
		// Config.outdoorMute stays. Comfort wind and power save are likewise left unchanged in
		// fan-only mode.
		if (Config.airRunningMode != Config.ModeType.DEHUM && Config.airRunningMode != Config.ModeType.WIND) {
			if ((receivedData[5] & 0x02) >> 1 == 1) {
				Config.outdoorMute = true;
			} else {
				Config.outdoorMute = false;
			}
		}
		if (Config.airRunningMode != Config.ModeType.WIND) {
			if ((receivedData[5] & 0x04) >> 2 == 1) {
				Config.comfortAirWind = true;
			} else {
				Config.comfortAirWind = false;
			}
		}
		if (Config.airRunningMode != Config.ModeType.WIND) {
			if ((receivedData[5] & 0x08) >> 3 == 1) {
				Config.powerSaveRunning = true;
			} else {
				Config.powerSaveRunning = false;
			}
		}
		Config.airMildewRunning = (receivedData[5] & 0x10) >> 4 == 1;
		if ((receivedData[5] & 0x20) >> 5 == 1) {
			Config.speedRunning = true;
		} else {
			Config.speedRunning = false;
		}
		Config.airNightSleep = (receivedData[5] & 0x40) >> 6 == 1;
		Config.airSpeedRunningState = (receivedData[5] & 0x80) >> 7 == 1;

		// 0xFF means no reading and maps to the default. Otherwise the unsigned byte minus 64,
		// halved, gives degrees, so 0x6E (110) is 23.0 and 0x40 is 0.0.
		if (receivedData[6] == (byte) 0xFF) {
			Config.airIndoorTemperature = Constants.OUTDOOR_INDOOR_TEMP_DEFAULT;
		} else {
			Config.airIndoorTemperature = ((receivedData[6] & 0xFF) - 64) / 2.0;
		}

		if (receivedData[7] == (byte) 0xFF) {
			Config.airOutdoorTemperature = Constants.OUTDOOR_INDOOR_TEMP_DEFAULT;
		} else {
			Config.airOutdoorTemperature = ((receivedData[7] & 0xFF) - 64) / 2.0;
		}

		// Fan settings are read only outside dehumidify mode and, unless the mode is fan-only,
		// only while comfort wind is off. This relies on Config.comfortAirWind having been updated
		// earlier in the same call.
		if (Config.ModeType.DEHUM != Config.airRunningMode
				&& (Config.ModeType.WIND == Config.airRunningMode || !Config.comfortAirWind)) {
			Config.airWindAuto = (receivedData[4] & 0x01) == 1;
			Config.airWindQuiet = (receivedData[4] & 0x02) >> 1 == 1;
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "风量静音   Config.airWindAuto = " + Config.airWindAuto);
            if (Config.DEBUG_FLAG_D) Log.d(TAG, "风量静音   Config.airWindQuiet = " + Config.airWindQuiet);

			// Mask 0x1D keeps bits 0 and 2 to 4, and the shift drops bit 0, leaving bits 2 to 4 as
			// a value from 0 to 7. Raw values 0 to 4 map to levels 1 to 5, while 5 to 7 leave
			// Config.airWindValue unchanged. For example, byte 4 = 0x0C gives raw 3, which is
			// level 4.
			int windValue = (receivedData[4] & 0x1D) >> 2;
			switch (windValue) {
			case 0x00:
				Config.airWindValue = 1;
				break;
			case 0x01:
				Config.airWindValue = 2;
				break;
			case 0x02:
				Config.airWindValue = 3;
				break;
			case 0x03:
				Config.airWindValue = 4;
				break;
			case 0x04:
				Config.airWindValue = 5;
				break;
			}
		}
	}

	/**
	 * Decodes the bytes as a name using the platform default charset and passes the result through
	 * Utils.checkDeviceName. Config.DEVICE_NAME is replaced only when it already holds a non-empty
	 * name that differs, so a null or empty stored name is not filled here.
	 */
	public static void analyticReceivedDataA6(byte[] receivedData) {
		StringBuilder sb = new StringBuilder(receivedData.length);
		for (byte byteChar : receivedData) {
			sb.append(String.format("%02X ", byteChar));
		}
		String receiveName = new String(receivedData);
		receiveName = Utils.checkDeviceName(receiveName);
		if (Config.DEBUG_FLAG_D) Log.d(TAG, "receiveName :" + receiveName);
		if (!TextUtils.isEmpty(Config.DEVICE_NAME) && !Config.DEVICE_NAME.equals(receiveName)) {
			Config.DEVICE_NAME = receiveName;
		}
	}
}
