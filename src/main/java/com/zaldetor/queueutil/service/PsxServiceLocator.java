package com.zaldetor.queueutil.service;

import com.zaldetor.queueutil.dao.IQueueDAOFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Zaldetor Service locator. This provides access to all DAOFactory
 * instances.
 * 
 *
 */
public class PsxServiceLocator {
    public static final String FILE_CONFIG_PROPERTIES = 
        "com.zaldetor.queueutil.resources.DAOConfig";
    private static PsxServiceLocator instance;
    /**
     * Static cache keyed by interface name and shared by all callers. Each factory is created once
     * and then reused.
     */
    private static Map<String,IQueueDAOFactory> queueDAOFactories = 
        new HashMap<String,IQueueDAOFactory>();
    public static final String PSX_APPCONFIG_PROPS = 
    	"PsxApplicationConfig";
    private static final Log logger = 
        LogFactory.getLog(PsxServiceLocator.class.getName());

    /**
     * default constructor.
     */
    private PsxServiceLocator() {
    }

    /**
     * @return Returns an instance of the PsxServiceLocator.
     */
    public static synchronized PsxServiceLocator getInstance() {
        // Lazily created on first call. The method is synchronized so only one instance is made.
        if (instance == null) {
            instance = new PsxServiceLocator();
        }
        return instance;
    }
    /**
     * Provide a DAOFactory based on the passed in interface class name.
     * @param iQueueDaoInterface Class name
     * @return IQueueDAOFactory instance
     * @throws LocatorException
     */
    public synchronized IQueueDAOFactory queueDAOFactoryForClass(Class iQueueDaoInterface, String type)
        throws LocatorException {
        logger.debug("Trying to get daoFactoryForClass iDaoInterface: " +
                iQueueDaoInterface.getName());
        IQueueDAOFactory factory = 
            queueDAOFactories.get(iQueueDaoInterface.getName());
        if (factory == null) {
            logger.debug("factory is null.. trying to create one..");
            try {
                // The key is the interface name plus ".impl"; for interface a.b.IDao the bundle
                // key is "a.b.IDao.impl". Its value must be the factory class name.
                String factoryClassName = 
                    this.getConfigProperty(
                        iQueueDaoInterface.getName() + ".impl");
                Class factoryClass = Class.forName(factoryClassName);
                logger.debug("Got factoryClass: " + factoryClass);
                // The factory class needs an accessible no-arg constructor and must implement
                // IQueueDAOFactory. If this fails, nothing is cached and the next call tries
                // again.
                factory = (IQueueDAOFactory) factoryClass.newInstance();
                queueDAOFactories.put(iQueueDaoInterface.getName(), factory);
            } catch (Exception e) {
                logger.error("Error while creating factory: " + e.getMessage());
                // A missing bundle key also ends up here, because ResourceBundle.getString throws
                // MissingResourceException.
                throw new LocatorException(e);
            }
        }
        return factory;
    }
    /**
     * Get a configuration property based on passed in property name.
     * @param property Name of property
     * @return Property
     * @throws IOException
     */
    protected String getConfigProperty(String property) throws IOException {
        logger.debug("Trying to getConfigProperty for: " + property);
        String retVal = null;
        ResourceBundle bundle = 
            ResourceBundle.getBundle(PsxServiceLocator.FILE_CONFIG_PROPERTIES);
        if (bundle != null) {
            // An absent key throws MissingResourceException rather than returning null.
            retVal = bundle.getString(property);
        }
        logger.debug("Leaving getConfigProperty: " + retVal);
        return retVal;
    }
}
