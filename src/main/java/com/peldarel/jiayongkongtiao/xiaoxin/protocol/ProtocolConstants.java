/*
 * Shared protocol values: Bluetooth GATT service and characteristic UUIDs written in the 16-bit
 * base-UUID form, the one-byte frame start and end markers, outgoing command codes, the incoming
 * command codes that AnalyticDataUtil switches on, and the expected data-type lengths.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.protocol;

/**
 * Commands sent to the device are byte arrays so ProtocolUtil.appendByte can frame them; received
 * command codes are ints compared with a sign-extended byte.
 */
public class ProtocolConstants {

	//蓝牙服务端的UUID
	public static String UUID_SERVICE_CONTROL = "000000ff-0000-1000-8000-00805f9b34fb";
	public static String UUID_CHARACTERISTIC_CONTROL = "0000ff01-0000-1000-8000-00805f9b34fb";
	/**
	 * A second service and characteristic pair, separate from the control pair above.
	 */
	public static String UUID_SERVICE_RENAME = "000000ee-0000-1000-8000-00805f9b34fb";
	public static String UUID_CHARACTERISTIC_RENAME = "0000ee01-0000-1000-8000-00805f9b34fb";

	//帧头
	public static byte[] STX = {0x02};
	//帧尾
	public static byte[] ETX = {0x03};

	/**
	 * Both codes are the single byte 0x03, the same value as the ETX marker.
	 */
	public static byte[] CMD_1_N = {0x03};
	public static byte[] CMD_1_S = {0x03};
	public static byte[] CMD_2_NIGHT_SLEEP = {(byte) 0xb3};
	public static byte[] CMD_2_TIMER_OPEN = {(byte) 0xb2};
	public static byte[] CMD_2_TIMER_TEMP_HOT = {(byte) 0xb6};
	public static byte[] CMD_2_TIMER_TEMP_COOL = {(byte) 0xb1};
	public static byte[] CMD_4_SYSTEM_TIME = {(byte) 0xb0};
	public static byte[] CMD_4_TIME_TEMP_COOL = {(byte) 0xb8};
	public static byte[] CMD_4_TIME_TEMP_HOT = {(byte) 0xb9};
	public static byte[] CMD_4_TIMER = {(byte) 0xb7};
	public static byte[] CMD_5 = {(byte) 0xb4};
	public static byte[] CMD_7 = {(byte) 0xb5};
	public static byte[] CMD_BA = {(byte) 0xba};
	public static byte[] CMD_BF = {(byte) 0xbf};

	//接收的命令字，按有符号字节取值
	public static final int CMD_NORMAL = 0x06;
	/**
	 * The byte cast makes the value negative, -96 here. CMD_NORMAL needs no cast because 0x06 is
	 * below 0x80.
	 */
	public static final int CMD_3_MAIN_NIGHT_SLEEP = (byte) 0xa0;
	public static final int CMD_3_TIMER_OPEN = (byte) 0xa3;
	public static final int CMD_3_TIME_TEMP_HOT = (byte) 0xa5;
	public static final int CMD_3_TIME_TEMP_COOL = (byte) 0xa4;
	public static final int CMD_6 = (byte) 0xA1;
	public static final int CMD_8 = (byte) 0xA2;
	public static final int CMD_A6 = (byte) 0xA6;
	public static final int CMD_AF = (byte) 0xAF;

	//数据类型4 长度
	public static int DATA_TYPE_4_LEN = 15;
	//数据类型6 长度
	public static int DATA_TYPE_6_LEN = 4;
	//数据类型8 长度
	public static int DATA_TYPE_8_LEN = 5;
	//数据类型AF 长度
	public static int DATA_TYPE_AF_LEN = 4;
}
