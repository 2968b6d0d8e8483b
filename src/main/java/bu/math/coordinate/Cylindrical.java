package bu.math.coordinate;

import bu.math.calculus.VectorCalculus;

/**
 * A three dimensional vector in cylindrical coordinates.
 *<br><br>
 * The vector is stored in an array of doubles: <i>x</i>[0] = <i>r</i>; <i>x</i>[1] = <i>&#952;</i>;
 * <i>x</i>[2] = <i>z</i> where <i>r</i> is the distance, <i>&#952;</i> is the azimuth angle, and
 * <i>z</i> is the <i>z</i> Cartesian token.
 */
public class Cylindrical extends Curvilinear
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Instantiate a new zero Cylindrical vector.
	 */
	public Cylindrical() {super();}
	
	/**
	 * Instantiate a new Cylindrical vector with zeros for values.
	 * 
	 * @param size The size of the vector. 2 for plain, 3 for space.
	 */
	public Cylindrical(int size) {super(size);}
	
	/**
	 * Instantiate a new Cylindrical vector as a copy of curvilinear.
	 * 
	 * @param c The curvilinear vector to copy.
	 */
	public Cylindrical(Curvilinear c) {super(VectorCalculus.toCylindrical(c));}
	
	/**
	 * Gets the corresponding value in the cylindrical coordinate system based on the parameter passed.
	 * This must be one of the valid parameters of the coordinate system, i.e., r, distance, radius,
	 * theta, azimuth, or z.  Parameters are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to retrieve.
	 * @return The value of the coordinate specified by the parameter.
	 */
	@Override
	public double get(String parameter)
	{
		// Three aliases map to x[0]. Unlike Spherical, "range" is not accepted here. Matching
		// trims and ignores case, and a null parameter throws NullPointerException.
		if (parameter.trim().equalsIgnoreCase("r") || parameter.trim().equalsIgnoreCase("distance") || parameter.trim().equalsIgnoreCase("radius")) return x[0];
		// The angle is returned exactly as stored; no unit conversion or wrapping is applied.
		if (parameter.trim().equalsIgnoreCase("theta") || parameter.trim().equalsIgnoreCase("azimuth")) return x[1];
		// A vector made with size 2 has no x[2], so "z" then throws
		// ArrayIndexOutOfBoundsException.
		if (parameter.trim().equalsIgnoreCase("z")) return x[2];
		else throw new RuntimeException("Invalid Parameter: "+parameter);
	}
	
	/**
	 * Sets the corresponding coordinate in the cylindrical coordinate system based on the parameter
	 * passed.  This must be one of the valid parameters of the coordinate system, i.e., r, distance,
	 * radius, theta, azimuth, or z.  Parameters are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to set.
	 * @param coordinate The coordinate to set.
	 */
	@Override
	public void set(String parameter, double coordinate)
	{
		// Accepts exactly the same names as get, so any name get rejects also throws here and
		// leaves the vector unchanged.
		if (parameter.trim().equalsIgnoreCase("r") || parameter.trim().equalsIgnoreCase("distance") || parameter.trim().equalsIgnoreCase("radius")) x[0] = coordinate;
		else if (parameter.trim().equalsIgnoreCase("theta") || parameter.trim().equalsIgnoreCase("azimuth")) x[1] = coordinate;
		else if (parameter.trim().equalsIgnoreCase("z")) x[2] = coordinate;
		else throw new RuntimeException("Invalid Parameter: "+parameter);
	}
}
