package bu.science.instrument.noaa;

import bu.io.File_bu;
import bu.io.sensor.DataPackage;
import bu.io.sensor.SpatialSensor;
import bu.science.astronomy.Earth;
import bu.science.astronomy.Satellite;
import bu.science.astronomy.SpaceGeometry;
import bu.util.Clone;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * An instance of the GOES satellites. Provides orbital (location, altitude, etc.) information for the satellite
 * and provides objects used to read the various data obtained by the satellite.
 *
 */
public final class GOES_11 extends Satellite implements Serializable {

	private static final long serialVersionUID = 1L;

	// ======================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------------
	// CLASS VARIABLES
	// ----------------------------------------------------------------------------------------------------------------------
	// ======================================================================================================================

	// The tag in the filenames of archived orbital elements files
	private static final String GOES11_FILENAME_TAG = "goes11elm";
	private static final String GOES11_INFORMATION_URL = System.getProperty("bu.goes11.elementsUrl",
			"http://noaasis.noaa.gov/cemscs/" + GOES11_FILENAME_TAG + ".txt");
	// The directories searched for raw data files
	private Vector<String> dataDirectories;
	// The path on the local filesystem that contains the archived information
	private String archiveDirectory;

	// Field labels in the orbital elements file
	private static enum SatelliteInformationFileDataFields {
		TIME("EPOCH (YMDHM:SZ)"), SEMI_MAJOR_AXIS("SEMI-MAJOR (KM)"), ECCENTRICITY("ECCENTRICITY"), INCLINATION(
				"INCLINATION (DEG)"), ASCENDING_NODE("ASCENDING NODE (DEG)"), ARGUMENT_OF_PERIGEE(
				"ARG. OF PERIGEE (DEG)"), MEAN_ANOMALY("MEAN ANOMALY (DEG)"), LONGITUDE("LONGITUDE (DEG WEST)"), LONGITUDE_DRIFT_RATE(
				"LONGITUDE DRIFT RATE (DEG/DAY)"), MASS("S/C TOTAL MASS (KG)");

		private String datafield;

		SatelliteInformationFileDataFields(String datafield) {
			this.datafield = datafield;
		}

		public String getDatafield() {
			return datafield;
		}
	};



	// ======================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------------------------------------------------------
	// ======================================================================================================================


	/**
	 * Creates an instance of the GOES Satellite
	 */
	public GOES_11() {

		// A failure while fetching or parsing the online elements is thrown, so no satellite is
		// built without its orbit.
		try {

			if (hasOnlineOrbitElements()) {

				Satellite onlineGOES11Info = new Satellite(getOnlineGOES11Information());
				// Time zero for the satellite
				time_zero = onlineGOES11Info.getTimeZero();

				// Satellite orbital elements and position information
				orbit = onlineGOES11Info.getOrbit();
				position = onlineGOES11Info.getPosition();

				// Satellite mass
				mass = onlineGOES11Info.getMass();

				// Compute additional satellite orbital parameters
				computeAdditionalSatelliteParamters(orbit, position);

			}
		} catch (Exception e) {
			throw new IllegalStateException("GOES-11 orbital elements could not be read", e);
		} finally {

			// Runs on every path; the data directory list starts empty.
			dataDirectories = new Vector<String>();

		}

	}

	/**
	 * Creates an instance of the GOES Satellite
	 * 
	 * @param goes11DataDirectory
	 * @throws Exception
	 */
	public GOES_11(String goes11DataDirectory) throws Exception {

		// Directory containing archived information
		archiveDirectory = goes11DataDirectory;

		// The archive entry nearest to the current time is chosen here. Any exception propagates
		// to the caller.
		Satellite archivedGOES11Info = new Satellite(getArchivedGOES11Information(Time.getCurrentTime(),
				archiveDirectory));

		// Time zero for the satellite
		time_zero = archivedGOES11Info.getTimeZero();

		// Satellite orbital elements and position information
		orbit = archivedGOES11Info.getOrbit();
		position = archivedGOES11Info.getPosition();

		// Satellite mass
		mass = archivedGOES11Info.getMass();

		// Compute additional satellite orbital parameters
		computeAdditionalSatelliteParamters(orbit, position);

		// initialize the datafiles directories
		dataDirectories = new Vector<String>();

	}

	// ======================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------------
	// PRIVATE METHODS
	// ----------------------------------------------------------------------------------------------------------------------
	// ======================================================================================================================

	/**
	 * Returns the GOES-11 satellite given the Input Stream from file/internet
	 * 
	 * @return
	 */
	private Satellite getGOES11Information(InputStream satelliteInputStream) throws Exception {

		BufferedReader buffer = new BufferedReader(new InputStreamReader(satelliteInputStream));

		// Read all the lines
		Vector<String> readLines = new Vector<String>();

		// Line that is being read
		String line;

		// Flag to be set for the first relevant line
		boolean reachedRelevantLine = false;

		// Everything before the first line containing the GOES-11 header is dropped. From that
		// line on, every non-blank line is kept, including the header itself.
		while ((line = buffer.readLine()) != null) {

			// Read until the relevant GOES-11 line is found
			if (!line.contains("GOES-11 ORBITAL ELEMENTS") && reachedRelevantLine == false)
				continue;
			else
				reachedRelevantLine = true;

			// Ignore empty lines
			if (line.trim().length() == 0)
				continue;

			// Store the lines from the file
			readLines.add(line);

		}

		Satellite goes11 = new Satellite();
		Satellite.OrbitalElements goes11Orbit = new Satellite.OrbitalElements();
		SpaceGeometry goes11Position = new SpaceGeometry();

		SatelliteInformationFileDataFields lineField = null;
		String dataString = "";

		for (int i = 0; i < readLines.size(); i++) {

			lineField = null;
			// The first label contained in the line wins. A later line with the same label
			// overwrites the earlier value, so the last occurrence in the file counts.
			for (SatelliteInformationFileDataFields field : SatelliteInformationFileDataFields.values()) {

				if (readLines.get(i).contains(field.getDatafield())) {

					lineField = field;
					// Removes the label text from the line, leaving only the value for parsing.
					dataString = readLines.get(i).replace(
							lineField.getDatafield().subSequence(0, lineField.getDatafield().length()), "").trim();
					break;

				}

			}

			// Lines without a known label, including the header, are skipped.
			if (lineField == null)
				continue;

			switch (lineField) {

			case TIME:

				goes11.setTimeZero(getOrbitalParamTime(dataString));
				break;

			case SEMI_MAJOR_AXIS:

				// Converts kilometres to metres. For example, 42164.2 km becomes 4.21642e7 m.
				goes11Orbit.semi_major_axis = Double.valueOf(dataString) * 1.0e3; // m
				break;

			case ECCENTRICITY:

				goes11Orbit.eccentricity = Double.valueOf(dataString); // unitless
				break;

			case INCLINATION:

				goes11Orbit.inclination = Double.valueOf(dataString) * (Math.PI / 180.); // rad
				break;

			case ASCENDING_NODE:

				goes11Orbit.longitude_of_ascending_node = Double.valueOf(dataString) * (Math.PI / 180.); // rad
				break;

			case ARGUMENT_OF_PERIGEE:

				goes11Orbit.argument_of_periapsis = Double.valueOf(dataString) * (Math.PI / 180.); // rad
				break;

			case MEAN_ANOMALY:

				goes11Orbit.mean_anomaly = Double.valueOf(dataString) * (Math.PI / 180.); // rad
				break;

			case LONGITUDE:

				// The file gives longitude in degrees west, so it is negated to east-positive
				// radians. For example, 135 becomes about -2.356 rad.
				goes11Position.longitude = -Double.valueOf(dataString) * (Math.PI / 180.); // rad
				break;

			case LONGITUDE_DRIFT_RATE:

				// The value is expected as "<number> <direction>", for example "0.012 EAST". EAST
				// keeps the sign and any other word negates it. A value without a second token
				// throws and aborts the whole parse.
				String[] longitudeData = dataString.split(" ");
				goes11Position.longitude_drift_rate = Double.valueOf(longitudeData[0]) * (Math.PI / 180.); // rad
				if (longitudeData[1].equals("EAST"))
					goes11Position.longitude_drift_rate = goes11Position.longitude_drift_rate;
				else
					goes11Position.longitude_drift_rate = -goes11Position.longitude_drift_rate;

				break;

			case MASS:

				goes11.setMass(Double.valueOf(dataString)); // kg
				break;

			}

		}

		goes11.setOrbit(goes11Orbit);
		goes11.setPosition(goes11Position);

		return goes11;

	}

	/**
	 * Returns the GOES-11 satellite object online
	 * 
	 * @return
	 * @throws Exception
	 */
	private Satellite getOnlineGOES11Information() throws Exception {

		// Open the online GOES-11 orbital elements
		URL goes11URL = new URL(GOES11_INFORMATION_URL);
		URLConnection goes11Connection = goes11URL.openConnection();

		return getGOES11Information(goes11Connection.getInputStream());

	}

	/**
	 * Returns the GOES-11 satellite object from file
	 * 
	 * @return
	 * @throws Exception
	 */
	private Satellite getArchivedGOES11Information(Time archiveTime, String searchDirectory) throws Exception {

		// Finds the filename that best matches the time:
		// Step A: finds difference between every file and the current time and saves it in vector
		// Step B: takes the lowest entry in the vector and returns its filename

		File[] directoryFiles = new File(searchDirectory).listFiles();
		Vector<Satellite> satellitesFromFile = new Vector<Satellite>();
		for (int i = 0; i < directoryFiles.length; i++) {

			// Only read files whose name contains GOES11_FILENAME_TAG
			if (directoryFiles[i].isFile() == false || !directoryFiles[i].getName().contains(GOES11_FILENAME_TAG))
				continue;

			// Every matching file is parsed before the search. A malformed file therefore throws
			// out of the whole lookup rather than being skipped.
			satellitesFromFile.add(getGOES11Information(new FileInputStream(directoryFiles[i])));

		}

		long timeInSeconds = Time.unixTime(archiveTime);
		if (satellitesFromFile.size() > 0) {

			// Find the minimum difference between the epoch time and the given time

			long difference, minDifference;
			int currentIndex, minIndex;

			minIndex = 0;
			minDifference = Math.abs(timeInSeconds - Time.unixTime(satellitesFromFile.get(0).getTimeZero()));

			// Compute the difference between file time and given input time
			for (currentIndex = 1; currentIndex < satellitesFromFile.size(); currentIndex++) {

				difference = Math.abs(timeInSeconds - Time.unixTime(satellitesFromFile.get(currentIndex).getTimeZero()));

				// The strict comparison keeps the earlier file on ties, in the order returned by
				// listFiles.
				if (difference < minDifference) {

					minDifference = difference;
					minIndex = currentIndex;

				}

			}

			// Return the elements that have the minimum time delta with the given time
			return satellitesFromFile.get(minIndex);

		} else {

			// Returned when no file in the directory has the tag in its name.
			return null;

		}

	}

	/**
	 * Computes the additional orbital elements of the Satellite
	 * 
	 * @param goes11Orbit
	 * @param goes11Position
	 */
	private void computeAdditionalSatelliteParamters(Satellite.OrbitalElements goes11Orbit, SpaceGeometry goes11Position) {

		// Specific mechanical energy of the satellite (J/kg)
		goes11Orbit.specific_mechanical_energy = specificMechanicalEnergy(goes11Orbit.semi_major_axis);

		// Satellite orbit parameters
		goes11Orbit.eccentric_anomaly = Satellite.eccentricAnomaly(goes11Orbit.eccentricity, goes11Orbit.mean_anomaly); // rad
		// The order matters: true anomaly needs the eccentric anomaly, which needs the mean
		// anomaly. The position magnitude and altitude below need the true anomaly.
		goes11Orbit.true_anomaly = Satellite.trueAnomaly(goes11Orbit.eccentricity, goes11Orbit.eccentric_anomaly); // rad
		goes11Orbit.perifocal_distance = Satellite.perifocalDistance(goes11Orbit.semi_major_axis,
				goes11Orbit.eccentricity); // m
		goes11Orbit.orbital_frequency = Satellite.orbitalFrequency(goes11Orbit.semi_major_axis); // Hz
		goes11Orbit.orbital_period = Satellite.orbitalPeriod(goes11Orbit.semi_major_axis); // seconds

		// Position vector from center of earth
		goes11Orbit.position_vector_magnitude = positionVectorMagnitude(goes11Orbit.semi_major_axis,
				goes11Orbit.eccentricity, goes11Orbit.true_anomaly); // m

		// Height above the Earth
		goes11Position.altitude = goes11Orbit.position_vector_magnitude - Earth.RADIUS_MEAN.doubleValue(); // m

	}

	/**
	 * Sets the various fields of the Time
	 * 
	 * @param input
	 * @return
	 */
	public static Time getOrbitalParamTime(String input) {

		// Expects "YYMMDDHH:MM:SS?mmm", where the character after the seconds is skipped. For
		// example, "06121514:30:12.345" gives 2006-12-15 14:30:12.345. Years are fixed to
		// 2000-2099, and a shorter last part throws.
		String[] inputArray = input.split(":");
		Time timeRead = new Time();

		timeRead.year = 2000;
		timeRead.year += Short.valueOf(inputArray[0].substring(0, 2));
		timeRead.month = Byte.valueOf(inputArray[0].substring(2, 4));
		timeRead.day = Byte.valueOf(inputArray[0].substring(4, 6));
		timeRead.hour = Byte.valueOf(inputArray[0].substring(6, 8));
		timeRead.minute = Byte.valueOf(inputArray[1]);
		timeRead.second = Byte.valueOf(inputArray[2].substring(0, 2));
		timeRead.millisecond = Short.valueOf(inputArray[2].substring(3, 6));

		return timeRead;

	}

	// ======================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------------
	// METHODS
	// ----------------------------------------------------------------------------------------------------------------------
	// ======================================================================================================================


	public boolean hasOnlineOrbitElements() {

		URL satelliteURL = null;
		URLConnection goesConnection = null;
		try {

			satelliteURL = new URL(GOES11_INFORMATION_URL);
			goesConnection = satelliteURL.openConnection();

			// Returns false only when building the URL or opening the connection object throws.
			return true;

		} catch (Exception e) {

			return false;

		}

	}

	public Satellite.OrbitalElements getOrbitalElements() {

		return (Clone.get(orbit, Satellite.OrbitalElements.class));

	}

	public void setArchiveDirectory(String goes11Directory) {

		archiveDirectory = goes11Directory;

	}

	public void updateArhciveTime(Time archiveTime) {

		// Finds the filename that best matches the time:
		// Step A: finds difference between every file and the current time and saves it in vector
		// Step B: takes the lowest entry in the vector and returns its filename

		try {

			// If this throws, including when no archive file matches, the exception is printed.
			// The previous elements stay in place because no field has been assigned yet.
			Satellite archiveGOES = getArchivedGOES11Information(archiveTime, archiveDirectory);

			// Time zero for the satellite
			time_zero = archiveGOES.getTimeZero();

			// Satellite orbital elements and position information
			orbit = archiveGOES.getOrbit();
			position = archiveGOES.getPosition();

			// Satellite mass
			mass = archiveGOES.getMass();

			// Compute additional satellite orbital parameters
			computeAdditionalSatelliteParamters(orbit, position);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public void addDataDirectory(String singleDataDirectory) {

		if (singleDataDirectory == null)
			return;

		String datafilesDirectory = null;
		try {
			// A directory that cannot be resolved is reported and not added. Duplicates are not
			// filtered.
			datafilesDirectory = File_bu.findFileOnVolume(singleDataDirectory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (datafilesDirectory != null)
			dataDirectories.add(datafilesDirectory);

	}

	public void addDataDirectory(String[] multipleDataDirectories) {

		if (multipleDataDirectories == null)
			return;

		for (int i = 0; i < multipleDataDirectories.length; i++) {

			String datafilesDirectory = null;
			try {
				// Each entry is resolved on its own, so one failure does not stop the rest.
				datafilesDirectory = File_bu.findFileOnVolume(multipleDataDirectories[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (datafilesDirectory != null)
				dataDirectories.add(datafilesDirectory);

		}

	}

	public Vector<String> getDataDirectories() {

		return Clone.get(dataDirectories, Vector.class);

	}

	public String getRawDataPath(String filename) {

		String datafilePath = null;

		// Directories are searched in the order they were added, and the first hit wins. It
		// returns null when no directory holds the file.
		for (int i = 0; i < dataDirectories.size(); i++) {

			try {
				datafilePath = File_bu.findFileInDirectory(filename, dataDirectories.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (datafilePath != null)
				return datafilePath;

		}

		return datafilePath;

	}

	@Override
	public String toString() {

		return (super.toString());

	}



	// ======================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------------
	// SPATIAL SENSOR for reading in imager data
	// ----------------------------------------------------------------------------------------------------------------------
	// ======================================================================================================================

	private class Imager extends SpatialSensor implements Serializable {

		private static final long serialVersionUID = 1L;
		private static final long version = 1L;

		public Imager(final String configurationFileName) throws Exception {
			super(new Configuration(configurationFileName, "./"));
		}

		@Override
		public DataPackage readRawData(InputStream inputStream) {
			return (null);
		}

		@Override
		public void writeRawData(OutputStream outputStream, DataPackage dataPackage) {

		}
	}

	
} // end of class
