package com.zaldetor.queueutil.util;

/**
 * All Constants Present in Application 
 *
 */
public class PsxConstants {
    
	/**
     * JMS Bean definition file
     */
    public static final String JMS_SPRING_CONFIGFILE = "jms-spring-config.xml";
    /**
     * PsxJMSSpringServiceLocator loads JMS_SPRING_CONFIGFILE and casts the bean with this id to
     * JmsTemplate; renaming either side breaks that cast-time lookup.
     */
    public static final String JMS_SPRING_JMSTEMPLATE_BEAN_ID = "jmsTemplate";
	/**
	 * Implementation String for JMS Queue
	 */
	public static final String QUEUE_DAO_IMPL_JDBC = "jms";
	/**
	 * Jmsqueue names properties.
	 */
    public static final String JMS_QUEUE_NAMES_CONFIG_FILE = "PSXJmsQueueNamesMap.properties";
    /**
     * JMS AcknowledgeMode AUTO_ACKNOWLEDGE
     */
    public static final byte AUTO_ACKNOWLEDGE = 1;
    
    /**
     * JMS AcknowledgeMode CLIENT_ACKNOWLEDGE
     */	
    public static final byte CLIENT_ACKNOWLEDGE = 2;
	
	/**
     * JMS AcknowledgeMode DUPS_OK_ACKNOWLEDGE
     */
    public static final byte DUPS_OK_ACKNOWLEDGE = 3;
}
