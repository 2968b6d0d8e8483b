/*
 * Sets up a point-data sensor whose columns come from the POINTDATA block's DATA_COLUMNS matrix
 * and are kept as parallel heading, unit and type lists in the default metadata. Each new data
 * package gets a clone of that metadata, and its PointDataUnit shares the clone's three lists.
 * writeMeta and readMeta store the database of per-file metadata records as a version, a count and
 * then each record. size and numFields are computed from those records.
 */
package bu.io.sensor;

import bu.util.Clone;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class provides functionality for data tables.
 */
final class PointData extends SensorData
{
	private static final long serialVersionUID = 1L;

	// current version for reading and writing
	private static final long version = 1;

	protected PointData(Sensor sensor, Configuration cfg) throws Exception
	{
		super(sensor, cfg);
		// default_metadata must exist before configure(cfg) runs, because that method casts it and
		// fills its lists.
		default_metadata=new SensorPointDatafileMetadata(SensorDatafileMetadata.POINT_SENSOR);
		configure(cfg);
		super.configure();
		data= new PointDataUnit();
	}

	private void configure(Configuration cfg) throws Exception
	{
		SensorPointDatafileMetadata metadata = (SensorPointDatafileMetadata) default_metadata;

		// On SUCCESS cfg.val_matrix holds one row per column: heading, unit and type code. A
		// status that is neither SUCCESS nor FAILURE passes silently and leaves no columns.
		Configuration.Status status = cfg.getMatrix(null, "DATA_COLUMNS", "POINTDATA");
		if ( status == Configuration.Status.SUCCESS )
		{
			for (int i = 0; i < cfg.val_matrix.length; i++)
			{
				// check for error validation
				if ( cfg.val_matrix[i].length != 3 )
				{
					// A malformed row aborts construction, but headings and units from earlier
					// rows stay in the metadata.
					String err = "\n   ERROR - Config file data heading fields are not in the correct format.\n        Please use the following format:\n        $$ POINTDATA\n          %% DATA_COLUMNS\n            TIME         none    T\n            RECORD       none    I\n            TEMPERATURE  kelvin  D\n            LATITUDE     degrees D\n            LONGITUDE    degrees D\n            ALTITUDE     degrees D\n            ... etc\n          %%\n        $$";
					log(err);
					throw new Exception(err);
				}

				metadata.dataFieldHeadings.add(cfg.val_matrix[i][0]);
				metadata.units.add(cfg.val_matrix[i][1]);

				// get data type
				DataType fieldType = DataType.getType(cfg.val_matrix[i][2]);
				if(fieldType == null)
				{
					String err = "\n   ERROR - Data Type not recognized";
					log(err);
					throw new Exception(err);
				}
				metadata.dataTypes.add(fieldType);
			}
		}
		if ( status == Configuration.Status.FAILURE )
		{
			String err = "ERROR - Could not find POINTDATA configuration in config file.\n" +
							"        Use:\n        $$ POINTDATA\n          %% DATA_COLUMNS\n" +
							"            ... config vars go here ...\n            ...\n          %%\n" +
							"        $$";
			log(err);
			throw new Exception(err);
		}
	}

	@Override
	protected void writeMeta(DataOutputStream writer) throws IOException
	{
		// Layout is a version long, an int record count, then each record's own write.
		writer.writeLong(version);
		writer.writeInt(database.size());
		for (int i = 0; i < database.size(); i++)
		{
			database.get(i).write(writer);
		}
	}

	@Override
	protected void readMeta(DataInputStream reader) throws IOException
	{
		// The version is read to advance the stream but is never checked.
		reader.readLong();// version
		int count = reader.readInt(); // number of records
		for (int i = 0; i < count; i++)
		{
			// Records are appended without clearing the database, so reading twice leaves
			// duplicate entries.
			SensorData.SensorDatafileMetadata metadata = new SensorPointDatafileMetadata(SensorDatafileMetadata.POINT_SENSOR);
			metadata.read(reader);
			database.add(metadata);
		}
	}

	protected DataPackage getNewDataPackage()
	{
		DataPackage out = new DataPackage();
		out.data=new PointDataUnit();
		// The clone keeps per-package edits out of the defaults. The three assignments below make
		// the unit and the metadata hold the same Vector objects, so a column added to one shows
		// in the other.
		out.metadata=Clone.get(default_metadata, SensorPointDatafileMetadata.class);
		((PointDataUnit)out.data).dataFieldHeadings=((SensorPointDatafileMetadata)out.metadata).dataFieldHeadings;
		((PointDataUnit)out.data).dataTypes=((SensorPointDatafileMetadata)out.metadata).dataTypes;
		((PointDataUnit)out.data).units=((SensorPointDatafileMetadata)out.metadata).units;
		return out;
	}

	protected long numFields()
	{
		long out = 0;
		// Only the first record is consulted, and the result is 0 when the database is empty.
		if(database.size()!=0)
			out = ((SensorPointDatafileMetadata)database.get(0)).dataFieldHeadings.size();
		return out;
	}

	protected long size()
	{
		long size =0;
		// Sums the row counts of all records; lengths 10 and 5 give 15.
		for(int i=0; i<database.size(); i++)
		{
			SensorPointDatafileMetadata m=(SensorPointDatafileMetadata)database.get(i);
			size +=  m.length;
		}
		return size;
	}

	protected void read(DataInputStream reader) {}

	protected void write(DataOutputStream writer) {}


	protected String getFileExtension(DataFormat format)
	{
		switch (format)
		{
		// ASCII gives "pda", BINARY gives "pdb", and any other format gives an empty extension.
		case ASCII:
			return "pda";
		case BINARY:
			return "pdb";
		default:
			return "";
		}
	}

	public String toString()
	{
		StringBuffer out = new StringBuffer();
		SensorPointDatafileMetadata metadata=(SensorPointDatafileMetadata)default_metadata;
		// Assumes the three lists have equal length, since index i is used in each.
		for(int i=0; i< metadata.dataFieldHeadings.size(); i++)
		{
			out.append(metadata.dataFieldHeadings.get(i)).append("  \t");
			out.append(metadata.dataTypes.get(i)).append("  \t");
			out.append(metadata.units.get(i)).append("\n");
		}
		return super.toString()+out.toString();
	}

	/**
	 * This metadata should be in sync with PointDataUnit
	 *
	 */
	protected static class SensorPointDatafileMetadata extends SensorData.SensorDatafileMetadata implements Serializable
	{
		private static final long serialVersionUID = 1L;

		// version id for reading and writing
		private static final long VERSION = 1;

		/**
		 * Parallel lists: entry i of each describes column i.
		 */
		public Vector<String> dataFieldHeadings = new Vector<String>();

		public Vector<SensorData.DataType> dataTypes = new Vector<SensorData.DataType>();

		public Vector<String> units = new Vector<String>();

		/**
		 * Row count, set by updatePackage and stored in the file.
		 */
		public long length;

		SensorPointDatafileMetadata(byte b)
		{
			super(b);
		}

		/**
		 * Finds the first TIME column in pack's metadata. With types [INT, TIME, DOUBLE] the index
		 * is 1. If there is no TIME column, the index ends at the list size and is not used.
		 */
		public void updatePackage(DataPackage pack)
		{
			// determine time field index and min and max time, only first is required
			int index = 0;
			boolean timeFound = false;
			for(SensorData.DataType type : ((SensorPointDatafileMetadata)pack.metadata).dataTypes)
			{
				if( type == SensorData.DataType.TIME)
				{
					timeFound=true;
					break;
				}
				index++;
			}
			// sets start and stop time, is there a time field ?
			if(timeFound && pack.data.numRows()>0)
			{
				// begin and end come from the first and last rows, not from a search, so they are
				// the extremes only when rows are in time order. The cast requires that column to
				// hold Time values.
				pack.metadata.begin=(Time)pack.data.get(0, index);
				pack.metadata.end=(Time)pack.data.get(pack.data.numRows()-1, index);
			}
			else if(!timeFound && pack.data.numRows()>0)
			{
				System.out.println("There is no time field indicated in this file!");
			}

			// Set on this object, not on pack.metadata, and set even when there is no time field.
			length=pack.data.numRows();
		}

		public void read(DataInputStream reader)throws IOException
		{
			// Must mirror write: base fields, version, length, count, then one heading, type and
			// unit triple per column.
			super.read(reader);
			reader.readLong(); // version
			length=reader.readLong();
			int count = reader.readInt();
			// New Vectors replace the old ones, which ends any list sharing set up by
			// getNewDataPackage.
			dataFieldHeadings = new Vector<String>();
			dataTypes = new Vector<SensorData.DataType>();
			units = new Vector<String>();
			for(int i=0; i< count; i++)
			{
				dataFieldHeadings.add(reader.readUTF());
				dataTypes.add(SensorData.DataType.get(reader.readInt()));
				units.add(reader.readUTF());
			}
		}

		public void write(DataOutputStream writer)throws IOException
		{
			super.write(writer);
			writer.writeLong(VERSION);
			writer.writeLong(length);
			writer.writeInt(dataFieldHeadings.size());

			for(int i=0; i< dataFieldHeadings.size(); i++)
			{

				writer.writeUTF(dataFieldHeadings.get(i));
				// Types are stored by ordinal, so reordering the DataType enum changes how
				// existing files decode.
				writer.writeInt(dataTypes.get(i).ordinal());
				writer.writeUTF(units.get(i));
			}
		}

		public String toString()
		{
			StringBuffer out = new StringBuffer();
			// The three lists are printed as separate blocks rather than row by row.
			out.append(super.toString()+"\n\n");
			out.append("SensorPointDatafileMetadata:\n\n");
			out.append("Data Fields:\n");

			for(int i=0; i<dataFieldHeadings.size(); i++)
			{
				out.append(dataFieldHeadings.get(i)+"\n");
			}
			out.append("Data Types:\n");

			for(int i=0; i<dataTypes.size(); i++)
			{
				out.append(dataTypes.get(i)+"\n");
			}
			out.append("Units:\n");

			for(int i=0; i<units.size(); i++)
			{
				out.append(units.get(i)+"\n");
			}

			return out.toString();
		}
	}
}
