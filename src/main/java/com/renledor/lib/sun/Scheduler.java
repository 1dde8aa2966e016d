/*
 * Builds a DaySchedule for a calendar and a location. The zone offset of the calendar is turned
 * into minutes, the calendar is moved back to UTC, and a SunMoonCalculator is run on those UTC
 * fields. Each event it returns is decoded to an hour and minute and turned back into local
 * minutes of the day by getTotalMins. The same calculator is then rerun at three twilight
 * settings, and separate calculators for the next and previous day supply the moonrise and moonset
 * of the neighbouring days. Any exception yields null instead of a schedule.
 */
package com.renledor.lib.sun;

import android.location.Location;
import android.util.Log;

import java.util.Calendar;

public class Scheduler {
	/**
	 * 
	 * @param valCalendar
	 *            - Has to be current date.
	 */
	public static DaySchedule ComputeDaySchedule(Calendar valCalendar,Location valLocation) {
		
		double dLon, dLat;
		// degrees to radians
		dLon =  valLocation.getLongitude()*(Math.PI / 180);
	    dLat= valLocation.getLatitude()*(Math.PI / 180);
		  int year;
		  int minute;
		  
		  int total_offset;
		  
			// The zone offset in milliseconds is divided by milliseconds per hour and split into
			// whole hours and minutes, e.g. +19800000 ms gives 5.5, then 5 h 30 min, so
			// total_offset is 330; -3.5 gives -3 and -30, so -210.
			double timeZoneUTC= valCalendar.getTimeZone().getOffset(valCalendar.getTime().getTime())/3.6E06;
			int timeZoneUTCHours= (int) timeZoneUTC;
			int timeZoneUTCMinutes= (int)((timeZoneUTC- timeZoneUTCHours)*60);
			
			total_offset= (timeZoneUTCHours * 60) + timeZoneUTCMinutes;
			
			// shift the calendar to UTC
			valCalendar.add(Calendar.MINUTE, -total_offset);
			 // The add above changes the caller's Calendar in place, so after this call it holds
			 // the UTC time.
			 year= valCalendar.get(Calendar.YEAR);
			 int month= valCalendar.get(Calendar.MONTH)+1;
			 int day= valCalendar.get(Calendar.DAY_OF_MONTH);
			 int hours= valCalendar.get(Calendar.HOUR_OF_DAY);
			 minute= valCalendar.get(Calendar.MINUTE);
			 int second= valCalendar.get(Calendar.SECOND);
			 Log.d("h:m:s",hours+"" +minute+""+second);
		 		
		DaySchedule ds=new DaySchedule();
		
		try {
			
			int percent_illuminated;
			
			// The calculator receives UTC fields, so every time it returns is UTC and needs the
			// offset added back.
			SunMoonCalculator sm1=new SunMoonCalculator(year, month,day, hours, minute, second, dLon,dLat);
			
			sm1.calcSunAndMoon();
			
			new JulianDay();
			
			/* Calculate the percentage of the moon that is illuminated */
			Moon themoon = new Moon(new JulianDay(year,month,day));
			// Waning is encoded as a negative percentage, matching how DaySchedule stores it.
			if(themoon.isWaning()) {
				percent_illuminated= -themoon.illuminatedPercentage();
			} else {
				percent_illuminated= themoon.illuminatedPercentage();
			}
			ds.setPercentMoon(percent_illuminated);
			
			int moonrhour, moonrminute;
			int moonshour, moonsminute;
			int sunthour,sunrhour, sunshour;
			int suntminute,sunrminute, sunsminute;
			
			//moonRise hh:mm;
			int[] dateArr= SunMoonCalculator.getDate(sm1.moonRise);
			moonrhour = dateArr[3];   
		 	moonrminute = dateArr[4];
			// Adds total_offset and wraps into 0..1439, so an event can land on the local day
			// before or after.
			int moonRise_Time=getTotalMins(moonrhour,moonrminute,total_offset);
			ds.setTimeMoonRise(moonRise_Time);
 
			//moonset hh:mm;
			 dateArr= SunMoonCalculator.getDate(sm1.moonSet);
			moonshour = dateArr[3];   
		    moonsminute = dateArr[4];
			int moonSet_Time=getTotalMins(moonshour,moonsminute,total_offset);
			ds.setTimeMoonSet(moonSet_Time);
			
			//moon Transit time hh:mm;
			 dateArr= SunMoonCalculator.getDate(sm1.moonTransit);
			moonshour = dateArr[3];   
		    moonsminute = dateArr[4];
			int moontransit_Time=getTotalMins(moonshour,moonsminute,total_offset);
			ds.setTimeMoonTransit(moontransit_Time);
			
			//sunRise hh:mm
			dateArr= SunMoonCalculator.getDate(sm1.sunRise);
			sunrhour = dateArr[3];   
		    sunrminute = dateArr[4];
			int sunRise_Time=getTotalMins(sunrhour,sunrminute,total_offset);
			ds.setTimeSunrise(sunRise_Time);
			
			//SunSet hh:mm
			dateArr= SunMoonCalculator.getDate(sm1.sunSet);
			sunshour = dateArr[3];   
		    sunsminute = dateArr[4];
			int sunSet_Time=getTotalMins(sunshour,sunsminute,total_offset);
			ds.setTimeSunSet(sunSet_Time);
			
			//SunTransit or solarnoon hh:mm
			dateArr= SunMoonCalculator.getDate(sm1.sunTransit);
			sunthour = dateArr[3];   
		    suntminute = dateArr[4];
			int sunTransit_Time=getTotalMins(sunthour,suntminute,total_offset);
			ds.setTimeSolarNoon(sunTransit_Time);
			
///////////////////////////
//Twilights

			sm1.setTwilight(SunMoonCalculator.TWILIGHT.TWILIGHT_ASTRONOMICAL);
			// setTwilight only takes effect on the next calcSunAndMoon, and the rerun overwrites
			// sunRise and sunSet with twilight times; a value of -1 means the event does not
			// happen.
			sm1.calcSunAndMoon();
			
			// With no astronomical dawn the start of the day, minute 0, is stored instead.
			if( (sm1.sunRise )== -1)
			{
	  		/* No dawn event: start of day */
				ds.setTimeAD(0);
			}

			else
			{
				dateArr= SunMoonCalculator.getDate(sm1.sunRise);
				sunrhour = dateArr[3];   
			    sunrminute = dateArr[4];
				int sunADTime=getTotalMinsClipped(sunrhour,sunrminute,total_offset);
				ds.setTimeAD(sunADTime);	
			}
		
			// AD is stored before AT because setTimeAT replaces a value earlier than AD with 1439.
			if( ( sm1.sunSet ) == -1)
			{
	  		/* No dusk event: end of day */
				ds.setTimeAT(1439);
			}

			else
			{
				
				dateArr= SunMoonCalculator.getDate(sm1.sunSet);
				sunshour = dateArr[3];   
			    sunsminute = dateArr[4];
				int sunATTime=getTotalMinsClipped(sunshour,sunsminute,total_offset);
				ds.setTimeAT(sunATTime);	
			}
			
			
			sm1.setTwilight(SunMoonCalculator.TWILIGHT.TWILIGHT_NAUTICAL);
			// Nautical pass: ND is set before NT for the same clamp in setTimeNT.
			sm1.calcSunAndMoon();
			
			int startTime;
			
			if( (sm1.sunRise )== -1)
			{
	  		/* No dawn event: start of day */
				ds.setTimeND(0);
			}

			else
			{
				dateArr= SunMoonCalculator.getDate(sm1.sunRise);
				sunrhour = dateArr[3];   
			    sunrminute = dateArr[4];
				startTime=getTotalMinsClipped(sunrhour,sunrminute,total_offset);
				ds.setTimeND(startTime);	
			}
			if( ( sm1.sunSet ) == -1)
			{
	  		/* No dusk event: end of day */
				ds.setTimeNT(1439);
			}

			else
			{
				dateArr= SunMoonCalculator.getDate(sm1.sunSet);
				sunrhour = dateArr[3];   
			    sunrminute = dateArr[4];
				startTime=getTotalMinsClipped(sunrhour,sunrminute,total_offset);
				ds.setTimeNT(startTime);	
			}
			
			sm1.setTwilight(SunMoonCalculator.TWILIGHT.TWILIGHT_CIVIL);
			// Civil pass: CD is set before CT for the same clamp in setTimeCT.
			sm1.calcSunAndMoon();
			
			if( (sm1.sunRise )== -1)
			{
	  		/* No dawn event: start of day */
				ds.setTimeCD(0);
			}

			else
			{
				dateArr= SunMoonCalculator.getDate(sm1.sunRise);
				sunrhour = dateArr[3];   
			    sunrminute = dateArr[4];
				startTime=getTotalMinsClipped(sunrhour,sunrminute,total_offset);
				ds.setTimeCD(startTime);	
			}
		
			if((sm1.sunSet ) == -1)
			{
	  		/* No dusk event: end of day */
				ds.setTimeCT(1439);
			}

			else
			{

				dateArr= SunMoonCalculator.getDate(sm1.sunSet);
				sunrhour = dateArr[3];   
			    sunrminute = dateArr[4];
				startTime=getTotalMinsClipped(sunrhour,sunrminute,total_offset);
				ds.setTimeCT(startTime);	
			}
			
			
			///////////////-------Moon rise of Tommorow
			Calendar tommCal=getTommorowDate();
			// The next day is taken from the current clock, not from valCalendar, and moved to UTC
			// with today's offset.
			tommCal.add(Calendar.MINUTE, -total_offset);
			   year= tommCal.get(Calendar.YEAR);
			   month= tommCal.get(Calendar.MONTH)+1;
			   day= tommCal.get(Calendar.DAY_OF_MONTH);
			   hours= tommCal.get(Calendar.HOUR_OF_DAY);
			    minute= tommCal.get(Calendar.MINUTE);
			    second= tommCal.get(Calendar.SECOND);
			SunMoonCalculator sm3=new SunMoonCalculator(year, month,day, hours, minute, second, dLon,dLat);		
			sm3.calcSunAndMoon();
			
			dateArr= SunMoonCalculator.getDate(sm3.moonRise);
			moonrhour = dateArr[3];   
		 	moonrminute = dateArr[4];
			moonRise_Time=getTotalMins(moonrhour,moonrminute,total_offset);
			// Only the moonrise of the next-day calculator is used.
			ds.setTimeMoonRiseFD(moonRise_Time);
	

			
			///////////////-------Moon set of yesterday
			Calendar yestCal=getYesterdayDate();
			// The previous day is likewise taken from the current clock and moved to UTC with
			// today's offset.
			yestCal.add(Calendar.MINUTE, -total_offset);
			   year= yestCal.get(Calendar.YEAR);
			   month= yestCal.get(Calendar.MONTH)+1;
			   day= yestCal.get(Calendar.DAY_OF_MONTH);
			   hours= yestCal.get(Calendar.HOUR_OF_DAY);
			    minute= yestCal.get(Calendar.MINUTE);
			    second= yestCal.get(Calendar.SECOND);
			SunMoonCalculator sm4=new SunMoonCalculator(year, month,day, hours, minute, second, dLon,dLat);		
			sm4.calcSunAndMoon();
			
			// The previous day's moonSet is read here; the local variable moonRise_Time is reused
			// to hold it.
			dateArr= SunMoonCalculator.getDate(sm4.moonSet);
			moonrhour = dateArr[3];   
		 	moonrminute = dateArr[4];
			moonRise_Time=getTotalMins(moonrhour,moonrminute,total_offset);
			ds.setTimeMoonSetPD(moonRise_Time);

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure from any step above discards the partial schedule and the caller
			// receives null.
			ds = null;
		}
		return ds;
	}
	

	/** Converts a UTC hh:mm to local minutes of the day, wrapped into 0..1439 */
	private static int getTotalMins(int hours, int mins, int total_offset) {
		// Example: 23:10 UTC with offset 330 gives 1390 + 330 = 1720, wrapped to 280 (04:40);
		// 01:00 with offset -210 gives -150, raised to 1290 (21:30).
		int total_mins = (hours * 60) + mins;
		
		total_mins += total_offset;
		
		if (total_mins < 0) total_mins += 1440;
   		
   		if (total_mins >= 1440) total_mins %= 1440;
   		
		return total_mins;
	}
	/**
	 * Returns the getTotalMins result unchanged.
	 */
	private static int getTotalMinsClipped(int hours, int mins, int total_offset) {
		int total_mins = getTotalMins(hours, mins, total_offset);
		
		return total_mins;
	}
	    

	    public static Calendar getYesterdayDate() {
	        // Uses the default zone and the current moment, moved back by one calendar day.
	        Calendar cal = Calendar.getInstance();
	        cal.add(Calendar.DATE, -1);
			return cal;
	    }
	    
	    
	    public static Calendar getTommorowDate() {
	        // Uses the default zone and the current moment, moved forward by one calendar day.
	        Calendar cal = Calendar.getInstance();
	        cal.add(Calendar.DATE, 1);
	        return cal;
	    }
}
