/*
 * Checks bu.math numerics against hand-worked values. Covered are the dense double[][] operations
 * and Gauss elimination, and the generic Matrix class: zero fill, copying, binary write and read,
 * and resizing. Also covered are the statistics helpers, coordinate conversions and triangle
 * solving. Every test works in memory and shares no state.
 */
package bu.math;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import bu.math.calculus.VectorCalculus;
import bu.math.coordinate.Cartesian;
import bu.math.coordinate.Curvilinear;
import bu.math.coordinate.Cylindrical;
import bu.math.coordinate.Spherical;
import bu.math.geometry.Triangle;
import bu.math.matrix.Matrix;
import bu.math.matrix.MatrixOperation;
import bu.util.Time;

class MathTest
{
	@Test
	void matrixOperations()
	{
		double[][] a = { { 4, 3 }, { 6, 3 } };
		// det(a) = 4*3 - 3*6 = -6, so the inverse is [[3,-3],[-6,4]] / -6 = [[-0.5,0.5],[1,-2/3]].
		double[][] inv = MatrixOperation.inverse(a);
		assertArrayEquals(new double[] { -0.5, 0.5 }, inv[0], 1e-9);
		assertArrayEquals(new double[] { 1, -2.0 / 3 }, inv[1], 1e-9);
		assertArrayEquals(new double[] { 1, 0 }, MatrixOperation.multiply(a, inv)[0], 1e-9);
		// Expanding along the third row (1,0,0) gives 1 * (1*2 - 1*3) = -1.
		assertEquals(-1, MatrixOperation.determinant(new double[][] { { 2, 1, 1 }, { 1, 3, 2 }, { 1, 0, 0 } }), 1e-9);
		assertArrayEquals(new double[] { 4, 6 }, MatrixOperation.transpose(a)[0]);
		assertArrayEquals(new double[] { 8, 6 }, MatrixOperation.add(a, a)[0]);
		assertArrayEquals(new double[] { 0, 0 }, MatrixOperation.subtract(a, a)[1]);
		// multiply_e works element by element, giving 4*4 and 3*3, while divide(a, 2) scales by a
		// number.
		assertArrayEquals(new double[] { 16, 9 }, MatrixOperation.multiply_e(a, a)[0]);
		assertArrayEquals(new double[] { 1, 1 }, MatrixOperation.divide_e(a, a)[1]);
		assertArrayEquals(new double[] { 2, 1.5 }, MatrixOperation.divide(a, 2)[0]);
		double[][] c = { { 4, 3 }, { 6, 3 } };
		// Deleting row 0 and column 0 leaves 3; the cofactor at (0,1) is (-1)^1 times its minor 6,
		// which is -6.
		assertEquals(3, MatrixOperation.minor(c, 0, 0), 1e-9);
		assertEquals(-6, MatrixOperation.cofactor(c, 0, 1), 1e-9);
	}

	@Test
	void gaussSolvesThreeByThree()
	{
		double[][] a = { { 2, 1, 1 }, { 1, 3, 2 }, { 1, 0, 0 } };
		double[][] b = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		// Solving against the identity leaves the inverse of a in element 1 of the result.
		double[][] inv = MatrixOperation.gauss(a, b)[1];
		assertArrayEquals(new double[] { 0, 0, 1 }, inv[0], 1e-9);
		assertArrayEquals(new double[] { -2, 1, 3 }, inv[1], 1e-9);
		assertArrayEquals(new double[] { 3, -1, -5 }, inv[2], 1e-9);
	}

	@Test
	void genericMatrixCopiesAndStores() throws Exception
	{
		// A matrix built with Double.class starts with 0.0 in every cell, not null.
		Matrix<Double> d = new Matrix<Double>(2, 2, Double.class);
		assertEquals(0.0, d.get(1, 1));
		d.set(0, 1, 5.0);
		Matrix<Double> copy = new Matrix<Double>(d);
		assertEquals(5.0, copy.get(0, 1));
		assertEquals(0.0, copy.get(1, 0));

		Matrix<Time> times = new Matrix<Time>(1, 2, Time.class);
		times.set(0, 1, new Time(new double[] { 2021, 3, 20, 12, 0, 0 }));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		times.write(new DataOutputStream(bytes));
		Matrix<Time> back = new Matrix<Time>(0, 0, Time.class);
		// back starts as 0 x 0, and read resizes it to the stored 1 x 2.
		back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(times.get(0, 1), back.get(0, 1));
		assertEquals(2, back.numCols());

		// a matrix built from a typed array keeps its element type through resizing
		Matrix<Integer> ints = new Matrix<Integer>(new Integer[][] { { 1, 2 } });
		ints.addRow();
		ints.set(1, 0, 3);
		Integer[][] cells = ints.get();
		assertEquals(3, cells[1][0]);
		// removeRow returns the removed row, {1, 2}.
		Integer[] first = ints.removeRow(0);
		assertEquals(2, first[1]);
	}

	@Test
	void statistics() throws Exception
	{
		// Variance divides by n-1: (1+0+1)/2 = 1. std_dev divides by n: sqrt(2/3) = 0.8165.
		assertEquals(1, Math.variance(new double[] { 1, 2, 3 }), 1e-12);
		assertEquals(2, Math.mean(new double[] { 1, 2, 3 }), 1e-12);
		assertEquals(6, Math.sum(new double[][] { { 1, 2 }, { 3 } }), 1e-12);
		assertEquals(0.8165, new Statistics(new double[] { 1, 2, 3 }).std_dev(), 1e-4);
		assertEquals(2, new Statistics(new double[] { 1, 2, 3 }).average(), 1e-12);
		assertArrayEquals(new int[] { 1, 2 }, NumberJava.toInteger(NumberJava.toInteger(new int[] { 1, 2 })));
		// pow2 gives the power of two at or above its argument: 5 gives 8, and 1<<30 stays as it
		// is. (1<<30)+1 would need 1<<31, which does not fit in an int, so it throws. The
		// preemptive timeout bounds that call to ten seconds.
		assertEquals(8, Math.pow2(5));
		assertEquals(1 << 30, Math.pow2(1 << 30));
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),
				() -> assertThrows(Math.MathInvalidValueException.class, () -> Math.pow2((1 << 30) + 1)));
	}

	@Test
	void vectorsAndTriangles()
	{
		// The radius is sqrt(9+16+25) = sqrt(50) = 7.071.
		Curvilinear s = VectorCalculus.toSpherical(new Cartesian(3, 4, 5));
		assertTrue(s instanceof Spherical);
		assertEquals(7.071, s.get(0), 1e-3);
		Cartesian back = new Cartesian(new Cylindrical(new Cartesian(3, 4, 5)));
		assertEquals(4, back.get(1), 1e-9);
		assertEquals(0, VectorCalculus.dot(new Cartesian(1, 0, 0), new Cartesian(0, 1, 0)));
		assertEquals(1, VectorCalculus.cross(new Cartesian(1, 0, 0), new Cartesian(0, 1, 0)).get(2));

		Triangle t = new Triangle();
		// Sides 3 and 4 with a right angle between them give a third side of 5. Angle 0, opposite
		// side 3, is atan2(3, 4). setASA with those two angles and side 5 between them gets side 3
		// back.
		t.setSAS(3, java.lang.Math.PI / 2, 4);
		assertEquals(5, t.getSide(2), 1e-9);
		assertEquals(java.lang.Math.atan2(3, 4), t.getAngle(0), 1e-9);
		Triangle u = new Triangle();
		u.setASA(t.getAngle(0), 5, t.getAngle(1));
		assertEquals(3, u.getSide(0), 1e-9);
	}
}
