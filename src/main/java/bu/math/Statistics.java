/*
 * Holds a private copy of a sample, passed through Clone.get and unboxed into a primitive array,
 * and computes its average and population standard deviation on demand. Each result is cached
 * behind its own flag after the first call. The cache stays valid because the private array has no
 * setter.
 */
package bu.math;

import bu.util.Clone;

import java.util.Vector;

public class Statistics {
	private double [] nums;
	private double  average;
	private boolean hasAverage = false;
	private double std_dev;
	private boolean hasStdDev = false;
	
	public Statistics(double [] nums){
		this.nums = NumberJava.toDouble(Clone.get(NumberJava.toDouble(nums),Double[].class));
	}
	
	public Statistics(Double [] nums){
		this.nums = NumberJava.toDouble(Clone.get(nums,Double[].class));
	}
	
	public Statistics(Vector<Double> nums){
		this.nums = NumberJava.toDouble(Clone.get(nums.toArray(new Double[0]),Double[].class));
	}
	
	/**
	 * An empty sample gives 0/0, which is NaN, and that value is cached.
	 */
	public double average(){
		if(this.hasAverage){
			return this.average;
		} else {
			double sum = 0;
			for(int i = 0; i< this.nums.length; i++){
				sum += this.nums[i];
			}
			this.average = sum / this.nums.length;

			this.hasAverage = true;
			return this.average;
		}
	}
	
	/**
	 * Population standard deviation, dividing by n rather than n-1, unlike Math.variance. For
	 * {1,2,3} the average is 2, the squared deviations sum to 2, and sqrt(2/3) is about 0.816.
	 */
	public double std_dev(){
		if(this.hasStdDev){
			return this.std_dev;
		} else {
			// Ensures the cached average is filled before the loop reads the average field.
			if(!this.hasAverage){
				this.average();
			}
			double squareSum = 0;
			for(int i = 0; i< this.nums.length; i++){
				squareSum += java.lang.Math.pow(this.nums[i] - this.average, 2);
			}
			this.std_dev = java.lang.Math.sqrt(squareSum / this.nums.length);
			this.hasStdDev = true;
			return this.std_dev;
		}
	}
}
