/*
 * A GeoMap subclass with no fields of its own, whose binary form puts its own version long ahead
 * of the full GeoMap layout. A stream therefore carries two version longs before the grids. read
 * discards the first one and delegates, and the serialization hooks route Java serialization
 * through this same layout.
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

public class GroundMap extends GeoMap implements Writable{
	private static final long serialVersionUID = 1L;


	private void writeObject(ObjectOutputStream out) throws IOException {
		DataOutputStream out2 = new DataOutputStream(new BufferedOutputStream(out));
		write(out2);
		out2.flush();  // not closed: the caller's stream goes on with other objects
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		DataInputStream in2 = new DataInputStream(new BufferedInputStream(in));
		read(in2);
	}

	
	public void read(DataInputStream in) throws IOException {
		//version
		in.readLong();
		super.read(in);
	}


	public void write(DataOutputStream out) throws IOException {
		//version
		out.writeLong(1l);

		super.write(out);
		out.flush();
	}

	
}
