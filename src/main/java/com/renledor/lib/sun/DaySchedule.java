/*
 * Holds one day's sun and moon event times as minutes of the day, plus a signed moon illumination
 * percentage, through plain getters and setters. Every field starts with a fixed default until a
 * setter replaces it. The setters for CT, NT and AT compare against the CD, ND and AD values
 * already stored, so each dawn value must be set before its matching dusk value.
 */
package com.renledor.lib.sun;

public class DaySchedule {
	
	
	public int getTimeMoonTransit() {
		return timeMoonTransit;
	}
	public void setTimeMoonTransit(int timeMoonTransit) {
		this.timeMoonTransit = timeMoonTransit;
	}
	/**
	 * Default values used until Scheduler overwrites them; Scheduler fills these with minutes of
	 * the local day in 0..1439.
	 */
	int timeAD=317;
	int timeND=352;
	int timeCD=387;
	int timeSunrise=419;
	int timeSolarNoon=714;
	int timeSunSet=1009;
	
	int timeCT=1041;
	int timeNT=1076;
	int timeAT=1111;
	int timeMoonRise=1331;
	int timeMoonSet=713;
	int timeMoonTransit=276;
	
	/**
	 * Sign carries direction: Scheduler stores a negative value when the moon is waning and a
	 * positive one otherwise.
	 */
	int percentMoon=-43;
	
	/**
	 * Left at 0 unless set; Scheduler fills these from the previous day's moonset and the next
	 * day's moonrise.
	 */
	int timeMoonSetPD=0;
	int timeMoonRiseFD=0;
	
	
	public int getTimeAD() {
		return timeAD;
	}
	public void setTimeAD(int timeAD) {
		this.timeAD = timeAD;
	}
	public int getTimeND() {
		return timeND;
	}
	public void setTimeND(int timeND) {
		this.timeND = timeND;
	}
	public int getTimeCD() {
		return timeCD;
	}
	public void setTimeCD(int timeCD) {
		this.timeCD = timeCD;
	}
	public int getTimeSolarNoon() {
		return timeSolarNoon;
	}
	public void setTimeSolarNoon(int timeSolarNoon) {
		this.timeSolarNoon = timeSolarNoon;
	}
	public int getTimeSunrise() {
		return timeSunrise;
	}
	public void setTimeSunrise(int timeSunrise) {
		this.timeSunrise = timeSunrise;
	}
	public int getTimeSunSet() {
		return timeSunSet;
	}
	public void setTimeSunSet(int timeSunSet) {
		this.timeSunSet = timeSunSet;
	}
	public int getTimeCT() {
		return timeCT;
	}
	public void setTimeCT(int timeCT) {
		this.timeCT = timeCT;
		// A dusk value earlier than the stored CD is replaced by the last minute of the day, e.g.
		// with CD 387, setTimeCT(300) stores 1439.
		if(this.timeCT < timeCD) this.timeCT=1439;
	}
	public int getTimeNT() {
		return timeNT;
	}
	public void setTimeNT(int timeNT) {
		this.timeNT = timeNT;
		// Same clamp against ND: with ND 352, a value of 200 becomes 1439.
		if(this.timeNT < timeND) this.timeNT=1439;
	}
	public int getTimeAT() {
		return timeAT;
	}
	public void setTimeAT(int timeAT) {
		this.timeAT = timeAT;
		// Same clamp against AD: with AD 317, a value of 100 becomes 1439.
		if(this.timeAT < timeAD) this.timeAT=1439;
	}
	
	public int getPercentMoon() {
		return percentMoon;
	}
	public void setPercentMoon(int percentMoon) {
		this.percentMoon = percentMoon;
	}
	public int getTimeMoonSet() {
		return timeMoonSet;
	}
	public void setTimeMoonSet(int timeMoonSet) {
		this.timeMoonSet = timeMoonSet;
	}
	public int getTimeMoonRise() {
		return timeMoonRise;
	}
	public void setTimeMoonRise(int timeMoonRise) {
		this.timeMoonRise = timeMoonRise;
	}
	
	public int getTimeMoonSetPD() {
		return timeMoonSetPD;
	}
	public void setTimeMoonSetPD(int timeMoonSetPD) {
		this.timeMoonSetPD = timeMoonSetPD;
	}
	public int getTimeMoonRiseFD() {
		return timeMoonRiseFD;
	}
	public void setTimeMoonRiseFD(int timeMoonRiseFD) {
		this.timeMoonRiseFD = timeMoonRiseFD;
	}
	
}
