/*
 * Holds cloud data over a series of times: longitude, latitude and extinction grids in
 * DataHandlers, and altitude and the two grid resolutions in maps keyed by Time, plus value and
 * extent bounds. The Java serialization hooks wrap the object stream and hand it to read and
 * write, which define a versioned binary layout whose field order must match exactly. The set of
 * times comes from extinction alone, so each of those times needs entries in all three maps before
 * writing.
 */
package bu.science.atmospheric;

import bu.data.DataHandler;
import bu.io.Writable;
import bu.util.Time;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/***************************************************************************************************
 * Class for handling a cloud map
 **************************************************************************************************/
public class CloudMap implements Writable{

	private static final long serialVersionUID=1;

	// Filesystem properties
	private String name;
	private String directory;

	// Data
	public DataHandler longitude;
	public DataHandler latitude;
	/**
	 * Every time in extinction needs an entry here and in both resolution maps; write unboxes each
	 * entry, so a missing one throws NullPointerException.
	 */
	public ConcurrentHashMap<Time,Double> altitude;
	public ConcurrentHashMap<Time,Double> resolutionLongitude;
	public ConcurrentHashMap<Time,Double> resolutionLatitude;
	public DataHandler extinction;

	/**
	 * Not set by the constructor, so they stay 0 until read fills them or a caller assigns them.
	 */
	public double min;
	public double max;
	public double longitude_min;
	public double longitude_max;
	public double latitude_min;
	public double latitude_max;

	/**
	 *
	 * Constructor
	 *
	 */
	public CloudMap(String prefix, String path){
		// Each grid has its own name, so the three write files of their own.
		longitude=new DataHandler(prefix+"_longitude", path);
		latitude=new DataHandler(prefix+"_latitude", path);
		altitude=new ConcurrentHashMap<Time,Double>();
		extinction=new DataHandler(prefix+"_extinction", path);
		resolutionLongitude=new ConcurrentHashMap<Time,Double>();
		resolutionLatitude=new ConcurrentHashMap<Time,Double>();
		name=prefix;
		directory=path;
	}

	/*
	 * Methods to access data
	 */
	public int size(){return extinction.size();}
	/**
	 * Times come only from extinction, not from the coordinate handlers or the maps.
	 */
	public Time[] getTimes(){return extinction.getTimes();}
	/**
	 * Returns element 0 of the handler's entry for that time.
	 */
	public double[][] getLongitude(Time time){return longitude.get(time).get(0);}
	public double[][] getLatitude(Time time){return latitude.get(time).get(0);}
	/**
	 * A time with no entry throws NullPointerException on unboxing.
	 */
	public double resolutionLongitude(Time time){return resolutionLongitude.get(time).doubleValue();}
	public double resolutionLatitude(Time time){return resolutionLatitude.get(time).doubleValue();}

	/*
	 * Clear the data
	 */
	public void clearAll(){
		// Only the three handlers are cleared; the maps and the bounds keep their values.
		longitude.clear();
		latitude.clear();
		extinction.clear();
	}
	
	/*
	 * Reading / Writing
	 */
	private void writeObject(ObjectOutputStream o) throws IOException{
		// Buffered output must be flushed before returning, or bytes stay in the buffer and never
		// reach the object stream.
		DataOutputStream out=new DataOutputStream(new BufferedOutputStream(o));
		write(out);
		out.flush();  // not closed: the caller's stream goes on with other objects
	}
	private void readObject(ObjectInputStream i) throws IOException, ClassNotFoundException{
		DataInputStream in=new DataInputStream(new BufferedInputStream(i));
		read(in);
	}
	@Override
	public void read(DataInputStream in) throws IOException{
		// The version is read and discarded, so any value is accepted.
		in.readLong(); // Version of this object
		// Filesystem properties
		this.name=in.readUTF();
		this.directory=in.readUTF();
		// Get the times in this object
		int K=in.readInt();
		Time[] T=new Time[K];
		for(int i=0;i<K;i++){
			T[i]=new Time();
			T[i].read(in);
		}
		// Data
		this.longitude=new DataHandler(name+"_longitude", directory);
		this.latitude=new DataHandler(name+"_latitude", directory);
		this.longitude.read(in);
		this.latitude.read(in);
		this.altitude=new ConcurrentHashMap<Time,Double>(K);
		this.resolutionLongitude=new ConcurrentHashMap<Time,Double>(K);
		this.resolutionLatitude=new ConcurrentHashMap<Time,Double>(K);
		// Three doubles per time, in the order of the time list: altitude, longitude resolution,
		// latitude resolution.
		for(int i=0;i<K;i++){
			this.altitude.put(T[i],in.readDouble());
			this.resolutionLongitude.put(T[i],in.readDouble());
			this.resolutionLatitude.put(T[i],in.readDouble());
		}
		this.extinction=new DataHandler(name+"_extinction", directory);
		this.extinction.read(in);
		this.min=in.readDouble();
		this.max=in.readDouble();
		this.longitude_min=in.readDouble();
		this.longitude_max=in.readDouble();
		this.latitude_min=in.readDouble();
		this.latitude_max=in.readDouble();
	}
	@Override
	public void write(DataOutputStream out) throws IOException{
		// Format version; read skips it without checking.
		out.writeLong(1);
		// Filesystem properties
		out.writeUTF(this.name);
		out.writeUTF(this.directory);
		// Get the times in this object and write them
		Time[] T=this.getTimes();
		out.writeInt(T.length);
		for(Time t: T){t.write(out);}
		// Data
		this.longitude.write(out);
		this.latitude.write(out);
		// Written in the same time order as the list above so read can pair each triple with its
		// Time.
		for(int i=0;i<T.length;i++){
			out.writeDouble(this.altitude.get(T[i]));
			out.writeDouble(this.resolutionLongitude.get(T[i]));
			out.writeDouble(this.resolutionLatitude.get(T[i]));
		}
		this.extinction.write(out);
		out.writeDouble(this.min);
		out.writeDouble(this.max);
		out.writeDouble(longitude_min);
		out.writeDouble(longitude_max);
		out.writeDouble(latitude_min);
		out.writeDouble(latitude_max);
		out.flush();
	}
}
