package bu.science.solar;

import bu.util.Time;

public class NSRDB_Line {
	public Time time = new Time();
	/**
	 * -99 marks a value that was never set. input assigns none of these fields.
	 */
	public Double zenith = new Double(-99);//zenith angle				(deg)
	public Double azimuth = new Double(-99);//azimuth						(deg)
	public Double extraTerrestrialRadiation = new Double(-99);//extra terrestrial radiation (W/m^2) 
	public Double extraTerrestrialRadiationNormal = new Double(-99);//extra radiation normal 				(W/m^2)
	public Double sunyGlobalHorizontalRadiation = new Double(-99);//suny global horizontal radiation	(W/m^2)
	public Double sunyDirectNormalIrradiance = new Double(-99);//suny direct normal irradiance		(W/m^2)
	public Double sunyDiffuseIrradiance = new Double(-99);//suny diffuse irradiance				(W/m^2)


	/**
	 * A line must have at least two comma-separated fields, or indexing throws. The field count is
	 * printed for every line.
	 */
	public void input(String str){



		String[] sp = str.split(",");
		System.out.println(sp.length);
		setTime(sp[0], sp[1]);
	}





	private void setTime(String date, String clock) {
		// Not implemented: the time is left unchanged

	}


}
