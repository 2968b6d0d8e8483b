package bu.math.geometry;

/**
 * A two-dimensional triangle described by its side lengths and angles.
 */
public class Triangle extends Shape
{
	public static final int NUM_SIDES = 3;
	
	private double[] side;
	private double[] angle;
	
	/** Create empty triangle */
	public Triangle()
	{
		side = new double[NUM_SIDES];
		angle = new double[NUM_SIDES];
	}
	
	/** Reset the triangle dimensions */
	private void reset()
	{
		for (int i=0; i<NUM_SIDES; i++)
		{
			this.side[i] = -1;
			this.angle[i] = -1;	
		}
	}
	
	/** Set two sides and the included angle of the triangle; this is known as SAS.
	 * Angles are in radians.
	 * @param a1 The length of side 0
	 * @param s The included angle, angle 2
	 * @param a2 The length of side 1 */
	public void setSAS(double a1, double s, double a2)
	{
		reset();
		side[0] = a1;
		side[1] = a2;
		angle[2] = s;
		// Law of cosines for the third side, then for the angle opposite side 0.
		side[2] = Math.sqrt(a1*a1 + a2*a2 - 2*a1*a2*Math.cos(s));
		angle[0] = Math.acos((side[1]*side[1] + side[2]*side[2] - side[0]*side[0]) / (2*side[1]*side[2]));
		angle[1] = Math.PI - angle[0] - angle[2];
	}
	
	/** Set two angles and the included side of the triangle; this is known as ASA.
	 * Angles are in radians.
	 * @param a1 The angle opposite side 0
	 * @param s The length of the included side, side 2
	 * @param a2 The angle opposite side 1 */
	public void setASA(double a1, double s, double a2)
	{
		reset();
		angle[0] = a1;
		angle[1] = a2;
		// The angles of a triangle sum to pi, so the third angle is whatever remains. If a1 + a2
		// >= pi, it comes out zero or negative.
		angle[2] = Math.PI - angle[0] - angle[1];
		side[2] = s;
		// Law of sines: side[0] / sin(angle[0]) = side[2] / sin(angle[2]). For a1 = a2 = pi/3 and
		// s = 2, all three sides are 2.
		side[0] = (side[2]*Math.sin(angle[0])) / Math.sin(angle[2]);
		side[1] = (side[2]*Math.sin(angle[1])) / Math.sin(angle[2]);
	}
	
	public double getAngle(int num){return angle[num];}
	public double getSide(int num){return side[num];}
	
}
