package bu.science.geography;

import bu.math.coordinate.Cartesian;
import bu.math.coordinate.Curvilinear;
import bu.math.matrix.MatrixOperation;
import bu.science.astronomy.Earth;

/**
 * A coordinate value on the surface of Earth.
 */
public class EarthCoordinate extends Cartesian {
	
	
	public static final long serialVersionUID = 1L;
	/*
	 * Private class constants.
	 */
	/**
	 * Extracted equatorial radius of the Earth.
	 */
	private final static double equatorialRadius = Earth.RADIUS_EQUATORIAL.doubleValue();
	/**
	 * Extracted polar radius of the Earth.
	 */
	private final static double polarRadius = Earth.RADIUS_POLAR.doubleValue();


	/**
	 * Default constructor.
	 */
	public EarthCoordinate(){
	}
	
	/**
	 * Constructor: permit lower dimension transformation
	 */
	public EarthCoordinate(int dimension){
		super(dimension);
	}
	
	
	/**
	 * Constructor: a conversion from a Earth-surface Position to a three dimension cartesian coordinate system
	 */
	public EarthCoordinate(Position position){
		// Stores the Earth-centered point for the position, built by toEarthCoordinate(Position),
		// so this instance always has three components.
		super(EarthCoordinate.toEarthCoordinate(position));
	}
	
	/**
	 * Constructor: a conversion from a pair of Earth-centric look-vector and the Earth surface position to a three dimensional 
	 * cartesian coordinate system
	 */
	public EarthCoordinate(bu.science.geography.Position position, bu.science.geography.LookVector lookvector){
		super(EarthCoordinate.toEarthCoordinate(position,lookvector));
	}

	/**
	 * Constructor: a reverse conversion from a pair of Earth-centric look-vector and the Earth surface position to a three dimensional 
	 * cartesian coordinate system
	 */
	public EarthCoordinate(bu.science.geography.LookVector lookvector, bu.science.geography.Position position){
		// Gives the same result as the constructor with the other argument order; only the
		// parameter order differs.
		super(EarthCoordinate.toEarthCoordinate(position,lookvector));
	}

	/**
	 * A conversion from a Earth-surface Position to a three dimension cartesian coordinate system
	 * 
	 * @param position a Earth surface position.
	 * @return the Earth-centered cartesian location of the position
	 */
	public static Curvilinear toEarthCoordinate(Position position) {
		// Places the point along the direction given by latitude and longitude, at the
		// latitude-dependent radius plus altitude. For example, latitude 0, longitude 90 and
		// altitude 0 give x near 0, y equal to the radius at latitude 0, and z equal to 0.
		Earth proxy = new Earth();
		double radius = proxy.radius(position.latitude) + position.altitude;
		double latitudeRadian  = position.latitude  * (Math.PI / 180.0);
		double longitudeRadian = position.longitude * (Math.PI / 180.0);
		double sinlat = Math.sin( latitudeRadian );
		double coslat = Math.cos( latitudeRadian );
		double sinlon = Math.sin( longitudeRadian);
		double x = radius * Math.cos(longitudeRadian) * coslat;
		double y = radius * sinlon                    * coslat; 
		double z = radius * sinlat;
		Curvilinear coord = new EarthCoordinate();
		coord.set( x, y, z );
		return coord;
	}
	
	
	/**
	 * A conversion from a surface position with a look-vector to a three dimension cartesian coordinate system
	 * 
	 * @param position a Earth surface position.
	 * @param lookvector vector from the position to another place of interest, eg satellite
	 * @return the look vector rotated from the local east-north-up frame at the position into the Earth-centered frame
	 */
	public static Curvilinear toEarthCoordinate(Position position, LookVector lookvector) {
		// Returns only the look vector rotated into the Earth-centered frame. The result is not
		// offset by the position; the position's latitude and longitude only set the rotation.
		Earth proxy = new Earth();
		double radius = proxy.radius(position.latitude) + position.altitude;
		double latitudeRadian  = position.latitude  * (Math.PI / 180.0);
		double longitudeRadian = position.longitude * (Math.PI / 180.0);
		double sinlat = Math.sin( latitudeRadian );
		double coslat = Math.cos( latitudeRadian );
		double sinlon = Math.sin( longitudeRadian);
		double coslon = Math.cos( longitudeRadian);
		// transform matrix: body centered coordinate to local Earth ENU coordinate; its inverse is applied below.
		double[][] TransformEarthCoordinate = new double[][]{{ -sinlon,                    +coslon,                0.0},
																													{-coslon * sinlat, -sinlon * sinlat,             coslat},
																													{+coslon * coslat, +sinlon * coslat,             sinlat}};   
		Curvilinear aCartesianVector = LookVector.toCartesian(lookvector);
		// The look vector becomes a one-row matrix and is then transposed into a 3x1 column, so it
		// can be multiplied on the right of the inverted matrix.
		double[][] aStateVectorForm = new double[][]{ aCartesianVector.get() };
		double[][] rawLookvector = MatrixOperation.multiply( 
																MatrixOperation.inverse(TransformEarthCoordinate),
																MatrixOperation.transpose(aStateVectorForm));
		Curvilinear coord = new EarthCoordinate();
		for (int cnt=0; cnt<3; cnt++) {
			coord.set(cnt,rawLookvector[cnt][0]);
		}
		return coord;
	}

	/**
	 * Reverse version of {@link #toEarthCoordinate(Position,LookVector)}
	 */
	public static Curvilinear toEarthCoordinate(LookVector lookvector, Position position) {
		return toEarthCoordinate(position, lookvector);
	}

	
	/**
	 * Prints only the first three components of x.
	 */
	public String toString(){
		StringBuffer o = new StringBuffer();
		o.append("[X:" + x[0] + ","); //$NON-NLS-1$ //$NON-NLS-2$
		o.append("Y:" + x[1] + ","); //$NON-NLS-1$ //$NON-NLS-2$
		o.append("Z:" + x[2] + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		return o.toString();
	}

}
