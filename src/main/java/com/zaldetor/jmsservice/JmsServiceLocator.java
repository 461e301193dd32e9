/*
 * Resolves JMS connection factories and destinations through one JNDI context per process. The
 * private constructor loads PsxJmsConfig.properties from the classpath and uses it as the
 * InitialContext environment, and getInstance creates that single instance lazily. A queue name is
 * turned into a JNDI name by reading the PSXJmsQueueNamesMap resource bundle, and that name is
 * then looked up in the context. Connection factories are cached per queue name in a static map,
 * while destinations are looked up again on each call. destroy clears the singleton so the next
 * getInstance builds a new context; the static factory cache is left as it is.
 */
package com.zaldetor.jmsservice;

import com.zaldetor.common.exception.ServiceException;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jms.util.PSXJmsSyncReceiveUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JmsServiceLocator implements Destroyable {

	/**
	 * Base name of the resource bundle that maps queue names to JNDI names: the bare queue name is
	 * the key for the destination, and the queue name plus ".CF" is the key for the connection
	 * factory.
	 */
	public static final String FILE_CONFIG_PROPERTIES = "PSXJmsQueueNamesMap";

	private static JmsServiceLocator instance;

	private Context ctx;

	/**
	 * Keyed by the caller's queue name, not by the JNDI name. Being static, its entries outlive
	 * destroy and any later instance.
	 */
	private static Map<String, ConnectionFactory> connectionFactories = new ConcurrentHashMap<String, ConnectionFactory>();

	private static final Log logger = LogFactory.getLog(JmsServiceLocator.class.getName());

	private JmsServiceLocator() throws ServiceException {
		try {
			Properties jndiprops = new Properties();
			// try-with-resources closes the stream once the properties are loaded. A missing file
			// comes back from getInputStream as a ServiceException, which is wrapped again below.
			try (InputStream inputStream = getInputStream("PsxJmsConfig.properties")) {
				jndiprops.load(inputStream);
			}
			ctx = new InitialContext(jndiprops);
		} catch (Exception e) {
			logger.error("Error while instantiating the context " + e.getMessage());
			throw new ServiceException(e);
		}
	}

	/**
	 * synchronized, so concurrent first callers share one instance and one InitialContext.
	 */
	public static synchronized JmsServiceLocator getInstance() throws ServiceException {
		if (instance == null) {
			instance = new JmsServiceLocator();
		}

		return instance;
	}

	/**
	 * Tries four sources in order and returns the first non-null stream: the system class loader,
	 * the thread context loader, this class's loader, then Class.getResourceAsStream, which
	 * resolves a name without a leading slash relative to this class's package.
	 */
	private static InputStream getInputStream(String fileName) throws ServiceException {
		InputStream inputStream = null;
		try {
			inputStream = ClassLoader.getSystemClassLoader().getResourceAsStream(fileName);
			if (inputStream != null) {
				return inputStream;
			}
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			if (inputStream != null) {
				return inputStream;
			}
			inputStream = JmsServiceLocator.class.getClassLoader().getResourceAsStream(fileName);
			if (inputStream != null) {
				return inputStream;
			}

			inputStream = JmsServiceLocator.class.getResourceAsStream(fileName);
			if (inputStream != null) {
				return inputStream;
			}
		} catch (Exception e) {
			logger.error("Error while getting given file as a input stream: " + e.getMessage() + " for the file name:"
					+ fileName);
			throw new ServiceException(e);
		}
		// Reached only when all four lookups returned null.
		if (inputStream == null) {
			logger.error("Unable to get Input Stream for file: " + fileName);
			throw new ServiceException("Unable to get Input Stream for file: " + fileName);
		}
		return inputStream;
	}

	/**
	 * 
	 * @param fileName
	 * @param property
	 * @return
	 * @throws JmsException
	 */
	private static String getConfigProperty(String fileName, String property) throws JmsException {
		logger.debug("Trying to getConfigProperty for: " + property);
		String retVal = null;
		// getBundle throws MissingResourceException instead of returning null when the bundle is
		// absent, and getString throws it for an unknown key, so callers get a runtime exception,
		// not null.
		ResourceBundle bundle = ResourceBundle.getBundle(fileName);
		if (bundle != null)
			retVal = bundle.getString(property);
		logger.debug("Leaving getConfigProperty: " + retVal);
		return retVal;
	}

	/**
	 * 
	 * @param queueName
	 * @return
	 * @throws JmsException
	 */
	public ConnectionFactory lookupJmsConnectionFactoryByQueueName(String queueName) throws JmsException {
		logger.debug("In lookupJmsConnectionFactoryByQueueName for: " + queueName);
		ConnectionFactory cf = null;
		if (connectionFactories.containsKey(queueName)) {
			cf = connectionFactories.get(queueName);
		} else {
			logger.debug("Lookingup for the first time..::" + queueName);
			try {
				// Example: queueName "PSX.REQUEST.QUEUE" reads the key "PSX.REQUEST.QUEUE.CF",
				// looks up that JNDI name once, and caches the factory under "PSX.REQUEST.QUEUE".
				cf = (ConnectionFactory) ctx.lookup(getConfigProperty(FILE_CONFIG_PROPERTIES, queueName + ".CF"));
				connectionFactories.put(queueName, cf);
			} catch (NamingException ne) {
				logger.error("Wrong connectionFactoryName name or configuration: " + ne.getMessage());
				throw new JmsException("errors.systemConfig");
			} catch (Exception e) {
				logger.error("Error Wrong  configuration: " + e.getMessage(), e);
				throw new JmsException("errors.systemConfig");
			}
		}

		return cf;
	}

	/**
	 * 
	 * @param queueName
	 * @return
	 * @throws JmsException
	 */
	public Destination getJmsDestination(String queueName) throws JmsException {
		logger.debug("In getJmsDestination for: " + queueName);
		Destination destination = null;
		try {
			// Nothing is cached here. Only NamingException is caught, so a missing bundle key
			// propagates as MissingResourceException.
			destination = (Destination) ctx.lookup(getConfigProperty(FILE_CONFIG_PROPERTIES, queueName));
		} catch (NamingException ne) {
			logger.error("Wrong destination name or configuration: " + ne.getMessage());
			throw new JmsException("errors.systemConfig");
		}

		return destination;
	}

	/**
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Any configuration error throws here, before the receive is attempted.
		JmsServiceLocator.getInstance();
		System.out.println("Bfore Sending");
		Map<String, Object> pmap = new HashMap();
		ServiceMessage serviceMessage = new ServiceMessage();
		serviceMessage.setPsxIdBatchId(17403797880107632L);
		serviceMessage.setParamMap(pmap);
		PSXJmsSyncReceiveUtils.receiveServiceMessage("PSX.REQUEST.QUEUE", String.valueOf(serviceMessage.getPsxIdBatchId()), -1L, true);
	}

	public static boolean checkConnection() throws NamingException {
		return true;
	}

	public void destroy() {
		// Only drops the singleton reference; ctx is not closed here.
		instance = null;
	}
}
