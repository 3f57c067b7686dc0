/*
 * Holds one decoded power-timer slot: the trigger time as hour and minute, seven per-day flags, a
 * repeat flag, whether it switches power on or off, whether the slot is enabled, and which of the
 * four slots it came from. AnalyticDataUtil builds one instance per non-empty slot through the
 * setters and appends it to Config.TIMER_OPEN. Serializable lets instances be written with Java
 * object serialization.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.bean;

import java.io.Serializable;

public class TimerBean implements Serializable {

	private int hour;
	private int minute;
	/**
	 * Bits 0 to 6 of a slot's first byte map in order to timerWeek01 through timerWeek07.
	 */
	private boolean timerWeek01;
	private boolean timerWeek02;
	private boolean timerWeek03;
	private boolean timerWeek04;
	private boolean timerWeek05;
	private boolean timerWeek06;
	private boolean timerWeek07;
	/**
	 * Decoded from bit 7 of the slot's first byte.
	 */
	private boolean isFrequency;//是否按星期重复计时
	/**
	 * Decoded from bit 3 of the slot's third byte.
	 */
	private boolean isPowerOn;//开机还是关机
	private boolean isValid;//定时计时是否有效
	/**
	 * Holds the slot index even when earlier slots were empty and skipped, so it can differ from
	 * the bean's index in the list.
	 */
	private int position;//位置值，从0到3

	public TimerBean() {
	}

	/**
	 * Leaves all seven day flags false and position at 0; callers that need them use the setters.
	 */
	public TimerBean(int hour, int minute, boolean isFrequency, boolean isPowerOn, boolean isValid) {
		this.hour = hour;
		this.minute = minute;
		this.isFrequency = isFrequency;
		this.isPowerOn = isPowerOn;
		this.isValid = isValid;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public boolean isTimerWeek01() {
		return timerWeek01;
	}

	public void setTimerWeek01(boolean timerWeek01) {
		this.timerWeek01 = timerWeek01;
	}

	public boolean isTimerWeek02() {
		return timerWeek02;
	}

	public void setTimerWeek02(boolean timerWeek02) {
		this.timerWeek02 = timerWeek02;
	}

	public boolean isTimerWeek03() {
		return timerWeek03;
	}

	public void setTimerWeek03(boolean timerWeek03) {
		this.timerWeek03 = timerWeek03;
	}

	public boolean isTimerWeek04() {
		return timerWeek04;
	}

	public void setTimerWeek04(boolean timerWeek04) {
		this.timerWeek04 = timerWeek04;
	}

	public boolean isTimerWeek05() {
		return timerWeek05;
	}

	public void setTimerWeek05(boolean timerWeek05) {
		this.timerWeek05 = timerWeek05;
	}

	public boolean isTimerWeek06() {
		return timerWeek06;
	}

	public void setTimerWeek06(boolean timerWeek06) {
		this.timerWeek06 = timerWeek06;
	}

	public boolean isTimerWeek07() {
		return timerWeek07;
	}

	public void setTimerWeek07(boolean timerWeek07) {
		this.timerWeek07 = timerWeek07;
	}

	public boolean isFrequency() {
		return isFrequency;
	}

	public void setFrequency(boolean frequency) {
		isFrequency = frequency;
	}

	public boolean isPowerOn() {
		return isPowerOn;
	}

	public void setPowerOn(boolean powerOn) {
		isPowerOn = powerOn;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean valid) {
		isValid = valid;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
