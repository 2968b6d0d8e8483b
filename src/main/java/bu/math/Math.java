/*
 * Descriptive statistics over 1D and 2D double arrays, plus rounding up to a power of two. The
 * statistics build on each other: sum feeds mean, mean feeds variance, variance and mean feed
 * covariance, and covariance feeds the correlation coefficient. Every statistic throws
 * NullPointerException for a null array, and the pairwise ones throw InputMismatchException when
 * lengths differ. The 2D versions treat all elements as one sample. The pow2 methods throw the two
 * nested unchecked exceptions for negative or oversized input.
 */
package bu.math;

import java.io.Serializable;
import java.util.InputMismatchException;

public class Math implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds the elements in order; an empty array gives 0.
	 */
	public static double sum( double [] a ) throws Exception{
		//...Error handling
		if( a == null ){
			throw new NullPointerException( "Math_bu.sum( double [] a )" );
		}
		double sum = 0;
		for( int k = 0 ; k < a.length ; k++ ){
			sum += a[k];
		}
		return sum;
	}
	
	/**
	 * Visits every row with its own length, so ragged rows are all summed.
	 */
	public static double sum( double [][] a )throws Exception{
		//...Error handling
		if( a == null ){
			throw new NullPointerException( "Math_bu.sum( double [][] a )" );
		}
		double sum = 0;
		for( int k = 0 ; k < a.length ; k++ ){
			for( int j = 0 ; j < a[k].length ; j++ ){
				sum += a[k][j];
			}
		}
		return sum;
	}

	/**
	 * An empty array gives 0/0, which is NaN.
	 */
	public static double mean( double [] a )throws Exception{
		//...Error handling
		if( a == null ){
			throw new NullPointerException( "Math_bu.mean( double [] a )" );
		}
		return sum( a )/a.length;
	}
	
	public static double mean( double [][] a )throws Exception{
		//...Error handling
		if( a == null ){
			throw new NullPointerException( "Math_bu.mean( double [][] a )" );
		}
		// The element count is the row count times the first row's length, so every row is taken
		// to be as long as row 0. An array with zero rows throws at a[0].
		long len = a.length*a[0].length;
		return sum( a )/len;
	}
	
	/**
	 * Sample variance, dividing squared deviations by n-1. For {1,2,3} the mean is 2, the squares
	 * sum to 2, and 2/2 gives 1. A single element falls back to dividing by 1, which gives 0.
	 */
	public static double variance( double [] a )throws Exception{
		//...Error handling
		if( a == null ){
			throw new NullPointerException( "Math_bu.variance( double [] a )" );
		}
		double mean = mean( a );
		double sum = 0;
		for( int k = 0 ; k < a.length ; k++ ){
			sum += java.lang.Math.pow( a[k]-mean , 2 );
		}
		if( a.length > 1 ){
			return sum/(a.length-1);
		} else {
			return sum/a.length;
		}
	}
	
	public static double variance( double [][] a )throws Exception{
		//...Error handling
		if( a == null ){
			throw new NullPointerException( "Math_bu.variance( double [] a )" );
		}
		double mean = mean( a );
		double sum = 0;
		for( int k = 0 ; k < a.length ; k++ ){
			for( int j = 0 ; j < a[k].length ; j++ ){
				sum += java.lang.Math.pow( a[k][j]-mean , 2 );
			}
		}
		// Uses n-1 whenever the grid holds more than one element in either dimension, with n taken
		// as rows times the first row's length.
		if( a.length > 1 || a[0].length > 1 ){
			return sum/(a.length*a[0].length-1);
		} else {
			return sum/(a.length*a[0].length);
		}
	}
	
	/**
	 * Returns a symmetric 2x2 matrix with var(a) and var(b) on the diagonal and the sample
	 * covariance off it. For a={1,2,3} and b={2,4,6}, the deviation products sum to 2+0+2=4, so
	 * the covariance is 4/2=2, var(a) is 1 and var(b) is 4.
	 */
	public static double[][] covariance( double [] a , double [] b )throws Exception{
		//...Error handling
		if( a == null || b == null ){
			throw new NullPointerException( "Math_bu.covariance( double [] a , double [] b )" );
		}
		if( a.length != b.length ){
			throw new InputMismatchException( "Math_bu.covariance( double [] a , double [] b )" );
		}
		double [][] m = new double [2][2];
		m[0][0] = variance( a );
		m[1][1] = variance( b );
		double meana = mean( a );
		double meanb = mean( b );
		double sum = 0;
		for( int k = 0 ; k < a.length ; k++ ){
			sum += (a[k]-meana)*(b[k]-meanb);
		}
		if( a.length > 1 ){
			m[1][0] = m[0][1] = sum/(a.length-1);
		} else {
			m[1][0] = m[0][1] = sum/a.length;
		}
		return m;
	}
	
	public static double[][] covariance( double [][] a , double [][] b )throws Exception{
		//...Error handling
		if( a == null || b == null ){
			throw new NullPointerException( "Math_bu.covariance( double [][] a , double [][] b )" );
		}
		if( a.length != b.length ){
			throw new InputMismatchException( "Math_bu.covariance( double [][] a , double [][] b )" );
		}
		double [][] m = new double [2][2];
		m[0][0] = variance( a );
		m[1][1] = variance( b );
		double meana = mean( a );
		double meanb = mean( b );
		double sum = 0;
		for( int k = 0 ; k < a.length ; k++ ){
			// Row lengths are checked only inside this loop, after both variances and means have
			// already been computed over the full grids.
			if( a[k].length != b[k].length ){
				throw new InputMismatchException( "Math_bu.covariance( double [][] a , double [][] b )" );
			}
			for( int j = 0 ; j < a[k].length ; j++ ){
				sum += (a[k][j]-meana)*(b[k][j]-meanb);
			}
		}
		if( a.length > 1 || a[0].length > 1){
			m[1][0] = m[0][1] = sum/(a.length*a[0].length-1);
		} else {
			m[1][0] = m[0][1] = sum/(a.length*a[0].length);
		}
		return m;
	}
	
	/**
	 * Divides the covariance by the square root of the product of the variances, then sets the
	 * diagonal to 1. With the covariance example this gives 2/sqrt(1*4)=1. A constant input gives
	 * 0/0, which is NaN.
	 */
	public static double[][] correlationCoefficient( double [] a , double [] b )throws Exception{
		//...Error handling
		if( a == null || b == null ){
			throw new NullPointerException( "Math_bu.correlationCoefficient( double [] a , double [] b )" );
		}
		if( a.length != b.length ){
			throw new InputMismatchException( "Math_bu.correlationCoefficient( double [] a , double [] b )" );
		}
		double [][] result = covariance( a , b );
		result[1][0] = result[0][1] = result[1][0]/java.lang.Math.sqrt( result[0][0]*result[1][1] );
		result[0][0] = result[1][1] = 1;
		return result;
	}
	
	public static double[][] correlationCoefficient( double [][] a , double [][] b )throws Exception{
		//...Error handling
		if( a == null || b == null ){
			throw new NullPointerException( "Math_bu.correlationCoefficient( double [][] a , double [][] b )" );
		}
		if( a.length != b.length ){
			throw new InputMismatchException( "Math_bu.correlationCoefficient( double [][] a , double [][] b )" );
		}
		double [][] result = covariance( a , b );
		result[1][0] = result[0][1] = result[1][0]/java.lang.Math.sqrt( result[0][0]*result[1][1] );
		result[0][0] = result[1][1] = 1;
		return result;
	}
	
	/**
	 * Returns the smallest power of two that is at least n, with 2 as the minimum. For n=5 the
	 * loop goes 2, 4, 8 and returns 8; n=8 returns 8, and n from 0 to 2 returns 2.
	 */
	public static int pow2(int n){
		if(n < 0){
			throw new MathNegativeValueException();
		}
		int pow2 = 2;
		if(n <= 2){
			return pow2;
		}
		// 2^30 is the largest int power of two, and doubling past it would overflow.
		if(n > (1 << 30)){
			throw new MathInvalidValueException("No int power of two is at or above " + n);
		}
		for(; pow2 < n ; pow2*=2 ){}
		return pow2;
	}
	public static long pow2(long n){
		if(n < 0){
			throw new MathNegativeValueException();
		}
		long pow2 = 2;
		if(n <= 2){
			return pow2;
		}
		// 2^62 is the largest long power of two, so larger n would overflow the doubling loop.
		if(n > (1L << 62)){
			throw new MathInvalidValueException("No long power of two is at or above " + n);
		}
		for(; pow2 < n ; pow2*=2 ){}
		return pow2;
	}
	
	
	
	/**
	 * Thrown by pow2 for negative input.
	 */
	public static class MathNegativeValueException extends RuntimeException{

		private static final long serialVersionUID = 1L;
		public MathNegativeValueException(){
			super();
		}
		public MathNegativeValueException(String string){
			super(string);
		}
		
	}
	/**
	 * Thrown by pow2 when no power of two fits the type.
	 */
	public static class MathInvalidValueException extends RuntimeException{

		private static final long serialVersionUID = 1L;
		public MathInvalidValueException(){
			super();
		}
		public MathInvalidValueException(String string){
			super(string);
		}
		
	}
}
