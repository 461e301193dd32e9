package com.zaldetor.sequence.util;

import com.zaldetor.customanttasks.StringEncrypter;
import com.zaldetor.sequence.exception.ZaldetorSequenceException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class consists exclusively of static methods that read the <i>Sequences.properties</i>
 * configuration and open database connections.
 *  
 */
public class ZaldetorSequenceUtils {
	
	private static final Log logger = 
		LogFactory.getLog(ZaldetorSequenceUtils.class.getName());
	
	
	/**
	 * Builds the list of usable sequence names from the Sequences.properties file.
	 *  
	 *  Properties Looks like this...
	 *  
	 *  sequences.count = 3
	 *  use.sequence.1 = ...
	 *  use.sequence.2 = ...
	 *  use.sequence.3 = ...
	 *  
	 * 	what is the name of sequences used in runnig JVM???
	 *  __________________________________
	 * 
	 * @return
	 * @throws ZaldetorSequenceException
	 */
	public static List<String> buildUsableSequencesList() throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()) {
			logger.debug("In buildUsableSequencesList()");
		}
		List<String> usableSequencesList = null;
		try {
			// Get the Input stream for the sequence properties file
			InputStream inputStream = getInputStream(PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE);
			
			// Create a Properties object from the input stream
			Properties props = new Properties();
			// Properties.load drops the whitespace before a value, so "sequences.count = 3" reads
			// as "3". Trailing whitespace is kept, though, and "3 " would fail to parse.
			try (inputStream) {
				props.load(inputStream);
			}
			
			if(logger.isDebugEnabled()) {
				logger.debug("got Properties: ");
			}
			
			// Get the value of sequences.count property from the Properties
			String sequenceCountStr = props.getProperty(PsxSequenceConstants.SEQUENCE_COUNT_KEY);
			// If no value for sequence.count property or the value is empty, throw ZaldetorSequenceException
			if(sequenceCountStr == null || sequenceCountStr.isEmpty())  {
				logger.error("sequences.count proprty value inputStream invalid(blank or null)");
				throw new ZaldetorSequenceException("Sequence Properties Configuration inputStream invalid");
			}
			
			// Get the value of sequences.count property as int 
			int sequenceCount = Integer.parseInt(sequenceCountStr);
			
			if(logger.isDebugEnabled()) {
				logger.debug("No of Sequences used in currently runnig JVM inputStream: " + sequenceCount);
			}
			
			// "use.sequence.1", "use.sequence.2", ... keys to get the corresponding values
			StringBuilder sequenceNameKey = null;
			
			// Value for the the corresponding sequenceNameKey from the Properties
			String sequenceName = null;
			
			// Build the List of usable Sequences using the current JVM
			usableSequencesList = new ArrayList<String>();
			
			// Loop through the Properties to build the list
			for(int sequenceNo = 1; sequenceNo <= sequenceCount; sequenceNo++) {
				// Keys are 1-based and built as prefix plus index. A count of 3 reads
				// use.sequence.1 through use.sequence.3, and any higher-numbered keys are ignored.
				// A count of 0 or less skips the loop and returns an empty list.
				sequenceNameKey = new StringBuilder(PsxSequenceConstants.SEQUENCE_NAME_KEY);
				sequenceNameKey.append(sequenceNo); // "use.sequence.1", "use.sequence.2"...so on
				
				// Get the sequence name from properties using sequenceNameKey
				sequenceName = props.getProperty(sequenceNameKey.toString());
				
				// If no value for the key use.sequence.x or empty throw ZaldetorSequenceException
				if(sequenceName == null || sequenceName.isEmpty()) {
					logger.error(sequenceNameKey.toString() + " proprty value inputStream invalid(blank or null)");
					throw new ZaldetorSequenceException("Sequence Properties Configuration inputStream invalid");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("sequenceNameKey: " + sequenceNameKey + " , value: " + sequenceName);
				}
				
				// If already exists then it is duplicate, throw ZaldetorSequenceException
				if(usableSequencesList.contains(sequenceName)) {
					logger.error(sequenceName + " inputStream a duplicate entry,check  Sequence Properties Configuration");
					throw new ZaldetorSequenceException(sequenceName + " inputStream a duplicate entry,check  Sequence Properties Configuration");
				}
				
				// Otherwise add to usable sequence list
				usableSequencesList.add(sequenceName);
			}
		}  catch (ZaldetorSequenceException pse) {
			// This catch sits ahead of the generic Exception catch so that the validation errors
			// thrown above pass through with their own message instead of being wrapped again.
			logger.error("ZaldetorSequenceException in buildUsableSequencesList, " +
					" Please Check the Sequence properties Configuration: " +
					pse.getMessage());
			throw pse;
		} catch (IOException ioe) {
			logger.error("IOException in buildUsableSequencesList, " +
					" Please Check the Sequence properties Configuration: " +
					ioe.getMessage());
			throw new ZaldetorSequenceException(ioe);
		} catch (MissingResourceException mre) {
			logger.error("MissingResourceException while trying to get bundle for " +
					PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE + " : " + mre.getMessage());
			throw new ZaldetorSequenceException(PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE + " not found in classpath");
		} catch (Exception e) { // catch the generic exception
			logger.error("Error while building list of properties from file " +
					PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE + " : " + e.getMessage());
			throw new ZaldetorSequenceException("Error while building list of properties from " +
					"file " + PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE+ " : " + e.getMessage());
		}
		
		if(usableSequencesList == null) {
			logger.info("No sequences are used in current JVM!!!");
		} else {
			logger.info(new StringBuilder().append(usableSequencesList.size()).append(
					" sequences are used in current JVM"));
		}
		return usableSequencesList;
	}
	
	
	/**
	 * Get a connection through the DriverManager using the configured database properties
	 * @return Connection - A JDBC Connection Object
	 * @throws ZaldetorSequenceException 
	 */
	public static Connection getConnection() throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()) {
			logger.debug("In getConnection()");
		}
		Connection conn = null;
		
		// The properties file is loaded again on every call, so edits to it apply to the next
		// connection.
		try {
			
			// Get the Input stream for the sequence properties file
			InputStream inputStream = getInputStream(PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE);
			
			// Create a Properties object from the input stream
			Properties props = new Properties();
			try (inputStream) {
				props.load(inputStream);
			}
			
			if(logger.isDebugEnabled()) {
				logger.debug("got Properties: ");
			}
			
			String driverClass = props.getProperty(PsxSequenceConstants.DB_DRIVERCLASS_KEY);
			// IF no value for psx.driverclass property or the value is empty, throw ZaldetorSequenceException
			if(driverClass == null || driverClass.isEmpty())  {
				logger.error("Invalid Driver Class (null or empty)");
				throw new ZaldetorSequenceException("Invalid Driver Class: " + driverClass);
			}

			String url = props.getProperty(PsxSequenceConstants.DB_URL_KEY);
			// IF no value for psx.db.url property or the value is empty, throw ZaldetorSequenceException
			if(url == null || url.isEmpty())  {
				logger.error("Invalid url (null or empty)");
				throw new ZaldetorSequenceException("Invalid URL: " + url);
			}

			String userName = props.getProperty(PsxSequenceConstants.DB_USERNAME_KEY);
			// IF no value for psx.db.username property or the value is empty, throw ZaldetorSequenceException
			if(userName == null || userName.isEmpty())  {
				logger.error("Invalid UserName (null or empty)");
				// Missing user name and missing password raise the same message. Only the log line
				// above tells them apart.
				throw new ZaldetorSequenceException("Invalid Database UserName or Password: ");
			}
			// Driver, URL and user name are logged at info level, but the password in either form
			// is not.
			logger.info(new StringBuilder("driverClass: ").append(driverClass).append(", url: ").append(url).append(", userName: ").append(userName));
			
			String encryptedPassword = props.getProperty(PsxSequenceConstants.DB_PASSWORD_KEY);
			// IF no value for psx.db.password property or the value is empty, throw ZaldetorSequenceException
			if(encryptedPassword == null  || encryptedPassword.isEmpty())  {
				logger.error("Invalid Encrypted Password (null or empty)");
				throw new ZaldetorSequenceException("Invalid Database UserName or Password");
			}
			// The stored value is decrypted before use, and a decryption that yields null or empty
			// is rejected like a missing password.
			String decryptedPassword = StringEncrypter.decrypt(encryptedPassword);
			// IF decrypted password is null or empty, throw ZaldetorSequenceException
			if(decryptedPassword == null  || decryptedPassword.isEmpty())  {
				logger.error("Invalid Decrypted Password (null or empty)");
				throw new ZaldetorSequenceException("Invalid Database UserName or Password");
			}
			if(logger.isDebugEnabled()) {
				logger.debug("got decrypted password");
			}
			// Load the driver class for this connection
			Class.forName(driverClass);
			// Get a JDBC Connection object
			conn = DriverManager.getConnection(url, userName, decryptedPassword);
			
			if(conn == null) {
				throw new ZaldetorSequenceException("Could not get Connection!!" +
							"Please Check the Database Properties Configuration");
			}
			
		} catch (ClassNotFoundException cnfe) {
			logger.error("ClassNotFoundException while Loading Driver class: " + cnfe.getMessage());
			throw new ZaldetorSequenceException("Error while Loading Driver Class: " +
							cnfe.getMessage());
		} catch (MissingResourceException mre) {
			logger.error("MissingResourceException while trying to get the connection" +
					PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE + " : " + mre.getMessage());
			throw new ZaldetorSequenceException(PsxSequenceConstants.SEQUENCE_PROPS_RESOURCE + " not found in classpath");
		} catch (ZaldetorSequenceException pse) {
			logger.error("ZaldetorSequenceException in getConnection, " +
					" Please Check the Database properties Configuration: " +
					pse.getMessage());
			throw pse;
		} catch (IOException ioe) {
			logger.error("IOException in getConnection, " +
					" Please Check the Database properties Configuration: " +
					ioe.getMessage());
			throw new ZaldetorSequenceException(ioe);
		} catch (SQLException sqle) {
			
			logger.error("Could not get Connection!!" +
					"Please Check the Database Properties Configuration: " +
					sqle.getMessage());
			throw new ZaldetorSequenceException("Could not get Connection!!" +
					"Please Check the Database Properties Configuration: " +
					sqle.getMessage());
		} catch (Exception e) { // catch the generic exception
			logger.error("Error while getting Connection: " + e.getMessage());
			throw new ZaldetorSequenceException("Error while getting Connection: " +
							e.getMessage());
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Leaving getConnection(), connection: " + conn);
		}
		return conn;
	}
	
	/**
	 * Get an InputStream given a file name for that file. 
	 * @param fileName
	 * @return InputStream
	 * @throws ZaldetorSequenceException
	 */
	private static InputStream getInputStream(String fileName) throws ZaldetorSequenceException {
		if(logger.isDebugEnabled()) {
			logger.debug("In getInputStream(), fileName: " + fileName);
		}
		InputStream inputStream = null;
		// The loaders are tried in a fixed order and the first non-null stream wins. A copy of the
		// file visible to the system class loader therefore wins over one visible only to the
		// context or defining loader.
		try {
			// List of classloaders to get a ClassLoader from
			
			// 1) Get ClassLoader from ClassLoader.getSystemClassLoader()
			inputStream = ClassLoader.getSystemClassLoader().
							  getResourceAsStream(fileName);
			if(inputStream != null) {
				return inputStream;
			}
			// 2) Get ClassLoader from Thread.currentThread().getContextClassLoader()
			inputStream = Thread.currentThread().getContextClassLoader().
							getResourceAsStream(fileName);
			if(inputStream != null) {
				return inputStream;
			}
				
			// 3) Get ClassLoader from the getClass().getClassLoader()
			inputStream = 
				ZaldetorSequenceUtils.class.getClassLoader().
						getResourceAsStream(fileName);
			if(inputStream != null) {
				return inputStream;
			}
			
			// 4) Resolve the resource relative to this class
			inputStream = ZaldetorSequenceUtils.class.getResourceAsStream(fileName);
			if(inputStream != null) {
				return inputStream;
			}
		} catch (Exception e) { // Catch the generic exception
			logger.error("Error while getting given file as a input stream: " + 
					e.getMessage());
			throw new ZaldetorSequenceException(e);
		}
		// This is reached only when all four lookups returned null.
		if(inputStream == null) {
			throw new ZaldetorSequenceException("Unable to get Input Stream for file: " +
					fileName);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Leaving getInputStream(), inputStream: " + inputStream);
		}
		return inputStream;
	}
	
}
