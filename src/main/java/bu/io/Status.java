/*
 * Status codes, each with a string tag spelled like its name; get(String) and get(int) map a tag
 * or ordinal back to a constant, and isGood sorts outcomes into acceptable and failed.
 */
package bu.io;

public enum Status { 
	
	NONE					("NONE"),
	SUCCESS					("SUCCESS"),
	SKIPPED_FILES			("SKIPPED_FILES"),
	FILE_EXISTS				("FILE_EXISTS"),
	INPUT_FILE_NO_EXIST		("INPUT_FILE_NO_EXIST"),
	URL_NO_EXIST			("URL_NO_EXIST"),
	FAILURE					("FAILURE");
	
	///////////////////////////////////////////////////////////////////////////
	private Status(String status) {this.status=status;}
	
	///////////////////////////////////////////////////////////////////////////
	private String status;
	
	///////////////////////////////////////////////////////////////////////////
	public static Status get(String status) {
		for (Status s : Status.values()){
			if(s.status.equals(status)) return s;
		}
		return null;
	}
	
	/**
	 * Returns null when no ordinal matches, e.g. get(7) with the seven constants numbered 0 to 6.
	 */
	public static Status get(int ordinal) {
		for (Status s : Status.values()){
			if(s.ordinal() == ordinal) return s;
		}
		return null;
	}
	
	/**
	 * NONE, SUCCESS and SKIPPED_FILES count as good; a null argument makes the switch throw
	 * NullPointerException.
	 */
	public static boolean isGood( Status s ) {
		switch(s) {
		case NONE : return true;
		case SUCCESS : return true;
		case SKIPPED_FILES : return true;
		case FILE_EXISTS : return false;
		case INPUT_FILE_NO_EXIST : return false;
		case URL_NO_EXIST : return false;
		case FAILURE : return false;
		}
		return false;
	} 
	
	public static boolean isBad( Status s ) {
		return !isGood( s );
	} 
	 
	public String get() {
		return status;
	}

}
