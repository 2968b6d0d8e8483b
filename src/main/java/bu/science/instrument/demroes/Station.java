package bu.science.instrument.demroes;

import java.io.Serializable;

/**
 * Every enum already supplies ordinal(), so the enums here satisfy it without
 * declaring it.
 */
public interface Station extends Serializable{
	int ordinal();

	double latitude();

	double longitude();
	
	String address();
	
	int junk_lines();
}
