/*
 * Stores solar results for many instants as parallel arrays, where index i of each array belongs
 * to the same time, as SolarPosition.computeSolarPosition fills them.
 */
package bu.science.solar;

import bu.util.Time;

import java.io.Serializable;

public class SolarPositionVector implements Serializable{
	public Time[] time;
	public double[] zenith;
	public double[] azimuth180;
	public double[] azimuth;
	public double[] incidence;
	public double[] suntransit;
	public double[] sunrise;
	public double[] sunset;
	public double[] earthSunRadius;
	public double[] zenithnoon;
	
	/**
	 * Each array gets the given length; Time slots start null and the doubles zero until a caller
	 * fills them.
	 */
	public SolarPositionVector(int size) {
		time = new Time[size];
		zenith = new double[size];
		azimuth180 = new double[size];
		azimuth = new double[size];
		incidence = new double[size];
	    suntransit = new double[size];
	    sunrise = new double[size];
	    sunset = new double[size];
	    earthSunRadius = new double[size];
	    zenithnoon = new double[size];
	}
	
}
