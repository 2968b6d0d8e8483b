package bu.science.solar;

import bu.science.astronomy.Earth;
import bu.science.atmospheric.Atmosphere;
import bu.science.geography.Position;
import bu.science.geography.dem.Elevation;
import bu.util.Constant;
import bu.util.Print;
import bu.util.Time;

import java.io.File;
import java.io.Serializable;

/**
 * Holds a Linke turbidity source and optional elevation data. Every irradiance call replaces sun,
 * so it always holds the position from the most recent call, and the recompute overloads rely on
 * that.
 */
public class ClearSkyModel implements Serializable{
	/** The large area Linke turbidity */
	private Atmosphere.LinkeTurbidity linke;
	/** The elevation data */
	private Elevation elObj;
	/** Sun position values */
	public SolarPosition sun;
	/**
	 * Filled only by the Time[] overload, with one zenith, azimuth and Earth-Sun distance per
	 * element.
	 */
	public SunPositionStruct sSun;

	/**
	 * Create an instance of a clear sky model.
	 * 
	 * @param linkeDirectory
	 *            A string with the local directory that contains the aggregated
	 *            Linke turbidity files.
	 */
	public ClearSkyModel(final String linkeDirectory) {
		final File linkeD = new File(linkeDirectory);

		// Checking the directory first means a missing path raises this model's exception instead
		// of failing inside the database loader.
		if (!linkeD.isDirectory()) {
			throw new ClearSkyModelLinkeDatabaseDoesNotExistException();
		}

		try {
			// Any database load failure is printed and rethrown as this model's exception, without
			// the original as cause.
			linke = new Atmosphere.LinkeTurbidity(linkeD);
		} catch (Atmosphere.LinkeTurbidity.LinkeTurbidityDatabaseNotFoundException eloneg) {
			Print.println(eloneg, System.err);
			throw new ClearSkyModelLinkeDatabaseDoesNotExistException();
		}

		// No elevation data is available with this constructor
		elObj = null;

	}

	/**
	 * Create an instance of a clear sky model from an existing Linke turbidity
	 * database.
	 * 
	 * @param linke
	 *            The Linke turbidity database
	 */
	public ClearSkyModel(final Atmosphere.LinkeTurbidity linke) {
		// Null is rejected here, so an instance built this way always has a turbidity source.
		if (linke == null) {
			throw new ClearSkyModelLinkeDatabaseDoesNotExistException();
		}

		// No elevation data is available with this constructor
		elObj = null;

		this.linke = linke;

	}

	/**
	 * Create an instance of a clear sky model.
	 * 
	 * @param linkeDirectory
	 *            A string with the local directory that contains the aggregated
	 *            Linke turbidity files.
	 * @param elevationDataFile
	 *            The elevation data file name.
	 */
	public ClearSkyModel(final String linkeDirectory, final String elevationDataFile) {
		final File elevationD = new File(elevationDataFile);
		final File linkeD = new File(linkeDirectory);

		// The elevation file is checked before the Linke directory, so if both are missing the
		// elevation exception is thrown.
		if (!elevationD.isFile()) {
			throw new ClearSkyModelElevationMetaDataDoesNotExistException();
		}
		if (!linkeD.isDirectory()) {
			throw new ClearSkyModelLinkeDatabaseDoesNotExistException();
		}

		elObj = new Elevation(elevationDataFile);
		try {
			linke = new Atmosphere.LinkeTurbidity(linkeD);
		} catch (Atmosphere.LinkeTurbidity.LinkeTurbidityDatabaseNotFoundException eloneg) {
			Print.println(eloneg, System.err);
			throw new ClearSkyModelLinkeDatabaseDoesNotExistException();
		}

	}

	/**
	 * Neither argument is checked. A null elObj makes the overloads without an altitude argument
	 * throw, and a null linke fails at the first lookup.
	 */
	public ClearSkyModel(Atmosphere.LinkeTurbidity linke, Elevation elObj) {
		this.linke = linke;
		this.elObj = elObj;
	}

	/**
	 * Get the clear sky global horizontal irradiance.
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @return The clear sky global horizontal irradiance
	 */
	public double getGlobalClearSkyIrradiance(final double longitude, final double latitude, final Time time) {
		// Only instances built with elevation data can supply the altitude here. Otherwise use an
		// overload that takes the altitude.
		if (elObj == null) {
			throw new ClearSkyModelIncorrectConstructorException(
					" You must use the constructor with the elevation meta file input.\n Or use the clear sky model function with the altitude as input!");
		}
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		// The same altitude feeds both the solar position and the height terms of the formula.
		final double altitude = elObj.altitude(longitude, latitude);
		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;

		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		// Solar constant scaled by the inverse square of the Earth-Sun radius, e.g. a radius of
		// 1.0167 gives about 0.967 of the constant.
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		// Degrees to radians (pi/180). A 60° zenith gives 1.0472 rad, with cosine 0.5.
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		// Both coefficients grow linearly with altitude: at 0 m C1 = 0.868 and C2 = 0.0387, at
		// 1000 m C1 = 0.919 and C2 = 0.0779.
		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;

		// With altitude 0, Linke 3 and air mass 1: exp(-0.0387 * (1 + 2)) = 0.8904, times 0.868
		// gives 0.7729.
		double val = C1 * Math.exp(-(C2) * M * (Math.exp(-altitude / 8000.) + Math.exp(-altitude / 1250.)
				* (linke.get(longitude, latitude, time) - 1)));

		// At air mass 1 this factor is exp(0.01) = 1.01005, bringing the example to 0.7807 before
		// Isc and the cosine.
		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		val *= Isc;
		val *= Math.cos(zenithAngle);

		// A zenith beyond 90° makes the cosine negative, so the sun below the horizon yields 0.
		if (val < 0) {
			return 0.;
		}

		return val;
	}

	/**
	 * Get the clear sky global horizontal irradiance.
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @return The clear sky global horizontal irradiance
	 */
	public double getGlobalClearSkyIrradiance(final double longitude, final double latitude, final double altitude,
			final Time time) {
		// Needs no elevation data, so it works with every constructor.
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;

		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;

		double val = C1 * Math.exp(-(C2) * M * (Math.exp(-altitude / 8000.) + Math.exp(-altitude / 1250.)
				* (linke.get(longitude, latitude, time) - 1)));

		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		val *= Isc;
		val *= Math.cos(zenithAngle);

		if (val < 0) {
			return 0.;
		}

		return val;
	}

	/**
	 * Get the clear sky global horizontal irradiance over a time series. The
	 * solar position is computed for each time and stored in sSun; the Linke
	 * turbidity is looked up again only when the month changes.
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @return The clear sky global horizontal irradiance over the time series
	 */
	public double[] getGlobalClearSkyIrradiance(final double longitude, final double latitude, final double altitude,
			final Time[] time) {
		sun = new SolarPosition();
		// The time array is stored by reference, not copied. An empty array gives an empty result
		// and empty sSun arrays.
		sSun = new SunPositionStruct(time.length);
		sSun.time = time;

		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;
		// Placeholder only. The i == 0 test below always replaces it before first use.
		double L = 1;

		// The altitude is fixed for the whole series, so the height terms are computed once.
		final double ea8000 = Math.exp(-altitude / 8000.);
		final double ea1250 = Math.exp(-altitude / 1250.);

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;
		final double[] val = new double[time.length];
		byte month = 0;

		for (int i = 0; i < time.length; i++) {
			sun.time = time[i];
			// Do for zenith angle
			SolarPositionAlgorithm.spa_calculate(sun);

			sSun.zenith[i] = sun.zenith();
			sSun.azimuth[i] = sun.azimuth();
			sSun.earthsundistance[i] = sun.earthSunRadius();

			final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
			final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
			final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

			// The turbidity is looked up only when the month differs from the previous element. i
			// == 0 forces the first lookup even if the first month equals the initial 0.
			if (time[i].month != month || i == 0) {
				L = linke.get(longitude, latitude, time[i]);
				month = time[i].month;
			}

			val[i] = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
			val[i] *= Math.exp(0.01 * Math.pow(M, 1.8));
			val[i] *= Isc;
			val[i] *= Math.cos(zenithAngle);

			if (val[i] < 0) {
				val[i] = 0.;
			}
		}

		return val;
	}

	/**
	 * Get the clear sky global horizontal irradiance with an option to
	 * recompute the location parameters.
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @param time
	 *            The time to expect the clear sky global horizontal irradiance.
	 * @param recompute
	 *            If recompute = true, then recompute Sun location.
	 * @return The clear sky global horizontal irradiance
	 */
	public double getGlobalClearSkyIrradiance(final double longitude, final double latitude, final double altitude,
			final Time time, final boolean recompute) {
		// With recompute false and an earlier sun present, zenith and Earth-Sun distance come from
		// the previous call whatever the position and time passed. The turbidity still uses the
		// time given here.
		if (recompute || sun == null) {
			sun = new SolarPosition();
			sun.time = time;
			sun.delta_t = Time.getUTCOffset();
			sun.longitude = longitude;
			sun.latitude = latitude;
			sun.elevation = altitude;
			// Do for zenith angle
			SolarPositionAlgorithm.spa_calculate(sun);
		}
		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;

		double val = C1 * Math.exp(-(C2) * M * (Math.exp(-altitude / 8000.) + Math.exp(-altitude / 1250.)
				* (linke.get(longitude, latitude, time) - 1)));

		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		val *= Isc;
		val *= Math.cos(zenithAngle);

		if (val < 0) {
			return 0.;
		}

		return val;
	}

	/**
	 * Position-based series version. The times are copied into the result, and the solar positions
	 * for all times are computed up front.
	 */
	public GHIcskObj2 getGlobalClearSkyIrradiance(final Position pos, final Time[] time) {

		GHIcskObj2 ghi = new GHIcskObj2(time.length);

		ghi.time = Time.copyTime(time);

		ghi.sun = SolarPosition.computeSolarPosition(time, pos, "SPA_ZA");

		double L = 1;

		final double ea8000 = Math.exp(-pos.altitude / 8000.);
		final double ea1250 = Math.exp(-pos.altitude / 1250.);

		final double C1 = 5.09E-5 * pos.altitude + 0.868;
		final double C2 = 3.92E-5 * pos.altitude + 0.0387;
		byte month = 0;

		for (int i = 0; i < time.length; i++) {

			final double M = Atmosphere.relativeAirmassZenith(ghi.sun.zenith[i]);
			final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(ghi.sun.earthSunRadius[i], 2.0);
			final double zenithAngle = ghi.sun.zenith[i] * Constant.Trigonometry.RAD_PER_DEG;

			// Same month cache as the other series overload. Consecutive equal months share one
			// lookup.
			if (time[i].month != month || i == 0) {
				L = linke.get(pos.longitude, pos.latitude, time[i]);
				month = time[i].month;
			}

			double val = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
			val *= Math.exp(0.01 * Math.pow(M, 1.8));
			ghi.ghi[i] = val * Isc * Math.cos(zenithAngle);

			if (ghi.ghi[i] < 0) {
				ghi.ghi[i] = 0.;
			}
		}
		return ghi;
	}

	/**
	 * Get the direct irradiance under clear sky conditions
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @param time
	 *            The time to expect the clear sky direct irradiance.
	 * @return The clear sky direct irradiance
	 */
	public double getDirectClearSkyIrradiance(final double longitude, final double latitude, final double altitude,
			final Time time) {
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;

		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		// The turbidity is read before the formula, which needs it in the exponent.
		final double L = linke.get(longitude, latitude, time);

		// 0.163 / exp(-h/8000) equals 0.163 * exp(h/8000), so the factor is 0.827 at sea level.
		// With Linke 3 and air mass 1, exp(-0.18) = 0.8353 gives 0.6908 before Isc and the cosine.
		final double val = (0.664 + 0.163 / Math.exp(-altitude / 8000)) * Isc * Math.cos(zenithAngle)
				* Math.exp(-0.09 * M * (L - 1));

		if (val < 0) {
			return 0.;
		}

		return val;

	}

	/**
	 * Get the diffuse irradiance under clear sky conditions
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @param time
	 *            The time to expect the clear sky diffuse irradiance.
	 * @return The clear sky diffuse irradiance
	 */
	public double getDiffuseClearSkyIrradiance(final double longitude, final double latitude, final double altitude,
			final Time time) {
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;

		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double ea8000 = Math.exp(-altitude / 8000.);
		final double ea1250 = Math.exp(-altitude / 1250.);

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;
		final double L = linke.get(longitude, latitude, time);

		double val = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		val *= Isc;
		val *= Math.cos(zenithAngle);

		// Direct component, subtracted from the global value
		final double direct = (0.664 + 0.163 / Math.exp(-altitude / 8000)) * Isc * Math.cos(zenithAngle)
				* Math.exp(-0.09 * M * (L - 1));

		// With the sea-level example above: 0.7807 - 0.6908 = 0.0899 before Isc and the cosine.
		// Negative differences are returned as 0.
		if (val - direct < 0) {
			return 0.;
		}

		return val - direct;

	}

	/**
	 * Get the diffuse irradiance under clear sky conditions
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @param time
	 *            The time to expect the clear sky diffuse irradiance.
	 * @param recompute
	 *            Recompute the Sun location?
	 * @return The clear sky diffuse irradiance
	 */
	public double getDiffuseClearSkyIrradiance(final double longitude, final double latitude, final double altitude,
			final Time time, final boolean recompute) {
		// Same reuse rule as the global recompute overload: a stale sun is kept unless recompute
		// is true or none exists yet.
		if (recompute || sun == null) {
			sun = new SolarPosition();
			sun.time = time;
			sun.delta_t = Time.getUTCOffset();

			sun.longitude = longitude;
			sun.latitude = latitude;
			sun.elevation = altitude;

			// Do for zenith angle
			SolarPositionAlgorithm.spa_calculate(sun);
		}

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double ea8000 = Math.exp(-altitude / 8000.);
		final double ea1250 = Math.exp(-altitude / 1250.);

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;
		final double L = linke.get(longitude, latitude, time);

		double val = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		val *= Isc;
		val *= Math.cos(zenithAngle);

		// Direct component, subtracted from the global value
		final double direct = (0.664 + 0.163 / Math.exp(-altitude / 8000)) * Isc * Math.cos(zenithAngle)
				* Math.exp(-0.09 * M * (L - 1));

		if (val - direct < 0) {
			return 0.;
		}

		return val - direct;

	}

	/**
	 * Get an object that stores the global horizontal irradiance values and
	 * parameters used in their retrieval.
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param time
	 *            The time to expect the clear sky global horizontal irradiance.
	 * @return The values for the clear sky global horizontal irradiance
	 */
	public GHIcskObj getGlobalClearSkyIrradianceObj(final double longitude, final double latitude, final Time time) {
		if (elObj == null) {
			throw new ClearSkyModelIncorrectConstructorException(
					" You must use the constructor with the elevation meta file input.\n Or use the clear sky model function with the altitude as input!");
		}
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		final double altitude = elObj.altitude(longitude, latitude);
		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;

		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double ea8000 = Math.exp(-altitude / 8000.);
		final double ea1250 = Math.exp(-altitude / 1250.);

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;
		final double L = linke.get(longitude, latitude, time);

		double val = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		// Transmissivity is taken before the Isc and cosine factors, so it does not depend on the
		// Earth-Sun distance or the sun height.
		final double trans = val;
		val *= Isc;
		val *= Math.cos(zenithAngle);

		if (val < 0) {
			val = 0.;
		}

		final GHIcskObj ghiObj = new GHIcskObj();
		ghiObj.ghi = val;
		ghiObj.transmissivity = trans;
		ghiObj.TL = L;
		ghiObj.airmass = M;
		ghiObj.solarConstant = Isc;
		return ghiObj;
	}

	/**
	 * lastCalc must not be null. A NaN TL, as in a fresh GHIcskObj, forces a database lookup,
	 * while any other value is reused as the turbidity.
	 */
	public GHIcskObj getGlobalClearSkyIrradianceObj(final double longitude, final double latitude, final Time time,
			GHIcskObj lastCalc) {
		if (elObj == null) {
			throw new ClearSkyModelIncorrectConstructorException(
					" You must use the constructor with the elevation meta file input.\n Or use the clear sky model function with the altitude as input!");
		}
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		final double altitude = elObj.altitude(longitude, latitude);
		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;

		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double ea8000 = Math.exp(-altitude / 8000.);
		final double ea1250 = Math.exp(-altitude / 1250.);

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;

		// Reusing lastCalc.TL skips the lookup even if the time or position has changed since that
		// value was found.
		final double L = (Double.isNaN(lastCalc.TL) ? linke.get(longitude, latitude, time) : lastCalc.TL);

		double val = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		final double trans = val;
		val *= Isc;
		val *= Math.cos(zenithAngle);

		if (val < 0) {
			val = 0.;
		}

		final GHIcskObj ghiObj = new GHIcskObj();
		ghiObj.ghi = val;
		ghiObj.transmissivity = trans;
		ghiObj.TL = L;
		ghiObj.airmass = M;
		ghiObj.solarConstant = Isc;
		return ghiObj;
	}

	/**
	 * Get an object that stores the global horizontal irradiance values and
	 * parameters used in their retrieval.
	 * 
	 * @param longitude
	 *            The longitude position in question
	 * @param latitude
	 *            The latitude position in question
	 * @param altitude
	 *            The altitude at the position
	 * @param time
	 *            The time to expect the clear sky global horizontal irradiance.
	 * @return The values for the clear sky global horizontal irradiance
	 */
	public GHIcskObj getGlobalClearSkyIrradianceObj(final double longitude, final double latitude,
			final double altitude, final Time time, GHIcskObj lastCalc) {
		sun = new SolarPosition();
		sun.time = time;
		sun.delta_t = Time.getUTCOffset();

		sun.longitude = longitude;
		sun.latitude = latitude;
		sun.elevation = altitude;
		// Do for zenith angle
		SolarPositionAlgorithm.spa_calculate(sun);

		final double M = Atmosphere.relativeAirmassZenith(sun.zenith());
		final double Isc = Earth.SOLAR_CONSTANT.doubleValue() / Math.pow(sun.earthSunRadius(), 2.0);
		final double zenithAngle = sun.zenith() * Constant.Trigonometry.RAD_PER_DEG;

		final double ea8000 = Math.exp(-altitude / 8000.);
		final double ea1250 = Math.exp(-altitude / 1250.);

		final double C1 = 5.09E-5 * altitude + 0.868;
		final double C2 = 3.92E-5 * altitude + 0.0387;
		final double L = (Double.isNaN(lastCalc.TL) ? linke.get(longitude, latitude, time) : lastCalc.TL);

		double val = C1 * Math.exp(-(C2) * M * (ea8000 + ea1250 * (L - 1)));
		val *= Math.exp(0.01 * Math.pow(M, 1.8));
		final double trans = val;
		val *= Isc;
		val *= Math.cos(zenithAngle);

		if (val < 0) {
			val = 0.;
		}

		final GHIcskObj ghiObj = new GHIcskObj();
		ghiObj.ghi = val;
		ghiObj.transmissivity = trans;
		ghiObj.TL = L;
		ghiObj.airmass = M;
		ghiObj.solarConstant = Isc;
		return ghiObj;
	}

	/**
	 * All fields start as NaN, which the lastCalc overloads read as "no turbidity known yet".
	 */
	public class GHIcskObj {
		public double ghi = Double.NaN;
		public double transmissivity = Double.NaN;
		public double TL = Double.NaN;
		public double airmass = Double.NaN;
		public double solarConstant = Double.NaN;
	}

	/**
	 * The time array and sun allocated here are replaced by the caller's results, so only ghi
	 * keeps this allocation.
	 */
	public class GHIcskObj2 {
		public Time[] time;
		public double[] ghi;
		public SolarPositionVector sun;

		public GHIcskObj2(int length) {
			time = new Time[length];
			ghi = new double[length];
			sun = new SolarPositionVector(length);
		}
	}

	/**
	 * The no-argument form leaves every array null. The sized form leaves time null until it is
	 * assigned.
	 */
	public class SunPositionStruct {
		public Time[] time;
		public double[] zenith;
		public double[] azimuth;
		public double[] earthsundistance;

		SunPositionStruct() {

		}

		SunPositionStruct(int size) {
			zenith = new double[size];
			azimuth = new double[size];
			earthsundistance = new double[size];
		}

	}

	/*-------------------------------------------------------------------
	 * Exceptions
	 * -------------------------------------------------------------------
	 */
	/** The exception on no linke turbidity database */
	public static class ClearSkyModelLinkeDatabaseDoesNotExistException extends RuntimeException {
		/** Serial ID for saving */
		private static final long serialVersionUID = 1L;

		public ClearSkyModelLinkeDatabaseDoesNotExistException() {

		}

		public ClearSkyModelLinkeDatabaseDoesNotExistException(String s) {
			super(s);
		}

	}

	/** The exception on no elevation meta data file */
	public static class ClearSkyModelElevationMetaDataDoesNotExistException extends RuntimeException {
		/** Serial ID for saving */
		private static final long serialVersionUID = 1L;

		public ClearSkyModelElevationMetaDataDoesNotExistException() {

		}

		public ClearSkyModelElevationMetaDataDoesNotExistException(String s) {
			super(s);
		}

	}

	/** The exception on wrong constructor use */
	public static class ClearSkyModelIncorrectConstructorException extends RuntimeException {
		/** Serial ID for saving */
		private static final long serialVersionUID = 1L;

		public ClearSkyModelIncorrectConstructorException() {

		}

		public ClearSkyModelIncorrectConstructorException(String s) {
			super(s);
		}

	}

}
