package com.peldarel.jiayongkongtiao.xiaoxin.bean;

import java.io.Serializable;

/**
 * One timed-temperature entry: at hour:minute the unit goes to the set temperature, while the
 * entry is open.
 */
public class TimerTemBean implements Serializable {

	private int hour;
	private int minute;
	/**
	 * Degrees Celsius in half-degree steps, for example 25.5.
	 */
	private double timerTemTemperature;
	private boolean isOpen;//定时温度是否开启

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

	public double getTimerTemTemperature() {
		return timerTemTemperature;
	}

	public void setTimerTemTemperature(double timerTemTemperature) {
		this.timerTemTemperature = timerTemTemperature;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}
}
