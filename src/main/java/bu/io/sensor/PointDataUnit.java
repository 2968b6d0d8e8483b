package bu.io.sensor;

import bu.math.matrix.Matrix;
import bu.util.Clone;
import bu.util.Time;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A table of samples: each row is one point and each column is a field, with a heading, a data
 * type and a unit. It has two stream formats with the same layout: Java serialization
 * (writeObject/readObject) and DataOutputStream (write/read).
 */
public class PointDataUnit extends SensorDataBuffer implements Serializable
 {
 private static final long serialVersionUID = 1L;

 //data matrix: rows are points/samples, columns are data fields
 protected Vector<String> dataFieldHeadings;
 protected Vector<SensorData.DataType> dataTypes;
 protected Vector<String> units;
 protected Matrix<Object> data;
 /**
  * Must stay non-null, because both writers pass it to writeUTF.
  */
 protected String description; //may be blank, non-null
 protected long key;

 //transient data members
 transient String mergeStatus;

 protected PointDataUnit()
  {
  dataFieldHeadings = new Vector<String>();
  dataTypes = new Vector<SensorData.DataType>();
  units = new Vector<String>();
  description = "";
  key = -1;
  // A 0 x 0 matrix is what merge treats as an empty unit that takes on the incoming data.
  data = new Matrix<Object>(0,0); //to avoid null pointer stuff
  }

 protected PointDataUnit(PointDataUnit copyMe)
  {
  dataFieldHeadings = Clone.get(copyMe.dataFieldHeadings, Vector.class);
  dataTypes = Clone.get(copyMe.dataTypes, Vector.class);
  units = Clone.get(copyMe.units, Vector.class);
  description = copyMe.description;
  key = copyMe.key;
  data = Clone.get(copyMe.data, Matrix.class);
  }

 /**
  * When dontCopyData is true, data is left null and the caller must assign it before use.
  */
 private PointDataUnit(PointDataUnit copyMe, boolean dontCopyData)
  {
  dataFieldHeadings = Clone.get(copyMe.dataFieldHeadings, Vector.class);
  dataTypes = Clone.get(copyMe.dataTypes, Vector.class);
  units = Clone.get(copyMe.units, Vector.class);
  description = copyMe.description;
  key = copyMe.key;
  if (dontCopyData==false)
   data = Clone.get(copyMe.data, Matrix.class);
  }

 private void read(int row, int index, DataInputStream in) throws IOException, ClassNotFoundException
  {
  switch (dataTypes.get(index))
   {
   case TIME:
    {Time t = new Time(); t.read(in); data.set(row, index, t); break;}
   case NUMERIC_INTEGER:
    {data.set(row, index, in.readInt()); break;}
   case NUMERIC_FLOATING_POINT:
    {data.set(row, index, in.readDouble()); break;}
   case ALPHA_NUMERIC:
    {data.set(row, index, in.readUTF()); break;}
   case BOOLEAN:
    {data.set(row, index, in.readBoolean()); break;}
   default: break;
   }
  }

 private void write(int row, int index, DataOutputStream out) throws IOException
  {
  switch (dataTypes.get(index))
   {
   case TIME:
    {((Time) data.get(row, index)).write(out); break;}
   case NUMERIC_INTEGER:
    {out.writeInt((Integer) data.get(row, index)); break;}
   case NUMERIC_FLOATING_POINT:
    {out.writeDouble((Double) data.get(row, index)); break;}
   case ALPHA_NUMERIC:
    {out.writeUTF((String) data.get(row, index)); break;}
   case BOOLEAN:
    {out.writeBoolean((Boolean) data.get(row, index)); break;}
   default: break;
   }
  }

 //these assume we have valid/clean data (non-null data in non-null sized vectors)
 private void writeObject(ObjectOutputStream out) throws IOException
  {
  // Format number. readObject reads it and ignores it.
  out.writeLong(1); //format

  //data field headings
  out.writeInt(dataFieldHeadings.size());
  for (int i=0; i<dataFieldHeadings.size(); i++)
   out.writeUTF(dataFieldHeadings.get(i));

  //datatypes
  out.writeInt(dataTypes.size());
  // Types are stored by enum ordinal, so reordering the DataType constants changes how stored data
  // is read back.
  for (int i=0; i<dataTypes.size(); i++)
   out.writeInt(dataTypes.get(i).ordinal());

  //units
  out.writeInt(units.size());
  for (int i=0; i<units.size(); i++)
   out.writeUTF(units.get(i));

  //key
  out.writeLong(key);

  //description
  out.writeUTF(description);

  //data
  out.writeInt(data.numRows());
  out.writeInt(data.numCols());
  // Cells are written row by row. Each cell is encoded according to its column's type, so the
  // types must be restored before any cell is read.
  for (int row=0; row<data.numRows(); row++)
   for (int col=0; col<data.numCols(); col++)
    writeObject(row,col,out);

  //flush out the buffer
  out.flush();
  }

 private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
  //read out the format
  in.readLong();

  //data field headings
  int numCols = in.readInt();
  dataFieldHeadings = new Vector<String>();
  for (int i=0; i<numCols; i++)
   dataFieldHeadings.add(in.readUTF());

  //datatypes
  numCols = in.readInt();
  dataTypes = new Vector<SensorData.DataType>();
  for (int i=0; i<numCols; i++)
   dataTypes.add(SensorData.DataType.get(in.readInt()));

  //units
  numCols = in.readInt();
  units = new Vector<String>();
  for (int i=0; i<numCols; i++)
   {
   units.add(in.readUTF());
   }

  //key
  key = in.readLong();

  //description
  description = in.readUTF();

  int numRows = in.readInt();
  numCols = in.readInt();
  // This check runs before anything is allocated. Negative counts are rejected, and so are rows
  // wider than the type list, because each cell looks up its type by column. For example, 3 types
  // with 4 columns and 1 row throws. With 0 rows no cell is read, so the column count is not
  // checked against the types.
  checkDimensions(numRows, numCols, dataTypes.size());
  // The matrix starts with no rows and gains one row per row read, so it only holds rows whose
  // cells have been read.
  data = new Matrix<Object>(0, numCols);
  for (int row=0; row<numRows; row++)
   {
   data.addRow();
   for (int col=0; col<numCols; col++)
    readObject(row,col,in);
   }
  }

 private static void checkDimensions(int numRows, int numCols, int numTypes) throws IOException
  {
  if ((numRows<0) || (numCols<0)) throw new IOException("Invalid data dimensions: "+numRows+" x "+numCols);
  if ((numRows>0) && (numCols>numTypes)) throw new IOException("Data columns ("+numCols+") exceed data types ("+numTypes+")");
  }

 private void readObject(int row, int index, ObjectInputStream in) throws IOException, ClassNotFoundException
  {
  switch (dataTypes.get(index))
   {
   case TIME:
    {data.set(row, index, (Time) in.readObject()); break;}
   case NUMERIC_INTEGER:
    {data.set(row, index, in.readInt()); break;}
   case NUMERIC_FLOATING_POINT:
    {data.set(row, index, in.readDouble()); break;}
   case ALPHA_NUMERIC:
    {data.set(row, index, in.readUTF()); break;}
   case BOOLEAN:
    {data.set(row, index, in.readBoolean()); break;}
   default: break;
   }
  }

 private void writeObject(int row, int index, ObjectOutputStream out) throws IOException
  {
  switch (dataTypes.get(index))
   {
   case TIME:
    {out.writeObject((Time) data.get(row, index)); break;}
   case NUMERIC_INTEGER:
    {out.writeInt((Integer) data.get(row, index)); break;}
   case NUMERIC_FLOATING_POINT:
    {out.writeDouble((Double) data.get(row, index)); break;}
   case ALPHA_NUMERIC:
    {out.writeUTF((String) data.get(row, index)); break;}
   case BOOLEAN:
    {out.writeBoolean((Boolean) data.get(row, index)); break;}
   default: break;
   }
  out.flush();
  }

 /**
  * Both units must be sorted ascending by the column headed "time". Column count and per-column
  * types must match; headings and units are not compared. The result stays sorted. On equal times
  * this unit's row is kept and the src row is dropped. mergeStatus records the reason for the
  * outcome.
  */
 protected boolean merge(PointDataUnit src)
  {
  // An empty unit takes src's matrix object itself, so later changes through either unit show in
  // both. Headings and types are not taken from src.
  if ((data.numRows()==0) && (data.numCols()==0)) { data = src.data; mergeStatus = "This PDU is empty, so this set to incoming, return success."; return true; } //merge successful

  if (numCols()!=src.numCols()) { mergeStatus = "Different number of columns. Cannot merge."; return false; } //number of columns isn't the same. Don't merge!

  for (int col=0; col<numCols(); col++) //if datatypes not all the same, cannot merge
   {
   if (dataTypes.get(col)!=src.dataTypes.get(col))
    { mergeStatus = "Column datatypes do not match. Cannot Merge."; return false; }
   }

  // Only the metadata is copied. Its data is replaced on the next line, so cloning the rows would
  // be wasted work.
  PointDataUnit pdu = new PointDataUnit(this, true); ///the true means don't copy data in.
  // This is the worst case with no shared times, for example 5 + 3 = 8 rows. It is trimmed to the
  // rows actually filled once the merge is done.
  pdu.data = new Matrix<Object>(numRows()+src.numRows(), numCols()); //make sufficient space

  //merge two sorted lists into one.
  int thisRow = 0; int srcRow = 0; int pduRow = 0;
  // The time column is found by heading, not by the TIME data type.
  int timecol = indexOf("time");
  while ((thisRow<numRows()) && (srcRow<src.numRows()))
   {
   int dif = ((Time) data.get(thisRow,timecol)).compareTo((Time) src.data.get(srcRow,timecol));
   // A tie advances both sides, so only one src row is skipped per matching row here. For example,
   // times {1,2,3} merged with {2,4} give {1,2,3,4} and 4 rows.
   if (dif<=0) { for (int col=0; col<numCols(); col++) { pdu.set(pduRow, col, data.get(thisRow,col)); } thisRow++; pduRow++; if (dif==0) srcRow++; }
   else { for (int col=0; col<numCols(); col++) { pdu.set(pduRow, col, src.data.get(srcRow,col)); } pduRow++; srcRow++; }
   }
  //if there's any src's leftover, copy them as well.
  while (thisRow<numRows()) { for (int col=0; col<numCols(); col++) { pdu.set(pduRow, col, data.get(thisRow,col)); } thisRow++; pduRow++; }
  while (srcRow<src.numRows()) { for (int col=0; col<numCols(); col++) { pdu.set(pduRow, col, src.data.get(srcRow,col)); } pduRow++; srcRow++; }

  pdu.data.resize(pduRow, numCols());
  data = pdu.data;
  return true; //merge successful
  }

 /////////////////////////
 /// data access/mod ////
 ///////////////////////

 public Matrix<Object> get() { return data; }

 public Matrix<Object> get(int row) { Matrix<Object> res = new Matrix<Object>(1, numCols()); for (int col=0; col<numCols(); col++) res.set(0, col, data.get(row, col)); return res; }
 /**
  * An unknown time gives a 1 x numCols matrix whose cells are never set.
  */
 public Matrix<Object> get(Time time) { Matrix<Object> res = new Matrix<Object>(1, numCols()); int row = indexOf(time); if (row<0) return res; for (int col=0; col<numCols(); col++) res.set(0, col, data.get(row, col)); return res; }
 /**
  * Headings that are not found are skipped. If none match, a 0 x 0 matrix is returned. When a
  * "time" heading exists, it is placed in column 0 ahead of the requested columns, in the order
  * they were asked for.
  */
 public Matrix<Object> get(String... headings)
  {
  //get time
  int timeCol = indexOf("time");
  //get column indicies into a vector
  Vector<Integer> indicies = new Vector<Integer>();
  for (int i=0; i<headings.length; i++)
   {
   int index = indexOf(headings[i]);
   if (index<0) continue;
   indicies.add(new Integer(index));
   }
  if (indicies.size()==0) { return new Matrix<Object>(0,0); }

  //create resultant matrix
  int cols = indicies.size();
  if (timeCol>=0) //if time is defined, add time to matrix
   {
   cols++;
   Matrix<Object> res = new Matrix<Object>(numRows(), cols);
   for (int row=0; row<numRows(); row++)
    {
    res.set(row, 0, data.get(row, timeCol));
    for (int col=0; col<indicies.size(); col++)
     res.set(row, col+1, data.get(row, indicies.get(col)));
    }
   return res;
   }
  else //no time field, so don't bother with time
   {
   Matrix<Object> res = new Matrix<Object>(numRows(), cols);
   for (int row=0; row<numRows(); row++)
    for (int col=0; col<indicies.size(); col++)
     res.set(row, col, data.get(row, indicies.get(col)));
   return res;
   }
  }
 public Object get(int row, int col) { return data.get(row, col); }
 public Object get(String myHeading, Time when)
  {
  if (data.numRows()==0) { throw new RuntimeException("No data in DataUnit! Access invalid!"); }
  if (hasTimeField()==false) { throw new RuntimeException("Invalid attempt to access time based data - no time field in DataUnit!"); }
  //get myHeading index (the column)
  int index = indexOf(myHeading);
  if (index<0) { throw new RuntimeException("Attempting to access invalid heading!"); }
  //get myHeading index (the row) ==> determined by time - specified
  int myRow = indexOf(when);
  // A time not present returns a new plain Object rather than null or an exception.
  if (myRow<0) return new Object();
  return data.get(myRow, index);
  }
 public Object get(String myHeading, int myRow)
  {
  if (data.numRows()==0) { throw new RuntimeException("No data in DataUnit! Access invalid!"); }
  //get myHeading index (the column)
  int index = indexOf(myHeading);
  if (index<0) { throw new RuntimeException("Attempting to access invalid heading!"); }
  //check that myRow is valid
  if (myRow<0) { throw new ArrayIndexOutOfBoundsException(myRow+""); }
  return data.get(myRow, index);
  }

 /**
  * The result always has time in column 0, then the requested columns. Rows are assumed sorted
  * ascending by time, since only the first and last rows are checked against the range.
  */
 public Matrix<Object> get(Time earliest, Time latest, String... headings)
  {
  if (data.numRows()==0) { throw new RuntimeException("No data in DataUnit! Access invalid!"); }
  if (hasTimeField()==false) { throw new RuntimeException("Invalid attempt to access time based data - no time field in DataUnit!"); }

  //get column indicies into a vector
  Vector<Integer> indicies = new Vector<Integer>();
  for (int i=0; i<headings.length; i++)
   {
   int index = indexOf(headings[i]);
   if (index<0) continue;
   indicies.add(new Integer(index));
   }
  if (indicies.size()==0) { throw new RuntimeException("Attempting to access invalid headings!"); }

  //get the beginning and end index for the times spec in earliest/latest
  int sidx = indexOf(earliest);
  int eidx = indexOf(latest);
  // A reversed range, or a range lying wholly before or after the data, gives a 0 x 0 matrix
  // rather than an exception.
  if (latest.compareTo(earliest)<0) return new Matrix<Object>(0,0); //return the "empty" matrix to indicate problem
  if (earliest.compareTo(latest)==0) //return just the single data point for "when"
   {
   if (sidx<0) return new Matrix<Object>(0,0); //return the "empty" matrix: no data at "when"
   Matrix<Object> res = new Matrix<Object>(1, indicies.size()+1);
   res.set(0, 0, earliest);
   for (int col=0; col<indicies.size(); col++)
    res.set(0, col+1, get(sidx, indicies.get(col)));
   return res;
   }

  //double-check the bounds for what we want in the resulting matrix so that time is valid.
  int timecol = indexOf("time");
  if (earliest.compareTo((Time) data.get(data.numRows()-1, timecol))>0) return new Matrix<Object>(0,0); //return the "empty" matrix to indicate problem. starttime is after available data
  if (latest.compareTo((Time) data.get(0, timecol))<0) return new Matrix<Object>(0,0); //return the "empty" matrix to indicate problem. endtime is before available data
  if (earliest.compareTo((Time) data.get(0, timecol))<=0) sidx = 0; //alter sidx to be a valid index. data isn't available at this site, but it is downstream.
  if (latest.compareTo((Time) data.get(data.numRows()-1, timecol))>=0) eidx = data.numRows()-1;
  //adjust the bounds to account for times we want not actually present in data.
  if (sidx<0){ int i=0; while(((Time) (data.get(i, timecol))).compareTo(earliest)<0) i++; sidx=i; };
  if (eidx<0){ int i=data.numRows()-1; while(latest.compareTo((Time) (data.get(i, timecol)))<0) i--; eidx=i; };
  if (eidx<sidx) return new Matrix<Object>(0,0); //return the "empty" matrix: no row in the range

  //create desired matrix
  Matrix<Object> res = new Matrix<Object>(eidx-sidx+1, indicies.size()+1);
  int thisRow = 0;
  for (int row=sidx; row<=eidx; row++)
   {
   res.set(thisRow, 0, data.get(row, timecol)); //set time
   for (int col=0; col<indicies.size(); col++)
    res.set(thisRow, col+1, data.get(row, indicies.get(col)));
   thisRow++;
   }

  return res;
  }

 /**
  * This is like the heading variant but returns every column in stored order.
  */
 public Matrix<Object> get(Time earliest, Time latest)
  {
  if (data.numRows()==0) { throw new RuntimeException("No data in DataUnit! Access invalid!"); }
  if (hasTimeField()==false) { throw new RuntimeException("Invalid attempt to access time based data - no time field in DataUnit!"); }

  //get the beginning and end index for the times spec in earliest/latest
  int sidx = indexOf(earliest);
  int eidx = indexOf(latest);
  if (latest.compareTo(earliest)<0) return new Matrix<Object>(0,0); //return the "empty" matrix to indicate problem
  if (earliest.compareTo(latest)==0) return (sidx<0) ? new Matrix<Object>(0,0) : get(earliest); //return just the single point/row for "when", or the "empty" matrix: no data at "when"

  //double-check the bounds for what we want in the resulting matrix so that time is valid.
  int timecol = indexOf("time");
  if (earliest.compareTo((Time) data.get(data.numRows()-1, timecol))>0) return new Matrix<Object>(0,0); //return the "empty" matrix to indicate problem. starttime is after available data
  if (latest.compareTo((Time) data.get(0, timecol))<0) return new Matrix<Object>(0,0); //return the "empty" matrix to indicate problem. endtime is before available data
  // Bounds that reach past either end are clamped to the first or last row.
  if (earliest.compareTo((Time) data.get(0, timecol))<=0) sidx = 0; //alter sidx to be a valid index. data isn't available at this site, but it is downstream.
  if (latest.compareTo((Time) data.get(data.numRows()-1, timecol))>=0) eidx = data.numRows()-1;
  //adjust the bounds to account for times we want not actually present in data.
  if (sidx<0){ int i=0; while(((Time) (data.get(i, timecol))).compareTo(earliest)<0) i++; sidx=i; };
  // An end time not present snaps to the last row at or before it. For example, with times 10, 20,
  // 30 and the range 15..25, only row 20 is returned.
  if (eidx<0){ int i=data.numRows()-1; while(latest.compareTo((Time) (data.get(i, timecol)))<0) i--; eidx=i; };
  if (eidx<sidx) return new Matrix<Object>(0,0); //return the "empty" matrix: no row in the range

  //create desired matrix
  Matrix<Object> res = new Matrix<Object>(eidx-sidx+1, numCols());
  int thisRow = 0;
  for (int row=sidx; row<=eidx; row++)
   {
   for (int col=0; col<numCols(); col++)
    res.set(thisRow, col, data.get(row, col));
   thisRow++;
   }
  return res;
  }

 /**
  * The matrix grows one row or column at a time until the index fits, then the value is stored.
  */
 public void add(int rowIndex, int colIndex, Object value)
  {
  while (numRows()<=rowIndex) data.addRow();
  while (numCols()<=colIndex) data.addCol();
  set(rowIndex, colIndex, value);
  }

 public void set(int row, int col, Object data) { this.data.set(row, col, data); }
 public void set(String heading, Time when, Object data)
  {
  if (this.data.numRows()==0) { throw new RuntimeException("No data in DataUnit! Access invalid!"); }
  if (hasTimeField()==false) { throw new RuntimeException("Invalid attempt to access time based data - no time field in DataUnit!"); }
  //get myHeading index (the column)
  int index = indexOf(heading);
  if (index<0) { throw new RuntimeException("Attempting to access invalid heading!"); }
  //get myHeading index (the row) ==> determined by time - specified
  int myRow = indexOf(when);
  if (myRow<0) throw new ArrayIndexOutOfBoundsException(myRow+"");
  this.data.set(myRow, index, data);
  }
 public void set(String heading, int row, Object data)
  {
  if (this.data.numRows()==0) { throw new RuntimeException("No data in DataUnit! Access invalid!"); }
  //get myHeading index (the column)
  int index = indexOf(heading);
  if (index<0) { throw new RuntimeException("Attempting to access invalid heading!"); }
  //check that myRow is valid
  if (row<0) { throw new ArrayIndexOutOfBoundsException(row+""); }
  this.data.set(row, index, data);
  }


 public Object[] removeRow(int row) { return data.removeRow(row); }

 /**
  * These getters return copies, so callers cannot change the internal vectors.
  */
 public String[] getDataFieldHeadings() { return Clone.get(dataFieldHeadings.toArray(new String[]{}), String[].class); } //clone just in case
 public SensorData.DataType[] getDataTypes() { return Clone.get(dataTypes.toArray(new SensorData.DataType[dataTypes.size()]), SensorData.DataType[].class); } //clone just in case
 public String[] getUnits() { return Clone.get(units.toArray(new String[]{}), String[].class); } //clone just in case

 /**
  * This checks for a column of type TIME, while the time lookups use the heading "time". Both must
  * hold for time-based access to work.
  */
 public boolean hasTimeField() { boolean res=false; for (int i=0; i<dataTypes.size(); i++) if (dataTypes.get(i)==SensorData.DataType.TIME) { res=true; break; } return res; }
 /**
  * Headings match ignoring case. The first match wins, and -1 means not found.
  */
 public int indexOf(String heading) { int i=0; for (Iterator<String> it = dataFieldHeadings.iterator(); it.hasNext();) { if (heading.equalsIgnoreCase(it.next())) break; i++; } return (i==dataFieldHeadings.size())?-1:i; }
 /**
  * Linear scan using exact equals. It gives the first matching row, or -1.
  */
 public int indexOf(Time time)
  {
  int colidx = indexOf("time");
  for (int row=0; row<data.numRows(); row++)
   if (((Time) data.get(row, colidx)).equals(time)) return row;
  return -1; //not found.
  }

 /////////////////////////
 ///// Overrides /////////
 /////////////////////////

 public int numRows() { return data.numRows(); }
 public int numCols() { return data.numCols(); }

 /**
  * Layout: format long 1; heading count and each heading; type count and each ordinal; unit count
  * and each unit; key; description; rows; cols; then cells row by row. It must stay in step with
  * read and with writeObject.
  */
 public void write(DataOutputStream out) throws IOException
  {
  //write format version
  out.writeLong(1);

  //data field headings
  out.writeInt(dataFieldHeadings.size());
  for (int i=0; i<dataFieldHeadings.size(); i++)
   out.writeUTF(dataFieldHeadings.get(i));

  //datatypes
  out.writeInt(dataTypes.size());
  for (int i=0; i<dataTypes.size(); i++)
   out.writeInt(dataTypes.get(i).ordinal());

  //units
  out.writeInt(units.size());
  for (int i=0; i<units.size(); i++)
   out.writeUTF(units.get(i));

  //key
  out.writeLong(key);

  //description
  out.writeUTF(description);

  //data
  out.writeInt(data.numRows());
  out.writeInt(data.numCols());
  for (int row=0; row<data.numRows(); row++)
   for (int col=0; col<data.numCols(); col++)
    write(row,col,out);
  }

 public void read(DataInputStream in) throws IOException
  {
  //read out the format
  in.readLong();

  //data field headings
  int numCols = in.readInt();
  dataFieldHeadings = new Vector<String>();
  for (int i=0; i<numCols; i++)
   dataFieldHeadings.add(in.readUTF());

  //datatypes
  numCols = in.readInt();
  dataTypes = new Vector<SensorData.DataType>();
  for (int i=0; i<numCols; i++)
   dataTypes.add(SensorData.DataType.get(in.readInt()));

  //units
  numCols = in.readInt();
  units = new Vector<String>();
  for (int i=0; i<numCols; i++)
   units.add(in.readUTF());

  //key
  key = in.readLong();

  //description
  description = in.readUTF();

  int numRows = in.readInt();
  numCols = in.readInt();
  checkDimensions(numRows, numCols, dataTypes.size());
  data = new Matrix<Object>(0, numCols);
  for (int row=0; row<numRows; row++)
   {
   data.addRow();
   for (int col=0; col<numCols; col++)
    {
    // A ClassNotFoundException on a cell is printed and that cell is left unset. Reading continues
    // with the next cell.
    try { read(row, col, in); }
    catch (ClassNotFoundException e) { e.printStackTrace(); }
    }
   }
  }

 public String toString()
  {
  StringBuffer res = new StringBuffer();
  res.append("\nPointDataUnit:\n\n");
  res.append("Description:"+"\n"+description+"\n\n");
  res.append("Data Fields:"+"\n");
  for (int i=0; i<dataFieldHeadings.size(); i++)
   res.append(dataFieldHeadings.get(i)+"\n");
  res.append("Data Types:"+"\n");
  for (int i=0; i<dataTypes.size(); i++)
   res.append(dataTypes.get(i)+"\n");
  res.append("Units:"+"\n");
  for (int i=0; i<units.size(); i++)
   res.append(units.get(i)+"\n");
  res.append("Data dimensions: "+numRows()+" x "+numCols()+"\n");
  return res.toString();
  }

 }
