/*
 * Converts between primitive and boxed int and double arrays element by element, returning a new
 * array of the same length. A null array throws when its length is read, and unboxing a null
 * element throws NullPointerException.
 */
package bu.math;

public class NumberJava {
	
	public static int[] toInteger(Integer[] integers) {
		int[] objs = new int[integers.length];
		for (int i = 0; i < integers.length; i++) {
			objs[i] = integers[i];
		}
		return objs;
	}

	public static Integer[] toInteger(int[] type) {
		Integer[] objs = new Integer[type.length];
		for (int i = 0; i < type.length; i++) {
			objs[i] = new Integer(type[i]);
		}
		return objs;
	}

	public static double[] toDouble(Double[] doubles) {
		double[] objs = new double[doubles.length];
		for(int i=0;i<doubles.length;i++){
			objs[i] = doubles[i];
		}
		return objs;
	}
	
	public static Double[] toDouble(double[] doubles) {
		Double[] objs = new Double[doubles.length];
		for(int i=0;i<doubles.length;i++){
			objs[i] = new Double(doubles[i]);
		}
		return objs;
	}
	
	
	
}
