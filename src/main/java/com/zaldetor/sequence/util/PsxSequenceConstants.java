/*
 * Holds the resource name and property keys that the sequence utilities read from one properties
 * file to list sequence names and open a database connection.
 */
package com.zaldetor.sequence.util;

public class PsxSequenceConstants {
	
	//Sequence Components
	public static final String SEQUENCE_MASTER_TABLE = "psx_seq_mas_t";
	public static final String SEQUENCE_PROPS_RESOURCE = "Sequences.properties";
	public static final String SEQUENCE_COUNT_KEY = "sequences.count";
	/**
	 * Prefix only: a 1-based index is appended to it, so the second sequence name is read from key
	 * use.sequence.2.
	 */
	public static final String SEQUENCE_NAME_KEY = "use.sequence.";
	public static final String DB_DRIVERCLASS_KEY = "psx.driverclass";
	public static final String DB_URL_KEY = "psx.db.url";
	public static final String DB_USERNAME_KEY = "psx.db.username";
	public static final String DB_PASSWORD_KEY = "psx.db.password";
	public static final String COLUMN_TABLE_NAME_DELIMETER = ",";
	
	/**
	 * Private Constructor to prevent creating objects of this Class. 
	 */
	private PsxSequenceConstants() {
		
	}
	
}
