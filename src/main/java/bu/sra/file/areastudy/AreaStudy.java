package bu.sra.file.areastudy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Matches an area window to a CSV study file and reads its frames. It reports requested files the
 * study does not cover and writes the study back after new frames are merged.
 */
public class AreaStudy {
	//------------------------------------------------------
	//-- Class Variables
	//------------------------------------------------------
	public static final boolean DEBUG_ON = true;
	/**
	 * These paths are relative to the current directory. The study directory ends in '/' because
	 * paths are built by plain concatenation.
	 */
	public static final String
		DEFAULT_STUDY_DIRECTORY = new String("./Area Studies/"),
		GOES_DATA_PATH = new String("../GOES 11"),
		DEFAULT_FILE_EXTENSION = new String(".csv"),
		DEFAULT_FILE_DELIMITER = new String(",");
	
	//The working directory which is present when the program is run
	public static String WORKING_DIRECTORY = null;
	
	//window that defines frame boundaries
	private AreaStudyLocation areaWindow;
	//all frames present in current study
	private Vector<AreaStudySingleFrame> frames;
	//a temporary repository for all incoming frames
	// since they do not have to be in order
	private Vector<AreaStudySingleFrame> newFrames;
	
	private String studyDirectory, dataDirectory, 
		fileExtension, fileDelimiter;
	
	private File currentStudyFile = null;
	
	
	//------------------------------------------------------
	//-- Constructors
	//------------------------------------------------------
	public AreaStudy() {
		//initialize vector spaces
		frames = new Vector<AreaStudySingleFrame>();
		newFrames = new Vector<AreaStudySingleFrame>();
		
		//initialize default settings for file system
		areaWindow = new AreaStudyLocation();
		studyDirectory = DEFAULT_STUDY_DIRECTORY;
		dataDirectory = GOES_DATA_PATH;
		fileExtension = DEFAULT_FILE_EXTENSION;
		fileDelimiter = DEFAULT_FILE_DELIMITER;
	}

	//Constructor that gives the user the ability to set the data directory
	public AreaStudy(String directory) {
		//initialize vector spaces
		frames = new Vector<AreaStudySingleFrame>();
		newFrames = new Vector<AreaStudySingleFrame>();
		
		//initialize default settings for file system
		areaWindow = new AreaStudyLocation();
		studyDirectory = DEFAULT_STUDY_DIRECTORY;
		dataDirectory = directory;
		fileExtension = DEFAULT_FILE_EXTENSION;
		fileDelimiter = DEFAULT_FILE_DELIMITER;
	}
	
	//------------------------------------------------------
	//-- Accessor Methods
	//------------------------------------------------------
	public String getDataDirectory() {
		return dataDirectory;
	}
	
	/**
	 * Only an existing directory is accepted; otherwise the old value stays. The name should end
	 * with '/', since file names are appended to it directly.
	 */
	public void setStudyDirectory(String directoryName) {
		if( new File(directoryName).isDirectory() ) {
			studyDirectory = directoryName;
		} else {
			debug("AreaStudy.setStudyDirectory:", false);
			debug("Not a valid directory.", true);
		}
	}
	
	//------------------------------------------------------
	//-- Wrapper Methods
	//------------------------------------------------------
	public String[] checkAreaStudy(
			String topLevelDirectory, String[] requestedFiles
		) throws Exception {
		
		//set the working directory for file access
		WORKING_DIRECTORY = topLevelDirectory;
		
		//find a matching study file, if it exists
		File studyFile = getStudyFile( findStudyFiles() );
		if(studyFile != null) {
			System.out.println("\n Using Study File Name: "+studyFile.getName());
			currentStudyFile = studyFile;
			readAreaStudy(studyFile, requestedFiles);
		} else {
			System.out.println("\nStudy Not Found.");
			System.out.println("\nPlease prepare all files for populating in matlab");
			System.out.println("and use the 'populateAreaStudy()' function...");
		}
		
		// Runs whether or not a study was found. With no study, every requested file is returned.
		return findMissingFiles(requestedFiles);
	}
	
	
	
	//------------------------------------------------------
	//-- Area Study Procedures
	//------------------------------------------------------
	private File[] findStudyFiles() {
		// A study directory that is missing or unreadable holds no study.
		File[] areaStudies = new File(studyDirectory).listFiles();
		return (areaStudies == null) ? new File[0] : areaStudies;
	}
	
	private File getStudyFile(File[] studyFiles) {
		AreaStudyLocation temp = new AreaStudyLocation();
		// For example, "LON120.00W-LON110.00W_LAT45.00N-LAT35.00N.csv" gives params[0] =
		// {"LON120.00W", "LON110.00W"} and params[1] = {"LAT45.00N", "LAT35.00N.csv"}.
		String[][] params = new String[2][]; //file name is LONxW-LONxE_LATxN-LATxS.csv: split at '_', then at '-'
		double[] doubleParams = new double[4];
		String[] filenameParams;
		
		//cycle through the files and only select those that start with the character "LON"
		for(int i = 0; i < studyFiles.length; i++) {
			// Every directory entry needs a name of at least 3 characters, or substring throws.
			// The prefix test ignores case, but the hemisphere letters below must be uppercase.
			if(studyFiles[i].getName().substring(0,3).equalsIgnoreCase("lon")) {
				//divide the filename into its longitude and latitude parts
				filenameParams = studyFiles[i].getName().split("_");
				//get the longitude values and indicators (E or W)
				params[0] = filenameParams[0].split("-");
				//get the latitude values and indicators (N or S)
				params[1] = filenameParams[1].split("-");
			
				//retrieve double values from filename string
				//each value is a 3 character label, the number and a hemisphere letter (W, E, N or S)
				doubleParams[0] = Double.valueOf( 
						params[0][0].substring(3, params[0][0].length()-1) //numeric part between label and hemisphere letter
				);
				doubleParams[1] = Double.valueOf( 
						params[0][1].substring(3, params[0][1].length()-1) //numeric part between label and hemisphere letter
				);
				doubleParams[2] = Double.valueOf( 
						params[1][0].substring(3, params[1][0].length()-1) //numeric part between label and hemisphere letter
				);
				// length()-5 strips the hemisphere letter plus a 4-character extension, so
				// "LAT35.00N.csv" gives 35.00.
				doubleParams[3] = Double.valueOf( 
						params[1][1].substring(3, params[1][1].length()-5) //numeric part before hemisphere letter and file extension
				);
				
				//determine the signs of the degrees (- for W(west), +E(east);  - for S(south), +N(north))
				if(params[0][0].charAt(params[0][0].length()-1) == 'W' || 
						params[0][0].charAt(params[0][0].length()-1) == 'S') {
					// W and S make the value negative, so "LON120.00W" gives -120.0.
					doubleParams[0] *= -1;
				}
				if(params[0][1].charAt(params[0][1].length()-1) == 'W' || 
						params[0][1].charAt(params[0][1].length()-1) == 'S') {
					doubleParams[1] *= -1;
				}
				if(params[1][0].charAt(params[1][0].length()-1) == 'W' || 
						params[1][0].charAt(params[1][0].length()-1) == 'S') {
					doubleParams[2] *= -1;
				}
				if(params[1][1].charAt(params[1][1].length()-5) == 'W' || 
						params[1][1].charAt(params[1][1].length()-5) == 'S') {
					doubleParams[3] *= -1;
				}
				
				//build temp object for quick comparison
				temp.set(doubleParams);
				
				//compare temp with current window. if they are the same, then return the filename
				if(areaWindow.isWindowEqual(temp)) {
					// Reached when all four bounds lie within 0.01 of the window. The first match
					// wins, and listFiles returns entries in no guaranteed order.
					return studyFiles[i];
				}
			}
		} 
		return null;
	}
	
	//------------------------------------------------------
	//-- Area Study Procedure
	//------------------------------------------------------
	private void readAreaStudy(File file, String[] reqFiles) throws Exception {
		// Expects the layout outputStudyToFile writes: a '#' header row, the window row, a second
		// '#' header row, then one row per frame. Every frame joins frames; those whose file name
		// is in reqFiles take the requested path.
		BufferedReader br = null;
		String line;
		
		//this one keeps track of the different headers it encounters
		int lineNumber = 0;

		//file field deliminator
		String deliminator = ",";
		
		//individual components of lines
		String currentFileName;
		
		//------------------------------
		//setup for single frames
		String[] splitString;
		AreaStudySingleFrame frame;
		int numFrameBands;
		// Each band gets arrays of its own, since the frame keeps them.
		int[] coordinates, offset;
		//------------------------------
		
		//loop copies
		int counter;
		
		//flag for testing function
		boolean foundFile;
		
		
		try {
			
			br = new BufferedReader(new FileReader(file));
			while( (line = br.readLine()) != null ) {
				
				//new set has been encountered
				if(line.charAt(0) == '#') {
					// Each '#' row advances lineNumber, so the window row is read at 1 and frame
					// rows at 3. An empty line makes charAt(0) throw.
					lineNumber++;
					continue;
				}
				//retrieve all file data by deliminator (,)
				splitString = line.split(deliminator);
				
				// Consumes the window row and moves lineNumber past 1 so later rows parse as
				// frames.
				if(lineNumber == 1) { //area window
					AreaStudyLocation location = new AreaStudyLocation();
					location.west_longitude = Double.valueOf(splitString[1]);
					location.east_longitude = Double.valueOf(splitString[2]);
					location.north_latitude = Double.valueOf(splitString[3]);
					location.south_latitude = Double.valueOf(splitString[4]);
					lineNumber ++;
					continue;
				}
				
				//frame line: empty field, file name, then 7 values per band
				currentFileName = splitString[1];
				// Field 0 is empty because every written row starts with the delimiter. Field 1
				// holds the file name.
				frame = new AreaStudySingleFrame(currentFileName);
				frame.dataDirectory = dataDirectory;
				// Counts whole bands only. split drops trailing empty fields, so 16 fields give
				// (16 - 2) / 7 = 2 bands. A non-numeric field throws NumberFormatException out of
				// this method.
				numFrameBands = (splitString.length - 2) / 7;
				for(int b = 0; b < numFrameBands; b++) {
					int index = 2 + b * 7;
					int band = Integer.valueOf(splitString[index++]);
					coordinates = new int[4];
					offset = new int[2];
					coordinates[0] = Integer.valueOf(splitString[index++]);
					coordinates[1] = Integer.valueOf(splitString[index++]);
					coordinates[2] = Integer.valueOf(splitString[index++]);
					coordinates[3] = Integer.valueOf(splitString[index++]);
					offset[0] = Integer.valueOf(splitString[index++]);
					offset[1] = Integer.valueOf(splitString[index++]);
					frame.add(band, coordinates, offset);
				}
				
				//every frame is kept, so that a rewrite of the study keeps those not requested
				frames.add(frame);
				foundFile = false;
				// Matched by bare file name, ignoring directories and case. The first matching
				// request wins.
				for(counter = 0; counter < reqFiles.length; counter++) {
					File frameFile = new File(currentFileName);
					File requestedFile = new File(reqFiles[counter]);
					if(frameFile.getName().equalsIgnoreCase(requestedFile.getName())) {
						foundFile = true;
						break;
					}
				}
				if(foundFile) {
					// The stored name becomes the requested path, so later lookups see the
					// caller's form.
					frame.setFile(reqFiles[counter]);
				}
			}
			
		} catch(FileNotFoundException e) {
			debug("AreaStudy.readAreaStudy():", false);
			debug("Could not find file: "+file.getPath(), true);
		} catch(IOException e) {
			debug("AreaStudy.readAreaStudy():", false);
			debug("Could not read file: "+file.getPath(), true);
		}
		if(br != null) {
			try {
				br.close();
			} catch(IOException e) {
				//ignore close failure
			}
		}
	}
	
	
	/**
	 * Returns null for null input. A request counts as present when some frame has the same bare
	 * file name, ignoring case.
	 */
	private String[] findMissingFiles(String[] reqFiles) {
		Vector<String> returnVal;
		boolean foundFile;
		
		if(reqFiles == null) {
			System.out.println(" No Requested Files. Please double check your code.");
			return reqFiles;
		}
		
		returnVal = new Vector<String>();
		for(int i = 0; i < reqFiles.length; i++) {
			foundFile = false;
			for(int j = 0; j < frames.size(); j++) {
				File file = new File((reqFiles[i]));
				File frame = new File(frames.get(j).getFileName());
				if(file.getName().equalsIgnoreCase(frame.getName())) {
					foundFile = true;
					break;
				}
			}
			if(!foundFile) {
				returnVal.add(reqFiles[i]);
			}
		}
		
		if(returnVal.size() == 0) {
			System.out.println(" No new files in Area Study. No need to perform search.");
		} else {
			System.out.println(" There are "+returnVal.size()+" required files.");
		}
		System.out.println("\n Required Files:");
		for(int i = 0; i < returnVal.size(); i++) {
			System.out.println( returnVal.get(i) );
		}
		
		// When nothing is missing, this returns an empty array.
		return returnVal.toArray(new String[0]);
	}
	
	
	//------------------------------------------------------
	//-- Study Population
	//------------------------------------------------------
	
	public void addFrameToStudy(AreaStudySingleFrame fr) {
		fr.dataDirectory = dataDirectory;
		if(newFrames.add(fr)) {
			System.out.println(" The frame was successfully added to the study (new size:"+newFrames.size()+")");
		} else {
			System.err.println(" There was an error adding the frame to the Area Study");
		}
	}
	
	/**
	 * Merges pending frames into frames, keeping it ordered by case-sensitive file name, then
	 * rewrites the study file. Assumes frames is already in that order.
	 */
	public void populateAreaStudy() {
		int i,j;
		boolean placed = false;
		
		for(i = 0; i < newFrames.size(); i++) {
			placed = false;
			for(j = 0; j < frames.size(); j++) {
				
				//keep frames sorted by file name
				if( (frames.get(j).getFileName()).compareTo(newFrames.get(i).getFileName()) 
						> 0) {
					// Inserted before the first larger name. An equal name goes after the existing
					// one, so duplicates are kept.
					frames.insertElementAt(newFrames.get(i), j);
					placed = true;
					break;
				}
			}
			if(placed == false) {
				frames.add(newFrames.get(i));
			}
		}
		
		newFrames.clear();
		newFrames.trimToSize();
		
		outputStudyToFile();
	}
	
	public void setStudyLocation(
			double west_long, double east_long,
			double north_lat, double south_lat) {
		areaWindow.set(west_long, east_long, north_lat, south_lat);
	}
	
	/**
	 * An existing study file is backed up and then overwritten. Otherwise a new file is named from
	 * the window.
	 */
	private void outputStudyToFile() {
		//If a current study file exists, back it up and then overwrite it;
		//otherwise write a new file named after the area window
		
		File newStudyFile = currentStudyFile;
		
		String[] areaWindowHeaders =  {
				"#",
				"WEST_LONGITUDE",
				 "EAST_LONGITUDE",
				 "NORTH_LATITUDE", "SOUTH_LATITUDE"
		},
				stripeHeaders =  {
					"#",
					"FILENAME", "BAND",
					"LEFT_INDEX", "RIGHT_INDEX", "UPPER_INDEX", "LOWER_INDEX",
					"OFFSET_X", "OFFSET_Y"
			};
		
		
		if(newStudyFile == null) {
			newStudyFile = new File(generateFileName());
		} else {
			
			//copy the current study to a backup folder within the study directory
			String backupFile = currentStudyFile.getName().substring(
					0, currentStudyFile.getName().length()-4) + "-BACKUP"+fileExtension;
			// "X.csv" becomes "backup/X-BACKUP.csv" under studyDirectory, taking the last 4
			// characters as the extension. The backup folder must already exist; if the copy
			// fails, the write still goes ahead.
			File backup = new File(studyDirectory+"backup/"+backupFile);
			try {
				System.out.println("\n Backing Up Study: "+currentStudyFile.getName());
				copyFile(currentStudyFile, backup);
				System.out.println("\n Backup File: "+backup.getName());
			} catch(IOException e) {
				debug("AreaStudy.outputStudyToFile()", false);
				debug("Could Not Copy File: "+currentStudyFile.getName(), true);
			}
			
		}
		
		try {
			System.out.println(" Outputting Study File: "+newStudyFile.getName());
			// PrintWriter methods never throw IOException, so only opening the FileWriter reaches
			// the catch. Write failures surface through checkError, which also flushes.
			PrintWriter pw = new PrintWriter(new FileWriter(newStudyFile));
			
			//-----------------
			//output area window headers
			for(int i = 0; i < areaWindowHeaders.length; i++) {
				pw.print(areaWindowHeaders[i]);
				pw.print(fileDelimiter);
			}
			//add extra deliminator, while realigning columns
			pw.println("");
			// The leading delimiter keeps each value under its header name. readAreaStudy reads
			// them from fields 1 to 4.
			pw.print(fileDelimiter);
			pw.print(areaWindow.west_longitude+fileDelimiter);
			pw.print(areaWindow.east_longitude+fileDelimiter);
			pw.print(areaWindow.north_latitude+fileDelimiter);
			pw.print(areaWindow.south_latitude+fileDelimiter);
			pw.println("");
			
			//-----------------
			//output stripe file headers
			for(int i = 0; i < stripeHeaders.length; i++) {
				pw.print(stripeHeaders[i]);
				pw.print(fileDelimiter);
			}
			// Each frame row below also starts with the delimiter, leaving field 0 empty and the
			// file name in field 1.
			pw.println("");
			
			//-----------------
			//output stripes
			for(int i = 0; i < frames.size(); i++) {
				//add initial deliminator, while realigning columns
				pw.print(fileDelimiter);
				//add filename
				pw.print(frames.get(i).getFileName());
				pw.print(fileDelimiter);
				
				// Writes seven fields per band: band number, four coordinates and two offsets.
				// These match what readAreaStudy reads from field 2 on.
				for(int b = 0; b < frames.get(i).bands.size(); b++) {
					pw.print(frames.get(i).bands.get(b).band);
					pw.print(fileDelimiter);
					for(int c = 0; c < frames.get(i).bands.get(b).coordinates.length; c++) {
						pw.print(frames.get(i).bands.get(b).coordinates[c]);
						pw.print(fileDelimiter);
					}
					for(int co = 0; co < frames.get(i).bands.get(b).offset.length; co++) {
						pw.print(frames.get(i).bands.get(b).offset[co]);
						pw.print(fileDelimiter);
					}
				}
				
				pw.println("");
			}
			
			//check if file has been written correctly and notify user if not
			if(pw.checkError()) {
				debug("AreaStudy.outputStudyToFile()", false);
				debug("There was an unknown problem when writing to file.", true);
			}
			
			pw.flush();
			pw.close();
			
			
			
		} catch(IOException e) {
			debug("AreaStudy.outputStudyToFile()", false);
			debug("Write error for file: "+newStudyFile.getName(), true);
			debug("Check to see if file is open. Please close it and try again.", true);
		}
	}
	
	/**
	 * Gives names such as "./Area Studies/LON120.00W-LON110.00W_LAT45.00N-LAT35.00N.csv", the
	 * pattern getStudyFile parses.
	 */
	private String generateFileName() {
		return new String(studyDirectory
				+areaWindow.getNameForFile()
				+fileExtension);
	}
	
	private void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(destination);

		// Transfer bytes from IO streams to destination file
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
		// stops only at the end.
		while ((len = in.read(buf)) > 0){
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Order is west, east, north, south, in a new array each call.
	 */
	public double[] getAreaWindow() {
		return new double[] {areaWindow.west_longitude, areaWindow.east_longitude,
				areaWindow.north_latitude, areaWindow.south_latitude};
	}
	
	/**
	 * Returns the live vector, so changes by the caller affect this study.
	 */
	public Vector<AreaStudySingleFrame> getStudy() {
		if(frames.size() == 0) {
			System.err.println(" Caution!!! The study you are attempting to access is empty!!!");
		}
		return frames;
	}
	
	//------------------------------------------------------
	//-- Testing / Debugging Procedures
	//------------------------------------------------------
	public static void debug(String msg, boolean br) {
		// Always printed to standard error, whatever DEBUG_ON is. br true marks an error line;
		// false starts a new debug block.
		String errMsg;
		if(br) {errMsg = new String("\tERROR:"+msg);}
		else   {errMsg = new String("\n"+"DEBUG:"+msg);}
		System.err.println(errMsg);
	}
}
