/*
 * Static wrappers that call PSXJmsSyncReceiveUtils to receive from and purge a queue. Every call
 * targets the fixed queue name "BPMRequestQueue" with a null property, and the receive calls also
 * pass a timeout of -1L and true for auto-acknowledge. The method parameters are at most logged
 * and never passed on.
 */
package com.zaldetor.jmstest;

import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jms.util.PSXJmsSyncReceiveUtils;
import com.zaldetor.jmsservice.JmsException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides the Synchronous message receiver functionality with the
 * possibility of timeout definition
 * 
 */
public class PSXJmsSyncReceiveUtilsTest {

	private static final Log logger = LogFactory.getLog(PSXJmsSyncReceiveUtilsTest.class.getName());

	public static Object receiveObjectMessageTest() throws JmsException {

		return PSXJmsSyncReceiveUtils.receiveObjectMessage("BPMRequestQueue", null, -1L, true);
	}

	public static String receiveTextMessageTest(String queueName, String property, long timeOut,
			boolean autoAcknowledge) throws JmsException {
		logger.debug("In receiveMessage, queueName:" + queueName);
		// Returns the received text; queueName shows up only in the debug log.
		return PSXJmsSyncReceiveUtils.receiveTextMessage("BPMRequestQueue", null, -1L, true);
	}

	public static ServiceMessage receiveServiceMessageTest(String queueName, String property, long timeOut,
			boolean autoAcknowledge) throws JmsException {
		logger.debug("In receiveServiceMessage, queueName:" + queueName);
		// The fixed arguments are used whatever queueName, property, timeOut or autoAcknowledge
		// the caller passes, and the received object is then logged as it is.
		ServiceMessage serviceMessage = PSXJmsSyncReceiveUtils.receiveServiceMessage("BPMRequestQueue", null, -1L, true);
		logger.debug(serviceMessage);
		return serviceMessage;
	}

	public static ClientMessage receiveClientMessageTest(String queueName, String property, long timeOut,
			boolean autoAcknowledge) throws JmsException {
		logger.debug("In receiveServiceMessage, queueName:" + queueName);
		ClientMessage clientMessage = PSXJmsSyncReceiveUtils.receiveClientMessage("BPMRequestQueue", null, -1L,
				true);
		logger.debug(clientMessage);
		return clientMessage;
	}

	/**
	 * 
	 * @param queueName
	 * @param property
	 * @throws JmsException
	 */
	public static void purgeQueueTest(String queueName, String property) throws JmsException {
		// Purges "BPMRequestQueue" whatever queueName and property are given.
		PSXJmsSyncReceiveUtils
				.purgeQueue("BPMRequestQueue", null);
	}
}
