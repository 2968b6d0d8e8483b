package bu.io.sensor;

import bu.math.matrix.Matrix;
import bu.util.Print;
import bu.util.Time;
import bu.util.config.Configuration;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;

/****************************************************************************
 *  This subclass of Sensor handles 'point' sensors such as data 
 *  types from weather stations. The metadata defined in PointData is vital to 
 *  the role of this class. If such metadata is changed, please reevaluate
 *  the get methods of this class.
 * 
 ***************************************************************************/
public abstract class PointSensor extends Sensor
{
    /* Serialization */
    private static final long serialVersionUID = 1L;
    private static final long version = 1L;

// ----------------------------- // Constructor Methods // ----------------------------- //

    public PointSensor(Configuration config) throws Exception
    {
        super(config);
        // The base constructor only runs configure and leaves data null, so PointData has to be
        // built here, after super(config) returns.
        data = new PointData(this,config);
    }

// ----------------------------- // Basic Get Methods // ----------------------------- //

    /* Return raw data table entries for a specific index of time */
    public SensorDataBuffer get(final long index)
    {
        // Stays false when the matching file cannot be read. The buffer is then returned without a
        // row selected.
        boolean found = false;
        PointDataUnit results = new PointDataUnit();
        if(data.database.size()==0)
        {
            return results;
        }
        // else, there is some data loaded, process the request
        // First, find the correct database entry
        long fileIndex;
        // The index counts rows across all datafiles in database order. It is reduced by each
        // file's length until it falls inside one file. With lengths 100 and 50, index 120 becomes
        // row 20 of the second file.
        long correctedIndex = index;
        for(fileIndex=0; fileIndex < data.database.size(); fileIndex ++)
        {
            long length = ((PointData.SensorPointDatafileMetadata)(data.database.get((int)fileIndex))).length;
            System.out.println("Index:"+correctedIndex+" vs  Length:"+length);
            if(correctedIndex >= length)
            {
                // not correct database file length, account for and move on.
                correctedIndex = correctedIndex - length;
            }
            else
            {
                // found the right file, make note and end search
                try
                {
                    DataInputStream in = new DataInputStream(new BufferedInputStream( new FileInputStream(data.database.get((int)fileIndex).datafile)));
                    results.read(in);
                    in.close();
                    found = true;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // The search stops at the first file the index falls into, whether or not reading
                // it succeeded.
                break;
            }
        }
        if(found)
        {
            Matrix m = results.get((int)correctedIndex);
            results.data = m;
        }
        return results;
    }

    /* Return the raw data table entry for a specific point in time */
    public SensorDataBuffer get(Time t)
    {
        PointDataUnit result = new PointDataUnit();
        if(data.database.size()==0)
        {
            return result;
        }

        // Otherwise, there is some data to search through
        for(int i=0; i < data.database.size(); i++)
        {
            Time a,b;
            a = data.database.get(i).begin;
            b = data.database.get(i).end;

            // The range check includes both begin and end.
            if(a.compareTo(t)<=0 && t.compareTo(b)<=0)
            {
                // Yay, found the correct database
                try
                {
                    DataInputStream in = new DataInputStream(new BufferedInputStream( new FileInputStream(data.database.get(i).datafile) ) );
                    result.read(in);
                    in.close();
                    Matrix m = result.get(t);
                    result.data = m;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /* Return all raw data table entries containing the specified data field 
     * types in the real data part of the matrix. */
    public SensorDataBuffer get(final String ... type)
    {        
        PointDataUnit results = new PointDataUnit();

        if(data.database.size()==0)
        {
            return results;
        }
                
        // Otherwise, there is some data to search through
        // First find the indexes of the correct datatypes
        Vector fields = ((PointData.SensorPointDatafileMetadata)data.database.get(0)).dataFieldHeadings;
        Vector<Integer> field_indexes = new Vector<Integer>();
        int i,j;
        for(i=0; i<fields.size(); i++)
        {
            for(j=0; j<type.length; j++)
            {
                // Matching is case-insensitive. field_indexes is only used to tell whether any
                // requested type exists.
                if(type[j].equalsIgnoreCase((String)(fields.get(i))))
                {
                    field_indexes.add(i);
                }    
            }   
        }
        
        // If there were no fields submitted (or valid input fields found)
        if(field_indexes.size()==0)
        {
            // None of the requested types is a heading of the first file, so an empty buffer is
            // returned without reading any data.
            return results;
        }
        
        // Otherwise, we have indexes to search for and compare
        
        for(i=0; i < data.database.size(); i++)
        {
            DataInputStream in = null;
            PointDataUnit indata = new PointDataUnit();
            try
            {
                in = new DataInputStream(new BufferedInputStream( new FileInputStream(data.database.get(i).datafile)));
                // The first file seeds results and fixes which headings survive. Later files are
                // trimmed to those headings and merged in.
                if(i==0)
                {
                    results.read(in);
                    in.close();
                    
					selectFields(results, type);
                }
                else
                {
                    indata.read(in);
                    in.close();
                    selectFields(indata, type);
                    results.merge(indata);
                }
                in.close();
            }
            catch(Exception e)
            {
                // in is null when the file could not be opened. Any failure on close is ignored,
                // and the remaining files are still read.
                try{
                    in.close();
                }
                catch(Exception f)
                {
                }
                Print.println(e, System.err);
                e.printStackTrace();
            }
        }
        return results;
    }
    
    /**
     * Single-type form of the varargs lookup.
     */
    public SensorDataBuffer get(final String type)
    {
        String[] arg = new String[1];
        arg[0] = type;
        return get(arg);
    }

// ----------------------------- // Extended Get Methods // ----------------------------- //
    
    public SensorDataBuffer get(final Time begin, final Time end)
    {
        PointDataUnit results = new PointDataUnit();
        PointDataUnit indata = null;
        
        if(data.database.size()==0)
        {
            return results;
        }
        
        int i;
        
        // Will try to read in all data and record all fields
        for(i=0; i < data.database.size(); i++)
        {
            indata = new PointDataUnit();
            try
            {
                DataInputStream in = new DataInputStream(new BufferedInputStream( new FileInputStream(data.database.get(i).datafile)));
                // Same seeding pattern: the first file becomes results and later files are cut to
                // the time range and merged in.
                if(i==0)
                {
                    results.read(in);
                    in.close();
                    
                    Matrix m = results.get(begin,end);
                    results.data = m;
                }
                else
                {
                    indata.read(in);
                    in.close();
                    
                    Matrix m = indata.get(begin,end);
                    indata.data = m;
                    results.merge(indata);
                }
            }
            catch(Exception e)
            {
                Print.println(e, System.err);
                e.printStackTrace();
            }
        }
        
        return results;
    }

	public SensorDataBuffer get(final Time begin, final Time end, final String ... type)
	{
		// Rows are selected by time first, then columns by type. An empty time range is returned
		// unchanged.
		SensorDataBuffer results = get(begin,end);
		if(results.numRows()==0)
		{
			return results;
		}
    	
		selectFields((PointDataUnit)results, type);
    	return results;
    }

	/**
	 * Keeps the time column and the columns of the given types, in the order PointDataUnit.get
	 * returns them: time first, then the types as asked. Headings, types and units follow.
	 */
	private static void selectFields(PointDataUnit unit, String ... type)
	{
		Vector<Integer> columns = new Vector<Integer>();
		if(unit.indexOf("time") >= 0)
			columns.add(unit.indexOf("time"));
		for(String t : type)
			if(unit.indexOf(t) >= 0)
				columns.add(unit.indexOf(t));
		unit.data = unit.get(type);
		Vector<String> headings = new Vector<String>();
		Vector<SensorData.DataType> types = new Vector<SensorData.DataType>();
		Vector<String> units = new Vector<String>();
		for(int c : columns)
		{
			headings.add(unit.dataFieldHeadings.get(c));
			types.add(unit.dataTypes.get(c));
			units.add(unit.units.get(c));
		}
		unit.dataFieldHeadings = headings;
		unit.dataTypes = types;
		unit.units = units;
	}
	
}
