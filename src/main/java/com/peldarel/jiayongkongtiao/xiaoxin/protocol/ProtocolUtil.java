/*
 * Static helpers for the byte frames exchanged with the device: wrapping a command and its payload
 * between STX and ETX, computing an 8-bit additive checksum, and stripping framing bytes from a
 * received array.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.protocol;

import java.util.HashMap;
import java.util.Map;

public class ProtocolUtil {

	private static final String TAG = "ProtocolUtil";

	public void initTemWeekData() {
		for (int i = 0; i < 4; i++) {
			Map<String, Object> aloneTemMap = new HashMap<String, Object>();
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("WEEK_01", 1);
			aloneTemMap.put("REPEAT", 1);
		}
	}

	/**
	 * 获取校验和
	 */
	public static int getCheckSum(int checkSum) {
		// Keeps the low 8 bits and shifts them left by 6, so 0x1FF gives 0xFF << 6 = 16320.
		return (checkSum & 0xFF) << 6;
	}

	/**
	 * 初始化校验和
	 */
	public static byte initCheckSum(byte[] send) {
		int checkSum = 0;
		for (int i = 0; i < send.length; i++) {
			// Bytes are summed unsigned and only the low 8 bits are returned: 0x80 + 0x90 = 0x110
			// gives 0x10. An empty array gives 0.
			checkSum += (send[i] & 0xFF);
		}
		return (byte) (checkSum & 0xFF);
	}

	/**
	 * 拼接字节数组
	 */
	public static byte[] appendByte(byte[] b1, byte[] b2) {
		// The layout is STX, b1, b2, ETX, so a 1-byte command with a 3-byte payload yields 6
		// bytes.
		byte[] data = new byte[ProtocolConstants.STX.length + b1.length + b2.length + ProtocolConstants.ETX.length];
		System.arraycopy(ProtocolConstants.STX, 0, data, 0, ProtocolConstants.STX.length);
		System.arraycopy(b1, 0, data, ProtocolConstants.STX.length, b1.length);
		System.arraycopy(b2, 0, data, ProtocolConstants.STX.length + b1.length, b2.length);
		System.arraycopy(ProtocolConstants.ETX, 0, data, ProtocolConstants.STX.length + b1.length + b2.length, ProtocolConstants.ETX.length);
		return data;
	}

	public static byte[] getValidData(byte[] send) {
		// Drops the first byte and the last three. The input needs at least 4 bytes, or the
		// negative array size throws.
		byte[] result = new byte[send.length - 4];
		System.arraycopy(send, 1, result, 0, send.length - 4);
		return result;
	}
}
