/*
 * Station values with a different constant set from Rimac but the same coordinates and address.
 * SlrW_Avg carries 1.009 and all other constants 1, and junk_lines() returns 0 where Rimac returns
 * 4.
 */
package bu.science.instrument.demroes;

import java.io.Serializable;

public enum Rimac_mat implements Station, Serializable {
	/**
	 * Constant order sets each ordinal(), so moving or adding a constant shifts the positions of
	 * all later ones.
	 */
	time(1), Batt_Volt_Avg(1), T107_C_Avg(1), AirTC_Avg(1), RH_Avg(1), SlrW_Avg(
			1.009d), SlrW_Std(1), WSpd_ms(1), WDir(1), Std_WDir(1), Rain_in_Tot(
			1), SBTemp_Avg(1), TargTemp_Avg(1), Tn9_SBTemp_Avg(1), Tn9_TargTemp_Avg(
			1), SHT75_AirTC_Avg(1), SHT75_RH_Avg(1), SEVar1_Avg(1), SEVar2_Avg(1), SEVar3_Avg(
			1), SEVar4_Avg(1);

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

	private Rimac_mat(double calibration) {
		this.calibration = calibration;
	}

	public double calibration;

	public static final double LATITUDE = 32.885248;
	public static final double LONGITUDE = -117.240184;
	public static final String ADDRESS = System.getProperty("bu.demroes.url", "http://weather.example/live/") + "RIMC.dat";
	public static final int JUNK_LINES = 0;
}
