package bu.math.coordinate;

import java.io.Serializable;

/**
 * The <code>Curvilinear</code> class represents a vector value in some curvilinear coordinate system.  For
 * example, the <code>Curvilinear</code> vector <i>A</i> might be a Cartesian vector <i>A</i> = <i>i</i>(3) + <i>j</i>(4) + <i>k</i>(5).
 * In this example the <i>x</i> component of <i>A</i> can be referenced using the Cartesian
 * parameter "x".  Likewise, the <i>y</i> and <i>z</i> components can be referenced using the Cartesian
 * parameters "y" and "z".  Alternatively the same vector in spherical coordinates is
 * A=[7.071067811865476,0.7853981633974483,0.9553166181245092], where the first term is the magnitude,
 * the second is the azimuth angle, and the third is the zenith angle.  Likewise, the <i>r</i>,
 * <i>&#952;</i>, and <i>&#966;</i> components can be referenced using the spherical parameters
 * "r","distance","radius", "theta","longitude","azimuth", and "phi","colattitude","zenith", respectively.
 * <br><br>
 * All elements of a <code>Curvilinear</code> are stored in the calling array in the order shown
 * in the spherical example (<i>r,&#952;,&#966;</i> to the left), but may be set using any valid
 * parameters for that coordinate system.
 *<br><br>
 * The <code>Curvilinear</code> class presently supports vectors in three-dimensional space
 * using the following coordinate systems:
 *<br>
 * &nbsp &nbsp * Cartesian:   x (0,0,0) created using <code>Curvilinear c = new Cartesian()</code>
 *<br>
 * &nbsp &nbsp * Cylindrical: r (0,0,0) created using <code>Curvilinear c = new Cylindrical()</code>
 *<br>
 * &nbsp &nbsp * Spherical:   r (0,0,0) created using <code>Curvilinear c = new Spherical()</code>
 *<br><br>
 * The sub-classes of <code>Curvilinear</code> set their own parameters and must define their
 * own handling of invalid parameters.
 */
public abstract class Curvilinear implements Serializable
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * This array is shared, not copied: get() returns it, so writes through either the field or
	 * get() change the vector. What each index means is fixed by the subclass.
	 */
	public double[] x;
	
	/**
	 * Instantiate a new zero <code>Curvilinear</code> vector of three dimensions.
	 */
	public Curvilinear()
	{
		this.x = new double[3];
	}
	
	/**
	 * Instantiate a new <code>Curvilinear</code> vector of size 'size' with zeros for values.
	 * 
	 * @param size The size of the vector. 2 for plain, 3 for space.
	 */
	public Curvilinear(int size)
	{
		// Size is not checked: zero gives an empty vector and a negative size throws
		// NegativeArraySizeException.
		this.x = new double[size];
	}
	
	/**
	 * Instantiate a new <code>Curvilinear</code> vector as a copy of c.
	 * 
	 * @param c The <code>Curvilinear</code> vector to be copied.
	 */
	public Curvilinear(Curvilinear c)
	{
		// Copies element by element, so the new vector never shares its array with c.
		this.x = new double[c.size()];
		for (int i=0; i<c.size(); i++) this.x[i] = c.x[i];
	}
	
	/**
	 * Instantiate a new three dimensional <code>Curvilinear</code> vector of x[0], x[1], and x[2].
	 * 
	 * @param d1st The first spatial value for the vector.
	 * @param d2nd The second spatial value for the vector.
	 * @param d3rd The third spatial value for the vector.
	 */
	public Curvilinear(double d1st, double d2nd, double d3rd)
	{
		this.x = new double[3];
		this.x[0] = d1st;
		this.x[1] = d2nd;
		this.x[2] = d3rd;
	}
	
	//////////////////////////////////////
	//                                  //
	//          Double[] Calls          //
	//                                  //
	//////////////////////////////////////
	
	/**
	 * Instantiate a new <code>Curvilinear</code> vector as a copy of xIn, with the same length.
	 * 
	 * @param xIn The array to copy to initialize the vector.
	 */
	public Curvilinear(double[] xIn)
	{
		// Keeps the length of xIn, unlike set(double[]), which always writes exactly three
		// elements.
		this.x = new double[xIn.length];
		for (int i=0; i<xIn.length; i++) this.x[i] = xIn[i];
	}
	
	/**
	 * Return the double[] representing the spatial components.  Not a copy.
	 * 
	 * @return The double[] representing the spatial components.
	 */
	public double[] get() {return this.x;}
	
	/**
	 * Returns the value of a vector in array indexes, e.g., indexes 0, 1, and 2 for coordinates
	 * <i>x</i>[0], <i>x</i>[1], and <i>x</i>[2].
	 * 
	 * @param comp The index of the component to get.
	 */
	public double get(int comp) {return this.x[comp];}
	
	/**
	 * Returns the corresponding value in the <code>Curvilinear</code> coordinate system based on the
	 * parameter passed.  Parameters are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to retrieve.
	 * 
	 * @return The value of the coordinate specified by the parameter.
	 */
	public abstract double get(String parameter);
	
	/**
	 * Get the number of dimensions of the spatial parameter.
	 * 
	 * @return The number of dimensions of the spatial parameter.
	 */
	public int size() {return this.x.length;}
	
	/**
	 * Set the three dimensional vector to equal the x, y, and z values of the parameters.
	 * 
	 * @param xIn The first spatial value
	 * @param yIn The second spatial value
	 * @param zIn The third spatial value
	 */
	public void set(double xIn, double yIn, double zIn)
	{
		// Needs at least three elements; a vector made with size 2 throws
		// ArrayIndexOutOfBoundsException here.
		this.x[0] = xIn;
		this.x[1] = yIn;
		this.x[2] = zIn;
	}
	
	/**
	 * Set the vector to equal the values of d[].  This vector cannot be resized.
	 * 
	 * @param d The array to be used to set the spatial values.
	 */
	public void set(double[] d)
	{
		// Only indexes 0 to 2 are copied: extra elements of d are ignored and a shorter d throws.
		this.x[0] = d[0];
		this.x[1] = d[1];
		this.x[2] = d[2];
	}
	
	/**
	 * Set this instance to equal the curvilinear provided.  This vector cannot be resized.
	 * 
	 * @param c The <code>Curvilinear</code> vector to be copied.
	 */
	public void set(Curvilinear c)
	{
		// Copies raw array values with no coordinate conversion, so setting a Cartesian from a
		// Spherical stores r, theta and phi as x, y and z.
		this.x[0] = c.x[0];
		this.x[1] = c.x[1];
		this.x[2] = c.x[2];
	}
	
	/**
	 * Set the spatial component 'xIndex' to equal the value specified by d.
	 * 
	 * @param xIndex The index of the component.
	 * @param d The value of the component to set.
	 */
	public void set(int xIndex, double d) {this.x[xIndex] = d;}
	
	/**
	 * Sets the corresponding index in the <code>Curvilinear</code> coordinate system based on the
	 * parameter passed.  Parameters are case insensitive.
	 * 
	 * @param parameter The parameter of the coordinate to set.
	 * @param what The coordinate to set.
	 */
	public abstract void set(String parameter, double what);
	
	/**
	 * Overrides the default toString().<br><br>
	 * 
	 * @return A String representation of this Curvilinear.  A new String containing:
	 * 
	 * <br><br>xi: dX<br><br>
	 * 
	 * for each vector element, separated by a new-line character
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Labels are 1-based, so a three-element vector prints "x1: ", "x2: " and "x3: " lines,
		// each ending in a newline.
		for (int i=0; i<this.size(); i++) buf.append("x"+(i+1)+": "+this.x[i]+"\n");
		return buf.toString();
	}
}
