package bu.math.coordinate;

import bu.math.calculus.VectorCalculus;

/**
 * A three dimensional vector in Cartesian coordinates.
 *<br><br>
 * The vector is stored in an array of doubles: <i>x</i>[0] = x; <i>x</i>[1] = y; <i>x</i>[2] = z.
 */
public class Cartesian extends Curvilinear
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Instantiate a new zero Cartesian vector.
	 */
	public Cartesian() {super();}
	/**
	 * Instantiate a new  Cartesian vector with zeros for values.
	 * 
	 * @param size The size of the vector. 2 for plain, 3 for space.
	 */
	public Cartesian(int size) {super(size);}
	/**
	 * Instantiate a new Cartesian vector as a copy of curvilinear.
	 * 
	 * @param c The curvilinear vector to copy.
	 */
	public Cartesian(Curvilinear c) {super(VectorCalculus.toCartesian(c));}
	/**
	 * Instantiate a new Cartesian vector of x, y, and z.
	 * 
	 * @param x The x coordinate of the vector.
	 * @param y The y coordinate of the vector.
	 * @param z The z coordinate of the vector.
	 */
	public Cartesian(double x, double y, double z) {super(x,y,z);}
	
	/**
	 * Gets the corresponding value in the Cartesian coordinate system based on the parameter passed.
	 * This must be one of the valid parameters of the coordinate system, i.e., x, y, or z.
	 * Parameters are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to retrieve.
	 * @return The value of the coordinate specified by the parameter.
	 */
	@Override
	public double get(String parameter)
	{
		// Each check trims and ignores case, so " X " reads x[0]. A null parameter throws
		// NullPointerException before any name is tested.
		if (parameter.trim().equalsIgnoreCase("x")) return x[0];
		if (parameter.trim().equalsIgnoreCase("y")) return x[1];
		// A vector made with size 2 has no x[2], so "z" then throws ArrayIndexOutOfBoundsException
		// instead of the invalid-parameter error.
		if (parameter.trim().equalsIgnoreCase("z")) return x[2];
		else throw new RuntimeException("Invalid Parameter: "+parameter);
	}
	
	/**
	 * Sets the corresponding coordinate in the Cartesian coordinate system based on the parameter passed.
	 * This must be one of the valid parameters of the coordinate system, i.e., x, y, or z.
	 * Parameters are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to set.
	 * @param coordinate The coordinate to set.
	 */
	@Override
	public void set(String parameter, double coordinate)
	{
		// Matches the same names as get; any other name throws and leaves the vector unchanged.
		if (parameter.trim().equalsIgnoreCase("x")) x[0] = coordinate;
		else if (parameter.trim().equalsIgnoreCase("y")) x[1] = coordinate;
		else if (parameter.trim().equalsIgnoreCase("z")) x[2] = coordinate;
		else throw new RuntimeException("Invalid Parameter: "+parameter);
	}
}
