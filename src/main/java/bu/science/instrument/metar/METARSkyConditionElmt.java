/*
 * Holds one sky-condition entry, a cover string plus height, time and distance, and stores it in
 * binary form. write emits a version long followed by the four fields in a fixed order, and read
 * consumes that same layout.
 */
package bu.science.instrument.metar;

import bu.io.Writable;
import bu.science.dynamics.State;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class METARSkyConditionElmt implements State, Writable
{
  private static final long  serialVersionUID = 1L;
  public String              cover;
  public double              height;
  public double              time;
  public double              distance;
  
  public METARSkyConditionElmt()
  {
  }
  
  public METARSkyConditionElmt(String cover, double height, double time,
      double distance)
  {
    this.cover = cover;
    this.height = height;
    this.time = time;
    this.distance = distance;
  }
  
  public void read(DataInputStream inStream) throws IOException
  {
    // The version value is read and discarded, so read only works if the field order matches write
    // exactly.
    inStream.readLong(); // read version
    cover = inStream.readUTF();
    height = inStream.readDouble();
    time = inStream.readDouble();
    distance = inStream.readDouble();
  }
  
  public void write(DataOutputStream outStream) throws IOException
  {
    long version = 1L;
    outStream.writeLong(version);
    // writeUTF throws NullPointerException when cover is null, so set cover before calling write.
    outStream.writeUTF(cover);
    outStream.writeDouble(height);
    outStream.writeDouble(time);
    outStream.writeDouble(distance);
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("[cover:" + cover + ",");
    sb.append("height:" + height + ",");
    sb.append("time:" + time + ",");
    sb.append("distance:" + distance + "]");
    return sb.toString();
  }
  
}
