package bu.science.instrument.demroes;

/**
 * Maps fourteen identifiers to the station enums. Each constant holds a name string, and
 * getStation() finds a constant by that name ignoring case. station() returns one constant of the
 * matching enum, and values() returns all of that enum's constants.
 */
public enum StationID {
	BMSB("BMSB"), BMSB_MAT("BMSB_mat"), EBU2("Ebu2"), EBU2_MAT("Ebu2_mat"), HUBBS(
			"Hubbs"), HUBBS_MAT("Hubbs_mat"), MOORESCC("MooresCC"), MOORESCC_MAT(
			"MooresCC_mat"), RIMAC("Rimac"), RIMAC_MAT("Rimac_mat"), TIOGA(
			"Tioga"), TIOGA_MAT("Tioga_mat"), STATS("Stats"), HIGHFREQ("HighFreq");

	private StationID(String station) {
		this.station = station;
	}

	private String station;

	/**
	 * Looks this constant up by its own name, which finds this same constant because no two names
	 * match ignoring case. The returned constant can stand for its whole enum, since latitude,
	 * longitude, address and junk_lines are class-wide.
	 */
	public Station station() {
		switch (getStation(station)) {
		case BMSB:
			return Bmsb.RECORD;
		case BMSB_MAT:
			return Bmsb_mat.time;
		case EBU2:
			return Ebu2.RECORD;
		case EBU2_MAT:
			return Ebu2_mat.time;
		case HUBBS:
			return Hubbs.RECORD;
		case HUBBS_MAT:
			return Hubbs_mat.time;
		case MOORESCC:
			return MooresCC.RECORD;
		case MOORESCC_MAT:
			return MooresCC_mat.time;
		case RIMAC:
			return Rimac.RECORD;
		case RIMAC_MAT:
			return Rimac_mat.time;
		case TIOGA:
			return Tioga.RECORD;
		case TIOGA_MAT:
			return Tioga_mat.time;
		case STATS:
			return Stats.RECORD;
		case HIGHFREQ:
			return HighFreq.RECORD;
		default:
			return null; // never reach!
		}
	}

	/** not case sensitive */
	public static StationID getStation(String station) {
		// Linear scan in declaration order where null or unknown names match nothing and give
		// null. For example, "ebu2_MAT" yields EBU2_MAT and "ebu3" yields null.
		for (StationID id : StationID.values()) {
			if (id.station.equalsIgnoreCase(station))
				return id;
		}
		return null;
	}

	/**
	 * sid must be non-null, because a switch on null throws NullPointerException.
	 */
	public static Object[] values(StationID sid) {
		switch (sid) {
		case BMSB:
			return Bmsb.values();
		case BMSB_MAT:
			return Bmsb_mat.values();
		case EBU2:
			return Ebu2.values();
		case EBU2_MAT:
			return Ebu2_mat.values();
		case HUBBS:
			return Hubbs.values();
		case HUBBS_MAT:
			return Hubbs_mat.values();
		case MOORESCC:
			return MooresCC.values();
		case MOORESCC_MAT:
			return MooresCC_mat.values();
		case RIMAC:
			return Rimac.values();
		case RIMAC_MAT:
			return Rimac_mat.values();
		case TIOGA:
			return Tioga.values();
		case TIOGA_MAT:
			return Tioga_mat.values();
		case STATS:
			return Stats.values();
		case HIGHFREQ:
			return HighFreq.values();
		default:
			return null; // never reach!
		}
	}

	public boolean isMat() {
		// Case-sensitive test, so it is true only for the six *_MAT names such as "Rimac_mat".
		return station.contains("_mat") ? true : false;
	}
}
