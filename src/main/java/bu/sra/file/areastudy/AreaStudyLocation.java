/*
 * Describes a study window by four edges in degrees, with west and south negative, compares two
 * windows within a small tolerance, and turns a window into the base file name that AreaStudy
 * later splits back into numbers and hemisphere letters.
 */
package bu.sra.file.areastudy;

import java.util.Formatter;

public class AreaStudyLocation {
	//-----------------------------------------------------------
	//--Data
	//-----------------------------------------------------------
	//the study frame
	public double 
		west_longitude,
		east_longitude,
		north_latitude,
		south_latitude;
	//amount of error to factor in for two window objects
	private final double EPSILON_LOC = 0.01;
	
	//-----------------------------------------------------------
	//--Constructor(s)
	//-----------------------------------------------------------
	public AreaStudyLocation() {;}
	
	public AreaStudyLocation(double wl, double el, double nl, double sl) {set(wl,el,nl,sl);}
	
	//-----------------------------------------------------------
	//--Methods
	//-----------------------------------------------------------
	public void set(
			double wl, double el,
			double nl, double sl) {
		
		west_longitude=wl;
		east_longitude=el;
		north_latitude=nl;
		south_latitude=sl;
	}
	
	public void set(double[] validParams) {
		// An array of any other length is ignored and leaves the window unchanged.
		if(validParams.length != 4) return;
		
		west_longitude=validParams[0];
		east_longitude=validParams[1];
		north_latitude=validParams[2];
		south_latitude=validParams[3];
	}
	
	public boolean isWindowEqual(AreaStudyLocation asl) {
		System.out.println("West:"+this.west_longitude);
		System.out.println("East:"+this.east_longitude);
		System.out.println("North:"+this.north_latitude);
		System.out.println("South:"+this.south_latitude);
		
		System.out.println("West:"+asl.west_longitude);
		System.out.println("East:"+asl.east_longitude);
		System.out.println("North:"+asl.north_latitude);
		System.out.println("South:"+asl.south_latitude);
		
		// Each edge must lie within EPSILON_LOC of the other window's; e.g. west -120.004 against
		// -120.0 differs by 0.004 and matches, while a 0.02 difference does not.
		if( Math.abs(this.west_longitude - asl.west_longitude) > EPSILON_LOC ) 
			return false;
		if( Math.abs(this.east_longitude - asl.east_longitude) > EPSILON_LOC ) 
			return false;
		if( Math.abs(this.north_latitude - asl.north_latitude) > EPSILON_LOC ) 
			return false;
		if( Math.abs(this.south_latitude - asl.south_latitude) > EPSILON_LOC ) 
			return false;
		
		return true;
	}
	
	public String getNameForFile() {
		StringBuffer name = new StringBuffer();
		String[] labels = {"LON","-LON","_LAT","-LAT"};
		double[] coords = {west_longitude, east_longitude, north_latitude, south_latitude};

		// For west -120.5, east -110, north 40, south 35 this builds
		// LON120.50W-LON110.00W_LAT40.00N-LAT35.00N.
		for(int i=0; i < labels.length; i++) {
			// A fresh Formatter per label is needed because its toString returns everything
			// formatted so far, so reuse would repeat earlier values.
			Formatter formF = new Formatter();
			
			//format names to have two decimal places
			name.append( labels[i] ).append( formF.format("%.2f", Math.abs(coords[i])).toString() );
			// The number is written as an absolute value, so the sign lives only in the letter;
			// zero counts as E or N.
			if(i<2 && coords[i]<0) name.append("W");
			if(i<2 && coords[i]>=0) name.append("E");
			if(i>1 && coords[i]>=0) name.append("N");
			if(i>1 && coords[i]<0) name.append("S");
		}
		
		
		return name.toString();
	}
	
	@Override
	public String toString() {
		String s = "\n";
		s += "Longitude West : "+west_longitude+"\n";
		s += "Longitude East : "+east_longitude+"\n";
		s += "Latitude  North: "+north_latitude+"\n";
		s += "Latitude  South: "+south_latitude;
		
		return s;
	}
}
