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
import java.util.Vector;

public class PerezModel
{
	private static final String CONFIG_FILE = "perez.cfg";
	
	/************************************************
	 * Default variables
	 ***********************************************/
	
	private static final String DATA_ANALYSIS_NAME       = "SUNY_Model_Data";
	private static final String BACKGROUND_ANALYSIS_NAME = "PerezBackground";
	private static final int DYNAMIC_RANGE_NUM_LOWER_PIXELS = 40;
	private static final int DYNAMIC_RANGE_NUM_UPPER_PIXELS = 3;
	
	// one hour in milliseconds
	private static final long TIME_STEP_FOR_ANALYSIS = Constant.Time.MILLIS_PER_HOUR;
	/**
	 * Zenith cap in degrees for the cosine divisor of the primary normalization.
	 */
	private static final double ZENITH_ANGLE_MAX = 70;
	/**
	 * Elevation limits in degrees applied in both the secondary normalization and its inverse.
	 */
	private static final double ELEVATION_ANGLE_MIN = 1.5;
	private static final double ELEVATION_ANGLE_MAX = 65;
	/**
	 * Sun-satellite angle in degrees beyond which the backscatter correction is 1.
	 */
	private static final double SUN_SATELLITE_ANGLE_MAX = 50;
	private static final double MIN_AIRMASS_ALTITUDE = 10;
	/**
	 * Limits the cloud index is clamped to.
	 */
	private static final double CLOUD_INDEX_MIN = 0;
	private static final double CLOUD_INDEX_MAX = 1;
	
	/**
	 * Passed to the elevation lookup with each longitude and latitude.
	 */
	private static final double ELEVATION_REGION_AREA = 25000;
	
	
	/************************************************
	 * Config variables (these have no default values)
	 ***********************************************/
	
	private String dataDirectory;
	private String data_AnalysisName;       // data analysis name/path
	private String background_AnalysisName;       // background analysis name/path
	private String goesOrbitDirectory;
	private String elevationMetaData;
	private String landmarkCorrectionNavFile;
	
	
	private static PerezDebug debug_code = PerezDebug.DEBUG_OFF;
	
	public ImageSequenceHandler data;
	public AlbedoMap dynamicRange_lower;
	public AlbedoMap dynamicRange_upper;
	public GOES_11 goes11;
	public SatelliteNavigation landmarkCorrection;
	public Elevation elObj;
	Atmosphere.LinkeTurbidity linkeTurbidity;
	public long timeStepForAnalysis;
	public Vector<AreaStudySingleFrame> study;
	/**
	 * Lazily filled by normalizeImage from the first image and reused for all later images of the
	 * same grid.
	 */
	double altitude[][] = null;
	public Configuration cfg;
	
	
	
	/**
	 * Each constant's string is the band name used to store and fetch matrices on an Image.
	 * Changing a string changes which stored band is read.
	 */
	public enum ImageComponent
	{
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
		CLOUD_INDEX("CLOUD_INDEX"),
		CLOUD_INDEX_LOWER_BOUND("CLOUD_INDEX_LOWER_BOUND"),
		CLOUD_INDEX_UPPER_BOUND("CLOUD_INDEX_UPPER_BOUND"),
		CLOUD_INDEX_SECONDARY_AIRMASS_CORRECTION("CLOUD_INDEX_SECONDARY_AIRMASS_CORRECTION"),
		IRRADIANCE_CLEAR_SKY("IRRADIANCE_CLEAR_SKY"),
		IRRADIANCE_GLOBAL_HORIZONTAL("IRRADIANCE_GLOBAL_HORIZONTAL");
		
		private final String component;
		
		private ImageComponent(String component){this.component = component;}
		/**
		 * Returns null for an unknown name; a null argument throws on s.equals.
		 */
		public static ImageComponent get(String s)
		{
			for(ImageComponent f:ImageComponent.values())
				if(s.equals(f.component))return f;
			return null;
		}
		/**
		 * Linear search by ordinal; returns null when i is out of range.
		 */
		public static ImageComponent get(int i)
		{
			for(ImageComponent f:ImageComponent.values())
				if(f.ordinal()==i)return f;
			return null;
		}
		public String toString(){return component;}
	}
	
	/**
	 * Instantiate the Perez model implementation. 
	 * 
	 * The configuration is read from the perez.cfg file in the working directory. Litany of values have default values
	 * which should not have to be changed unless user knows what they are doing.
	 * 
	 * @param String dataAnalysis_path:
	 * 		Path of analysis in which the data directory for processing is contained
	 *
	 * @param String model_AnalysisName:
	 * 		Currently unused.
	 */
	public PerezModel(String dataAnalysis_path, String model_AnalysisName)
	{
		System.out.println("\n Initializing Perez Model ...");
		
		/*****************************************************************
		 * Extract the configuration information needed to run the model
		 * and set the instance variables for global access throughout
		 * the model.
		 ****************************************************************/
		configuration();
		
		dataDirectory = dataAnalysis_path;
		data_AnalysisName = DATA_ANALYSIS_NAME;
		background_AnalysisName = BACKGROUND_ANALYSIS_NAME;
		timeStepForAnalysis = TIME_STEP_FOR_ANALYSIS;
		
		study = new Vector<AreaStudySingleFrame>();
		
		data = new ImageSequenceHandler(dataDirectory, data_AnalysisName, timeStepForAnalysis);
		
		/**********************************************
		 * Dynamic range height x length (pixels)
		 *********************************************/
		dynamicRange_lower = new AlbedoMap(dataDirectory, DYNAMIC_RANGE_NUM_LOWER_PIXELS, true);
		dynamicRange_upper = new AlbedoMap(dataDirectory, DYNAMIC_RANGE_NUM_UPPER_PIXELS, false);
	}
	
	/**
	 * Add an image to the model for processing:
	 * Note: The image is calibrated as it is passed in.
	 * 
	 * The ImageStatusTracker keeps track, for each image, of which processing
	 * has been performed on it. Steps that have not been marked complete are performed.
	 *   
	 * @param image	img
	 *  	The image set to add for analysis.
	 * @param calibrationDir
	 * 		The path to the base calibration directory for GOES images.
	 * @param calibrationName
	 * 		The name of the goes calibration descriptor used for model generation.
	 */
	public void add(Image image, String calibrationDir, String calibrationName) 
	{
		long timeMillis = image.getTime();
		Print.println(" Adding new Image  [" + Time.unixToTime(timeMillis / 1000) + "]:");
		
		
		/*******************************************************************************
		 * Place the image in the data set handler if it is not there already.
		 ******************************************************************************/
		Print.println(" Checking for image in data set...");
		int seq = data.getIDFromTime(timeMillis);
		// A null status means the handler has not seen this time yet.
		ImageStatus imageStatus = data.iTracker.get(seq).status(timeMillis);
		
		if(imageStatus == null){
			data.add(image);
			// Re-read after data.add so the later checks see the new entry's status.
			imageStatus = data.iTracker.get(seq).status(timeMillis);
			Print.println("adding.");
		} else {
			Print.println("found.");
		}

		/**********************************************
		 * Calibrate the image
		 *********************************************/
		Print.print(" Calibrating...");
		// Calibration must come before normalization, because normalizeImage reads the INTENSITY
		// band of the image passed on.
		if(!imageStatus.get(ImageStatus.Operation.CALIBRATION)){
			image = ImageCalibration.calImage(image, calibrationDir, calibrationName);
			data.set(seq,image,ImageStatus.Operation.CALIBRATION);
			Print.println("complete");
		} else {
			Print.println("image previously calibrated");
		}
		
		/*******************************************************************************
		 * For each new image added to the image handler, normalize the corresponding
		 * satellite image
		 ******************************************************************************/
		System.out.print(" Primary normalization - Progress:");
		
		if(!imageStatus.get(ImageStatus.Operation.PRIMARY_NORMALIZATION)){
			image = normalizeImage(image);
			data.set(seq, image, ImageStatus.Operation.PRIMARY_NORMALIZATION);
		}else{
			Print.println("...normalization already exists. Moving to next step.");
		}
		
		Print.println(" Attempting to add image to dynamic range");
	}

	/**
	 * Copy the current image data to the specified output directory.
	 * @param output the output directory to copy the current image data to.
	 * @throws Exception if the output directory is the current data directory. 
	 */
	public void copy(String output, boolean replaceFile) throws Exception {
		File current = new File(dataDirectory);
		File dest = new File(output);
		// File.equals compares the path names as given, not resolved, so two spellings of one
		// directory are not caught here.
		if(current.equals(dest)){
			throw new Exception("Attempting to copy to same directory:\n   "+
					dest.getPath());
		}
		
		data.copy(output, replaceFile);
	}
	
	/**
	 * Calibrate all the images in the data set.
	 * @param calibrationDir
	 * 		The path to the base calibration directory for GOES images.
	 * @param calibrationName
	 * 		The name of the goes calibration descriptor used for model generation.
	 */
	public void calibrate(String calibrationDir, String calibrationName) 
	{
		System.out.println("Attempting to calibrate images!");
		
		// The counter and total only feed the progress text; the total comes from getOrder.
		int perezCount = 0;
		int totalCount = data.getOrder().length;
		
		/**********************************************
		 * Cycle through all sequences
		 **********************************************/
		for(int seq = 0; seq < data.iTracker.size(); seq++){
			
			for(int frame=0;frame< data.iTracker.get(seq).size(); frame++){
			
				perezCount++;
				Print.print(" Calibrating  [" +perezCount + " of " + totalCount +"]...");	
				
				/**********************************************
				 * Calibrate the image
				 *********************************************/
				if(data.iTracker.get(seq).get(frame).get(ImageStatus.Operation.CALIBRATION)){
					Print.println("image previously calibrated");
				} else {
					Image img = ImageCalibration.calImage(data.get(seq, frame), calibrationDir, calibrationName);
					this.data.set(seq, img, ImageStatus.Operation.CALIBRATION);
					Print.println("complete");
				}
			}
		}
	}
	
	/**
	 * Perform the Primary Normalization to the raw image data.
	 * The primary normalization is the routine known as Normalization I, due to Perez.
	 * This method is performed over all images in the data set. Typically the main
	 * application will call this method over all the images in the model's data set,
	 * as opposed to invoking the add() procedure at which point the routine is
	 * continuously performed over the data set incrementally.
	 */
	public void normalize_I() {
		System.out.println(" Performing primary normalization to raw data.");
		
		int normalizeCount = 0;
		int normalizeTotal = data.getOrder().length;
		
		/**********************************************
		 * Cycle through all sequences
		 **********************************************/
		for(int seq = 0; seq < data.iTracker.size(); seq++){
			
			for(int frame=0;frame< data.iTracker.get(seq).size(); frame++){
			
				normalizeCount++;
				Print.print(" Primary normalization [" +normalizeCount + " of " + normalizeTotal +"]");
				
				/**********************************************
				 * Normalize the image if not previously performed
				 *********************************************/
				int seqID = data.getIDFromTime(data.iTracker.get(seq).get(frame).getTime());
				ImageStatus imageStatus = data.iTracker.get(seqID).status(data.iTracker.get(seq).get(frame).getTime());

				// A missing status is logged, and the image is still normalized below.
				if(imageStatus == null) System.out.println("\n ERROR - Image status non existent. Debug Required....");
				if(imageStatus!= null && imageStatus.get(ImageStatus.Operation.PRIMARY_NORMALIZATION)) {
					Print.println("...normalization already exists...skipping");
				}else{
					Image img = normalizeImage(data.get(seq, frame));
					this.data.set(seqID, img, ImageStatus.Operation.PRIMARY_NORMALIZATION);
					Print.println("complete");
				}
			}
		}		
	}
	
	/**
	 * Compute the cloud index for all images contained in the data set.
	 * First the dynamic background for the dynamic range is updated with the current image.
	 * Secondly, the primary normalization is adjusted according to the secondary (Perez) normalization.
	 * Finally, the cloud index is computed for the paired image.
	 */
	public void cloudIndex() {
		// Order per image: update the dynamic ranges if the image is new to them, then compute the
		// cloud index once the ranges span the time window.
		System.out.println(" Dynamic Background Formation and Cloud Index Computation.");
		
		int[][] order = this.data.getOrder();
		int addedCount = 0;
		int cloudIndexCount = 0;
		
		/**********************************************
		 * Cycle through all sequences
		 **********************************************/
		for(int k=0; k< order.length; k++){
			
			Image image = null;
			Print.println(" Processing image [" +(k+1) + " of " + order.length +"]");
			
			/*******************************************************************************
			 * For each new image added to the image handler, check if it is to be added to 
			 * the dynamic range (lower bounds of cloud index).
			 * - Assign 40 pixels to be background pixels.
			 ******************************************************************************/
			
			ImageStatus status_l = dynamicRange_lower.iTracker.status(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
			ImageStatus status_u = dynamicRange_upper.iTracker.status(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());

			// The image is fed to a dynamic range only if that range has no record of its time.
			// Each range is updated independently, so a half-recorded image only completes the
			// missing side.
			if(status_l == null || status_u == null)
			{
				/**********************************************
				 * Check that the primary normalization has been performed
				 *********************************************/
				int seqID = data.getIDFromTime(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
				ImageStatus imageStatus = data.iTracker.get(seqID).status(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
				if(imageStatus == null) System.out.println("\n ERROR - Image status non existent. Debug Required....");
				// Without the primary normalization bands (zenith and so on) neither the dynamic
				// range nor the cloud index can be computed, so the whole image is skipped.
				if(imageStatus!= null && !imageStatus.get(ImageStatus.Operation.PRIMARY_NORMALIZATION)) {
					System.out.println(" Primary Normalization has not been computed for this image...skipping processing");
					continue;
				}else{
					
					addedCount++;
					Print.println(" Adding image [" +order[k][0] + "," +order[k][1] +"] to the dynamic range.");
					Print.println(" Dynamic Range Processing:");
					
					image = this.data.get(order[k][0], order[k][1]);
					
													
					/*******************************************************************************
					 * Obtain the primary normalization Perez(Normalization-I) from the image again.
					 * Add the secondary normalization (Perez Normalization-II) values.
					 ******************************************************************************/
					seqID = data.getIDFromTime(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
					ImageStatus imStatus = data.iTracker.get(seqID).status(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
					System.out.print(" Performing secondary normalization of image....");
					double[][] zenith = image.get(ImageComponent.ZENITH.toString());
					// Adds the secondary band to the image if absent. Both ranges then receive the
					// same array.
					double[][] secondaryNormalization = PerezModel.normalizeImage_II(image,zenith);
					System.out.println("complete.");
					
					/*******************************************************************************
					 * Update the lower dynamic range (0% Cloudy) with new image pixels selected
					 ******************************************************************************/
					if(status_l == null) 
						dynamicRange_lower.add(image, secondaryNormalization, zenith, imStatus);
					
					/*******************************************************************************
					 * Update the upper dynamic range (100% Cloudy) with new image pixels selected
					 ******************************************************************************/
					if(status_u == null) 
						dynamicRange_upper.add(image, secondaryNormalization, zenith, imStatus);
					
					Print.println(" Images added this session: " + addedCount);
					
				}
			}
			
			
			/*******************************************************************************
			 * Calculate the cloud index for the specified image.
			 ******************************************************************************/
			Print.print(" Computing Cloud Index ..");

			
			/**********************************************
			 * Check the processing status of the image
			 *********************************************/
			int seqID = data.getIDFromTime(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
			// A null status is logged and processing still goes on to the cloud index below.
			ImageStatus imageStatus = data.iTracker.get(seqID).status(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
			if(imageStatus == null) System.out.println("\n ERROR - Image status non existent. Debug Required....");
			if(imageStatus!= null)
			{
				if(!imageStatus.get(ImageStatus.Operation.PRIMARY_NORMALIZATION)) {
					System.out.println(" Primary Normalization has not been computed for this image...skipping processing");
					continue;
				}else if(imageStatus.get(ImageStatus.Operation.CLOUD_INDEX)){
					Print.println("cloud index already exists...skipping\n");
					continue;
				}
			}else{
				Print.println("");
			}
			
			long timeWindow = getDRangeTimeWindow(this.data.iTracker.get(order[k][0]).get(order[k][1]).getTime());
			// The window from getDRangeTimeWindow never exceeds the oldest tracked time, so this
			// holds only when the dynamic range already reaches nine days before the image.
			// Example: oldest on day 0 and image on day 10 gives a window of day 0, so it
			// proceeds; an image on day 5 gives day -4, so it is skipped.
			if(dynamicRange_lower.iTracker.getOldestTime() < timeWindow +1)
			{	
				
				// Bounds are computed once, on first use; later images reuse them until the range
				// reports them unset.
				if(!dynamicRange_lower.hasSetBounds())
					dynamicRange_lower.computeBounds(false);
				
				if(!dynamicRange_upper.hasSetBounds())
					dynamicRange_upper.computeBounds(false);
				
				// Reuses the image already loaded in the dynamic range step when there is one.
				if(image==null)
					image = this.data.get(order[k][0], order[k][1]);				
			
				cloudIndexCount++;
				Image cloudIndex = getCloudIndex(image, timeWindow);
				
				this.data.set(seqID, cloudIndex, ImageStatus.Operation.CLOUD_INDEX);
				Print.println(" Cloud Index ("+order[k][0] + "," + order[k][1]+") computed.");
				Print.println(" CI computed this session: " + cloudIndexCount);				
			} else {
				System.out.println(" Image (" +order[k][0] + "," +order[k][1] +") is outside of sliding time window.\n");
			}
			
			Print.println("");
		}	
	}

	/**
	 * Compute the clear sky global horizontal irradiance for all images in the data set.
	 * The primary normalization must have been computed for an image first.
	 */
	public void clearSkyGlobalIrradiance() {
		
		System.out.println(" Computing the clear sky irradiance.");
		
		int imageCount = 0;
		int totalImageCount = this.data.getOrder().length;
		Image image = null;
		
		

		/**********************************************
		 * Cycle through all sequences
		 **********************************************/
		for(int seq = 0; seq < data.iTracker.size(); seq++){
			
			for(int frame=0;frame< data.iTracker.get(seq).size(); frame++){
			
			
				imageCount++;
				Print.println(" Clear Sky Global Horizontal Irradiance for image  [" +imageCount + " of " + totalImageCount +"]");
				
				System.out.print(" Processing image ("+seq + "," + frame+") ..");
				
				/**********************************************
				 * Check the processing status of the image
				 *********************************************/
				int seqID = data.getIDFromTime(this.data.iTracker.get(seq).get(frame).getTime());
				ImageStatus imageStatus = data.iTracker.get(seqID).status(this.data.iTracker.get(seq).get(frame).getTime());
				if(imageStatus == null) System.out.println("\n ERROR - Image status non existent. Debug Required....");
				if(imageStatus!= null)
				{
					if(!imageStatus.get(ImageStatus.Operation.PRIMARY_NORMALIZATION)) {
						System.out.println(" Primary Normalization has not been computed for this image...skipping processing");
						continue;
					}else if(imageStatus.get(ImageStatus.Operation.IRRADIANCE_CLEAR_SKY)){
						Print.println("clear sky ghr already exists...skipping");
						continue;
					}
				}
				image = this.data.get(seq, frame);
					
				image = getClearSkyGlobalIrradianceNew(image);
				this.data.set(seqID, image, ImageStatus.Operation.IRRADIANCE_CLEAR_SKY);
				
				Print.println("complete");
				
			}
		}
	}
	
	/**
	 * Compute the global horizontal irradiance.
	 * In order to compute the global horizontal irradiance, first the clear sky component must be computed.
	 * Then the GHI is computed using a polynomial of the CI.
	 */
	public void globalHorizontalIrradiance() {
		
		System.out.println(" Computing the global horizontal irradiance.");
		
		int imageCount = 0;
		int totalImageCount = this.data.getOrder().length;
		Image image = null;

		/**********************************************
		 * Cycle through all sequences
		 **********************************************/
		for(int seq = 0; seq < data.iTracker.size(); seq++){
			
			for(int frame=0;frame< data.iTracker.get(seq).size(); frame++){
			
				imageCount++;
				Print.println(" Global Horizontal Irradiance for image  [" +imageCount + " of " + totalImageCount +"]:");
				System.out.println(" Processing image ("+seq + "," + frame+") ..");
				
				/**********************************************
				 * Check the processing status of the image
				 *********************************************/
				int seqID = data.getIDFromTime(this.data.iTracker.get(seq).get(frame).getTime());
				ImageStatus imageStatus = data.iTracker.get(seqID).status(this.data.iTracker.get(seq).get(frame).getTime());
				if(imageStatus == null) System.out.println("\n ERROR - Image status non existent. Debug Required....");
				if(imageStatus!= null)
				{
					
					// Requires both the clear-sky band and the cloud index band, since the GHI is
					// built from the two.
					if(!imageStatus.get(ImageStatus.Operation.IRRADIANCE_CLEAR_SKY)) {
						System.out.println(" Clear Sky Irradiance has not been computed for this image...skipping processing");
						continue;
					} else if(!imageStatus.get(ImageStatus.Operation.CLOUD_INDEX)) {
						System.out.println(" Cloud Index has not been computed for this image...skipping processing");
						continue;
					} else if( imageStatus.get(ImageStatus.Operation.IRRADIANCE_GLOBAL_HORIZONTAL)) {
						System.out.println(" The image already exists in analysis...skipping processing");
						continue;
					}
				}
				image = getGlobalHorizontalIrradiance(this.data.get(seq, frame));
				this.data.set(seqID, image, ImageStatus.Operation.IRRADIANCE_GLOBAL_HORIZONTAL);
				System.out.println(" GHI was successfully processed!");
				
			}
		}
	}
	
	/**
	 * Open config file and pass configuration parameters to instance variables.
	 */
	public void configuration()
	{
		String configFilePath = "";
		
		System.out.print("\n Now opening config file for reading...");
		try
		{
			// The config file is searched for from the working directory. If it is not found, the
			// exception is printed and configFilePath stays empty.
			configFilePath = File_bu.findFileInDirectory(CONFIG_FILE, "./");
		} catch (Exception e1) { e1.printStackTrace(); } 
		finally{}
		
		try {  cfg = new Configuration(configFilePath); } catch (Exception e1) {e1.printStackTrace();   }
		
		/**********************************************
		 * GOES 11 Orbit Data
		 *********************************************/
		try
		{
			// Each section has its own try, so one failing entry is printed and leaves its field
			// null while the later sections still run.
			try
			{
				cfg.get("GOES_ORBIT_DIRECTORY"); 
				goesOrbitDirectory = cfg.getVal();
				goesOrbitDirectory = File_bu.findFileOnVolume(goesOrbitDirectory);
				goes11 = new GOES_11(goesOrbitDirectory);
			} catch(Exception e){e.printStackTrace();}
		} catch (Exception e1) {e1.printStackTrace();  }
		finally{}
		
		/**********************************************
		 * Elevation Data
		 *********************************************/
		try 
		{
			try
			{
				cfg.get("ELEVATION_DEM_META"); 
				elevationMetaData = cfg.getVal();
				elevationMetaData = File_bu.findFileOnVolume(elevationMetaData);
				elObj = new Elevation(elevationMetaData);
			} catch(Exception e){e.printStackTrace();}
		} catch (Exception e1) {e1.printStackTrace();  }
		finally{}
		
		/**********************************************
		 * Linke's Turbidity Data
		 *********************************************/
		try 
		{
			try
			{
				cfg.get("LINKE_TURBIDITY_DATABASE"); String linkeDir =cfg.getVal();
				cfg.get("LINKE_TURBIDITY_DRIVE"); String laci = cfg.getVal();
				laci = File_bu.getDriveLetter(laci);
																
				linkeTurbidity = new Atmosphere.LinkeTurbidity(new File(laci, linkeDir) );
			} catch(Exception e){e.printStackTrace();}
		} catch (Exception e1) {e1.printStackTrace();  }
		finally{}
		
		/**********************************************
		 * GOES Landmark Correction
		 *********************************************/
		try 
		{
			try
			{
				cfg.get("LANDMARK_CORRECTION"); 
				landmarkCorrectionNavFile = cfg.getVal();
				landmarkCorrectionNavFile = File_bu.findFileOnVolume(landmarkCorrectionNavFile);
				landmarkCorrection = new SatelliteNavigation(new FileInputStream(landmarkCorrectionNavFile), landmarkCorrectionNavFile);
			} catch(Exception e){e.printStackTrace();}
		} catch (Exception e1) {e1.printStackTrace();  }
		finally{}
		
		/**********************************************
		 * GOES Data
		 *********************************************/
		try 
		{
			try
			{
				// Uses goes11 from the orbit section above, so this section depends on that one
				// having succeeded.
				cfg.getMatrix(null,"GOES_RAW_DATA","GOES_RAW_DATA");
				goes11.addDataDirectory(cfg.getVals());
				for(int i=0; i<goes11.getDataDirectories().size(); i++)
					System.out.println(goes11.getDataDirectories().get(i));
			} catch(Exception e){e.printStackTrace();}
		} catch (Exception e1) {e1.printStackTrace();  }
		finally{}
		
		System.out.println("complete.");
	}
	
	public void setStudy(Vector<AreaStudySingleFrame> study){
		this.study = study;
	}
	
	public ImageSequenceHandler getData(){
		return data;
	}
	
	/**
	 * Replaces the data handler with one for the new analysis name, so later calls work on that
	 * analysis.
	 */
	public void setName(String analysis){
		
		this.data_AnalysisName = analysis;
		data = new ImageSequenceHandler(dataDirectory, data_AnalysisName, timeStepForAnalysis);
		
	}
	
	public Image normalizeImage(Image image)
	{
		
		double[][] normalization;
		double[][] altitide;
		double[][] zenith;
		double[][] azimuth;
		double[][] earthSunRadius;
		double[][] sunSatelliteAngle;
		double[][] airmass;
		
		int[] includeBands = new int[image.numBands()];
		for(int k=0; k<image.numBands(); k++)
			includeBands[k] = k;
		
		normalization = new double[image.numRows()][image.numCols()];	
		// The altitude grid is looked up from the elevation model only for the first image and
		// cached in the field. Later images reuse that same array, so every image is assumed to
		// share the first image's row/column grid.
		if(altitude == null)
			altitide = new double[image.numRows()][image.numCols()]; 
		else
			altitide = altitude;
		zenith = new double[image.numRows()][image.numCols()];
		azimuth = new double[image.numRows()][image.numCols()];
		earthSunRadius = new double[image.numRows()][image.numCols()];
		sunSatelliteAngle = new double[image.numRows()][image.numCols()];
		airmass = new double[image.numRows()][image.numCols()];
		
		double[][] i_lambda_diff =  image.get(ImageComponent.INTENSITY.toString());
		double[][] longitude = image.get(ImageComponent.LONGITUDE.toString());
		double[][] latitude = image.get(ImageComponent.LATITUDE.toString());
		SolarPosition sp = new SolarPosition();
		
		/**********************************************
		 * Set temporal information.
		 **********************************************/
		sp.time = Time.unixToTime(image.getTime() / 1000);
		sp.delta_t = Time.getUTCOffset(sp.time);
		goes11.updateArhciveTime(Time.unixToTime(image.getTime() / 1000));
		goes11.updateOrbitalDrift(Time.unixToTime(image.getTime() / 1000));
		
		for(int row=0; row<image.numRows(); row++)
		{
			for(int col=0; col<image.numCols(); col++)
			{
				
				if(altitude == null)
				{
					/**********************************************
					 * Obtain Image Info
					 **********************************************/
					altitide[row][col] = elObj.altitude(longitude[row][col], latitude[row][col], ELEVATION_REGION_AREA);
				}
				
					
				sp.longitude=longitude[row][col];
				sp.latitude=latitude[row][col];
				sp.elevation=altitide[row][col];

				/**********************************************
				 * Perform Calculations
				 **********************************************/
				SolarPositionAlgorithm.spa_calculate(sp);
				
				zenith[row][col] = sp.zenith();
				azimuth[row][col] = sp.azimuth();
				earthSunRadius[row][col] = sp.earthSunRadius();
				
				// The goes11 call is given all four angles in radians, while zenith and azimuth
				// are stored in degrees.
				sunSatelliteAngle[row][col] = goes11.sunSatelliteAngle(longitude[row][col] * (Math.PI/180), latitude[row][col] * (Math.PI/180), 
						azimuth[row][col] * (Math.PI/180), zenith[row][col] * (Math.PI/180));

				airmass[row][col] = Atmosphere.relativeAirmassZenith(zenith[row][col]);
				
				/**********************************************
				 * Perform the normalization routine
				 **********************************************/
				normalization[row][col] = 
					i_lambda_diff[row][col] * Math.pow(earthSunRadius[row][col],2) / (Math.pow(0.85, (airmass[row][col] - 1)));
				
				// Beyond 70 degrees the cosine divisor is held at cos(70) ≈ 0.342, so the cosine
				// factor never exceeds about 2.92 and low sun does not blow up the value.
				if(zenith[row][col] < ZENITH_ANGLE_MAX)
				{
					normalization[row][col] /=  Math.cos(zenith[row][col] * (Math.PI/180));
				}
				else
				{
					normalization[row][col] /= Math.cos(ZENITH_ANGLE_MAX * (Math.PI/180)) ;
				}
				
				// Runs after the division so that pixels with the sun below the horizon always end
				// at zero, whatever the cap gave.
				if(zenith[row][col] > 90 )
				{
					normalization[row][col] = 0 ;
				}
			}
			
			/**********************************************
			 * Show progress
			 **********************************************/
			if(row%20 == 0) System.out.print(".");
			
		}
		
		image.add(normalization, ImageComponent.PRIMARY_NORMALIZATION.toString());
		image.add(altitide, ImageComponent.ALTITUDE.toString());
		image.add(zenith, ImageComponent.ZENITH.toString());
		image.add(azimuth, ImageComponent.AZIMUTH.toString());
		image.add(earthSunRadius, ImageComponent.EARTHSUNRADIUS.toString());
		image.add(sunSatelliteAngle, ImageComponent.SUN_SATELLITE_ANGLE.toString());
		image.add(airmass, ImageComponent.AIRMASS.toString());
	
		// Caches the first computed grid; from here on the per-pixel elevation lookup above is
		// skipped.
		if(altitude == null) altitude = altitide;
		
		return image;
	}
	
	public static double[][] normalizeImage_II(Image image, double[][] zenith)
	{
		double[][] primary;
		double[][] secondary;
		
		// Once the band exists it is returned as is, and the zenith argument is then not used.
		if(image.hasBand(ImageComponent.SECONDARY_NORMALIZATION.toString()))
			return image.get(ImageComponent.SECONDARY_NORMALIZATION.toString());
		
		primary = image.get(ImageComponent.PRIMARY_NORMALIZATION.toString());
		secondary = new double[image.numRows()][image.numCols()];
		
		for(int row=0; row<image.numRows(); row++)
		{
			for(int col=0; col<image.numCols(); col++)
			{
				// Zero primary pixels, which include those with the sun below the horizon, stay
				// zero rather than being scaled.
				if(primary[row][col] == 0){
					secondary[row][col] = 0;
				} else {
					double elevation = 90 - zenith[row][col];
					
					if(elevation < ELEVATION_ANGLE_MIN)
						elevation = ELEVATION_ANGLE_MIN;
					
					if(elevation > ELEVATION_ANGLE_MAX)
						elevation = ELEVATION_ANGLE_MAX;
		
					// The divisor falls from about 2.07 at the 1.5 degree elevation floor to about
					// 1.00 at the 65 degree ceiling. The secondary value is therefore close to the
					// primary value for a high sun.
					secondary[row][col] = primary[row][col] / ( 2.283 * Math.pow(elevation, -0.26) * Math.exp(0.004 * elevation) );
				}
			}
		}
		
		image.add(secondary,ImageComponent.SECONDARY_NORMALIZATION.toString());
		
		return secondary;
	}
	
	/**
	 * Inverse of normalizeImage_II for one pixel. It multiplies by the same clamped elevation
	 * factor, which brings stored bounds back to the primary scale for this pixel's zenith.
	 */
	public static double normalizePixel_II_rev(double primaryNorm, double zenith)
	{
	
		double elevation = 90 - zenith;
		
		if(elevation < ELEVATION_ANGLE_MIN)
			elevation = ELEVATION_ANGLE_MIN;
		
		if(elevation > ELEVATION_ANGLE_MAX)
			elevation = ELEVATION_ANGLE_MAX;

		return (primaryNorm *  (2.283 * Math.pow(elevation, -0.26) * Math.exp(0.004 * elevation)));
	}

	/**
	 * Compute the secondary airmass correction for a pixel.
	 * @param zenith in degrees.
	 */
	public static double secondaryAirmassCorrection(double zenith, double airmass)
	{
		
		double zenithRad = zenith * (Math.PI / 180);
		double cos = Math.cos(zenithRad);
		double sin = Math.sin(zenithRad);
		
		return 0.85 + 0.15 * (cos +  sin * Math.exp(0.04 * (1 - airmass ) ) ) /
			(cos * (cos + sin));
	}
	
	/**
	 * Perform the backscatter correction to compensate for brightening of pixels near the sun.
	 * @param zenith in radians
	 */
	public static double backscatterCorrection(double zenith)
	{
		double retVal = 1;
		double zenithDegree = 180 / Math.PI * zenith;
		
		if(zenithDegree <= SUN_SATELLITE_ANGLE_MAX)
		{
			retVal = 1 + 0.7 * Math.pow( ( (SUN_SATELLITE_ANGLE_MAX - zenithDegree ) / SUN_SATELLITE_ANGLE_MAX ), 2); 
		}
		
		return retVal;
	}
	
	/**
	 * Returns the earlier of the dynamic range's oldest time and nine days before dataTime.
	 * Callers compare the result with the oldest time to tell whether nine days of history exist.
	 */
	public long getDRangeTimeWindow(long dataTime)
	{
		long retVal;
		long beginningOfTime = this.dynamicRange_lower.iTracker.getOldestTime();
		// nine days in milliseconds
		long prevDateTime = dataTime - 9L * 24 * 60 * 60 * 1000;
		
		if(prevDateTime > beginningOfTime)
			retVal = beginningOfTime;
		else
			retVal = prevDateTime;
		
		return retVal;
	}
	
	/**
	 * Reads the PRIMARY_NORMALIZATION, ZENITH, AIRMASS and SUN_SATELLITE_ANGLE bands, and also
	 * stores the bounds used on the image.
	 */
	public Image getCloudIndex(Image image, long timeWindow)
	{
		double lowerBound[][];
		double upperBound[][];
		double[][] primaryNormalization;
		double[][] zenith;
		double[][] airmass;
		double[][] sunSatelliteAngle;
		double cloudIndex[][];
		double[][] secondaryAirmassCorrection;
		
		
		
		int cloudIndexHigherCount = 0;
		int cloudIndexLowerCount = 0;
		
		/******************************************************************************
		 * Get the lower/upper bounds
		 *****************************************************************************/
		lowerBound = this.dynamicRange_lower.get();
		upperBound = this.dynamicRange_upper.get();
		
		/******************************************************************************
		 * Get image parameters
		 *****************************************************************************/
		if(	image.numRows() != upperBound.length || 
			image.numRows() != lowerBound.length ||
			image.numCols() != upperBound[0].length ||
			image.numCols() != lowerBound[0].length)
		{
			System.err.println("\n ERROR - The bounds for the image and the dynamic range are not consistent!!");
		}
		
		primaryNormalization = image.get(ImageComponent.PRIMARY_NORMALIZATION.toString());
		zenith = image.get(ImageComponent.ZENITH.toString());
		airmass = image.get(ImageComponent.AIRMASS.toString());
		sunSatelliteAngle = image.get(ImageComponent.SUN_SATELLITE_ANGLE.toString());
		
		/******************************************************************************
		 * Initialize matrices for calculation
		 *****************************************************************************/
		cloudIndex = new double[image.numRows()][image.numCols()];
		secondaryAirmassCorrection = new double[image.numRows()][image.numCols()];
		
		double lowerBoundInstantaneous;
		double upperBoundInstantaneous;
		double airmassCorrection;
		
		Print.print(".");
		
		/******************************************************************************
		 * Add the lower/upper bounds
		 *****************************************************************************/
		image.add(lowerBound, ImageComponent.CLOUD_INDEX_LOWER_BOUND.toString());
		image.add(upperBound, ImageComponent.CLOUD_INDEX_UPPER_BOUND.toString());
		
		Print.print(".");
		
		/******************************************************************************
		 * Compute the cloud index for each pixel
		 *****************************************************************************/
		for(int row=0; row<image.numRows(); row++)
		{
			for(int col=0; col<image.numCols(); col++)
			{
				/******************************************************************************
				 * Normalize the Dynamic Range Matrix (lower/upper) with this slice dependent
				 * elevation.
				 *****************************************************************************/
				upperBoundInstantaneous = normalizePixel_II_rev( upperBound[row][col], zenith[row][col]);
				lowerBoundInstantaneous = normalizePixel_II_rev( lowerBound[row][col], zenith[row][col]);

				/******************************************************************************
				 * Secondary airmass correction
				 *****************************************************************************/
				airmassCorrection = secondaryAirmassCorrection(zenith[row][col], airmass[row][col]);
				
				/******************************************************************************
				 * Backscatter correction
				 *****************************************************************************/
				double totalCorrection = airmassCorrection * backscatterCorrection(sunSatelliteAngle[row][col]);
				
				/******************************************************************************
				 * Compute the secondary normalized cloud index
				 *****************************************************************************/
				cloudIndex[row][col] = primaryNormalization[row][col] - ( lowerBoundInstantaneous * totalCorrection);
				cloudIndex[row][col] /= (upperBoundInstantaneous - ( lowerBoundInstantaneous * totalCorrection) );
				
				/******************************************************************************
				 * Check insanity of the cloud index value
				 *****************************************************************************/
				if(cloudIndex[row][col] < CLOUD_INDEX_MIN) 
				{
					cloudIndex[row][col] = CLOUD_INDEX_MIN;
					cloudIndexLowerCount++;
				}
				if(cloudIndex[row][col] > CLOUD_INDEX_MAX)
				{
					cloudIndex[row][col] = CLOUD_INDEX_MAX;
					cloudIndexHigherCount++;
				}
				
				/******************************************************************************
				 * Store the secondary airmass correction
				 *****************************************************************************/
				secondaryAirmassCorrection[row][col] = airmassCorrection;
				
				
			}
		}
		
		/******************************************************************************
		 * Add the new cloud index matrix
		 *****************************************************************************/
		image.add(cloudIndex,ImageComponent.CLOUD_INDEX.toString());
		image.add(secondaryAirmassCorrection, ImageComponent.CLOUD_INDEX_SECONDARY_AIRMASS_CORRECTION.toString());
		Print.println(" complete.");

		System.out.println(" Cloud index values out of range: (" + (image.numRows()*image.numCols()) + " total pixels)");
		System.out.println("   Lower : " + cloudIndexLowerCount);
		System.out.println("   Higher: " + cloudIndexHigherCount);

		return image; 
	}
	
	/**
	 * Reads bands added by normalizeImage and looks up Linke turbidity per pixel for the image's
	 * time.
	 */
	public Image getClearSkyGlobalIrradianceNew(Image image)
	{
		double[][] clearSky;
		Time time = Time.unixToTime(image.getTime() / 1000);
		double[][] longitude = image.get(ImageComponent.LONGITUDE.toString());
		double[][] latitude = image.get(ImageComponent.LATITUDE.toString());
		double[][] altitude = image.get(ImageComponent.ALTITUDE.toString());
		double[][] zenith = image.get(ImageComponent.ZENITH.toString());
		double[][] airmass = image.get(ImageComponent.AIRMASS.toString());
		double[][] earthSunRadius = image.get(ImageComponent.EARTHSUNRADIUS.toString());
			
		clearSky = new double[image.numRows()][image.numCols()];
		
		
		for(int row=0; row<image.numRows(); row++)
		{
			for(int col=0; col<image.numCols(); col++)
			{
				/**********************************************
				 * Obtain Image Info
				 **********************************************/
				
				double esr = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(earthSunRadius[row][col], 2);
				// cos below needs radians, while the stored zenith band is in degrees.
				zenith[row][col] *= Math.PI/180;
				
				/**********************************************
				 * Perform equation: = esr * exp(...) * cos(zenith)
				 **********************************************/
				double exp2 = Math.exp((-altitude[row][col])/8000);
				double exp3 = Math.exp((-altitude[row][col])/1250);
				double exp5 = 0.0000509*altitude[row][col]+0.868;
				double exp6 = 0.0000392*altitude[row][col]+0.0387;
				double exp7 = 0.01;
				double exp8 = 1.8;
				double linke = linkeTurbidity.get(longitude[row][col], latitude[row][col], time);
				
				// Example at altitude 0, Linke 3 and airmass 1: 0.868 * exp(-0.0387*3) * exp(0.01)
				// ≈ 0.78. This is then scaled by esr*cos(zenith).
				clearSky[row][col] = exp5*Math.exp(-exp6*airmass[row][col]*(exp2+exp3*(linke-1)))*Math.exp(exp7*Math.pow(airmass[row][col], exp8));
				clearSky[row][col] = clearSky[row][col] * esr * Math.cos(zenith[row][col]);
				
				
			}
		}
		
		image.add(clearSky, ImageComponent.IRRADIANCE_CLEAR_SKY.toString());
	
		return image;
	}
	
	/**
	 * Reads the CLOUD_INDEX and IRRADIANCE_CLEAR_SKY bands, so both must already be on the image.
	 */
	public Image getGlobalHorizontalIrradiance(Image image)
	{
		double cloudIndexCubic;
		double[][] cloudIndex = image.get(ImageComponent.CLOUD_INDEX.toString());
		double[][] clearSky = image.get(ImageComponent.IRRADIANCE_CLEAR_SKY.toString());
		double[][] clearSkyGHI = new double[image.numRows()][image.numCols()];
		
		for(int row=0; row<image.numRows(); row++)
		{
			for(int col=0; col<image.numCols(); col++)
			{
			
				// Fifth-degree polynomial in the cloud index. It gives 1.00 at index 0 and 0.17 at
				// index 1.
				cloudIndexCubic = 
					2.36 * Math.pow(cloudIndex[row][col], 5) -
					6.20 * Math.pow(cloudIndex[row][col], 4) + 
					6.22 * Math.pow(cloudIndex[row][col], 3) - 
					2.63 * Math.pow(cloudIndex[row][col], 2) - 
					0.58 * cloudIndex[row][col] + 1.00;
				
				// GHI = k*Gc*(0.0001*k*Gc + 0.9). Example: k = 1 and Gc = 1000 give 1000, while Gc
				// = 500 gives 475.
				cloudIndexCubic = cloudIndexCubic * clearSky[row][col] * ( 0.0001 * cloudIndexCubic * clearSky[row][col] + (0.9) );
				clearSkyGHI[row][col] = cloudIndexCubic;
			}
		}

		image.add(clearSkyGHI, ImageComponent.IRRADIANCE_GLOBAL_HORIZONTAL.toString());
		
		return image;
	}
	
	/**
	 * Returns one value per image that has the given band, in the order given by getOrder(type).
	 */
	public double[] get(int row, int col, String type)
	{
		double[] values;
		
		// Each entry of getOrder holds the sequence index at [0] and the frame index at [1].
		int[][] ID = data.getOrder(type);
		
		values = new double[ID.length];
		for(int k=0; k<ID.length; k++)
			values[k] = data.get(ID[k][0],ID[k][1]).get(row, col, type);
		
		return values;
	}
	
	
	/**
	 * <tt>PerezModel.PerezDebug</tt>
	 * <p>
	 * This enum is to be used for accessing specific attributes of 
	 * the model. Typically used for debugging purposes.
	 * 
	 * @see #setDebug(PerezDebug)
	 */
	public static enum PerezDebug { 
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
		
		PerezDebug(String s) { this.debugStr = s; }
		
		/**
		 * Returns null when no constant matches; a null argument throws on s.equals.
		 */
		public static PerezDebug getEnum(String s) {
		   for(PerezDebug v: values()){
		      if( s.equals(v.debugStr)) return v;
		   }
		   return null;
		}
	};
	/**
	 * Set the debug mode. See <tt>PerezModel.PerezDebug</tt> for available options.
	 * @param debugOption the new debug mode
	 */
	public static void setDebug(PerezDebug debugOption){ debug_code = debugOption; }
	
	/**
	 * Set the debug mode. See <tt>PerezModel.PerezDebug</tt> for available options.
	 * @param debugOption the new debug mode
	 */
	public static void setDebug(String debugOption){ debug_code = PerezDebug.getEnum(debugOption); }
	/**
	 * Print out debugging messages
	 * @param obj The object to print out.
	 */
	private static void printDebug(Object obj){ System.out.println("[DEBUG - "+debug_code+":"+obj+"]");}
	
	public static enum ImageDataSet
	{
		RAW_DATA("RAW_DATA"),
		NORMALIZE_I("NORMALIZE_I"),
		CLOUD_INDEX("CLOUD_INDEX"),
		GHI("GHI");
		
		private final String imDataSetStr;
		
		private ImageDataSet(String s){this.imDataSetStr = s;}
		
		/**
		 * Returns null when no constant matches; a null argument throws on s.equals.
		 */
		public static ImageDataSet getEnum(String s){
		   for(ImageDataSet v: values()){
		      if( s.equals(v.imDataSetStr)) return v;
		   }
		   return null;
		}
	}
	
}
