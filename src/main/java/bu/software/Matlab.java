/*
 * Breaks an instant into matlab datevec fields in UTC and gives time-span constants expressed as
 * fractions of a day.
 */
package bu.software;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Matlab {
	public static final Time time = new Time();

	//-- An emulation of the matlab datevec function, evaluated in UTC
	public static Double[] datevec(long millis) {
		// A fixed UTC zone makes the fields independent of the JVM's default time zone.
		Calendar now = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		now.setTimeInMillis(millis);
		Double[] d = new Double[6];
		d[0] = 0.0 + now.get(Calendar.YEAR);
		// Calendar months count from zero, so one is added: January gives 1.
		d[1] = 1.0 + now.get(Calendar.MONTH);
		d[2] = 0.0 + now.get(Calendar.DATE);
		d[3] = 0.0 + now.get(Calendar.HOUR_OF_DAY);
		d[4] = 0.0 + now.get(Calendar.MINUTE);
		d[5] = 0.0 + now.get(Calendar.SECOND);
		// Milliseconds fold into the seconds field, e.g. 12 s and 250 ms give 12.25.
		d[5] += now.get(Calendar.MILLISECOND) / 1000.0;
		return d;
	}
	
	//-------------------------------------------------
	//-- class Time
	//-- Time spans expressed in days
	//------------------------------------------------- 
	public static class Time {
		  /**
		   * All spans are in days: HOUR is 1/24, so six hours is 6*HOUR = 0.25.
		   */
		  public static final double YEAR     = 365.0;
		  public static final double MONTH    = 30.0;
		  public static final double DAY      = 1.0;
		  public static final double HOUR     = 1.0 / 24.0;
		  public static final double MINUTE   = 1 / (24.0 * 60.0);
		  public static final double SECOND   = 1 / (24.0 * 60 * 60.0);
	}
}
