/*
 * Builds the outgoing command frames for the air conditioner. Each static method fills a payload
 * array, either from fixed bytes, its arguments or the static fields of Config, and passes it with
 * a command code from ProtocolConstants to ProtocolUtil.appendByte, which returns the frame.
 * initSendDataType1_N and initSendDataType1_S also append two checksum bytes computed by
 * ProtocolUtil.initCheckSum. initSendDataType1_N clears Config.isSwitchOff after reading it, so
 * that flag reaches the device in only one frame. The timer methods encode each time of day as
 * minutes since midnight and pad unused slots with 0xFF.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.protocol;

import android.util.Log;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;

/**
 * 发送数据包的命令码初始化类
 */
public class SendDataInit {
    /**
     * Log tag shared by every debug message here; each message is written only while
     * Config.DEBUG_FLAG_D is true.
     */
    private static final String TAG = "SendDataInit";

    /**
     * 系统时钟
     * @param systemTime
     * [0]小时，[1]分钟，[2]秒 ，[3]星期
     * @return
     */
    public static byte[] initSendDataType4SystemTime(int[] systemTime){
        // Three payload bytes hold the minute of day (11 bits split over two bytes), the weekday
        // and the seconds.
        int length = 3;

        byte[] datas = new byte[length];
        int time=0;


        // Folds hour and minute into minutes since midnight. For example, 13:45 gives 13*60+45 =
        // 825 = 0x339; the largest valid value is 1439 = 0x59F, so it needs 11 bits.
        time = systemTime[0]*60+systemTime[1];
        // Low 8 bits of the minute count: 0x39 for the 825 example.
        datas[0]=(byte) (time&0x00FF);
        // Packs the remaining minute bits (0x03 for 825) into the low three bits and shifts the
        // weekday above them. Weekday 2 gives (2<<3)|3 = 0x13; a weekday above 31 would lose its
        // high bits in the byte cast.
        datas[1]=(byte) (systemTime[3]<<3|(time>>8));
        // Seconds are sent as is, from index 2 of the input, which holds seconds while index 3
        // holds the weekday.
        datas[2]=(byte) (systemTime[2]);

        if(Config.DEBUG_FLAG_D) Log.d(TAG, "CMD_4_SYSTEM_TIME  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_4_SYSTEM_TIME, datas);
    }

    /**
     * 定时开
     *
     * @return
     */
    public static byte[] initSendDataType4TimerOpen() {
        // The payload is a fixed 15-byte table that depends on neither Config nor any argument, so
        // every call returns the same CMD_4_TIMER frame.
        int length = 15;

        byte[] datas = new byte[length];

        // The table bytes are sent unchanged and in this order; each one is copied straight into
        // the frame.
        datas[0] = 0x34;
        datas[1] = 0x42;
        datas[2] = 0x59;
        datas[3] = 0x5A;
        datas[4] = 0x6A;
        datas[5] = 0x4E;
        datas[6] = 0x51;
        datas[7] = 0x32;
        datas[8] = 0x6E;
        datas[9] = 0x56;
        datas[10] = 0x41;
        datas[11] = 0x6D;
        datas[12] = 0x4B;
        datas[13] = 0x76;
        datas[14] = 0x35;

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_4_TIMER  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_4_TIMER,
                datas);
    }

    /**
     * 定时温度设置
     *
     * @return
     */
    public static byte[] initSendDataType4TimeTempCool() {
        // Another constant 15-byte payload, sent unchanged under CMD_4_TIME_TEMP_COOL.
        int length = 15;

        byte[] datas = new byte[length];

        datas[0] = 0x48;
        datas[1] = 0x44;
        datas[2] = 0x45;
        datas[3] = 0x53;
        datas[4] = 0x78;
        datas[5] = 0x66;
        datas[6] = 0x71;
        datas[7] = 0x75;
        datas[8] = 0x7A;
        datas[9] = 0x34;
        datas[10] = 0x54;
        datas[11] = 0x56;
        datas[12] = 0x51;
        datas[13] = 0x7A;
        datas[14] = 0x33;

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_4_TIME_TEMP_COOL  ");

        return ProtocolUtil.appendByte(
                ProtocolConstants.CMD_4_TIME_TEMP_COOL, datas);
    }


    /**
     * 定时温度设置
     *
     * @return
     */
    public static byte[] initSendDataType4TimerTempHot() {
        // Another constant 15-byte payload, sent unchanged under CMD_4_TIME_TEMP_HOT.
        int length = 15;

        byte[] datas = new byte[length];

        datas[0] = 0x71;
        datas[1] = 0x37;
        datas[2] = 0x62;
        datas[3] = 0x5A;
        datas[4] = 0x61;
        datas[5] = 0x56;
        datas[6] = 0x77;
        datas[7] = 0x6E;
        datas[8] = 0x62;
        datas[9] = 0x44;
        datas[10] = 0x44;
        datas[11] = 0x45;
        datas[12] = 0x42;
        datas[13] = 0x54;
        datas[14] = 0x38;

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_4_TIME_TEMP_HOT  ");

        return ProtocolUtil.appendByte(
                ProtocolConstants.CMD_4_TIME_TEMP_HOT, datas);
    }

    /**
     * 主要设置数据:开关机/工作模式/制冷温度/制热温度/自动温度/制冷速度/制热速度/自动风速/上下风/左右风/
     * 风量/节能/露气/舒适风/睡眠/高温除霜/运转灯光/防霉消毒/静音/强力/除湿/自动。
     *
     * @return
     */
    public static byte[] initSendDataType1_N() {
        //指令数据中：1-12是必须的； 13-15是侧风量时特殊设置
        int length = 15;

        byte[] datas = new byte[length];


        // Starts at 192, so a running mode outside the five cases keeps this value and leaves
        // datas[0] at zero.
        int temperature = 192;
        /**开关机/制冷温度/制热温度/自动温度*/
        switch (Config.airRunningMode) {
            // The set point is encoded in half-degree steps with 10.0 mapped to 20: 26.0 gives
            // (16/0.5)+20 = 52, and 26.5 gives 53. The int cast truncates, so 26.3 also gives 52.
            case AUTO:
                //开关机
                datas[0] = Config.airRunningState ? (byte) 0x01 : (byte) 0x00;
                //自动温度
                temperature = (int) (((Config.airTemperatureAuto - 10.0) / 0.5) + 20);
                break;
            case HOT:
                //开关机
                datas[0] = Config.airRunningState ? (byte) 0x41 : (byte) 0x40;
                //制热温度
                temperature = (int) ((Config.airTemperatureHot - 10.0) / 0.5 + 20);
                break;
            case COOL:
                //开关机
                datas[0] = Config.airRunningState ? (byte) 0x31 : (byte) 0x30;
                //制冷温度
                temperature = (int) ((Config.airTemperatureCool - 10.0) / 0.5 + 20);
                break;
            case DEHUM:
                //开关机
                datas[0] = Config.airRunningState ? (byte) 0x21 : (byte) 0x20;
                //除湿模式温度固定值
                temperature = 192;
                break;
            case WIND:
                //开关机
                datas[0] = Config.airRunningState ? (byte) 0x61 : (byte) 0x60;
                //送风模式温度固定值
                temperature = 50;
                break;
            default:
                break;
        }

        // The byte cast keeps the low 8 bits, so 192 goes out as 0xC0 even though a Java byte
        // shows it as negative.
        datas[1] = (byte) temperature;

        /**上下风/左右风/风量/运转方式(自动风速)*/
        datas[2] = 0;

        /**上下风/自动风速*/
        if (Config.airWindAuto) {
            // Auto fan takes priority over quiet, and both take priority over the numbered speed.
            // The low nibble becomes 0xF when vertical swing is on and 0x0 when it is off.
            datas[3] = Config.airVerticalWind ? (byte) 0xAF : (byte) 0xA0;
        } else if (Config.airWindQuiet) {
            datas[3] = Config.airVerticalWind ? (byte) 0xBF : (byte) 0xB0;
        } else {
            // Speeds 1 to 5 map to high nibbles 0x3 to 0x7; with speed 3 and swing on the byte is
            // 0x5F. Any other value leaves datas[3] at 0.
            switch (Config.airWindValue) {
                case 1:
                    datas[3] = Config.airVerticalWind ? (byte) 0x3F : (byte) 0x30;
                    break;
                case 2:
                    datas[3] = Config.airVerticalWind ? (byte) 0x4F : (byte) 0x40;
                    break;
                case 3:
                    datas[3] = Config.airVerticalWind ? (byte) 0x5F : (byte) 0x50;
                    break;
                case 4:
                    datas[3] = Config.airVerticalWind ? (byte) 0x6F : (byte) 0x60;
                    break;
                case 5:
                    datas[3] = Config.airVerticalWind ? (byte) 0x7F : (byte) 0x70;
                    break;
            }
        }

        // Dehumidify mode or comfort wind overrides whatever speed was chosen above with the
        // auto-fan codes 0xAF or 0xA0, so this check must stay after the speed selection.
        if (Config.ModeType.DEHUM == Config.airRunningMode || Config.comfortAirWind) {
            if (Config.airVerticalWind) {
                datas[3] = (byte) 0xAF;
            } else {
                datas[3] = (byte) 0xA0;
            }
        }

        /**扭面睡眠/强力眠风*/
        datas[4] = 0;

        /**露气/高温除霜/柔优眠风*/
        datas[5] = 0x00;

        /** 健康 */
        datas[6] = (byte) 0x00;
        // Bytes 4 to 7 are always sent as zero, whatever the settings.
        datas[7] = (byte) 0x00;
        /**节能/除湿/强力*/
        datas[8] = (byte) ((Config.strongsRunning ? 0x01 : 0)
                | ((Config.airRunningMode == Config.ModeType.WIND || Config.airRunningMode == Config.ModeType.DEHUM) ? 0x00 : (Config.outdoorMute ? 0x20 : 0x00)));
        // Bit 0x80 is mildew protection and 0x40 is the one-shot switch-off flag. Power save
        // (0x04) and comfort wind (0x02) are suppressed in fan-only mode. For example, mildew plus
        // power save in cool mode gives 0x84.
        datas[9] = 0x00;

        /*自动/不会换气 静音；*/

        datas[10] = (byte) 0xC5;

        /**防霉消毒/免费/自动*/
        datas[11] = (byte) ((Config.airMildewRunning ? 0x80 : 0x00)
                | (Config.isSwitchOff ? 0x40 : 0x00)
                | (Config.airRunningMode == Config.ModeType.WIND ? 0x00 : (Config.powerSaveRunning ? 0x04 : 0x00))
                | (Config.airRunningMode == Config.ModeType.WIND ? 0x00 : (Config.comfortAirWind ? 0x02 : 0x00)));
        // Clears the flag after it has been packed into byte 11, so the next 1_N frame reports it
        // as off unless a caller sets it again first.
        Config.isSwitchOff = false;

        //0:关闭节能库，1:开启节能库
        datas[12] = Config.speedRunning ? (byte) 0x01 : 0x00;

        // The first checksum covers only bytes 0 to 12, so they are copied into their own 13-byte
        // array before initCheckSum is called.
        byte[] tempDatas = new byte[13];
        System.arraycopy(datas, 0, tempDatas, 0, 13);

        // 校验码
        datas[13] = ProtocolUtil.initCheckSum(tempDatas);
        // 校验码如果是前后0x02,0x03码设置为0x02
        tempDatas = new byte[15];
        // The second checksum covers bytes 0 to 13, including the first checksum, plus a trailing
        // 0x03 placed in the last slot of a fresh 15-byte buffer.
        System.arraycopy(datas, 0, tempDatas, 0, 14);
        tempDatas[14] = 0x03;
        byte check_datas = ProtocolUtil.initCheckSum(tempDatas);
        // The four listed results are masked with 0x02: 0x02, 0x03 and 0x06 become 0x02, and 0x15
        // becomes 0x00. Every other result is sent unchanged.
        if (check_datas == 0x02 || check_datas == 0x03 || check_datas == 0x06 || check_datas == 0x15) {
            check_datas = (byte) (check_datas & 0x02);
        }
        datas[14] = check_datas;


        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_1_N  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_1_N,
                datas);
    }

    /**
     * 强制制冷/强力脱湿/运转/定时等设置
     *
     * @param projectNo
     * @param numberNo
     * @return
     */
    public static byte[] initSendDataType1_S(int projectNo, int numberNo) {
        // Nine bytes: a fixed five-byte header, a two-byte option code chosen by projectNo and
        // numberNo, and two checksum bytes.
        int length = 9;

        byte[] datas = new byte[length];

        datas[0] = 0x11;
        datas[1] = (byte) 0xDA;
        datas[2] = 0x27;
        datas[3] = 0x00;
        datas[4] = (byte) 0x84;
        // Only the pair (0, 0) sets an explicit code, 0x0C 0x00. Any combination not matched below
        // leaves bytes 5 and 6 at zero.
        if (projectNo == 0 && numberNo == 0) {
            datas[5] = (byte) 0x0C;
            datas[6] = 0x00;
        }

        /**运转/强制制冷/强力脱湿**/
        switch (projectNo) {
            case 0:
                break;
            case 1://运转
                switch (numberNo) {
                    case 0:
                        datas[5] = (byte) 0x47;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        //开启桑拿模式
                        datas[5] = (byte) 0x46;
                        datas[6] = 0x00;
                        break;

                    case 2:
                        //关闭桑拿模式
                        datas[5] = (byte) 0x45;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 2://强制制热
                switch (numberNo) {
                    case 0:
                        //关闭强制制热
                        datas[5] = (byte) 0x3E;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        //强力制热
                        datas[5] = (byte) 0x3F;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 3://涂料
                switch (numberNo) {
                    case 0:
                        //关闭
                        datas[5] = (byte) 0x39;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        //开启
                        datas[5] = (byte) 0x3a;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 4://海风
                switch (numberNo) {
                    case 0:
                        //关闭
                        datas[5] = (byte) 0x4D;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        //开启
                        datas[5] = (byte) 0x4C;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 5://自免
                switch (numberNo) {
                    case 0:
                        //关闭
                        datas[5] = (byte) 0x3C;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        //开启
                        datas[5] = (byte) 0x3B;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 6://睡眠模式
                switch (numberNo) {
                    // Sleep settings share byte 5 = 0x81, and byte 6 picks the level. Off maps to
                    // 0x02, mode 1 to 0x01 and mode 2 to 0x00, so numberNo is not the byte value.
                    case 0://睡眠模式关闭
                        datas[5] = (byte) 0x81;
                        datas[6] = 0x02;
                        break;
                    case 1://睡眠模式1
                        datas[5] = (byte) 0x81;
                        datas[6] = 0x01;
                        break;
                    case 2://睡眠模式2
                        datas[5] = (byte) 0x81;
                        datas[6] = 0x00;
                        break;
                    case 3://睡眠模式3
                        datas[5] = (byte) 0x81;
                        datas[6] = 0x03;
                        break;

                    case 4://睡眠模式4
                        datas[5] = (byte) 0x81;
                        datas[6] = 0x04;
                        break;
                }
                break;
            // Same level mapping as projectNo 6, but with byte 5 set to 0x82.
            case 7:
                switch (numberNo) {
                    case 0:
                        datas[5] = (byte) 0x82;
                        datas[6] = 0x02;
                        break;
                    case 1:
                        datas[5] = (byte) 0x82;
                        datas[6] = 0x01;
                        break;
                    case 2:
                        datas[5] = (byte) 0x82;
                        datas[6] = 0x00;
                        break;
                    case 3:
                        datas[5] = (byte) 0x82;
                        datas[6] = 0x03;
                        break;
                    case 4:
                        datas[5] = (byte) 0x82;
                        datas[6] = 0x04;
                        break;
                }
                break;
            case 8:
                switch (numberNo) {
                    case 0:
                        datas[5] = (byte) 0x36;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        datas[5] = (byte) 0x35;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 9:
                switch (numberNo) {
                    case 0:
                        datas[5] = (byte) 0x37;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        datas[5] = (byte) 0x38;
                        datas[6] = 0x00;
                        break;
                }
                break;
            case 10:
                //右侧液晶屏背光
                switch (numberNo) {
                    case 0:
                        datas[5] = (byte) 0x4B;
                        datas[6] = 0x00;
                        break;
                    case 1:
                        datas[5] = (byte) 0x4A;
                        datas[6] = 0x00;
                        break;
                }
                break;
        }

        // The same two-stage checksum as in initSendDataType1_N. The first covers bytes 0 to 6.
        // The second covers bytes 0 to 7 plus a trailing 0x03, and the same four results are
        // masked with 0x02.
        byte[] tempDatas = new byte[7];
        System.arraycopy(datas, 0, tempDatas, 0, 7);

        // 校验码
        datas[7] = ProtocolUtil.initCheckSum(tempDatas);
        // 校验码如果是前后0x02,0x03码设置为0x02
        tempDatas = new byte[9];
        System.arraycopy(datas, 0, tempDatas, 0, 8);
        tempDatas[8] = 0x03;
        byte check_datas = ProtocolUtil.initCheckSum(tempDatas);
        if (check_datas == 0x02 || check_datas == 0x03 || check_datas == 0x06 || check_datas == 0x15) {
            check_datas = (byte) (check_datas & 0x02);
        }
        datas[8] = check_datas;
        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_1_S  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_1_S,
                datas);
    }

    /**
     * 制冷定时温度
     *
     * @return
     */
    public static byte[] initSendDataType2TimerTempCool() {
        // Room for four timer slots of three bytes each. A list longer than four entries would
        // write past index 11 and throw ArrayIndexOutOfBoundsException.
        int length = 12;
        byte[] datas = new byte[length];

        int size = Config.TIMER_TEMPERATURE_COOL.size();
        for (int i = 0; i < size; i++) {
            TimerTemBean tempCoolBean = Config.TIMER_TEMPERATURE_COOL.get(i);
            int hour = tempCoolBean.getHour();
            int minute = tempCoolBean.getMinute();
            // For example, 7:30 gives 450 = 0x1C2, so the slot's first byte is 0xC2.
            int timer = hour * 60 + minute;
            datas[i * 3] = (byte) (timer & 0xFF);
            if (tempCoolBean.isOpen()) {
                // The high minute bits (0x01 for 450) share the second byte with the enable bit
                // 0x08, giving 0x09 when the entry is open and 0x01 when it is not.
                datas[i * 3 + 1] = (byte) ((timer >> 8 & 0xFF | 0x08) & 0xFF);
            } else {
                datas[i * 3 + 1] = (byte) ((timer >> 8 & 0xFF | 0x00) & 0xFF);
            }
            // Uses the same half-degree encoding as initSendDataType1_N, so 24.0 becomes 48.
            int temp = (int) (((tempCoolBean.getTimerTemTemperature() - 10.0) / 0.5) + 20);
            datas[i * 3 + 2] = (byte) (temp & 0xFF);
        }

        // Slots after the last list entry are filled with 0xFF; an empty list yields twelve 0xFF
        // bytes.
        for (int i = size; i < 4; i++) {
            datas[i * 3] = (byte) 0xFF;
            datas[i * 3 + 1] = (byte) 0xFF;
            datas[i * 3 + 2] = (byte) 0xFF;
        }

        if (Config.DEBUG_FLAG_D) Log.d(TAG, "CMD_2_TIMER_TEMP_COOL");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_2_TIMER_TEMP_COOL, datas);
    }

    /**
     * 制热定时温度
     *
     * @return
     */
    public static byte[] initSendDataType2TimerTempHot() {
        // Same four-slot layout and encoding as the cooling timer, read from
        // Config.TIMER_TEMPERATURE_HOT.
        int length = 12;
        byte[] datas = new byte[length];

        int size = Config.TIMER_TEMPERATURE_HOT.size();
        for (int i = 0; i < Config.TIMER_TEMPERATURE_HOT.size(); i++) {
            TimerTemBean tempHotBean = Config.TIMER_TEMPERATURE_HOT.get(i);
            int hour = tempHotBean.getHour();
            int minute = tempHotBean.getMinute();
            int timer = hour * 60 + minute;
            datas[i * 3] = (byte) (timer & 0xFF);
            if (tempHotBean.isOpen()) {
                datas[i * 3 + 1] = (byte) ((timer >> 8 & 0xFF | 0x08) & 0xFF);
            } else {
                datas[i * 3 + 1] = (byte) ((timer >> 8 & 0xFF | 0x00) & 0xFF);
            }
            int temp = (int) (((tempHotBean.getTimerTemTemperature() - 10.0) / 0.5) + 20);
            datas[i * 3 + 2] = (byte) (temp & 0xFF);
        }

        for (int i = size; i < 4; i++) {
            datas[i * 3] = (byte) 0xFF;
            datas[i * 3 + 1] = (byte) 0xFF;
            datas[i * 3 + 2] = (byte) 0xFF;
        }

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_2_TIMER_TEMP_HOT");

        return ProtocolUtil.appendByte(
                ProtocolConstants.CMD_2_TIMER_TEMP_HOT, datas);
    }

    /**
     * 定时开/关
     *
     * @return
     */
    public static byte[] initSendDataType2TimerOpen() {
        // Four three-byte slots: a weekday and frequency mask, the low minute byte, then the high
        // minute bits combined with the power and validity flags.
        int length = 12;
        byte[] datas = new byte[length];

        int size = Config.TIMER_OPEN.size();
        for (int i = 0; i < Config.TIMER_OPEN.size(); i++) {
            //<!-- 第一个字节 -->
            TimerBean timerBean = Config.TIMER_OPEN.get(i);
            //周日
            int week7 = timerBean.isTimerWeek01() ? 1 : 0;
            //周六
            int week6 = timerBean.isTimerWeek02() ? 1 : 0;
            //周五
            int week5 = timerBean.isTimerWeek03() ? 1 : 0;
            //周四
            int week4 = timerBean.isTimerWeek04() ? 1 : 0;
            //周三
            int week3 = timerBean.isTimerWeek05() ? 1 : 0;
            //周二
            int week2 = timerBean.isTimerWeek06() ? 1 : 0;
            //周一
            int week1 = timerBean.isTimerWeek07() ? 1 : 0;
            //运转频率
            int isFrequency = timerBean.isFrequency() ? 1 : 0;
            // isTimerWeek01 lands in bit 0 and isTimerWeek07 in bit 6, while bit 7 carries the
            // frequency flag. A timer on the 01 and 07 days only gives 0x41.
            datas[i * 3] = (byte) (week7 | (week6 << 1) | (week5 << 2) | (week4 << 3) | (week3 << 4) | (week2 << 5) | (week1 << 6) | (isFrequency << 7));

            //<!-- 第二个字节 -->
            int time = timerBean.getHour() * 60 + timerBean.getMinute();
            datas[i * 3 + 1] = (byte) (time & 0xFF);

            //<!-- 第三个字节 -->
            //开关机(关/开)
            int switchState = timerBean.isPowerOn() ? 1 : 0;
            //有效性(无效/有效)
            int state = timerBean.isValid() ? 1 : 0;
            // High minute bits fill bits 0 to 2, power-on is bit 3 (0x08) and valid is bit 4
            // (0x10). For 7:30, powered on and valid, this gives 0x01|0x08|0x10 = 0x19.
            datas[i * 3 + 2] = (byte) (((time >> 8) & 0xFF) | (switchState << 3) | (state << 4));
        }

        for (int i = size; i < 4; i++) {
            datas[i * 3] = (byte) 0xFF;
            datas[i * 3 + 1] = (byte) 0xFF;
            datas[i * 3 + 2] = (byte) 0xFF;
        }

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_2_TIMER_OPEN  ");

        return ProtocolUtil.appendByte(
                ProtocolConstants.CMD_2_TIMER_OPEN, datas);
    }

    /**
     * 夜间停机
     *
     * @return
     */
    public static byte[] initSendDataType2NightSleep() {
        // Start and end times are each sent low byte first as minutes since midnight.
        int length = 4;
        byte[] datas = new byte[length];

        // When night stop is enabled, both times come from Config.NIGHT_SLEEP. For example, a
        // 23:00 start gives 1380 = 0x564, sent as 0x64 0x05.
        if (Config.airNightSleep) {
            int start = (Config.NIGHT_SLEEP.getStartHour() * 60 + Config.NIGHT_SLEEP.getStartMinute());
            datas[0] = (byte) (start & 0xFF);
            datas[1] = (byte) ((start >> 8) & 0xFF);

            int end = (Config.NIGHT_SLEEP.getEndHour() * 60 + Config.NIGHT_SLEEP.getEndMinute());
            datas[2] = (byte) (end & 0xFF);
            datas[3] = (byte) ((end >> 8) & 0xFF);

            return ProtocolUtil.appendByte(ProtocolConstants.CMD_2_NIGHT_SLEEP, datas);
        } else {
            // When night stop is disabled, all four bytes are 0xFF rather than a time.
            datas[0] = (byte) 0xFF;
            datas[1] = (byte) 0xFF;
            datas[2] = (byte) 0xFF;
            datas[3] = (byte) 0xFF;

            if (Config.DEBUG_FLAG_D)
                Log.d(TAG, "CMD_2_NIGHT_SLEEP  ");

            return ProtocolUtil.appendByte(
                    ProtocolConstants.CMD_2_NIGHT_SLEEP, datas);
        }
    }

    /**
     * 查询
     *
     * @return
     */
    public static byte[] initSendDataType5() {

        // The query frame carries a single fixed payload byte, 0xB4, and reads no Config state.
        byte[] datas = new byte[1];

        datas[0] = (byte) 0xB4;

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_5  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_5,
                datas);
    }

    /**
     * 设置初始化参数
     *
     * @return
     */
    public static byte[] initSendDataType7() {
        // Empty payload: the result holds only what appendByte builds from the command code.
        byte[] datas = new byte[0];

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_7  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_7,
                datas);
    }


    /**
     * 数据初始化标志
     *
     * @return
     */
    public static byte[] initSendDataType4BA() {
        // Like initSendDataType7 and initSendDataTypeBF, this frame differs only in its command
        // code; all three send a zero-length payload.
        byte[] datas = new byte[0];

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_BA  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_BA,
                datas);
    }

    /**
     * 设置空调LCD版本号
     */
    public static byte[] initSendDataTypeBF() {
        // No version bytes are placed in the payload; only the CMD_BF code goes to appendByte.
        byte[] datas = new byte[0];

        if (Config.DEBUG_FLAG_D)
            Log.d(TAG, "CMD_BF  ");

        return ProtocolUtil.appendByte(ProtocolConstants.CMD_BF,
                datas);
    }
}
