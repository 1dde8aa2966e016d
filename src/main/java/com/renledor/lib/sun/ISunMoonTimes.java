/*
 * Declares a getter and setter pair for a DaySchedule held by an implementing class.
 */
package com.renledor.lib.sun;

public interface ISunMoonTimes {
	DaySchedule getDaySchedule();
	void setDaySchedule(DaySchedule daySchedule) ;
}
