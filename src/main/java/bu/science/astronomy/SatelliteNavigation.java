/*
 * Parses a text stream of ground control points. The first line is the satellite name, and each
 * later line that is not blank and does not start with # becomes one GroundControlPoint, kept in
 * file order in gcp. An exception while reading or parsing is printed and ends the read, and the
 * points already parsed are kept.
 */
package bu.science.astronomy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class SatelliteNavigation {
	public String satellite_name;
	public Vector<GroundControlPoint> gcp;
	String navGCPFile;
	public class GroundControlPoint {
		public String datafile;
		public int[] window; // dimensions of window [x1, y1, x2, y2]
		public int[] latLonPoint; // gcp location of expert [row, col]
		public double[] latLon; // lat lon of gcp location
		public int[] offsetRegistration; // registration offset to align the image [x-offset,y-offset]

		/**
		 * Expects at least 11 comma-separated tokens in this order: file name, four window values,
		 * two landmark pixels, two lat/lon values and two offsets. Fewer tokens throw
		 * ArrayIndexOutOfBoundsException, and extra tokens are ignored. Only the file name is
		 * trimmed, so a space beside an integer token makes Integer.valueOf throw
		 * NumberFormatException.
		 */
		public GroundControlPoint(String parameter_string) {
			window = new int[4];
			latLonPoint = new int[2];
			latLon = new double[2];
			offsetRegistration = new int[2];			

			String[] tokens = parameter_string.split(",");
			
			datafile = tokens[0].trim();

			// A single pass fills every array: while i < 2 it also reads tokens 5 to 10 into the
			// two-element arrays.
			for (int i = 0; i < window.length; i++) {
				window[i] = Integer.valueOf(tokens[i+1]);
				if (i < 2) {
					latLonPoint[i] = Integer.valueOf(tokens[i+5]);
					latLon[i] = Double.valueOf(tokens[i+7]);
					offsetRegistration[i] =  Integer.valueOf(tokens[i+9]);	
				}
			}
		}	
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Data file:        " + datafile + "\n");
			sb.append("Window (x1,y1):   (" + window[0] + "," + window[1] + ")\n");
			sb.append("       (x2,y2):   (" + window[2] + "," + window[3] + ")\n");
			sb.append("Landmark (x,y):   (" + latLonPoint[0] + "," + latLonPoint[1] + ")\n");
			sb.append("Longitude:        " + latLon[0] + "\n");
			sb.append("Latitude:         " + latLon[1] + "\n");

			sb.append("Registered \nLocation (ox,oy): (" 
					+ offsetRegistration[0] + "," + offsetRegistration[1] + ")\n");
			return sb.toString();
		}
	}

	public SatelliteNavigation(InputStream is, String fileName) {
		navGCPFile = fileName;

		gcp = new Vector<GroundControlPoint>();

		try {			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			// read in satellite name
			satellite_name = reader.readLine();

			String line;
			while ((line = reader.readLine()) != null) {

				// A line is skipped if it is blank or begins with # after leading spaces; every
				// other line must parse, or the read stops there.
				if (line.trim().length() == 0 || line.trim().charAt(0) == '#') {
					// blank line or comment
					continue;
				}

				GroundControlPoint GCP = new GroundControlPoint(line);

				gcp.add(GCP);
			}

			reader.close();

		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("ERROR " + SatelliteNavigation.class.getSimpleName() + " File Reading Process.");
		}

	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Satellite: " + satellite_name + "\n");
		for (int i = 0; i < gcp.size(); i++) {
			sb.append("Ground Control Point " + (i+1) + "\n");
			sb.append(gcp.get(i) + "\n");
		}
		return sb.toString();
	}	
}
