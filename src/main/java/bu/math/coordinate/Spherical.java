package bu.math.coordinate;

import bu.math.calculus.VectorCalculus;

/**
 * The spherical sub-class of Curvilinear.  The vector is stored in an array of doubles:
 * <i>x</i>[0] = <i>r</i>; <i>x</i>[1] = <i>&#952;</i>; <i>x</i>[2] = <i>&#966;</i> where
 * <i>r</i> is distance, <i>&#952;</i> is the azimuth (longitude), and <i>&#966;</i> is colatitude.
 */
public class Spherical extends Curvilinear
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Instantiate a new zero Spherical vector.
	 */
	public Spherical() {super();}
	/**
	 * Instantiate a new Spherical vector with zeros for values.
	 * 
	 * @param size The size of the vector. 2 for plain, 3 for space.
	 */
	public Spherical(int size) {super(size);}
	/**
	 * Instantiate a new Spherical vector as a copy of curvilinear.
	 * 
	 * @param c The curvilinear vector to copy.
	 */
	public Spherical(Curvilinear c) {super(VectorCalculus.toSpherical(c));}
	
	/**
	 * Gets the corresponding value in the spherical coordinate system based on the parameter passed.
	 * This must be one of the valid parameters of the coordinate system, i.e., r, distance, range,
	 * radius, theta, longitude, azimuth, phi, polar angle, colattitude, or zenith. Parameters are
	 * case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to retrieve.
	 * @return The value of the coordinate specified by the parameter.
	 */
	@Override
	public double get(String parameter)
	{
		// "range" is accepted here but not in Cylindrical. Matching trims and ignores case, so "
		// Range " reads x[0].
		if (parameter.trim().equalsIgnoreCase("r") || parameter.trim().equalsIgnoreCase("distance") || parameter.trim().equalsIgnoreCase("range") || parameter.trim().equalsIgnoreCase("radius")) return x[0];
		if (parameter.trim().equalsIgnoreCase("theta") || parameter.trim().equalsIgnoreCase("longitude") || parameter.trim().equalsIgnoreCase("azimuth")) return x[1];
		// trim removes only outer whitespace, so "polar angle" must keep its single inner space;
		// "polar  angle" with two spaces throws. "colattitude" matches only as spelled here.
		if (parameter.trim().equalsIgnoreCase("phi") || parameter.trim().equalsIgnoreCase("polar angle") || parameter.trim().equalsIgnoreCase("colattitude") || parameter.trim().equalsIgnoreCase("zenith")) return x[2];
		else throw new RuntimeException("Invalid Parameter: "+parameter);
	}
	
	/**
	 * Sets the corresponding coordinate in the spherical coordinate system based on the parameter
	 * passed.  This must be one of the valid parameters of the coordinate system, i.e., r, distance,
	 * range, radius, theta, longitude, azimuth, phi, polar angle, colattitude, or zenith. Parameters
	 * are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to set.
	 * @param coordinate The coordinate to set.
	 */
	@Override
	public void set(String parameter, double coordinate)
	{
		// Same name sets as get; an unknown name throws before anything is written.
		if (parameter.trim().equalsIgnoreCase("r") || parameter.trim().equalsIgnoreCase("distance") || parameter.trim().equalsIgnoreCase("range") || parameter.trim().equalsIgnoreCase("radius")) x[0] = coordinate;
		else if (parameter.trim().equalsIgnoreCase("theta") || parameter.trim().equalsIgnoreCase("longitude") || parameter.trim().equalsIgnoreCase("azimuth")) x[1] = coordinate;
		else if (parameter.trim().equalsIgnoreCase("phi") || parameter.trim().equalsIgnoreCase("polar angle") || parameter.trim().equalsIgnoreCase("colattitude") || parameter.trim().equalsIgnoreCase("zenith")) x[2] = coordinate;
		else throw new RuntimeException("Invalid Parameter: "+parameter);
	}
	
	
	/**
	 * Overrides the default toString().<br><br>
	 * 
	 * @return "[r:dX,azimuth:dX,zenith:dX]
	 */
	public String toString()
	{
		// Labels each value by its meaning and always reads x[0] to x[2], so a Spherical made with
		// size 2 throws here. After set(1.0, 2.0, 3.0) it prints "[r:1.0,azimuth:2.0,zenith:3.0]".
		StringBuffer buf = new StringBuffer();
		buf.append("[r:"+x[0]+",");
		buf.append("azimuth:"+x[1]+",");
		buf.append("zenith:"+x[2]+"]");
		return buf.toString();
	}
}
