/*
 * Geodetic computations on an ellipsoid with Earth's equatorial and polar radii, using the
 * inherited radius(latitude). get(Position, Position) turns two positions into Earth-centered x,
 * y, z and rotates their difference into the east-north-up frame at the first position.
 * get(Position, LookVector) reverses this by rotating the look vector back and adding it to the
 * observer. Each intersect method solves for the range t along the ray cvec + t*unitlook and
 * writes it into lookvector.range. It then calls get with start, so both ray descriptions must
 * agree. After computing a range, it resets lookvector.range to 1.0.
 */
package bu.science.geography;

import bu.math.calculus.VectorCalculus;
import bu.math.coordinate.Cartesian;
import bu.math.coordinate.Curvilinear;
import bu.math.matrix.MatrixOperation;
import bu.science.astronomy.CelestialSphere;
import bu.science.astronomy.Earth;
import bu.science.geography.dem.Elevation;

import java.io.Serializable;

public class Geoid extends CelestialSphere implements Serializable{
	public Elevation elObj;
	
	public Geoid(){
		super( Earth.RADIUS_EQUATORIAL, Earth.RADIUS_POLAR );
	}
	
	public Geoid(Elevation elObj){
		super( Earth.RADIUS_EQUATORIAL, Earth.RADIUS_POLAR );
		this.elObj = elObj;
	}
	
	public LookVector get(Position a, Position b) {
		
		LookVector lookvec;
		
		// The geocentric distance is the ellipsoid radius at the latitude plus the altitude.
		double r1 = radius(a.latitude);
		double r2 = radius(b.latitude);
		
		r1 = r1 + a.altitude;
		r2 = r2 + b.altitude;
		
		double lat1 = a.latitude*(Math.PI/180.0);
		double lat2 = b.latitude*(Math.PI/180.0);
		
		double lon1 = a.longitude*(Math.PI/180.0);
		double lon2 = b.longitude*(Math.PI/180.0);
		
		double sinlat1 = Math.sin(lat1); 
		double sinlat2 = Math.sin(lat2);
		double coslat1 = Math.cos(lat1);
		double coslat2 = Math.cos(lat2);
		
		double sinlon1 = Math.sin(lon1);
		double sinlon2 = Math.sin(lon2);
		double coslon1 = Math.cos(lon1);
		double coslon2 = Math.cos(lon2);
		
		double x1 = r1*coslon1*coslat1;
		double y1 = r1*sinlon1*coslat1;
		double z1 = r1*sinlat1;
		
		double x2 = r2*coslon2*coslat2;
		double y2 = r2*sinlon2*coslat2;
		double z2 = r2*sinlat2;
		
		double x = x2 - x1;
		double y = y2 - y1;
		double z = z2 - z1;
		
		// translate (x,y,z), in ECEF frame, to ENU frame,
		double e = -sinlon1         *x + coslon1         *y;
		// Worked example: an observer at latitude 0 and longitude 0 with a difference of (0,0,1)
		// gives e=0, n=1, u=0, which is due north.
		double n = -coslon1*sinlat1 *x - sinlon1*sinlat1 *y + coslat1*z;
		double u = +coslon1*coslat1 *x + sinlon1*coslat1 *y + sinlat1*z;
		Cartesian vector = new Cartesian();
		vector.set(e, n, u);
		
		lookvec = new LookVector( vector );
		
		return lookvec;
	}
	
	public Position get(Position rec, LookVector lookvector){
		double radius = radius(rec.latitude);
		radius = radius + rec.altitude;
		double lat1 = rec.latitude * (Math.PI /180.0);
		double lon1 = rec.longitude* (Math.PI /180.0);
		double sinlat1 = Math.sin(lat1);
		double coslat1 = Math.cos(lat1);
		double sinlon1 = Math.sin(lon1);
		double coslon1 = Math.cos(lon1);
		// The observer's Earth-centered position is held as a 3 by 1 column to match the rotated
		// look vector.
		double[][] position = new double[][]{{radius*coslon1*coslat1}, {radius*sinlon1*coslat1}, {radius*sinlat1}}; 
		// transform matrix: body centered coordinate to local Earth ENU coordinate; its inverse is applied below.
		double[][] TransformEarthCoordinate = new double[][]{{ -sinlon1,                    +coslon1,                0.0},
																													{-coslon1 * sinlat1, -sinlon1 * sinlat1,             coslat1},
																													{+coslon1 * coslat1, +sinlon1 * coslat1,             sinlat1}};   
		// rotate the look vector from the local ENU frame into the Earth-centered frame
		Curvilinear aCartesianVector = LookVector.toCartesian(lookvector);
		double[][] aStateVectorForm = new double[][]{ aCartesianVector.get() };
		// The east-north-up matrix is a rotation, so its inverse maps local east-north-up
		// components back to the Earth-centered frame.
		double[][] rawLookvector = MatrixOperation.multiply( 
																MatrixOperation.inverse(TransformEarthCoordinate),
																MatrixOperation.transpose(aStateVectorForm));
		// target (x,y,z) = look vector + observer position

		double _x = position[0][0] + rawLookvector[0][0];
		double _y = position[1][0] + rawLookvector[1][0];
		double _z = position[2][0] + rawLookvector[2][0];
		Curvilinear csphere = VectorCalculus.toSpherical(new Cartesian(_x,_y,_z));
		Position pos = new Position();
		
		pos.longitude = csphere.get(1) *(180.0/Math.PI);
		// The second spherical angle is measured from +z, so latitude is 90 minus it. Altitude
		// then subtracts the radius at that new latitude.
		pos.latitude  = 90 - csphere.get(2) *(180.0/Math.PI);
		pos.altitude  = csphere.get(0) - radius(pos.latitude);
		
		return pos;
	}
	

	
	/**
	 * Reverse version of {@link #get(Position,LookVector)}
	 */
	public Position get(LookVector lookvector, Position rec){
		return get( rec, lookvector );
	} 
	
	public Position ellipsoid_intersect(Position start, LookVector lookvector, Curvilinear cvec, Curvilinear unitlook, double height) {
		
		Position target;
		
		// If the start is already at or above the raised surface, the method returns null before
		// setting any range.
		if(start.altitude >= height) return null;
		
		// squared semi-axes of the ellipsoid raised by height
		double aSq = Math.pow((Earth.RADIUS_EQUATORIAL.doubleValue() + height),2);
		double cSq = Math.pow((Earth.RADIUS_POLAR.doubleValue()     + height),2);
		
		double top1     = 0;
		double constant = 0;
		
		// Putting x=cx+t*ux (and likewise y and z) into cSq*(x²+y²) + aSq*z² = aSq*cSq gives A*t²
		// + B*t + C = 0.
		double A = (cSq*(Math.pow(unitlook.get(0),2)+Math.pow(unitlook.get(1),2))) + (aSq*(Math.pow(unitlook.get(2),2)));
		
		double B = 2*(cSq*(cvec.get(0)*unitlook.get(0) + cvec.get(1)*unitlook.get(1)) + aSq*cvec.get(2)*unitlook.get(2));
		
		double C = (cSq*(Math.pow(cvec.get(0),2)+Math.pow(cvec.get(1),2))) + (aSq*(Math.pow(cvec.get(2),2))) - (aSq*cSq);
		
		double dis = Math.pow(B,2) - (4*(A)*(C));
		
		// A zero or negative discriminant means the ray is tangent or misses, so the method throws
		// instead of returning a position.
		if(dis <= 0.0){
			throw new GeoidEllipseIntersectionNotRealException("Multiple roots or complex solution to quadratic!");
		}
		
		// Only the + root is used. Worked example with both squared axes 1, cvec at the origin and
		// unitlook (1,0,0): A=1, B=0, C=-1 and dis=4, so t=(0+2)/2=1.
		top1 = (-B + Math.sqrt(dis)); 
		
		constant = (2*(A));
		
		lookvector.range = top1/constant;
		
		// A negative root lies behind the start, so the range is reset and null is returned.
		if(lookvector.range < 0){
			
			lookvector.range = 1.0;
			
			return null;
		
		}
		
		target = get(start, lookvector);
		
		lookvector.range = 1.0;
		
		return target;
	}
	
	public Position longitude_intersect(Position start, LookVector lookvector, Curvilinear cvec, Curvilinear unitlook, double longitude){
		
		Position that;
		
		double longitude_rad = longitude*(Math.PI/180);
		
		double sin = Math.sin(longitude_rad);
		double cos = Math.cos(longitude_rad);
		
		// The ray cvec + t*unitlook meets the meridian plane -x*sin + y*cos = 0.
		double top    = (cvec.get(0)*sin - cvec.get(1)*cos);
		double bottom = (unitlook.get(1)*cos - unitlook.get(0)*sin);
		
		lookvector.range = top/bottom;
		
		if(lookvector.range < 0){
			
			lookvector.range = 1.0;
			return null;
		
		}
		
		that = get(start, lookvector);
		
		lookvector.range = 1.0;
		
		return that;
	}
	
	public Position latitude_intersect(Position start, LookVector lookvector, Curvilinear cvec, Curvilinear unitlook, double latitude){
		
		Position that;
		
		double top, radius;
		
		radius = radius(latitude);
		
		// The target is the plane z = sin(latitude)*radius(latitude), so t = (target z - cz)/uz.
		// Example: latitude 0 gives z=0, and cz=100 with uz=-1 gives t=100.
		top = Math.sin(latitude*(Math.PI/180))*(radius) - cvec.get(2);
		
		lookvector.range = top/unitlook.get(2);
		
		if(lookvector.range < 0){
			
			lookvector.range = 1.0;
			return null;
		
		}
		
		that = get(start, lookvector);
		
		lookvector.range = 1.0;
		
		return that;		
	}
	
	public void setElevationObject(Elevation elObj){
		
		this.elObj = elObj;
		
	}
	
	/**
	 * Exception for when the look vector does not cross the geoid at two distinct points, so the
	 * quadratic has no distinct real roots.
	 */
	public static class GeoidEllipseIntersectionNotRealException extends RuntimeException{
		
		private static final long serialVersionUID = 1L;
		
		public GeoidEllipseIntersectionNotRealException(){
			super();
		}
		
		public GeoidEllipseIntersectionNotRealException(String message){
			super(message);
		}
	}

}
