package bu.science.solar;

import bu.util.Time;

public class NSRDB_Line {
	public Time time = new Time();
	/**
	 * -99 marks a value that was never set.
	 */
	public Double zenith = new Double(-99);//zenith angle				(deg)
	public Double azimuth = new Double(-99);//azimuth						(deg)
	public Double extraTerrestrialRadiation = new Double(-99);//extra terrestrial radiation (W/m^2) 
	public Double extraTerrestrialRadiationNormal = new Double(-99);//extra radiation normal 				(W/m^2)
	public Double sunyGlobalHorizontalRadiation = new Double(-99);//suny global horizontal radiation	(W/m^2)
	public Double sunyDirectNormalIrradiance = new Double(-99);//suny direct normal irradiance		(W/m^2)
	public Double sunyDiffuseIrradiance = new Double(-99);//suny diffuse irradiance				(W/m^2)


	/**
	 * Reads one line of the NSRDB 1991-2010 hourly CSV: date, time, zenith, azimuth, ETR, ETRN,
	 * then SUNY global, direct and diffuse, each followed by its flag and uncertainty columns.
	 * The field count is printed for every line.
	 */
	public void input(String str){



		String[] sp = str.split(",");
		System.out.println(sp.length);
		setTime(sp[0], sp[1]);
		zenith = Double.valueOf(sp[2]);
		azimuth = Double.valueOf(sp[3]);
		extraTerrestrialRadiation = Double.valueOf(sp[4]);
		extraTerrestrialRadiationNormal = Double.valueOf(sp[5]);
		sunyGlobalHorizontalRadiation = Double.valueOf(sp[6]);
		sunyDirectNormalIrradiance = Double.valueOf(sp[9]);
		sunyDiffuseIrradiance = Double.valueOf(sp[12]);
	}





	/**
	 * Date YYYY-MM-DD and time HH:MM, local standard time with hours 1 to 24; 24:00 is midnight
	 * at the end of the day.
	 */
	private void setTime(String date, String clock) {
		String[] d = date.trim().split("-");
		String[] c = clock.trim().split(":");
		time = new Time(new double[] { Double.valueOf(d[0]), Double.valueOf(d[1]), Double.valueOf(d[2]), 0,
				Double.valueOf(c[1]), 0 });
		time = time.addSeconds(Integer.valueOf(c[0]) * 3600);
	}


}
