/*
 * Takes one message at a time from a named JMS queue, optionally filtered by a selector on the
 * "message" property, with blocking or timed waits. receiveObjectMessage and receiveTextMessage
 * each open their own connection, session and consumer through JmsServiceLocator, receive at most
 * one message, acknowledge it and close everything. The typed ServiceMessage and ClientMessage
 * readers cast the result of receiveObjectMessage. purgeQueue drains matching messages by calling
 * receiveObjectMessage repeatedly until a wait times out.
 */
package com.zaldetor.jms.util;

import com.zaldetor.common.exception.ServiceException;
import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jmsservice.JmsException;
import com.zaldetor.jmsservice.JmsServiceLocator;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This class will have the JMS Receive message utility methods.
 */
public class PSXJmsSyncReceiveUtils {


    public static final String JAVA_ENV_DEFAULT = "java:comp/env/";
    private static final Log logger = LogFactory.getLog(PSXJmsSyncReceiveUtils.class.getName());
    public static final String ACTIVEMQ_QUEUE = "1";
    public static final String PRAMATI_QUEUE = "2";


    
    
   /**
    * A timeOut of -1 blocks until a message arrives. Any other value goes to receive(long), where
    * 0 also waits forever and a positive value is a wait in milliseconds. Returns null when the
    * wait ends with no message.
    */
   public static Object receiveObjectMessage(String queueName, String property,
		long timeOut,
    boolean autoAcknowledge) throws JmsException {
		logger.debug("In receiveMessage, queueName:" + queueName );

		Connection queueCon = null;
		Session jmsSession = null;
		Object retObject = null;
		try {
			  JmsServiceLocator jmsServiceLocator=JmsServiceLocator.getInstance();
		  ConnectionFactory cf = jmsServiceLocator.lookupJmsConnectionFactoryByQueueName(queueName);
			  Destination destination = jmsServiceLocator.getJmsDestination(queueName);
	      queueCon = cf.createConnection();    
	      queueCon.start();
	    
	      logger.debug("Got connection from queue factory..");
	      // With property "O'Neil", the consumer created on this session uses the selector
	      // message='O''Neil', so only messages whose "message" property equals O'Neil are
	      // received; a null property receives any message.
	      jmsSession = queueCon.createSession(false, (autoAcknowledge ? Session.AUTO_ACKNOWLEDGE : Session.CLIENT_ACKNOWLEDGE));
	     	     
	      // quotes in the selector value are doubled so it stays a single string literal
	      MessageConsumer receiver = (property != null) ? 
	    		  jmsSession.createConsumer(destination, "message='" + property.replace("'", "''") + "'")
	          : jmsSession.createConsumer(destination);

	      ObjectMessage message = null;
	      if (timeOut == -1) {
	        // The cast throws ClassCastException for any message that is not an ObjectMessage. It
	        // is not caught here and leaves the method, while the connection is still closed in
	        // finally.
	        message = (ObjectMessage) receiver.receive();
	      } else {
	        
	        message = (ObjectMessage) receiver.receive(timeOut);
	      }
	      if (message != null) {
	        retObject = message.getObject();
	        // without auto-acknowledge the message is acknowledged here, or the broker redelivers it
	        message.acknowledge();
	      } else {
	        retObject = null;
	      }
	      queueCon.close();

	    } catch (ServiceException ne) {
	      // Lookup and JMS failures are wrapped without logging; other runtime exceptions, such as
	      // the cast failure, pass through unwrapped.
	      throw new JmsException(ne);
	    } catch (JMSException je) {
	      throw new JmsException(je);
	    } finally {
            try {
                if (queueCon != null) {
                    queueCon.close();
                }
            } catch (JMSException jex) {
                jex.printStackTrace();
            }
        }
	      return retObject;
	  }    
	    
    
    /**
     * Same flow as receiveObjectMessage but for TextMessage bodies. In the timed branch a missing
     * message gives null, and a message that is not a TextMessage throws ClassCastException.
     */
    public static String receiveTextMessage(String queueName, String property,
    		long timeOut,
     boolean autoAcknowledge) throws JmsException {
 		logger.debug("In receiveMessage, queueName:" + queueName );

 		Connection queueCon = null;
 		Session jmsSession = null;
 		String retValue = null;
 		
 		try {
 			  JmsServiceLocator jmsServiceLocator=JmsServiceLocator.getInstance();
     	  		  ConnectionFactory cf = jmsServiceLocator.lookupJmsConnectionFactoryByQueueName(queueName);
 			  Destination destination = jmsServiceLocator.getJmsDestination(queueName);
   	      queueCon = cf.createConnection();    
   	      queueCon.start();
 	    
 	      logger.debug("Got connection from queue factory..");
 	      jmsSession = queueCon.createSession(false, (autoAcknowledge ? Session.AUTO_ACKNOWLEDGE : Session.CLIENT_ACKNOWLEDGE));
 	     	     
 	      // quotes in the selector value are doubled so it stays a single string literal
 	      MessageConsumer receiver = (property != null) ? 
 	    		  jmsSession.createConsumer(destination, "message='" + property.replace("'", "''") + "'")
 	          : jmsSession.createConsumer(destination);
 	   	     
 	      if (timeOut == -1) {
	    	  TextMessage msg = (TextMessage) receiver.receive();
	    	  retValue = msg.getText();
	    	  msg.acknowledge();
 	      } else {
	    	  TextMessage msg = (TextMessage) receiver.receive(timeOut);
	    	  retValue = (msg != null)?msg.getText():null;	        
	    	  if (msg != null) msg.acknowledge();
 	      }
 	    
 	      queueCon.close();

 	    } catch (ServiceException ne) {
 	      throw new JmsException(ne);
 	    } catch (JMSException je) {
 	      throw new JmsException(je);
 	    } finally {
            try {
                if (queueCon != null) {
                    queueCon.close();
                }
            } catch (JMSException jex) {
                jex.printStackTrace();
            }
        }
 	      return retValue;
 	  }
      
    
    
  public static ServiceMessage receiveServiceMessage(String queueName, String property,
    long timeOut,
    boolean autoAcknowledge) throws JmsException {
  logger.debug("In receiveServiceMessage, queueName:" + queueName );

  // A null result passes through the cast, so a timed wait with no message returns null; an object
  // of another type throws ClassCastException.
  ServiceMessage serviceMessage = (ServiceMessage) receiveObjectMessage( queueName,  property,timeOut,  autoAcknowledge);

    logger.debug(serviceMessage);
    return serviceMessage;
  }
  
  public static ClientMessage receiveClientMessage(String queueName, String property,
    long timeOut,
    boolean autoAcknowledge) throws JmsException {
  logger.debug("In receiveServiceMessage, queueName:" + queueName );

  ClientMessage clientMessage = (ClientMessage) receiveObjectMessage( queueName,  property,timeOut,  autoAcknowledge);

    logger.debug(clientMessage);

    return clientMessage;
  }

  /**
   * Each pass opens a new connection and waits up to 1000 ms with auto-acknowledge, so every
   * matching message is removed as it is read; the loop stops at the first pass that returns null.
   * An ObjectMessage with a null body also returns null and stops the purge early. Example: three
   * matching messages take three passes plus one final wait of about a second.
   */
  public static void purgeQueue(String queueName, String property) throws JmsException {
      logger.debug("In purgeQueue, queueName:" + queueName);

      while (true) {
          Object message;
          try {
              // Any message that is not an ObjectMessage, not only a text message, ends in the
              // ClassCastException branch; a JmsException ends the purge and propagates to the
              // caller.
              message = receiveObjectMessage(queueName, property, 1000, true);
          } catch (ClassCastException notAnObjectMessage) {
              // a text message: its auto-acknowledged receive has already taken it off the queue
              continue;
          }
          if (message == null) {
              break;
          } else {
              logger.debug("Purged the message" + message + " from queue" + queueName);
          }
      }
  }


}
