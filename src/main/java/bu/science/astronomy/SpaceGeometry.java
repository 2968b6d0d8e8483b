/*
 * Computes spherical-Earth geometry between a sub-satellite point and a ground target, using
 * Earth.RADIUS_MEAN. The static formulas take explicit coordinates, while the instance versions
 * use the stored longitude, latitude and altitude as the sub-satellite point.
 * computeSpaceGeometryParameters stores every derived value for one target and sets
 * computation_complete, which isValid reports. Changing the public position fields afterwards does
 * not clear that flag.
 */
package bu.science.astronomy;

public class SpaceGeometry  {

	/**
	 * 
	 * All angular units are in radians unless degrees are notated as part of name and linear units are in meters
	 * 
	 */

	// physics formulations
	public static double horizonDistance(double altitude) {
		// m
	    return Math.sqrt(Math.pow(Earth.RADIUS_MEAN.doubleValue()+altitude, 2.0) - Math.pow(Earth.RADIUS_MEAN.doubleValue(),2.0));
	}

	/**
	 * sin ρ = R / (R + h); altitude 0 gives π/2, and the angle shrinks as altitude grows.
	 */
	public static double angularRadiusSpacecraftToHorizon(double altitude) {
		// rad - angle between spacecraft and horizon and the spacecraft and Earth center
	    return Math.asin(Earth.RADIUS_MEAN.doubleValue()/(Earth.RADIUS_MEAN.doubleValue()+altitude));
	}

	/**
	 * Uses acos of the same ratio that angularRadiusSpacecraftToHorizon passes to asin, so the two
	 * angles add up to π/2; altitude 0 gives 0.
	 */
	public static double angularRadiusEarthCenterToSpacecraftHorizon(double altitude) {
		// rad - angle between Earth center and the spacecraft and Earth center
	    return Math.acos(Earth.RADIUS_MEAN.doubleValue()/(Earth.RADIUS_MEAN.doubleValue()+altitude));

	}

	// Compute angular distance between two points on a spherical surface
	public static double angularDistance(double longitude1, double latitude1,
	                                     double longitude2, double latitude2) {
		// rad
	    final double dLon = Math.abs(longitude1 - longitude2);
	    // Spherical law of cosines; the abs on dLon makes no difference to its cosine. Two equator
	    // points π/2 apart give acos(0) = π/2.
	    final double sin_lat1 = Math.sin(latitude1);
	    final double sin_lat2 = Math.sin(latitude2);
	    final double cos_lat1 = Math.cos(latitude1);
	    final double cos_lat2 = Math.cos(latitude2);
	    final double cos_dLon = Math.cos(dLon);

	    return Math.acos(sin_lat1*sin_lat2 + cos_lat1*cos_lat2*cos_dLon);
	}

	// Compute azimuth from subsatellite point to [longitude2, latitude2]
	public static double azimuth(double longitude1, double latitude1,
                                 double longitude2, double latitude2) {

		// rad
		final double cos_lat1 = Math.cos(latitude1);
		final double sin_lat2 = Math.sin(latitude2);
		final double sin_lat1 = Math.sin(latitude1);

		// distance
		final double e = angularDistance(longitude1, latitude1, longitude2,
				latitude2);

		// compute azimuth and shift it by pi
		double temp = (sin_lat2 - Math.cos(e) * sin_lat1) / (Math.sin(e) * cos_lat1);
		// acos returns [0, π], so the result lies in [π, 2π] for a target east of the
		// sub-satellite point; one to the west mirrors it into [0, π].
		double azimuth = Math.PI + Math.acos(temp);
		// Worked case from (0, 0): target (π/2, 0) gives e = π/2, temp = 0 and azimuth 3π/2, which
		// the positive sine keeps. Target (-π/2, 0) also starts at 3π/2, then the negative sine
		// mirrors it to π/2.
		if (Math.sin(longitude2 - longitude1) < 0)
			azimuth = 2 * Math.PI - azimuth;

		return azimuth;
	}

	// Compute angular distance between two points on a spherical surface
	// arguments in degrees, result in radians
	public static double angularDistanceD(double longitude1, double latitude1,
	                                      double longitude2, double latitude2) {
		// Haversine form, with degree inputs converted to radians. For example (0, 0) to (90, 0)
		// gives longitudeTerm 0.5, and 2·asin(√0.5) = π/2.
		double lat1 = latitude1 * (Math.PI / 180.0);
		double lon1 = longitude1 * (Math.PI / 180.0);
		double lat2 = latitude2 * (Math.PI / 180.0);
		double lon2 = longitude2 * (Math.PI / 180.0);

		double latitudeTerm = Math.pow(Math.sin((lat1 - lat2) / 2.0), 2.0);
		double longitudeTerm = Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon1 - lon2) / 2.0), 2.0);

		return 2.0 * Math.asin(Math.sqrt(latitudeTerm + longitudeTerm));
	}

	// Instance Methods
	public double angularDistance(double longitude, double latitude) {
		// rad
	    return angularDistance(this.longitude,this.latitude,longitude,latitude);
	}

	/**
	 * The instance forms of angularDistance and azimuth pass the stored longitude and latitude as
	 * point 1.
	 */
	public double azimuth(double longitude, double latitude) {
		// rad
	    return azimuth(this.longitude,this.latitude,longitude,latitude);
	}

	/**
	 * tan η = sin ρ · sin λ / (1 - sin ρ · cos λ), with ρ from the stored altitude and λ the
	 * central angle to the target. λ = 0 gives η = 0 for a target directly below.
	 */
	public double nadirAngle(double target_longitude, double target_latitude) {
		// rad
		final double theta_w = angularRadiusSpacecraftToHorizon(this.altitude);
		final double central_angle = this.angularDistance(target_longitude, target_latitude);
		
		final double temp = Math.sin(theta_w) * Math.sin(central_angle) / 
		(1 - Math.sin(theta_w) * Math.cos(central_angle));
		
		final double nadir_angle = Math.atan(temp);
		
		return nadir_angle;
	}
	
	/**
	 * cos ε = sin η / sin ρ, with η recomputed here rather than read from the field. A target
	 * directly below gives ε = π/2, and a ratio above 1 makes acos return NaN.
	 */
	public double satelliteElevationAngle(double target_longitude, double target_latitude) {
		// rad
		final double theta_w = angularRadiusSpacecraftToHorizon(this.altitude);
		final double nadir_angle = this.nadirAngle(target_longitude, target_latitude);
		final double satellite_elevation_angle = Math.acos(Math.sin(nadir_angle)/Math.sin(theta_w));
		return satellite_elevation_angle;
	}
	
	// Data
	public double longitude;
	public double latitude;
	/**
	 * Satellite.updateOrbitalDrift multiplies these rates by elapsed days and adds the products to
	 * longitude and latitude.
	 */
	public double longitude_drift_rate; 						 	
	public double latitude_drift_rate;
	public double altitude;							// m

	/**
	 * Within this class, only computeSpaceGeometryParameters and the copy constructor write these
	 * derived fields; they describe the last target passed in.
	 */
	public double horizon_distance;					// m
	public double angular_radius_spacecraft_to_horizon;	// rad
	public double angular_radius_earth_center_to_spacecraft_horizon;	// rad
	public double angular_distance;					// rad
	public double azimuth;							// rad
	public double nadir_angle;
	public double satellite_elevation_angle;					
	
	/**
	 * False until computeSpaceGeometryParameters runs; the copy constructor carries it over.
	 */
	boolean computation_complete;

	public SpaceGeometry() {
		longitude = 0.0;
		latitude = 0.0;
		longitude_drift_rate = 0.0;						 	
		latitude_drift_rate = 0.0;
		altitude = 0.0;

		horizon_distance = 0.0;							
		angular_radius_spacecraft_to_horizon = 0.0;							
		angular_radius_earth_center_to_spacecraft_horizon = 0.0;							
		angular_distance = 0.0;							
		azimuth = 0.0;							
		nadir_angle = 0.0;
		satellite_elevation_angle = 0.0;
		computation_complete = false;
	}

	public SpaceGeometry(SpaceGeometry position) {
		longitude = position.longitude;
		latitude = position.latitude;
		longitude_drift_rate = position.longitude_drift_rate;						 	
		latitude_drift_rate = position.latitude_drift_rate;
		altitude = position.altitude;

		horizon_distance = position.horizon_distance;							
		angular_radius_spacecraft_to_horizon = position.angular_radius_spacecraft_to_horizon;							
		angular_radius_earth_center_to_spacecraft_horizon = position.angular_radius_earth_center_to_spacecraft_horizon;							
		angular_distance = position.angular_distance;							
		azimuth = position.azimuth;							
		nadir_angle = position.nadir_angle;
		satellite_elevation_angle = position.satellite_elevation_angle;
		computation_complete = position.computation_complete;	
	}

	/**
	 * The arguments are the target, not the sub-satellite point, and each helper reads the stored
	 * position through this. None of the helpers reads the derived fields just stored, so their
	 * order does not change the results, and the flag is set last.
	 */
	public void computeSpaceGeometryParameters(double longitude, double latitude) {
		horizon_distance = horizonDistance(this.altitude);
		angular_radius_spacecraft_to_horizon = angularRadiusSpacecraftToHorizon(this.altitude);			
		angular_radius_earth_center_to_spacecraft_horizon = angularRadiusEarthCenterToSpacecraftHorizon(this.altitude);			
		angular_distance = angularDistance(longitude, latitude);				
		azimuth = azimuth(longitude, latitude);
		nadir_angle = nadirAngle(longitude, latitude);
		satellite_elevation_angle = satelliteElevationAngle(longitude, latitude);	
		computation_complete = true;
	}

	public boolean isValid() {
		return computation_complete;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Longitude:                  " + longitude + "\n");
		sb.append("Latitude:                   " + latitude + "\n");
		sb.append("Altitude:                   " + altitude + "\n");
		sb.append("Longitude Drift Rate:       " + longitude_drift_rate + "\n"); 						 	
		sb.append("Latitude Drift Rate:        " + latitude_drift_rate + "\n");

		return sb.toString();
	}
	
	public String toString_spaceGeomtryParamters() {
		StringBuffer sb = new StringBuffer();
		sb.append("Horizon Distance:           " + horizon_distance + "\n");						
		sb.append("Spacecraft to Horizon Dist.:" 
				+ angular_radius_spacecraft_to_horizon + "\n");						
		sb.append("Earth Center to Horiz Dist.:" 
				+ angular_radius_earth_center_to_spacecraft_horizon + "\n");						
		sb.append("Angle - sub-sat to target:  " + angular_distance + "\n");						
		sb.append("Azimuth sub-sat to target:  " + azimuth + "\n");	
		sb.append("Nadir angle to target:      " + nadir_angle + "\n");	
		sb.append("Satellite elevation angle:  " + satellite_elevation_angle + "\n");	
		
		return sb.toString();
	}
}
