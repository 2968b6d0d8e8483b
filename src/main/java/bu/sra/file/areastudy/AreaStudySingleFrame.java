package bu.sra.file.areastudy;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.InputMismatchException;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The GOES data file page frame for the Area Study.
 * Each file may contain multiple bands. This class
 * does not check instance values.
 */
public class AreaStudySingleFrame {
    /** How many coordinates does a area study location have */
    private static final int NUM_LOCATION_COORDINATES = 4;
    /** How many offsets does a area study location have */
    private static final int NUM_OFFSET_COORDINATES = 2;
    /**
     * Name of the file.
     *
     * @see #setFilename(String)
     * @see #getFileName()
     * @see #getPath()
     */
    private String filename = null;
    /** GOES data file. */
    private File dataFile;

    /** Base folder of the GOES data files: the study's data directory. */
    String dataDirectory = AreaStudy.GOES_DATA_PATH;
    /**
     * The Time of the GOES data file.
     *
     * @see #getTime()
     * @see #setFilename(String)
     */
    private GregorianCalendar calendar;
    /**
     * Vector of bands whose location has been found.
     *
     * @see BandFrame
     * @see #add(int, int[], int[])
     * @see #getLocationIndices(int)
     * @see #getOffsets(int)
     */
    protected Vector<BandFrame> bands;

    /**
     * A band frame containing location information for a centered on a specific band.
     *
     * @see AreaStudySingleFrame
     */
    protected class BandFrame {
        /** Band that this location is centered on */
        protected int band;
        /**
         * Location coordinates ( 4 values ), well formed as required by
         * {@link AreaStudySingleFrame#add(int, int[], int[])}.
         */
        protected int coordinates[];
        /**
         * Layout: <br>
         * offset_x = offset[0]; <br>
         * offset_y = offset[1]; <br>
         */
        protected int offset[];
    }

    /*
     * --------------------------------------------------------------------------------------------
     * Construction
     * --------------------------------------------------------------------------------------------
     */
    /**
     * Constructor.
     * 
     * This creates and instance of AreaStudySingleFrame
     * @param filePath (where the file is located on the harddrive)
     *
     * @see #setFilename(String)
     * @see #setFile(String)
     *
     * @see AreaStudy
     * @see AreaStudySingleFrame
     */
    public AreaStudySingleFrame( String filePath ) {
        // The name is parsed before anything else, so a name without the expected dot-separated
        // numeric fields throws here and no frame is built. dataFile stays unset until setFile is
        // called.
        setFilename( filePath );
        bands = new Vector<BandFrame>();
    }

    /*
     * --------------------------------------------------------------------------------------------
     * Add
     * --------------------------------------------------------------------------------------------
     */
    /**
     * Add in location indices for a given band.
     * 
     * The coordinates must be well formed: <br>
     * indices[0] <= indices[1]; <br>
     * indices[2] <= indices[3];
     * 
     * @param inputBand
     *            band
     * @param indices
     *            the actual indices ( 4 values )
     * @param offset
     *            the offset - [offset_x,offset_y]
     * @throws Exception
     *             :<br>
     *             - indices or offset is null
     *             - indices does not have exactly 4 coordinates
     *             - offset does not have exactly 2 values
     *             - indices is not well formed
     */
    public void add( int inputBand , int [] indices , int [] offset )
        throws Exception
    {
        /* --------------------------------------------- */
        /* Check Input                                   */
        /* --------------------------------------------- */
        if( indices == null || offset == null ) {
            // Checked first so the length tests below never read a null array.
            throw new NullPointerException( "indices or offset is null - \n" +
                                            "AreaStudySingleFrame.add( int band , int [] indices , int [] offset )" );
        }
        if( indices.length != NUM_LOCATION_COORDINATES ) {
            throw new InputMismatchException( "indices length of " + indices.length + " != " +
                                              NUM_LOCATION_COORDINATES +
                                              "\n" +
                                              "AreaStudySingleFrame.add( int band , int [] indices , int [] offset )" );
        }

        if( offset.length != NUM_OFFSET_COORDINATES ) {
            throw new InputMismatchException( "offset length of " + offset.length + " != " +
                                              NUM_OFFSET_COORDINATES +
                                              "\n" +
                                              "AreaStudySingleFrame.add( int band , int [] indices , int [] offset )" );
        }

        /* indices must satisfy indices[0] <= indices[1] and indices[2] <= indices[3] */
        if( indices[0] > indices[1] || indices[2] > indices[3] ) {
            throw new InputMismatchException( "The given coordinates are not well formed -\n" +
                    "AreaStudySingleFrame.add( int band , int [] indices , int [] offset )" );
        }

        /* --------------------------------------------- */
        /* Add to bands vector - overwrite if used       */
        /* --------------------------------------------- */
        /* Look for band */
        BandFrame band = null;
        // Band numbers are unique in the vector. A second add for the same band replaces its
        // coordinates and offset in place and keeps the position from its first add.
        boolean newBand = false;

        for( int i = 0 ; i < bands.size() ; i++ ) {
            if( inputBand == bands.get( i ).band ) {
                band = bands.get( i );
                break;
            }
        }

        /* Band has not been used yet - create new one */
        if( band == null ) {
            band = new BandFrame();
            band.band = inputBand;
            newBand = true;
        }

        // The caller's arrays are stored, not copied, so later changes to them show through
        // getLocationIndices and getOffsets.
        band.coordinates = indices;
        band.offset = offset;

        /* New band frame - add to vector */
        if( newBand )
            bands.add( band );
    }

    /**
     * Set the filename.
     *
     * @param filePath
     *
     * @see #filename
     * @see #calendar
     */
    private void setFilename( String filePath ) {
        /* get the filename */
        File file = new File( filePath );
        // Only the last path element is kept. The directory part of filePath plays no part in the
        // time or in getPath.
        filename = new String( file.getName() );

        /* spilt into variables ('.' -> ':') */
        String fileNameVars[] = filename.replace( '.' , ':' ).split( ":" );

        // The calendar starts at the current instant in UTC, and the fields below overwrite it.
        // The numbers are Calendar field constants: 1 YEAR, 6 DAY_OF_YEAR, 11 HOUR_OF_DAY, 12
        // MINUTE, 13 SECOND, 14 MILLISECOND. Setting DAY_OF_YEAR and not MONTH makes the day of
        // year decide the date. Example: goes11.2005.167.234510.BAND_01.nc splits into [goes11,
        // 2005, 167, 234510, BAND_01, nc], giving 2005, day 167 (June 16), 23:45:10.
        calendar = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
        calendar.set( 1 , Integer.valueOf( fileNameVars[1] ).intValue() );
        calendar.set( 6 , Integer.valueOf( fileNameVars[2] ).intValue() );
        // Hour and minute are the first two digit pairs of the time field, and seconds take
        // everything after them. The field therefore needs at least four characters.
        calendar.set( 11 ,
                      Integer.valueOf( fileNameVars[3].substring( 0 , 2 ) )
                             .intValue() );
        calendar.set( 12 ,
                      Integer.valueOf( fileNameVars[3].substring( 2 , 4 ) )
                             .intValue() );
        calendar.set( 13 ,
                      Integer.valueOf( fileNameVars[3].substring( 4 ) ).intValue() );
        // Without this, the milliseconds of the moment of construction would stay in getTime().
        calendar.set( 14 , 0 );
    }

    /*
     * --------------------------------------------------------------------------------------------
     * Get ( Data )
     * --------------------------------------------------------------------------------------------
     */
    /**
     * Change the GOES data file.
     *
     * @param file
     *            path of the new data file
     *
     * @see #dataFile
     */
    public void setFile( String file ) {
        // Only the path is recorded; the file is not opened or checked here.
        dataFile = new File( file );
    }

    /**
     * Get the file name.
     * 
     * @return file name
     */
    public String getFileName() {
        return filename;
    }

    /**
     * Get the file path.
     * 
     * @return file path
     */
    public String getFilePath() {
        // Requires setFile to have been called, since the constructor leaves dataFile null.
        return dataFile.getPath();
    }
    
    /*
     * --------------------------------------------------------------------------------------------
     * Get ( Data )
     * --------------------------------------------------------------------------------------------
     */
    /**
     * Get the file path constructed from the time and the base GOES data file location.
     *
     * @return file path
     * @see #filename
     * @see #dataDirectory
     * @see AreaStudy#WORKING_DIRECTORY
     */
    public String getPath() {
        // Builds base/yyyy/mm/dd/filename, where Calendar.MONTH counts from 0, hence the +1.
        // Example: year 2005, day 167 gives .../2005/06/16/ followed by the file name.
        try {
            /* Base GOES data file path location */
            File filePath = new File( dataDirectory );
            // A relative data directory is taken from the working directory.
            if( !filePath.isAbsolute() )
                filePath = new File( new File( new File( AreaStudy.WORKING_DIRECTORY ) ,
                                                dataDirectory ).getCanonicalPath() );

            /* form path to file based on time */
            StringBuffer buffer = new StringBuffer();

            /* add year */
            buffer.append( new Formatter().format( "%04d" , calendar.get( Calendar.YEAR ) )
                          .toString() +
                          "/" );

            /* add month */
            buffer.append( new Formatter().format( "%02d" , calendar.get( Calendar.MONTH ) + 1 )
                          .toString() +
                          "/" );

            /* add day */
            buffer.append( new Formatter().format( "%02d" , calendar.get( Calendar.DAY_OF_MONTH ) )
                          .toString() +
                          "/" );

            /* combine into file path and filename location */
            return new File( filePath , buffer.toString() + filename ).getAbsolutePath();
        } 
        catch( IOException e ) {
            /* Unexpected Error on canonical path */
            AreaStudy.debug( "AreaStudyLocation.getPath()" , false );
            AreaStudy.debug( "Could not form appropriate filename for study frame" , false );
            // Callers get null when the canonical base path cannot be formed.
            return null;
        }
    }

    /**
     * Get the time of this GOES data file.
     *
     * @return the time of the data file
     */
    public Long getTime() {
        // Milliseconds since the epoch for the UTC time parsed from the name, boxed into a Long.
        return calendar.getTimeInMillis();
    }
    
    /*
     * --------------------------------------------------------------------------------------------
     * Get
     * --------------------------------------------------------------------------------------------
     */
    /**
     * Get the location indices for the specified band.
     * 
     * @param index
     *            index of the band (0 start).
     * @return the location indices of the band
     * @throws Exception
     *             :<br>
     *             - array index too large - index >= bands.size()
     */
    public int[] getLocationIndices( int index ) throws Exception {
        // index is a position in bands, in order of first add, not a band number. Only the upper
        // bound is tested here, so a negative index fails inside Vector.get.
        if( index >= bands.size() ) {
            throw new ArrayIndexOutOfBoundsException( "Accessed " + index + " - max:" +
                                                      ( bands.size() - 1 ) +
                                                      "\n" +
                                                      "AreaStudySingleFrame.getLocationIndices(int band)" );
        }
        // The stored array itself is returned, so writing to it changes this frame.
        return bands.get( index ).coordinates;
    }

    /**
     * Get the offset for the location indices for the specified band.
     * 
     * @param index
     *            index of the band (0 start)
     * @return offset offset for the coordinates - [0] = x_offset , [1] = y_offset
     * @throws Exception
     *             :<br>
     *             - array index too large - index >= bands.size()
     */
    public int[] getOffsets( int index ) throws Exception {
        if( index >= bands.size() ) {
            throw new ArrayIndexOutOfBoundsException( "Accessed " + index + " - max:" +
                                                      ( bands.size() - 1 ) +
                                                      "\n" +
                                                      "AreaStudySingleFrame.getLocationIndices(int band)" );
        }
        // The stored array itself is returned, so writing to it changes this frame.
        return bands.get( index ).offset;
    }
}
