package com.zaldetor.jmstest;

import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jms.util.PSXJmsSendUtils;
import com.zaldetor.jmsservice.JmsException;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thin static wrappers that forward to PSXJmsSendUtils and return its result, for manual runs from
 * main.
 */
public class PSXJmsSendUtilsTest {

	private static final Log logger = LogFactory.getLog(PSXJmsSendUtilsTest.class.getName());

	/**
	 * This method sends a object message to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param clientMessage
	 * @param queueName
	 * @param autoAcknowledge
	 *            = true if the Message should be auto aknowledged false if the
	 *            Message shpuld be exclusively aknowledged
	 * @return
	 * @throws JmsException
	 */
	public static boolean sendClientMessageTest(ClientMessage clientMessage, String queueName, boolean autoAcknowledge,
			HashMap<String, Object> headers) throws JmsException {
		// Returns whatever PSXJmsSendUtils.sendClientMessage reports. Its exceptions pass through
		// unchanged.
		logger.debug("In sendClientMessage, queueName:" + queueName);
		return PSXJmsSendUtils.sendClientMessage(clientMessage, queueName, autoAcknowledge, headers);
	}

	/**
	 * This method sends a ServiceMessage to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param serviceMessage
	 * @param queueName
	 * @param autoAcknowledge
	 *            = true if the Message should be auto aknowledged false if the
	 *            Message shpuld be exclusively aknowledged
	 * @return
	 * @throws JmsException
	 */
	public static boolean sendServiceMessageTest(ServiceMessage serviceMessage, String queueName,
			boolean autoAcknowledge, HashMap<String, Object> headers) throws JmsException {
		// Same forwarding as above for a ServiceMessage, with the headers map passed as given.
		logger.debug("In sendServiceMessage, queueName:" + queueName);
		return PSXJmsSendUtils.sendServiceMessage(serviceMessage, queueName, autoAcknowledge, headers);
	}

	/**
	 * This method sends a message to the queue by looking up the connection
	 * factory and java.jms.Destination based on the queueName
	 * 
	 * @param myObjectMessage
	 *            should be a object of Serializable implemented class
	 * @param queueName
	 * @param autoAcknowledge
	 *            = true if the Message should be auto aknowledged false if the
	 *            Message shpuld be exclusively aknowledged
	 * @return
	 * @throws JmsException
	 */
	public static boolean sendObjectMessageTest(Serializable myObjectMessage, String queueName, boolean autoAcknowledge,
			HashMap<String, Object> headers) throws JmsException {
		// Forwards the Serializable payload and the headers unchanged to
		// PSXJmsSendUtils.sendObjectMessage.
		logger.debug("In sendObjectMessage, queueName:" + queueName);
		return PSXJmsSendUtils.sendObjectMessage(myObjectMessage, queueName, autoAcknowledge, headers);
	}

	/**
	 * This method sends a text message to the queue by looking up the
	 * connection factory and java.jms.Destination based on the queueName
	 * 
	 * @param myTextMessage
	 * @param queueName
	 * @param autoAcknowledge
	 *            = true if the Message should be auto aknowledged false if the
	 *            Message shpuld be exclusively aknowledged
	 * @return
	 * @throws JmsException
	 */
	public static boolean sendTextMessageTest(String myTextMessage, String queueName, boolean autoAcknowledge,
			HashMap<String, Object> headers) throws JmsException {
		logger.debug("In sendObjectMessage, queueName:" + queueName);
		return PSXJmsSendUtils.sendTextMessage(myTextMessage, queueName, autoAcknowledge, headers);
	}

	/**
	 * 
	 * @param args
	 * @throws JmsException
	 */
	public static void main(String[] args) throws JmsException {
		// Sends one ClientMessage with batch id 100 to BPMRequestQueue, with auto-acknowledge and
		// null headers, then prints the returned flag.
		ClientMessage clientMessage = new ClientMessage();
		clientMessage.setPsxIdBatchId(100L);

		boolean isSent = sendClientMessageTest(clientMessage, "BPMRequestQueue", true, null);
		System.out.println("ClientMessageTest::" + isSent);
	}
}
