package bu.util;

import bu.io.Writable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * The Time class is a structure for handling many time based activities.
 * Most fields are all 1 byte except year that is 2 bytes for obvious reasons, and 
 * millisecond which is 2 because it goes from 0 to 999.
 */
public class Time implements Writable, Comparable<Time>
{
	private static final long serialVersionUID = 1L;

	public enum Month
	{
		JANUARY		("January",   "Jan", (byte) 1),
		FEBRUARY	("February",  "Feb", (byte) 2),
		MARCH		("March",     "Mar", (byte) 3),
		APRIL		("April",     "Apr", (byte) 4),
		MAY			("May",       "May", (byte) 5),
		JUNE		("June",      "Jun", (byte) 6),
		JULY		("July",      "Jul", (byte) 7),
		AUGUST		("August",    "Aug", (byte) 8),
		SEPTEMBER	("September", "Sep", (byte) 9),
		OCTOBER		("October",   "Oct", (byte) 10),
		NOVEMBER	("November",  "Nov", (byte) 11),
		DECEMBER	("December",  "Dec", (byte) 12);

		String month;
		String monthUnixAbbrev;
		byte monthNo;

		private Month(String m, String monthUnixAbbrev, byte monthNo)
		{
			this.month = m;
			this.monthUnixAbbrev = monthUnixAbbrev;
			this.monthNo = monthNo;
		}

		public static Month get(String m)
		{
			// The match is on the full name, case-sensitive, and null is returned when nothing
			// matches.
			for( Month j : values())
				if( j.month.equals(m) )
					return j;
			return null;
		}

		/**
		 * This matches the zero-based ordinal, so 0 is January, unlike the byte overload below
		 * where 1 is January.
		 */
		public static Month get(int monthNo)
		{
			for( Month j : values())
				if(j.ordinal() == monthNo)
					return j;
			return null;
		}

		public static Month get(byte monthNo)
		{
			for( Month j : values())
				if(monthNo == j.ordinal()+1)
					return j;
			return null;
		}

		/* Returns byte of ordinal value plus 1.
		 * E.g., January will return 1, etc. */
		public static byte get( Month j )
		{
			return j.monthNo;
		}

		/**
		 * The match is on the three-letter abbreviation, case-sensitive, e.g. "Jan", and null is
		 * returned when nothing matches.
		 */
		public static Month getUnix(String monthUnixAbbrev)
		{
			for( Month j : values())
				if( j.monthUnixAbbrev.equals(monthUnixAbbrev) )
					return j;
			return null;
		}

		public String toString()
		{
			return month;
		}
	};

	public enum TimeZone
	{
		UTC("UTC", 0, 'z'),
		GMT("GMT", 0, 'z'),
		WET("WET", 0, 'z'),

		WAT("WAT",   -1, 'a'),
		AT("AT", 	 -2, 'b'),
		ADT( "ADT",	 -3, 'c'),
		AST( "AST",  -4, 'd'),
		EDT( "EDT",  -4, 'd'),
		EST( "EST",  -5, 'e'),
		CDT( "CDT",  -5, 'e'),
		CST( "CST",  -6, 'f'),
		MDT( "MDT",  -6, 'f'),
		MST( "MST",  -7, 'g'),
		PDT( "PDT",  -7, 'g'),
		PST( "PST",  -8, 'h'),
		AKST("AKST", -9, 'i'),
		YST( "YST",  -9, 'i'),
		HST( "HST",  -10, 'k'),
		CAT( "CAT",  -10, 'k'),
		HAST("HAST", -10, 'k'),
		AHST("AHST", -10, 'k'),
		NT(  "NT",   -11, 'l'),
		IDLW("IDLW", -12, 'm'),

		CET("CET",   1, 'n'),
		FWT("FWT",   1, 'n'),
		MET("MET",   1, 'n'),
		MEWT("MEWT", 1, 'n'),
		SWT("SWT",   1, 'n'),

		EET("EET",   2, 'o'),
		BT("BT",     3, 'p'),

		ZP4("ZP4",   4, 'q'),
		ZP5("ZP5",   5, 'r'),
		ZP6("ZP6",   6, 's'),

		CXT("CXT",   7, 't'),
		CCT("CCT",   8, 'u'),
		AWST("AWST", 8, 'u'),
		WST("WST",   8, 'u'),
		JST("JST",   9, 'v'),
		EAST("EAST", 10, 'w'),
		GST("GST",   10, 'w'),
		EADT("EADT", 11, 'x'),
		NZST("NZST", 12, 'y'),
		NZT("NZT",   12, 'y'),
		IDLE("IDLE", 12, 'y');
		
		String timezone;
		int offset;
		char mzt;

		private TimeZone(String tz, int offset, char mzt)
		{
			this.timezone = tz;
			this.offset = offset;
			this.mzt = mzt;
		}
		
		public static TimeZone get(String s)
		{
			for( TimeZone tz : values())
				if( tz.timezone.equals(s) )
					return tz;
			return null;
		}

		public static TimeZone get(int offset)
		{
			for( TimeZone tz : values())
				if( tz.offset == offset )
					return tz;
			return null;
		}

		/* Offset is +/- from UTC time. */
		public static int getOffset( TimeZone tz )
		{
			return tz.offset;
		}

		/* Military time zone letter: e.g. 'z' for UTC. */
		public char getMZT() {
			return mzt;
		}

		public String toString()
		{
			return timezone;
		}
	}

	public enum DST
	{
		ST(false), DT(true);

		boolean dst;
		Month m;

		private DST(boolean dst) { this.dst = dst; }
	}

	/**
	 * Fields are public and unchecked. month runs 1-12, and every Calendar conversion treats the
	 * fields as UTC.
	 */
	public short year;
	public byte month;
	public byte day;
	public byte second;
	public byte minute;
	public byte hour;
	public short millisecond;

	public Time()
	{
		// This is the unix epoch, so unixTime of a default Time is 0. addition and subtract rely
		// on that.
		year = 1970;
		month = 1;
		day = 1;
		second = 0;
		minute = 0;
		hour = 0;
		millisecond = 0;
	}

	public Time( Time t )
	{
		year = t.year;
		month = t.month;
		day = t.day;
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		millisecond = t.millisecond;
	}

	/**
	 * unixTime is in seconds, not milliseconds, and millisecond always ends up 0.
	 */
	public Time( long unixTime )
	{
		Time t = unixToTime( unixTime );
		this.setTime(t);
	}


	/* double array constructor. */
	public Time( double[] t )
	{
		// At least six elements are needed. Fractional seconds in t[5] are truncated by the byte
		// cast, e.g. 2.5 gives second 2, and millisecond comes only from t[6].
		this.year = (short) t[0];
		this.month = (byte) t[1];
		this.day = (byte) t[2];
		this.hour = (byte) t[3];
		this.minute = (byte) t[4];
		this.second = (byte) t[5];
		if( t.length > 6 )
			this.millisecond = (short) t[6];
		else
			this.millisecond = 0;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException
	{
		// Version number
		stream.writeLong(1L);
		stream.writeShort(year);
		stream.writeByte(month);
		stream.writeByte(day);
		stream.writeByte(hour);
		stream.writeByte(minute);
		stream.writeByte(second);
		stream.writeShort(millisecond);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		// Version number, not used
		stream.readLong();
		year = stream.readShort();
		month = stream.readByte();
		day = stream.readByte();
		hour = stream.readByte();
		minute = stream.readByte();
		second = stream.readByte();
		millisecond = stream.readShort();
	}

	/**
	 * Gets the system time.
	 * @return Time the present time.
	 */
	public static Time getCurrentTime()
	{
		// Integer division drops the milliseconds, so the result is on a whole second.
		return new Time(System.currentTimeMillis()/1000);
	}

	/**
	 * Converts from a string in the form of MM/DD/YY to Time
	 * @param time - the string that contains the time.
	 * @return Time - the Time return variable.
	 */
	public static Time MM_DD_YY(String time)
	{
		// '/' is turned into ':' so that "04/23/11" and "04:23:11" both split into three parts.
		// The year is kept as written, so 11 stays 11.
		String val[] = time.replace('/', ':').split(":");
		Time ret = new Time();
		if (val.length == 3)
		{
			ret.month  = Byte.valueOf (val[0]);
			ret.day    = Byte.valueOf (val[1]);
			ret.year   = Short.valueOf(val[2]);
		}
		else
		{
			// Any other part count yields year 0, month 0, day 0 with a zero time.
			ret.month  = 0;
			ret.day    = 0;
			ret.year   = 0;
		}
		return ret;
	}
	
	/**
	 * Converts a string to Time, where the string is in the form of:
	 * YYYYMMDDHHMMSS
	 * @param time - the string that needs to be converted to Time.
	 * @return Time - returns a Time converted from the string.
	 * @throws TimeUnexpectedInputLengthException if the string is not 14 chars long.
	 */
	public static Time YYYYMMDDHHMMSS( String time )
	{
		// Fields are parsed but not range-checked, so month 13 is stored as is. Byte.valueOf
		// throws NumberFormatException for non-digits or values above 127, and millisecond stays
		// 0.
		if (time.length() != 14)
			throw new TimeUnexpectedInputLengthException("Expected 14 chars: YYYYMMDDHHMMSS");

		Time ret = new Time();
		ret.year   = Short.valueOf(time.substring(0, 4));
		ret.month  = Byte.valueOf (time.substring(4, 6));
		ret.day    = Byte.valueOf (time.substring(6, 8));
		ret.hour   = Byte.valueOf (time.substring(8, 10));
		ret.minute = Byte.valueOf (time.substring(10, 12));
		ret.second = Byte.valueOf (time.substring(12));
		return ret;
	}

	/**
	 * YYYYMM - we give it a time in the form of YYYYMM
	 * and we append on 01 for the day and then convert to YYYYMMDDHHMMSS,
	 * and that gives us a Time.
	 * @param time - the time which we need to convert to Time
	 * @return Time - the final Time from the passed in parameter, time.
	 */
	public static Time YYYYMM(String time)
	{
		// time must be exactly six characters for the total to reach 14.
		return YYYYMMDDHHMMSS(time + "01000000");
	}
	
	/**
	 * YYYYMMDD_HHMM - we have two parameters that together
	 * make up the full Time. These are combined to form YYYYMMDDHHMMSS, where
	 * the SS is '00'. Then we convert as normal to Time.
	 * @param YYYYMMDD - this is the YYYYMMDD portion of the string from which we
	 * make our Time variable.
	 * @param HHMM - this is the HHMM portion of the string from which we make
	 * our Time variable.
	 * @return Time - the Time constructed from the passed in YYYYMMDD and
	 * HHMM parameters.
	 */
	public static Time YYYYMMDD_HHMM(String YYYYMMDD, String HHMM)
	{
		return YYYYMMDDHHMMSS (YYYYMMDD + HHMM + "00");
	}

	/**
	 * YYYY_MM_DD - this is for constructing a Time from a string representation
	 * of the time in the form of YYYY-MM-DD. Conversion goes like this
	 * YYYY-MM-DD -> YYYYMMDD000000 -> Time.
	 * @param time - the time represented in the form of YYYY-MM-DD
	 * @return Time - the final Time created from the passed in parameter, time.
	 */
	public static Time YYYY_MM_DD( String time )
	{
		// Every hyphen is removed, so the remainder must be eight digits.
		time = time.replaceAll("-","");
		return YYYYMMDDHHMMSS(time + "000000");
	}

	public static Time YYYY_DDD(String str)
	{
		GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		
		// The input is four year digits, any one separator character at index 4, then a
		// three-digit day of year. For example, "2011_113" gives 2011-04-23.
		if (str.length() != 8)
			throw new TimeUnexpectedInputLengthException("Expected 7 chars: YYYY_DDD");
		
		int yr = Integer.valueOf(str.substring(0, 4));
		int doy = Integer.valueOf(str.substring(5, 8));
	
		cal.set(Calendar.YEAR, yr);
		cal.set(Calendar.DAY_OF_YEAR, doy);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Forces the calendar fields to be recomputed
		cal.getTimeInMillis();
		
		return getTimeFromCalendar(cal);
	}

	/**
	 * Converts a string of the form YYYYDDDHHMMSS (year, day of year, hour,
	 * minute, second) to Time.
	 * @param str the string to convert.
	 * @return the Time for the given string.
	 */
	public static Time YYYYDDDHHMMSS(String str)
	{
		// The calendar is lenient, so a day of year past the year's end rolls into the next year.
		// For example, "2011113235802" gives 2011-04-23 23:58:02.
		GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		
		if (str.length() != 13)
			throw new TimeUnexpectedInputLengthException("Expected 13 chars: YYYYDDDHHMMSS");
		
		int yr = Integer.valueOf(str.substring(0, 4));
		int doy = Integer.valueOf(str.substring(4, 7));
		int hr = Integer.valueOf(str.substring(7, 9));
		int min = Integer.valueOf(str.substring(9, 11));
		int se = Integer.valueOf(str.substring(11, 13));
	
		cal.set(Calendar.YEAR, yr);
		cal.set(Calendar.DAY_OF_YEAR, doy);
		cal.set(Calendar.HOUR_OF_DAY, hr);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, se);
		cal.set(Calendar.MILLISECOND, 0);
		// Forces the calendar fields to be recomputed
		cal.getTimeInMillis();
		
		return getTimeFromCalendar(cal);
	}

	/**
	 * YYMMDDHHMMSS - this is for converting from the YYMMDDHHMMSS
	 * format to Time. The conversion looks like this: YYMMDDHHMMSS -> 20YYMMDDHHMMSS -> Time.
	 * The 20 is appended on the front of the YYMMDDHHMMSS in the case of the string.
	 * @param time - the String from which we are converting to Time.
	 * @return Time - the Time representation of the String passed in, time.
	 */
	public static Time YYMMDDHHMMSS(String time)
	{
		// Twelve characters are expected, and the year always falls in 2000-2099.
		return YYYYMMDDHHMMSS( "20" + time);
	}

	/**
	 * MMDDYYYY - this converts a String to Time, where the String
	 * consists of a month, day, and then a year, in that order. 
	 * @param time - the time which we want to convert to Time.
	 * @return Time - the Time constructed from the String time we pass in.
	 */
	public static Time MMDDYYYY(String time)
	{
		if (time.length() != 8)
			throw new TimeUnexpectedInputLengthException("Expected 8 chars: MMDDYYYY");
		
		Time ret = new Time();
		ret.month = Byte.valueOf(time.substring(0, 2));
		ret.day   = Byte.valueOf(time.substring(2, 4));
		ret.year  = Short.valueOf(time.substring(4));
		return ret;
	}

	/**
	 * Convert a string into a time object.  Must have format as follows:
	 * 2011-04-23 23:58:02
	 * @param time
	 * @return Time
	 * @throws TimeInvalidFormatException if the string does not have that format.
	 */
	public static Time toTimeS( String time )
	{
		time = time.trim();
		String[] dateTime = time.split( "[ ]" );
		String[] dts = dateTime[0].split("[-]");
		String[] tss = dateTime.length == 2 ? dateTime[1].split("[:]") : new String[0];
		if (dateTime.length == 2 && dts.length == 3 && tss.length == 3)
		{
			Time ret = new Time();
			try {
				ret.year   = Short.valueOf(dts[0]);
				ret.month  = Byte.valueOf(dts[1]);
				ret.day    = Byte.valueOf(dts[2]);
				ret.hour   = Byte.valueOf(tss[0]);
				ret.minute = Byte.valueOf(tss[1]);
				// Seconds may carry a fraction. "02.25" gives second 2 and millisecond 250,
				// rounded to the nearest millisecond.
				double tmp = Double.valueOf(tss[2]);
				ret.second = (byte)tmp;
				ret.millisecond = (short)Math.round( (tmp-ret.second)*1000.0 );
			} catch (NumberFormatException nfe) {
				throw new TimeInvalidFormatException("You must use the format: 2011-04-23 23:58:02");
			}
			return ret;
		}
		throw new TimeInvalidFormatException("You must use the format: 2011-04-23 23:58:02");
	}

	/**
	 * Converts from a PI time string to Time.  Right now, we use this primarily for parsing PI data.
	 * The format of the PI time must be as follows:
	 * 2011-04-23 23:58:02
	 * @param timeString - PI time that we are converting.
	 * @return Time - the converted PI time.
	 */
	public static Time toTimePI( String timeString )
	{
		Time ret = null;
		timeString = timeString.trim();
		String[] dateTime = timeString.split( "[ ]" );
		// A lone date token "04/23/2011" gives that date at 00:00:00.
		if (dateTime.length == 1)
		{
			// 04/23/2011 is accepted only for special time change cases.
			String[] dateTokens = dateTime[0].split("[/]");
			ret = new Time();
			try {
				ret.year   = Short.valueOf(dateTokens[2]);
				ret.month  = Byte.valueOf(dateTokens[0]);
				ret.day    = Byte.valueOf(dateTokens[1]);
			} catch (NumberFormatException nfe) {
				throw new TimeInvalidFormatException("Special time change case, you must use the format: 04/23/2011 0:58:02 (problem setting fields)");
			}
			return ret;
		}
		else if (dateTime.length != 2)
			throw new TimeInvalidFormatException("You must use the format: 2011-04-23 23:58:02 (incorrect length)");
		
		String[] dts = dateTime[0].split("[/-]");
		String[] tss = dateTime[1].split("[:]");
		if (dts.length == 3 && tss.length == 3)
		{
			ret = new Time();
			// A '/' separator means MM/DD/YYYY, and otherwise the date is read as YYYY-MM-DD.
			if( dateTime[0].indexOf("/") > 0 )
			{
				ret.year   = Short.valueOf(dts[2]);
				ret.month  = Byte.valueOf(dts[0]);
				ret.day    = Byte.valueOf(dts[1]);
			}
			else
			{
				ret.year   = Short.valueOf(dts[0]);
				ret.month  = Byte.valueOf(dts[1]);
				ret.day    = Byte.valueOf(dts[2]);
			}
			ret.hour   = Byte.valueOf(tss[0]);
			ret.minute = Byte.valueOf(tss[1]);
			if( tss[2].length() > 2 )
			{
				String[] secSub = tss[2].split("[.]");
				ret.second = Byte.valueOf(secSub[0]);
				// The fraction is truncated, not rounded. ".1234" gives 123 ms and ".5" gives 500
				// ms.
				double millis = Double.valueOf("." + secSub[1]) * 1000.0;
				ret.millisecond = (short) (int) millis;
			}
			else
				ret.second = Byte.valueOf(tss[2]);
		}
		else
			throw new TimeInvalidFormatException("bu.util.Time.timeToPI: time and date tokens are not the right length!");
		return ret;
	}

	public static Time[] toTimePI( String[] timeString )
	{
		Time[] times = new Time[timeString.length];
		for( int i = 0; i < timeString.length; i++ )
			times[i] = toTimePI( timeString[i] );
		return times;
	}

	/**
	 * Returns the day of the year (1-366) for the given Time.
	 *
	 * @param t              date to be converted to DoY.
	 * @return The day of the year for the given form of time.
	 */
	public static int doy(Time t) { return dayOfYear(t); }

	/**
	 * Creates a new Time from a given month, day, and time, using the
	 * current year.
	 *
	 * @param month the Unix month abbreviation, e.g. "Jan".
	 * @param day the day of the month.
	 * @param time the HH:MM string part of time.
	 * @return a Time for the given month, day, hour and minute.
	 */
	public static Time MonthDayTime(String month, String day, String time)
	{ 
	    // The date comes from the current UTC date and the year is kept. time must hold HH at
	    // positions 0-1 and MM at 3-4, e.g. "09:05".
	    Time tRet = getSystemTime();
	    //Deliberately set second and millisecond to 0.
		tRet.second = 0;
	    tRet.millisecond = 0;
	    tRet.day = Byte.valueOf(day);    //The day.
	    // An unknown abbreviation makes getUnix return null, which throws NullPointerException
	    // here.
	    tRet.month = (byte) (Time.Month.getUnix(month).ordinal()+1) ;  //The enum Month ordinal starts at 0.
	    tRet.hour = Byte.valueOf(time.substring(0,2));
	    tRet.minute = Byte.valueOf(time.substring(3,5));   		       //HH and MM integers.
	    return tRet;
	}

	public static Time getTime(String method, String time)
	{
		// The method name is case-insensitive, and an unknown name returns null.
		method = method.toUpperCase();

		if (method.equals("YYYYMMDDHHMMSS"))
			return YYYYMMDDHHMMSS(time);
		else if (method.equals("YYYYMM"))
			return YYYYMM(time);
		else if (method.equals("MMDDYYYY"))
			return MMDDYYYY(time);
		else if (method.equals("YYYY_MM_DD"))
			return YYYY_MM_DD(time);
		else if (method.equals("YYMMDDHHMMSS"))
			return YYMMDDHHMMSS(time);
		else if (method.equals("YYYYDDDHHMMSS"))
			return YYYYDDDHHMMSS(time);
		else
			return null;
	}

	// baseTime is YYYYDDD, dataHour is [H]HMMSS or MMSS; returns milliseconds since 1970.
	public static long getTime(int baseTime, int dataHour)
	{
		GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		cal.setLenient(false);
		// baseTime is read as decimal digits YYYYDDD, e.g. 2011113 is 2011 day 113. With lenient
		// off, out-of-range fields throw when getTimeInMillis computes.
		cal.set(Calendar.YEAR, Integer.valueOf((new Integer(baseTime)).toString().substring(0, 4)));
		cal.set(Calendar.DAY_OF_YEAR, Integer.valueOf((new Integer(baseTime)).toString().substring(4)));

		int addCt = 0;
		int len = (new Integer(dataHour)).toString().length();
		// Only 4 to 6 digit dataHour values are handled. 235802 gives 23:58:02, 95802 gives
		// 9:58:02 and 5802 gives 0:58:02. addCt skips the hour digits.
		switch (len)
		{
			case 6:
				cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf
						((new Integer(dataHour)).toString().substring(0, 2)));
				addCt = 2;
				break;
			case 5:
				cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf
						((new Integer(dataHour)).toString().substring(0, 1)));
				addCt = 1;
				break;
			case 4:
				cal.set(Calendar.HOUR_OF_DAY, 0);
				addCt = 0;
				break;
		}
		cal.set(Calendar.MINUTE, Integer.valueOf
				((new Integer(dataHour)).toString().substring(0+addCt, 2+addCt)));
		cal.set(Calendar.SECOND, Integer.valueOf
				((new Integer(dataHour)).toString().substring(2+addCt)));
		cal.set(Calendar.MILLISECOND, 0);
		long time = cal.getTimeInMillis();
		
		return time;
	}

	public static Calendar getCalendar( Time t )
	{
		GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.YEAR, t.year);
		// Calendar months run 0-11 while Time months run 1-12. The calendar is lenient, so
		// out-of-range fields roll over, e.g. day 32 of January becomes February 1.
		cal.set(Calendar.MONTH, t.month-1);
		cal.set(Calendar.DAY_OF_MONTH, t.day);
		cal.set(Calendar.HOUR_OF_DAY, t.hour);
		cal.set(Calendar.MINUTE, t.minute);
		cal.set(Calendar.SECOND, t.second);
		cal.set(Calendar.MILLISECOND, t.millisecond);
		// This forces the set fields to be recomputed, so later get calls return normalized
		// values.
		cal.getTimeInMillis();
		return cal;
	}
	
	public Calendar getCalendar()
	{
		GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		cal.getTimeInMillis();
		return cal;
	}

	public static Time getTimeFromCalendar(Calendar cal)
	{
		Time time = new Time();			
		time.year        = (short)cal.get(Calendar.YEAR);
		time.month    	 = (byte)(cal.get(Calendar.MONTH)+1);
		time.day    	 = (byte)cal.get(Calendar.DAY_OF_MONTH);
		time.hour        = (byte)cal.get(Calendar.HOUR_OF_DAY);
		time.minute      = (byte)cal.get(Calendar.MINUTE);
		time.second      = (byte)cal.get(Calendar.SECOND);
		time.millisecond = (short)cal.get(Calendar.MILLISECOND);
		return time;
	}

	public static String timeToExcel( Time t )
	{
		// Only millisecond is zero-padded, to three digits. For example, 2011-4-23 9:5:2.050.
		StringBuffer strBuff = new StringBuffer("");
		strBuff.append( Short.toString(t.year) );
		strBuff.append( "-" );
		strBuff.append( Byte.toString(t.month) );
		strBuff.append( "-" );
		strBuff.append( Byte.toString(t.day) );
		strBuff.append( " " );
		strBuff.append( Byte.toString(t.hour) );
		strBuff.append( ":" );
		strBuff.append( Byte.toString(t.minute) );
		strBuff.append( ":" );
		strBuff.append( Byte.toString(t.second) );
		strBuff.append( "." );
		Formatter frmtr = new Formatter();
		frmtr.format( "%03d", t.millisecond );
		strBuff.append( frmtr.toString() );
		return strBuff.toString().trim();
	}

	public static Time excelToTime( String timeStr ) throws Exception
	{
		Time returnTime = new Time();
		if( timeStr.length() < 19 )
		{
			throw new Exception("ERROR - bu.util.Time.excelToTime" +
					"( String timeStr ):\n        timeStr: " + timeStr +
					" is too short to be correct." );
		}
		// The first ten characters are taken as the date, so month and day must be zero-padded.
		// The time starts after one separator at index 10.
		String[] dateTokens = timeStr.substring(0, 10).split("-" );
		String[] timeTokens = timeStr.substring(11).split( ":" );
		if( dateTokens.length != 3 || timeTokens.length != 3 )
		{
			throw new Exception("ERROR - bu.util.Time.excelToTime" +
					"( String timeStr ):\n        timeStr: " + timeStr +
					" not properly formatted." );
		}
		returnTime.year = Short.valueOf( dateTokens[0] ).shortValue();
		returnTime.month = Byte.valueOf( dateTokens[1] ).byteValue();
		returnTime.day = Byte.valueOf( dateTokens[2] ).byteValue();
		returnTime.hour = Byte.valueOf( timeTokens[0] ).byteValue();
		returnTime.minute = Byte.valueOf( timeTokens[1] ).byteValue();
		double secMillis = Double.valueOf( timeTokens[2] );
		returnTime.second = (byte)secMillis;
		// Rounded to the nearest millisecond, e.g. 2.25 gives 250.
		returnTime.millisecond = (short)Math.round( (secMillis-returnTime.second)*1000.0 );
		return returnTime;
	}

	/**
	 * This function will take a date vector (MATLAB) and return a unix time (seconds from 1970) understood in our system.
	 * @param time the date vector [year, month, day, hour, minute, second(, millisecond)]
	 * @return the unix time in seconds.
	 */
	public static long datevecToUnix( double[] time )
	{
		// Any fraction in the seconds element is dropped before conversion.
		return unixTime( new Time( time ) );
	}

	/**
	 * Converts a double array of time points to a Time object.
	 *
	 * double[] should be [year, month, day, hour, minute, secondsdouble ]
	 * @param time double[] type for the time to change.
	 * @return a Time object of the date, time sent in by the double[] type.
	 */
	public static Time datevecToTime( double[] time )
	{
		return new Time( time );
	}

	public static Time[] datevecToTime(double[][] time)
	{
		Time[] tt = new Time[time.length];
		for (int t = 0; t < time.length; t++)
			tt[t] = datevecToTime(time[t]);
		return tt;
	}

	/**
	 * Converts unix time in milliseconds from 1970 to matlab date vector [year, month, day, hour, minute, secondsdouble ]
	 * @param unixMillis milliseconds from 1970.
	 * @return the date vector.
	 */
	public static double[] unixToDatevec( long unixMillis )
	{
		// This takes milliseconds, unlike unixToTime, and the seconds element keeps the fraction,
		// e.g. 2.5.
		Calendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis( unixMillis );
		double[] ret = new double[6];
		ret[0] = cal.get( Calendar.YEAR );
		ret[1] = (double) (cal.get( Calendar.MONTH )+1);
		ret[2] = cal.get( Calendar.DAY_OF_MONTH );
		ret[3] = cal.get( Calendar.HOUR_OF_DAY );
		ret[4] = cal.get( Calendar.MINUTE );
		ret[5] = cal.get( Calendar.SECOND );
		ret[5] += ( cal.get( Calendar.MILLISECOND ) / 1000.0 );
		return ret;
	}

	public static double[] timeToDatevec( Time t )
	{
		Calendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		// unixTime rounds to whole seconds, so the seconds element here never has a fraction.
		cal.setTimeInMillis( unixTime(t)*1000 );
		double[] ret = new double[6];
		ret[0] = cal.get( Calendar.YEAR );
		ret[1] = (double) (cal.get( Calendar.MONTH )+1);
		ret[2] = cal.get( Calendar.DAY_OF_MONTH );
		ret[3] = cal.get( Calendar.HOUR_OF_DAY );
		ret[4] = cal.get( Calendar.MINUTE );
		ret[5] = cal.get( Calendar.SECOND );
		ret[5] += ( cal.get( Calendar.MILLISECOND ) / 1000.0 );
		return ret;
	}

	/**
	 * Creates a double datevec from a time.
	 * @param t a Time to change to double datevec
	 * @return double[][] array that is the datevec of the time sent in.
	 */
	public static double[][] timeToDatevec( Time[] t )
	{
		double[][] dateVec = new double[t.length][];
		int i = 0;
		for( Time v : t )
			dateVec[i++] = timeToDatevec( v );
		return dateVec;
	}


	/**
	 * Copies a time array and returns the new array of identical valued times.
	 * Each element is a new Time copied from the original one.
	 * 
	 * @param t1   the time array to be copied to a new one.
	 * @return     the new array copied from time array, t1.
	 */
	public static Time[] copyTime(Time[] t1) {
		Time[] t3 = new Time[t1.length];
		for(int i=0; i<t1.length; i++)
			t3[i] = new Time(t1[i]);
		return t3;
	}

	/**
	 * Simple convert unix (seconds from 1970) to time for our system (year, month, day, hour, minute, second, millisecond).
	 * @param unixSecond seconds from 1970.
	 * @return the Time for the given unix time.
	 */
	public static Time unixToTime( long unixSecond )
	{
		// The calendar is built in UTC, so the fields are the UTC wall clock for that instant.
		GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		Time ret = new Time();

		cal.setTimeInMillis(unixSecond * 1000);
		// To force updation of cal
		cal.getTimeInMillis();
		ret.year        = (short)cal.get(Calendar.YEAR);
		ret.month       = (byte)(cal.get(Calendar.MONTH)+1);
		ret.day         = (byte)cal.get(Calendar.DAY_OF_MONTH);
		ret.hour        = (byte)cal.get(Calendar.HOUR_OF_DAY);
		ret.minute      = (byte)cal.get(Calendar.MINUTE);
		ret.second      = (byte)cal.get(Calendar.SECOND);
		ret.millisecond = (short)cal.get(Calendar.MILLISECOND);
		return ret;
	}

	/**
	 * Convert from data date time to unix (seconds from 1970).
	 *
	 * @param t              the Time to change to unix time.
	 * @return the unix time in seconds, rounded.
	 */
	public static long unixTime( Time t )
	{
		// The calendar fields are read as UTC, and the millisecond field rounds to the nearest
		// second. For example, 12:00:00.500 gives the same value as 12:00:01.
		return Math.round( getCalendar(t).getTimeInMillis() / 1000.0 );
	}

	public long unixTime()
	{
		return Time.unixTime( this );
	}

	// YYYYMMDDTHHMMSS
	public static Time stringToTime( String t )
	{
		String[] vals = t.split("T");

		Time ret = new Time();
		ret.year        = Short.valueOf(vals[0].substring(0, 4));
		ret.month       = Byte.valueOf(vals[0].substring(4, 6));
		ret.day         = Byte.valueOf(vals[0].substring(6));

		// Five or six time digits are read, e.g. "20110423T235802". Any other length leaves the
		// time at 00:00:00.
		switch (vals[1].length())
		{
			case 6:
				ret.hour        = Byte.valueOf(vals[1].substring(0, 2));
				ret.minute      = Byte.valueOf(vals[1].substring(2, 4));
				ret.second      = Byte.valueOf(vals[1].substring(4));
				break;
			case 5:
				ret.hour        = Byte.valueOf(vals[1].substring(0, 1));
				ret.minute      = Byte.valueOf(vals[1].substring(1, 3));
				ret.second      = Byte.valueOf(vals[1].substring(3));
				break;
		}
		return ret;
	}

	/**
	 * Returns a fixed approximate UTC offset in seconds.
	 * @return the fixed UTC offset in seconds.
	 */
	public static double getUTCOffset() { return 66.184; }

	/**
	 * Returns the UTC offset in seconds for any Time date, read from the
	 * online table.  If t is not found, the offset without the date's
	 * table entry is returned.
	 *
	 * @param t     a Time object of the date to find the UTC delta for.
	 * @return the UTC offset in seconds for the given date.
	 */
	public static double getUTCOffset(Time t)
	{
		// The offset starts at 32.184. The value after "=" on the second line containing "TAI-UTC"
		// is added to it, then UT1-UTC, column 6 of the row matching t's year, month and day, is
		// subtracted.
		URL url = null;
		BufferedReader in = null;
		double offset = 32.184;

		try
		{
			url = new URL(System.getProperty("bu.time.bulletinA.url", "http://maia.usno.navy.mil/ser7/ser7.dat"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Could not open specified URL for solar position.");
		}
		try
		{
			in = new BufferedReader(
					new InputStreamReader(
							url.openConnection().getInputStream() ) );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Could not open inputstream for parsing - solar algorithm");
		}
		// If the connection failed, in is null and readLine throws NullPointerException. That
		// lands in the catch below, which adds 34 on top of whatever was already added.
		try
		{
			String inputLine;
			int c = 0;
			// The value after "=" on the second "TAI-UTC" line is added to the offset.
			while ((inputLine = in.readLine()) != null)
			{
				if( inputLine.indexOf( "TAI-UTC" ) >= 0 )
					if( ++c == 2 )
					{
						String[] vals = inputLine.split( " ");
						int p = 0;
						for( int i = 0; i < vals.length; ++i )
							if( p != 0 )
							{
								offset += Double.valueOf(vals[i].trim()).doubleValue();
								break;
							}
							else if(vals[i].indexOf( "=" ) >= 0 || p != 0 )
								p = 1;
						break;
					}
			}
			
			boolean b = false;
			while ((inputLine = in.readLine()) != null)
				if(b)
				{
					// Remove extra spaces to only single spaces so can parse correctly.
					String line = Parser.removeExcessSpaces(inputLine);
					String[] v = line.split(" ");
					try
					{
						Integer.valueOf(v[0]);
					}
					catch(Exception e)
					{
						// The first row whose leading token is not an integer ends the scan. When
						// no row matches t, the offset is returned without a row value.
						break; // End of the dated table entries.
					}
					if(t.year == Integer.valueOf(v[0]).intValue() &&
							t.month == Integer.valueOf(v[1]).intValue() &&
							t.day == Integer.valueOf(v[2]).intValue())
					{
						return offset - Double.valueOf(v[6]);
					}
				}
				else if(inputLine.indexOf("MJD") >= 0 &&
						inputLine.indexOf("UT1-UTC") >= 0 &&
						inputLine.indexOf("arcsec") >= 0)
					b = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Normally, offset is 32.184 but we must add 34 seconds.
			offset += 34.0;
		}
		return offset;
	}

	public static Time getSystemTime()
	{			
		// getInstance captures the current moment. Switching the zone to UTC makes the fields read
		// as UTC. Unlike getCurrentTime, milliseconds are kept.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return getTimeFromCalendar( cal );
	}

	/**
	 * Returns the calendar day of the year.
	 *
	 * @param time        unix time (seconds from 1970) to return day of year.
	 * @return the day of the year for the given time.
	 */
	public static int dayOfYear(long time)
	{
		Time t = unixToTime(time);
		Calendar cal = getCalendar(t);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Returns the calendar day of the year.
	 *
	 * @param t        Time object of the time to return day of year.
	 * @return the day of the year for the Time argument.
	 */
	public static int dayOfYear( Time t )
	{
		return getCalendar( t ).get( Calendar.DAY_OF_YEAR );
	}

	/**
	 * Returns the calendar day of the year.
	 *
	 * @return the day of the year for the Time argument.
	 */
	public int doy()
	{
		return dayOfYear( this );
	}

	public Time yearDOY()
	{
		Time ret = new Time(this);
		ret.hour = 0;
		ret.minute = 0;
		ret.second = 0;
		ret.millisecond = 0;
		return ret;
	}

	/**
	 * Casts a variable array of objects as an array of Time(s).
	 *
	 * @param th    array of objects to be cast or downcast as Time(s).
	 * @return an array of Time types cast or downcast from the th array.
	 */
	public static Time[] cast(Object[] th)
	{
		// Any element that is not a Time throws ClassCastException.
		Time[] t = new Time[th.length];
		for(int i=0; i<t.length; i++)
			t[i] = (Time)th[i];
		return t;
	}

	/**
	 * t1 + t2.
	 */
	public static Time addition(Time t1, Time t2)
	{
		// t2 counts as an offset from 1970-01-01 00:00:00, the default Time. So a default Time
		// with only hour set to 5 adds exactly 5 hours. Results always have millisecond 0 because
		// unixToTime gets whole seconds.
		return unixToTime( unixTime(t1) + unixTime(t2) );
	}

	public static Time subtract(Time t1, Time t2)
	{
		return unixToTime( unixTime(t1) - unixTime(t2) );
	}

	public Time addition(Time t2)
	{
		return addition(this, t2);
	}

	public Time subtract(Time t2)
	{
		return subtract(this, t2);
	}

	public static Time addSeconds( Time t1, int secs )
	{
		return unixToTime( unixTime(t1) + secs );
	}

	public static Time subSeconds( Time t1, int secs )
	{
		return unixToTime( unixTime(t1) - secs );
	}

	public Time addSeconds( int secs )
	{
		return addSeconds(this, secs);
	}

	public Time subSeconds( int secs )
	{
		return subSeconds(this, secs);
	}

	public static Time addDays( Time t1, int days )
	{
		// The multiply is done in long so large day counts don't overflow int.
		return unixToTime( unixTime(t1) + (long)days*(long)(24*60*60) );
	}

	public static Time subDays( Time t1, int days )
	{
		return unixToTime( unixTime(t1) - (long)days*(long)(24*60*60) );
	}

	public Time addDays( int days )
	{
		return addDays(this, days);
	}

	public Time subDays( int days )
	{
		return subDays(this, days);
	}

	public static Time[] subSet( Time[] t, Time start, Time end )
	{
		// subSet's upper bound is exclusive, so end is pushed one second later to include Times at
		// end itself. start stays inclusive.
		end = end.addSeconds(1);
		// TreeSet orders by compareTo, which works in rounded whole seconds, so of several Times
		// in the same rounded second only the first is kept. The result comes back in ascending
		// order.
		NavigableSet<Time> ns = new TreeSet<Time>( Arrays.asList(t) );
		Time[] subSet = ns.subSet(start,end).toArray(new Time[0]);
		return subSet;
	}

	// Convert from local TZ to UTC, e.g., EST to UTC.
	public Time toUTC( String zone )
	{
		// An unknown zone name makes TimeZone.get return null, and getOffset then throws
		// NullPointerException.
		return toUTC( this, TimeZone.getOffset(TimeZone.get(zone)) );
	}

	public Time toUTC( int offset )
	{
		return toUTC( this, offset );
	}

	public Time toLocal( String zone )
	{
		return toLocal( this, TimeZone.getOffset(TimeZone.get(zone)) );
	}

	public Time toLocal( int offset )
	{
		return toLocal( this, offset );
	}

	public boolean isDST()
	{
		return isDST( this );
	}

	// Convert from local TZ to UTC, e.g., EST to UTC.
	public static Time toUTC( Time t, String zone )
	{
		return toUTC( t, TimeZone.getOffset(TimeZone.get(zone)) );
	}

	//+4 would be 4 hours ahead.
	public static Time toUTC( Time t, int offset )
	{
		// The delta is a default Time with only hour set, so its unixTime is abs(offset)*3600. For
		// offset -5 (EST), 10:00 local becomes 15:00 UTC.
		Time timeDelta = new Time();
		timeDelta.hour = (byte)Math.abs(offset);
		if( offset < 0 )
			return addition( t, timeDelta );
		else
			return subtract( t, timeDelta );
	}

	public static Time toLocal( Time t, String zone )
	{
		return toLocal( t, TimeZone.getOffset(TimeZone.get(zone)) );
	}

	public static Time toLocal( Time t, int offset )
	{
		// This is the reverse of toUTC. For offset -5, 15:00 UTC becomes 10:00 local.
		Time timeDelta = new Time();
		timeDelta.hour = (byte)Math.abs(offset);
		if( offset < 0 )
			return subtract( t, timeDelta );
		else
			return addition( t, timeDelta );
	}

	/** 
	 * Returns whether the given time falls within US daylight saving time.
	 * From 2007 on, DST runs from the second Sunday in March to the first Sunday
	 * in November; otherwise from the first Sunday in April to the last Sunday
	 * in October. The changes take place at 02:00.
	 */
	public static boolean isDST( Time t )
	{
		// t.month is a byte, so the byte overload is picked, which maps 1 to January. A month
		// outside 1-12 gives null, and the switch then throws NullPointerException.
		Month m = Month.get( t.month );
		switch( m )
		{
		case JANUARY:
			return false;
		case FEBRUARY:
			return false;
		case MARCH:
			break;
		case APRIL:
			break;
		case MAY:
			return true;
		case JUNE:
			return true;
		case JULY:
			return true;
		case AUGUST:
			return true;
		case SEPTEMBER:
			return true;
		case OCTOBER:
			break;
		case NOVEMBER:
			break;
		case DECEMBER:
			return false;
		}
		int count = 0;
		// DST starts on the second Sunday in March.
		if( t.year >= 2007 )
		{
			if( m == Month.APRIL )
				return true;
			if( m == Month.MARCH )
			{
				// Find second Sunday.
				Time tt = new Time(t);
				tt.day = 1;
				// count reaches 2 on the second Sunday. Every outcome on or after that day
				// returns, so the loop never runs past it.
				while( tt.day <= 31 )
				{
					if( Time.getCalendar(tt).get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY )
						count++;
					if( count == 2 )
					{
						if( t.day > tt.day )
							return true;
						else if( t.day == tt.day )
						{
							// Return true if 02:00:00 and later
							if( t.hour >= 2 )
								return true;
							return false;
						}
						else if( t.day < tt.day )
							return false;
					}
					// tt.day is only compared, not used for a date past the month end, because
					// every branch returns once count hits its target.
					tt.day += 1;
				}
			}
			// DST ends on the First Sunday in November. EDT to EST step at 02:00 a.m., 
			// when local clock was moved back to 01:00 a.m.
			if( m == Month.OCTOBER )
			{
				return true;
			}
			if( m == Month.NOVEMBER )
			{
				Time tt = new Time(t);
				tt.day = 1;
				// Find first Sunday.
				while( tt.day <= 30 )
				{
					if( Time.getCalendar(tt).get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY )
						count++;
					if( count == 1 )
					{
						if( t.day > tt.day )
							return false;
						else if( t.day == tt.day )
						{
							if( t.hour >= 2 )
								return false;
							return true;
						}
						else if( t.day < tt.day )
							return true;
					}

					tt.day += 1;
				}
			}
		}
		else
		{
			// DST starts on the first Sunday in April at 02:00 a.m.
			if( m == Month.MARCH )
			{
				return false;
			}
			if( m == Month.APRIL )
			{
				Time tt = new Time(t);
				tt.day = 1;
				// Find first Sunday.
				while( tt.day <= 31 )
				{
					if( Time.getCalendar(tt).get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY )
						count++;
					if( count == 1 )
					{
						if( t.day > tt.day )
							return true;
						else if( t.day == tt.day )
						{
							// Return true if 02:00:00 and later
							if( t.hour >= 2 )
								return true;
							return false;
						}
						else if( t.day < tt.day )
							return false;
					}
					tt.day += 1;
				}
			}
			//	DST ends on the last Sunday in October. EDT to EST step at 02:00 a.m., 
			//  when local clock is moved back to 01:00 a.m.
			if( m == Month.NOVEMBER )
			{
				return false;
			}
			if( m == Month.OCTOBER )
			{
				Time tt = new Time(t);
				// This scans backwards from the 31st, so the first Sunday found is the last Sunday
				// in October.
				tt.day = 31;
				// Find last Sunday.
				while( tt.day > 0 )
				{
					if( Time.getCalendar(tt).get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY )
						count++;
					if( count == 1 )
					{
						if( t.day > tt.day )
							return false;
						else if( t.day == tt.day )
						{
							if( t.hour >= 2 )
								return false;
							return true;
						}
						else if( t.day < tt.day )
							return true;
					}
					tt.day -= 1;
				}
			}
		}
		return false;
	}

	public static String toDST( Time t, String zone )
	{
		// Unmapped zones, and any zone outside DST, come back unchanged. Once isDST is true, an
		// unknown name makes TimeZone.get return null and the switch throws NullPointerException.
		if( !t.isDST() )
			return zone;
		TimeZone tz = TimeZone.get( zone );
		switch( tz )
		{
		case EST:
			return TimeZone.EDT.toString();
		case CST: 
			return TimeZone.CDT.toString();
		case MST:
			return TimeZone.MDT.toString();
		case PST:
			return TimeZone.PDT.toString();
		default:
			return zone;
		}
	}

	// Convert from local TZ to UTC, e.g., EST to UTC.
	public static Time[] toUTC( Time[] t, String zone )
	{
		return toUTC( t, TimeZone.getOffset(TimeZone.get(zone)) );
	}

	//+4 would be 4 hours ahead.
	public static Time[] toUTC( Time[] t, int offset )
	{
		Time[] ret = new Time[t.length];
		for( int i = 0; i < t.length; i++ )
		{
			Time timeDelta = new Time();
			timeDelta.hour = (byte)Math.abs(offset);
			if( offset < 0 )
				ret[i] = addition( t[i], timeDelta );
			else 
				ret[i] = subtract( t[i], timeDelta );
		}
		return ret;
	}

	public static Time[] toLocal( Time[] t, String zone )
	{
		return toLocal( t, TimeZone.getOffset(TimeZone.get(zone)) );
	}

	public static Time[] toLocal( Time[] t, int offset )
	{
		Time[] ret = new Time[t.length];
		for( int i = 0; i < t.length; i++ )
		{
			Time timeDelta = new Time();
			timeDelta.hour = (byte)Math.abs(offset);
			if( offset < 0 )
				ret[i] = subtract( t[i], timeDelta );
			else
				ret[i] = addition( t[i], timeDelta );
		}
		return ret;
	}

	/**
	 * Converts fractional hour into a time.  A fractional hour is something
	 * like: 
	 * 17.58 (17 hours and .58*60=34.8 minutes, and 0.8 * 60 = 48 sec).  hour
	 * must be between 0.0 and 24.0.
	 * 
	 * @param hour fractional hour we want to change to a time.
	 * @return Time representation of the fractional hours sent in.
	 * @throws TimeBadHourFractionRangeException
	 */
	public static Time fractionalHourToTime( double hour )
	{
		Time time = new Time();
		if( hour > 24.0 || hour < 0.0 )
			throw new TimeBadHourFractionRangeException();
		// Each field is truncated, not rounded, so binary error in the fraction can lower a field
		// by one, with the rest landing in millisecond. 24.0 is accepted and gives hour 24.
		time.hour = (byte) hour;
		time.minute = (byte) ((hour-time.hour)*60.0);
		time.second = (byte) (((hour-time.hour)*60.0-time.minute)*60.0);
		time.millisecond = (short) (1000*(((hour-time.hour)*60.0-time.minute)*60.0-time.second));
		return time;
	}

	
	/**
	 * Sets this.Time = t.Time for all values.
	 *
	 * @param t --> the Time type to be copied to this.
	 */
	public void setTime(Time t)
	{
		this.year = t.year;
		this.month = t.month;
		this.day = t.day;
		this.hour = t.hour;
		this.minute = t.minute;
		this.second = t.second;
		this.millisecond = t.millisecond;
	}

	public int compareTo( Time t2 )
	{
		// Both sides are rounded to whole seconds, so 12:00:00.400 and 12:00:00.100 compare as 0
		// even though equals sees different milliseconds.
		long a = Time.unixTime( this );
		long b = Time.unixTime( t2 );
		if( a < b )
			return -1;
		else if( a > b )
			return 1;
		return 0;
	}


	/** 
	 * Override the equals method in Time.
	 */
	public boolean equals(Object t)
	{
		// A null or non-Time argument throws inside the try and is answered by identity
		// comparison.
		try {
			boolean ret = true;
			Time t2 = (Time)t;
			if( this.year!=t2.year )
				ret = false;
			if( this.month!=t2.month )
				ret = false;
			if( this.day!=t2.day )
				ret = false;
			if( this.hour!=t2.hour )
				ret = false;
			if( this.minute!=t2.minute )
				ret = false;
			if( this.second!=t2.second )
				ret = false;
			if( this.millisecond!=t2.millisecond )
				ret = false;
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return super.equals(t);
		}
	}

	public int hashCode()
	{
		// Equal Times have equal unix seconds, so they hash alike. All Times within one
		// 1000-second block share a hash.
		return (int)(unixTime(this)/1000);
	}

	public void write(DataOutputStream file) throws IOException
	{
		// This is the same layout as writeObject: 8 + 2 + 5 + 2 = 17 bytes per Time. read must
		// mirror this order.
		file.writeLong(serialVersionUID);
		file.writeShort(year);
		file.writeByte(month);
		file.writeByte(day);
		file.writeByte(hour);
		file.writeByte(minute);
		file.writeByte(second);
		file.writeShort(millisecond);
	}

	public void read( DataInputStream file ) throws IOException
	{
		// Version number, not used
		file.readLong();
		year = file.readShort();
		month = file.readByte();
		day = file.readByte();
		hour = file.readByte();
		minute = file.readByte();
		second = file.readByte();
		millisecond = file.readShort();
	}

	/**
	 * Returns a copy of this Time.
	 * @return A new Time with the same values as this one.
	 */
	public synchronized Time saveobj()   { return new Time(this); }


	/**
	 * Returns a copy of this Time.
	 * @return A new Time with the same values as this one.
	 */
	public synchronized Time loadobj()   { return new Time(this); }


	/**
	 * Formats the time in the following format
	 * YYYY_DOY --> YYYY_MM_DD
	 * 
	 * @param YYYY_DOY a string of the form YYYY_DOY
	 * @return a string of form YYYY_MM_DD
	 */
	public static String YYYY_DDD_to_YYYY_MM_DD(String YYYY_DOY) {
		Time time = Time.YYYY_DDD(YYYY_DOY);
		Formatter fmtr = new Formatter();
		// For example, "2011_113" gives "2011_04_23".
		fmtr.format("%d_%02d_%02d", time.year,time.month,time.day);
		return fmtr.toString();
	}

	public String toString()
	{
		Formatter form = new Formatter();
		form.format ("%d-%02d-%02d ", year, month, day);
		// Seconds and milliseconds print as one field, e.g. second 2 and 50 ms gives "02.050".
		form.format ("%02d:%02d:%06.3f", hour, minute, (double)second+((double)millisecond)/1000.0 );
		return form.toString();
	}

	public String toStringT()
	{
		Formatter form = new Formatter();
		form.format ("%d-%02d-%02dT", year, month, day);
		form.format ("%02d:%02d:%06.3f", hour, minute, (double)second+((double)millisecond)/1000.0 );
		return form.toString();
	}

	public String toStringS()
	{
		Formatter form = new Formatter();
		form.format ("%d-%02d-%02d ", year, month, day);
		form.format ("%02d:%02d:%02d", hour, minute, second );
		return form.toString();
	}

	public String toStringI()
	{
		Formatter form = new Formatter();
		form.format ("%d%02d%02d", year, month, day);
		// This gives fourteen digits, the layout YYYYMMDDHHMMSS reads back, for years 1000-9999.
		form.format ("%02d%02d%02d", hour, minute, second );
		return form.toString();
	}

	public String toStringW()
	{
		Formatter form = new Formatter();
		// This prints the full month name, e.g. "April 23, 2011  9:58:02", with two spaces and an
		// unpadded hour.
		form.format ("%s %d, %d  ", Month.get(month), day, year);
		form.format ("%d:%02d:%02d", hour, minute, second );
		return form.toString();
	}
	
	public String toStringD()
	{
		Formatter form = new Formatter();
		form.format ("%d%02d%02d", year, month, day);
		return form.toString();
	}

	/**
	 * This class is used when there is a problem calculating absolute time
	 * from fractional hours.
	 * @see fractionalHourToTime( double hour )
	 */
	public static class TimeBadHourFractionRangeException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public TimeBadHourFractionRangeException() { super(); }
		public TimeBadHourFractionRangeException(String message) { super(message); }
	};

	/**
	 * TimeInvalidFormatException is thrown when the time is not valid.
	 * @see toTimePI(String[] arg)
	 */
	public static class TimeInvalidFormatException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public TimeInvalidFormatException() { super(); }
		public TimeInvalidFormatException(String message) { super(message); }
	};

	/**
	 * Thrown when we have a case where the dateTime string is not of the proper length.
	 */
	public static class TimeUnexpectedInputLengthException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public TimeUnexpectedInputLengthException() { super(); }
		public TimeUnexpectedInputLengthException(String message) { super(message); }
	};
}
