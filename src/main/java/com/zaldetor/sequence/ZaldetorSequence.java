/*
 * Keeps one in-memory integer counter per named sequence, seeded once from the database and then
 * advanced with no further database access. On the first getSequence call, while the shared map is
 * empty, loadSequenceMap gets the list of names from ZaldetorSequenceUtils and opens one
 * connection. It builds each sequence through the private constructor, which checks for the row in
 * psx_seq_mas_t and then seeds the counter in initSequence. The seed is the larger of the row's
 * CURR_VALUE and the highest value below MAX_VALUE in each table and column the row names. After
 * that, nextValue and currValue work only on the AtomicInteger.
 */
package com.zaldetor.sequence;

import com.zaldetor.sequence.exception.ZaldetorSequenceException;
import com.zaldetor.sequence.util.PsxSequenceConstants;
import com.zaldetor.sequence.util.ZaldetorSequenceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ZaldetorSequence Class Control the Atomic Increases of
 * the Property 'myAtomic'.
 * 
 */
public class ZaldetorSequence {
	/**
	 * Starts at 0 and is set once during seeding, after which only nextValue moves it. Because it
	 * is atomic, threads calling nextValue on the same instance each get a distinct value.
	 */
	private AtomicInteger myAtomic = new AtomicInteger();
	private static final Log logger = LogFactory.getLog(ZaldetorSequence.class.getName());
	/**
	 * Shared by all instances. It is read and filled only inside the synchronized getSequence and
	 * the loader it calls, and an empty map is what triggers a load.
	 */
	private static Map<String, ZaldetorSequence> sequenceMap = new HashMap<String, ZaldetorSequence>();
	
	/**
	 * private Constructor
	 * @throws ZaldetorSequenceException
	 */
	private ZaldetorSequence(String seqName, Connection conn) throws ZaldetorSequenceException {
		// Existence is checked before seeding, so a missing row gets its own message.
		// ZaldetorSequenceException is rethrown unchanged and any other exception is wrapped in
		// one.
		try{																				
			if(!isSequenceExists(seqName, conn)) {
				logger.error(seqName+" Sequence Does not exists, Please check the Database and Sequence properties Configuration");
				throw new ZaldetorSequenceException(seqName+" Sequence Does not exists");
			} else {
				initSequence(seqName, conn);					
			}
		} catch(ZaldetorSequenceException pse) {
			logger.error("Error while Initiating Zaldetor Sequence: "+seqName+", error: "+pse.getMessage());
			throw pse;
		} catch(Exception e) {
			logger.error("Error while Initiating Zaldetor Sequence: "+seqName+", error: "+e.getMessage());
			throw new ZaldetorSequenceException(e);
		}
	}
	
	/**
	 * load specified ZaldetorSequences into JVM memory for the current JVM
	 */
	private static void loadSequenceMap() throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()){
			logger.debug("In loadSequenceMap()");
		}
		// One connection serves every sequence built in the loop and is closed in finally, whether
		// loading succeeds or fails.
		Connection conn = null;
		try {
			List<String> usableSequencesList = ZaldetorSequenceUtils.buildUsableSequencesList();						
			// A null list loads nothing and leaves the map empty, so getSequence reports the
			// requested name as missing and the next call tries loading again.
			if(usableSequencesList == null) {
				logger.info("No sequences are used in current JVM!!!!");
			} else {
				conn = ZaldetorSequenceUtils.getConnection();
				if(conn == null) {
					logger.error("Could not get Connection!!Please Check the Database Properties Configuration");
					throw new ZaldetorSequenceException("Could not get Connection!!Please Check the Database Properties Configuration");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("got connection..");
				}
				// Each sequence goes into the map as soon as it is built. If a later one throws,
				// the earlier ones stay, so the map is no longer empty and later calls do not
				// reload.
				for(String sequenceName: usableSequencesList) {
					if(logger.isDebugEnabled()) {
						logger.debug("Initiating Zaldetor Sequence: "+sequenceName);						
					}
					ZaldetorSequence zaldetorSequence = new ZaldetorSequence(sequenceName, conn); 
					sequenceMap.put(sequenceName, zaldetorSequence);
					if(logger.isDebugEnabled()) {
						logger.debug(sequenceName+" Sequence Initiated Sucessfully");
					}
				}
			}
		} catch(ZaldetorSequenceException pse) {
			logger.error("Error while Initiating Zaldetor sequence: "+pse.getMessage());
			throw pse;
		} catch(Exception e) {
			logger.error("Error while loading usable ZaldetorSequence's for the Current JVM!!!"+e.getMessage());
			throw new ZaldetorSequenceException(e);
		} finally {
			// A failure while closing is only logged, so it does not replace the load's own result
			// or exception.
			try {
				if(conn != null)
					conn.close();
			} catch(SQLException sqle) {
				logger.error("Error while closing Database handlers: "+sqle.getMessage());
			}
		}
	}

	/**
	 * Static method to get specified Sequence
	 * @param seqName
	 * @return the sequence registered under seqName
	 * @throws ZaldetorSequenceException
	 */	
	public static synchronized ZaldetorSequence getSequence(String seqName) throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()) {
			logger.debug("In getSequence(), sequencename: "+seqName);
		}		
		ZaldetorSequence zaldetorSequence = null;	
		try {
			// Synchronization makes concurrent first callers wait, so only one load runs at a
			// time.
			if(sequenceMap.isEmpty()) {
				logger.info("@@@@@@@@@@@ Sequences Map is empty, Loading sequences map for the first time @@@@@@@@@@@");
				loadSequenceMap();	
			}
			zaldetorSequence = sequenceMap.get(seqName);
		} catch(ZaldetorSequenceException pse) {
			logger.error("ZaldetorSequenceException while getting Zaldetor Sequence: "+seqName+", error: "+pse.getMessage());
			// The new exception carries only the message text of the loader's failure, not the
			// failure itself as its cause.
			throw new ZaldetorSequenceException("Error while Instantiating Sequence "+seqName+": "+pse.getMessage());
		} catch(Exception e) {
			logger.error("Error while Instantiating Sequence "+seqName+": "+e.getMessage());
			throw new ZaldetorSequenceException("Error while Instantiating Sequence "+seqName+": "+e.getMessage());
		}
		// A name that is not in the map, including when nothing was loaded, ends in an exception
		// rather than a null return.
		if(zaldetorSequence == null) {
			logger.error("ZaldetorSequence Does not Exist for "+seqName);
			throw new ZaldetorSequenceException("ZaldetorSequence Does not Exist for "+seqName);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Leaving getSequence(), zaldetorSequence: "+zaldetorSequence);
		}
		return zaldetorSequence;
	}
	
	/**
	 * method is used to get the NextValue in the Sequence
	 * example. if current Value of the Sequence is 1000,
	 * this method gives the value as 1001.
	 * 
	 * @return integer
	 */
	public int nextValue() {		
		// Adds one atomically and returns the new value; nothing is written to the database. After
		// Integer.MAX_VALUE, addAndGet wraps to Integer.MIN_VALUE.
		return myAtomic.addAndGet(1);
	}
	
	/**
	 * method is used to current Value of the Sequence
	 * example. if current Value of the Sequence is 1000,
	 * this method gives the value as 1000.
	 * 
	 * @return integer
	 */
	public int currValue() {
		// Returns the last value handed out, or the seed if nextValue has not yet been called; it
		// does not advance the counter.
		return myAtomic.get();
	}
	
	/**
	 * method is used to check whether the Passed Sequence name
	 * is configured properly in the database.
	 * if Sequence is configured properly in the Database it 
	 * returns true.
	 * 
	 * @param sequenceName
	 * @param conn
	 * @return boolean
	 * @throws ZaldetorSequenceException
	 */
	private boolean isSequenceExists(String sequenceName, Connection conn) throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()) {
			logger.debug("In isSequenceExists(), sequencename: "+sequenceName+",conn: "+conn);
		}
		boolean isSeqExists = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Only whether a row comes back matters; none of the selected columns is read.
			// SEQ_NAME is bound as a parameter.
			StringBuilder seqCheckQuery = new StringBuilder("SELECT SEQ_ID,SEQ_NAME,CURR_VALUE,MAX_VALUE,CYCLE_NO,TABLE_NAME,COL_NAME FROM ");
			seqCheckQuery.append(" psx_seq_mas_t ");
			seqCheckQuery.append(" WHERE SEQ_NAME=?");			
			if(logger.isDebugEnabled()) {
				logger.debug("Sequence Checking Query: "+seqCheckQuery);
			}
			pstmt = conn.prepareStatement(seqCheckQuery.toString());
			pstmt.setString(1, sequenceName);
			rs = pstmt.executeQuery();
			// One or more matching rows give true; no row leaves false.
			while(rs.next())
				isSeqExists = true;
		} catch(SQLException sqle) {
			logger.error("SQLException while Checking sequence availability: "+sqle.getMessage());
			throw new ZaldetorSequenceException(sqle);
		} catch(Exception e) {
			logger.error("Error while Checking sequence availability: "+e.getMessage());
			throw new ZaldetorSequenceException(e);
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(pstmt != null)
					pstmt.close();
				
			} catch(SQLException sqle) {
				logger.error("Error while closing Database handlers: "+sqle.getMessage());
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("leaving isSequenceExists(), isSequenceExists: "+isSeqExists);
		}
		return isSeqExists;
	}
	
	/**
	 * method determines the current Sequence Value Dynamically
	 * example.maximum  Customer ID created is 1000.
	 * if you create the customer list using this sequence
	 * it gives the next value as 1001,instead of 1.
	 * 
	 * @param sequenceName
	 * @param conn
	 * @throws ZaldetorSequenceException
	 */
	private void initSequence(String sequenceName, Connection conn) throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()) {
			logger.debug("In initSequence(),sequenceName: "+sequenceName+",conn: "+conn);
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The value stays -1 only if no master row is found, and then tableName is also null, so
		// the configuration check throws first. A stored CURR_VALUE of -1 likewise leaves the
		// counter at 0.
		int masterCurrValue = -1;
		int usageCurrValues[] = null;
		String tableName = null;
		String columnName = null;
		long maxVal = -1;
		StringBuilder currValueFromUsageTableQuery = null;
		try {			
			StringBuilder masterCurrValueQuery = new StringBuilder("SELECT SEQ_ID,SEQ_NAME,CURR_VALUE,MAX_VALUE,CYCLE_NO,TABLE_NAME,COL_NAME FROM ");
			masterCurrValueQuery.append(" psx_seq_mas_t ");
			masterCurrValueQuery.append(" WHERE SEQ_NAME=?");
			if(logger.isDebugEnabled()) {
				logger.debug("masterCurrValue Checking Query: "+masterCurrValueQuery);
			}	
			pstmt = conn.prepareStatement(masterCurrValueQuery.toString());
			pstmt.setString(1, sequenceName);			
			rs = pstmt.executeQuery();
			// Reads CURR_VALUE, MAX_VALUE, TABLE_NAME and COL_NAME by position. getInt and getLong
			// return 0 for SQL NULL, so a null MAX_VALUE limits the usage queries to values below
			// 0.
			if(rs.next()) {
				masterCurrValue = rs.getInt(3);
				maxVal = rs.getLong(4);
				tableName = rs.getString(6);
				columnName = rs.getString(7);
				logger.info(new StringBuilder(sequenceName).append( " masterCurrValue: ").append(masterCurrValue)
					.append( ",tableName: ").append( tableName).append(", columnName: ").append( columnName));
			}
			if((columnName == null) || (tableName == null)) {
				throw new ZaldetorSequenceException("Invalid Configuration in DB for sequenceName: "+sequenceName);
			}
			// TABLE_NAME and COL_NAME are parallel lists split on the same delimiter, which
			// String.split treats as a regular expression. Entry i of each list forms one table
			// and column pair, so the counts must match.
			String[] columnNamesArray = columnName.split(PsxSequenceConstants.COLUMN_TABLE_NAME_DELIMETER);
			String[] tableNamesArray = tableName.split(PsxSequenceConstants.COLUMN_TABLE_NAME_DELIMETER);
			if(columnNamesArray.length != tableNamesArray.length) {
				throw new ZaldetorSequenceException("Invalid Column/Table Configuration in DB for sequenceName: "+sequenceName);
			}
			int colTableSize = tableNamesArray.length;
			usageCurrValues = new int[colTableSize];
			for(int i=0; i < colTableSize; i++) {
				// Builds "SELECT max(col) FROM table WHERE col<MAX_VALUE" from the master row's
				// values. The bound keeps values at or above MAX_VALUE out of the seed: with
				// MAX_VALUE 1000000 and values 5, 999999 and 1000003, the query gives 999999.
				currValueFromUsageTableQuery = new StringBuilder("SELECT ");
				currValueFromUsageTableQuery.append("max(");
				currValueFromUsageTableQuery.append(columnNamesArray[i]);
				currValueFromUsageTableQuery.append(")");
				currValueFromUsageTableQuery.append(" FROM ");
				currValueFromUsageTableQuery.append(tableNamesArray[i]);
				currValueFromUsageTableQuery.append(" WHERE ");
				currValueFromUsageTableQuery.append(columnNamesArray[i]);
				currValueFromUsageTableQuery.append("<");
				currValueFromUsageTableQuery.append(maxVal);
				if(logger.isDebugEnabled()) {
					logger.debug("currValueFromUsageTable Query: "+currValueFromUsageTableQuery.toString());
				}	
				// Closes the previous result set and statement before the variables are reused for
				// the next query; the last pair is closed in finally.
				rs.close();
				pstmt.close();
				pstmt = conn.prepareStatement(currValueFromUsageTableQuery.toString());
				rs = pstmt.executeQuery();
				// max over no rows below the bound is SQL NULL, which getInt reads as 0, so that
				// pair adds 0.
				if(rs.next()) {
					usageCurrValues[i] = rs.getInt(1);
					if(logger.isDebugEnabled()) {
						logger.debug(currValueFromUsageTableQuery.toString()+" 's Value: "+rs.getInt(1));
					}
				}
			}
			// After sorting, the last element is the largest. For example, {120, 4500, 0} sorts to
			// {0, 120, 4500}, giving 4500.
			Arrays.sort(usageCurrValues);
			int maxUsageCurrValue = usageCurrValues[colTableSize-1];
			if(masterCurrValue != -1) {
				// With CURR_VALUE 3000 and a usage maximum of 4500, the counter becomes 4500, so
				// the first nextValue returns 4501.
				myAtomic.set((maxUsageCurrValue>masterCurrValue)? maxUsageCurrValue:masterCurrValue);
				logger.info(new StringBuilder(sequenceName).append(" Current value; ").append(myAtomic));
			}
		} catch(ZaldetorSequenceException pse) {
			logger.error("ZaldetorSequenceException while initiating sequence: "+pse.getMessage());
			throw pse;
		} catch(SQLException sqle) {
			logger.error("SQLException while initiating sequence: "+sqle.getMessage());
			throw new ZaldetorSequenceException(sqle);
		} catch(Exception e) {
			logger.error("Error while initiating sequence: "+e.getMessage());
			throw new ZaldetorSequenceException(e);
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(pstmt != null)
					pstmt.close();
				
			} catch(SQLException sqle) {
				logger.error("Error while closing Database handlers: "+sqle.getMessage());
			}
		}
	}
	
	/**
	 * Builds one sequence on a new connection, which try-with-resources closes. This runs the
	 * existence check and the seeding and logs the seed; the instance is not put into sequenceMap.
	 */
	public static void main(String args[]) throws ZaldetorSequenceException, SQLException {
		try (Connection conn = ZaldetorSequenceUtils.getConnection()) {
			new ZaldetorSequence("DATATRANSFER_PSXID_SEQUENCE", conn);
		}
	}
}
