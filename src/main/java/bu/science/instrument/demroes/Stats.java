/*
 * Station values without calibration: 23 constants, each reporting coordinates of -999, an empty
 * address and junk_lines() of 4, the same as HighFreq.
 */
package bu.science.instrument.demroes;

import java.io.Serializable;

public enum Stats implements Station, Serializable {
	/**
	 * RECORD is the constant StationID.station() returns for STATS. Every Station method here
	 * returns class-wide values, so any constant would answer the same.
	 */
	RECORD, Net_Radiation_Avg, Ts_Avg, Ts_Std, Ux_Avg, Ux_Std, Uy_Avg, Uy_Std, Uz_Avg, Uz_Std, wnd_dir_compass, wnd_dir_csat3, wnd_spd, rslt_wnd_spd, std_wnd_dir, n_Tot, csat_warnings, del_T_f_Tot, sig_lck_f_Tot, amp_h_f_Tot, amp_l_f_Tot, panel_temp_Avg, batt_volt_Avg;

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

	private Stats() {
	}

	public static final double LATITUDE = -999;
	public static final double LONGITUDE = -999;
	public static final String ADDRESS = "";
	public static final int JUNK_LINES = 4;
}
