package com.zaldetor.queueutil.service;

import com.zaldetor.queueutil.util.PsxConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/**
 * Spring Service locator for loading spring jms Configuration xml
 * and JMS Template
 * 
 *
 */
public class PsxJMSSpringServiceLocator {

	private static final Log logger = LogFactory.getLog(PsxJMSSpringServiceLocator.class.getName());
	private static PsxJMSSpringServiceLocator instance = null;
	private JmsTemplate jmsTemplate = null;
	private ApplicationContext context = null;
	/**
	 * default constructor.
	 */
	private PsxJMSSpringServiceLocator() {
	}
	
	/**
     * @return Returns an instance of the PsxJMSSpringServiceLocator.
     * @throws LocatorException
     */
    public static synchronized PsxJMSSpringServiceLocator getInstance() 
        throws LocatorException {
        
    	// Built and loaded on the first call that succeeds; after a failed load the next call tries
    	// again. The method is synchronized, so concurrent first callers share one Spring context.
    	if (instance == null) {
            logger.info("creating instance PsxJMSSpringServiceLocator,for first time.");
            PsxJMSSpringServiceLocator newInstance = new PsxJMSSpringServiceLocator();
            newInstance.load();
            instance = newInstance;
        }
        return instance;
    }
    
    /**
     * Load the spring jms configuration xml and the JMS Template
     * for the first time
     * @throws LocatorException
     */
    private void load() throws LocatorException {
        logger.info("loading spring jms configuration xml and getting JMS Template");
        try {
        	// Any failure is logged and rethrown as LocatorException. This covers a missing
        	// classpath file, a missing bean id, or a bean that is not a JmsTemplate.
        	context = new ClassPathXmlApplicationContext(PsxConstants.JMS_SPRING_CONFIGFILE);
        	jmsTemplate = (JmsTemplate) context.getBean(PsxConstants.JMS_SPRING_JMSTEMPLATE_BEAN_ID);
        } catch (Exception e) {
			logger.error("Error occured while loading spring jms configuration xml to get JMS Template" + e.getMessage());
			logger.error(e,e);
			if (context != null) {
				((ClassPathXmlApplicationContext) context).close();
			}
			throw new LocatorException(e);
		}
    }
    
    /**
     * Provide a PSX JMS JMSTemplate instance
     * @return PSX JMS JMSTemplate instance
     */
    public JmsTemplate getJmsTemplate() {
        // The bean with id JMS_SPRING_JMSTEMPLATE_BEAN_ID, looked up once during load().
        return jmsTemplate;
    }
    
    /**
     * Any other template bean in the same context. An unknown id throws Spring's unchecked bean
     * exception, not LocatorException.
     */
    public JmsTemplate getJmsTemplate(String jmsTemplateName) {
    	return (JmsTemplate)context.getBean(jmsTemplateName);
    }
    
}
