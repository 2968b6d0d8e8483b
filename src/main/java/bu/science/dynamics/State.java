/*
 * Extends Writable and holds a serial version constant and an enum of vehicle kinds that can be
 * looked up by name or by ordinal.
 */
package bu.science.dynamics;

import bu.io.Writable;

public interface State extends Writable{

	public static final long serialVersionIUD=1L;
	
	static enum VehicleType{
		STATION("STATION"),
		VEHICLE_AIR("VEHICLE_AIR"),
		VEHICLE_GROUND("VEHICLE_GROUND"),
		VEHICLE_WATER("VEHICLE_WATER"),
		ROCKET("ROCKET"),
		SATELLITE("SATELLITE");
		private String vehicleType;
		VehicleType(String vt){vehicleType=vt;}
		/**
		 * Exact, case-sensitive name match; unknown names return null, as do out-of-range ordinals
		 * below.
		 */
		public final static VehicleType get(String vt){
			for(VehicleType v: values())if(v.vehicleType.equals(vt))return v;
			return null;
		}
		public final static VehicleType get(int vt){
			for(VehicleType v: values())if(v.ordinal()==vt)return v;
			return null;
		}
	}
	
}
