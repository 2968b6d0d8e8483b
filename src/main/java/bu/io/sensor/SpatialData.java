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
		this.default_metadata = new SensorSpatialDatafileMetadata(SensorDatafileMetadata.SPATIAL_SENSOR);
		configure(cfg);
		data = new PointDataUnit();
	}
	
	/**
	 * A spatial sensor needs only the SENSORDATA settings (DRIVE_ID, DATA_DIR, FORMAT): the size
	 * of its grids comes with each reading.
	 */
	private void configure(Configuration cfg) throws Exception {
		super.configure();
	}
	
	/** Layout: version long, record count int, then each record's metadata, as in PointData. */
	protected void writeMeta(DataOutputStream dos) throws IOException {
		dos.writeLong(version);
		dos.writeInt(database.size());
		for (int i = 0; i < database.size(); i++) {
			database.get(i).write(dos);
		}
	}

	protected void readMeta(DataInputStream dis) throws IOException {
		dis.readLong();	// version
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			SensorDatafileMetadata metadata = new SensorSpatialDatafileMetadata(SensorDatafileMetadata.SPATIAL_SENSOR);
			metadata.read(dis);
			database.add(metadata);
		}
	}

	/**
	 * A reading is one grid at one time, held in a PointDataUnit: one row per grid row, the time
	 * in column 0 and the grid's values in the columns after it. The raw-data reader fills it with
	 * add(row, col, value); updatePackage then names and types the columns.
	 */
	protected DataPackage getNewDataPackage() {
		DataPackage out = new DataPackage();
		out.data = new PointDataUnit();
		out.metadata = new SensorSpatialDatafileMetadata(SensorDatafileMetadata.SPATIAL_SENSOR);
		out.metadata.format = default_metadata.format;
		return out;
	}

	/** The number of grid columns, read from the first stored grid; 0 when there is none. */
	protected long numFields() {
		if (database.size() == 0) {
			return 0;
		}
		return get(0).numCols() - 1;
	}

	// returns the size of the set: the number of grids stored
	protected long size() {
		return database.size();
	}

	/** The stored grid of the record at index. */
	PointDataUnit get(int index) {
		PointDataUnit unit = new PointDataUnit();
		try {
			DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(
					new java.io.FileInputStream(database.get(index).datafile)));
			unit.read(in);
			in.close();
		} catch (IOException e) {
			log(e.toString());
		}
		return unit;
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

		/** Names the columns of a filled grid ("time", "c0", "c1", ...) and sets its times. */
		public void updatePackage(DataPackage spackage) {
			PointDataUnit unit = (PointDataUnit) spackage.data;
			unit.dataFieldHeadings.clear();
			unit.dataTypes.clear();
			unit.units.clear();
			for (int c = 0; c < unit.numCols(); c++) {
				unit.dataFieldHeadings.add(c == 0 ? "time" : "c" + (c - 1));
				unit.dataTypes.add(c == 0 ? DataType.TIME : DataType.NUMERIC_FLOATING_POINT);
				unit.units.add("none");
			}
			if (unit.numRows() > 0) {
				begin = (bu.util.Time) unit.get(0, 0);
				end = (bu.util.Time) unit.get(unit.numRows() - 1, 0);
			}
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
