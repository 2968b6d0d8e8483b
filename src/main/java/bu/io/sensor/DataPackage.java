/*
 * Pairs a sensor data buffer with its file metadata; read and write pass the stream only to the
 * buffer, so the metadata is neither read nor written here.
 */
package bu.io.sensor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * This class encapsulates the data content and the relevant metadata of
 * a sensor data buffer.
 */
public class DataPackage implements Serializable 
{
	private static final long serialVersionUID = 1L;


	public SensorDataBuffer data;

	public SensorData.SensorDatafileMetadata metadata;

	protected DataPackage()
	{
	}

	protected void read(DataInputStream reader)throws IOException
	{
		data.read(reader);
	}

	protected void write(DataOutputStream writer) throws IOException
	{
		data.write(writer);
	}

	public String toString()
	{
		// Both data and metadata must be set before this is called, or it fails on whichever one
		// is null.
		StringBuffer out = new StringBuffer();
		out.append("\nDataPackage:\n\n");
		out.append( metadata.toString());
		out.append( data.toString());
		return out.toString();
	}
}
