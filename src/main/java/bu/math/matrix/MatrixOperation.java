package bu.math.matrix;

/** A collection of mathematical operations used in calculating with Matrices.
 * 
 * A Matrix is a tabular collection of numbers; the dimensions of the Matrix are the number of columns
 * and rows; element-wise methods require two Matrices to have the same horizontal and vertical dimensions. */
public class MatrixOperation
{
	/** Add one Matrix to another 
	 * Aka. element-wise addition
	 * @param matrix1 A two-dimensional Matrix of double[i][j]
	 * @param matrix2 A two-dimensional Matrix of double[i][j]
	 * @return A Matrix with dimensions equal to the two input Matrices */
	public static double[][] add(double[][] matrix1, double[][] matrix2)
	{
		// Only the first rows are compared, so ragged arrays are not detected. An empty outer
		// array throws ArrayIndexOutOfBoundsException.
		if (matrix1.length == matrix2.length && matrix1[0].length == matrix2[0].length)
		{
			double[][] returnMatrix = new double[matrix1.length][matrix1[0].length];
			for (int i=0; i<matrix1.length; i++)
				for (int j2=0; j2<matrix1[0].length; j2++)
					returnMatrix[i][j2] = matrix1[i][j2] + matrix2[i][j2];
			return returnMatrix;
		}
		else
			throw new MatrixOperationDimensionsInconsistent();
	}
	
	/** Subtract one Matrix from another 
	 * Aka. element-wise subtraction
	 * @param matrix1 A two-dimensional Matrix of double[i][j]
	 * @param matrix2 A two-dimensional Matrix of double[i][j]
	 * @return A Matrix with dimensions equal to the two input Matrices */
	public static double[][] subtract(double[][] matrix1, double[][] matrix2)
	{
		if (matrix1.length == matrix2.length && matrix1[0].length == matrix2[0].length)
		{
			double[][] returnMatrix = new double[matrix1.length][matrix1[0].length];
			for (int i=0; i<matrix1.length; i++)
				for (int j2=0; j2<matrix1[0].length; j2++)
					returnMatrix[i][j2] = matrix1[i][j2] - matrix2[i][j2];
			return returnMatrix;
		}
		else
			throw new MatrixOperationDimensionsInconsistent();
	}
	
	/** Multiply a a Matrix by another Matrix.  In order for straight-forward multiplication to
	 * be valid the number of columns in the first Matrix must equal the number of rows of the
	 * second.
	 * @param m1 A two-dimensional Matrix of double[i][j]
	 * @param m2 A two-dimensional Matrix of double[i][j]
	 * @return The matrix product of m1 and m2 */
	public static double[][] multiply(double[][] m1, double[][] m2)
	{
		// The columns of m1 must equal the rows of m2; a 2x5 times a 5x3 gives a 2x3 result.
		if(m1[0].length != m2.length)
			throw new MatrixOperationMultiplyDimensionsInconsistent();
		
		else
		{
			double[][] returnMatrix = new double[m1.length][m2[0].length];
			for(int i=0; i<m1.length; i++)
				for(int j2=0; j2<m2[0].length; j2++)
				{
					// Each cell is the dot product of row i of m1 and column j2 of m2.
					returnMatrix[i][j2] = 0;
					for(int k=0; k<m1[0].length; k++)
						returnMatrix[i][j2] += (m1[i][k] * m2[k][j2]);
				}
			return returnMatrix;
		}
	}
	
	/** Divide a Matrix by a scalar, in place.
	 * @param A A two-dimensional Matrix
	 * @param b The scalar to divide by
	 * @return A two-dimensional Matrix of A divided by b */
	public static double[][] divide(double[][] A, double b)
	{
		// Changes A in place and returns the same array. Dividing by zero gives infinities or NaN
		// under IEEE arithmetic.
		for (int i=0; i<A.length; i++)
			for (int j2=0; j2<A[0].length; j2++)
				A[i][j2] = A[i][j2] / b;
		return A;
	}
	
	/** Aka. Hadamard product, element-wise Product */
	public static double[][] multiply_e(double[][] matrix1, double[][] matrix2)
	{
		if (matrix1.length == matrix2.length && matrix1[0].length == matrix2[0].length)
		{
			double[][] returnMatrix = new double[matrix1.length][matrix1[0].length];
			for (int i=0; i<matrix1.length; i++)
				for (int j2=0; j2<matrix1[0].length; j2++)
					returnMatrix[i][j2] = matrix1[i][j2] * matrix2[i][j2];
			return returnMatrix;
		}
		else
			throw new MatrixOperationDimensionsInconsistent();
	}
	
	/** Element-wise division */
	public static double[][] divide_e(double[][] matrix1, double[][] matrix2)
	{
		if (matrix1.length == matrix2.length && matrix1[0].length == matrix2[0].length)
		{
			double[][] returnMatrix = new double[matrix1.length][matrix1[0].length];
			for (int i=0; i<matrix1.length; i++)
				for (int j2=0; j2<matrix1[0].length; j2++)
					returnMatrix[i][j2] = matrix1[i][j2] / matrix2[i][j2];
			return returnMatrix;
		}
		else
			throw new MatrixOperationDimensionsInconsistent();
	}
	
	/** Gaussian elimination of A with the same row operations applied to B, both in place.
	 * @return {A, B} */
	public static double[][][] gauss(double[][] A, double[][] B)
	{
		// A and B must both be square and the same size; only their first rows are used to check
		// this.
		if (A.length == A[0].length && B.length == B[0].length && A.length == B.length)
		{
			int N = A.length;
			for (int i=0; i<N-1; i++)
			{
				for (int j2=i+1; j2<N; j2++)
					A[j2][i] = -A[j2][i] / A[i][i];
				for (int j2=i+1; j2<N; j2++)
					for (int k=i+1; k<N; k++)
						A[j2][k] += A[j2][i] * A[i][k];
				for (int j2=i+1; j2<N; j2++)
					for (int k=0; k<N; k++)
						B[j2][k] += A[j2][i] * B[i][k];
			}
			for (int i=0; i<N; i++)
				B[N-1][i] /= A[N-1][N-1];
			// Back substitution, from the last row up: each row less its solved rows, over its pivot.
			for (int i=N-2; i>=0; i--)
				for (int k2=0; k2<N; k2++)
				{
					for (int k=i+1; k<N; k++)
						B[i][k2] -= A[i][k] * B[k][k2];
					B[i][k2] /= A[i][i];
				}
			// Returns the arrays that were passed in, not copies.
			double[][][] returnMatrix = new double[2][][];
			returnMatrix[0] = A;
			returnMatrix[1] = B;
			return returnMatrix;
		}
		else
			throw new MatrixOperationDimensionsInconsistent();
	}
	
	/** Find the inverse of a square Matrix 
	 * @param A A square two-dimensional Matrix of double[i][j]
	 * @return A two-dimensional Matrix of double[i][j]; or null if the determinant of A==0*/
	public static double[][] inverse(double[][] A)
	{
		double[][] returnMatrix = null;
		double det = MatrixOperation.determinant(A);
		// The comparison with zero is exact, so a nearly singular matrix still gets an inverse.
		if (det != 0)
			returnMatrix = MatrixOperation.divide(MatrixOperation.transpose(MatrixOperation.cofactor(A)),det);
		return returnMatrix;
	}
	
	
	// Find a single-entry minor
	public static double minor(double[][] A, int M, int N)
	{
		// Drops row M and column N, giving a (rows-1) by (cols-1) matrix whose determinant is the
		// minor.
		double[][] Mij = new double[A.length-1][A[0].length-1];
		for (int i=0, i2=0; i<A.length; i++)
			if (i != M)
			{
				for (int j=0, j3=0; j<A[0].length; j++)
					if (j != N)
					{
						Mij[i2][j3] = A[i][j];
						j3++;
					}
				i2++;
			}
		double det = MatrixOperation.determinant(Mij);
		return det;
	}
	
	
	public static double[][] cofactor(double[][] A)
	{
		// The result is sized A.length by A.length, so A must be square.
		double[][] Aij = new double[A.length][A.length];
		for (int i=0; i<A.length; i++)
			for (int j=0; j<A[0].length; j++)
				Aij[i][j] = MatrixOperation.cofactor(A,i,j);
		return Aij;
	}
	
	public static double cofactor(double[][] A_matrix, int i, int j)
	{
		// The sign is +1 when i+j is even and -1 when it is odd; (0,1) gives -1.
		return (int)Math.pow(-1,i+j) * MatrixOperation.minor(A_matrix,i,j); 
	}
	
	public static double determinant(double[][] A)
	{
		// Sizes 1 and 2 use closed forms. Larger sizes expand along row 0, recursing one size
		// smaller each time, so cost grows factorially. Only A.length is checked, so A must be
		// square. An empty array returns 0.
		if (A.length == 1)
			return A[0][0];
		else if (A.length == 2)
			return (A[0][0] * A[1][1]) - (A[0][1] * A[1][0]);
		else
		{
			double det = 0;
			for (int j=0; j<A.length; j++)
				det += A[0][j] * MatrixOperation.cofactor(A, 0, j);
			return det;
		}
	}
	
	public static double[][] transpose(double[][] A)
	{
		double[][] At = new double[A[0].length][A.length];
		for (int i=0; i<A.length; i++)
			for (int j=0; j<A[0].length; j++)
				At[j][i] = A[i][j];
		return At;
	}
	
	
	/** Dimensions of the two Matrices do not match */
	private static class MatrixOperationDimensionsInconsistent extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		/** Dimensions of the two Matrices do not match */
		public MatrixOperationDimensionsInconsistent()
		{}
		
		/** Dimensions of the two Matrices do not match
		 * @param msg A message displayed with the error */
		public MatrixOperationDimensionsInconsistent(String msg)
		{super(msg);}
	}
	
	private static class MatrixOperationMultiplyDimensionsInconsistent extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		/** For Matrix multiplication, if m1 is 2 x 5, m2 may only be 5 x [n] */
		public MatrixOperationMultiplyDimensionsInconsistent()
		{}
		
		/** Dimensions of the two Matrices do not match
		 * @param msg A message displayed with the error */
		public MatrixOperationMultiplyDimensionsInconsistent(String msg)
		{super(msg);}
	}
	
}
