package bu.sra.file.timesequence;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Collection of methods that handle GOES data files.
 * 
 */
public class GOESDataFileHandler {

    /**
     * If true - display DEBUG messages.
     */
    public static final boolean   DEBUG_ON                     = false;

    /**
     * The path to the GOES data files, relative to the working directory.
     * 
     * @see GOESDataFileHandler#dataPath
     */
    private static final String   GOES_DATA_PATH               = new String( "../GOES 11" );

    /**
     * The Standard format of the GOES data files. This is: goes11.YYYY.JJJ.HHMMSS.BAND_01.nc <br>
     * <br>
     * where: <br>
     * YYYY is the year <br>
     * JJJ is the day of the year <br>
     * HHMMSS is the UTC time <br>
     * BAND_01 is the GOES data band file number
     * 
     * @see GOESDataFileHandler#GOES_DATA_FILE_INSERT_INDEX
     */
    private static final String   GOES_DATA_FILE               = new String( "goes11..BAND_01.nc" );

    /**
     * Location in GOES_DATA_FILE where the time part is to be inserted. It is the first character of
     * the string ".BAND_01.nc".
     * 
     * @see GOESDataFileHandler#GOES_DATA_FILE
     */
    private static final int      GOES_DATA_FILE_INSERT_INDEX  = GOES_DATA_FILE.lastIndexOf( ".BAND_01.nc" );

    /**
     * The length of valid input time strings. This is: YYYYMMDDTHHMMSS <br>
     * <br>
     * Example: For June 16, 2005 at 23 hours, 45 minutes, and 10 seconds, <br>
     * = 20050616T234510
     */
    private static final int      TIME_STRING_LENGTH           = new String( "YYYYMMDDTHHMMSS" ).length();

    /**
     * The base path to where the GOES data files are located. The data files are looked for in the
     * date directories ( yyyy/mm/dd ) below this directory.
     * 
     * @see GOESDataFileHandler#getDataPath()
     */
    private static String         dataPath                     = GOES_DATA_PATH;

    /**
     * The GOES data files in a given time range. This string is updated by
     * getGOESDataFiles(String, String, String).
     */
    private static String[]       dataFilePaths;

    /**
     * Get a list of the names ( and their paths ) of the GOES data files which have times starting
     * at or after the given start time and before or at the end time that are contained in the
     * date directories ( yyyy/mm/dd ) of the data directory.
     * 
     * @param path
     *            working directory absolute path
     * @param startTime
     *            start time for GOES data file
     * @param endTime
     *            end time for GOES data file
     * @return goes data file paths' string
     * 
     * @see GOESDataFileHandler#getDataPathFromTimeString(String)
     */
    public static String[] getGOESDataFiles( String path ,
                                             String startTime ,
                                             String endTime ) {
        /* --------------------------------------------------------- */
        /* Initialize                                                */
        /* --------------------------------------------------------- */

        /* Create GOES data file directory File object */
        File rootDirectory;
        // time[0] is the start and time[1] the end, and getGOESFileListing reads them in that
        // order.
        TimeGOES[] time = new TimeGOES[2];

        String[] dataPathFile = null;

        /* --------------------------------------------------------- */
        /* Set root Directory                                        */
        /* --------------------------------------------------------- */
        try {
            if( dataPath == null ) {
                rootDirectory = new File( new File( new File( path ) , GOES_DATA_PATH ).getCanonicalPath() );
            }
            else {
                // Once dataPath is set, the path argument is not used. A relative dataPath, such
                // as the default, resolves against the process's current directory rather than
                // against path.
                rootDirectory = new File( dataPath );
            }
        } catch( IOException e ) {
            System.err.println( "\nERROR: GOESDataFileHandler.getGOESDataFiles" );
            System.err.println( "pathname argument not valid!!" );
            // Callers get null, not an empty array, when the canonical path fails.
            return null;
        }

        /* --------------------------------------------------------- */
        /* Parse times                                               */
        /* --------------------------------------------------------- */
        time[0] = getDataPathFromTimeString( startTime );
        // A time of the wrong length or without the T separator gives null here.
        // getGOESFileListing then reads fields of it, so such input ends in a NullPointerException
        // rather than an empty result.
        time[1] = getDataPathFromTimeString( endTime );

        /* --------------------------------------------------------- */
        /* Go through directory to find all files in time range      */
        /* --------------------------------------------------------- */
        /* Retrieve all GOES data files within the given time range */
        dataPathFile = sortFiles( getGOESFileListing( rootDirectory , time ) );

        /* --------------------------------------------------------- */
        /* Display found files                                       */
        /* --------------------------------------------------------- */
        System.out.println( "\n Data Files: ( " + dataPathFile.length + " files )" );
        for( int i = 0 ; i < dataPathFile.length ; i++ )
            System.out.println( dataPathFile[i] );

        /* Keep a copy of the found files */
        dataFilePaths = dataPathFile;
        // The same array is kept in dataFilePaths and returned, so changes by the caller show in
        // both.
        return dataPathFile;
    }

    /**
     * Get the file path of the GOES data file directory.
     * 
     * @return the datapath the data file directory path
     * 
     * @see GOESDataFileHandler#dataPath
     */
    public static String getDataPath() {
        return dataPath;
    }

    /**
     * Set the file path of the GOES data file directory.
     * 
     * @param newDataPath
     *            the datapath the data file directory path
     * 
     * @see GOESDataFileHandler#dataPath
     */
    public static void setDataPath( String newDataPath ) {
        // A null argument throws NullPointerException from the String copy, so dataPath does not
        // become null through this method.
        dataPath = new String( newDataPath );
    }

    /*
    * --------------------------------------------------------------------------------------------
    * Private Functions
    * --------------------------------------------------------------------------------------------
    */
    /**
     * Parse a time string of the form YYYYMMDDTHHMMSS.
     * 
     * @return the parsed time, or null if the string is not of that form
     */
    private static TimeGOES getDataPathFromTimeString( String originalTimeStr ) {
        TimeGOES time = new TimeGOES();

        /* Check length of given string */
        if( originalTimeStr.length() != TIME_STRING_LENGTH ) {
            // Length is checked first so the fixed offsets below stay inside the string.
            return null;
        }

        /* Go through time string and set up find paths */
        int index = 0;

        /* Year */
        int yearIndex = 0;
        // Offsets follow from the pattern lengths: year 0, month 4, day 6, T 8, hour 9, minute 11,
        // second 13, 15 characters in all.
        int yearLength = new String( "YYYY" ).length();
        index += yearLength;

        /* Month */
        int monthIndex = index;
        int monthLength = new String( "MM" ).length();
        index += monthLength;

        /* Day */
        int dayIndex = index;
        int dayLength = new String( "DD" ).length();
        index += dayLength;

        /* 'T' separator */
        int timeSeparatorIndex = index;
        String timeSeparator = new String( "T" );
        index += timeSeparator.length();

        /* Hour */
        int hourIndex = index;
        int hourLength = new String( "HH" ).length();
        index += hourLength;

        /* Minute */
        int minuteIndex = index;
        int minuteLength = new String( "MM" ).length();
        index += minuteLength;

        /* Second */
        int secondIndex = index;
        int secondLength = new String( "SS" ).length();

        /* Verify time string a bit */
        if( originalTimeStr.charAt( timeSeparatorIndex ) != timeSeparator.charAt( 0 ) ) {
            // Only the separator is checked. A non-digit in any numeric part throws
            // NumberFormatException from Integer.valueOf below.
            return null;
        }

        /* Store values */
        time.year = Integer.valueOf( originalTimeStr.substring( yearIndex , yearIndex + yearLength ) );
        // Example: 20050616T234510 gives year 2005, month 6, day 16, 23:45:10, dateStr 20050616
        // and timeStr 234510.
        time.month = Integer.valueOf( originalTimeStr.substring( monthIndex , monthIndex + monthLength ) );
        time.day = Integer.valueOf( originalTimeStr.substring( dayIndex , dayIndex + dayLength ) );
        time.hour = Integer.valueOf( originalTimeStr.substring( hourIndex , hourIndex + hourLength ) );
        time.minute = Integer.valueOf( originalTimeStr.substring( minuteIndex , minuteIndex +
                                                                               minuteLength ) );
        time.second = Integer.valueOf( originalTimeStr.substring( secondIndex , secondIndex +
                                                                                secondLength ) );
        time.originalTimeStr = originalTimeStr;
        time.dateStr = originalTimeStr.substring( yearIndex , yearIndex + yearLength + monthLength +
                                                              dayLength );
        time.timeStr = originalTimeStr.substring( hourIndex , hourIndex + hourLength +
                                                              minuteLength + secondLength );

        time.set();

        return time;
    }

    /**
     * Get a list of all the GOES data files specified by the input time parameters contained within
     * the given file object. <br>
     * <br>
     * The date sub-directories ( yyyy/mm/dd ) of the given file object are checked for each day in
     * the time range.
     * 
     * @param file
     *            the file object to look for GOES data file directories
     * @param time
     *            start and end times, respectively
     * @return the full name and path to the files found in the appropriate sub directories
     */
    private static String[] getGOESFileListing( File file , TimeGOES[] time ) {
        Vector filesInDirectory = new Vector();
        // With no matching files, toArray returns this empty array.
        String[] stringFiles = new String[0];
        File[] fileList;

        GregorianCalendar date = time[0].get();
        int lastYears = time[1].year - time[0].year;
        // Days in range, counted inclusively by day of year. Example: day 167 to day 169 of one
        // year gives 3.
        int numDays = ( time[1].dayOfYear - time[0].dayOfYear + 1 );

        // Alter number of days if year is different
        if( lastYears != 0 ) {
            // Across a year end, the start year's length is added. Example: day 360 of 2005 to day
            // 5 of 2006 gives 5 - 360 + 1 + 365 = 11. Each further year is added when the loop
            // passes into it.
            numDays += date.getActualMaximum( Calendar.DAY_OF_YEAR );
        }

        // Check all the days in time range
        for( int i = 0 ; i < numDays ; i++ ) {
            // get the files of the day's directory
            fileList = formDir( file , date ).listFiles();

            // Bring in all files in file directory
            if( fileList != null ) {

                for( int j = 0 ; j < fileList.length ; j++ ) {
                    // Make sure time matches input time
                    if( i != numDays - 1 && i != 0 ) {
                        filesInDirectory.add( new String( fileList[j].getPath() ) );
                    }
                    else {
                        String name = fileList[j].getName();
                        int startTime = 0;
                        int index = 0;

                        // Get to the indice where the time string begins
                        for( int k = 0 ; k < 3 ; k++ ) {
                            // The time field follows the third '.', e.g. 234510 in
                            // goes11.2005.167.234510.BAND_01.nc. A file on a first or last day
                            // whose name lacks this form may throw NumberFormatException or
                            // StringIndexOutOfBoundsException below.
                            index = name.indexOf( '.' , index ) + 1;
                        }

                        // Get time of file
                        startTime = Integer.valueOf( name.substring( index , index + 6 ) );

                        // only one day was inclused in range
                        if( numDays == 1 ) {
                            // Make sure times are within range
                                if( startTime >= time[0].time &&
                                    startTime <= time[1].time ) {
                                    // With a single day, both bounds apply to the six-digit HHMMSS
                                    // value, compared as an int.
                                    filesInDirectory.add( new String( fileList[j].getPath() ) );
                                }
                            
                        }
                        else if( i == 0 && startTime >= time[0].time || i == numDays - 1 &&
                                                                        startTime <= time[1].time ) {
                            // && binds tighter than ||. The first day keeps files at or after the
                            // start time, and the last day keeps those at or before the end time.
                            filesInDirectory.add( new String( fileList[j].getPath() ) );
                        }
                    }

                }
            }
            // roll on DAY_OF_YEAR wraps within the same year, so the last day of a year moves on
            // by rolling YEAR and resetting to day 1 instead.
            if( date.get( Calendar.DAY_OF_YEAR ) != date.getActualMaximum( Calendar.DAY_OF_YEAR ) ) {
                date.roll( Calendar.DAY_OF_YEAR , true );
            }
            else {
                date.roll( Calendar.YEAR , true );
                date.set( Calendar.DAY_OF_YEAR , 1 );
                lastYears--;
                // Each year entered beyond the start year adds its length, except the end year,
                // whose days are already counted in numDays. Example: day 360 of 2004 to day 5 of
                // 2006 gives 7 + 365 + 5 = 377 days.
                if( lastYears > 0 )
                    numDays += date.getActualMaximum( Calendar.DAY_OF_YEAR );
            }
        }

        return ( String[] )filesInDirectory.toArray( stringFiles );
    }

    /**
     * Form a directory structure based on the given time ( yyyy/mm/dd ) relative to the given File
     * object.
     * 
     * @param file
     *            the base path to this path
     * @param time
     *            the time of the directory structure
     * @return the current date directory file object
     */
    private static File formDir( File file , Calendar time ) {
        // Zero padding gives yyyy/mm/dd, e.g. 2005/06/16/, and MONTH counts from 0, hence the +1.
        // The fixed widths make the string order of paths match date order.
        StringBuffer buffer = new StringBuffer();

        /* add year */
        buffer.append( new Formatter().format( "%04d" , time.get( Calendar.YEAR ) ).toString() +
                       "/" );

        /* add month */
        buffer.append( new Formatter().format( "%02d" , time.get( Calendar.MONTH ) + 1 )
                           .toString() + "/" );

        /* add day */
        buffer.append( new Formatter().format( "%02d" , time.get( Calendar.DAY_OF_MONTH ) )
                           .toString() + "/" );

        // Return current directory
        return new File( file , buffer.toString() );
    }

    /**
     * Sort the strings in the given array into case-insensitive alphabetical order.
     * 
     * @param filePath
     *            a string array of path names to the GOES data files in a given time range
     * 
     * @return the given array, sorted
     */
    private static String[] sortFiles( String[] filePath ) {
        // Exchange sort in place with O(n^2) comparisons, returning the array that was passed in.
        // A single element, or none, is never compared.
        for( int i = 0 ; i < filePath.length ; i++ ) {
            for( int j = i + 1 ; j < filePath.length ; j++ ) {

                if( filePath[i].compareToIgnoreCase( filePath[j] ) > 0 ) {
                    String temp = filePath[i];
                    filePath[i] = filePath[j];
                    filePath[j] = temp;
                }

            }
        }

        return filePath;
    }
}
