package com.zaldetor.queueutil.dao;

import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;

import java.util.Map;

/**
 * Defines the methods to be implemented by an implementing DAO which insulates
 * the consumer of the DAO from the underlying Messaging service implementation
 * 
 */
public interface IQueueDAO {

	/**
	 * This method is used to send the <code>ServiceMessage</code> object to the
	 * messaging queue.
	 * 
	 * @param destinationName
	 *            Name of the destination queue to which the message is to be
	 *            sent
	 * @param serviceMessage
	 *            ServiceMessage object to be sent
	 * @param objectMessagePropsNValues
	 *            A map of properties to attach to the message
	 * @throws DAOException
	 */
	public void sendServiceMessage(String destinationName,
			ServiceMessage serviceMessage,
			Map<String, Object> objectMessagePropsNValues) throws DAOException;

	/**
	 * This method is used to send the <code>ClientMessage</code> object to the
	 * messaging queue.
	 * 
	 * @param destinationName
	 *            Name of the destination queue to which the message is to be
	 *            sent
	 * @param clientMessage
	 *            ClientMessage object to be sent
	 * @param objectMessagePropsNValues
	 *            A map of properties to attach to the message
	 * @throws DAOException
	 */
	public void sendClientMessage(String destinationName,
			ClientMessage clientMessage,
			Map<String, Object> objectMessagePropsNValues) throws DAOException;

	/**
	 * This method is used to send the user defined <code>Object</code> to the
	 * messaging queue.
	 * 
	 * @param destinationName
	 *            Name of the destination queue to which the message is to be
	 *            sent
	 * @param objectMessage
	 *            Object to be sent
	 * @param objectMessagePropsNValues
	 *            A map of properties to attach to the message
	 * @throws DAOException
	 */
	public void sendObjectMessage(String destinationName, Object objectMessage,
			Map<String, Object> objectMessagePropsNValues) throws DAOException;

	/**
	 * This method is used to send the text to the messaging queue.
	 * 
	 * @param destinationName
	 *            Name of the destination queue to which the message is to be
	 *            sent
	 * @param textMessage
	 * @param objectMessagePropsNValues
	 *            A map of properties to attach to the message
	 * @throws DAOException
	 */
	public void sendTextMessage(String destinationName, String textMessage,
			Map<String, Object> objectMessagePropsNValues) throws DAOException;

	/**
	 * This method is used to get the <code>ServiceMessage</code> object from
	 * the messaging queue based on settings provided in the call.
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @param timeFactor
	 *            time to wait in milliseconds before the message is received
	 * @param acknowledgeMode
	 *            The supported modes are CLIENT_ACKNOWLEDGE,
	 *            AUTO_ACKNOWLEDGE,DUPS_OK_ACKNOWLEDGE,SESSION_TRANSACTED
	 * @return ServiceMessage object to be from the messaging queue
	 * @throws DAOException
	 */
	public ServiceMessage receiveServiceMessage(String destinationName,
			long timeFactor, byte acknowledgeMode) throws DAOException;

	/**
	 * This method is used to get the <code>ClientMessage</code> object from the
	 * messaging queue based on settings provided in the call.
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @param timeFactor
	 *            time to wait in milliseconds before the message is received
	 * @param acknowledgeMode
	 *            The supported modes are CLIENT_ACKNOWLEDGE,
	 *            AUTO_ACKNOWLEDGE,DUPS_OK_ACKNOWLEDGE,SESSION_TRANSACTED
	 * @return ClientMessage object to be from the messaging queue
	 * @throws DAOException
	 */
	public ClientMessage receiveClientMessage(String destinationName,
			long timeFactor, byte acknowledgeMode) throws DAOException;

	/**
	 * This method is used to get the user defined <code>Object</code> from the
	 * messaging queue based on settings provided in the call. The caller needs
	 * to cast the returned <code>Object</code> to the user defined
	 * <code>Object</code>
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @param timeFactor
	 *            time to wait in milliseconds before the message is received
	 * @param acknowledgeMode
	 *            The supported modes are CLIENT_ACKNOWLEDGE,
	 *            AUTO_ACKNOWLEDGE,DUPS_OK_ACKNOWLEDGE,SESSION_TRANSACTED
	 * @return Object object to be from the messaging queue
	 * @throws DAOException
	 */
	public Object receiveObjectMessage(String destinationName, long timeFactor,
			byte acknowledgeMode) throws DAOException;

	/**
	 * This method is used to get the text from the messaging queue based on
	 * settings provided in the call.
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @param timeFactor
	 *            time to wait in milliseconds before the message is received
	 * @param acknowledgeMode
	 *            The supported modes are CLIENT_ACKNOWLEDGE,
	 *            AUTO_ACKNOWLEDGE,DUPS_OK_ACKNOWLEDGE,SESSION_TRANSACTED
	 * @return String object to be from the messaging queue
	 * @throws DAOException
	 */
	public String receiveTextMessage(String destinationName, long timeFactor,
			byte acknowledgeMode) throws DAOException;

	/**
	 * This is an overloaded method which calls the
	 * <code>sendServiceMessage(String destinationName,ServiceMessage serviceMessage, Map<String,Object> objectMessagePropsNValues)</code>
	 * where the <code>objectMessagePropsNValues</code> is passed as
	 * <code> null</code>
	 * 
	 * @throws DAOException
	 */

	public void sendServiceMessage(String destinationName,
			ServiceMessage serviceMessage) throws DAOException;

	/**
	 * This is an overloaded method which calls the
	 * <code>sendClientMessage(String destinationName,ClientMessage clientMessage,Map<String,Object> objectMessagePropsNValues)</code>
	 * where <code>objectMessagePropsNValues</code> is passed as
	 * <code>null</code>
	 * 
	 * @throws DAOException
	 */
	public void sendClientMessage(String destinationName,
			ClientMessage clientMessage) throws DAOException;

	/**
	 * This is an overloaded method which calls the
	 * <code>sendObjectMessage( String destinationName, Object objectMessage, Map<String,Object> objectMessagePropsNValues)</code>
	 * where <code>objectMessagePropsNValues</code> is passed as
	 * <code>null</code>
	 * 
	 * @throws DAOException
	 */
	public void sendObjectMessage(String destinationName, Object objectMessage)
			throws DAOException;

	/**
	 * This is an overloaded method which calls the
	 * <code>sendTextMessage( String destinationName, String textMessage, Map<String,Object> objectMessagePropsNValues)</code>
	 * where <code>objectMessagePropsNValues</code> is passed as
	 * <code>null</code>
	 * 
	 * @throws DAOException
	 */
	public void sendTextMessage(String destinationName, String textMessage)
			throws DAOException;

	/**
	 * This method is used to purge all the messages from the queue passed as
	 * parameter
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @return operation status
	 * @throws DAOException
	 */

	public boolean purgeQueue(String destinationName) throws DAOException;

	/**
	 * This method is used to check if the messaging server is active/alive
	 * 
	 * @return true/false based on message server state
	 * @throws DAOException
	 */
	public boolean isMQActive() throws DAOException;

	/**
	 * This method is used to get the message from the messaging queue based on
	 * selector
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @param timeFactor
	 *            time to wait in milliseconds before the message is received
	 * @param acknowledgeMode
	 *            The supported modes are CLIENT_ACKNOWLEDGE,
	 *            AUTO_ACKNOWLEDGE,DUPS_OK_ACKNOWLEDGE,SESSION_TRANSACTED
	 * @param msgSelector
	 *            message selector to be matched with message and if true then
	 *            returns the matched message
	 * @return Object object to be from the messaging queue
	 * @throws DAOException
	 */
	public Object recieveSelectedMessage(String destinationName,
			long timeFactor, byte acknowledgeMode, String msgSelector)
			throws DAOException;

	/**
	 * This method is used to send the <code>ServiceMessage</code> object to the
	 * messaging queue.
	 * 
	 * @param destinationName
	 *            Name of the destination queue to which the message is to be
	 *            sent
	 * @param jmsTemplateId
	 *            bean id of jmsTemplate bean
	 * @param serviceMessage
	 *            ServiceMessage object to be sent
	 * @throws DAOException
	 */
	public void sendServiceMessage(String destinationName,
			String jmsTemplateId, ServiceMessage serviceMessage)
			throws DAOException;

	/**
	 * This method is used to get the <code>ServiceMessage</code> object from
	 * the messaging queue based on settings provided in the call.
	 * 
	 * @param destinationName
	 *            Name of the destination queue from which the message is to be
	 *            received
	 * @param timeFactor
	 *            time to wait in milliseconds before the message is received
	 * @param acknowledgeMode
	 *            The supported modes are CLIENT_ACKNOWLEDGE,
	 *            AUTO_ACKNOWLEDGE,DUPS_OK_ACKNOWLEDGE,SESSION_TRANSACTED
	 * @param jmsTemplateId
	 *            bean id of jmsTemplate bean
	 * @return ServiceMessage object to be from the messaging queue
	 * @throws DAOException
	 */
	public ServiceMessage receiveServiceMessage(String destinationName,
			long timeFactor, byte acknowledgeMode, String jmsTemplateId)
			throws DAOException;

}
