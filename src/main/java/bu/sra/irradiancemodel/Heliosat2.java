/*
 * Turns a sequence of GOES satellite images into per-pixel cloud index and global horizontal
 * irradiance through staged passes: calibrate, normalize_I, cloudIndex, clearSkyGlobalIrradiance
 * and globalHorizontalIrradiance, with add running the first two stages for one image. The
 * constructor first runs configuration, which loads the GOES orbit model, DEM metadata, Linke
 * turbidity database, landmark navigation and raw data directories, then builds the
 * ImageSequenceHandler and two AlbedoMaps. Each stage reads images from data, adds bands named by
 * ImageComponent, and writes them back with data.set under an ImageStatus.Operation flag. Later
 * stages test those flags, so the stages must run in that order: cloud index and clear sky need
 * primary normalization, and GHI needs both of them. goes11, elObj, linkeTurbidity and the two
 * dynamic-range maps are shared state across all images.
 */
package bu.sra.irradiancemodel;

import bu.image.Image;
import bu.io.File_bu;
import bu.science.astronomy.Earth;
import bu.science.astronomy.SatelliteNavigation;
import bu.science.atmospheric.Atmosphere;
import bu.science.geography.dem.Elevation;
import bu.science.instrument.noaa.GOES_11;
import bu.science.solar.SolarPosition;
import bu.science.solar.SolarPositionAlgorithm;
import bu.sra.file.areastudy.AreaStudySingleFrame;
import bu.util.Constant;
import bu.util.Print;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Vector;

public class Heliosat2 {

	//-------------------
	// PERSISTENT VALUES
	//-------------------
	private static final String CONFIG_FILE = 								"perez.cfg";
	private static final String DATA_ANALYSIS_NAME = 						"SUNY_Model_Data";
	private static final String BACKGROUND_ANALYSIS_NAME = 					"PerezBackground";
	/**
	 * The lower map is built with 40 and true and the upper map with 4 and false; getCloudIndex
	 * takes its per-pixel lower and upper bounds from these two maps.
	 */
	private static final int ALBEDOMAP_NUM_LOWER_PIXELS = 					40;
	private static final int ALBEDOMAP_NUM_UPPER_PIXELS = 					4;			
	/**
	 * One hour in milliseconds, handed to ImageSequenceHandler by the constructor and again by
	 * setName.
	 */
	private static final long TIME_STEP_FOR_ANALYSIS = Constant.Time.MILLIS_PER_HOUR;
	/**
	 * normalizeImage never takes the cosine divisor past 70 degrees, so the divisor stays at or
	 * above cos 70° ≈ 0.342 and the zenith step multiplies a pixel by at most about 2.92.
	 */
	private static final double ZENITH_ANGLE_MAX =							70;		//degrees
	/**
	 * Solar elevation is clamped to [1.5, 65] degrees in both gradation-factor formulas, which
	 * keeps elevation^-0.26 finite; at the 1.5 floor the factor is about 2.07.
	 */
	private static final double ELEVATION_ANGLE_MIN = 						1.5;		//degrees
	private static final double ELEVATION_ANGLE_MAX = 						65;			//degrees
	/**
	 * backscatterCorrection adds its boost only when the sun-satellite angle is at or below 50
	 * degrees; above that it returns 1.
	 */
	private static final double SUN_SATELLITE_ANGLE_MAX = 					50;			//degrees
	private static final double MIN_AIRMASS_ALTITUDE = 						10;
	/**
	 * getCloudIndex clamps every cloud index into [0, 1] and counts how many pixels needed
	 * clamping.
	 */
	private static final double CLOUD_INDEX_MIN = 							0;			
	private static final double CLOUD_INDEX_MAX = 							1;			
	
	//-------------------
	// ANALYSIS COMPONENTS
	//-------------------
	// -- INITIALIZATION FILES
	private String dataDirectory;
	
	// -- IMAGE DATA
	private String data_AnalysisName;
	private String background_AnalysisName;
	
	// -- ORBIT AND DEM DATA
	private String goesOrbitDirectory;
	/**
	 * Resolved path of the DEM metadata; elObj is built from it on the first normalizeImage call.
	 */
	private String elevationMetaData;
	
	/**
	 * Resolved navigation file path, read once into landmarkCorrection during configuration.
	 */
	private String landmarkCorrectionNavFile;
	
	// -- DEBUGGING	
	private static PerezDebug debug_code = PerezDebug.DEBUG_OFF;
	
	/**
	 * Holds every image with its ImageStatus flags; stages read with get(x, y) and write with
	 * set(trackerID, image, operation), and the flag recorded by set is what later stages check
	 * before running.
	 */
	public ImageSequenceHandler data;
	/**
	 * Filled by cloudIndex with fully corrected values; its tracker's oldest time also sets the
	 * sliding window in getDRangeTimeWindow.
	 */
	public AlbedoMap dynamicRange_lower;
	/**
	 * Filled by cloudIndex with secondary-normalized values only, without the three corrections.
	 */
	public AlbedoMap dynamicRange_upper;
	/**
	 * Created in configuration; normalizeImage moves it to each image's time before asking for
	 * sun-satellite angles.
	 */
	public GOES_11 goes11;
	public SatelliteNavigation landmarkCorrection;
	/**
	 * Stays null until the first normalizeImage call, then is built once and reused for every
	 * later image.
	 */
	public Elevation elObj;
	
	
	/**
	 * Loaded in configuration and queried once per pixel by getClearSkyGlobalIrradianceNew.
	 */
	Atmosphere.LinkeTurbidity linkeTurbidity;
	
	public long timeStepForAnalysis;
	/**
	 * The constructor starts this empty; setStudy replaces the reference as a whole.
	 */
	public Vector<AreaStudySingleFrame> study;
	/**
	 * Remains null if the configuration file cannot be opened; each key lookup in configuration
	 * then throws inside its own try block and is only printed.
	 */
	public Configuration cfg;
	
	//--------------
	// Enumerations
	//--------------
	
	/* ************************************************************************
		Description:  
			These values refer to the specific components of the image.
	************************************************************************ */
	public enum ImageComponent {
		
		/**
		 * Each string is the band name passed to Image.get, add and hasBand, so changing a string
		 * changes which stored band is found.
		 */
		LONGITUDE("LONGITUDE"),
		LATITUDE("LATITUDE"),
		ALTITUDE("ALTITUDE"),
		ZENITH("ZENITH"),
		AZIMUTH("AZIMUTH"),
		EARTHSUNRADIUS("EARTHSUNRADIUS"),
		AIRMASS("AIRMASS"),
		SUN_SATELLITE_ANGLE("SUN_SATELLITE_ANGLE"),
		INTENSITY("INTENSITY"),
		
		PRIMARY_NORMALIZATION("PRIMARY_NORMALIZATION"),
		SECONDARY_NORMALIZATION("SECONDARY_NORMALIZATION"),
		ZENITHNOON("ZENITHNOON"),
		CLOUD_INDEX("CLOUD_INDEX"),
		CLOUD_INDEX_LOWER_BOUND("CLOUD_INDEX_LOWER_BOUND"),
		CLOUD_INDEX_UPPER_BOUND("CLOUD_INDEX_UPPER_BOUND"),
		
		SECONDARY_AIRMASS_CORRECTION("SECONDARY_AIRMASS_CORRECTION"),
		SUN_SATELLITE_ANGLE_CORRECTION("SUN_SATELLITE_ANGLE_CORRECTION"),
		SMALL_TREND_CORRECTION("SMALL_TREND_CORRECTION"),
		
		CLEAR_SKY_INDEX("CLEAR_SKY_INDEX"),
		IRRADIANCE_CLEAR_SKY("IRRADIANCE_CLEAR_SKY"),
		IRRADIANCE_GLOBAL_HORIZONTAL("IRRADIANCE_GLOBAL_HORIZONTAL");
		
		private final String component;
		
		ImageComponent( String component ) {
			this.component = component;
		}
		
		/**
		 * Linear scan over the band strings; returns null when none matches, and a null st throws
		 * NullPointerException at st.equals.
		 */
		public static ImageComponent get(String st) {
			for( ImageComponent comp: ImageComponent.values() ) {
				if( st.equals(comp.component) )
					return comp;
			}
			
			return null;
		}
		
		/**
		 * Matches on declaration position, so LONGITUDE is 0 and IRRADIANCE_GLOBAL_HORIZONTAL is
		 * 20; any other ord gives null, and inserting a constant shifts every ordinal after it.
		 */
		public static ImageComponent get(int ord) {
			for( ImageComponent comp: ImageComponent.values() ) {
				if( comp.ordinal() == ord ) 
					return comp;
			}
			
			return null;
		}
		
		/**
		 * Returns the band string, which is how every band lookup in this class names its data.
		 */
		public String toString() { return component; }
		
	}
		
	
	/* ************************************************************************
		Description:
 			Types of debugging for Perez Model.
	************************************************************************ */
 	public enum PerezDebug {
 		/**
 		 * DEBUG_OFF is the value debug_code starts with.
 		 */
 		DEBUG_OFF("DEBUG_OFF"),
 		LONGITUDE("LONGITUDE"),
 		LATITUDE("LATITUDE"),
 		ALTITUDE("ALTITUDE"),
 		TIME("TIME"),
 		INTENSITY("INTENSITY"),
 		INTENSITY_UNNORMALIZED("INTENSITY_UNNORMALIZED"),
 		ZENITH("ZENITH"),
 		AZIMUTH("AZIMUTH"),
 		EARTHSUNRADIUS("EARTHSUNRADIUS"),
 		AIRMASS("AIRMASS");
 		
 		private final String debugStr;
 		
 		PerezDebug( String debugStr ) {
 			this.debugStr = debugStr;
 		}
 		
 		/**
 		 * Returns null for unknown text; setDebug(String) stores that null unchanged.
 		 */
 		public static PerezDebug getEnum( String st ) {
 			for( PerezDebug debug: PerezDebug.values() ) 
 				if( st.equals( debug.debugStr ) ) 
 					return debug;
 			
 			return null;
 		}
 	}
 	
 	/* ************************************************************************
		Description:  
			These values specify the different data set names for image analysis.
	************************************************************************ */
 	public enum ImageDataSet {
 		RAW_DATA("RAW_DATA"),
 		NORMALIZE_I("NORMALIZE_I"),
 		CLOUD_INDEX("CLOUD_INDEX"),
 		GHI("GHI");
 		
 		private final String imDataSetStr;
 		
 		ImageDataSet( String imDataSetStr ) {
 			this.imDataSetStr = imDataSetStr;
 		}
 		
 		public static ImageDataSet getEnum( String st ) {
 			for( ImageDataSet set: ImageDataSet.values() )
 				if( st.equals( set.imDataSetStr ) )
 					return set;
 			
 			return null;
 		}
 		
 	}
 	
 	//*************************************************************************
 	// Constructors 
 	//*************************************************************************
 	public Heliosat2(String dataDirectory, String analysisName) {
		// configuration runs first and does not use dataDirectory, so it can come before the
		// fields below are assigned.
		System.out.println("\n Initializing Perez Model ...");
		
		// Read configuration file and initialize GOES data and access to Linke Turbidity
		configuration();
		
		// Directory where analysis will be placed
		this.dataDirectory = dataDirectory;
		
		// Data Source and Background Name :
		data_AnalysisName = analysisName;
		// The background name always comes from BACKGROUND_ANALYSIS_NAME, not from the caller.
		background_AnalysisName = BACKGROUND_ANALYSIS_NAME;
		
		timeStepForAnalysis = TIME_STEP_FOR_ANALYSIS;
		
		study = new Vector<AreaStudySingleFrame>();
		
		// dataDirectory and timeStepForAnalysis must already be set here, because this handler and
		// both AlbedoMaps are built from them.
		data = new ImageSequenceHandler(dataDirectory, data_AnalysisName, timeStepForAnalysis);
		
		dynamicRange_lower = new AlbedoMap(dataDirectory, ALBEDOMAP_NUM_LOWER_PIXELS, true);
		dynamicRange_upper = new AlbedoMap(dataDirectory, ALBEDOMAP_NUM_UPPER_PIXELS, false);
 	}
 	
 	public void add(Image image, String data_Directory, String timingFile) {
		Print.println(" Adding new Image  [" + Time.unixToTime(image.getTime() / 1000) + "]:");
		
		Print.println(" Checking for image in data set...");
		// The tracker group is found from the image time; a null status means the image is not yet
		// in the set, so it is added and the status fetched again so the flag checks below have an
		// object.
		int dataTrackerID = data.getIDFromTime(image.getTime());
		ImageStatus status = data.iTracker.get( dataTrackerID ).status(image.getTime());
		if(status == null) {
			data.add(image);
			status = data.iTracker.get( dataTrackerID ).status(image.getTime());
			Print.println("adding.");
		}
		else {
			Print.println("found.");
		}
		
		//-----------------
		//Image Calibration
		//-----------------
		Print.print(" Calibrating...");
		// Calibration runs only when its flag is unset; the calibrated image is stored under
		// CALIBRATION and then passed to normalization.
		if( !status.get(ImageStatus.Operation.CALIBRATION) ) {
			image = ImageCalibration.calImage(image, data_Directory, timingFile);
			data.set(dataTrackerID, image, ImageStatus.Operation.CALIBRATION);
			Print.println("complete");
		}
		else {
			Print.println("image previously calibrated");
		}
		
		
		//-----------------
		//Primary normalization (I)
		//-----------------
		System.out.print(" Primary normalization - Progress:");
		
		if( !status.get(ImageStatus.Operation.PRIMARY_NORMALIZATION) ) {
			// normalizeImage adds the solar-geometry bands to this image object and returns the
			// same object, which is then stored under PRIMARY_NORMALIZATION.
			image = normalizeImage(image);
			data.set(dataTrackerID, image, ImageStatus.Operation.PRIMARY_NORMALIZATION);
		}
		else {
			Print.println("...normalization already exists. Moving to next step.");
		}
		
		
		//-----------------
		//Adding image to dynamic range
		//-----------------
		Print.println(" Attempting to add image to dynamic range");
 	}
 	
 	public void copy(String destDirectory, boolean addAlbedoAndIntensity) throws Exception {
		File origDir = new File(dataDirectory);
		File destDir = new File(destDirectory);

		// File.equals compares the two paths as given; on a match an Exception is thrown before
		// anything is copied.
		if(origDir.equals(destDir)) {
			throw new Exception("Attempting to copy to same directory:\n   " + destDir.getPath());
		}

		data.copy(destDirectory, addAlbedoAndIntensity);
	}
 	
 	public void calibrate(String data_Directory, String timingFile) {
 		System.out.println("Attempting to calibrate images!");
 		
 		//Bookkeeping
 		int imCount = 0;
 		// totalImages is only used in the progress text; the loops walk tracker groups (x) and the
 		// entries within each group (y).
 		int totalImages = data.getOrder().length;
 		
		//Looping through the sequence handler
		for(int x = 0; x < data.iTracker.size(); x++) {
			for(int y = 0; y < data.iTracker.get(x).size(); y++) {
				imCount++;
				Print.print(" Calibrating  [" + imCount + " of " + totalImages + "]...");
				
				// Entries already flagged as calibrated are skipped, so a rerun only calibrates
				// the rest.
				if( data.iTracker.get(x).get(y).get(ImageStatus.Operation.CALIBRATION) ) {
					Print.println("image previously calibrated");
				}
				else {
					Image im = null;
					im = data.get(x, y);
					im = ImageCalibration.calImage(im, data_Directory, timingFile);
					// The result is written back under group index x with the CALIBRATION flag.
					data.set(x, im, ImageStatus.Operation.CALIBRATION);
					Print.println("complete");
				}
			}
		} 
	}
 	
 	public void normalize_I() {
		System.out.println(" Performing primary normalization to raw data.");
		
		//Bookkeeping
		int imCount = 0;
		int totalImages = data.getOrder().length;
		
		//Looping through the sequence handler
		for(int x = 0; x < data.iTracker.size(); x++) {
			for(int y = 0; y < data.iTracker.get(x).size(); y++) {
				imCount++;
				Print.print(" Primary normalization [" + imCount + " of " + totalImages + "]");
				
	 			// The tracker ID is derived again from the entry's time rather than taken from x,
	 			// and the status is read from that group.
	 			int dataTrackerID = data.getIDFromTime(data.iTracker.get(x).get(y).getTime());
	 			ImageStatus status = data.iTracker.get( dataTrackerID ).status(data.iTracker.get(x).get(y).getTime());
	 			
	 			if( status == null ) 
	 				System.out.println("\n ERROR - Image status non existent. Debug Required....");
	 			
	 			// A missing status still leads to normalization after the error message; only a
	 			// set PRIMARY_NORMALIZATION flag causes a skip.
	 			if( status == null || !status.get(ImageStatus.Operation.PRIMARY_NORMALIZATION) ) {
	 				Image im = null;
					im = data.get(x, y);
					im = normalizeImage(im);
					data.set(dataTrackerID, im, ImageStatus.Operation.PRIMARY_NORMALIZATION);
					Print.println("complete");
	 			}
				else {
					Print.println("normalization already exists...skipping");
				}
			}
		}
	}
 	
 	public void cloudIndex() {
		System.out.println(" Dynamic Background Formation and Cloud Index Computation.");
		
		//Bookkeeping
		int[][] order = data.getOrder();
		int images_Added = 0;
		int cloudIndex_Computed = 0;
		
		//Looping through the sequence handler
		for(int x = 0; x < order.length; x++) {
			Image im = null;
			// A null status from either map means this image's time has not yet been added to that
			// map.
			ImageStatus temp_lower = dynamicRange_lower.iTracker.status(data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime());
			ImageStatus temp_upper =  dynamicRange_upper.iTracker.status(data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime());
			
			if( temp_lower == null || temp_upper == null ) {
				int dataTrackerID = data.getIDFromTime( data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime() );
				ImageStatus status = data.iTracker.get( dataTrackerID ).status(data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime());
				
				if( status == null ) 
					System.out.println("\n ERROR - Image status non existent. Debug Required....");
				
				// Images with a null status or a set primary-normalization flag feed the maps;
				// otherwise the continue below also skips the cloud index for this image.
				if( status == null || status.get(ImageStatus.Operation.PRIMARY_NORMALIZATION) ) {	
					//------------------------------
					//Copying images to dynamic range
					//-----------------------------
					images_Added++;
					Print.println(" Adding image [" + order[x][0] + "," + order[x][1] + "] to the dynamic range.");
					Print.println(" Dynamic Range Processing:");
		
					// Loaded once here; the cloud-index step below reuses im instead of loading
					// the image again.
					im = data.get(order[x][0], order[x][1]);		
	
					int dataTrackerID_new = data.getIDFromTime( data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime() );
					ImageStatus stat = data.iTracker.get( dataTrackerID_new ).status(data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime());
					
					/** Perform secondary Normalization to image **/
					System.out.print(" Performing secondary normalization of image....");
					double[][] primaryNorm = im.get(ImageComponent.PRIMARY_NORMALIZATION.toString());
					double[][] zenith = im.get(ImageComponent.ZENITH.toString());
					double[][] airmass = im.get(ImageComponent.AIRMASS.toString());
					double[][] satelliteAngle = im.get(ImageComponent.SUN_SATELLITE_ANGLE.toString());
					
					double[][] airmassCorrection = new double[im.numRows()][im.numCols()]; 
					double[][] backscatterCorrection = new double[im.numRows()][im.numCols()]; 
					double[][] smallTrendCorrection = new double[im.numRows()][im.numCols()]; 
					double[][] cumulativeNormalization = new double[im.numRows()][im.numCols()]; 
					
					// normalizeImage_II returns the SECONDARY_NORMALIZATION band if the image
					// already has one, and otherwise computes it and stores it on im.
					double[][] secondaryNorm = normalizeImage_II(im, primaryNorm, zenith);
					
					for(int i = 0; i < im.numRows(); i++) {
						for(int j = 0; j < im.numCols(); j++) {
							// Example for one pixel: secondaryNorm 1.0, zenith 60 with airmass 2
							// gives 1.1426, angle 25° gives 1.175, and trend about 0.975, so the
							// cumulative value is about 1.309.
							airmassCorrection[i][j] = secondaryAirmassCorrection(zenith[i][j], airmass[i][j]);
							backscatterCorrection[i][j] = backscatterCorrection(satelliteAngle[i][j]);
							// The trend depends only on the image time, so every pixel of an image
							// gets the same factor.
							smallTrendCorrection[i][j] = smallTrendCorrection(Time.unixToTime(im.getTime() / 1000));
							
							cumulativeNormalization[i][j] = secondaryNorm[i][j] * airmassCorrection[i][j] * backscatterCorrection[i][j] * smallTrendCorrection[i][j];
						}
					}
					
					// These bands stay on im; this method writes im back to data only at the
					// cloud-index step.
					im.add(airmassCorrection, ImageComponent.SECONDARY_AIRMASS_CORRECTION.toString());
					im.add(backscatterCorrection, ImageComponent.SUN_SATELLITE_ANGLE_CORRECTION.toString());
					im.add(smallTrendCorrection, ImageComponent.SMALL_TREND_CORRECTION.toString());
					
					System.out.println("complete.");
					
					//-----------------------------
					//Add normalized image to the dynamic range bounds
					//-----------------------------
					if(temp_lower == null) {
						// The lower map gets the corrected values and the upper map gets only
						// secondaryNorm; each add happens only for a map that lacks this time, so
						// reruns do not add an image twice.
						dynamicRange_lower.add(im, cumulativeNormalization, zenith, stat);
					}
		
					if(temp_upper == null) {
						dynamicRange_upper.add(im, secondaryNorm, zenith, stat);
					}
					
					Print.println(" Images added this session: " + images_Added);
				}
				else {
					System.out.println(" Primary Normalization has not been computed for this image...skipping processing");
					continue;
				}
			}
			
			//------------------------
			//Compute Cloud Index
			//------------------------
			Print.print(" Computing Cloud Index ..");
			int dataTrackerID = data.getIDFromTime( data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime() );
			ImageStatus status = data.iTracker.get( dataTrackerID ).status(data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime());
			
			if( status == null )
				System.out.println("\n ERROR - Image status non existent. Debug Required....");
			
			// Same rule as above: a null status proceeds, an unset primary flag skips, and an
			// image that already has a cloud index is skipped.
			if( status != null && !status.get(ImageStatus.Operation.PRIMARY_NORMALIZATION) ) {
				System.out.println(" Primary Normalization has not been computed for this image...skipping processing");
				continue;
			}
			else {
				if( status != null ) { 
					if( status.get(ImageStatus.Operation.CLOUD_INDEX) ) {
						Print.println("cloud index already exists...skipping\n");
						continue;
					}
				}
				else {
					Print.println("");
				}
				
				//----------------------
				// Generate the sliding window 
				//----------------------
				
				//Calculate the time range we are interested in looking in the dynamic range if cloud index not present
				long dRangeTimeWindow = getDRangeTimeWindow(data.iTracker.get( order[x][0] ).get( order[x][1] ).getTime());
				
				// The test passes only when the lower map's oldest image is at least nine days
				// older than this image. With the image on day 20 and the oldest on day 5, the
				// window is day 5 and 5 < 6 holds. With the oldest on day 15, the window is day 11
				// and 15 < 12 fails.
				if( dynamicRange_lower.iTracker.getOldestTime() < (dRangeTimeWindow+1) ) {
					// Bounds are computed only when a map reports that its bounds are not yet set,
					// and this happens once an image first passes the window test.
					if(!dynamicRange_lower.hasSetBounds()) {
						dynamicRange_lower.computeBounds(false);
					}
					if(!dynamicRange_upper.hasSetBounds()) {
						dynamicRange_upper.computeBounds(false);
					}
				
					// im is still null when the image was already in both maps, so it is loaded
					// here.
					if(im == null) {
						im = data.get(order[x][0], order[x][1]);
					}
					
					//----------------------
					//Save the cloud index data
					//----------------------
					cloudIndex_Computed++;
					Image cloudIndex = getCloudIndex(im, dRangeTimeWindow);
					
					// The result is stored under CLOUD_INDEX, which globalHorizontalIrradiance
					// requires.
					data.set(dataTrackerID, cloudIndex, ImageStatus.Operation.CLOUD_INDEX);
					Print.println(" Cloud Index (" + order[x][0] + "," + order[x][1] + ") computed.");
					Print.println(" CI computed this session: " + cloudIndex_Computed);
				}
				else {
					System.out.println(" Image (" + order[x][0] + "," + order[x][1] + ") is outside of sliding time window.\n");
				}
			}
			Print.println("");
		}
	}
 	
 	public void clearSkyGlobalIrradiance() {
 		System.out.println(" Computing the clear sky irradiance.");
		
		//Bookkeeping
		int imCount = 0;
		int totalImages = data.getOrder().length;
		
		//Looping through the sequence handler
		for(int x = 0; x < data.iTracker.size(); x++) {
			for(int y = 0; y < data.iTracker.get(x).size(); y++) {
				imCount++;
				Print.println(" Clear Sky Global Horizontal Irradiance for image  [" + imCount + " of " + totalImages + "]");
				System.out.print(" Processing image (" + x + "," + y +") ..");
				
				int dataTrackerID = data.getIDFromTime(data.iTracker.get(x).get(y).getTime());
				ImageStatus status = data.iTracker.get( dataTrackerID ).status(data.iTracker.get(x).get(y).getTime());
				
				if( status == null ) 
					System.out.println("\n ERROR - Image status non existent. Debug Required....");
				
				// A null status is processed anyway; otherwise primary normalization must exist
				// and clear-sky irradiance must not.
				if( status != null ) {
					if( !status.get(ImageStatus.Operation.PRIMARY_NORMALIZATION) ) {
						System.out.println(" Primary Normalization has not been computed for this image...skipping processing");
						continue;
					}
					else {
						if(status.get(ImageStatus.Operation.IRRADIANCE_CLEAR_SKY)) {
							Print.println("clear sky ghr already exists...skipping");
							continue;
						}
					}
				}
				
				// The image is loaded fresh from data, so it carries the ZENITH, AIRMASS and other
				// bands written by normalization.
				Image clearSkyIrradiance = getClearSkyGlobalIrradianceNew(data.get(x, y));
				
				data.set(dataTrackerID, clearSkyIrradiance, ImageStatus.Operation.IRRADIANCE_CLEAR_SKY);
				Print.println("complete");
			}
		}
	}
 	
 	public void globalHorizontalIrradiance() {
		System.out.println(" Computing the global horizontal irradiance.");
		
		//Bookkeeping
		int imCount = 0;
		int totalImages = data.getOrder().length;
		
		//Looping through the sequence handler
		for(int x = 0; x < data.iTracker.size(); x++) {
			for(int y = 0; y < data.iTracker.get(x).size(); y++) {
				imCount++;
				Print.println(" Global Horizontal Irradiance for image  [" + imCount + " of " + totalImages + "]:");
				System.out.println(" Processing image (" + x + "," + y +") ..");
				
				int dataTrackerID = data.getIDFromTime( data.iTracker.get(x).get(y).getTime() );
				ImageStatus status = data.iTracker.get( dataTrackerID ).status(data.iTracker.get(x).get(y).getTime());
				
				if( status == null ) 
					System.out.println("\n ERROR - Image status non existent. Debug Required....");
				
				if( status != null ) {
					// GHI needs both the clear-sky and cloud-index flags and runs only if GHI is
					// not already flagged; a null status skips every check.
					if( !status.get(ImageStatus.Operation.IRRADIANCE_CLEAR_SKY) ) {
						System.out.println(" Clear Sky Irradiance has not been computed for this image...skipping processing");
						continue;
					}
					else {
						if( !status.get(ImageStatus.Operation.CLOUD_INDEX) ) {
							System.out.println(" Cloud Index has not been computed for this image...skipping processing");
							continue;
						}
						else if ( status.get(ImageStatus.Operation.IRRADIANCE_GLOBAL_HORIZONTAL) ) {
							System.out.println(" The image already exists in analysis...skipping processing");
							continue;
						}	
					}
				}
				
				Image globalHorizontalIrradiance = getGlobalHorizontalIrradiance(data.get(x, y));
				data.set(dataTrackerID, globalHorizontalIrradiance, ImageStatus.Operation.IRRADIANCE_GLOBAL_HORIZONTAL);
				System.out.println(" GHI was successfully processed!");
			}
		}
	}
	
 	//****************************************************************
 	//  Configuration 
 	//****************************************************************
	public void configuration() {
		String configFile = "";
		
		System.out.println("\n Now opening config file for reading...");
		
		try {
			try {
				// The file is searched for from the working directory; a failure only prints the
				// stack trace.
				configFile = File_bu.findFileInDirectory(CONFIG_FILE, "./");
			} catch(Exception e) {
				e.printStackTrace();
			}
		} finally {}
		
		// Open file for reading 
		try {
			// If this throws, cfg stays null and every block below fails inside its own catch.
			cfg = new Configuration(configFile);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		//------------------
		// LOADING GOES FILES
		//------------------
		try {
			// Every key is read with get followed by getVal in that order, and each section has
			// its own try so one missing entry does not stop the others.
			cfg.get("GOES_ORBIT_DIRECTORY");
			goesOrbitDirectory = cfg.getVal();
			// The configured directory is resolved with findFileOnVolume before GOES_11 is built
			// from it.
			goesOrbitDirectory = File_bu.findFileOnVolume(goesOrbitDirectory);
			try {
				goes11 = new GOES_11(goesOrbitDirectory);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		try {
			cfg.get("ELEVATION_DEM_META");
			elevationMetaData = cfg.getVal();
			elevationMetaData = File_bu.findFileOnVolume(elevationMetaData);	
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		//------------------
		// LOADING LINKE TURBIDITY
		//------------------
		try {
			cfg.get("LINKE_TURBIDITY_DATABASE");
			String dbName = cfg.getVal();
			
			cfg.get("LINKE_TURBIDITY_DRIVE");
			String dbDrive = cfg.getVal();
			// The database file is built from the drive letter as parent and the configured name
			// as child.
			String dbDriveLetter = File_bu.getDriveLetter(dbDrive);
			linkeTurbidity = new Atmosphere.LinkeTurbidity( new File(dbDriveLetter,dbName) );
		} catch( Exception e) {
			e.printStackTrace();
		}
			
		//------------------
		// LOADING LANDMARK CORRECTION
		//------------------
		try {
			cfg.get("LANDMARK_CORRECTION");
			landmarkCorrectionNavFile = cfg.getVal();
			landmarkCorrectionNavFile = File_bu.findFileOnVolume(landmarkCorrectionNavFile);
			// A stream is opened on the resolved path and passed with that path to
			// SatelliteNavigation.
			landmarkCorrection = new SatelliteNavigation( new FileInputStream( landmarkCorrectionNavFile ), landmarkCorrectionNavFile );
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		//-------------------
		// LOADING GOES DATA SPECS
		//-------------------
		try {
			// This block relies on goes11 from the first section; if goes11 is still null, the
			// call below throws and is caught here.
			cfg.getMatrix(null, "GOES_RAW_DATA", "GOES_RAW_DATA");
			goes11.addDataDirectory( cfg.getVals() );
			
			for( int i =0; i < goes11.getDataDirectories().size(); i++ )
				System.out.println( goes11.getDataDirectories().get(i) );	
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		System.out.println("Configuration file reading complete.");
	}

	//****************************************************************
	//  Setup Practices
	//****************************************************************
	/* ************************************************************************
		Name:  
			setStudy
			
		Description:
			Sets the study used in the Analysis. 
	************************************************************************ */
	public void setStudy(Vector<AreaStudySingleFrame> study) {
		// Only the reference is stored, so the caller's vector and this field are the same object.
		this.study = study;
	}
	
	/* ************************************************************************
		Name:  
			getData
			
		Description:
			Returns the data member.
			
		Returns:
			data
	************************************************************************ */
	public ImageSequenceHandler getData() {
		return data;
	}
 	
	/* ************************************************************************
		Name:  
			setName
			
		Description:
			Sets the name of the data set in the analysis.
			
		Parameters:
			name - Name of the data directory set.  
		
		Return Value:
			None 
	************************************************************************ */
	public void setName(String name) {
		data_AnalysisName = name;
		// Replaces the handler with one for the new name under the same directory and time step;
		// the two dynamic-range maps are not rebuilt.
		data = new ImageSequenceHandler(dataDirectory, data_AnalysisName, timeStepForAnalysis);
	}
	
	
	//****************************************************************
	//  Image Algorithms 
	//****************************************************************
	
	//---------
	//Normalize
	//---------
	public Image normalizeImage(Image im) {
		//Set value for the channels(bands) that we are looking at
		int[] bands = new int[im.numBands()];
		for(int x = 0; x < im.numBands(); x++) 
			bands[x] = x;
		
		//Create the output arrays
		double[][] normalizationI = new double[im.numRows()][im.numCols()];  
		double[][] altitude = new double[im.numRows()][im.numCols()];
		double[][] zenith = new double[im.numRows()][im.numCols()];
		double[][] azimuth = new double[im.numRows()][im.numCols()];
		double[][] earthSunRadius = new double[im.numRows()][im.numCols()];
		double[][] sunSatelliteAngle = new double[im.numRows()][im.numCols()];
		double[][] relativeAirmass = new double[im.numRows()][im.numCols()];
		
		double[][] unNormalizeI = im.get( ImageComponent.INTENSITY.toString() );
		double[][] longitude = im.get( ImageComponent.LONGITUDE.toString() );
		double[][] latitude = im.get( ImageComponent.LATITUDE.toString() );
		
		//Create SolarPosition object and set the time
		SolarPosition pos = new SolarPosition();
		// The time is set once for the whole image; inside the loop only the location and
		// elevation change before each spa_calculate call.
		pos.time = Time.unixToTime(im.getTime() / 1000);
		pos.delta_t = Time.getUTCOffset(pos.time);
		
		if(elObj == null)
			elObj = new Elevation(elevationMetaData);

		
		// goes11 is moved to the image time before the loop makes any sunSatelliteAngle call.
		goes11.updateArhciveTime( Time.unixToTime(im.getTime() / 1000) );
		goes11.updateOrbitalDrift( Time.unixToTime(im.getTime() / 1000) );
		
		//Loop through and compute values
		for(int y = 0; y < im.numRows(); y++) {
			for(int x = 0; x < im.numCols(); x++) {
				//Look up the terrain altitude for the pixel
				altitude[y][x] = elObj.altitude(longitude[y][x], latitude[y][x]);
				
				//Calculate solar position information
				pos.longitude = longitude[y][x];
				pos.latitude = latitude[y][x];
				pos.elevation = altitude[y][x];
				
				SolarPositionAlgorithm.spa_calculate(pos);
				
				zenith[y][x] = pos.zenith();
				azimuth[y][x] = pos.azimuth();
				earthSunRadius[y][x] = pos.earthSunRadius();
				// Degrees are converted to radians for the call; backscatterCorrection converts
				// the stored result with 180/π, so it treats this band as radians.
				sunSatelliteAngle[y][x] = goes11.sunSatelliteAngle(longitude[y][x]  * (Math.PI/180),
																					  latitude[y][x]  * (Math.PI/180),
																					  azimuth[y][x]  * (Math.PI/180),
																					  zenith[y][x]  * (Math.PI/180));
		
				relativeAirmass[y][x] = Atmosphere.relativeAirmassZenith(zenith[y][x]);
		
				//Removal of the SZA information
				normalizationI[y][x] = unNormalizeI[y][x] * Math.pow(earthSunRadius[y][x], 2)/Math.pow((.85),(relativeAirmass[y][x]-1)); 
				
				//if the zenith angle is less then 70 use the cosine easement correction otherwise use a correction for
				//zenith angle of 70 which equates to 1.22173048...
				if(zenith[y][x] < ZENITH_ANGLE_MAX) {
					normalizationI[y][x] = normalizationI[y][x]/Math.cos(zenith[y][x]*(Math.PI/180));
				}
				else{ 
					normalizationI[y][x] = normalizationI[y][x]/Math.cos(ZENITH_ANGLE_MAX*(Math.PI/180));
				}
									
				//Night mask
				if(zenith[y][x] > 90) 
					normalizationI[y][x] = 0;
			}
			
			// Prints one progress dot every 20 rows.
			if(y % 20 == 0)
				System.out.print(".");
		}
		
		// The new bands go onto the same image object that was passed in, with zenith and azimuth
		// stored in degrees.
		im.add(normalizationI, ImageComponent.PRIMARY_NORMALIZATION.toString());
		im.add(altitude, ImageComponent.ALTITUDE.toString());
		im.add(zenith, ImageComponent.ZENITH.toString());
		im.add(azimuth, ImageComponent.AZIMUTH.toString());
		im.add(earthSunRadius, ImageComponent.EARTHSUNRADIUS.toString());
		im.add(sunSatelliteAngle, ImageComponent.SUN_SATELLITE_ANGLE.toString());
		im.add(relativeAirmass, ImageComponent.AIRMASS.toString());
		
		return im;
	}
	
	public static double[][] normalizeImage_II(Image im, double[][] primaryNorm, double[][] zenith) {
		// Reuses an existing band, so repeated cloudIndex runs do not recompute it.
		if( im.hasBand(ImageComponent.SECONDARY_NORMALIZATION.toString()) )
			return im.get(ImageComponent.SECONDARY_NORMALIZATION.toString());
		
		double[][] secondaryNorm = new double[im.numRows()][im.numCols()];
		
		for(int y = 0; y < im.numRows(); y++) {
			for(int x = 0; x < im.numCols(); x++) {
				// Zero pixels, such as those from the night mask, stay zero without a gradation
				// factor.
				if(primaryNorm[y][x] == 0) {
					secondaryNorm[y][x] = 0;
				}	
				else {
					//Calculate elevation angle (90 degrees - zenith)
					double elevationAngle = 90 - zenith[y][x];
					
					if(elevationAngle < ELEVATION_ANGLE_MIN) 
						elevationAngle = ELEVATION_ANGLE_MIN;
					if(elevationAngle > ELEVATION_ANGLE_MAX) 
						elevationAngle = ELEVATION_ANGLE_MAX;

					//Calculate Gradation Factor
					double gf = 2.283*Math.pow(elevationAngle, -0.26)*Math.exp(.004*elevationAngle);
					
					//Divide by gradiation factor to get re-normalized value
					secondaryNorm[y][x] = primaryNorm[y][x]/(gf);	
				}
			}
		}
		
		// Stored on im so the hasBand check at the top finds it next time.
		im.add(secondaryNorm, ImageComponent.SECONDARY_NORMALIZATION.toString());
		return secondaryNorm;
	}
	
	public static double normalizePixel_II_rev(double primaryNorm, double zenith) {
 		//Re-calculate gradiation factor
 		double elevationAngle = 90 - zenith;
 		
 		if(elevationAngle < ELEVATION_ANGLE_MIN) 
 			elevationAngle = ELEVATION_ANGLE_MIN;
 		if(elevationAngle > ELEVATION_ANGLE_MAX) 
 			elevationAngle = ELEVATION_ANGLE_MAX;
 		
 		//Calculate Gradation Factor
 		double gf = 2.283*Math.pow(elevationAngle, -0.26)*Math.exp(.004*elevationAngle);

 		//Reverse normalization
 		return primaryNorm * gf;
	}
	
	//-----------------------
	//Clear Sky Global Irradiance
	//---------------------
	//Corrections
	public static double secondaryAirmassCorrection(double zenith, double airmass) {
		double earthReflectivity =  .15;
		
		double ag = .85;
		double a1 = .04;
		
		double cosVal = Math.cos(zenith*(Math.PI/180));
		double sinVal = Math.sin(zenith*(Math.PI/180));
		
		double eAngle = (cosVal + sinVal*Math.exp(a1*(1-airmass)));
		
		// Zenith 0 gives exactly 1.0. Zenith 60 with airmass 2 gives 0.85 + 0.15 × 1.3321 / 0.6830
		// ≈ 1.143. As the zenith nears 90 the cosine in the denominator nears 0 and the result
		// grows without bound.
		return  ag + earthReflectivity * eAngle / (cosVal*(cosVal + sinVal));
	}
	
	public static double backscatterCorrection(double sunSatelliteAngle) {
		// The stored angle is in radians, so it is converted to degrees before comparing with
		// SUN_SATELLITE_ANGLE_MAX.
		sunSatelliteAngle = sunSatelliteAngle * (180/Math.PI);
		
		if(sunSatelliteAngle <= SUN_SATELLITE_ANGLE_MAX)
			return 1+(.7)*Math.pow((( SUN_SATELLITE_ANGLE_MAX - sunSatelliteAngle)/SUN_SATELLITE_ANGLE_MAX),2);
		
		return 1;
	}
	
	public static double smallTrendCorrection(Time t) {
		Calendar cal = Time.getCalendar(t);
		// Fractional day of year: day 100 at 12:00:00 gives 100.5.
		double dayCycle =  (cal.get(Calendar.DAY_OF_YEAR) + cal.get(Calendar.HOUR_OF_DAY)/24.0) + cal.get(Calendar.MINUTE)/1440.0 + cal.get(Calendar.SECOND)/(60.0*60.0*24);
		double omega = Math.PI/365;
		
		// The denominator is shifted back by 60/2 = 30 days; for dayCycle 100.5 this is 3.3243 /
		// 3.4107 ≈ 0.975.
		return (3 + .5*Math.cos(dayCycle*omega))
				/(3 + .5 * Math.cos((dayCycle - (double)(getDRangeTimeWindow_Days()/2))*omega));	
	}
	
	//---------------
	//Cloud index
	//--------------
	public long getDRangeTimeWindow(long time) {
		long temp = dynamicRange_lower.iTracker.getOldestTime();
		
		//Window start is nine days before the given time
		if( (time - 9L*24*60*60*1000) > temp)
			return temp;
		
		return  (time - 9L*24*60*60*1000);
	}
	
	public static long getDRangeTimeWindow_Days() {
		// A fixed 60 days, used only halved in smallTrendCorrection.
		return 60;
	}
	
	public Image getCloudIndex(Image im, long cloudIndexWindow) {
		//------------------------
		//Save the bounds in the band field of the image
		//----------------------
		double[][] lowerBound = dynamicRange_lower.get();
		double[][] upperBound = dynamicRange_upper.get();
		
		// A size mismatch is only reported, and the computation below still runs.
		if(im.numRows() != upperBound.length || im.numRows() != lowerBound.length || im.numCols() != upperBound[0].length || im.numCols() != lowerBound[0].length) {
			System.err.println("\n ERROR - The bounds for the image and the dynamic range are not consistent!!");
		}
		
		double[][] primaryNorm = im.get(ImageComponent.PRIMARY_NORMALIZATION.toString());
		double[][] zenith = im.get(ImageComponent.ZENITH.toString());
		double[][] cloudIndex = new double[im.numRows()][im.numCols()];
		
		Print.print(".");

		// The bounds are stored on the image as bands next to the cloud index they produce.
		im.add(lowerBound, ImageComponent.CLOUD_INDEX_LOWER_BOUND.toString());
		im.add(upperBound, ImageComponent.CLOUD_INDEX_UPPER_BOUND.toString());
		
		Print.print(".");
		
		double normUpperBound;
		double normLowerBound;
		int belowZero = 0;
		int aboveOne = 0;
		for(int y = 0; y < im.numRows(); y++) {
			for(int x = 0; x < im.numCols(); x++) {
				//--------
				//Recalculate the gradiation factor and reverse the normalization
				//--------
				normUpperBound = normalizePixel_II_rev(upperBound[y][x], zenith[y][x]);
				normLowerBound = normalizePixel_II_rev(lowerBound[y][x], zenith[y][x]);
				
				//--------
				//Calculate cloud index
				//--------
				cloudIndex[y][x] = (primaryNorm[y][x] - normLowerBound)/(normUpperBound - normLowerBound);
				
				//--------
				//Correct values that fall outside of the cloud index range.
				//--------
				if(cloudIndex[y][x] < CLOUD_INDEX_MIN) {
					cloudIndex[y][x] = CLOUD_INDEX_MIN;
					belowZero++;
				}
				
				if(cloudIndex[y][x] > CLOUD_INDEX_MAX) {
					cloudIndex[y][x] = CLOUD_INDEX_MAX;
					aboveOne++;
				}
			}
		}
		
		im.add(cloudIndex, ImageComponent.CLOUD_INDEX.toString());
		Print.println(" complete.");
		
		
		// Reports how many pixels were clamped below 0 and above 1 out of the image's total pixel
		// count.
		System.out.println(" Cloud index values out of range: (" + (im.numRows() * im.numCols()) + " total pixels)");
		System.out.println("   Lower : " + belowZero);
		System.out.println("   Higher: " + aboveOne);
		
		return im;
	}
	
	//-----------------------
	//Clear Sky Global Irradiance
	//---------------------
	public Image getClearSkyGlobalIrradianceNew(Image im) {
		// The image time in seconds selects the Linke turbidity value for every pixel.
		Time temp = Time.unixToTime(im.getTime() / 1000);
		double[][] longitude = im.get(ImageComponent.LONGITUDE.toString());
		double[][] latitude = im.get( ImageComponent.LATITUDE.toString());
		double[][] altitude = im.get( ImageComponent.ALTITUDE.toString());
		double[][] zenith = im.get( ImageComponent.ZENITH.toString());
		double[][] airmass = im.get( ImageComponent.AIRMASS.toString());
		double[][] earthSunRadius = im.get( ImageComponent.EARTHSUNRADIUS.toString());
		double[][] clearSkyIrradiance = new double[im.numRows()][im.numCols()];
		
		for(int y = 0; y < im.numRows(); y++) {
			for(int x = 0; x < im.numCols(); x++) {
				double solarConstNew;
				double fh1, fh2;
				double a, b;
				double linke;
				double total_transmittance;
				
				//**
				//Calculate new solar constant, taking into account new earthSunRadius
				//**
				solarConstNew = Earth.SOLAR_CONSTANT.doubleValue()/Math.pow(earthSunRadius[y][x],2);
				
				//**
				//Convert zenith from degrees to radians (in place)
				//**
				zenith[y][x] *= (Math.PI/180);
				
				//**
				//Altitude scale factors
				//**
				fh1 = Math.exp(-altitude[y][x]/8000.0);
				fh2 = Math.exp(-altitude[y][x]/1250.0);
				
				//**
				//Altitude dependent coefficients
				//**
				a = 5.09E-05*altitude[y][x] + 0.868;
				b = 3.92E-05*altitude[y][x] + 0.0387;
				
				linke = linkeTurbidity.get(longitude[y][x], latitude[y][x], temp);
				
				// Example at altitude 0 with airmass 1 and Linke 3: 0.868 × e^(−0.0387·3) × e^0.01
				// ≈ 0.868 × 0.8904 × 1.01005 ≈ 0.781.
				total_transmittance = a * Math.exp(-b * airmass[y][x] * (fh1 + fh2 * (linke - 1)))
						* Math.exp(0.01*Math.pow(airmass[y][x],1.8));
					
				//**
				//Compute the final irradiance
				//**
				clearSkyIrradiance[y][x] = total_transmittance * solarConstNew * Math.cos(zenith[y][x]);
			}
		}
		
		im.add(clearSkyIrradiance, ImageComponent.IRRADIANCE_CLEAR_SKY.toString());
		return im;
	}
	
	public Image getGlobalHorizontalIrradiance(Image im) {
		double[][] cloudIndex = im.get( ImageComponent.CLOUD_INDEX.toString() );
		double[][] clearSkyIrradiance = im.get( ImageComponent.IRRADIANCE_CLEAR_SKY.toString() );
		double[][] globalHorizIrradiance = new double[im.numRows()][im.numCols()];
		double[][] clearSkyIndex = new double[im.numRows()][im.numCols()];
		
		for(int y = 0; y < im.numRows(); y++) {
			for(int x = 0; x < im.numCols(); x++) {
				// A fifth-degree polynomial in the cloud index; index 0 gives 1 and index 1 gives
				// 0.17.
				double sigma = 2.36*Math.pow(cloudIndex[y][x], 5) + (-6.20) * Math.pow(cloudIndex[y][x], 4) 
								+ 6.22 * Math.pow(cloudIndex[y][x],3) + (-2.63) * Math.pow(cloudIndex[y][x], 2) 
								+ (-.58) * cloudIndex[y][x] + 1;
				// Example with clear sky 1000: index 0 gives 1000 × (0.9 + 0.1) = 1000, and index
				// 1 gives 170 × (0.9 + 0.017) ≈ 155.9.
				globalHorizIrradiance[y][x] = sigma*clearSkyIrradiance[y][x]*(.9 + .0001 * sigma * clearSkyIrradiance[y][x]);
				// Works out to sigma × (0.9 + 0.0001 × sigma × clear sky); a clear-sky value of 0
				// gives 0/0, which is NaN.
				clearSkyIndex[y][x] = globalHorizIrradiance[y][x] / clearSkyIrradiance[y][x];
			}
		}
		
		im.add(globalHorizIrradiance, ImageComponent.IRRADIANCE_GLOBAL_HORIZONTAL.toString());
		im.add(clearSkyIndex, ImageComponent.CLEAR_SKY_INDEX.toString());
		
		return im;
	}


 	
 	//************************************
 	// Data Manipulation 
 	//************************************
 	
 	public double[] get(int row, int col, String band) {
 		//Get all images containing the band
 		//For each image go and get the value form the desired location
		int[][] images = data.getOrder(band);
		double[] band_Comps = new double[images.length];
		
		for(int x = 0; x < images.length; x++) {
			// Each image is fully loaded from data just to read one pixel of one band.
			band_Comps[x] = data.get(images[x][0], images[x][1]).get(row, col, band);
		}
		
		return  band_Comps;
 	}
 	
	//************************************
	// Debug Implementation 
	//************************************
		
	/* ************************************************************************
		Name:  
			setDebug
		Parameters:
			debug_code -  Enumeration specifying the type of debugging used for this model.
	************************************************************************ */
	public static void setDebug(PerezDebug debug_code) {
		// Static, so the change applies to every instance.
		Heliosat2.debug_code = debug_code;
	}
	
	public static void setDebug(String debug_code) {
		// Unknown text stores null, which printDebug then shows as "null".
		Heliosat2.debug_code = PerezDebug.getEnum(debug_code);
	}
	
	/* ************************************************************************
		Description:
			Debug print statement; prefixes the message with the current debug state.
	************************************************************************ */
	private static void printDebug( Object message ) {
		// Prints as "[DEBUG - <state>:<message>]" on standard output.
		System.out.println("[DEBUG - " + Heliosat2.debug_code + ":" + message + "]");
	}
}
