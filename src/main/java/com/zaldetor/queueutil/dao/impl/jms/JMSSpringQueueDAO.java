/*
 * Sends and receives queue messages through Spring JmsTemplate objects fetched from
 * PsxJMSSpringServiceLocator on every call; the class keeps no instance state beyond a static
 * logger. Every send wraps its payload, including plain text, in a JMS ObjectMessage built inside
 * a MessageCreator callback, optionally stamped with properties the caller supplies. Receives set
 * the timeout and acknowledge mode on the fetched template, then either pass the message through
 * the template's converter or, for selector receives, unwrap the ObjectMessage directly. Any
 * exception on any path is logged and rethrown as DAOException, and the two-argument send
 * overloads delegate with a null property map.
 */
package com.zaldetor.queueutil.dao.impl.jms;

import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.queueutil.dao.DAOException;
import com.zaldetor.queueutil.dao.IQueueDAO;
import com.zaldetor.queueutil.service.PsxJMSSpringServiceLocator;

import java.io.Serializable;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * Concrete implementation of <code>IQueueDAO</code> meant for persisting
 * (retrieving) data in (from) queue using <code>JMS</code> standard with a
 * spring JMS template API
 * 
 */

public class JMSSpringQueueDAO implements IQueueDAO {

	/**
	 * One static logger serves all instances. Info logs mark entry to each public operation, and
	 * debug logs carry payloads and results.
	 */
	private static final Log logger = LogFactory
			.getLog(JMSSpringQueueDAO.class.getName());

	/**
	 * Fetches the locator's default template and sends one ObjectMessage carrying serviceMessage
	 * to the named destination. The parameters are final because the anonymous MessageCreator
	 * reads them when the template calls createMessage.
	 */
	public void sendServiceMessage(String destinationName,
			final ServiceMessage serviceMessage,
			final Map<String, Object> objectMessagePropsNValues)
			throws DAOException {
		logger.info("In sendServiceMessage method with\tdestinationName:"
				+ destinationName);
		logger.debug("serviceMessage:" + serviceMessage);
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			// JmsTemplate resolves the destination name, opens a session, calls createMessage,
			// sends the returned message and releases its resources, so the message exists only
			// inside this callback.
			jmsTemplate.send(destinationName, new MessageCreator() {
				public Message createMessage(Session jmsSession)
						throws JMSException {
					ObjectMessage message = jmsSession.createObjectMessage();
					// A null map, as passed by the two-argument overload, adds no properties.
					// Under the JMS rules, setObjectProperty accepts only primitive wrappers and
					// String values, so any other value type makes createMessage throw and the
					// send ends in DAOException.
					if (objectMessagePropsNValues != null) {
						for (Map.Entry<String, Object> objMsgPropsEntry : objectMessagePropsNValues
								.entrySet()) {
							message.setObjectProperty(objMsgPropsEntry
									.getKey(), objMsgPropsEntry.getValue());
						}
					}
					message.setObject(serviceMessage);
					return message;
				}
			});
			logger.info("message send successfully to Queue");
		} catch (Exception e) {
			// Every exception is caught here, including Spring's unchecked JmsException from send.
			// It is logged with its stack trace and wrapped, so callers only ever see
			// DAOException.
			logger.error("Error while sending JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
	}

	/**
	 * Same flow as sendServiceMessage, with the ClientMessage as the ObjectMessage payload.
	 */
	public void sendClientMessage(String destinationName,
			final ClientMessage clientMessage,
			final Map<String, Object> objectMessagePropsNValues)
			throws DAOException {
		logger.info("In sendClientMessage method with\tdestinationName:"
				+ destinationName);
		logger.debug(" clientMessage:" + clientMessage);
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			jmsTemplate.send(destinationName, new MessageCreator() {
				public Message createMessage(Session jmsSession)
						throws JMSException {
					ObjectMessage message = jmsSession.createObjectMessage();
					if (objectMessagePropsNValues != null) {
						for (Map.Entry<String, Object> objMsgPropsEntry : objectMessagePropsNValues
								.entrySet()) {
							message.setObjectProperty(objMsgPropsEntry
									.getKey(), objMsgPropsEntry.getValue());
						}
					}
					message.setObject(clientMessage);
					return message;
				}
			});
			logger.info("message send successfully to Queue");
		} catch (Exception e) {
			logger.error("Error while sending JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
	}

	public void sendObjectMessage(String destinationName,
			final Object objectMessage,
			final Map<String, Object> objectMessagePropsNValues)
			throws DAOException {
		logger.info("In sendObjectMessage method with\tdestinationName:"
				+ destinationName);
		logger.debug("objectMessage:" + objectMessage);
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			jmsTemplate.send(destinationName, new MessageCreator() {
				public Message createMessage(Session jmsSession)
						throws JMSException {
					ObjectMessage message = jmsSession.createObjectMessage();
					if (objectMessagePropsNValues != null) {
						for (Map.Entry<String, Object> objMsgPropsEntry : objectMessagePropsNValues
								.entrySet()) {
							message.setObjectProperty(objMsgPropsEntry
									.getKey(), objMsgPropsEntry.getValue());
						}
					}
					// The signature accepts any object, but this cast requires it to be
					// Serializable at send time. A non-serializable object raises
					// ClassCastException inside the callback, which surfaces as DAOException.
					message.setObject((Serializable) objectMessage);
					return message;
				}
			});
			logger.info("message send successfully to Queue");
		} catch (Exception e) {
			logger.error("Error while sending JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
	}

	public void sendTextMessage(String destinationName,
			final String textMessage,
			final Map<String, Object> objectMessagePropsNValues)
			throws DAOException {
		logger.info("In sendTextMessage method with\tdestinationName:"
				+ destinationName + " and textMessage:" + textMessage);
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			jmsTemplate.send(destinationName, new MessageCreator() {
				public Message createMessage(Session jmsSession)
						throws JMSException {
					// Text is sent as an ObjectMessage whose payload is the String, not as a JMS
					// TextMessage. receiveTextMessage gets it back as a String only if the
					// template's converter unwraps ObjectMessage payloads.
					ObjectMessage message = jmsSession.createObjectMessage();
					if (objectMessagePropsNValues != null) {
						for (Map.Entry<String, Object> objMsgPropsEntry : objectMessagePropsNValues
								.entrySet()) {
							message.setObjectProperty(objMsgPropsEntry
									.getKey(), objMsgPropsEntry.getValue());
						}
					}
					message.setObject(textMessage);
					return message;
				}
			});
			logger.info("message send successfully to Queue");
		} catch (Exception e) {
			logger.error("Error while sending JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
	}

	/**
	 * Receives one message from the named destination with the default template and casts the
	 * converted result to ClientMessage.
	 */
	public ClientMessage receiveClientMessage(String destinationName,
			long timeFactor, byte acknowledgeMode) throws DAOException {
		logger
				.info("In receiveClientMessage method with\tdestinationName:"
						+ destinationName
						+ " ,timeFactor:"
						+ timeFactor
						+ "\tand acknowledgeMode:" + acknowledgeMode);
		ClientMessage clientMessage = null;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			// A timeFactor of -1 maps to 0, which JmsTemplate treats as waiting indefinitely. Any
			// other value, for example 5000, is passed straight through as the wait in
			// milliseconds.
			if (timeFactor == -1) {
				jmsTemplate.setReceiveTimeout(0);
			} else {
				jmsTemplate.setReceiveTimeout(timeFactor);
			}
			// The timeout and acknowledge mode are stored on the template object itself, so they
			// stay set on it after this call returns. The byte widens to int; for example,
			// Session.CLIENT_ACKNOWLEDGE is 2 and AUTO_ACKNOWLEDGE is 1.
			jmsTemplate.setSessionAcknowledgeMode(acknowledgeMode);
			// receiveAndConvert returns null when the timeout passes with no message, and that
			// null becomes the result. A converted payload of another type throws
			// ClassCastException, which the catch wraps in DAOException.
			clientMessage = (ClientMessage) jmsTemplate.receiveAndConvert(destinationName);
		} catch (Exception e) {
			logger.error("Error while receiving JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		// The debug text, which concatenates the whole payload, is built only when debug logging
		// is enabled.
		if (logger.isDebugEnabled()) {
			logger
					.debug("leaving receiveClientMessage with client message:"
							+ clientMessage);
		}
		return clientMessage;
	}

	/**
	 * Same as receiveClientMessage, but it returns the converted payload uncast and leaves the
	 * type check to the caller. It also returns null on timeout.
	 */
	public Object receiveObjectMessage(String destinationName, long timeFactor,
			byte acknowledgeMode) throws DAOException {
		logger
				.info("In receiveObjectMessage method with\tdestinationName:"
						+ destinationName
						+ " ,timeFactor:"
						+ timeFactor
						+ "\tand acknowledgeMode:" + acknowledgeMode);
		Object message = null;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			if (timeFactor == -1) {
				jmsTemplate.setReceiveTimeout(0);
			} else {
				jmsTemplate.setReceiveTimeout(timeFactor);
			}
			jmsTemplate.setSessionAcknowledgeMode(acknowledgeMode);
			message = jmsTemplate.receiveAndConvert(destinationName);
		} catch (Exception e) {
			logger.error("Error while receiving JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("leaving receiveClientMessage with Object message:"
					+ message);
		}
		return message;
	}

	/**
	 * Same receive flow, with the converted payload cast to ServiceMessage.
	 */
	public ServiceMessage receiveServiceMessage(String destinationName,
			long timeFactor, byte acknowledgeMode) throws DAOException {
		logger
				.info("In receiveServiceMessage method with\tdestinationName:"
						+ destinationName
						+ " ,timeFactor:"
						+ timeFactor
						+ "\tand acknowledgeMode:" + acknowledgeMode);
		ServiceMessage serviceMessage = null;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			if (timeFactor == -1) {
				jmsTemplate.setReceiveTimeout(0);
			} else {
				jmsTemplate.setReceiveTimeout(timeFactor);
			}
			jmsTemplate.setSessionAcknowledgeMode(acknowledgeMode);
			serviceMessage = (ServiceMessage) jmsTemplate.receiveAndConvert(destinationName);
		} catch (Exception e) {
			logger.error("Error while receiving JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger
					.debug("leaving receiveClientMessage with service message:"
							+ serviceMessage);
		}
		return serviceMessage;
	}

	/**
	 * Same receive flow, with the result cast to String. For messages from sendTextMessage, this
	 * depends on the converter yielding the ObjectMessage's String payload.
	 */
	public String receiveTextMessage(String destinationName, long timeFactor,
			byte acknowledgeMode) throws DAOException {
		logger
				.info("In receiveTextMessage method with\tdestinationName:"
						+ destinationName
						+ " ,timeFactor:"
						+ timeFactor
						+ "\tand acknowledgeMode:" + acknowledgeMode);
		String textMessage = null;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			if (timeFactor == -1) {
				jmsTemplate.setReceiveTimeout(0);
			} else {
				jmsTemplate.setReceiveTimeout(timeFactor);
			}
			jmsTemplate.setSessionAcknowledgeMode(acknowledgeMode);
			textMessage = (String) jmsTemplate.receiveAndConvert(destinationName);
		} catch (Exception e) {
			logger.error("Error while receiving JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger
					.debug("leaving receiveClientMessage with text message:"
							+ textMessage);
		}
		return textMessage;
	}

	/**
	 * Each two-argument send overload passes a null property map, which the full version treats as
	 * no properties.
	 */
	public void sendClientMessage(String destinationName,
			ClientMessage clientMessage) throws DAOException {
		sendClientMessage(destinationName, clientMessage, null);
	}

	public void sendObjectMessage(String destinationName, Object objectMessage)
			throws DAOException {
		sendObjectMessage(destinationName, objectMessage, null);
	}

	public void sendServiceMessage(String destinationName,
			ServiceMessage serviceMessage) throws DAOException {
		sendServiceMessage(destinationName, serviceMessage, null);
	}

	public void sendTextMessage(String destinationName, String textMessage)
			throws DAOException {
		sendTextMessage(destinationName, textMessage, null);
	}

	/**
	 * Drains the destination by receiving messages one at a time until a receive returns null.
	 * Each received message is discarded and only counted for the debug log.
	 */
	public boolean purgeQueue(String destinationName) throws DAOException {
		logger.info("In purgeQueue method with\tdestinationName:"
				+ destinationName);
		int messageCnt = 0;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			// A 10 ms timeout ends the loop once no message arrives within that window, so
			// messages that come later stay on the queue. The setting remains on the template for
			// later receives that do not set their own timeout.
			jmsTemplate.setReceiveTimeout(10);
			while (jmsTemplate.receive(destinationName) != null) {
				messageCnt++;
				if (logger.isDebugEnabled()) {
					logger.debug("one message purged in queue:"
							+ destinationName);
				}
			}
		} catch (Exception e) {
			logger
					.error("Error while purgeQueue JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("leaving purgeQueue method with purge message count:"
					+ messageCnt);
		}
		// Returns true whenever the loop finishes, including when the queue was already empty.
		// Failures show up only as DAOException.
		return true;
	}

	/**
	 * Probes the broker by opening and then closing a connection from the template's
	 * ConnectionFactory.
	 */
	public boolean isMQActive() throws DAOException {
		logger.info("In isMQActive method ");
		boolean isActive = false;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			ConnectionFactory connectionFactory = jmsTemplate
					.getConnectionFactory();
			if (connectionFactory == null) {
				logger.error("Connection Factory is null");
				// This DAOException is caught by the outer catch below and wrapped in a second
				// DAOException.
				throw new DAOException("Connection Factory is null");
			}
			// the probe connection is only needed to prove the broker is reachable
			Connection connection = connectionFactory.createConnection();
			// isActive becomes true only after createConnection succeeds. If that call throws, the
			// catch rethrows, so the method returns true or throws, never false.
			isActive = true;
			try {
				// A failure to close the probe connection is logged only at debug level and does
				// not change the result.
				connection.close();
			} catch (JMSException closeException) {
				logger.debug("Error while closing probe connection:"
						+ closeException.getMessage());
			}
		} catch (Exception e) {
			logger.error("Error while checking isMQActive:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("leaving isMQActive method");
		}
		return isActive;
	}

	/**
	 * Receives the first message on the destination that matches a JMS selector expression such as
	 * "type = 'ORDER'". It unwraps the ObjectMessage payload directly instead of using the
	 * template's converter.
	 */
	public Object recieveSelectedMessage(String destinationName,
			long timeFactor, byte acknowledgeMode, String messageSelector)
			throws DAOException {
		logger
				.info("In recieveSelectedMessage method with\tdestinationName:"
						+ destinationName
						+ " ,timeFactor:"
						+ timeFactor
						+ "\tand acknowledgeMode:"
						+ acknowledgeMode
						+ " messageSelector" + messageSelector);
		Object returnObject = null;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator.getJmsTemplate();
			if (timeFactor == -1) {
				jmsTemplate.setReceiveTimeout(0);
			} else {
				jmsTemplate.setReceiveTimeout(timeFactor);
			}
			jmsTemplate.setSessionAcknowledgeMode(acknowledgeMode);
			Message message = jmsTemplate.receiveSelected(destinationName,
					messageSelector);
			// Unlike the receiveAndConvert methods, which return null on timeout, this method
			// treats a missing match within the timeout as an error. The DAOException is then
			// caught below and wrapped again.
			if (message == null) {
				logger.error("jms message is null");
				throw new DAOException("jms message is null");
			}
			// A matching message that is not an ObjectMessage fails this cast with
			// ClassCastException, which is wrapped as DAOException.
			ObjectMessage objectMessage = (ObjectMessage) message;
			returnObject = objectMessage.getObject();
		} catch (Exception e) {
			logger.error("Error while receiving JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("leaving recieveSelectedMessage with Object message:"
					+ returnObject);
		}
		return returnObject;
	}

	/**
	 * Sends through the template registered under jmsTemplateName instead of the default one, so
	 * destination resolution and the connection follow that template's settings. This variant
	 * attaches no message properties.
	 */
	public void sendServiceMessage(String destinationName,
			String jmsTemplateName, final ServiceMessage serviceMessage)
			throws DAOException {
		logger
				.info("In sendServiceMessage method with\tdestinationName:"
						+ destinationName + " and jmsTemplateName:"
						+ jmsTemplateName);
		logger.debug("serviceMessage:" + serviceMessage);
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator
					.getJmsTemplate(jmsTemplateName);
			jmsTemplate.send(destinationName, new MessageCreator() {
				public Message createMessage(Session jmsSession)
						throws JMSException {
					ObjectMessage message = jmsSession.createObjectMessage();
					message.setObject(serviceMessage);
					return message;
				}
			});
			logger.info("message send successfully to Queue");
		} catch (Exception e) {
			logger.error("Error while sending JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
	}

	/**
	 * Same receive flow as the three-argument version, but on the named template. The timeout and
	 * acknowledge mode are therefore stored on that template and leave the default one unchanged.
	 */
	public ServiceMessage receiveServiceMessage(String destinationName,
			long timeFactor, byte acknowledgeMode, String jmsTemplateName)
			throws DAOException {
		logger.info("In receiveServiceMessage method with\tdestinationName:"
				+ destinationName + " ,timeFactor:" + timeFactor
				+ "\tand acknowledgeMode:" + acknowledgeMode
				+ "\t,jmsTemplateName:" + jmsTemplateName);
		ServiceMessage serviceMessage = null;
		try {
			PsxJMSSpringServiceLocator psxJMSSpringServLocator = PsxJMSSpringServiceLocator
					.getInstance();
			JmsTemplate jmsTemplate = psxJMSSpringServLocator
					.getJmsTemplate(jmsTemplateName);
			if (timeFactor == -1) {
				jmsTemplate.setReceiveTimeout(0);
			} else {
				jmsTemplate.setReceiveTimeout(timeFactor);
			}
			jmsTemplate.setSessionAcknowledgeMode(acknowledgeMode);
			serviceMessage = (ServiceMessage) jmsTemplate.receiveAndConvert(destinationName);
		} catch (Exception e) {
			logger.error("Error while receiving JMS Message:" + e.getMessage());
			logger.error(e, e);
			throw new DAOException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("leaving receiveClientMessage with service message:"
					+ serviceMessage);
		}
		return serviceMessage;
	}

}
