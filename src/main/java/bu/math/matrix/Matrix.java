package bu.math.matrix;

import bu.io.Writable;
import bu.util.Clone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;

public class Matrix<T> implements Writable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * A has m rows and n columns. Every method that resizes replaces A and updates m or n
	 * together, so the three stay in step.
	 */
	T[][] A;
	int m, n;
	
	private static enum Type {
		BOOLEAN("Boolean"),
		BYTE("Byte"),
		CHAR("Char"),
		SHORT("Short"),
		INT("Integer"),
		LONG("Long"),
		FLOAT("Float"),
		DOUBLE("Double");
		
		private String primitive;
		Type(String primitive){
			this.primitive = primitive; 
		}
		
		public static Type get(Class<?> clazz){
			// The class name is split on '.', so java.lang.Integer yields "Integer". Only the
			// listed boxed-primitive names match; anything else returns null.
			String[] a = clazz.getName().replace('.', ':').split(":");
			String name = a[a.length-1];
			for (Type t : values()){
				if (name.equals(t.primitive)) return t;
			}
			return null;
		}
		
		public static boolean isNumber(Class<?> clazz){
			// True only when the class itself, or its direct superclass, is named with exactly
			// three parts ending in "Number", e.g. java.lang.Integer, whose superclass is
			// java.lang.Number. Object.class has no superclass, so passing it throws
			// NullPointerException here.
			if (clazz.getName().contains("Number") || clazz.getSuperclass().getName().contains("Number")){
				String[] a;
				if (clazz.getName().contains("Number"))
					a = clazz.getName().replace('.', ':').split(":");
				else
					a = clazz.getSuperclass().getName().replace('.', ':').split(":");
				if (a.length == 3){
					if (a[2].equals("Number")) return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Instantiate a new m row by n column matrix of Object.
	 * @param m The number of rows.
	 * @param n The number of columns.
	 */
	public Matrix(int m, int n){
		this.m = m;
		this.n = n;
		@SuppressWarnings("unchecked") T[][] others = (T[][]) new Object[m][n];
		A = others;
	}
	
	/**
	 * Instantiate a new m row by n column matrix of @param clazz Object.
	 * @param m The number of rows.
	 * @param n The number of columns.
	 * @param clazz The class of the Objects.
	 */
	public Matrix(int m, int n, Class<T> clazz){
		this.m = m;
		this.n = n;
		boolean isNumber = Type.isNumber(clazz);
		try{
			A = (T[][]) Array.newInstance(clazz, m, n);
			for (int i=0; i<m; i++){
				for (int j=0; j<n; j++){
					// Number types are built by passing "0" to their String constructor; other types
					// use the no-argument constructor.
					if (isNumber)
						A[i][j] = clazz.cast(clazz.getConstructor(String.class).newInstance("0"));
					else
						A[i][j] = clazz.cast(clazz.newInstance());
				}
			}
		}catch(Exception e){
			// The exception is only printed. The matrix is still returned, and cells not yet
			// filled stay null.
			e.printStackTrace();
		}
	}
	
	/**
	 * Instantiate a new matrix whose values are clones of the values of the array A.
	 * 
	 * @param A The matrix to copy.
	 */
	public Matrix(T[][] A){
		m = A.length;
		// An empty outer array throws ArrayIndexOutOfBoundsException here. Any row whose length
		// differs from row 0 is rejected below.
		n = A[0].length;
		for (int i=0; i<m; i++)
			if (A[i].length != n) throw new IllegalArgumentException ("All rows must have the same length.");
		
		this.A = newArray(A, m, n);
		
		for (int i=0; i<m; i++){
			for (int j=0; j<n; j++){
				this.A[i][j] = (T) Clone.get(A[i][j], Object.class);
			}
		}
	}
	
	/**
	 * Instantiate a new matrix which is a clone of the matrix M.
	 * 
	 * @param M The matrix to copy.
	 */
	public Matrix(Matrix<T> M){
		m = M.numRows();
		n = M.numCols();
		
		A = (T[][]) Clone.get(M.get(), Object[][].class);
	}
	
	@SuppressWarnings("unchecked")
	private void writeObject(final ObjectOutputStream out) throws IOException{
		// Stream layout is serialVersionUID, then m, then n, then the cells row by row. readObject
		// reads in the same order and discards the leading long.
		out.writeLong(serialVersionUID);
		out.writeInt(m);
		out.writeInt(n);
		for (int i=0; i<m; i++){
			for (int j=0; j<n; j++){
				out.writeObject(A[i][j]);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException{
		in.readLong();
		m = in.readInt();
		n = in.readInt();
		// Cells are read back into an Object[][] whatever T is.
		A = (T[][]) new Object[m][n];
		for (int i=0; i<m; i++){
			for (int j=0; j<n; j++){
				A[i][j] = (T) in.readObject();
			}
		}
	}
	
	/** A new rows by cols array of the element type of the array like, so a typed matrix stays typed. */
	@SuppressWarnings("unchecked")
	private static <T> T[][] newArray(Object[][] like, int rows, int cols){
		return (T[][]) Array.newInstance(like.getClass().getComponentType().getComponentType(), rows, cols);
	}
	
	/** Do not call this method unless completely necessary as this property is mainly for internal use. */
	public synchronized void set(int m, int n, T a){ A[m][n] = a; }
	public synchronized T get(int m, int n){ return A[m][n]; }
	public synchronized T[][] get(){ return A; }
	
	/** Removes row m from the matrix and returns said row.
	 * @return The removed row, or null if m is not a row of the matrix. */
	public synchronized T[] removeRow(int m){
		// A row index at or past the end returns null and leaves the matrix unchanged.
		if (m>=this.m) return null;
		Object[][] B = newArray(A, this.m-1, n);
		Object[] C = newArray(A, 1, n)[0];
		// Rows before m stay in place and rows after m shift up by one. Removing row 1 of a 3-row
		// matrix keeps row 0 and moves row 2 to index 1.
		for (int i=0; i<this.m-1; i++){
			for (int j=0; j<n; j++){
				if (i<m) B[i][j] = A[i][j];
				else B[i][j] = A[i+1][j];
			}
		}
		for (int i=0; i<n; i++){
			C[i] = A[m][i];
		}
		this.m--;
		A = (T[][]) B;
		return (T[]) C;
	}
	
	/** @return The number of rows in the matrix. */
	public synchronized int numRows(){
		return m;
	}
	
	/** @return The number of columns in the matrix. */
	public synchronized int numCols(){
		return n;
	}
	
	/** expands the matrix by one row, adding a row of nulls */
	public synchronized void addRow(){
		// Cells of the new row are left null.
		Object[][] B = newArray(A, m+1, n);
		for (int i=0; i<m; i++)
			for (int j=0; j<n; j++)
				B[i][j] = A[i][j];
		A = (T[][]) B;
		m++;
	}
	
	/** expands the matrix by one column, adding a column of nulls */
	public synchronized void addCol(){
		Object[][] B = newArray(A, m, n+1);
		for (int i=0; i<m; i++)
			for (int j=0; j<n; j++)
				B[i][j] = A[i][j];
		A = (T[][]) B;
		n++;
	}
	
	/** resizes the matrix, filling new cells with new Objects (nulls in a typed matrix) if the rows/cols are increased, removing rows/cols if descreased */
	public synchronized void resize(int newM, int newN){
		// The same size returns early and keeps the array; any other size builds a new array, even
		// if only one dimension changes.
		if (newM == m && newN == n) return;
		Object[][] B = newArray(A, newM, newN);
		for (int i=0; i<newM; i++){
			for (int j=0; j<newN; j++){
				// Cells inside both old bounds keep their objects. New cells get a plain Object,
				// not an instance of T, in a matrix of Object, and stay null in a typed one.
				if (i<m && j<n)
					B[i][j] = A[i][j];
				else if (B.getClass() == Object[][].class)
					B[i][j] = new Object();
			}
		}
		m = newM;
		n = newN;
		A = (T[][]) B;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void read(DataInputStream in) throws IOException {
		in.readLong();
		m = in.readInt();
		n = in.readInt();
		// Cells are built as the matrix's element class, which must be Writable with a
		// no-argument constructor.
		Class<?> clazz = A.getClass().getComponentType().getComponentType();
		A = (T[][]) Array.newInstance(clazz, m, n);
		for (int i=0; i<m; i++){
			for (int j=0; j<n; j++){
				Writable val;
				try{
					val = (Writable) clazz.getDeclaredConstructor().newInstance();
				}catch(ReflectiveOperationException e){
					throw new IOException(e);
				}
				val.read(in);
				A[i][j] = (T) val;
			}
		}
	}
	
	@Override
	public void write(DataOutputStream out) throws IOException {
		// Same header as writeObject. Every cell must be Writable or the cast throws
		// ClassCastException.
		out.writeLong(serialVersionUID);
		out.writeInt(m);
		out.writeInt(n);
		for (int i=0; i<m; i++){
			for (int j=0; j<n; j++){
				((Writable) A[i][j]).write(out);
			}
		}
	}
	
}
