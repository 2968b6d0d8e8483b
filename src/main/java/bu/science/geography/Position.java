package bu.science.geography;

import bu.io.Writable;
import bu.science.dynamics.State;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Representation of a position's coordinates on the Earth.
 */
public class Position implements State, Writable{

	
	private static final long serialVersionUID = 1L;

	/**
	 * A angle, between -90 (south) and +90 (north) degrees.
	 */
	public double latitude;	
	
	/**
	 * An angle, between -180 (west) and +180 (east) degrees.
	 */
	public double longitude;
	
	/**
	 * A measurement of the position altitude.
	 */
	public double altitude;
	
	
	/**
	 * Default Constructor
	 *
	 */
	public Position(){}
	
	
	/**
	 * Creates a position.
	 * 
	 * @param longitude An angle, between -180 (west) and +180 (east) degrees.
	 * @param latitude An angle, between -90 (south) and +90 (north) degrees.
	 * @param altitude A measurement of the position altitude.
	 */
	public Position(double longitude, double latitude, double altitude){
		this.longitude    = longitude;
		this.latitude     = latitude; 
		this.altitude     = altitude;
	}


	
	
	/**
	 * The stream order is latitude, longitude, altitude. The constructor, set and get take
	 * longitude first, so keep read and write in step with each other, not with get.
	 */
	public void read(DataInputStream in) throws IOException {
		//version
		in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		altitude = in.readDouble();
	}


	public void write(DataOutputStream out) throws IOException {
		//version
		out.writeLong(1l);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeDouble(altitude);
	}

	
	public void set(double longitude, double latitude, double altitude) {
		this.longitude = longitude;
		this.latitude  = latitude;
		this.altitude  = altitude;
	}
	
	
	/**
	 * The array order is longitude, latitude, altitude, matching get.
	 */
	public void set(double[] a) {
		longitude = a[0];
		latitude  = a[1];
		altitude  = a[2];
	}
	
	public double[] get(){
		return new double[]{ longitude, latitude, altitude };
	}
	
	public String toString(){
		StringBuffer o = new StringBuffer();
		o.append("[Longitude:" + longitude + ","); //$NON-NLS-1$ //$NON-NLS-2$
		o.append("Latitude:" + latitude + ","); //$NON-NLS-1$ //$NON-NLS-2$
		o.append("Altitude:" + altitude + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		return o.toString();
	}


	
}
