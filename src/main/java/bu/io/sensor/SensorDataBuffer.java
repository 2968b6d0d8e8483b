package bu.io.sensor;

import bu.math.matrix.Matrix;
import bu.util.Time;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Base buffer. Reads return 0 by 0 matrices, new plain Objects or empty arrays, counts return -1,
 * and setters and I/O do nothing, unless a subclass overrides them.
 */
public class SensorDataBuffer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Always returns false here.
	 */
	protected boolean merge(PointDataUnit data) {
		return false;
	}
	
	// -- GETTERS
	
	// return a copy of the entire dataset
	public Matrix<Object> get() {
		return new Matrix<Object>(0, 0);
	}

	/** Gets the i'th row of the data. */
	public Matrix<Object> get(int row) {
		return new Matrix<Object>(0, 0);
	}
	
	/** Gets the data at the time specified */
	public Matrix<Object> get(Time time) {
		return new Matrix<Object>(0, 0);
	}
		
	/** Return time period data containing the specified fields */
	public Matrix<Object> get(String ... fieldNames) {
		return new Matrix<Object>(0, 0);
	}
	
	/** Gets the data point at some row,col value of this data */
	public Object get(int row, int col) {
		return new Object();
	}
	
	/** Gets the data point associated with the field named 'field' 
	 * at Time 'time'. */
	public Object get(String field, Time time) {
		return new Object();
	}
	
	/** Gets the data point associated with the field named 'field' 
	 * at row 'row' */
	public Object get(String field, int row) {
		return new Object();
	}
	
	/** Gets data points in range from 'left' Time to 'right' Time
	 * and containing the fields given in (unsorted) names. All 
	 * fields should be part of the original dataset. */
	public Matrix<Object> get(Time left, Time right, String ... names) {
		return new Matrix<Object>(0, 0);
	}
		
	/** Gets data points in range from 'left' Time to 'right' Time */
	public Matrix<Object> get(Time left, Time right) {
		return new Matrix<Object>(0, 0);
	}
	
	// -- SETTERS
	
	public void add(int row, int col, Object value) {
		
	}
	
	/** Sets the data point to the value of the Object. */
	public void set(int row, int col, Object value) {
		
	}
	
	/** Sets the data point associated with the field named 'field' 
	 * at Time 'time' to the value named by value. */
	public void set(String field, Time time, Object value) {
		
	}
	
	/** Sets the data point associated with the field named 'field' 
	 * at row 'row' to the value value. */
	public void set(String field, int row, Object value) {
		
	}
	
	/** removes the i'th row from the data. */
	public Object[] removeRow(int row) {
		return new Object[0];
	}
	
	public String[] getDataFieldHeadings() {
		return new String[0];
	}
	
	public SensorData.DataType[] getDataTypes() {
		return new SensorData.DataType[0];
	}
	
	public String[] getUnits() {
		return new String[0];
	}
	
	/** Returns the number of records in this buffer */
	public int numRows() {
		// -1 is not a row count. Check for it before using the result as a size.
		return -1;
	}
	
	public int numCols() {
		return -1;
	}
	
	public void write(DataOutputStream dos) throws IOException {
		
	}
	
	public void read(DataInputStream dis) throws IOException {
		
	}
}
