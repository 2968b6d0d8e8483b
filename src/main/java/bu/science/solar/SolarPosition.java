package bu.science.solar;

import bu.science.geography.LookVector;
import bu.science.geography.Position;
import bu.util.Time;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Input fields are set by the caller. The protected output fields are read back through the
 * accessors after SolarPositionAlgorithm.spa_calculate has run on this object.
 */
public class SolarPosition implements Serializable {
	

	private static final long serialVersionUID = 1L;
	// ----------------------------------------------------------
	// Solar position parameter structure
	// ---------------------------------------------------------
	// Input data
	public Time time; // Date and time
	public double timezone; // Local timezone relative to UTC
	public double longitude; // Longitude (- westwards, + eastwards) [deg]
	public double latitude; // Latitude (+ northwards) [deg]
	public double elevation; // Elevation [m]
	public double delta_t; // Difference between terrestrial time and UTC [s]
	public double pressure; // Surface pressure [millibars]
	public double temperature; // Surface temperature [deg C]
	public double slope; // Surface slope (measured from the horizontal) [deg]
	public double azm_rotation; // Surface azimuth rotation (measured from
								// south) [deg]
	public double atmos_refract; // Atmospheric refraction at sunrise and sunset
									// (0.5667[deg])
	public SolarPositionAlgorithm.CalculationMode function;

	// Output data
	protected double zenith;
	protected double azimuth180; // -180 to 180 scale
	protected double azimuth; // 0 to 360 scale
	protected double incidence;
	protected double suntransit; // Local sun transit time (or solar noon)
									// [fractional hour]
	protected double sunrise; // Local sunrise time (+/- 30 seconds)
								// [fractional hour]
	protected double sunset; // Local sunset time (+/- 30 seconds)
								// [fractional hour]
	protected double earthSunRadius;
	protected double zenithnoon;

	public SolarPosition() {
		time = new Time();
		
		pressure = 975.0;
		temperature = 300 - 273.15;	// 300 K in degrees Celsius
		slope = 0.0;
		azm_rotation = 0.0;
		atmos_refract = 0.5667;
		timezone = 0;
		elevation = 0.0;
		latitude = 0;
		longitude = 0;
		function = SolarPositionAlgorithm.CalculationMode.SPA_ZA;
	}

	/**
	 * Copies only the input fields, so outputs stay 0 until a calculation runs. The Time reference
	 * is shared, not rebuilt.
	 */
	public SolarPosition(SolarPosition solar) {
		time = solar.time;
		delta_t = solar.delta_t;
		pressure = solar.pressure;
		temperature = solar.temperature;
		slope = solar.slope;
		azm_rotation = solar.azm_rotation;
		atmos_refract = solar.atmos_refract;
		timezone = solar.timezone;
		longitude = solar.longitude;
		latitude = solar.latitude;
		elevation = solar.elevation;
		function = solar.function;
	}

	/**
	 * All inputs must be in place before spa_calculate, which runs last. Timezone stays 0 and the
	 * mode stays SPA_ZA from the default constructor.
	 */
	public static SolarPosition get(Time time, double longitude,
			double latitude, double elevation) {
		SolarPosition sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset(sun.time);
		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = elevation;
		SolarPositionAlgorithm.spa_calculate(sun);
		return sun;
	}

	public double zenith() {
		return zenith;
	}

	public double azimuth180() {
		return azimuth180;
	}

	public double azimuth() {
		return azimuth;
	}

	public double incidence() {
		return incidence;
	}

	public double suntransit() {
		return suntransit;
	}

	public double sunrise() {
		return sunrise;
	}

	public double sunset() {
		return sunset;
	}

	public double earthSunRadius() {
		return earthSunRadius;
	}

	public double zenithnoon() {
		return zenithnoon;
	}

	// _____________________________________________________________________________
	// computeSolarAngles
	// returns ConcurrentHashMap<Time, LookVector>
	//
	// DESCRIPTION: computes the solar angles for each time in the specified time
	// vector
	//
	// INPUT:
	// 1. time_vec: time vector corresponding with Band and other obj
	// 2. pos: Specifies the geolocation of the instrument used to collect
	// the data
	// _____________________________________________________________________________
	public static ConcurrentHashMap<Time, LookVector> computeSolarAngles(
			Time[] time_vec, Position pos) {
		// One instance is reused for every time, so only time changes between calculations.
		SolarPosition sp = new SolarPosition();
		// delta_t is taken once, without a time argument, and applies to every entry.
		sp.delta_t = Time.getUTCOffset();
		sp.longitude = pos.longitude;
		sp.latitude = pos.latitude;
		sp.elevation = pos.altitude;

		ConcurrentHashMap<Time, LookVector> angles = new ConcurrentHashMap<Time, LookVector>();
		// An empty array yields an empty map. A Time equal to an earlier key replaces its entry,
		// and ConcurrentHashMap.put rejects a null Time.
		for (Time t : time_vec) {
			sp.time = t;
			SolarPositionAlgorithm.spa_calculate(sp);
			// Uses the 0 to 360 azimuth, not azimuth180.
			angles.put(t, new LookVector(sp.azimuth(), sp.zenith(), 1.0));
		}
		return angles;
	}

	public static SolarPositionVector computeSolarPosition(Time[] time_vec,
			Position pos, String function) {
		SolarPosition sp = new SolarPosition();
		sp.function = SolarPositionAlgorithm.CalculationMode.SPA_ZA;
		// valueOf throws for a null or unknown name. Any failure leaves the SPA_ZA mode set above.
		try {
			sp.function = SolarPositionAlgorithm.CalculationMode.valueOf(function);
		} catch (Exception ex) {
			// keep the default mode
		}
		sp.delta_t = Time.getUTCOffset();
		sp.longitude = pos.longitude;
		sp.latitude = pos.latitude;
		sp.elevation = pos.altitude;

		// Every array has one slot per input time, so an empty input gives empty arrays.
		SolarPositionVector out = new SolarPositionVector(time_vec.length);
		for (int i = 0; i < time_vec.length; i++) {
			sp.time = time_vec[i];
			SolarPositionAlgorithm.spa_calculate(sp);
			// Each row gets its own Time built from the input, not the reference that sp reuses.
			out.time[i] = new Time(time_vec[i]);
			out.zenith[i] = sp.zenith();
			out.azimuth180[i] = sp.azimuth180();
			out.azimuth[i] = sp.azimuth();
			out.incidence[i] = sp.incidence();
			out.suntransit[i] = sp.suntransit();
			out.sunrise[i] = sp.sunrise();
			out.sunset[i] = sp.sunset();
			out.earthSunRadius[i] = sp.earthSunRadius();
			out.zenithnoon[i] = sp.zenithnoon();
		}
		return out;
	}

	public static SolarPositionVector computeSolarPosition(Time[] time_vec,
			Position pos) {
		return computeSolarPosition(time_vec, pos, "SPA_ZA");
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[zenith:" + this.zenith() + " ," + "azimuth:"
				+ this.azimuth() + " ," + "azimuth180:" + this.azimuth180()
				+ " ," + "incidence:" + this.incidence() + " ,"
				+ "suntransit:" + this.suntransit() + " ," + "sunrise:"
				+ this.sunrise() + " ," + "sunrise:" + this.sunrise() + " ,"
				+ "sunset:" + this.sunset() + " ," + "earthSunRadius:"
				+ this.earthSunRadius() + " ," + "zenithnoon:"
				+ this.zenithnoon() + "]");
		return sb.toString();
	}

}
