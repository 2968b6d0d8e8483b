/*
 * Stores three two-dimensional grids of longitude, latitude and altitude values, a reference
 * Position and two resolution values, and moves them in one fixed binary layout. Java
 * serialization goes through writeObject and readObject, which wrap the object stream in a data
 * stream and hand off to write and read. The layout is a version long, then for each grid its row
 * count, column count and row-major doubles, then the position record and the two resolutions.
 * read has to consume the fields in exactly the order write emits them.
 */
package bu.science.geography;

import bu.io.Writable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class GeoMap implements Writable{
	private static final long serialVersionUID = 1L;
	public double [][] longitude;
	public double [][] latitude;
	public double [][] altitude;
	public Position position;
	public double resolutionLongitude;
	public double resolutionLatitude;

	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The buffer is flushed but not closed, so its bytes reach the object stream and the
		// caller's stream stays usable.
		DataOutputStream out2 = new DataOutputStream(new BufferedOutputStream(out));
		write(out2);
		out2.flush();  // not closed: the caller's stream goes on with other objects
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		DataInputStream in2 = new DataInputStream(new BufferedInputStream(in));
		read(in2);
	}

	
	
	/**
	 * The version long is read and ignored, so any stored value is accepted. Each grid is
	 * reallocated from its stored sizes, and a stored 0 by 0 gives empty arrays.
	 */
	public void read(DataInputStream in) throws IOException {
		//version
		in.readLong();
		
		int rows = in.readInt();
		int cols = in.readInt();
		longitude = new double[rows][cols];
		for (int i = 0; i<rows; i++)
			for (int j=0; j<cols; j++)
				longitude[i][j] = in.readDouble();
		rows = in.readInt();
		cols = in.readInt();
		latitude = new double[rows][cols];
		for (int i = 0; i<rows; i++)
			for (int j=0; j<cols; j++)
				latitude[i][j] = in.readDouble();
		rows = in.readInt();
		cols = in.readInt();
		altitude = new double[rows][cols];
		for (int i = 0; i<rows; i++)
			for (int j=0; j<cols; j++)
				altitude[i][j] = in.readDouble();
		// A fresh Position is created here, and it reads its own version long before its three
		// doubles.
		position = new Position();
		position.read(in);
		resolutionLongitude = in.readDouble();
		resolutionLatitude = in.readDouble();
	}


	/**
	 * Each column count is taken from row 0 only, so every row must be as long as the first. A
	 * grid with no rows fails at index 0, and all fields must be non-null. For example, a 2 by 3
	 * grid writes 2, then 3, then six doubles.
	 */
	public void write(DataOutputStream out) throws IOException {
		//version
		out.writeLong(1l);

		out.writeInt(longitude.length);
		out.writeInt(longitude[0].length);
		for (int i = 0; i<longitude.length; i++)
			for (int j=0; j<longitude[0].length; j++)
				out.writeDouble(longitude[i][j]);
		
		out.writeInt(latitude.length);
		out.writeInt(latitude[0].length);
		for (int i = 0; i<latitude.length; i++)
			for (int j=0; j<latitude[0].length; j++)
				out.writeDouble(latitude[i][j]);
		out.writeInt(altitude.length);
		out.writeInt(altitude[0].length);
		for (int i = 0; i<altitude.length; i++)
			for (int j=0; j<altitude[0].length; j++)
				out.writeDouble(altitude[i][j]);
		position.write(out);
		out.writeDouble(resolutionLongitude);
		out.writeDouble(resolutionLatitude);
		out.flush();
	}

	
}
