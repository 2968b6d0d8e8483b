package bu.science.instrument.skytrack;

import bu.io.File_bu;
import bu.science.solar.SolarPosition;
import bu.util.Time;

import java.io.File;
import java.net.URLConnection;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
* Takes in an image from a TSI, performs the processes, and transfers
* the image to the webserver for a public realtime feed.
*/
public class TSISimulation {
    
/** The ext-disk name* */
    private static String DATA_DRIVE = "DATALAB8TB1";
    /** data location on external disk. * */
    private static String TSI_DIR = "database/TSI/realtime/simulation/data";
    /** live realtime images.* */
    private static String SOLAR_LIVE_DIR = "/home/www/solar.example/images";
    /** System timezone * */
    private static String SYSTEM_TIMEZONE = "PST";
    /** JPEG extension* */
    private static String JPG_STR = ".jpg";
    
/** Image update period in seconds, the unit of Time.unixTime * */
    private static long IMAGE_INTERVAL = 30;
    /** Defines what angle that the sun can't cross during night* */
    private static int MAX_ZENITH = 91;
    /** In the case of night, this is the sleep time in milliseconds * */
    private static long NIGHT_SLEEP = 10 * 60 * 1000;
    
/** ************************************************************************** */
    /** True-color short-exposure LIVE image directory* */
    static private File directory;
    /** Folder of the raw-data archive * */
    private static String RAW_DATA_DIR = System.getProperty( "bu.tsi.rawDataDir", "/mnt/lab_8tb1/database/TSI/realtime/rawdata/" );
    /** True-color long-exposure LIVE image filename* */
    static private File file;
    /** The removable data drive.* */
    static private File drive;
    /** A URL connection* */
    static private URLConnection url;
    
    /** Does nothing.* */
    
    private static void initialize() {
        ;
    }
    
    /** Parse *************************************** */
    private static boolean processArgs( String[] args ) {
        // Parse arguments.
        if ( args.length != 2 ) {
            // Prints usage and returns true, which signals invalid arguments, when there are not
            // exactly two arguments.
            System.out.println( "" );
            System.out.println( "==================================================================" );
            System.out.println( "" );
            System.out.println( "Welcome to the sky imager file transfer program!" );
            System.out.println( "You must enter the directory and filename." );
            System.out.println( "" );
            System.out.println( "Usage Example:" );
            System.out.println( "" );
            System.out.println
                    ( "   java TSI_RIMAC_XFER /usr/var/www/solar.example/images live.jpg" );
            System.out.println( "" );
            System.out.println( "Please try again!" );
            System.out.println( "" );
            System.out.println( "==================================================================" );
            System.out.println( "" );
            return true;
        } else {
            // false is returned only once directory is a real directory and file is set inside it.
            directory = new File( args[0] );
            if ( !directory.isDirectory() ) {
                System.out.println( "" );
                System.out.println( "==================================================================" );
                System.out.println( "" );
                System.out.println
                        ( "Welcome to the sky imager file transfer program!" );
                System.out.println( "You must enter the directory and filename." );
                System.out.println( "" );
                System.out.println( "ERROR: The directory you supplied is not valid!" );
                System.out.println( "" );
                System.out.println( "Usage Example:" );
                System.out.println( "" );
                System.out.println
                        ( "   java TSI_RIMAC_XFER /usr/var/www/solar.example/images live.jpg" );
                System.out.println( "" );
                System.out.println( "Please try again!" );
                System.out.println( "" );
                System.out.println( "==================================================================" );
                System.out.println( "" );
                return true;
            }
            file = new File( directory, args[1] );
            System.out.println( file );
        }
        return false;
    }
    
    /** returns the data drive* */
    private static File getDrive() {
        // Resolves the volume named DATA_DRIVE to a path through File_bu.getDriveLetter.
        return new File( File_bu.getDriveLetter( DATA_DRIVE ) );
    }
    
    /** Copies the sorted simulation images, one per image interval, to the remote host, the live image and the raw data directory. */
    public static void main( String args[] ) throws Exception {
        
        // The live image directory and file name; usage is printed when they are wrong.
        if ( processArgs( args ) ) {
            return;
        }
        
        // The image directory must exist and hold only files named as a number plus a
        // four-character extension; otherwise sort throws and main ends.
        drive = getDrive();
        
        /** Lists all the files in the directory* */
        File files[] = sort( new File( drive, TSI_DIR ).listFiles() );
        
        int i = 0;
        
        //Observer position for the solar calculations
        SolarPosition sp = new SolarPosition();
        sp.delta_t   = Time.getUTCOffset();
        sp.longitude = -117.24;
        sp.latitude  = 32.8852;
        sp.elevation = 124.0;
        
        while ( true ) {
            try {
                //Put the sky imager to sleep until the image is ready
                long currentTime, nextTime, sleepTime;
                currentTime = Time.unixTime( Time.getSystemTime() );
                // Rounds up to the next multiple of IMAGE_INTERVAL, in seconds. At 1,000,012 s the
                // next boundary is 1,000,020, an 8 s sleep. On an exact boundary it sleeps a full
                // interval, never 0.
                nextTime =
                        (( currentTime / IMAGE_INTERVAL ) + 1 ) * IMAGE_INTERVAL;
                sleepTime = nextTime - currentTime;
                Thread.sleep( sleepTime * 1000, 0 );
                
                // Playback always starts at the 301st sorted file, so with 300 or fewer files
                // nothing is copied.
                i = 300;
                
                while(i < files.length) {
                    //The interval in which this copy starts
                    long current_time  = Time.unixTime(Time.getSystemTime());
                    long current_interval ;
                    current_interval = current_time / IMAGE_INTERVAL;
                    
                    final String NAME = files[i].getName();
                                        
                    System.out.println( "Copying " + files[i] );
                    System.out.println( "File: " + NAME );

                    
                    // Runtime.exec(String) splits the command on whitespace, so paths must not
                    // contain spaces.
                    String cmd    = "scp " + files[i].getPath() +
                            " skyuser@cluster.example:rawdata/" + (new File(NAME)).getName();
                    // The copy must be done before the chmod below can find the remote file.
                    Runtime.getRuntime().exec(cmd).waitFor();
                    String xcmd   = "ssh skyuser@cluster.example chmod 777 rawdata/" + (new File(NAME)).getName();
                    
                    Boolean cont_transfer = true;
                    int num_tries = 0;
                    int max_tries = 100;
                    
                    // Retries only when exec itself throws; a nonzero exit from ssh is not seen.
                    // Stops after 101 failed attempts.
                    while(cont_transfer) {
                        try {
                            Runtime.getRuntime().exec(xcmd);
                            cont_transfer = false; 
                        } catch (Exception e) {
                            System.out.println("Failed to set permissions:");
                            e.printStackTrace();
                            num_tries++;
                            if(num_tries > max_tries) 
                                cont_transfer = false;
                        }
                    }
                    
                    String liveCmd = "cp " + files[i].getPath() + " " + file.getPath();
                    Runtime.getRuntime().exec(liveCmd);
                    
                    String remoteCmd = "cp " + files[i].getPath() + " " + new File( RAW_DATA_DIR, (new File(NAME)).getName() ).getPath();
                    Runtime.getRuntime().exec(remoteCmd);
                    
                    // Measured after the commands were started, not after they finished.
                    long end_time = ( Time.unixTime( Time.getSystemTime() ) );
                    long end_interval = ( end_time ) / IMAGE_INTERVAL;
                    
                    //Only wait if the copy finished within the interval it started in
                    if( current_interval == end_interval ) {
                        //Wait for the next interval
                        currentTime = current_time;
                        // Same rounding as above. If the copy spilled into the next interval, this
                        // wait is skipped so the next file goes out at once.
                        nextTime =
                              (( currentTime / IMAGE_INTERVAL ) + 1 ) * IMAGE_INTERVAL;
                        sleepTime = nextTime - currentTime;
                        Thread.sleep( sleepTime * 1000, 0 );
                    }
                    i++;
                }
                // Makes only one pass over the files, so the program ends after the last one.
                break;
            } catch ( Exception e ) {
                // An exception restarts the pass from index 300 after the next interval boundary.
                e.printStackTrace();
            }
        }
    }
    
    
    /**
    * A sorting method to make sure the files in the directory are sorted
    * by the number in their names (the name without its 4-character extension).
    */
    public static File[] sort( File[] files ) {
        // Keys are the names without their last four characters, so "000123.jpg" gives 123. Names
        // that are not numbers or are shorter than four characters throw. Names with the same
        // number keep only one file, so the result may be shorter than the listing.
        ConcurrentHashMap<Long, File> hmSorter = new ConcurrentHashMap<Long, File>();
        for ( int i = 0; i < files.length; i++ ) {
            int l = files[i].getName().length();
            hmSorter.put( Long.valueOf( files[i].getName().substring
                    ( 0, l - 4 ) ).longValue(), files[i] );
        }
        TreeSet<Long> tsSorted = new TreeSet<Long>();
        tsSorted.addAll( hmSorter.keySet() );
        Long[] keys = tsSorted.toArray( new Long[0] );
        File[] sorted = new File[keys.length];
        for ( int i = 0; i < keys.length; i++ ) {
            sorted[i] = hmSorter.get( keys[i] );
        }
        return sorted;
    }
    
    /** Creates the name of the image based on its timestamp. */
    public static String filenameTimestamp( long index ) {
        
        // index counts intervals since the Unix epoch, so index 2 gives 60 s.
        long img_time = index * IMAGE_INTERVAL;
        Time time = Time.unixToTime( img_time );
        return time.toStringI() + JPG_STR;
    }
    
}
