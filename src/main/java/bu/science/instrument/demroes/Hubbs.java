/*
 * Station values for one site whose constants each carry a calibration multiplier: 1 except
 * Solar_Radiation_Avg at 1.0135. Every constant returns the same class-wide coordinates, address
 * and junk_lines() value of 4.
 */
package bu.science.instrument.demroes;

import java.io.Serializable;

public enum Hubbs implements Station, Serializable {
	/**
	 * Declaration order fixes each ordinal(), so inserting or moving a constant shifts the ordinal
	 * of every later one.
	 */
	RECORD(1), Batt_Volt_Avg(1), Air_Temp_Avg(1), Relative_Humidity_Avg(1), Solar_Radiation_Avg(
			1.0135d), Solar_Radiation_Std(1), Wind_Speed(1), Wind_Direction(1), Std_WDir(
			1), Rainfall_Tot(1), Panel_Temp_Avg(1), Sensor_Body_Temp_Avg(1), Surface_Temp_Avg(
			1), Solar_Panel_Current_Avg(1), Solar_Panel_voltdiff_Avg(1), Solar_Panel_Temp_Avg(
			1), SEVar1_Avg(1), SEVar2_Avg(1), SEVar3_Avg(1), SEVar4_Avg(1);

	@Override
	public double latitude() {
		return LATITUDE;
	}

	@Override
	public double longitude() {
		return LONGITUDE;
	}
	
	@Override
	public String address() {
		return ADDRESS;
	}
	
	@Override
	public int junk_lines() {
		return JUNK_LINES;
	}

	private Hubbs(double calibration) {
		this.calibration = calibration;
	}

	public double calibration;

	public static final double LATITUDE = 32.867224;
	public static final double LONGITUDE = -117.253478;
	/**
	 * Evaluated once at class initialization: the bu.demroes.url property, or a built-in base when
	 * unset, followed by Hubb.dat. A property set later is not picked up.
	 */
	public static final String ADDRESS = System.getProperty("bu.demroes.url", "http://weather.example/live/") + "Hubb.dat";
	public static final int JUNK_LINES = 4;
}
