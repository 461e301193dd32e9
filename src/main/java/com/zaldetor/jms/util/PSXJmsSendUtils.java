/*
 * Sends one message to a named JMS queue per call, in four variants that differ only in payload: a
 * ClientMessage, a ServiceMessage or any Serializable goes into an ObjectMessage, and a String
 * goes into a TextMessage. Every method resolves the connection factory and destination for the
 * queue name through the JmsServiceLocator singleton, opens a fresh connection and a
 * non-transacted session, copies the optional headers into message properties, sends once and
 * closes the connection. No connection or session is kept between calls. Failures of any kind
 * surface as JmsException, and the boolean result is true whenever a method returns.
 */
package com.zaldetor.jms.util;

import com.zaldetor.common.exception.ServiceException;
import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jmsservice.JmsException;
import com.zaldetor.jmsservice.JmsServiceLocator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will have the JMS Send message utility methods.
 * 
 */
public class PSXJmsSendUtils {

    /**
     * Standard JNDI prefix for a component's environment entries.
     */
    public static final String JAVA_ENV_DEFAULT = "java:comp/env/";
    public static final String ACTIVEMQ_QUEUE = "1";
    public static final String PRAMATI_QUEUE = "2";

    
    private static final Log logger = LogFactory.getLog(PSXJmsSendUtils.class.getName());

    

    /**
     * Wraps the ClientMessage in an ObjectMessage and sends it to queueName; setObject takes a
     * Serializable, so ClientMessage must be one. Returns true on success and throws JmsException
     * otherwise, so false is never returned.
     */
    public static boolean sendClientMessage( ClientMessage clientMessage,
            String queueName, boolean autoAcknowledge, HashMap<String,Object>headers ) throws JmsException 
    {
    	logger.debug("In sendClientMessage, queueName:" + queueName );

    	Connection queueCon = null;
        ConnectionFactory cf = null;

      try 
      {
    	  JmsServiceLocator jmsServiceLocator=JmsServiceLocator.getInstance();
    	  // The factory is looked up per queue name rather than shared, so the queue name alone
    	  // decides which factory opens the connection; a lookup ServiceException is logged and
    	  // rethrown as JmsException.
    	  cf = jmsServiceLocator.lookupJmsConnectionFactoryByQueueName( queueName);

    	  Destination destination = jmsServiceLocator.getJmsDestination(queueName);

        queueCon = cf.createConnection();
          
        logger.debug("Got connection from queue factory..");
        // Starting a connection matters only for delivery to consumers; for a pure send it is
        // harmless.
        queueCon.start();
        // The session is not transacted, so send delivers at once with no commit; the acknowledge
        // mode only governs messages consumed through a session, so it has no effect on this
        // producer.
        Session session = queueCon.createSession(false, (autoAcknowledge ? Session.AUTO_ACKNOWLEDGE
                : Session.CLIENT_ACKNOWLEDGE));
        MessageProducer producer = session.createProducer(destination);
        ObjectMessage objectMessage = session.createObjectMessage();
        objectMessage.setObject(clientMessage);
        
        // A null map adds no properties; otherwise each entry becomes a message property. JMS
        // accepts only String and primitive wrapper values here, and any other type throws
        // MessageFormatException, which ends up as JmsException. Example: headers {"message" ->
        // "job7"} lets a PSXJmsSyncReceiveUtils receive with property "job7" pick this message
        // through its selector message='job7'.
        if (headers != null) 
        {
        	Iterator<String> itr = headers.keySet().iterator();
        	
            while (itr.hasNext()) 
            {
            	String key = itr.next();
            	//use the property string value set as Queue name as selector.
            	objectMessage.setObjectProperty(key, headers.get(key));
            }
        }
        producer.send(objectMessage);
        // Closing here and again in finally is harmless, because JMS defines close on an already
        // closed connection as doing nothing; the finally close covers every failure path.
        queueCon.close();

      } catch (ServiceException ne) {
        logger.error(ne, ne);
        throw new JmsException(ne);
      } catch (JMSException je) {
        // JMS errors and any other exception are printed rather than logged, then wrapped, so the
        // caller always sees a JmsException.
        je.printStackTrace();
        throw new JmsException(je);
      } catch (Exception e) {
        e.printStackTrace();
        throw new JmsException(e);
      } finally {
          // A failure while closing is printed and swallowed, so it never replaces an exception
          // already thrown or turns a completed send into a failure.
          try {
              if (queueCon != null) {
                  queueCon.close();
              }
          } catch (JMSException jex) {
              jex.printStackTrace();
          }
      }
      return true;
    }

    
    /**
     * Same flow as sendClientMessage with a ServiceMessage as the ObjectMessage body;
     * receiveServiceMessage in PSXJmsSyncReceiveUtils reads such a message back by casting the
     * received object.
     */
    public static boolean sendServiceMessage(ServiceMessage serviceMessage, String queueName,
            boolean autoAcknowledge, HashMap<String,Object>headers)  throws JmsException {
        logger.debug("In sendServiceMessage, queueName:" + queueName );

        Connection queueCon = null;
        ConnectionFactory cf = null;

        try {        	
        	  JmsServiceLocator jmsServiceLocator=JmsServiceLocator.getInstance();
        	  cf = jmsServiceLocator.lookupJmsConnectionFactoryByQueueName( queueName);

        	  Destination destination = jmsServiceLocator.getJmsDestination(queueName);
          queueCon = cf.createConnection();
          
          logger.debug("Got connection from queue factory..");
          queueCon.start();
          Session session = queueCon.createSession(false, (autoAcknowledge ? Session.AUTO_ACKNOWLEDGE
                  : Session.CLIENT_ACKNOWLEDGE));
          MessageProducer producer = session.createProducer(destination);
          ObjectMessage objectMessage = session.createObjectMessage();
          objectMessage.setObject(serviceMessage);
          // Header values are copied as properties the same way, and an unsupported value type
          // fails the whole send.
          if (headers != null) {
              Iterator<String> itr = headers.keySet().iterator();
              while (itr.hasNext()) {
                  String key = itr.next();
                  //use the property string value set as Queue name as selector.
                  objectMessage.setObjectProperty(key, headers.get(key));
              }
          }
          producer.send(objectMessage);
          queueCon.close();

        } catch (ServiceException ne) {
          logger.error(ne, ne);
          throw new JmsException(ne);
        } catch (JMSException je) {
          je.printStackTrace();
          throw new JmsException(je);
        } catch (Exception e) {
          e.printStackTrace();
          throw new JmsException(e);
        } finally {
            try {
                if (queueCon != null) {
                    queueCon.close();
                }
            } catch (JMSException jex) {
                jex.printStackTrace();
            }
        }
        return true;
      }

    
    

    
    /**
     * Accepts any Serializable payload, which covers both typed senders above as special cases;
     * the receiver gets the object back through ObjectMessage.getObject.
     */
    public static boolean sendObjectMessage(Serializable myObjectMessage,
            String queueName, boolean autoAcknowledge, HashMap<String,Object>headers)  throws JmsException {
        logger.debug("In sendObjectMessage, queueName:" + queueName );

        Connection queueCon = null;
        ConnectionFactory cf = null;

        try {	
        	  JmsServiceLocator jmsServiceLocator=JmsServiceLocator.getInstance();
        	  cf = jmsServiceLocator.lookupJmsConnectionFactoryByQueueName( queueName);
        	  Destination destination = jmsServiceLocator.getJmsDestination(queueName);
          
          queueCon = cf.createConnection();
          logger.debug("Got connection from queue factory..");
          
          queueCon.start();
          Session session = queueCon.createSession(false, (autoAcknowledge ? Session.AUTO_ACKNOWLEDGE
                  : Session.CLIENT_ACKNOWLEDGE));
          MessageProducer producer = session.createProducer(destination);
          ObjectMessage objectMessage = session.createObjectMessage();
          objectMessage.setObject(myObjectMessage);
          if (headers != null) {
              Iterator<String> itr = headers.keySet().iterator();
              while (itr.hasNext()) {
                  String key = itr.next();
                  //use the property string value set as Queue name as selector.
                  objectMessage.setObjectProperty(key, headers.get(key));
              }
          }
          producer.send(objectMessage);
          queueCon.close();

        } catch (ServiceException ne) {
          logger.error(ne, ne);
          throw new JmsException(ne);
        } catch (JMSException je) {
          je.printStackTrace();
          throw new JmsException(je);
        } catch (Exception e) {
          e.printStackTrace();
          throw new JmsException(e);
        } finally {
            try {
                if (queueCon != null) {
                    queueCon.close();
                }
            } catch (JMSException jex) {
                jex.printStackTrace();
            }
        }
        return true;
      }

      /**
       * Sends the string as a TextMessage instead of an ObjectMessage. A receiver that casts to
       * ObjectMessage, such as receiveObjectMessage, fails with ClassCastException on it, so text
       * queues must be read with receiveTextMessage.
       */
      public static boolean sendTextMessage( String myTextMessage, String queueName, boolean autoAcknowledge,
            HashMap<String,Object>headers )  throws JmsException {
        logger.debug("In sendObjectMessage, queueName:" + queueName );

        Connection queueCon = null;
        ConnectionFactory cf  = null;

        try {	
        	  JmsServiceLocator jmsServiceLocator=JmsServiceLocator.getInstance();
        	  cf = jmsServiceLocator.lookupJmsConnectionFactoryByQueueName( queueName);
        	  Destination destination = jmsServiceLocator.getJmsDestination(queueName);
          queueCon = cf.createConnection();
          logger.debug("Got connection from queue factory..");
          queueCon.start();
          Session session = queueCon.createSession(false, (autoAcknowledge ? Session.AUTO_ACKNOWLEDGE
                  : Session.CLIENT_ACKNOWLEDGE));
          MessageProducer producer = session.createProducer(destination);
          TextMessage message = session.createTextMessage();
          message.setText(myTextMessage);
          if (headers != null) {
              Iterator<String> itr = headers.keySet().iterator();
              while (itr.hasNext()) {
                  String key = itr.next();
                  //use the property string value set as Queue name as selector.
                  message.setObjectProperty(key, headers.get(key));
              }
          }
          producer.send(message);
          queueCon.close();

        } catch (ServiceException ne) {
          logger.error(ne, ne);
          throw new JmsException(ne);
        } catch (JMSException je) {
          je.printStackTrace();
          throw new JmsException(je);
        } catch (Exception e) {
          e.printStackTrace();
          throw new JmsException(e);
        } finally {
            try {
                if (queueCon != null) {
                    queueCon.close();
                }
            } catch (JMSException jex) {
                jex.printStackTrace();
            }
        }
        return true;
      }


}
