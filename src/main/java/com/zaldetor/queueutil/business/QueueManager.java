package com.zaldetor.queueutil.business;

import com.zaldetor.common.exception.ServiceException;
import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jmsservice.JmsServiceLocator;
import com.zaldetor.queueutil.dao.DAOException;
import com.zaldetor.queueutil.dao.IQueueDAO;
import com.zaldetor.queueutil.dao.QueueDAOFactoryUtil;
import com.zaldetor.queueutil.util.PsxConstants;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton front for queue work. It turns a queue-name key into a physical name through
 * PSXJmsQueueNamesMap.properties, then delegates to the IQueueDAO from QueueDAOFactoryUtil.
 */
public class QueueManager {

	private static Log logger = LogFactory.getLog(QueueManager.class.getName());

	private static QueueManager instance = null;

	/**
	 * Filled only by init(). It maps queue-name keys to physical queue names.
	 */
	private Properties queueNameProperties = new Properties();

	private static boolean isFirsttime = true;

	/**
	 * Private constructor for Singleton objects
	 * 
	 */
	private QueueManager() {
	}

	/**
	 * 
	 * @return
	 * @throws Exception
	 */
	public static synchronized QueueManager getInstance() throws Exception {
		// Lazy creation under the class lock. The properties file is read only when the shared
		// instance is first built.
		if (instance == null) {
			instance = new QueueManager();
			instance.init();
		}

		return instance;
	}

	/**
	 * Builds the shared instance if it is absent, then returns a separate new object with its own
	 * key map, loaded by init().
	 */
	public static synchronized QueueManager getNewInstance() throws Exception {
		if (instance == null) {
			instance = new QueueManager();
			instance.init();
		}

		QueueManager newInstance = new QueueManager();
		newInstance.init();
		return newInstance;
	}

	private void init() throws Exception {
		try {
			logger.info("Queue Names properties file is:" + PsxConstants.JMS_QUEUE_NAMES_CONFIG_FILE);
			// Uses the same base name that JmsServiceLocator reads as a ResourceBundle. Any
			// failure, including a missing file, is rethrown as DAOException.
			try (InputStream inputStream = getInputStream(PsxConstants.JMS_QUEUE_NAMES_CONFIG_FILE)) {
				queueNameProperties.load(inputStream);
			}
			logger.debug("queue name properties loaded successfully....");
		} catch (Exception e) {
			logger.error("Error occured while loading Queue Name Properties:" + e.getMessage());
			logger.error(e,e);
			throw new DAOException(
					"Error occured while loading Queue Name Properties:" + e.getMessage());
		}
	
	}

	/***
	 * @param destinationName
	 *            Queue Name key
	 * @return Destination Name to be used to send/receive message from Queue
	 * @throws DAOException
	 */
	private String getQueueName(String destinationName) throws DAOException {
		// An unknown key throws DAOException and does not fall back to the given name. For
		// example, key ReqQ with the line ReqQ=PHYS.Q resolves to PHYS.Q.
		if(queueNameProperties.getProperty(destinationName)!=null)
		{
			destinationName = queueNameProperties.getProperty(destinationName);
		}else{
			logger.error("Given Queue Name not found in QueueNameProperties file");
			throw new DAOException("Given Queue Name not found in QueueNameProperties file");
		}
		return destinationName;
	}

	/**
	 * 
	 * @param fileName
	 * @return
	 * @throws ServiceException
	 */
	   private InputStream getInputStream(String fileName) throws ServiceException {
			// Same search order as JmsServiceLocator.getInputStream. The loaders and the relative
			// path are taken from JmsServiceLocator, so a relative name resolves against its
			// package, not this one.
			InputStream inputStream = null;
			try {
				inputStream = ClassLoader.getSystemClassLoader()
						.getResourceAsStream(fileName);
				if (inputStream != null) {
					return inputStream;
				}
				inputStream = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream(fileName);
				if (inputStream != null) {
					return inputStream;
				}
				inputStream = JmsServiceLocator.class.getClassLoader()
						.getResourceAsStream(fileName);
				if (inputStream != null) {
					return inputStream;
				}

				inputStream = JmsServiceLocator.class.getResourceAsStream(fileName);
				if (inputStream != null) {
					return inputStream;
				}
			} catch (Exception e) {
				logger
						.error("Error while getting given file as a input stream: "
								+ e.getMessage() + " for the file name:" + fileName);
				throw new ServiceException(e);
			}
			if (inputStream == null) {
				logger.error("Unable to get Input Stream for file: " + fileName);
				throw new ServiceException("Unable to get Input Stream for file: "
						+ fileName);
			}
			return inputStream;
		}

	/**
	 * This method sends a ServiceMessage to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param serviceMessage
	 * @param objectMessagePropsNValues -
	 *            proterty values need to be added to message headers
	 * 
	 * @throws Exception
	 */
	public void sendServiceMessage(String destinationName, boolean isPhysicalQueueName,
			ServiceMessage serviceMessage, Map<String, Object> objectMessagePropsNValues) throws Exception {
		// The DAO is fetched on every call. Every send, receive and purge method below follows the
		// same resolve-then-delegate steps.
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		// When false, the key must exist in the map, or DAOException is thrown before the DAO is
		// called.
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// The header map goes to the DAO unchanged. Null and empty handling is the DAO's.
		iQueueDAO.sendServiceMessage(destinationName, serviceMessage, objectMessagePropsNValues);
	}

	/**
	 * This method sends a ClientMessage to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param clientMessage, objectMessagePropsNValues -
	 *            proterty values need to be added to message headers
	 * 
	 * @throws Exception
	 */
	public void sendClientMessage(String destinationName, boolean isPhysicalQueueName,
			ClientMessage clientMessage, Map<String, Object> objectMessagePropsNValues) throws Exception {
		
		// sends a ObjectMessage to the queue by looking up the connection factory
		// and java.jms.Destination based on the queueName
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		// Resolution happens before the send, so a bad key never reaches the queue.
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// The header map is forwarded as given.
		iQueueDAO.sendClientMessage(destinationName, clientMessage, objectMessagePropsNValues);
	}

	/**
	 * This method sends a message to the queue by looking up the connection
	 * factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param objectMessage
	 *            should be a object of Serializable implemented
	 *            class
	 * @param objectMessagePropsNValues -
	 *            proterty values need to be added to message headers
	 * @throws Exception
	 */
	public void sendObjectMessage(String destinationName, boolean isPhysicalQueueName,
			Object objectMessage, Map<String, Object> objectMessagePropsNValues) throws Exception {
		
		// sends a ObjectMessage to the queue by looking up the connection factory
		// and java.jms.Destination based on the queueName
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// The payload is passed as Object. The Serializable requirement is checked only by the
		// DAO, if at all.
		iQueueDAO.sendObjectMessage(destinationName, objectMessage, objectMessagePropsNValues);
	}

	/**
	 * This method sends a text message to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param textMessage
	 * @param objectMessagePropsNValues -
	 *            proterty values need to be added to message headers
	 * @throws Exception
	 */
	public void sendTextMessage(String destinationName, boolean isPhysicalQueueName, String textMessage,
			Map<String, Object> objectMessagePropsNValues) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// The text and the headers are forwarded unchanged.
		iQueueDAO.sendTextMessage(destinationName, textMessage, objectMessagePropsNValues);
	}

	
	/**
	 * This method sends a ServiceMessage to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param serviceMessage
	 * 
	 * @throws Exception
	 */
	public void sendServiceMessage(String destinationName, boolean isPhysicalQueueName,
			ServiceMessage serviceMessage) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// No-header variant. It calls the DAO's two-argument overload.
		iQueueDAO.sendServiceMessage(destinationName, serviceMessage);
	}

	
	/**
	 * This method sends a ServiceMessage to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param serviceMessage
	 * @param jmsTemplateName
	 * 
	 * @throws Exception
	 */
	public void sendServiceMessage(String destinationName, boolean isPhysicalQueueName,
			ServiceMessage serviceMessage, String jmsTemplateName) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 // Only the destination goes through the map. jmsTemplateName is used as given.
			 destinationName=getQueueName(destinationName);
		}
		// The DAO takes the template name before the message, the reverse of this method's
		// parameter order.
		iQueueDAO.sendServiceMessage(destinationName, jmsTemplateName, serviceMessage);
	}
	
	/**
	 * This method sends a ClientMessage to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param clientMessage
	 * 
	 * @throws Exception
	 */
	public void sendClientMessage(String destinationName, boolean isPhysicalQueueName,
			ClientMessage clientMessage) throws Exception {
		
		// sends a ObjectMessage to the queue by looking up the connection factory
		// and java.jms.Destination based on the queueName
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// No-header variant of sendClientMessage.
		iQueueDAO.sendClientMessage(destinationName, clientMessage);
	}

	/**
	 * This method sends a message to the queue by looking up the connection
	 * factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param objectMessage
	 *            should be a object of Serializable implemented
	 *            class
	 * @throws Exception
	 */
	public void sendObjectMessage(String destinationName, boolean isPhysicalQueueName,
			Object objectMessage) throws Exception {
		
		// sends a ObjectMessage to the queue by looking up the connection factory
		// and java.jms.Destination based on the queueName
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// No-header variant of sendObjectMessage.
		iQueueDAO.sendObjectMessage(destinationName, objectMessage);
	}

	/**
	 * This method sends a text message to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key
	 * @param textMessage
	 * @throws Exception
	 */
	public void sendTextMessage(String destinationName, boolean isPhysicalQueueName, String textMessage) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// No-header variant of sendTextMessage.
		iQueueDAO.sendTextMessage(destinationName, textMessage);
	}

	
	/**
	 * This method reads a ServiceMessage from the Queue
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key           
	 * @param timeFactor
	 *            milli Seconds Ex- 10000 for 10 seconds
	 * @param acknowledgeMode
	 * @return com.zaldetor.common.message.ServiceMessage. return value will NULL
	 *         when there is no message
	 * @throws Exception
	 */
	public ServiceMessage receiveServiceMessage(String destinationName, boolean isPhysicalQueueName, long timeFactor,
			byte acknowledgeMode) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// timeFactor and acknowledgeMode pass through unchanged. Their meaning and ranges are the
		// DAO's.
		return iQueueDAO.receiveServiceMessage(destinationName, timeFactor, acknowledgeMode);
	}

	/**
	 * This method reads a ServiceMessage from the Queue
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key           
	 * @param timeFactor
	 *            milli Seconds Ex- 10000 for 10 seconds
	 * @param acknowledgeMode
	 * @param jmsTemplateName
	 * @return com.zaldetor.common.message.ServiceMessage. return value will NULL
	 *         when there is no message
	 * @throws Exception
	 */
	public ServiceMessage receiveServiceMessage(String destinationName, boolean isPhysicalQueueName, long timeFactor,
			byte acknowledgeMode, String jmsTemplateName) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// The template name is passed last here, unlike the template send above.
		return iQueueDAO.receiveServiceMessage(destinationName, timeFactor, acknowledgeMode, jmsTemplateName);
	}
	
	/**
	 * This method reads a ClientMessage from the Queue
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key           
	 * @param timeFactor
	 *            milli Seconds Ex- 10000 for 10 seconds
	 * @param acknowledgeMode
	 * @return com.zaldetor.common.message.ClientMessage. return value will NULL
	 *         when there is no message
	 * @throws Exception
	 */
	public ClientMessage receiveClientMessage(String destinationName, boolean isPhysicalQueueName,
			long timeFactor, byte acknowledgeMode) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}		
		// A null return passes straight through to the caller.
		return iQueueDAO.receiveClientMessage(destinationName, timeFactor, acknowledgeMode);
	}

	/**
	 * This method reads an object message from the Queue
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key           
	 * @param timeFactor
	 *            milli Seconds Ex- 10000 for 10 seconds
	 * @param acknowledgeMode
	 * @return Object. return value will NULL
	 *         when there is no message
	 * @throws Exception
	 */
	public Object receiveObjectMessage(String destinationName, boolean isPhysicalQueueName,
			long timeFactor, byte acknowledgeMode) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		// The caller must cast the result, since the payload type is not checked here.
		return iQueueDAO.receiveObjectMessage(destinationName, timeFactor, acknowledgeMode);
	}

	/**
	 * This method reads a text message from the Queue
	 * 
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key           
	 * @param timeFactor
	 *            milli Seconds Ex- 10000 for 10 seconds
	 * @param acknowledgeMode
	 * @return String. return NULL when there is no message
	 * @throws Exception
	 */
	public String receiveTextMessage(String destinationName, boolean isPhysicalQueueName,
			long timeFactor, byte acknowledgeMode) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}		
		// The text comes back as the DAO returns it.
		return iQueueDAO.receiveTextMessage(destinationName, timeFactor, acknowledgeMode);
	}

	/***
	 * @param destinationName Destination Name or Physical Queue Name
	 * @param isPhysicalQueueName
	 * @return boolean
	 * @throws Exception
	 */
	public boolean purgeQueue(String destinationName, boolean isPhysicalQueueName) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 // Only the destination is resolved. The purge result comes from the DAO.
			 destinationName=getQueueName(destinationName);
		}		
		return iQueueDAO.purgeQueue(destinationName);
	}

	/***
	 * @return boolean value true if the MQ is up and running else returns false
	 * @throws Exception
	 */
	public boolean isMQActive() throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		// No queue name is involved. The check belongs wholly to the DAO.
		return iQueueDAO.isMQActive();
	}


	/**
	 * This method reads the Message from the Queue based on the messageSelector
	 * @param destinationName -
	 *            Physical queue Name or queue Name key
	 * @param isPhysicalQueueName - set true if the value of first parameter is physical queue name, set false if the value of first parameter is queue name key           
	 * @param timeFactor
	 *            milli Seconds Ex- 10000 for 10 seconds
	 * @param acknowledgeMode
	 * @param messageSelector
	 *            Should be in Column Name i.e., PsxIdBatchIdor psxIdBatchId
	 *            Batch Id Value Ex- "PsxIdBatchId= 100"
	 * @return Object. return value will NULL
	 *         when there is no message
	 * @throws Exception
	 */
	public Object receiveSelectedMessage(String destinationName, boolean isPhysicalQueueName,
			long timeFactor, byte acknowledgeMode
			, String messageSelector) throws Exception {
		IQueueDAO iQueueDAO = QueueDAOFactoryUtil.getQueueDAO();
		
		if (!isPhysicalQueueName) {
			 destinationName=getQueueName(destinationName);
		}
		
		// The selector string is passed unchanged and is never looked up in the key map. The DAO
		// method name is spelled recieveSelectedMessage.
		return iQueueDAO.recieveSelectedMessage(destinationName, timeFactor, acknowledgeMode, messageSelector);
	}

}
