package bu.science.geography;

import bu.io.Writable;
import bu.math.calculus.VectorCalculus;
import bu.math.coordinate.Curvilinear;
import bu.math.coordinate.Spherical;
import bu.science.dynamics.State;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LookVector implements State, Writable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The angle, in degrees, from true north.
	 */
	public double azimuth;
	/**
	 * The angle, in degrees, from the local zenith vector at this position. 90 degrees is a
	 * vector level with the horizon and angles increase as the look vector points downward towards
	 * the ground.
	 */
	public double zenith;
	/**
	 * Distance from a point on the surface of the Earth.
	 */
	public double range;
	
	
	/**
	 * Default constructor.
	 *
	 */
	public LookVector(){
	}
	
	/**
	 * Create a look vector from distance and orientation.
	 */
	public LookVector(double azimuth, double zenith, double range){
		this.azimuth = azimuth;
		this.zenith  = zenith;
		this.range   = range;
	}
	
	/**
	 * Create a look vector from a cartesian vector in the local east-north-up frame.
	 */
	public LookVector(Curvilinear xyz){
		// The spherical angle at index 1 becomes the azimuth as 90 minus its value in degrees, so
		// an angle of 90 degrees gives azimuth 0. Index 2 in degrees is the zenith.
		Curvilinear sxyz = VectorCalculus.toSpherical(xyz);
		this.range       = sxyz.get(0);
		this.azimuth     = 90.0 - sxyz.get(1) * (180.0/Math.PI);
		this.zenith      = sxyz.get(2)*(180/Math.PI);
	}

	
	/**
	 * Fields are read in write's order: version, azimuth, zenith, range.
	 */
	public void read(DataInputStream in) throws IOException {
		//version
		in.readLong();
		azimuth = in.readDouble();
		zenith = in.readDouble();
		range = in.readDouble();
	}


	public void write(DataOutputStream out) throws IOException {
		//version
		out.writeLong(1l);
		out.writeDouble(azimuth);
		out.writeDouble(zenith);
		out.writeDouble(range);
	}

	
	public void set(double azimuth, double zenith, double range) {
		this.azimuth = azimuth;
		this.zenith  = zenith;
		this.range   = range;
	}
	
	public void set(double[] a) {
		azimuth  = a[0];
		zenith   = a[1];
		range    = a[2];
	}
	
	public double[] get(){
		return new double[]{ azimuth, zenith, range };
	}
	
	/**
	 * This is the inverse of the Curvilinear constructor. Index 1 gets 90 degrees minus the
	 * azimuth, and index 2 gets the zenith, both in radians. For example, azimuth 90 and zenith 90
	 * give index 1 = 0 and index 2 = pi/2.
	 */
	public static Curvilinear toCartesian(LookVector lookvector){
		Curvilinear csphere = new Spherical();
		csphere.set( 0, lookvector.range );
		csphere.set( 1, (Math.PI/2.0 - lookvector.azimuth*(Math.PI/180.0)) );
		csphere.set( 2, (lookvector.zenith * (Math.PI/180.0)) );
		return VectorCalculus.toCartesian( csphere );
		
	}
	
	/**
	 * Does the same conversion as the static toCartesian, using this vector's fields.
	 */
	public Curvilinear toCartesian(){
		Curvilinear csphere = new Spherical();
		csphere.set( 0, range );
		csphere.set( 1, (Math.PI/2.0 - azimuth*(Math.PI/180.0)) );
		csphere.set( 2, (zenith * (Math.PI/180.0)) );
		return VectorCalculus.toCartesian( csphere );
	}
	
	public String toString(){
		StringBuffer o = new StringBuffer();
		o.append("[Range:" + range + ","); //$NON-NLS-1$ //$NON-NLS-2$
		o.append("Azimuth:" + azimuth + ","); //$NON-NLS-1$ //$NON-NLS-2$
		o.append("Zenith:" + zenith + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		return o.toString();
	}
	
}
