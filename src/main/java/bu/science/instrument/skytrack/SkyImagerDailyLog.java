/*
 * Loads a comma-separated sky imager daily log into a map from date to LogEntry. Either
 * constructor checks that the path is a regular file; read then skips everything up to and
 * including the header line. Each later line becomes a LogEntry, and its createLogEntry returns
 * the date key. get looks up an entry by clearing the time of day from the given time. Lines that
 * fail to parse are dropped without notice, and a later line for the same date replaces an earlier
 * one.
 */
package bu.science.instrument.skytrack;

import bu.science.geography.CardinalDirection;
import bu.util.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class SkyImagerDailyLog implements Serializable {
    
    /**
     * Keyed by a Time on which createLogEntry assigns only year, month and day.
     */
    public ConcurrentHashMap<Time,LogEntry> log;
    
    /** This token is used to identify the line that has the header information in it * */
    private static final String JUNK_TOKEN = "year";
    
    /**
     * Throws FileNotFoundException when the path is missing or is not a regular file, such as a
     * directory. I/O errors from read propagate.
     */
    public SkyImagerDailyLog(String filename) throws FileNotFoundException, IOException {
        File file = new File(filename);
        if(!file.isFile())
            throw new FileNotFoundException();
        this.log = new ConcurrentHashMap<Time,LogEntry>();
        this.read(file);
    }
    
    public SkyImagerDailyLog(File file) throws FileNotFoundException, IOException {
        if(!file.isFile()) throw new FileNotFoundException();
        this.log = new ConcurrentHashMap<Time,LogEntry>();
        this.read(file);
    }
    
    /**
     * Reads a SkyImagerDailyLog log text file into a hashmap.    *
     */
    private void read(File log_file) throws IOException {
        
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(log_file)));
        String trimmedLine;
        
        //Go through and skip the beginning
        String line = null;
        // The header is the first line, not blank and not starting with '#', whose first comma
        // field contains "year" in any letter case. Every line up to and including it is
        // discarded. If no such line exists, this loop reads to the end and the log stays empty.
        while((line = bufferReader.readLine()) != null) {
            trimmedLine = line.trim();
            if(trimmedLine.length() == 0 || trimmedLine.charAt(0) == '#') 
                continue;
            String[] preScan = (trimmedLine.trim().split("[,]"));
            if((preScan.length != 0)) {
                if((preScan[0].toLowerCase()).indexOf(SkyImagerDailyLog.JUNK_TOKEN) >= 0) 
                    break;
            }
        }
        
         while((line = bufferReader.readLine()) != null) {
            // The limit keeps any commas after the twelfth inside the last, notes, token.
            String[] lineTokens = line.trim().split("[,]",SkyImagerDailyLog.LogEntry.NUM_TOKENS);
            
            //Trim all of the tokens because the input file might not be so reliable
            for(int i = 0; i < lineTokens.length; i++)
                lineTokens[i] = lineTokens[i].trim();
            LogEntry entry = new LogEntry();
            
            // Year, month, day and notes have no fallback, so a line where any of them fails
            // throws here and is skipped. That includes a blank or '#' line after the header.
            try {
                Time time = entry.createLogEntry(lineTokens);
                this.log.put(time, entry);
            } catch( Exception e ) {

            } 
         }
        bufferReader.close();
    }
    
    // Looks up the entry for the day of the given time
    public LogEntry get(Time time) {
        // Zeroes hour, minute, second and millisecond on a new Time built from the argument, so
        // the lookup key carries only date fields, like the keys createLogEntry builds.
        Time temp_time = new Time(time);
        temp_time.hour          = 0;
        temp_time.minute        = 0;
        temp_time.second        = 0;
        temp_time.millisecond   = 0;
        return this.log.get(temp_time);
    }
    
    public int size() {
        return this.log.size();
    }
    
    
    public static class LogEntry implements Serializable {
        
        public short doy;
        /**
         * dirt, csk, wv and cal_status are set to -1 when their column does not parse.
         */
        public byte dirt;
        public byte csk;
        public byte wv;
        
        /**
         * Defaults when a column does not parse: dir is CardinalDirection.NULL, timezone -8,
         * offset_time 0 and offset_azimuth 0.
         */
        public CardinalDirection dir;
        public int timezone;
        public int offset_time;
        public double offset_azimuth;
        public byte cal_status;
        public String notes;
        
        
        //Column indices of a log line
        private static final int YEAR           = 0;
        private static final int DOY            = 1;
        private static final int MONTH          = 2;
        private static final int DAY            = 3;
        private static final int DIRT           = 4;
        private static final int CSK            = 5;
        private static final int WV             = 6;
        private static final int DIR            = 7;
        private static final int TIMEZONE       = 8;
        private static final int OFFSET_TIME    = 9;
        private static final int OFFSET_AZIMUTH = 10;
        private static final int CAL_STATUS     = 11;
        private static final int NOTES          = 12;
        /**
         * Also the split limit used by read, so it must stay one more than NOTES, the highest
         * index.
         */
        public static final int NUM_TOKENS      = 13;
        
        
        /**
         * Fills this entry's fields from one trimmed, split line and returns the date key. The key
         * is not stored in the entry; read pairs them by putting both into the map. If year, month
         * or day fails to parse, the exception reaches read, which drops the entry.
         */
        public Time createLogEntry(String[] lineTokens) throws Exception   {
            
            Time logTime = new Time();
            
            logTime.year         = Short.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.YEAR]);
            logTime.month        = Time.Month.get(Time.Month.get(lineTokens[SkyImagerDailyLog.LogEntry.MONTH]));
            logTime.day          = Byte.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.DAY]);

            //Set the day of year to the DOY from the file, or if that wont parse, create it.
            try {
                doy = Short.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.DOY]);
            } catch(Exception e) {
                // Asks the calendar of the date built above for DAY_OF_YEAR, so doy is set even
                // when its column does not parse.
                doy = (short)logTime.getCalendar().get(java.util.Calendar.DAY_OF_YEAR);
            }
            
            
            try {
                dirt             = Byte.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.DIRT]);
            } catch(Exception e) {
                dirt             = -1;
            }
            
            try {
                csk              = Byte.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.CSK]);
            } catch(Exception e) {
                csk              = -1;
            }
            
            try {
                wv               = Byte.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.WV]);
            } catch(Exception e) {
                wv               = -1;
            }
            
            try {
                dir              = CardinalDirection.get(lineTokens[SkyImagerDailyLog.LogEntry.DIR]);
            } catch(Exception e) {
                dir              = CardinalDirection.NULL;
            }
            
            try {
                timezone         = Integer.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.TIMEZONE]);
            } catch(Exception e) {
                timezone         = -8;
            }
            
            try {
                offset_time      = Integer.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.OFFSET_TIME]);
            } catch(Exception e) {
                offset_time      = 0;
            }
            
            try {
                offset_azimuth   = Double.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.OFFSET_AZIMUTH]);
            } catch(Exception e) {
                offset_azimuth   = 0;
            }
            
            try {
                cal_status       = Byte.valueOf(lineTokens[SkyImagerDailyLog.LogEntry.CAL_STATUS]);
            } catch(Exception e) {
                cal_status       = -1;
            }
        
            // Not guarded: a line with fewer than NUM_TOKENS fields throws
            // ArrayIndexOutOfBoundsException here, so read keeps only full-width lines.
            notes            = lineTokens[SkyImagerDailyLog.LogEntry.NOTES];
            
            return logTime;
            
        }
    }
}
