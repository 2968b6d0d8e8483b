/*
 * Declares the contract that elevation sources share: point and area altitude lookups that return
 * a value paired with a validity flag, a grid resolution, and a close step. Altitude is a mutable
 * holder whose toString prints the value and then valid or invalid.
 */
package bu.science.geography.dem;

import java.io.Serializable;

public interface DEM extends Serializable
  {
	public class Altitude implements Serializable
	  {
		public double altitude;
		public boolean isValid;
		
		public Altitude(double altitude,boolean isValid)
		  {
			this.altitude = altitude;
			this.isValid = isValid;
		  }
		
		public String toString()
		  {
			StringBuffer result = new StringBuffer();
			
			result.append("Altitude:"+this.altitude+" (");
			
			if(this.isValid)
			  {
				result.append("valid");
			  }
			else
			  {
				result.append("invalid");
			  }
			
			result.append(")");
			
			return result.toString();
		  }
	  }
	
	public Altitude altitude(double longitude,double latitude);
	public Altitude altitude(double longitude,double latitude,double area);
	public double resolution();
	public boolean close();
  }
