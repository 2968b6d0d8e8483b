/*
 * Station values without any calibration field: five constants, all reporting coordinates of -999,
 * an empty address and junk_lines() of 4.
 */
package bu.science.instrument.demroes;

import java.io.Serializable;

public enum HighFreq implements Station, Serializable {
	RECORD, Ux, Uy, Uz, Ts;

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

	private HighFreq() {
	}

	public static final double LATITUDE = -999;
	public static final double LONGITUDE = -999;
	public static final String ADDRESS = "";
	public static final int JUNK_LINES = 4;
}
