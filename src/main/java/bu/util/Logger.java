package bu.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * This class is a simple logger. It will create a file and append logs to it.
 * This will allow a file to easily keep a successive log of events that occur by writing out to
 * file. This class also provides the ability to record the time that each log was written to log.
 * 
 * 
 */
public class Logger implements Serializable {

    private static final long serialVersionUID = 1L;
    private File logFile;
    /**
     * Transient, so a deserialized Logger keeps only the file; every log call reopens the writer
     * anyway.
     */
    private transient PrintWriter log;

    /**
     * Initializes the logger with a time-stamped log file in the directory where the program is run.
     */
    public Logger() {
        // Placed in the working directory, named from the current time with spaces removed.
        this.logFile = new File( "LOG_" + Logger.timeStrT().replaceAll( " ", "" ) + ".log" );
    }

    /**
     * Initializes the logger with a log file at the path.
     * 
     * @param path -The path of the log file.
     */
    public Logger( String path ) {
        this.logFile = new File( path );
    }

    /**
     * Initializes the logger and logs to the log file. If the log file does not exist, it will be
     * created. If it does exist, the new log will be appended to it.
     * 
     * @param logFile -The log file
     */
    public Logger( File logFile ) {
        this.logFile = logFile;
    }

    /**
     * Will open the log file and allow it to be written to.
     */
    private void open() {
        try {
            // Only creates the file when no regular file exists at the path; an existing one is
            // appended to.
            if ( !this.logFile.isFile() ) {
                this.logFile.createNewFile();
            }
            // Append mode keeps earlier entries; the second argument makes println flush
            // immediately.
            this.log = new PrintWriter( new FileWriter( this.logFile, true ), true );

        } catch ( Exception e ) {
            System.err.println( "Logfile path:" + this.logFile.getPath() );
            Print.println( e, System.err );
            e.printStackTrace();
        }
    }

    /**
     * Flush the logfile and close the file.
     */
    private void close() {
        try {
            this.log.flush();
            this.log.close();
            // Cleared so the next open creates a fresh writer.
            this.log = null;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the current time and converts it to a String.
     * 
     * @return -String of the current time.
     */
    private static String timeStr() {
        return Time.getCurrentTime().toStringI();
    }

    /**
     * Gets the current time and converts it to a String.
     * 
     * @return -String of the current time.
     */
    private static String timeStrT() {
        return Time.getCurrentTime().toStringI();
    }

    /**
     * This method will log the data, including current time.
     * The information will be written out to file.
     * 
     * @param data -The information that will be written to the log.
     */
    public void log( String data ) {
        // The file is opened and closed around each entry, so no handle is held between calls.
        this.open();
        if ( this.log == null ) return;  // open printed why the file can't be written
        // Entry layout is the timestamp and a colon on one line, then the data, then a blank line
        // from the extra newline plus println.
        this.log.println( Logger.timeStr() + ":\n" + data + "\n" );
        this.close();
    }

    /**
     * This method will log the data, including current time.
     * The information will be written out to file.
     * 
     * @param data -The information that will be written to the log.
     * @param trace -Additional information written after the data.
     */
    public void log( String data, String trace ) {
        this.open();
        if ( this.log == null ) return;  // open printed why the file can't be written
        this.log.println( Logger.timeStr() + ":\n" + data + "\n" + trace + "\n" );
        this.close();
    }

    /**
     * Returns the name of this log file that it is writing to.
     * 
     * @return -Name of the log file.
     */
    public String getFileName() {
        return this.logFile.getName();
    }

    /**
     * Returns the path of this log file that it is writing to.
     * 
     * @return -Path of the log file.
     */
    public String getFilePath() {
        return this.logFile.getPath();
    }

}
