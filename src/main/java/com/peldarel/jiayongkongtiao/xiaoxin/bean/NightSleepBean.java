package com.peldarel.jiayongkongtiao.xiaoxin.bean;

import java.io.Serializable;

/**
 * Start and end of the night sleep window. An end earlier than the start spans midnight, for
 * example 20:00 to 06:00.
 */
public class NightSleepBean implements Serializable {

	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	/**
	 * All four values stay 0 until they are set.
	 */
	public NightSleepBean() {
	}

	public NightSleepBean(int startHour, int startMinute, int endHour, int endMinute) {
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}
}
