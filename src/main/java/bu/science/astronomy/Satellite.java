/*
 * Models an Earth satellite: static methods give two-body Keplerian quantities, and each instance
 * holds orbital elements, a SpaceGeometry for the sub-satellite point, a reference time and a
 * mass. The orbit and position are stored and handed out only through copy constructors, in the
 * constructors, getters and setters alike, so callers never share those objects with a Satellite.
 * The geometry methods delegate to the held SpaceGeometry and overwrite its derived fields in
 * place. updateOrbitalDrift moves that point's longitude and latitude by the time elapsed since
 * time_zero.
 */
package bu.science.astronomy;

import bu.math.calculus.VectorCalculus;
import bu.math.coordinate.Curvilinear;
import bu.math.coordinate.Spherical;
import bu.science.dynamics.State;
import bu.util.Time;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class Satellite implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns Earth.GRAVITATIONAL_CONSTANT over -2a, so a positive axis gives a negative energy;
	 * an axis of zero divides by zero and gives a non-finite value, not an exception.
	 */
	public static double specificMechanicalEnergy(double semi_major_axis) {
		return Earth.GRAVITATIONAL_CONSTANT.doubleValue() / ( -2.0 * semi_major_axis);
	}

	/**
	 * r = a(1 - e); for example a = 7,000,000 m and e = 0.1 give 6,300,000 m, and e = 0 returns a
	 * itself.
	 */
	public static double perifocalDistance(double semi_major_axis, double eccentricity) {
		return semi_major_axis * ( 1.0 - eccentricity);
	}

	/**
	 * Uses the given distance as r in sqrt(constant / r³); a distance of 0 gives an infinite
	 * frequency.
	 */
	public static double orbitalFrequency(double perifocal_distance) {
		// rad/s
	    return Math.sqrt(Earth.GRAVITATIONAL_CONSTANT.doubleValue() / Math.pow(perifocal_distance, 3.0) );
	}

	/**
	 * Divides one full turn by orbitalFrequency of the same distance, so a zero distance gives an
	 * infinite frequency and a period of 0.
	 */
	public static double orbitalPeriod(double perifocal_distance) {
		// s
	    return 2*Math.PI / orbitalFrequency(perifocal_distance);
	}

	/**
	 * Solves Kepler's equation M = E - e·sin E for E by Newton iteration, starting from E = M and
	 * stopping once the residual from meanAnomaly is at most 1e-6 rad. There is no iteration cap.
	 * A NaN input makes the loop test false and is returned unchanged. For e = 0 the first
	 * residual is 0, so M comes back as is.
	 */
	public static double eccentricAnomaly(double eccentricity, double mean_anomaly) {
		double delta = 0.000001;
		double eccentric_anomaly = mean_anomaly;
		double anomaly = mean_anomaly - meanAnomaly(eccentricity, eccentric_anomaly);
		while (Math.abs(anomaly) > delta) {
			// The derivative of E - e·sin E is 1 - e·cos E, which is the divisor of this Newton
			// step.
			eccentric_anomaly = eccentric_anomaly + anomaly/(1.0 - eccentricity * Math.cos(eccentric_anomaly)); //Newton's Method
			anomaly = mean_anomaly - meanAnomaly(eccentricity, eccentric_anomaly);
		}
		return eccentric_anomaly; // rad
	}

	public static double meanAnomaly(double eccentricity, double eccentric_anomaly) {
		return eccentric_anomaly - eccentricity * Math.sin(eccentric_anomaly);
	}

	/**
	 * cos ν = (cos E - e) / (1 - e·cos E); because acos returns [0, π], E and 2π - E give the same
	 * result, e.g. e = 0 and E = 3π/2 give π/2.
	 */
	public static double trueAnomaly(double eccentricity, double eccentric_anomaly) {
	    double cos_to = Math.cos(eccentric_anomaly);
	    return Math.acos((cos_to - eccentricity) / (1.0 - eccentricity * cos_to));
	}

	/**
	 * r = a(1 - e²) / (1 + e·cos ν); at ν = 0 it reduces to a(1 - e), the value perifocalDistance
	 * returns.
	 */
	public static double positionVectorMagnitude(double semi_major_axis, double eccentricity, double true_anomaly) {
		// m
	    return (semi_major_axis * (1.0 - eccentricity * eccentricity) / (1.0 + eccentricity * Math.cos(true_anomaly)));
	}

	// Data
	public static class OrbitalElements implements State {
	    private static final long serialVersionUID = 1L;
		/**
		 * Each constant stores a string equal to its own name, including the ORIBITAL spelling.
		 * position_vector_magnitude has no constant, so it is reachable only through its field.
		 */
		protected enum OrbitalElement {
			ECCENTRICITY 						   ("ECCENTRICITY"), 				
			SEMI_MAJOR_AXIS 					   ("SEMI_MAJOR_AXIS"), 
			INCLINATION 						   ("INCLINATION"), 
			LONGITUDE_OF_ASCENDING_NODE 		   ("LONGITUDE_OF_ASCENDING_NODE"), 
			ARGUMENT_OF_PERIAPSIS 				   ("ARGUMENT_OF_PERIAPSIS"), 
			TRUE_ANOMALY		                   ("TRUE_ANOMALY"), 
			MEAN_ANOMALY	                             ("MEAN_ANOMALY"), 
			ECCENTRIC_ANOMALY                          ("ECCENTRIC_ANOMALY"), 
			SPECIFIC_MECHANICAL_ENERGY                 ("SPECIFIC_MECHANICAL_ENERGY"), 
			PERIFOCAL_DISTANCE                         ("PERIFOCAL_DISTANCE"), 
			ORIBITAL_FREQUENCY                         ("ORIBITAL_FREQUENCY"), 
			ORBITAL_PERIOD                             ("ORBITAL_PERIOD");

			private String orbitElementStr;

			OrbitalElement(String orbitElement) {
				orbitElementStr = orbitElement;
			}

			/**
			 * Does a linear, case-sensitive search. An unknown name returns null, and a null
			 * argument throws NullPointerException from equals.
			 */
			public static OrbitalElement get(String orbitElement) {
				for (OrbitalElement value : values()) {
					if (orbitElement.equals(value.orbitElementStr)) {
						return value;
					}
				}
				return null;
			}
		}

		// based on two-body Keplerian orbit elements
		public double eccentricity;					// Eccentricity of spacecraft 
		/**
		 * No field is derived from another in this class, so a caller must fill each one.
		 */
		public double semi_major_axis;				// m
		public double inclination;					// rad
		public double longitude_of_ascending_node;	// rad
		public double argument_of_periapsis;		// rad
		public double true_anomaly;					// rad
		public double position_vector_magnitude;	// m
		public double mean_anomaly;					// rad
		public double eccentric_anomaly;			// rad
		public double specific_mechanical_energy;	// J/kg
		public double perifocal_distance;			// m
		public double orbital_frequency;			// rad/s
		public double orbital_period;				// s

		public OrbitalElements() {
			eccentricity = 0.0;					
			semi_major_axis = 0.0;				
			inclination	= 0.0;				
			longitude_of_ascending_node	= 0.0;
			argument_of_periapsis = 0.0;
			true_anomaly = 0.0;
			position_vector_magnitude = 0.0;
			mean_anomaly = 0.0;
			eccentric_anomaly = 0.0;
			specific_mechanical_energy = 0.0;
			perifocal_distance = 0.0;
			orbital_frequency = 0.0;
			orbital_period = 0.0;
		}

		/**
		 * Copies all thirteen values field by field; a null orbit throws NullPointerException.
		 */
		public OrbitalElements(OrbitalElements orbit) {
			eccentricity = orbit.eccentricity;					
			semi_major_axis = orbit.semi_major_axis;				
			inclination	= orbit.inclination;				
			longitude_of_ascending_node	= orbit.longitude_of_ascending_node;
			argument_of_periapsis = orbit.argument_of_periapsis;
			true_anomaly = orbit.true_anomaly;
			position_vector_magnitude = orbit.position_vector_magnitude;
			mean_anomaly = orbit.mean_anomaly;
			eccentric_anomaly = orbit.eccentric_anomaly;
			specific_mechanical_energy = orbit.specific_mechanical_energy;
			perifocal_distance = orbit.perifocal_distance;
			orbital_frequency = orbit.orbital_frequency;
			orbital_period = orbit.orbital_period;
			
		}

		/**
		 * Every constant has a case, so -9999.0 is returned only for a constant added without one;
		 * a null argument throws NullPointerException at the switch.
		 */
		public double get(OrbitalElement orbitElement) {
			switch (orbitElement) {																
				case ECCENTRICITY:                  return eccentricity; 					
				case SEMI_MAJOR_AXIS: 				return semi_major_axis; 
				case INCLINATION: 					return inclination; 
				case LONGITUDE_OF_ASCENDING_NODE: 	return longitude_of_ascending_node; 
				case ARGUMENT_OF_PERIAPSIS: 		return argument_of_periapsis; 
				case TRUE_ANOMALY:	                return true_anomaly; 
				case MEAN_ANOMALY:	 	            return mean_anomaly;
				case ECCENTRIC_ANOMALY:             return eccentric_anomaly; 
				case SPECIFIC_MECHANICAL_ENERGY:    return specific_mechanical_energy; 
				case PERIFOCAL_DISTANCE:            return perifocal_distance; 
				case ORIBITAL_FREQUENCY:            return orbital_frequency;
				case ORBITAL_PERIOD:                return orbital_period; 
			}

			return -9999.0;
		}

		/**
		 * Reads the layout that write produces: one long, discarded unchecked, then thirteen
		 * doubles in write's exact order, 8 + 13 × 8 = 112 bytes. Changing the order in one method
		 * alone puts values into the wrong fields. A short stream throws EOFException after the
		 * fields already read have been overwritten.
		 */
		public void read(DataInputStream input) throws IOException {
			input.readLong();
			eccentricity = input.readDouble();
		    semi_major_axis = input.readDouble();
		     inclination = input.readDouble();
		    longitude_of_ascending_node = input.readDouble();	        
		    argument_of_periapsis = input.readDouble(); 
		    true_anomaly = input.readDouble();
		    position_vector_magnitude = input.readDouble();
		    mean_anomaly = input.readDouble();
		    eccentric_anomaly = input.readDouble();
		    specific_mechanical_energy = input.readDouble();
		    perifocal_distance = input.readDouble();
		    orbital_frequency = input.readDouble();
		    orbital_period = input.readDouble();
		}

		public void write(DataOutputStream output) throws IOException {
			output.writeLong(1);
			output.writeDouble(eccentricity); 					
			output.writeDouble(semi_major_axis); 			
			output.writeDouble(inclination); 					
			output.writeDouble(longitude_of_ascending_node); 	
			output.writeDouble(argument_of_periapsis); 		
			output.writeDouble(true_anomaly);			
			output.writeDouble(position_vector_magnitude); 		
			output.writeDouble(mean_anomaly); 	
			output.writeDouble(eccentric_anomaly); 		
		    output.writeDouble(specific_mechanical_energy); 
			output.writeDouble(perifocal_distance); 		
			output.writeDouble(orbital_frequency);		
		    output.writeDouble(orbital_period); 		
		}

		@Override
		public String toString() {
			// Prints semi-major axis before eccentricity, unlike the stream order.
			StringBuffer sb = new StringBuffer();
			sb.append("Semi Major Axis (m):        " + semi_major_axis + "\n"); 					
			sb.append("Eccentricity:               " + eccentricity + "\n"); 			
			sb.append("Inclination:                " + inclination + "\n"); 					
			sb.append("Longitude of Ascending Node:" + longitude_of_ascending_node + "\n"); 	
			sb.append("Argument of Periapsis:      " + argument_of_periapsis + "\n"); 		
			sb.append("True Anomaly:               " + true_anomaly + "\n");			
			sb.append("Earth Center Distance:      "+ position_vector_magnitude + "\n"); 		
			sb.append("Mean Anomaly:               " + mean_anomaly + "\n"); 	
			sb.append("Eccentric Anomaly:          " + eccentric_anomaly + "\n"); 		
		    sb.append("Specific Mechanical Energy: " + specific_mechanical_energy + "\n");
			sb.append("Perifocal Distance:         " + perifocal_distance + "\n"); 		
			sb.append("Orbital Frequency:          " + orbital_frequency + "\n");		
		    sb.append("Orbital Period:             " + orbital_period + "\n"); 	

			return sb.toString();
		}
	}

	/**
	 * Reference time from which updateOrbitalDrift measures elapsed days.
	 */
	protected Time time_zero;
	protected OrbitalElements orbit;
	protected SpaceGeometry position;
	protected double mass;

	public Satellite() {
		orbit = new OrbitalElements();
		position = new SpaceGeometry();
		time_zero = new Time();
		mass = 0.0;
	}

	public Satellite(Satellite satellite) {
		orbit = new OrbitalElements(satellite.orbit);
		position = new SpaceGeometry(satellite.position);
		time_zero = new Time(satellite.time_zero);
		mass = satellite.mass;
	}

	/**
	 * mass is not assigned here, so it keeps the default 0.0.
	 */
	public Satellite(OrbitalElements orbit, SpaceGeometry position) {
		this.orbit = new OrbitalElements(orbit);		
		this.position = new SpaceGeometry(position);
		this.time_zero = new Time();
	}

	public Time getTimeZero() {
		return new Time(time_zero);
	}

	/**
	 * Returns a copy, so edits to it don't reach this satellite until they are passed to setOrbit.
	 */
	public OrbitalElements getOrbit() {
		return new OrbitalElements(orbit);
	}

	public SpaceGeometry getPosition() {
		return new SpaceGeometry(position);
	}

	public double getMass() {
		return mass;
	}

	public void setTimeZero(Time time_zero) {
		this.time_zero = new Time(time_zero);
	}

	public void setOrbit(OrbitalElements orbit) {
		this.orbit = new OrbitalElements(orbit);
	}

	public void setPosition(SpaceGeometry position) {
		this.position = new SpaceGeometry(position);
	}

    public void setMass(double mass) {
		this.mass = mass;
	}

	// compute spacecraft position parameters, including horizon_distance, azimuth, nadir_angle
	public void computeSpaceGeometryParameters(double longitude, double latitude) {
		// The results are stored in this satellite's own SpaceGeometry, so later getPosition
		// copies include them.
		position.computeSpaceGeometryParameters(longitude, latitude);
	}

	/**
	 * Returns the acos of VectorCalculus.dot of two Spherical vectors, each with 1.0 in component
	 * 0. One is built from the sun's substellar longitude and latitude, and the other from the
	 * satellite's azimuth and complemented elevation. The result lies in [0, π], or is NaN if the
	 * dot product falls outside [-1, 1].
	 */
	public double sunSatelliteAngle(double target_longitude, double target_latitude, 
									double sun_substellar_longitude, double sun_substellar_latitude) {

		// Must run first, because the satellite vector reads azimuth and
		// satellite_elevation_angle, and this call sets them for the given target.
		position.computeSpaceGeometryParameters(target_longitude, target_latitude);

		Curvilinear sun_vector = new Spherical();
		Curvilinear sat_vector = new Spherical();

		sun_vector.set(0, 1.0);
		sun_vector.set(1, sun_substellar_longitude);
		sun_vector.set(2, sun_substellar_latitude);

		sat_vector.set(0, 1.0);
		sat_vector.set(1, position.azimuth);
		// An elevation of π/2 gives 0, and an elevation of 0 gives π/2.
		sat_vector.set(2, (Math.PI/2.0) - position.satellite_elevation_angle);

		return Math.acos(VectorCalculus.dot(sun_vector, sat_vector));
	}

	/**
	 * The shift is added to the current longitude and latitude, and time_zero is not advanced, so
	 * two calls with the same time apply it twice. Results are not wrapped into any angle range.
	 */
	public void updateOrbitalDrift(Time time) {

		long unix_time_zero = Time.unixTime(time_zero);
		long unix_time = Time.unixTime(time);

		// The difference is in seconds, so 86,400 gives 1.0 day. A time before time_zero gives a
		// negative value.
		double time_delta_days = (unix_time - unix_time_zero) / 60.0 / 60.0 / 24.0;

		// Caps the elapsed time at 30 days either way: 45 days becomes 30 and -45 becomes -30, so
		// a rate of 0.001 per day moves a coordinate by at most 0.03.
		final double DT_MAX = 30.0;

		if (Math.abs(time_delta_days) > DT_MAX) {
			time_delta_days = DT_MAX * Math.signum(time_delta_days);
		}

		position.longitude += position.longitude_drift_rate * time_delta_days;
		position.latitude  += position.latitude_drift_rate  * time_delta_days;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Satellite:\n");
		sb.append("Time of Orbital Parameters: " + time_zero + "\n");
		sb.append("Mass:                       " + mass + "\n");
		sb.append(orbit);
		sb.append(position);

		return sb.toString();
	}
}
