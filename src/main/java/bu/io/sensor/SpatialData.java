package bu.io.sensor;

import bu.util.config.Configuration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

final class SpatialData extends SensorData
{
	private static final long serialVersionUID = 1L;
	private static final long version = 1L;

	public SpatialData(Sensor sensor, Configuration cfg) throws Exception {
		super(sensor, cfg);
		// default_metadata must exist before any configure runs, because the base FORMAT step
		// assigns its format.
		this.default_metadata = new SensorSpatialDatafileMetadata((byte) 0);
		// This calls SpatialData's own empty configure, because the base one taking a
		// Configuration is private. Directory and format setup runs only through the no-argument
		// configure().
		configure(cfg);
	}

	private void configure(Configuration cfg) throws Exception {
	}
	
	protected void writeMeta(DataOutputStream dos) throws IOException {
	}

	protected void readMeta(DataInputStream dis) throws IOException {
	}

	protected DataPackage getNewDataPackage() {
		return null;
	}

	protected long numFields() {
		return 0;
	}

	// returns the size of the set
	protected long size() {
		return 0;
	}

	/** Gets the file extension of the given type */
	protected String getFileExtension(DataFormat type) {
		// ASCII maps to sda and BINARY to sdb. A null format throws NullPointerException from the
		// switch.
		switch(type) {
		case ASCII:
			return "sda";
		case BINARY:
			return "sdb";
			default:
				return "";
		}
	}

	/** Read in data about an element of SensorDatabase */
	protected void read(DataInputStream dis) {
		
	}
	
	/** Write out data in this class */
	protected void write(DataOutputStream dis) {
		
	}
	
	public Object getDataField(String field) {

		return null;
	}
	
	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());

		return buf.toString();
	}

	// metadata for a spatial sensor data file
	protected static class SensorSpatialDatafileMetadata extends SensorDatafileMetadata implements Serializable
	{
		private static final long serialVersionUID = 1L;

		SensorSpatialDatafileMetadata(byte type) {
			super(type);
		}

		public void updatePackage(DataPackage spackage) {
		}
		
		/** Reads in metadata */
		public void read(DataInputStream dis) throws IOException {

			super.read(dis);
		}
		
		/** Writes metadata */
		public void write(DataOutputStream dos) throws IOException {

			super.write(dos);
		}
	}
}
