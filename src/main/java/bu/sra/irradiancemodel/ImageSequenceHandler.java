package bu.sra.irradiancemodel;

import bu.io.File_bu;
import bu.image.Image;
import bu.image.PersistentImage;
import bu.sra.file.areastudy.AreaStudySingleFrame;
import bu.util.Clone;
import bu.util.Constant;
import bu.util.Print;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * ISH will keep track of multiple sequences of images.  The time
 * step between sequences is determined by the parameter 'timeStep' 
 * passed to the constructor.  For instance, if 'timeStep' is set to 
 * one hour, then a sequence will be formed for every hour during the
 * day (00:00, 01:00, 02:00, ...).
 * 
 * ISH will use a unique ID for each sequence.  The ID is based on the
 * image's time of day (UTC) and the time step passed to the ISH.  ISH
 * will lump all images that are taken within the same time step into
 * the same ID in its iFiles data member.
 * 
 * ISH will NOT read every image in its current directory and register
 * them.  The images MUST be added and persist through the ISH's
 * add(Image) method in order for the ISH to register them.  The ISH
 * will, however, activate all images in a given directory if they were 
 * created in a previous session (i.e. the ISH will register an image
 * in the given directory that has been previously 'add'ed to that 
 * directory).
 * 
 * Directory structure:  If the dataDirectory does not exist at the
 * time of instantiation, then it will be created.  In fact, the
 * following structure is created:
 * 
 * <pre>
 * {@code
 * dataDirectory/
 *    ->Analysis/
 *    ->Background/
 *    ->analysisName.extension
 * }
 * </pre>
 * 
 * The analysisName.extension meta data file keeps track of the files
 * for this analysis.
 * 
 * On construction, if the meta data file of this analysis already
 * exists, it is read and the member data is taken from it.  Otherwise
 * the file and IO structures are initialized and the meta data is
 * written.
 */
public class ImageSequenceHandler {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_DATA_DIRECTORY = new String("DataBuffer");
	private static final String DEFAULT_ANALYSIS_NAME = new String("solar");
	private static final String DEFAULT_FILE_EXTENSION = new String("dat");
	private static final Long DEFAULT_TIME_STEP = Constant.Time.MILLIS_PER_HOUR;      // one hour in milli secs
	private Vector<Vector<Image>> images = new Vector<Vector<Image>>();
	private Vector<File> iFiles = new Vector<File>();
	protected Vector<ImageTracker> iTracker = new Vector<ImageTracker>();
	private long timeStep;
	private String analysisName;
	private String dataDirectory;
	private String fileExtension;
	private transient boolean firstRun = true;
	private MetaData meta;
	
	public ImageSequenceHandler() {
		this.timeStep = new Long(DEFAULT_TIME_STEP);
		this.analysisName = new String(DEFAULT_ANALYSIS_NAME);
		this.dataDirectory = new String(DEFAULT_DATA_DIRECTORY);
		this.fileExtension = new String(DEFAULT_FILE_EXTENSION);
		// checkForExistingAnalysis reads analysisName and fileExtension, so they must be set
		// before this call.
		if (checkForExistingAnalysis(dataDirectory)) {
			// Analysis exists, so let's do some reading
			System.out.println("\n\n Analysis exists. Reading meta data...");
			readMetaData();
			// The stored time step always replaces this one. If they differ, only an error message
			// results.
			populateMemberFieldsWithMetaData(this.timeStep);
		}
		else {
			// Looks like this is a new analysis
			initializeFileStructure();
			initializeIOStructure();
			outputMetaData();
		}
	}
	
	public ImageSequenceHandler(ImageSequenceHandler ish) {
		this.images = new Vector<Vector<Image>>(ish.images);
		this.iFiles = new Vector<File>(ish.iFiles);
		this.iTracker = new Vector<ImageTracker>(ish.iTracker);
		this.timeStep = new Long(ish.timeStep);
		this.analysisName = new String(ish.analysisName);
		this.dataDirectory = new String(ish.dataDirectory);
		this.fileExtension = new String(ish.fileExtension);
		if (checkForExistingAnalysis(dataDirectory)) {
			// Analysis exists, so let's do some reading
			System.out.println("\n\n Analysis exists. Reading meta data...");
			readMetaData();
			populateMemberFieldsWithMetaData(this.timeStep);
		}
		else {
			// Looks like this is a new analysis
			initializeFileStructure();
			initializeIOStructure();
			outputMetaData();
		}
	}
	
	/**
	 * Null dataDirectory or analysisName and a non-positive timeStep
	 * fall back to the defaults.
	 * @param dataDirectory
	 * @param analysisName
	 * @param timeStep
	 */
	public ImageSequenceHandler(String dataDirectory, String analysisName,
			long timeStep) {
		this.timeStep = DEFAULT_TIME_STEP;
		this.analysisName = new String(DEFAULT_ANALYSIS_NAME);
		this.dataDirectory = new String(DEFAULT_DATA_DIRECTORY);
		this.fileExtension = new String(DEFAULT_FILE_EXTENSION);
		// Non-positive steps and null names keep the defaults set just above.
		if (timeStep>0) this.timeStep = timeStep;
		if (dataDirectory!=null) this.dataDirectory = dataDirectory;
		if (analysisName!=null) this.analysisName = analysisName;
		if (checkForExistingAnalysis(this.dataDirectory)) {
			// Analysis exists, so let's do some reading
			System.out.println("\n\n Analysis '"+analysisName+"' exists. Reading meta data...");
			readMetaData(); 
			populateMemberFieldsWithMetaData(timeStep);
		}
		else {
			// Looks like this is a new analysis
			initializeFileStructure();
			initializeIOStructure();
			outputMetaData();
		}
	}
	
	/**
	 * You must use this method to make new Image instances for the ISH.  
	 * The image returned will be given a file name derived from the file
	 * registered in the iFiles member data for its sequence ID.  It is NOT
	 * placed in the images Vector nor in the iTracker; use add(Image) for that.
	 * 
	 * Note that the time will be set on the new Image, but all other
	 * data members are left untouched.
	 * @param width
	 * @param height
	 * @param time
	 * @return
	 */
	public Image newImage(int width, int height, long time) {
		PersistentImage image = new PersistentImage(width,height);
		image.setTime(time);
		int id = getIDFromTime(time);
		// The file index is the sequence's current size. Two newImage calls for the same sequence
		// before an add() therefore get the same filename.
		String filename = getImageFilename(iFiles.get(id).getPath(), iTracker.get(id).size());
		ImageStatus is = new ImageStatus(filename);
		is.setTime(time);
		File imentity = is.getFile();	
		File idir = new File(imentity.getParent());
		// add() later compares the image's metafile with the path it recomputes from the same
		// sequence size. The image must be added before any other image joins that sequence.
		int extIndex = imentity.getName().indexOf("."+fileExtension);
		image.setFile(idir.getPath(), imentity.getName().substring(0,extIndex), fileExtension);
		return image;
	}
	
	/**
	 * You should use this method instead of the add of iTracker and the add of Image.
	 * This method will attempt to write image to image's PersistentImage's file mem data.
	 * If the write is successful, then the image will be registered into the ISH.
	 * @param image Image To Enter into ISH.  Will be attempted to be written by call to
	 * image.write(). The time of the ImageStatus will be set to image.getTime().
	 * @return the id associated with image.
	 */
	public int add(Image image) {
		int id = getIDFromTime(image.getTime());
		ImageStatus is = iTracker.get(id).status(image.getTime());
		if (is==null) {
		    // the ISH has not had this image in this directory before
		    String filename = getImageFilename(iFiles.get(id).getPath(), iTracker.get(id).size());
		    is = new ImageStatus(filename);
		    is.setTime(image.getTime());
		    File pfile = new File(((PersistentImage)image).getMetafile());
		    // This is thrown when the image was not made by newImage for this sequence, or when
		    // the sequence grew after it was made.
		    if (!pfile.equals(is.getFile())) throw new ImageSequenceHandlerInvalidAddImageException();
		    // Order matters. Nothing is registered unless write() succeeds, and iTracker and
		    // images get their entries together, the image at the index where the tracker put its
		    // status in time order, so one index addresses both. The metadata is written after the
		    // tracker change so the file lists the new status.
		    try {
				image.write();
				iTracker.get(id).add(is);
				outputMetaData();
				int index = 0;
				while (iTracker.get(id).get(index) != is) index++;
				images.get(id).add(index, image);
			} catch (IOException e) {
				System.err.println(" ERROR - Could not add image to sequence.");
				e.printStackTrace();
			}
		}
		else {
		    // this image has been activated before
		    System.out.println(" Image exists in current analysis. No action being taken.");
		}
		return id;
	}
	
	/**
	 * This method returns the Image held at sequence id and position index.
	 * The bands of the image are not guaranteed to be the bands first requested.
	 * @param id
	 * @param index
	 * @return
	 */
	public Image get(int id, int index) {
		// images and iTracker are parallel: index i of a sequence is the same image in both.
		return images.get(id).get(index);
	}

	/**
	 * Returns null if status not valid in 
	 * current analysis.
	 * @param status
	 * @return
	 */
	public Image get(ImageStatus status) {
		int id, index;
		for (id=0; id<iTracker.size(); id++) {
			for (index=0; index<iTracker.get(id).size(); index++) {
				// Linear search on the status's time, so a copy from get_iTracker() finds its image;
				// the first match in id-then-index order wins.
				if (status.getTime()==iTracker.get(id).get(index).getTime()) return get(id,index);
			}
		}
		return null; 
	}

	// CLONE CLONE CLONE *************************************************
	
	public Vector<ImageTracker> get_iTracker() {
		return Clone.get(iTracker, Vector.class);
	}

	
	// SET SET SET *******************************************************
	
	/**
	 * Writes image and turns on the given operation in its ImageStatus.
	 * If the image was never added to the ISH, it is added first.
	 * @param id expected sequence ID; the ID derived from the image's time is used.
	 * @param image Image to write
	 * @param operation the component of the ImageStatus that is turned on.
	 */
	public void set(int id, Image image, ImageStatus.Operation op) {
		// The ID derived from the image's time wins over the argument; a mismatch is only
		// reported.
		int tmpId = getIDFromTime(image.getTime());
		if (tmpId!=id) System.err.println("\n ERROR - Check your algorithm. I register a different ID for this image.");
		id = tmpId;
		int index;
		ImageStatus is = iTracker.get(id).status(image.getTime());
		if (is==null) { // seting the image before ever adding it to the ISH
			System.out.println(" Requested set(int,Image,ImageStatus.Operation)");
			add(image); 
			is = iTracker.get(id).status(image.getTime());
			is.set(op, true);
			outputMetaData();
		}
		else {
			// The loop locates the tracker position of this time. is is already known to be
			// non-null here, so a match is expected.
			for (index = 0; index<iTracker.get(id).size(); index++) { // already has the image
				if (image.getTime()==iTracker.get(id).get(index).getTime()) break;
			}
			if (index==iTracker.get(id).size()) {
				System.err.println("\n ERROR - Could not find image to set!");
			}
			else {
				try {
					image.write();
					is.set(op, true);
					outputMetaData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
	}

	/**
	 * Throws Exception if dataDirectory == directory
	 * @param directory
	 * @param overwrite
	 * @throws Exception
	 * @return
	 */
	public ImageSequenceHandler copy(String directory, boolean overwrite) throws Exception {
		File dd= new File(dataDirectory), dir= new File(directory);
		if (dd.equals(dir)) throw new Exception("Attempting to copy to same directory:\n   "+dir.getPath());
		// Returns null rather than throwing when an analysis exists in the target and overwrite is
		// false.
		if (checkForExistingAnalysis(directory)&&(!overwrite)) {
			System.err.println("Analysis exists in specified directory:\n   "+dir.getPath()+"\nWill not overwrite.");
			return null;
		}
		else {
			ImageSequenceHandler ish = new ImageSequenceHandler(directory, analysisName, timeStep);
			int i, indexer[][];
			// Images are re-added in time order, so numbering in the target follows time. Each
			// image's band files are copied to the path the target gives it.
			indexer = getOrder();
			for (i=0; i<indexer.length; i++) {
				PersistentImage source = (PersistentImage) get(indexer[i][0],indexer[i][1]);
				PersistentImage target = (PersistentImage) ish.newImage(source.numRows(), source.numCols(), source.getTime());
				File from = new File(source.getMetafile()), to = new File(target.getMetafile());
				String fromRoot = from.getName().substring(0, from.getName().lastIndexOf('.'));
				String toRoot = to.getName().substring(0, to.getName().lastIndexOf('.'));
				for (int b=0; b<source.numBands(); b++) {
					String band = "_" + source.getBand(b).toLowerCase() + "." + fileExtension;
					File_bu.copy(new File(from.getParent(), fromRoot + band), new File(to.getParent(), toRoot + band));
				}
				PersistentImage copy = new PersistentImage(source);
				copy.setDirectory(to.getParent(), toRoot, fileExtension);
				int id = ish.add(copy);
				// The image's flags come along, so a calibrated analysis stays calibrated in its copy.
				ImageStatus sourceStatus = iTracker.get(indexer[i][0]).get(indexer[i][1]), copyStatus = ish.iTracker.get(id).status(copy.getTime());
				for (ImageStatus.Operation op : ImageStatus.Operation.values()) copyStatus.set(op, sourceStatus.get(op));
			}
			ish.outputMetaData();
			return ish;
		}
	}

	/**
	 * Number of images within each sequence 
	 * @return
	 */
	public int[] getBounds() {
		int i; int bounds[] = new int[iTracker.size()];
		for (i=0; i<iTracker.size(); i++) {
			bounds[i] = iTracker.get(i).size();
		}
		return bounds;
	}
	
	/**
	 * This method queries the time of every image registered in the
	 * iTracker of the ISH.  The indexer is made up of vectors. 
	 * Each row is a vector that contains column 1 = id, column 2 = 
	 * index. The rows are sorted by the time of the image.  In fact,
	 * the method to sort the time vector is the method to sort the
	 * indexer array: the time is added as an extra column to the
	 * working array and dropped from the output; the rest of each row
	 * is shifted as the time array is sorted. 
	 * @return
	 */
	public int[][] getOrder() {
		int total = totalSize(), i, j, ind;
		int[] bounds = getBounds();
		long[][] indexer = new long[total][3];
		int[][] indI = new int[total][2];
		long[] coord = new long[3];
		ind=0;
		for (i=0; i<bounds.length; i++) {
			for (j=0; j<bounds[i]; j++) { 
				indexer[ind][0] = iTracker.get(i).get(j).getTime();
				indexer[ind][1] = i;
				indexer[ind++][2] = j;
			}
		}
		// sorting indexer by time (insertion sort)
		for( i=1; i<total; i++ ) {
			coord[0] = indexer[i][0];
			coord[1] = indexer[i][1];
			coord[2] = indexer[i][2];
			for( j=i; j>0&&indexer[j-1][0]>coord[0]; j-- ) {
				indexer[j][0] = indexer[j-1][0];
				indexer[j][1] = indexer[j-1][1];
				indexer[j][2] = indexer[j-1][2];
			}
			indexer[j][0] = coord[0];
			indexer[j][1] = coord[1];
			indexer[j][2] = coord[2];
		}
		// dropping the time column from the output
		for (i=0; i<total; i++) {
			indI[i][0] = (int)indexer[i][1];
			indI[i][1] = (int)indexer[i][2];
		}
		return indI;
	}
	
	/**
	 * This method will return a time sorted indexer array of all images
	 * that contain the Band 'band'.  This will not modify iTracker.
	 * @param band
	 * @return
	 */
	public int[][] getOrder(String band) {
		int trueTotal=0, total = totalSize(), i, j, ind;
		int[] bounds = getBounds();
		long[][] indexer = new long[total][3];
		int[][] indI;
		long[] coord;
		ind=0;
		for (i=0; i<bounds.length; i++) {
			for (j=0; j<bounds[i]; j++) {
				if (get(i,j).hasBand(band)) {
					indexer[ind][0] = iTracker.get(i).get(j).getTime();
					indexer[ind][1] = i;
					indexer[ind++][2] = j;	
				}
			}
		}
		// Only the first ind rows were filled, so sorting and output are limited to trueTotal
		// rows.
		coord = new long[3]; trueTotal = ind; indI = new int[trueTotal][2];
		// sorting indexer by time (insertion sort)
		for( i=1; i<trueTotal; i++ ) {
			coord[0] = indexer[i][0];
			coord[1] = indexer[i][1];
			coord[2] = indexer[i][2];
			for( j=i; j>0&&indexer[j-1][0]>coord[0]; j-- ) {
				indexer[j][0] = indexer[j-1][0];
				indexer[j][1] = indexer[j-1][1];
				indexer[j][2] = indexer[j-1][2];
			}
			indexer[j][0] = coord[0];
			indexer[j][1] = coord[1];
			indexer[j][2] = coord[2];
		}
		// dropping the time column from the output
		for (i=0; i<trueTotal; i++) {
			indI[i][0] = (int)indexer[i][1];
			indI[i][1] = (int)indexer[i][2];
		}
		return indI;
	}
	
	/**
	 * Each row of the indexer contains column 1 = id, column 2 = index.
	 * The rows are sorted by the time of the image.  Only images within
	 * the ImageSequenceHandler whose time matches one of the frames are
	 * collected.  The indexer always has frames.size() rows; unfilled
	 * rows hold zeros.
	 */
	public int[][] getOrder(Vector<AreaStudySingleFrame> frames) {
		int i, j, ind;
		int[] bounds = getBounds();
		long[][] indexer = new long[frames.size()][3];
		int[][] indI;
		long[] coord;
		ind=0;
		for (i=0; i<bounds.length; i++) {
			for (j=0; j<bounds[i]; j++) { 
				boolean desired = false;
				for (int k=0; k<frames.size(); k++) {
					if (frames.get(k).getTime().longValue() == iTracker.get(i).get(j).getTime() ) {
						desired = true;
						break;
					}
				}
				if (desired) {
					indexer[ind][0] = iTracker.get(i).get(j).getTime();
					indexer[ind][1] = i;
					indexer[ind++][2] = j;	
				}
			}
		}
		// Unfilled rows have time 0. With positive image times they sort ahead of the matched rows
		// and come out as {0,0} at the start of the result.
		coord = new long[3]; indI = new int[frames.size()][2];
		// sorting indexer by time (insertion sort)
		for( i=1; i<indexer.length; i++ ) {
			coord[0] = indexer[i][0];
			coord[1] = indexer[i][1];
			coord[2] = indexer[i][2];
			for( j=i; j>0&&indexer[j-1][0]>coord[0]; j-- ) {
				indexer[j][0] = indexer[j-1][0];
				indexer[j][1] = indexer[j-1][1];
				indexer[j][2] = indexer[j-1][2];
			}
			indexer[j][0] = coord[0];
			indexer[j][1] = coord[1];
			indexer[j][2] = coord[2];
		}
		// dropping the time column from the output
		for (i=0; i<indexer.length; i++) {
			indI[i][0] = (int)indexer[i][1];
			indI[i][1] = (int)indexer[i][2];
		}
		return indI;
	}

	/**
	 * Number of image sequences.
	 * @return
	 */
	public int size() {
		return iFiles.size();
	}
	
	/**
	 * Number of images in the sequence id.
	 * @param id
	 * @return
	 */
	public int size(int id) {
		return iTracker.get(id).size();
	}
	
	/**
	 * Returns sum of size of each image sequence.
	 * @return
	 */
	public int totalSize() {
		int[] bounds = getBounds();
		int sum = 0;
		for (int i=0; i<bounds.length; i++) sum += bounds[i];
		return sum;
	}
	
	/**
	 * Does ImageStatus exist for image? 
	 * (Query time, no time set. Does not put ISH into updated state)
	 * @param image
	 * @return 
	 */
	public boolean exists(Image image) {
		// Lookup only; the tracker and the files are not changed.
		int id = getIDFromTime(image.getTime());
		if (iTracker.get(id).status(image.getTime())==null) return false;
		else return true;
	}

	// PRIVATE METHODS ****************************************************************

	/**
     * Initializes iFiles with one file per time step of the day
     * (analysisName_hhmmss.extension).  It will append the current 
     * dataDirectory to the beginning of the filename.
     */
	private void initializeFileStructure() {
		Long tmpLong;
		// One file per bin, named by the bin's start time. A one-hour step gives 24 files,
		// solar_000000 to solar_230000. A 7-hour step gives starts 0, 7, 14 and 21 h, so the last
		// bin is only 3 hours long.
		for (tmpLong = new Long(0); tmpLong < Constant.Time.MILLIS_PER_DAY; 
				tmpLong = tmpLong+timeStep) {
			StringBuffer tmpSB = new StringBuffer(dataDirectory+"/");
			tmpSB.append(analysisName + "_");
			long hours = tmpLong/Constant.Time.MILLIS_PER_HOUR;
			tmpSB.append(new Formatter().format("%02d", hours).toString());
			long remainder = tmpLong % Constant.Time.MILLIS_PER_HOUR;

			long minutes = remainder/Constant.Time.MILLIS_PER_MINUTE;
			tmpSB.append(new Formatter().format("%02d", minutes).toString());
			remainder = remainder % Constant.Time.MILLIS_PER_MINUTE;

			long seconds = remainder/Constant.Time.MILLIS_PER_SECOND;
			tmpSB.append(new Formatter().format("%02d", seconds).toString());
			tmpSB.append("."+fileExtension);
			iFiles.add(new File(tmpSB.toString()));
		}
	}
	
	/**
	 * Initializing iTracker and images.
	 */
	private void initializeIOStructure() {
		for (int i = 0; i < iFiles.size(); i++) {
			iTracker.add(new ImageTracker());
			images.add(new Vector<Image>());
		}
	}
	
	/**
     * This method is used to get the index of the image file
     * in the vector iFiles.  The time of day is taken in UTC.
     * 
     * @param imageTime the time of the image
     * @return the index of the file on success, -1 if no file
     *         found.
     */
	protected int getIDFromTime(long imageTime) {
		StringBuffer sB = new StringBuffer(dataDirectory + "/" + analysisName + "_");
		Calendar cU = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		Formatter form = new Formatter();
		cU.setTimeInMillis(imageTime);
		Long imageMilliSecsOfDay = new Long(cU.get(Calendar.HOUR_OF_DAY) * Constant.Time.MILLIS_PER_HOUR) 
		+ new Long(cU.get(Calendar.MINUTE) * Constant.Time.MILLIS_PER_MINUTE) 
		+ new Long(cU.get(Calendar.SECOND) * Constant.Time.MILLIS_PER_SECOND) 
		+ new Long(cU.get(Calendar.MILLISECOND));
		// Bin start in ms of the UTC day, rounded down to a multiple of timeStep. With a one-hour
		// step, 13:47:05.250 UTC is 49625250 ms, giving key 46800000 and the name
		// solar_130000.dat.
		Long key = (imageMilliSecsOfDay / timeStep) * timeStep;
		form.format("%02d", key / Constant.Time.MILLIS_PER_HOUR);
		key = key % Constant.Time.MILLIS_PER_HOUR;
		form.format("%02d", key / Constant.Time.MILLIS_PER_MINUTE);
		key = key % Constant.Time.MILLIS_PER_MINUTE;
		form.format("%02d", key / Constant.Time.MILLIS_PER_SECOND);
		sB.append(form.toString());
		sB.append("." + fileExtension);		
		File indexer = new File(sB.toString());	
		int matchFound = -1;
		File potentialMatch = null;
		// Matching is by exact path string, so dataDirectory, analysisName and fileExtension must
		// be the values the iFiles names were built from. With no match the result is -1, which
		// callers pass straight to Vector.get.
		for (int i = 0; i < iFiles.size(); i++) {
			potentialMatch = iFiles.get(i);
			if (indexer.getPath().equals( potentialMatch.getPath())                                  ) {
				matchFound = i;
				return matchFound;
			}
		}
		System.err.println("\n Could not find filename of Image (ImageSequenceHandler)");
		return matchFound;
	}
	
	/**
	 * Checks if the meta data file of this analysis already exists in
	 * dataDirectory.  Creates the directory structure if dataDirectory
	 * is not a directory.
	 * @return 
	 */
    private boolean checkForExistingAnalysis(String dataDirectory) {
    	File fileExistOverall = new File(dataDirectory);
    	// This has side effects: a missing data directory is created together with Background and
    	// Analysis, even when this is only a check.
    	if (!fileExistOverall.isDirectory()) {
    		fileExistOverall.mkdir();
    		File tmpFile = new File(fileExistOverall.getPath() + "/Background");
    		tmpFile.mkdir();
    		tmpFile = new File(fileExistOverall.getPath() + "/Analysis");
    		tmpFile.mkdir();
    	}
    	File[] arrayOfFiles = fileExistOverall.listFiles();
    	// Only the meta data file name decides whether an analysis exists; image files alone do
    	// not count.
    	String fileName = new String(analysisName + "." + fileExtension);
    	for (int i=0;i<arrayOfFiles.length; i++) {
    		if (arrayOfFiles[i].getName().equals(fileName)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * This will take a file path with extension and append to the file
     * name "_number", where the zeroPadding formatted number is index. 
     * For the time being the zeroPadding will always be 7 digits.  This will
     * allow for 9.9999999e6 images per sequence of images, or, at 
     * one image per second, ≈ 115 days.
     * @param filePath
     * @param index index of image in sequence
     * @return parameter 'filePath' with modifications
     */
    private String getImageFilename(String filePath, int index) {
    	// The name is cut at the first occurrence of "."+fileExtension, so the extension must
    	// appear in filePath. For example, .../solar_130000.dat with index 5 becomes
    	// .../solar_130000_0000005.dat.
    	int posOfPeriod = filePath.indexOf("." + fileExtension);
    	StringBuffer filenameSB = new StringBuffer(filePath.substring(0, posOfPeriod));
    	filenameSB.append("_"+new Formatter().format("%07d", index ).toString());
    	filenameSB.append("." + fileExtension);
    	return filenameSB.toString();
    }
    
    /**
     * Populates and writes the meta data file when data members are altered.
     */
    private void outputMetaData() {
    	populateMetaData();
    	writeMetaData();
    }
    
    /**
     * Sets meta data variables to current data member values.
     */
    private void populateMetaData() {
    	meta = new MetaData();
    	// meta holds the same Vector instances as this handler, so it always reflects the live
    	// state when written.
    	meta.iFiles = iFiles; meta.iTracker = iTracker; meta.timeStep = timeStep;
    	meta.analysisName = analysisName; meta.dataDirectory = dataDirectory;
    	meta.fileExtension = fileExtension;
    }
    
    /**
     * Writes meta data to file, retrying on failure.
     */
    private void writeMetaData() {
    	String pathOfMetaData = new String(dataDirectory+"/"+analysisName+"."+fileExtension);
    	File metaDataFile = new File(pathOfMetaData);
    	// The old file is removed first, so a failed write leaves no meta data file.
    	if (metaDataFile.exists()) {
    		metaDataFile.delete();
    	}
    	DataOutputStream dos = null;
    	try {
    		dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(metaDataFile)));
    		meta.write(dos);
    		dos.flush();
    		dos.close();
    	}
    	catch (Exception e) {
    		boolean success = false;
    		// After a failure, the write is attempted again up to three times, 500 ms apart. Each
    		// attempt rewrites the whole file.
    		for (int i=0; i<3; i++) {
    			try {
    				dos.close();
    			}
    			catch (Exception f) {}
    			try {
    				Thread.currentThread().sleep(500);
    				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(metaDataFile)));
    				meta.write(dos);
    				dos.flush();
    				dos.close();
    				success = true;
    			}
    			catch (Throwable t) {}
    		}
    		if (!success) {
    			e.printStackTrace();
    			System.err.println("\n ERROR - Could not write meta data");
    		}
    	}
    	// Guarded because dos is null if opening the stream failed, and it may already be closed.
    	try {
			dos.close();
		} catch (Exception e) {}
    }
    
    /**
     * Reads the meta data file into the meta data object.
     */
    private void readMetaData() {
    	String pathOfMetaData = new String(dataDirectory+"/"+analysisName+"."+fileExtension);
    	File metaDataFile = new File(pathOfMetaData);
    	try {
			// If reading fails, meta remains the fresh or partly filled MetaData, and
			// populateMemberFieldsWithMetaData still runs on it.
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(metaDataFile)));
			meta = new MetaData();
			meta.read(dis);
			dis.close();
		} catch (Exception e) {
			Print.println(e, System.err);
			e.printStackTrace();
			System.err.println("\n ERROR - Problem reading meta data");
		}
    }
    
    /**
     * Populates member data with values gleaned from
     * meta data.
     */
    private void populateMemberFieldsWithMetaData(long timeStepParam) {
    	// iFiles and iTracker become the very objects read from the meta data.
    	iFiles = meta.iFiles;  iTracker = meta.iTracker;
    	timeStep = meta.timeStep; analysisName = meta.analysisName;
    	fileExtension = meta.fileExtension;
    	if (timeStepParam!=timeStep) {
    		System.err.println("\n ERROR - This analysis has a name conflict");
    		System.err.println("\n         The name was previously used but the time step was different.");
    		System.err.println("\n         NOT USING NEW TIME STEP. PLEASE CHANGE NAME.");
    	}
    	if (!dataDirectory.equals(meta.dataDirectory)) { 
    		// the analysis was moved: rebase the stored paths onto the current directory
    		String oldPath = meta.dataDirectory, newPath=dataDirectory;
    		// Backslashes are normalised to '/' on both sides, so paths stored with either
    		// separator can match.
    		oldPath = oldPath.replace('\\', '/'); newPath = newPath.replace('\\', '/');
    		int i, j;
    		for (i=0; i<iFiles.size(); i++) {
    			String filePath = iFiles.get(i).getPath().replace('\\', '/');
    			// replaceFirst treats oldPath as a regular expression, so characters such as '.'
    			// or '(' in the old directory name act as regex syntax. For example, stored dir
    			// C:\old\DataBuffer and new dir nd turn C:/old/DataBuffer/solar_130000.dat into
    			// nd/solar_130000.dat.
    			File file = new File(filePath.replaceFirst(oldPath, newPath));
    			iFiles.set(i,file);
    		}
    		for (i=0; i<iTracker.size(); i++) {
    			for (j=0; j<iTracker.get(i).size(); j++) {
    				String filePath = iTracker.get(i).get(j).getFile().getPath().replace('\\','/');
    				File file = new File(filePath.replaceFirst(oldPath,newPath));
    				iTracker.get(i).get(j).setFile(file);
    			}
    		}
    	} 
    	else dataDirectory = meta.dataDirectory;
    	getImages();
    }
    
    /**
     * Reads in all of the images registered in the iTracker.
     * This method populates images properly.
     * @see {@link #getImageFilename(String, int)}
     */
    private void getImages() {
    	int i;
    	// One new image vector per sequence, matching initializeIOStructure for a new analysis; a
    	// copied handler shares none of the source's vectors.
    	images = new Vector<Vector<Image>>();
    	for (i=0; i<iFiles.size(); i++) images.add(new Vector<Image>());
    	boolean someBandWasDeleted = false;
    	ImageStatus is;
    	// Images are read in time order and appended. Each tracker is in time order too, so an
    	// image lands at its tracker index; one that can't be read holds its place as null.
    	int[][] indI = getOrder();
    	for (i=0; i<indI.length; i++) {
    		int id = indI[i][0]; int index = indI[i][1];
    		try {
				images.get(id).add(PersistentImage.read(iTracker.get(id).get(index).getFile()));
				// if there are deleted bands, their respective information is turned off in the iTracker
				if ((((PersistentImage)images.get(id).lastElement()).hasDeletedBands())) {
					is = iTracker.get(id).get(index);
					// An operation is switched off when it names a PerezModel.ImageComponent, is
					// marked on, and its band is no longer in the image read back.
					for (ImageStatus.Operation op : ImageStatus.Operation.values()) {
						if ((PerezModel.ImageComponent.get(op.toString())!=null)&&(is.get(op)&&(!images.get(id).lastElement().hasBand(op.toString())))) {
							is.set(op,false);
							someBandWasDeleted=true;
						}
					}
				}
			} catch (IOException e) { e.printStackTrace(); images.get(id).add(null); }
    	}
    	if (someBandWasDeleted) System.out.println(" Information has been deleted from the iTracker!!");
    }
    
    public class ImageSequenceHandlerInvalidAddImageException extends RuntimeException {
    	private static final long serialVersionUID = 1L;
    	public ImageSequenceHandlerInvalidAddImageException() { super(); }
    	public ImageSequenceHandlerInvalidAddImageException(String s) { super(s); }
    }
    
}
