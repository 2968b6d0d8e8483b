package bu.sra.file.timesequence;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A UTC time as parsed from a string of the form YYYYMMDDTHHMMSS, with the day of the year and
 * the HHMMSS value that GOES file names carry.
 */
class TimeGOES {
    int year;
    /** 1-based month. */
    int month;
    int day;
    int hour;
    int minute;
    int second;
    int dayOfYear;
    /** hour * 10000 + minute * 100 + second, as in a file name's HHMMSS. */
    int time;
    String originalTimeStr;
    String dateStr;
    String timeStr;

    /**
     * Derive dayOfYear and time from the other fields.
     */
    void set() {
        dayOfYear = get().get( GregorianCalendar.DAY_OF_YEAR );
        time = hour * 10000 + minute * 100 + second;
    }

    /**
     * @return a new UTC calendar on this date, at midnight
     */
    GregorianCalendar get() {
        GregorianCalendar c = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
        c.clear();
        c.set( year , month - 1 , day );
        return c;
    }
}
