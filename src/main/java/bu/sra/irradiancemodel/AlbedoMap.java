/*
 * Keeps, for every pixel of an image grid, up to a fixed number of timed samples in memory and
 * mirrored on disk in a metadata file, a time file and a value file. Whole-grid samples are
 * appended until capacity is reached. After that, a new value can replace a pixel's tracked
 * extreme sample, so the lower map drifts toward the smallest values seen and the upper map toward
 * the largest. The per-pixel mean of the stored samples is the bound returned by get. The
 * constructor must call open before read, since read closes the handles before reloading, and add
 * rewrites the metadata after every image.
 */
package bu.sra.irradiancemodel;

import bu.image.Image;
import bu.util.Print;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A memory map style data structure for streaming values
 * back to disk in a transparent fashion.
 */
public class AlbedoMap
{
    private static final String BACKGROUND_DIR           = "Background";
    /**
     * Combined with the _Lower or _Upper tag and the _Meta, _Time, _Value or _Meta-backup suffix,
     * this gives each file path under dataDirectory, e.g. Background/AlbedoMap_Lower_Time.dat.
     */
    private static final String BACKGROUND_NAME          = BACKGROUND_DIR + "/AlbedoMap";
    private static final String FILE_EXTENSION           = "dat";
    private static final int MAX_PIXELS_PER_TILE         = 5000;

    /**
     * A long time and a double value both take eight bytes, so one offset addresses the same
     * sample slot in both the time file and the value file.
     */
    private static final int NUM_BYTES_IN_DATA_POINT     = 8;
    private static final int NUM_BYTES_INDEX             = 4;

    private static final double ALBEDOMAP_ZENITH_MAX         = 55.0;
    /**
     * add skips a pixel when 90 minus its zenith plus its latitude falls below this; with zenith
     * 40 and latitude 10 the sum is 60, so that pixel stays unchanged.
     */
    private static final double ALBEDOMAP_ELEVATION_LATITUDE_MIN = 65.0;

    private String dataDirectory;
    private String backgroundName;
    private String whichRange;

    /**
     * When true, the tracked extreme is each pixel's largest stored value and smaller new values
     * replace it; when false, it is the smallest and larger values replace it. read overwrites the
     * constructor's value from the metadata.
     */
    private boolean isLower;

    /* Determines the next step forward. */
    private boolean hasExtremeSet;
    /**
     * Both flags are saved in the metadata, but extreme and bound are not, so on load the
     * constructor rebuilds them from the sample arrays when the flags are set.
     */
    private boolean hasBoundSet;

    private int numRows;
    private int numCols;
    /**
     * size counts the samples held per pixel, from zero up to capacity; capacity fixes the third
     * dimension of time and value, and only indices below size hold data.
     */
    private int size;
    private int capacity;

    // Times of the stored samples for every pixel.
    private long time[][][];
    // Array which contains the image data.
    private double value[][][];

    /* Stores the per-pixel mean of the stored values. */
    private double[][] bound;
    /**
     * The per-pixel slot index lets add overwrite exactly the extreme sample, both on disk and in
     * memory.
     */
    private RangePack extreme;

    /**
     * Kept open so insert can overwrite single slots in place; add closes them while it appends
     * through streams and reopens them afterwards.
     */
    private RandomAccessFile fTime;
    private RandomAccessFile fValue;

    /**
     * Records the status of each added image; its state is written to the metadata after the three
     * flags.
     */
    protected ImageTracker iTracker;

    /**
     * Initializes an AlbedoMap data structure, loading any persisted data.
     */
    public AlbedoMap(String dirName, int capacity, boolean lower)
    {
        this.dataDirectory = dirName;
        this.capacity = capacity;

        this.isLower = lower;
        this.hasBoundSet = false;
        this.hasExtremeSet = false;

        iTracker = new ImageTracker();

        if(lower)
        {
            this.backgroundName = BACKGROUND_NAME + "_" + "Lower";
            this.whichRange = "Lower";
        }
        else
        {
            this.backgroundName = BACKGROUND_NAME + "_" + "Upper";
            this.whichRange = "Upper";
        }

        try
        {
            // mkdir creates only the last directory level, so dirName itself must already exist.
            File directory = new File(dirName + "/" + BACKGROUND_DIR);

            if(!directory.isDirectory())
                directory.mkdir();

            // open must run before read, because read closes these handles; when no data exists
            // yet, the empty time and value files are created here.
            open();

            read();

            if(hasExtremeSet)
            {
                extreme = new RangePack(this.numRows, this.numCols);
                initializeExtreme();
            }

            if(hasBoundSet)
            {
                bound = new double[this.numRows][this.numCols];
                // forceUpdate is true because hasBoundSet is already true from the metadata, and
                // without it computeBounds would return before filling the new array.
                computeBounds(true);
            }

        }
        catch(IOException e)
        {
            // A failed load is printed and rethrown unchecked, so the caller gets no object.
            Print.println(e, System.err);
            throw new DynamicRangePersistentReadException(e.toString());
        }
    }


    /**
     * Per-pixel time, value and sample index of the current extreme.
     */
    static class RangePack
    {
        long[][] time;
        double[][] value;
        int[][] index;

        RangePack(int r, int c)
        {
            time = new long[r][c];
            value = new double[r][c];
            index = new int[r][c];
        }
    }

    /**
     * Loads only when the metadata file exists; otherwise the map starts empty with size zero. The
     * data files are in sample-major order (every row and column of sample 0, then sample 1, and
     * so on), which matches insert's offsets and add's appends, so s is the outermost loop here.
     */
    private void read() throws IOException
    {
        File fMeta = new File(dataDirectory + "/" + backgroundName + "_Meta." + FILE_EXTENSION);

        if(fMeta.exists())
        {
            // The random-access handles are closed while the same files are read through streams,
            // and they are reopened at the end.
            close();

            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fMeta)));

            // The fields are read in the order write stores them, so a change to one method needs
            // the same change in the other.
            this.numRows = in.readInt();
            this.numCols = in.readInt();
            this.size = in.readInt();

            this.isLower = in.readBoolean();
            this.hasBoundSet = in.readBoolean();
            this.hasExtremeSet = in.readBoolean();

            iTracker = new ImageTracker();
            iTracker.read(in);

            System.out.print(" Reading in " + this.whichRange + " times");


            fMeta = new File(dataDirectory + "/" + backgroundName + "_Time." + FILE_EXTENSION);
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(fMeta)));

            this.time = new long[this.numRows][this.numCols][this.capacity];

            for(int s=0; s<this.size; s++)
            {
                for(int r=0; r<this.numRows ; r++)
                    for(int c=0; c<this.numCols; c++)
                        this.time[r][c][s] = in.readLong();

                System.out.print(".");
            }

            System.out.println("complete.");


            System.out.print(" Reading in " + this.whichRange + " values");


            fMeta = new File(dataDirectory + "/" + backgroundName + "_Value." + FILE_EXTENSION);
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(fMeta)));

            this.value = new double[this.numRows][this.numCols][this.capacity];

            for(int s=0; s<this.size; s++)
            {
                for(int r=0; r<this.numRows ; r++)
                    for(int c=0; c<this.numCols; c++)
                        this.value[r][c][s] = in.readDouble();

                System.out.print(".");
            }

            System.out.println("complete.");


            open();
        }
    }

    /**
     * Only the metadata is rewritten, because samples reach the data files as they are added. The
     * old metadata file is renamed to a backup rather than copied, and if that rename fails the
     * old file stays in place and the exception stops the caller.
     */
    private void write() throws IOException
    {
        File fMeta = new File(dataDirectory + "/" + backgroundName + "_Meta." + FILE_EXTENSION);
        File fBack = new File(dataDirectory + "/" + backgroundName + "_Meta-backup." + FILE_EXTENSION);

        if(fMeta.exists())
        {
            // Any earlier backup is deleted first, since renameTo onto an existing file fails on
            // some platforms.
            if(fBack.exists())
                fBack.delete();

            if(!fMeta.renameTo(fBack))
            {
                System.err.println("\n There was an error backing up the " + this.whichRange + " metadata.");
                System.err.println("\n Program will now throw an exception, while will require a restart...");
                throw new DynamicRangeMetaBackupFailedException(" This exception was thrown to halt execution.\n Please restart the analysis.");
            }

            fMeta = new File(dataDirectory + "/" + backgroundName + "_Meta." + FILE_EXTENSION);
        }

        // The field order must match what read() expects: three ints, three booleans, then the
        // tracker. A failed write puts the backup back, so no partial metadata file is left for
        // the next write to back up over the good one.
        try
        {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fMeta)));

            out.writeInt(this.numRows);
            out.writeInt(this.numCols);
            out.writeInt(this.size);

            out.writeBoolean(this.isLower);
            out.writeBoolean(hasBoundSet);
            out.writeBoolean(hasExtremeSet);

            iTracker.write(out);

            out.flush();
            out.close();
        }
        catch(IOException e)
        {
            fMeta.delete();
            fBack.renameTo(fMeta);
            throw e;
        }
    }


    /**
     * Opens both data files in read-write mode at the same paths that read and add use, for
     * insert's in-place writes.
     */
    private void open() throws IOException
    {
        File fTime = new File(dataDirectory + "/" + backgroundName + "_Time." + FILE_EXTENSION);

        if(!fTime.exists())
            fTime.createNewFile();

        this.fTime = new RandomAccessFile(fTime, "rw");


        File fValue = new File(dataDirectory + "/" + backgroundName + "_Value." + FILE_EXTENSION);

        if(!fValue.exists())
            fValue.createNewFile();

        this.fValue = new RandomAccessFile(fValue, "rw");
    }


    private void close() throws IOException
    {
        this.fTime.close();
        this.fValue.close();
    }


    /**
     * For each pixel, scans the stored samples for the largest value when isLower and the smallest
     * otherwise. The strict comparison keeps the earliest index on ties, so values 3, 7, 7 give
     * index 1. When the map is empty it returns early and leaves hasExtremeSet false, so add tries
     * again once capacity is reached.
     */
    private void initializeExtreme() throws IOException
    {
        if(size == 0)
            return;

        if(extreme == null)
            extreme = new RangePack(this.numRows, this.numCols);

        loadingbar("Setting extreme value matrix.");

        System.out.print(" |");

        int ext=0;
        double extV;

        for(int r=0; r < this.numRows; r++)
        {
            for(int c=0; c < this.numCols; c++)
            {
                ext=0;
                extV=this.value[r][c][ext];

                for(int s=1; s < this.size; s++)
                {
                    // If we are looking for upper extremes, check here.
                    if(this.isLower)
                    {
                        if(this.value[r][c][s] > extV)
                        {
                            ext=s;
                            extV=this.value[r][c][s];
                        }
                    }
                    // Otherwise check for lower extremes.
                    else
                    {
                        if(this.value[r][c][s] < extV)
                        {
                            ext=s;
                            extV=this.value[r][c][s];
                        }
                    }
                }

                this.extreme.time[r][c] = this.time[r][c][ext];
                this.extreme.value[r][c] = this.value[r][c][ext];
                this.extreme.index[r][c] = ext;
            }

            // Prints one progress dot for every thirty rows.
            if(r%30 == 0)
                System.out.print(".");
        }

        System.out.println("|");

        this.hasExtremeSet = true;
    }


    private void insert(int r, int c, int s, long newTime, double newValue) throws IOException
    {
        // With 2 rows and 3 columns, sample 1 at row 1, column 2 gives index 6+3+2=11 and byte
        // offset 88.
        int index = (s*this.numRows*this.numCols) + (r*this.numCols) + (c);
        int offset = index*NUM_BYTES_IN_DATA_POINT;

        fTime.seek(offset);
        fValue.seek(offset);

        fTime.writeLong(newTime);
        fValue.writeDouble(newValue);

        // Mirroring the write keeps memory equal to disk without a reload.
        this.time[r][c][s] = newTime;
        this.value[r][c][s] = newValue;
    }

    /**
     * Runs after insert has replaced the old extreme. In one pass it finds the new extreme and
     * recomputes the mean into bound, which must already be allocated. For example, if a lower map
     * holds 2, 9, 5 and a new 4 replaces the 9, the values become 2, 4, 5, the extreme moves to
     * index 2 with value 5, and the bound is 11/3.
     */
    private void resetExtreme(int r, int c) throws IOException
    {
        double[] pxValues = new double[this.size];
        for(int i=0; i<this.size; i++)
            pxValues[i] = this.value[r][c][i];

        int ext = 0;
        double extV = pxValues[ext];
        double sum = extV;

        for(int s=1; s < this.size; s++)
        {
            // If we are looking for upper extremes, check here.
            if(this.isLower)
            {
                if(pxValues[s] > extV)
                {
                    ext = s;
                    extV = pxValues[s];
                }
            }
            // Otherwise check for lower extremes.
            else
            {
                if(pxValues[s] < extV)
                {
                    ext=s;
                    extV=pxValues[s];
                }
            }

            sum += pxValues[s];
        }

        this.extreme.time[r][c] = this.time[r][c][ext];
        this.extreme.value[r][c] = this.value[r][c][ext];
        this.extreme.index[r][c] = ext;

        this.bound[r][c] = sum/this.size;
    }


    /**
     * Prints the message and a bar of size dots as a scale; the callers then print their own
     * progress dots per row group.
     */
    private void loadingbar(String message)
    {
        System.out.println(" " + message);

        System.out.print(" |");
        for(int s=0; s < this.size; s++)
            System.out.print(".");
        System.out.println("|");
    }


    /**
     * Add a set of Dynamic Range information to the grid.
     */
    public void add(Image newImage, double[][] dRange, double[][] zenith, ImageStatus info)
    {
        try
        {
            // The first image fixes the grid dimensions, and dRange, zenith and the latitude
            // component are all indexed within them.
            if(this.size == 0)
            {
                System.out.print(" Processing first " + this.whichRange + " Dynamic Range file.");

                this.numRows = newImage.numRows();
                this.numCols = newImage.numCols();
                this.time = new long[this.numRows][this.numCols][this.capacity];
                this.value = new double[this.numRows][this.numCols][this.capacity];

                this.bound = new double[this.numRows][this.numCols];

                extreme = new RangePack(this.numRows, this.numCols);

                System.out.println("complete.");
            }

            // This is the filling phase: every pixel takes the new sample with no filters, and
            // extreme is not kept up to date here.
            if(this.size < this.capacity)
            {
                // The handles are closed while the append streams write the same files, then
                // reopened so that insert later addresses the grown files.
                close();

                System.out.print(" " + this.whichRange + " not at capacity.");

                File fMeta = new File(dataDirectory + "/" + backgroundName + "_Time." + FILE_EXTENSION);
                // Append mode puts the new grid at the end of the file, which in sample-major
                // layout is slot size.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fMeta, true)));

                File fValue = new File(dataDirectory + "/" + backgroundName + "_Value." + FILE_EXTENSION);
                DataOutputStream outValue = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fValue, true)));

                for(int r=0; r<this.numRows; r++)
                {
                    for(int c=0; c<this.numCols; c++)
                    {
                        this.time[r][c][this.size] = newImage.getTime();
                        this.value[r][c][this.size] = dRange[r][c];
                        // Once set, the bound (the mean) takes in each new sample, as a reload
                        // recomputes it.
                        if(this.hasBoundSet)
                            this.bound[r][c] += (dRange[r][c] - this.bound[r][c]) / (this.size + 1);

                        out.writeLong(newImage.getTime());
                        outValue.writeDouble(dRange[r][c]);
                    }

                    if(r%30 == 0)
                        System.out.print(".");
                }

                out.close();
                outValue.close();

                // size grows only after both append streams are closed.
                this.size++;

                open();

                System.out.println("complete.");
            }
            else
            {
                // In the replacing phase, extreme and bound must both exist before any comparison,
                // even after a reload that restored neither.
                if(!this.hasExtremeSet)
                    initializeExtreme();

                // This also allocates bound when it was never created in this session, which
                // resetExtreme needs.
                if(!this.hasBoundSet)
                    computeBounds(false);

                System.out.print(" " + this.whichRange + " at capacity. Looking for extreme values");

                double[][] latitude = newImage.get(Heliosat2.ImageComponent.LATITUDE.toString());

                for(int r=0; r<this.numRows; r++)
                {
                    for(int c=0; c<this.numCols; c++)
                    {
                        // Zero values are treated as no data and leave the pixel untouched.
                        if(dRange[r][c] == 0)
                            continue;

                        if(90.0 - zenith[r][c]+latitude[r][c] < ALBEDOMAP_ELEVATION_LATITUDE_MIN)
                            continue;

                        // If we are looking for upper extremes, check here.
                        if(this.isLower)
                        {
                            // For the lower map, a value below the pixel's current maximum takes
                            // that maximum's slot; with stored 2, 9, 5, a new 4 replaces the 9.
                            if(dRange[r][c] < this.extreme.value[r][c])
                            {
                                insert(r, c, this.extreme.index[r][c], newImage.getTime(), dRange[r][c]);
                                resetExtreme(r, c);
                            }
                        }
                        // Otherwise check for lower extremes.
                        else
                        {
                            // For the upper map, a value above the pixel's current minimum takes
                            // that minimum's slot.
                            if(dRange[r][c] > this.extreme.value[r][c])
                            {
                                insert(r, c, this.extreme.index[r][c], newImage.getTime(), dRange[r][c]);
                                resetExtreme(r, c);
                            }
                        }
					}

					if(r%30 == 0)
						System.out.print(".");
				}

                System.out.println("complete.");
            }

            // Every image is tracked in both phases, including images that changed no pixel.
            iTracker.add(info);

            System.out.print(" Writing " + this.whichRange + " Dynamic Range meta data...");

            try
            {
                // A failed first attempt restores the backup, so the second attempt can back it up
                // again; a second failure goes to the IOException handler below.
                write();
            }
            catch(IOException e)
            {
                // Try one more time just in case of a strange error.
                write();
            }

            System.out.println("complete.");
        }
        catch(IOException e)
        {
            Print.println(e, System.err);
            throw new DynamicRangeAddingImageException(e.toString());
        }
        catch(Exception e)
        {
            Print.println(e, System.err);
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Returns the mean of the pixel's stored samples, and throws until computeBounds has run in
     * this session or the flag has come back from the metadata.
     */
    public double get(int r, int c)
    {
        if(this.hasBoundSet)
        {
            return this.bound[r][c];
        }
        else
        {
            throw new DynamicRangeBoundsNotSetException();
        }
    }


    /**
     * Returns the entire bound array.
     */
    public double[][] get()
    {
        // The caller receives the live array, so later add calls change the values it holds.
        if(this.hasBoundSet)
        {
            return this.bound;
        }
        else
        {
            throw new DynamicRangeBoundsNotSetException();
        }
    }


    /**
     * Gets the "extreme" value grid.
     */
    public double[][] getExtreme()
    {
        // Returns the live array of current extreme values, which add updates in place.
        return this.extreme.value;
    }


    public int size()
    {
        return this.size;
    }

    public int numRows()
    {
        return this.numRows;
    }

    public int numCols()
    {
        return this.numCols;
    }

    public boolean hasSetBounds()
    {
        return this.hasBoundSet;
    }


    /**
     * Computes the bounds on the DynamicRange information.
     */
    public void computeBounds(boolean forceUpdate)
    {
        // Without forceUpdate an existing bound is kept, since add's running-mean update and
        // resetExtreme already keep it current.
        if(this.hasBoundSet && !forceUpdate)
            return;

        if(this.bound == null)
            this.bound = new double[this.numRows][this.numCols];

        loadingbar("Computing bound.");

        System.out.print(" |");

        for(int r=0; r < this.numRows; r++)
        {
            for(int c=0; c < this.numCols; c++)
            {
                double sum = 0.0;

                // With size zero every bound becomes 0/0, which is NaN in double arithmetic.
                for(int s=0; s < this.size; s++)
                {
                    sum += this.value[r][c][s];
                }

                this.bound[r][c] = sum/this.size;
            }

            System.out.print(".");
        }

        System.out.println("|");

        this.hasBoundSet = true;
    }


    /**
     * Standard toString method
     */
    @Override
    public String toString()
    {
		StringBuffer buffer = new StringBuffer();

        buffer.append("Dynamic Range - " + this.whichRange + "\n");
        buffer.append("Dimensions(r,c,s/tot): (" + this.numRows + "," + this.numCols + "," + this.size + "/" + this.capacity + ")\n");
        buffer.append("------\n");

		return buffer.toString();
	}



    /**
     * Indicates an error in the backup process.
     */
    public static class DynamicRangeMetaBackupFailedException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        public DynamicRangeMetaBackupFailedException()
        {
            super();
        }

        /**
         * Thrown by write when the metadata cannot be renamed to its backup; add's general handler
         * rewraps it with its text.
         */
        public DynamicRangeMetaBackupFailedException(String message)
        {
            super(message);
        }
    }


    /**
     * Indicates that a previous tile is being accessed and will cause a fault in the tiling system.
    */
    public static class DynamicRangeClosingTileAccessException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        public DynamicRangeClosingTileAccessException()
        {
            super();
        }

        public DynamicRangeClosingTileAccessException(String message)
        {
            super(message);
        }
    }


    /**
     * Indicates that the bounds have not yet been calculated.
    */
    public static class DynamicRangeBoundsNotSetException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        /**
         * Thrown by both get methods while hasBoundSet is false.
         */
        public DynamicRangeBoundsNotSetException()
        {
            super();
        }

        public DynamicRangeBoundsNotSetException(String message)
        {
            super(message);
        }
    }


    /**
     * Indicates that there has been an error adding an image.
    */
    public static class DynamicRangeAddingImageException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        public DynamicRangeAddingImageException()
        {
            super();
        }

        /**
         * Built by add from the text of any IOException during the add, including a second failed
         * metadata write.
         */
        public DynamicRangeAddingImageException(String message)
        {
            super(message);
        }
    }


    /**
     * Indicates that there was an error computing the bounds.
    */
    public static class DynamicRangeBoundsComputationException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        public DynamicRangeBoundsComputationException()
        {
            super();
        }

        public DynamicRangeBoundsComputationException(String message)
        {
            super(message);
        }
    }


    /**
     * Indicates that there are inconsistencies in persistent metadata.
    */
    public static class DynamicRangeDataInconsistencyException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        public DynamicRangeDataInconsistencyException()
        {
            super();
        }

        public DynamicRangeDataInconsistencyException(String message)
        {
            super(message);
        }
    }


    /**
     * Indicates an error reading in persistent data.
    */
    public static class DynamicRangePersistentReadException extends RuntimeException
    {
		private static final long serialVersionUID = 1L;

        public DynamicRangePersistentReadException()
        {
            super();
        }

        /**
         * Built by the constructor from the text of an IOException raised during open or read.
         */
        public DynamicRangePersistentReadException(String message)
        {
            super(message);
        }
    }
}
