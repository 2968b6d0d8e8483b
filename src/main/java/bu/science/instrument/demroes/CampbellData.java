/*
 * A DEMROESStation chosen by station-type name, adding nothing of its own.
 */
package bu.science.instrument.demroes;

public class CampbellData extends DEMROESStation {
    
    public CampbellData(String type) {
        super(type);
    }
}
