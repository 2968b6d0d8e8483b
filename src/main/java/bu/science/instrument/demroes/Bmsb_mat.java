/*
 * Gives a station's column layout as constants in column order, each with a calibration
 * multiplier, plus fixed coordinates, an address built from the bu.demroes.url property, and
 * header lines to skip.
 */
package bu.science.instrument.demroes;

import java.io.Serializable;

public enum Bmsb_mat implements Station, Serializable {
    time(1.0),
    Batt_Volt_Avg(1.0),
    T107_C_Avg(1.0),
    AirTC_Avg(1.0),
    RH_Avg(1.0),
    /**
     * The only multiplier differing from 1.0.
     */
    SlrW_Avg(.9856),
    SlrW_Std(1.0),
    WSpd_ms(1.0),
    WDir(1.0),
    Std_WDir(1.0),
    Rain_in_Tot(1.0),
    SBTemp_Avg(1.0),
    TargTemp_Avg(1.0), 
    Tn9_SBTemp_Avg(1.0),
    Tn9_TargTemp_Avg(1.0),
    SHT75_AirTC_Avg (1.0),
    SHT75_RH_Avg(1.0),
    SEVar1_Avg(1.0),
    SEVar2_Avg(1.0),
    SEVar3_Avg(1.0),
    SEVar4_Avg(1.0)
    ;

    public static final double LATITUDE = 32.875780;
    public static final double LONGITUDE = -117.236206;
    public static final String ADDRESS = System.getProperty("bu.demroes.url", "http://demroes.example/live/") + "BMSB.dat";
    /**
     * Zero means reading starts at the source's first line.
     */
    public static final int JUNK_LINES = 0;
    
    public double calibration;
    Bmsb_mat(double v) {
        this.calibration = v;
    }
    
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
}
