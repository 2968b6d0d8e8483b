/*
 * Converts vectors between Cartesian, Cylindrical and Spherical forms and does vector arithmetic
 * on them. Components are read and written either by name (x, y, z, r, theta, phi) or by index.
 * The arithmetic methods copy each operand into a new Cartesian and work component by component,
 * so they accept any mix of coordinate types. A vector that is none of the three types makes the
 * conversions return null.
 */
package bu.math.calculus;

import bu.math.coordinate.Cartesian;
import bu.math.coordinate.Curvilinear;
import bu.math.coordinate.Cylindrical;
import bu.math.coordinate.Spherical;

public class VectorCalculus {

	/**
	 * Uses theta as the angle from the x-axis in the xy-plane and phi as the angle from the
	 * z-axis. For example, r=2, theta=0, phi=pi/2 gives (2,0,0).
	 */
	public static Curvilinear toCartesian(Curvilinear v) {
		Cartesian result = new Cartesian();

		if (v instanceof Cartesian) {
			result.set(v.get());
			return result;
		} else if (v instanceof Cylindrical) {
			result.set("x", v.get("r") * Math.cos(v.get("theta")));
			result.set("y", v.get("r") * Math.sin(v.get("theta")));
			result.set("z", v.get("z"));
			return result;
		} else if (v instanceof Spherical) {
			result.set("x",
					v.get("r") * Math.cos(v.get("theta"))
							* Math.sin(v.get("phi")));
			result.set("y",
					v.get("r") * Math.sin(v.get("theta"))
							* Math.sin(v.get("phi")));
			result.set("z", v.get("r") * Math.cos(v.get("phi")));
			return result;
		}
		return null;
	}

	public static Curvilinear toCylindrical(Curvilinear v) {
		Curvilinear result = new Cylindrical();
		if (v instanceof Cartesian) {
			result.set("r", Math.sqrt(Math.pow(v.get("x"), 2)
					+ Math.pow(v.get("y"), 2)));
			// atan2 picks the correct quadrant and returns an angle in (-pi, pi].
			result.set("theta", Math.atan2(v.get("y"), v.get("x")));
			result.set("z", v.get("z"));
			return result;
		} else if (v instanceof Cylindrical) {
			result.set(v.get());
			return result;
		} else if (v instanceof Spherical) {
			// Spherical input goes through Cartesian rather than through a direct formula.
			return toCylindrical(toCartesian(v));
		}
		return null;
	}

	/**
	 * Indices 0, 1 and 2 mean r, theta and phi on the result, and x, y and z on the Cartesian
	 * input. For (0,0,1) the result is r=1, theta=atan2(0,0)=0 and phi=acos(1)=0. At the origin r
	 * is 0, so z/r gives NaN.
	 */
	public static Curvilinear toSpherical(Curvilinear v) {
		Curvilinear result = new Spherical();
		if (v instanceof Cartesian) {
			result.set(0, magnitude(v));
			result.set(1, Math.atan2(v.get(1), v.get(0)));
			result.set(2, Math.acos(v.get(2) / result.get(0)));
			return result;
		} else if (v instanceof Cylindrical) {
			return toSpherical(toCartesian(v));
		} else if (v instanceof Spherical) {
			result.set(v.get());
			return result;
		}
		return null;
	}
	
	/**
	 * Sizes are compared before conversion, and the sum is Cartesian whatever the input types are.
	 */
	public static Cartesian add(Curvilinear a , Curvilinear b) {
		if (a.size() != b.size()) {
			throw new VectorLengthMismatchException();
		}
		Curvilinear ca = new Cartesian(a);
		Curvilinear cb = new Cartesian(b);
		Cartesian result = new Cartesian(a.size());
		for(int i=0;i<ca.size();i++){
			result.set(i,ca.get(i)+cb.get(i));
		}
		return result;
	}
	
	public static Cartesian subtract(Curvilinear a , Curvilinear b) {
		if (a.size() != b.size()) {
			throw new VectorLengthMismatchException();
		}
		Curvilinear ca = new Cartesian(a);
		Curvilinear cb = new Cartesian(b);
		Cartesian result = new Cartesian(a.size());
		for(int i=0;i<ca.size();i++){
			result.set(i,ca.get(i)-cb.get(i));
		}
		return result;
	}
	
	/**
	 * Reads only the first three components of each Cartesian copy, so any further components are
	 * ignored.
	 */
	public static double dot(Curvilinear a , Curvilinear b) {
		Curvilinear ca = new Cartesian(a);
		Curvilinear cb = new Cartesian(b);
		return ca.get(0)*cb.get(0) + ca.get(1)*cb.get(1) + ca.get(2)*cb.get(2);
	}
	
	/**
	 * For example, (1,0,0) x (0,1,0) gives (0,0,1).
	 */
	public static Cartesian cross(Curvilinear a , Curvilinear b) {
		if(a.size() != 3 || b.size() != 3){
			throw new CrossProductVectorLengthException("Vector must have a length of 3.");
		}
		Curvilinear ca = new Cartesian(a);
		Curvilinear cb = new Cartesian(b);
		Cartesian result = new Cartesian(3);
		result.set("x", ca.get("y")*cb.get("z") - ca.get("z")*cb.get("y"));
		result.set("y", ca.get("z")*cb.get("x") - ca.get("x")*cb.get("z"));
		result.set("z", ca.get("x")*cb.get("y") - ca.get("y")*cb.get("x"));
		return result;
	}
	
	public static double magnitude(Curvilinear v){
		Curvilinear c = new Cartesian(v);
		double sum = 0;
		for(int i=0;i<c.size();i++){
			sum += Math.pow(c.get(i), 2);
		}
		return Math.sqrt(sum);
	}
	
	/**
	 * Normalizes in Cartesian form and then converts back to the input's coordinate type. A zero
	 * vector divides by 0, which gives NaN components.
	 */
	public static Curvilinear unit(Curvilinear v){
		Cartesian result = new Cartesian(v);
		double mag = magnitude(result);
		for(int i=0;i<result.size();i++){
			result.set(i,result.get(i)/mag);
		}
		if (v instanceof Cartesian) {
			return result;
		} else if (v instanceof Cylindrical) {
			return toCylindrical(result);
		} else if (v instanceof Spherical) {
			return toSpherical(result);
		}
		return result;
	}
	
	/**
	 * Thrown by add and subtract when the two sizes differ.
	 */
	public static class VectorLengthMismatchException extends RuntimeException{

		private static final long serialVersionUID = 1L;
		public VectorLengthMismatchException(){
			super();
		}
		
		public VectorLengthMismatchException(String string){
			super(string);
		}
	}
	
	/**
	 * Thrown by cross when either operand does not have exactly three components.
	 */
	public static class CrossProductVectorLengthException extends RuntimeException{

		private static final long serialVersionUID = 1L;
		public CrossProductVectorLengthException(){
			super();
		}
		
		public CrossProductVectorLengthException(String string){
			super(string);
		}
	}
}
